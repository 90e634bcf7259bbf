// Stand-in for Minecraft's ClickEvent (not the real game): only what Vyvern calls.
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }

    public String getValue() { return value; }
}
