// Stand-in for Mojang's brigadier CommandSyntaxException: the checked error a command line or a command raises.
package com.mojang.brigadier.exceptions;

/** A checked failure whose message is shown to whoever typed the command. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(String message) {
        super(message);
    }
}
