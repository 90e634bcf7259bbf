package no.lanleren.vyvern.bridge.client.hub;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The content-area surface a {@link HubPanel} builds into. Coordinates are
 * screen space; the host re-creates the panel's widgets whenever the open panel
 * changes, so a panel only ever reasons about this one region.
 */
public interface PanelHost {

    /** Top-left x of the content region. */
    int contentX();

    /** Top-left y of the content region. */
    int contentY();

    /** Width of the content region. */
    int contentWidth();

    /** Height of the content region. */
    int contentHeight();

    /** The client font, for label measurement / truncation. */
    Font font();

    /** Add a widget into the content region; it is cleared on the next tab switch. */
    <T extends AbstractWidget> T add(T widget);

    /** Send a C2S payload from a panel control. */
    void sendToServer(CustomPacketPayload payload);

    /** Close the hub. */
    void close();
}
