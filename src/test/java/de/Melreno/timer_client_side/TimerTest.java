/*
 * Tests the timer mod through the command dispatcher and tick of the MinecraftServer class, in one
 * JVM with shared static state. start() builds one server whose shutdown call only sets stopped,
 * plus two players that record every action-bar text in shown; source() makes command sources
 * whose feedback and errors land in said. pausedAtZero runs before each test, so every test starts
 * paused at 0s in aqua with said empty. Tests read the mod's Timer.elapsedMillis directly, and the
 * persistence and world-reset tests also launch MinecraftServer.main in a second JVM in the same
 * working directory and search its console output.
 */
package de.Melreno.timer_client_side;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

/** Drives the mod on the stand-in server; the working directory, target/test-run, is the game directory. */
class TimerTest {
    /**
     * The suffix of a paused display as class_5250 prints it: the time part carries the colour and
     * bold, then a gray italic "(pausiert)" part follows; aqua matches the colour pausedAtZero
     * sets.
     */
    static final String PAUSED = " [aqua, bold] (pausiert) [gray, italic]";
    /**
     * Every action-bar text from both players, in arrival order; only bar() clears it.
     */
    static final List<String> shown = new ArrayList<>();
    /**
     * Feedback and error texts of every source made by source(); pausedAtZero clears it before
     * each test.
     */
    static final List<String> said = new ArrayList<>();
    static MinecraftServer server;
    static boolean stopped;

    @BeforeAll
    static void start() {
        server = new MinecraftServer() {
            @Override
            public void method_3747(boolean waitForShutdown) {
                stopped = true;
            }
        };
        for (int i = 0; i < 2; i++) {
            server.method_3760().method_14571().add(new class_3222() {
                @Override
                public void method_7353(class_2561 message, boolean actionBar) {
                    shown.add(message.toString());
                }
            });
        }
    }

