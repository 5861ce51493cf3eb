// Stand-in for org.bukkit.block.BlockFace of the Spigot API 1.20: the face the stand-in hangs frames on.
package org.bukkit.block;

public enum BlockFace {
    NORTH(0, 0, -1);

    private final int modX;
    private final int modY;
    private final int modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public int getModX() {
        return modX;
    }

    public int getModY() {
        return modY;
    }

    public int getModZ() {
        return modZ;
    }
}
