// Stand-in for Brigadier, the command library (not on Maven Central): a small working replacement.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, CommandNode<S>> commands = new LinkedHashMap<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // A repeated name replaces the tree; Brigadier merges it.
        commands.put(node.getName(), node);
        return node;
    }

    /** Parses the input node by node, each part separated by one space, and runs the command of the last one. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = parseNext(commands.values(), reader, context);
        while (reader.canRead()) {
            reader.skip();
            node = parseNext(node.getChildren(), reader, context);
        }
        if (node.getCommand() == null) throw unknown(reader);
        return node.getCommand().run(context);
    }

    /** The first node that the source may use and that reads the next part; a bad argument throws. */
    private CommandNode<S> parseNext(Collection<CommandNode<S>> nodes, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // The first fitting node in added order wins; Brigadier prefers a matching literal.
        for (CommandNode<S> node : nodes) {
            if (!node.canUse(context.getSource())) continue;
            try {
                if (node.parse(reader, context) && (!reader.canRead() || reader.peek() == ' ')) return node;
            } catch (CommandSyntaxException e) {
                error = e;
            }
            reader.setCursor(start);
        }
        throw error != null ? error : unknown(reader);
    }

    private static CommandSyntaxException unknown(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
    }
}
