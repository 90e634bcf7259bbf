package no.lanleren.vyvern.example;

import standin.host.Console;

/**
 * Starts the stand-in host's console with every Vyvern mod on the classpath.
 * Arguments: {@code [--no-companion] [RUN_DIR]} (run dir {@code run} by default).
 */
public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        Console.main(args);
    }
}
