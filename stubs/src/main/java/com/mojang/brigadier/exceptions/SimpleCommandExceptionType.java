// Stand-in for brigadier's SimpleCommandExceptionType (not the real library): only what the stand-in host needs.
package com.mojang.brigadier.exceptions;

public class SimpleCommandExceptionType {
    private final String message;

    public SimpleCommandExceptionType(String message) { this.message = message; }

    public CommandSyntaxException create() { return new CommandSyntaxException(message); }
}
