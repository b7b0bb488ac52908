// Stand-in for Brigadier, the command library (not on Maven Central): a small working replacement.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

/** The source of a command and the arguments parsed from its input. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public <V> V getArgument(String name, Class<V> type) {
        // A missing name gives null; Brigadier throws.
        return type.cast(arguments.get(name));
    }
}
