// Stand-in for Minecraft's DataFixTypes: names the kind of saved data (no upgrading happens here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE
}
