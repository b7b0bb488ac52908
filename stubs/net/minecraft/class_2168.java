// Stand-in for Minecraft (not rebuilt): the source of a command.
// Its feedback and errors are printed to the console.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 {
    private final MinecraftServer server;
    private final int level;

    public class_2168(MinecraftServer server, int level) {
        this.server = server;
        this.level = level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft then also informs operators.
        System.out.println(feedback.get());
    }

    public void method_9213(class_2561 error) {
        System.out.println(error);
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /** The permission check: the console has level 4. */
    public boolean method_9259(int level) {
        return this.level >= level;
    }
}