    static class_2168 source(int level) {
        return new class_2168(server, level) {
            @Override
            public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
                said.add(feedback.get().toString());
            }

            @Override
            public void method_9213(class_2561 error) {
                said.add(error.toString());
            }
        };
    }

    /**
     * Level 4 is the console level; syntax errors reach the test as CommandSyntaxException instead
     * of being sent to the source.
     */
    static void run(String command) throws CommandSyntaxException {
        server.commands.execute(command, source(4));
    }

    /** The action-bar text of one tick. */
    static String bar() {
        shown.clear();
        server.tick();
        // Entry 0 is the first player's text; this throws if the tick showed nothing.
        return shown.get(0);
    }

    /** The next start: the stand-in server in a new JVM in this game directory, its input ended at once. */
    static String nextStart() throws Exception {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), MinecraftServer.class.getName()).redirectErrorStream(true).start();
        // Closing standard input ends the server's input loop, which queues its shutdown, so the
        // process runs SERVER_STOPPING and exits.
        process.getOutputStream().close();
        // Reading all output before waitFor keeps the child from blocking on a full pipe; stderr
        // is merged in.
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    @BeforeEach
    void pausedAtZero() throws Exception {
        run("timer reset");
        // Tests change the colour, so it is put back to aqua, which PAUSED expects.
        run("timer color aqua");
        said.clear();
    }

    @Test
    void resumeCountsStopPausesAndFoldsInTheTimeSinceTheLastTick() throws Exception {
        run("timer resume");
        Thread.sleep(50);
        server.tick();
        long counted = Timer.elapsedMillis;
        assertTrue(counted > 0);
        Thread.sleep(50);
        run("timer stop");
        long paused = Timer.elapsedMillis;
        // stop folds in the time since the last tick, which is at least the 50 ms slept after it.
        assertTrue(paused >= counted + 50);
        Thread.sleep(50);
        server.tick();
        assertEquals(paused, Timer.elapsedMillis);
        assertEquals(List.of("§aTimer gestartet", "§cTimer pausiert"), said);
    }

    @Test
    void resetGoesBackToZeroPaused() throws Exception {
        run("timer set 5m");
        run("timer resume");
        run("timer reset");
        assertEquals("0s" + PAUSED, bar());
        assertEquals("§eTimer zurückgesetzt", said.get(2));
    }

    @Test
    void setShowsTheTimeAndRefusesTextWithoutUnits() throws Exception {
        run("timer set 1h 30m");
        assertEquals("1h 30m 0s" + PAUSED, bar());
        run("timer set soon");
        // The refused text leaves 1h 30m in place, that is 90 × 60,000 = 5,400,000 ms.
        assertEquals(5_400_000, Timer.elapsedMillis);
        assertEquals(List.of("§eTimer auf 1h 30m gesetzt", "§cUngültiges Format! Nutze z.B. 10s, 50m, 1h, 2d"), said);
    }

    @Test
    void setAddsUpUnitsAndDropsCommas() throws Exception {
        run("timer set 1,000s 2m 2m");
        // "1,000s" reads as 1000 s, and 2m twice adds 240 s: 1240 s = 1,240,000 ms.
        assertEquals(1_240_000, Timer.elapsedMillis);
    }

    @Test
    void timeShowsEveryUnitBelowTheLargest() throws Exception {
        for (String[] set : new String[][] {{"42s", "42s"}, {"1h 5s", "1h 0m 5s"}, {"2d 3m", "2d 0h 3m 0s"}}) {
            run("timer set " + set[0]);
            assertEquals(set[1] + PAUSED, bar());
        }
    }

    @Test
    void colorPaintsTheTimeBoldAndRefusesUnknownNames() throws Exception {
        run("timer color red");
        assertEquals("Timer-Farbe auf red [red] gesetzt.", said.get(0));
        assertEquals("0s [red, bold] (pausiert) [gray, italic]", bar());
        assertThrows(CommandSyntaxException.class, () -> run("timer color pink"));
    }

    @Test
    void helpListsSixLines() throws Exception {
        run("timer help");
        assertEquals(6, said.size());
        assertEquals("§e/timer color <farbe> §7- Timer-Farbe ändern", said.get(5));
    }

    @Test
    void actionBarGoesToEveryPlayerEachTickAndMarksAPause() throws Exception {
        bar();
        assertEquals(List.of("0s" + PAUSED, "0s" + PAUSED), shown);
        run("timer resume");
        assertEquals("0s [aqua, bold]", bar());
    }

    @Test
    void savedEvery100TicksAndOnStoppingAndLoadedAtTheNextStart() throws Exception {
        Path file = Path.of("config/timer_data.json");
        run("timer set 1h 30m");
        run("timer color red");
        run("timer resume");
        Files.delete(file);
        // Ticks until the next periodic save, at most 100, which finds the phase of the save
        // counter.
        for (int i = 0; i < 100 && !Files.exists(file); i++) server.tick();
        Files.delete(file);
        // After a save, 99 ticks write nothing and the 100th writes again.
        for (int i = 0; i < 99; i++) server.tick();
        assertFalse(Files.exists(file));
        server.tick();
        assertTrue(Files.deleteIfExists(file));
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        // The line separator right after the bold colour means there is no pause suffix, so time,
        // colour and running state were loaded from the file.
        assertTrue(nextStart().contains("[action bar] 1h 30m 0s [red, bold]" + System.lineSeparator()));
        Files.writeString(file, "{\"timerColor\": \"pink\"}");
        assertTrue(nextStart().contains("[action bar] 0s" + PAUSED));
    }

    @Test
    void resetStopsTheServerAndTheNextStartDeletesTheWorldAndTheTimer() throws Exception {
        run("timer set 5m");
        stopped = false;
        run("reset");
        // Up to 100 ticks 50 ms apart, about five seconds, for the reset to call method_3747.
        for (int i = 0; i < 100 && !stopped; i++) {
            Thread.sleep(50);
            server.tick();
        }
        assertTrue(stopped);
        assertTrue(Files.exists(Path.of("RESET_WORLD.flag")));
        assertTrue(Files.exists(Path.of("restart_helper.sh")));
        Files.writeString(Path.of("server.properties"), "level-name=test_world\n");
        Files.createDirectories(Path.of("test_world/region"));
        assertTrue(nextStart().contains("[action bar] 0s" + PAUSED));
        assertFalse(Files.exists(Path.of("test_world")));
        assertFalse(Files.exists(Path.of("RESET_WORLD.flag")));
    }

    @Test
    void timerNeedsLevel2AndResetLevel4() throws Exception {
        // The dispatcher skips nodes whose requirement fails, so the too-low levels get an
        // unknown-command exception.
        assertThrows(CommandSyntaxException.class, () -> server.commands.execute("timer help", source(1)));
        assertThrows(CommandSyntaxException.class, () -> server.commands.execute("reset", source(3)));
        server.commands.execute("timer help", source(2));
        assertEquals(6, said.size());
    }
}
