// Stand-in for Minecraft's EntitySelector (not the real game): a player name, @s or @p.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) { this.text = text; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p;
        // In this stub, @p is the source's own player or else the first listed player, not the
        // nearest player as in Minecraft.
        if (text.equals("@s")) p = source.getPlayer();
        else if (text.equals("@p")) p = source.getPlayer() != null ? source.getPlayer()
                : source.getServer().getPlayerList().getPlayers().stream().findFirst().orElse(null);
        else p = source.getServer().getPlayerList().getPlayerByName(text);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
