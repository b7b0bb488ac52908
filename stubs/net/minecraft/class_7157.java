// Stand-in for Minecraft (not rebuilt): the registry access handed to command registration.
package net.minecraft;

public interface class_7157 {
}
