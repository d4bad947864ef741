/*
 * Keeps per-level machine state outside block entities: a map from packed block position to a
 * State, stored as SavedData under one fixed name and fetched or created through get(ServerLevel).
 * Each State is a four-slot Container plus a Ki tank, a progress counter, per-face SideMode ids
 * and two auto-transfer flags. Every setter goes through setChanged to the owner's setDirty, so
 * the level writes the data on its next save. save writes one compound per machine into a
 * "Machines" list, and load reads it back, clamping each value into range and defaulting anything
 * missing.
 */
package com.altarel.kicultivationmachinery;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class MachineSavedData extends SavedData {
    /**
     * Upper bound for State.tank; both setTank and load clamp into 0..8000, so 9000 is stored as
     * 8000 and -5 as 0.
     */
    public static final int TANK_CAPACITY = 8_000;
    private static final String DATA_NAME = "ki_cultivation_machinery_processors";
    private static final Factory<MachineSavedData> FACTORY = new Factory<>(
            MachineSavedData::new, MachineSavedData::load, DataFixTypes.LEVEL
    );

    /**
     * Keyed by BlockPos.asLong, so two BlockPos objects with the same coordinates share one entry.
     */
    private final Map<Long, State> machines = new HashMap<>();

    public static MachineSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Creating a State here does not call setDirty; the new entry is saved once a setter, an item
     * change or a removal marks the data dirty.
     */
    public State getOrCreate(BlockPos pos) {
        return machines.computeIfAbsent(pos.asLong(), ignored -> new State(this));
    }

    /**
     * Returns null when no machine was ever created at that position, unlike getOrCreate.
     */
    public State get(BlockPos pos) {
        return machines.get(pos.asLong());
    }

    public State remove(BlockPos pos) {
        State removed = machines.remove(pos.asLong());
        if (removed != null) setDirty();
        return removed;
    }

    /**
     * Hands out the map's live entry set rather than a copy, so callers must not call getOrCreate
     * or remove while iterating it.
     */
    public Iterable<Map.Entry<Long, State>> entries() {
        return machines.entrySet();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        machines.forEach((position, machine) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", position);
            entry.putInt("Tank", machine.tank());
            entry.putInt("Progress", machine.progress());
            // Writes the raw ids in Direction ordinal order; load accepts the array only when its
            // length still equals Direction.values().length.
            entry.putIntArray("Sides", machine.sideModes);
            entry.putBoolean("AutoInput", machine.autoInput);
            entry.putBoolean("AutoOutput", machine.autoOutput);
            CompoundTag inventory = new CompoundTag();
            // ContainerHelper writes only non-empty slots, each with its slot index, and
            // loadAllItems later puts each stack back by that index.
            ContainerHelper.saveAllItems(inventory, machine.items, registries);
            entry.put("Inventory", inventory);
            list.add(entry);
        });
        tag.put("Machines", list);
        return tag;
    }

    private static MachineSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MachineSavedData data = new MachineSavedData();
        // Entries of any type other than a compound tag are not read.
        ListTag list = tag.getList("Machines", Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            // Missing keys read as defaults: an entry without "Pos" gets key 0, and a later entry
            // with the same Pos replaces an earlier one through put.
            CompoundTag entry = list.getCompound(index);
            State machine = new State(data);
            machine.tank = Math.clamp(entry.getInt("Tank"), 0, TANK_CAPACITY);
            machine.progress = Math.max(0, entry.getInt("Progress"));
            int[] sides = entry.getIntArray("Sides");
            // An array of any other length, including the empty one returned when "Sides" is
            // absent, leaves every face at the constructor's BOTH.
            if (sides.length == Direction.values().length) {
                for (int sideIndex = 0; sideIndex < sides.length; sideIndex++) {
                    // Out-of-range ids are pulled to the nearest valid one, e.g. 7 becomes 3
                    // (BOTH) and -2 becomes 0 (OFF).
                    machine.sideModes[sideIndex] = Math.clamp(sides[sideIndex], 0, SideMode.values().length - 1);
                }
            }
            // An absent flag counts as enabled, matching the field default; only an explicit false
            // turns it off.
            machine.autoInput = !entry.contains("AutoInput") || entry.getBoolean("AutoInput");
            machine.autoOutput = !entry.contains("AutoOutput") || entry.getBoolean("AutoOutput");
            ContainerHelper.loadAllItems(entry.getCompound("Inventory"), machine.items, registries);
            data.machines.put(entry.getLong("Pos"), machine);
        }
        return data;
    }

    /**
     * One machine's contents, addressed by the slot constants below; item stacks are trimmed to
     * their size limit only in setItem.
     */
    public static final class State implements Container {
        public static final int INPUT_SLOT = 0;
        public static final int CATALYST_SLOT = 1;
        public static final int FLUID_SLOT = 2;
        public static final int OUTPUT_SLOT = 3;
        public static final int SLOT_COUNT = 4;

        private final MachineSavedData owner;
        /**
         * NonNullList fixes the size at SLOT_COUNT and fills it with EMPTY, so getItem never
         * returns null for a valid slot.
         */
        private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        private int tank;
        private int progress;
        /**
         * Indexed by Direction.ordinal and holding SideMode ids rather than enum values, so it can
         * be written straight into an int array tag.
         */
        private final int[] sideModes = new int[Direction.values().length];
        private boolean autoInput = true;
        private boolean autoOutput = true;

        private State(MachineSavedData owner) {
            this.owner = owner;
            Arrays.fill(sideModes, SideMode.BOTH.id());
        }

        public int tank() { return tank; }
        public void setTank(int tank) { this.tank = Math.clamp(tank, 0, TANK_CAPACITY); setChanged(); }
        public int progress() { return progress; }
        public void setProgress(int progress) { this.progress = Math.max(0, progress); setChanged(); }
        /**
         * fromId clamps, so even a bad stored id resolves to a SideMode.
         */
        public SideMode sideMode(Direction direction) { return SideMode.fromId(sideModes[direction.ordinal()]); }
        public void setSideMode(Direction direction, SideMode mode) { sideModes[direction.ordinal()] = mode.id(); setChanged(); }
        /**
         * Steps OFF, INPUT, OUTPUT, BOTH and back to OFF, e.g. BOTH cycles to OFF.
         */
        public void cycleSideMode(Direction direction) { setSideMode(direction, sideMode(direction).next()); }
        public boolean autoInput() { return autoInput; }
        public boolean autoOutput() { return autoOutput; }
        public void setAutoInput(boolean autoInput) { this.autoInput = autoInput; setChanged(); }
        public void setAutoOutput(boolean autoOutput) { this.autoOutput = autoOutput; setChanged(); }

        @Override public int getContainerSize() { return SLOT_COUNT; }
        @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
        @Override public ItemStack getItem(int slot) { return items.get(slot); }
        @Override public ItemStack removeItem(int slot, int amount) {
            ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
            if (!removed.isEmpty()) setChanged();
            return removed;
        }
        @Override public ItemStack removeItemNoUpdate(int slot) {
            ItemStack removed = ContainerHelper.takeItem(items, slot);
            if (!removed.isEmpty()) setChanged();
            return removed;
        }
        @Override public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
            // The stack is stored first and then trimmed in place, so the caller's own stack
            // object is cut to the limit Container reports for it.
            if (stack.getCount() > getMaxStackSize(stack)) stack.setCount(getMaxStackSize(stack));
            setChanged();
        }
        /**
         * Every mutation funnels here; marking the shared owner dirty is what gets this State into
         * the next save.
         */
        @Override public void setChanged() { owner.setDirty(); }
        @Override public boolean stillValid(Player player) { return true; }
        /**
         * NonNullList.clear refills each slot with EMPTY instead of shrinking the list, so the
         * size stays SLOT_COUNT.
         */
        @Override public void clearContent() { items.clear(); setChanged(); }
    }

    /**
     * Ids equal the declaration ordinals 0..3; fromId indexes values() by id, so any new constant
     * must keep that match.
     */
    public enum SideMode {
        OFF(0, "Off"), INPUT(1, "Input"), OUTPUT(2, "Output"), BOTH(3, "Both");

        private final int id;
        private final String label;

        SideMode(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int id() { return id; }
        public String label() { return label; }
        public boolean allowsInput() { return this == INPUT || this == BOTH; }
        public boolean allowsOutput() { return this == OUTPUT || this == BOTH; }
        public SideMode next() { return values()[(ordinal() + 1) % values().length]; }
        /**
         * Clamps before indexing, e.g. fromId(9) returns BOTH and fromId(-1) returns OFF, so it
         * never throws.
         */
        public static SideMode fromId(int id) { return values()[Math.clamp(id, 0, values().length - 1)]; }
    }
}
