// Stand-in for NeoForge's IPayloadContext (not the real loader): only what Vyvern calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the work on the receiving side's thread (its queue, drained by Host.pump()). */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
