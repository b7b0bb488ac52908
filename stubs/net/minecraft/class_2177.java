// Stand-in for Minecraft (not rebuilt): the colour argument.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2177 implements ArgumentType<class_124> {
    public static class_2177 method_9276() {
        return new class_2177();
    }

    public static class_124 method_9277(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_124.class);
    }

    /** One word that names one of the 16 colours. */
    @Override
    public class_124 parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        // Names must match exactly here; Minecraft's lookup also ignores case.
        class_124 color = class_124.method_533(name);
        if (color == null || color.ordinal() >= 16) throw new CommandSyntaxException("Unknown colour: " + name);
        return color;
    }
}
