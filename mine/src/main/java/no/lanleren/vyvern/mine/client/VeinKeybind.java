package no.lanleren.vyvern.mine.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

import no.lanleren.vyvern.bridge.client.ClientNet;
import no.lanleren.vyvern.mine.VyvernMine;
import no.lanleren.vyvern.mine.net.VeinStatePayload;

/**
 * Client keybind + state reporter for vein mining: the key's held state is
 * sent to the server whenever it changes. It owns no behaviour; the server
 * consumes the reported state. Default <code>`</code> (backtick).
 */
@EventBusSubscriber(modid = VyvernMine.MOD_ID, value = Dist.CLIENT)
public final class VeinKeybind {

    /** The vein-mine key. Default <code>`</code> (backtick). */
    public static final KeyMapping KEY = new KeyMapping(
            "key.vyvern.veinmine", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_GRAVE_ACCENT,
            "key.categories.vyvern");

    /**
     * Starts false, so the first press sends true. Only changes are sent, so a missed release
     * would leave the server thinking the key is still held.
     */
    private static boolean lastActive;

    private VeinKeybind() {}

    /** Registers the vein-mine keybind with the game (subscribed from the mod bus). */
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Called from the mod bus listener added in VyvernMine, and only on the client.
        event.register(KEY);
    }

    /**
     * End-of-client-tick: report the key state whenever it changes (one packet
     * per edge, not per tick), skipping while there is no local player so
     * nothing is sent outside a world.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Outside a world lastActive resets, as the server forgets the key at logout, so a key
        // already held when the player appears is reported on the first tick with a player.
        if (Minecraft.getInstance().player == null) {
            lastActive = false;
            return;
        }
        // isDown reflects the held state, not clicks, so holding the key produces one packet and
        // releasing it another.
        boolean active = KEY.isDown();
        if (active != lastActive) {
            lastActive = active;
            ClientNet.sendToServer(new VeinStatePayload(active));
        }
    }
}
