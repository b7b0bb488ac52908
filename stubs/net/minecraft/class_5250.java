// Stand-in for Minecraft (not rebuilt): a text that can be added to.
// It prints as its parts, each followed by its own formattings in brackets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_124> formattings = new ArrayList<>();
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_27692(class_124 formatting) {
        // Formattings pile up here; in Minecraft a later colour replaces the earlier.
        formattings.add(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        this.formattings.addAll(List.of(formattings));
        return this;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(text);
        if (!formattings.isEmpty()) {
            out.append(formattings.stream().map(class_124::method_537).collect(Collectors.joining(", ", " [", "]")));
        }
        siblings.forEach(out::append);
        return out.toString();
    }
}
