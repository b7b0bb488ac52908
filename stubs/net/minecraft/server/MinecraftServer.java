// Stand-in for Minecraft's dedicated server, which is not rebuilt here: it plays the host's part for the mods on the
// classpath and no more. It starts them, ticks 20 times a second, runs console lines from standard input as commands,
// has one online player who prints the action bar, and stops when asked or when the input ends.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7157;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    public final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 players = new class_3324();
    private volatile boolean running = true;
    private int ticks;

    /** Initializes the mods' main entrypoints, then lets them register their commands. */
    public MinecraftServer() {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        CommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157() {}, class_2170.class_5364.DEDICATED);
    }

    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = new MinecraftServer();
        server.players.method_14571().add(new class_3222());
        class_2168 console = new class_2168(server, 4);
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line.startsWith("/") ? line.substring(1) : line;
                    server.execute(() -> server.run(command, console));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            server.execute(() -> server.method_3747(false));
        });
        input.setDaemon(true);
        input.start();
        while (server.running) {
            server.tick();
            Thread.sleep(50);
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    /** Runs the queued tasks, then the mods' end-of-tick listeners. */
    public void tick() {
        ticks++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    private void run(String command, class_2168 source) {
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    public int method_3780() {
        return ticks;
    }

    public class_3324 method_3760() {
        return players;
    }

    public void method_3747(boolean waitForShutdown) {
        // waitForShutdown is ignored; Minecraft then waits for the server thread to end.
        running = false;
    }

    /** Runs the task on the server thread at the next tick. */
    @Override
    public void execute(Runnable task) {
        // Always queued here; Minecraft runs it at once when called on the server thread outside
        // its task loop.
        tasks.add(task);
    }
}
