package no.lanleren.vyvern.bridge.bus;

/**
 * The outcome of one companion command, sent back as a {@code result} line.
 *
 * @param ok    whether the command succeeded
 * @param error the failure message, or {@code null} on success
 */
public record CommandResult(boolean ok, String error) {

    public static CommandResult success() {
        return new CommandResult(true, null);
    }

    public static CommandResult fail(String error) {
        return new CommandResult(false, error);
    }
}
