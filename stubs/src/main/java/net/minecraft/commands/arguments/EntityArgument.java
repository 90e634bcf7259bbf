// Stand-in for Minecraft's EntityArgument (not the real game): only the single-player form Vyvern calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        // This stub reads one unquoted word as a name, with no bracketed selector options and no
        // UUID form, which Minecraft's EntityArgument also accepts.
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw CommandSyntaxException.at("Expected a player name", reader);
        return new EntitySelector(s);
    }
}
