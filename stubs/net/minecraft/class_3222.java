// Stand-in for Minecraft (not rebuilt): an online player.
// It prints each action-bar text that differs from the last one it printed.
package net.minecraft;

public class class_3222 {
    private String shown;

    public void method_7353(class_2561 message, boolean actionBar) {
        String text = message.toString();
        // Non-action-bar messages are dropped here; Minecraft shows them in chat.
        if (actionBar && !text.equals(shown)) {
            System.out.println("[action bar] " + text);
            shown = text;
        }
    }
}
