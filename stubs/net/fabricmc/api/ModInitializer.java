// Stand-in for the Fabric Loader (not on Maven Central): the entrypoint of a mod.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
