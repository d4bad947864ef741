/*
 * Treats same-kind vault blocks that fill a solid cuboid, at most 3 blocks along each axis, as one
 * shared bank. find() runs a breadth-first search from a block; it returns the sorted member list
 * when the shape is valid, or just the starting block otherwise. capacity(), stored() and
 * transfer() add up or walk across the members' PowerSavedData entries. Port exposes one vault
 * face as an IEnergyStorage and rebuilds the formation on every call, so it always reflects the
 * current layout.
 */
package com.altarel.kicultivationmachinery;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.energy.IEnergyStorage;

public record KiVaultFormation(ServerLevel level, KiPowerKind kind, List<BlockPos> blocks) {
    public static KiVaultFormation find(ServerLevel level, BlockPos origin) {
        KiPowerKind kind = KiPowerKind.from(level.getBlockState(origin).getBlock());
        // A non-vault or unknown block still returns a one-block formation, and its kind may be
        // null, which capacity() reports as 0.
        if (kind == null || !kind.isVault()) return new KiVaultFormation(level, kind, List.of(origin.immutable()));

        Set<BlockPos> found = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        found.add(origin.immutable());
        queue.add(origin.immutable());
        int minX = origin.getX();
        int maxX = origin.getX();
        int minY = origin.getY();
        int maxY = origin.getY();
        int minZ = origin.getZ();
        int maxZ = origin.getZ();

        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            for (Direction face : Direction.values()) {
                BlockPos next = pos.relative(face);
                // An unloaded neighbour means the full component cannot be seen, so the search
                // falls back to the single origin block.
                if (!level.isLoaded(next)) return single(level, kind, origin);
                if (KiPowerKind.from(level.getBlockState(next).getBlock()) == kind && found.add(next)) {
                    minX = Math.min(minX, next.getX()); maxX = Math.max(maxX, next.getX());
                    minY = Math.min(minY, next.getY()); maxY = Math.max(maxY, next.getY());
                    minZ = Math.min(minZ, next.getZ()); maxZ = Math.max(maxZ, next.getZ());
                    // A formation spans at most 3 blocks along each axis; the
                    // connected component must fill its whole bounding box.
                    if (maxX - minX >= 3 || maxY - minY >= 3 || maxZ - minZ >= 3 || found.size() > 27) return single(level, kind, origin);
                    queue.add(next);
                }
            }
        }
        // The component must fill its bounding box. A 2×2×1 square of 4 blocks passes, but an L of
        // 3 blocks inside a 2×2 box expects 4 and falls back to a single block.
        int expected = (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (found.size() != expected) return single(level, kind, origin);
        // Sorting by packed position gives a fixed fill and drain order no matter what order the
        // search visited the blocks in.
        List<BlockPos> ordered = found.stream().sorted(Comparator.comparingLong(BlockPos::asLong)).toList();
        return new KiVaultFormation(level, kind, ordered);
    }

    private static KiVaultFormation single(ServerLevel level, KiPowerKind kind, BlockPos pos) {
        return new KiVaultFormation(level, kind, List.of(pos.immutable()));
    }

    /**
     * Computed as a long because, for example, 27 supreme vaults at 1,000,000,000 each would
     * overflow an int.
     */
    public long capacity() { return kind == null ? 0 : (long) kind.capacity() * blocks.size(); }
    public long stored() {
        long total = 0;
        // Adds up each member's own Ki; getOrCreate makes an entry for any member that has none.
        for (BlockPos pos : blocks) total += PowerSavedData.get(level).getOrCreate(pos).ki();
        return total;
    }

    /**
     * Walks the members in sorted order. On insert each one takes as much of the rest as its free
     * space allows, and on extract it gives up to its own Ki. For example, inserting 5,000 into
     * greater vaults holding 63,999,000 and 0 puts 1,000 into the first and 4,000 into the second,
     * returning 5,000. Simulation computes the same total without changing any state. A negative
     * limit counts as 0.
     */
    public int transfer(int limit, boolean insert, boolean simulate) {
        int remaining = Math.max(0, limit);
        for (BlockPos pos : blocks) {
            PowerSavedData.State data = PowerSavedData.get(level).getOrCreate(pos);
            int amount = Math.min(remaining, insert ? kind.capacity() - data.ki() : data.ki());
            if (!simulate) {
                if (insert) data.addKi(amount, kind.capacity());
                else data.extractKi(amount);
            }
            remaining -= amount;
            if (remaining == 0) break;
        }
        return Math.max(0, limit) - remaining;
    }

    public record Port(ServerLevel level, BlockPos pos, Direction side) implements IEnergyStorage {
        /**
         * The block at the port's position must still be a vault. A null side skips the side-mode
         * check, leaving only the auto input or auto output flag.
         */
        private boolean allowed(boolean input) {
            KiPowerKind kind = KiPowerKind.from(level.getBlockState(pos).getBlock());
            if (kind == null || !kind.isVault()) return false;
            PowerSavedData.State data = PowerSavedData.get(level).getOrCreate(pos);
            return input
                ? data.autoInput() && (side == null || data.sideMode(side).allowsInput())
                : data.autoOutput() && (side == null || data.sideMode(side).allowsOutput());
        }

        public boolean canReceive() { return allowed(true); }
        public boolean canExtract() { return allowed(false); }
        /**
         * The formation is looked up again on each call, so blocks added or removed are reflected
         * at once.
         */
        public int receiveEnergy(int amount, boolean simulate) { return canReceive() ? find(level, pos).transfer(amount, true, simulate) : 0; }
        public int extractEnergy(int amount, boolean simulate) { return canExtract() ? find(level, pos).transfer(amount, false, simulate) : 0; }
        /**
         * Formation totals are longs, so they are clamped to fit the int values that
         * IEnergyStorage reports.
         */
        public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, find(level, pos).stored()); }
        public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, find(level, pos).capacity()); }
        /**
         * KiRelay.move uses this to refuse transfers between two ports on the same bank.
         */
        public boolean sameBank(Port other) { return level == other.level && find(level, pos).blocks.contains(other.pos); }
    }
}
