// Stand-in for Minecraft's GameProfileArgument (not the real game): online players, then known profiles, by name.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    private GameProfileArgument() {}

    public static GameProfileArgument gameProfile() { return new GameProfileArgument(); }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, Result.class).getNames(ctx.getSource());
    }

    @Override public Result parse(StringReader reader) throws CommandSyntaxException {
        // This stub takes one unquoted name and yields at most one profile, while Minecraft's
        // GameProfileArgument also takes selectors that can match many players.
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw CommandSyntaxException.at("Expected a player name", reader);
        return source -> {
            ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(s);
            if (online != null) return List.of(online.getGameProfile());
            GameProfile known = source.getServer().getProfileCache().get(s).orElse(null);
            if (known == null) throw new CommandSyntaxException("Unknown player");
            return List.of(known);
        };
    }

    @FunctionalInterface
    public interface Result {
        Collection<GameProfile> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }
}
