// Stand-in for the Fabric Loader (not on Maven Central): the game directory is the working directory, and the
// entrypoints are read from the fabric.mod.json on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return new FabricLoader() {};
    }

    default Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    default Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /** Creates each class listed under the key in the "entrypoints" of the mod's fabric.mod.json. */
    default <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        try (Reader manifest = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonArray classes = JsonParser.parseReader(manifest).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(key);
            for (JsonElement name : classes == null ? new JsonArray() : classes) {
                // Creates new objects on every call; Fabric creates each entrypoint once.
                entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not create the entrypoints '" + key + "'", e);
        }
        return entrypoints;
    }
}
