/*
 * Keeps a server-wide stopwatch that is controlled by /timer subcommands, drawn for every player
 * each tick and saved as JSON in the config directory. A separate /reset command marks the world
 * for deletion and relaunches the server through a helper script. The static fields elapsedMillis,
 * isRunning, lastUpdateTime and timerColor are shared by the commands, the tick handler and
 * save/load. At startup handleWorldReset runs before load, so a pending reset removes the saved
 * timer before it can be read. Each end of tick adds wall-clock time, redraws the display and
 * saves every 100 ticks, and the server-stopping event saves once more.
 */
package de.Melreno.timer_client_side;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2177;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public class Timer implements ModInitializer {

    /**
     * Total counted time in milliseconds; it grows only while isRunning is true, in updateTime.
     */
    public static long elapsedMillis = 0;
    public static boolean isRunning = false;
    /**
     * Wall-clock milliseconds at the last accumulation; 0 means unset, and updateTime then starts
     * counting from its own call.
     */
    public static long lastUpdateTime = 0;

    /**
     * Colour of the display text, stored in the JSON by the name method_537 returns.
     */
    private static class_124 timerColor = class_124.field_1075;

    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("timer_data.json");
    /**
     * The flag lives in the game directory, not the config directory, so deleting CONFIG_PATH
     * during a reset leaves it in place until the reset finishes.
     */
    private static final Path RESET_FLAG = FabricLoader.getInstance().getGameDir().resolve("RESET_WORLD.flag");

    /**
     * Server tick number of the last periodic save; starting at 0, the first periodic save falls
     * on tick 100.
     */
    private static long lastSaveTick = 0;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @Override
    public void onInitialize() {
        // Must come before load: a pending reset deletes CONFIG_PATH, so load then finds no file
        // and the timer starts at 0, stopped.
        handleWorldReset();
        load();

        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) -> {
            dispatcher.register(class_2170.method_9247("timer")
                    .requires(source -> checkPermission(source, 2))
                    .then(class_2170.method_9247("resume").executes(context -> {
                        setRunning(true);
                        save();
                        context.getSource().method_9226(() -> class_2561.method_43470("§aTimer gestartet"), true);
                        return 1;
                    }))
                    .then(class_2170.method_9247("stop").executes(context -> {
                        setRunning(false);
                        save();
                        context.getSource().method_9226(() -> class_2561.method_43470("§cTimer pausiert"), true);
                        return 1;
                    }))
                    .then(class_2170.method_9247("reset").executes(context -> {
                        setRunning(false);
                        elapsedMillis = 0;
                        save();
                        context.getSource().method_9226(() -> class_2561.method_43470("§eTimer zurückgesetzt"), true);
                        return 1;
                    }))
                    .then(class_2170.method_9247("set")
                            .then(class_2170.method_9244("time", StringArgumentType.greedyString())
                                    .executes(context -> {
                                        // The greedy argument takes the rest of the line, so
                                        // spaced input such as "1h 30m" reaches the parser whole.
                                        String timeStr = StringArgumentType.getString(context, "time");
                                        long seconds = parseTimeInput(timeStr);
                                        // A negative result means no number-unit pair was found; 0
                                        // is valid and sets the timer to zero.
                                        if (seconds < 0) {
                                            context.getSource().method_9213(class_2561.method_43470("§cUngültiges Format! Nutze z.B. 10s, 50m, 1h, 2d"));
                                            return 0;
                                        }
                                        // Set works in whole seconds, so "90s" gives 90000 ms.
                                        elapsedMillis = seconds * 1000;
                                        // Restarting the baseline keeps the next tick from adding
                                        // the time that passed before the set onto the new value.
                                        if (isRunning) lastUpdateTime = System.currentTimeMillis();
                                        save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("§eTimer auf " + timeStr + " gesetzt"), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("color")
                            .then(class_2170.method_9244("color", class_2177.method_9276())
                                    .executes(context -> {
                                        class_124 color = class_2177.method_9277(context, "color");
                                        timerColor = color;
                                        save();
                                        context.getSource().method_9226(() -> class_2561.method_43470("Timer-Farbe auf ").method_10852(class_2561.method_43470(color.method_537()).method_27692(color)).method_27693(" gesetzt."), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("help").executes(context -> {
                        context.getSource().method_9226(() -> class_2561.method_43470("§6--- Animated Timer Hilfe ---"), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("§e/timer resume §7- Startet den Timer"), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("§e/timer stop §7- Pausiert den Timer"), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("§e/timer reset §7- Auf 0 zurücksetzen"), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("§e/timer set <zeit> §7- z.B. 3600s, 50m, 1h, 1d"), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("§e/timer color <farbe> §7- Timer-Farbe ändern"), false);
                        return 1;
                    }))
            );

            // Marks the world for deletion on next start, then restarts the server via a helper script
            dispatcher.register(class_2170.method_9247("reset")
                .requires(source -> checkPermission(source, 4))
                .executes(context -> {
                    // Captured before the thread starts, so the halt can be queued on this server
                    // later.
                    MinecraftServer server = context.getSource().method_9211();
                    // The file and process work runs on a new thread; the command returns 1 at
                    // once, before the script or halt happens.
                    new Thread(() -> {
                        try {
                            System.out.println("[Timer] Welt-Reset wurde ausgelöst...");
                            Files.writeString(RESET_FLAG, "reset");

                            // The helper scripts poll this PID and relaunch only after this
                            // process is gone.
                            long pid = ProcessHandle.current().pid();
                            Path restartScript = FabricLoader.getInstance().getGameDir().resolve("restart_helper.bat");
                            String scriptContent = "@echo off\n:wait\ntimeout /t 1 /nobreak > nul\ntasklist /fi \"PID eq " + pid + "\" | find \"" + pid + "\" > nul && goto wait\necho Starte Server neu...\nif exist gradlew.bat ( gradlew.bat runServer ) else ( echo Kein Startbefehl gefunden. Bitte manuell starten. )\nexit\n";
                            Files.writeString(restartScript, scriptContent);

                            // Windows gets the batch script via cmd start; any other OS gets a sh
                            // script that waits with kill -0.
                            boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");
                            if (isWindows) {
                                Runtime.getRuntime().exec("cmd.exe /c start \"\" \"" + restartScript.toAbsolutePath() + "\"");
                            } else {
                                Path shScript = FabricLoader.getInstance().getGameDir().resolve("restart_helper.sh");
                                String shContent = "#!/bin/sh\nwhile kill -0 " + pid + " 2>/dev/null; do sleep 1; done\n./gradlew runServer\n";
                                Files.writeString(shScript, shContent);
                                // waitFor makes sure the script is executable before the next exec
                                // runs it.
                                Runtime.getRuntime().exec(new String[]{"chmod", "+x", shScript.toAbsolutePath().toString()}).waitFor();
                                Runtime.getRuntime().exec(new String[]{shScript.toAbsolutePath().toString()});
                            }

                            // The helper script relaunches only once this server's process has
                            // ended, after the halt below has saved the world and the timer.
                            server.execute(() -> server.method_3747(false));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The server keeps running, so the flag is taken back and a later
                            // ordinary start keeps the world.
                            try {
                                Files.deleteIfExists(RESET_FLAG);
                            } catch (IOException ignored) {
                            }
                        }
                    }).start();
                    return 1;
                }));
        });

        // Runs at the end of every server tick: accumulate time, redraw, then save if 100 or more
        // ticks have passed since the last save.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            updateTime();
            sendActionBar(server);
            long currentTick = server.method_3780();
            if (currentTick - lastSaveTick >= 100) {
                save();
                lastSaveTick = currentTick;
            }
        });

        // Final save so up to 99 ticks of counting since the last periodic save are not lost on
        // shutdown.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
    }

    private void handleWorldReset() {
        if (Files.exists(RESET_FLAG)) {
            System.out.println("[Timer] Reset-Flag gefunden. Lösche Welt...");
            try {
                Path gameDir = FabricLoader.getInstance().getGameDir();
                // Default used when no server.properties is found or it has no level-name line.
                String levelName = "world";
                
                Path serverProps = gameDir.resolve("server.properties");
                // Falls back to a run subdirectory when the game directory itself has no
                // server.properties.
                if (!Files.exists(serverProps)) serverProps = gameDir.resolve("run").resolve("server.properties");
                
                if (Files.exists(serverProps)) {
                    try (Stream<String> lines = Files.lines(serverProps)) {
                        // Takes the text after the first '=' on the first level-name line, e.g.
                        // "level-name=myworld" gives "myworld".
                        levelName = lines.filter(l -> l.startsWith("level-name="))
                                .map(l -> l.split("=")[1].trim())
                                .findFirst().orElse("world");
                    }
                }
                
                // Both the game directory and its run subdirectory are covered, since the level
                // may sit in either one.
                Path[] pathsToDelete = {
                    gameDir.resolve(levelName),
                    gameDir.resolve("run").resolve(levelName),
                    gameDir.resolve("saves"),
                    gameDir.resolve("run").resolve("saves"),
                    gameDir.resolve("timer_data"),
                    gameDir.resolve("run").resolve("timer_data")
                };

                // Missing paths are skipped; an exception here ends the whole reset and skips the
                // later deletions.
                for (Path p : pathsToDelete) {
                    if (Files.exists(p)) {
                        System.out.println("[Timer] Lösche: " + p.toAbsolutePath());
                        deleteRecursively(p);
                    }
                }
                
                // The flag is removed last, so a reset that fails part way leaves it in place and
                // is tried again on the next start.
                if (Files.exists(CONFIG_PATH)) Files.delete(CONFIG_PATH);
                Files.deleteIfExists(RESET_FLAG);
                System.out.println("[Timer] Reset abgeschlossen.");
            } catch (Exception e) {
                System.err.println("[Timer] Fehler beim Welt-Reset: " + e.getMessage());
            }
        }
    }

    private void deleteRecursively(Path path) throws IOException {
        // Files are deleted as they are visited and each directory only after its contents, so
        // every directory is empty when it is deleted; a plain file path is deleted directly by
        // visitFile.
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file); return FileVisitResult.CONTINUE;
            }
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Files.delete(dir); return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Synchronized on the instance because the tick handler, the commands and the stopping event
     * all call it.
     */
    private synchronized void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (FileWriter writer = new FileWriter(CONFIG_PATH.toFile())) {
                // A fresh SaveData takes its values from the static fields when it is built, so
                // this writes the current state.
                GSON.toJson(new SaveData(), writer);
            }
        } catch (IOException e) {
            System.err.println("[Timer] Fehler beim Speichern der Timer-Daten: " + e.getMessage());
        }
    }

    private synchronized void load() {
        if (Files.exists(CONFIG_PATH)) {
            try (FileReader reader = new FileReader(CONFIG_PATH.toFile())) {
                // A null result, as from an empty file, leaves the current state untouched.
                SaveData data = GSON.fromJson(reader, SaveData.class);
                if (data != null) {
                    elapsedMillis = data.elapsedMillis;
                    isRunning = data.isRunning;
                    // A missing name, or one that method_533 turns into null (checked on the next
                    // line), falls back to field_1075.
                    timerColor = data.timerColor != null ? class_124.method_533(data.timerColor) : class_124.field_1075;
                    if (timerColor == null) timerColor = class_124.field_1075;
                    // A timer saved as running counts on from now; the time the server was down is
                    // not added.
                    if (isRunning) lastUpdateTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                System.err.println("[Timer] Fehler beim Laden der Timer-Daten: " + e.getMessage());
            }
        }
    }

    /**
     * JSON shape of the save file; its field initializers snapshot the static fields, and load
     * copies the values back by hand.
     */
    private static class SaveData {
        long elapsedMillis = Timer.elapsedMillis;
        boolean isRunning = Timer.isRunning;
        String timerColor = Timer.timerColor.method_537();
    }

    private boolean checkPermission(class_2168 source, int level) {
        // Tries three method names in order; the first that resolves and can be invoked decides
        // the result.
        for (String name : new String[] {"hasPermissionLevel", "method_9259", "hasPermission"}) {
            try {
                Method method = source.getClass().getMethod(name, int.class);
                return (boolean) method.invoke(source, level);
            } catch (Exception e) {
                // try the next known method name
            }
        }
        return false; // Deny access if no permission method could be called
    }

    private long parseTimeInput(String input) {
        long total = 0;
        boolean found = false;
        // Matches a number, optional whitespace and one unit letter; text that does not match is
        // skipped, so "1h foo" gives 3600.
        Pattern pattern = Pattern.compile("(\\d+)\\s*([dhms])");
        // Lowercasing lets "2D" count as days, and commas are removed, so "1,5m" becomes "15m".
        Matcher matcher = pattern.matcher(input.toLowerCase().replace(",", "").replace("  ", " "));
        while (matcher.find()) {
            long value = Long.parseLong(matcher.group(1));
            String unit = matcher.group(2);
            // Pairs are summed, e.g. "1h 30m" gives 3600 + 1800 = 5400; the default branch handles
            // "s" as plain seconds.
            total += switch (unit) {
                case "d" -> value * 86400;
                case "h" -> value * 3600;
                case "m" -> value * 60;
                default -> value;
            };
            found = true;
        }
        return found ? total : -1;
    }

    /**
     * Larger units are shown once any larger unit is nonzero: 45 gives "45s", 3725 gives "1h 2m
     * 5s", and 86405 gives "1d 0h 0m 5s".
     */
    private String formatTime(long seconds) {
        long d = seconds / 86400; long h = (seconds % 86400) / 3600;
        long m = (seconds % 3600) / 60; long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("d ");
        if (h > 0 || d > 0) sb.append(h).append("h ");
        if (m > 0 || h > 0 || d > 0) sb.append(m).append("m ");
        sb.append(s).append("s");
        return sb.toString();
    }

    private void updateTime() {
        if (isRunning) {
            long now = System.currentTimeMillis();
            // Guards the first call when no baseline was set, so that call adds 0 and does not add
            // the whole epoch time.
            if (lastUpdateTime == 0) lastUpdateTime = now;
            // Uses the gap since the last call, not a fixed tick length, so a slow tick still
            // counts its real duration.
            elapsedMillis += (now - lastUpdateTime);
            lastUpdateTime = now;
        }
    }

    private void setRunning(boolean running) {
        // Starting sets a new baseline so the paused gap is not counted; stopping first adds the
        // pending time while isRunning is still true.
        if (running && !isRunning) lastUpdateTime = System.currentTimeMillis();
        else if (!running && isRunning) updateTime();
        isRunning = running;
    }

    private void sendActionBar(MinecraftServer server) {
        // Whole seconds only; the milliseconds left over are kept in elapsedMillis and are not
        // shown.
        long totalSeconds = elapsedMillis / 1000;
        String timeText = formatTime(totalSeconds);
        class_5250 timerDisplay = class_2561.method_43470(timeText).method_27695(timerColor, class_124.field_1067);
        // While stopped, the suffix is appended to the same text object, so every player sees the
        // frozen time with the paused note.
        if (!isRunning) timerDisplay.method_10852(class_2561.method_43470(" (pausiert)").method_27695(class_124.field_1080, class_124.field_1056));
        // One text object is built per tick and passed to method_7353 with true for each
        // class_3222 in the list.
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_7353(timerDisplay, true);
        }
    }
}
