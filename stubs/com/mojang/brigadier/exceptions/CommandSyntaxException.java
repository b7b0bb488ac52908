// Stand-in for Brigadier, the command library (not on Maven Central): a small working replacement.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier builds this from a type and a Message instead.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
