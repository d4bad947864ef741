/*
 * Keeps the saved state of every powered machine in one level, keyed by packed block position, in
 * a single SavedData stored under a fixed name. Each State holds a Ki buffer, a burn timer, a
 * fluid tank, progress, a channel, an interface owner, per-side modes, auto-transfer flags and
 * three item slots. Each State holds a reference back to its store, and each change calls
 * setChanged, which marks the whole store dirty so the level writes it through save. load rebuilds
 * the map from that tag, clamps numbers into valid ranges and treats missing auto flags as true.
 */
package com.altarel.kicultivationmachinery;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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

public final class PowerSavedData extends SavedData {
    /**
     * Upper bound for the tank: fillTank stops here, and load clamps saved values into 0..8000.
     */
    public static final int DYNAMO_TANK_CAPACITY = 8000;

    private static final String DATA_NAME = "ki_cultivation_machinery_power";
    /**
     * The factory gives an empty store when the level has no saved file, and uses load to rebuild
     * it from an existing tag.
     */
    private static final SavedData.Factory<PowerSavedData> FACTORY =
            new SavedData.Factory<>(PowerSavedData::new, PowerSavedData::load, DataFixTypes.LEVEL);

    /**
     * Keys are BlockPos.asLong values, so there is one State per machine position in this level.
     */
    private final Map<Long, State> machines = new HashMap<>();

    /**
     * computeIfAbsent on the level's data storage creates or loads the store once and returns that
     * same instance on later calls.
     */
    public static PowerSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Creating a new State does not call setDirty, so an untouched new entry is written only when
     * some other change marks the store dirty.
     */
    public State getOrCreate(BlockPos pos) {
        return machines.computeIfAbsent(pos.asLong(), ignored -> new State(this));
    }

    /**
     * Returns null when no State exists at pos yet, unlike getOrCreate.
     */
    public State get(BlockPos pos) {
        return machines.get(pos.asLong());
    }

    /**
     * Exposes the live entries with packed-long keys; changes made through a State still mark the
     * store dirty.
     */
    public Iterable<Map.Entry<Long, State>> entries() {
        return machines.entrySet();
    }

    /**
     * Marks the store dirty only when an entry was actually removed; otherwise it returns null and
     * nothing changes.
     */
    public State remove(BlockPos pos) {
        State removed = machines.remove(pos.asLong());
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        machines.forEach((pos, state) -> {
            CompoundTag machineTag = new CompoundTag();
            machineTag.putLong("Pos", pos);
            machineTag.putInt("Ki", state.ki);
            machineTag.putInt("Burn", state.burn);
            machineTag.putInt("BurnMax", state.burnMax);
            machineTag.putInt("Tank", state.tank);
            machineTag.putInt("Progress", state.progress);
            machineTag.putInt("Channel", state.channel);
            if (state.interfaceOwner != null) {
                machineTag.putUUID("InterfaceOwner", state.interfaceOwner);
            }
            machineTag.putBoolean("OutputMode", state.outputMode);
            machineTag.putBoolean("AutoInput", state.autoInput);
            machineTag.putBoolean("AutoOutput", state.autoOutput);
            // Side modes are saved as enum ordinals, so reordering SideMode changes what older
            // saves load as.
            machineTag.putIntArray("SideModes", Arrays.stream(state.sideModes).mapToInt(Enum::ordinal).toArray());
            CompoundTag inventoryTag = new CompoundTag();
            ContainerHelper.saveAllItems(inventoryTag, state.items, registries);
            machineTag.put("Inventory", inventoryTag);
            list.add(machineTag);
        });
        tag.put("Machines", list);
        return tag;
    }

    /**
     * Reverses save, building each State with this new store as its owner so later changes dirty
     * the loaded instance.
     */
    private static PowerSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PowerSavedData data = new PowerSavedData();
        ListTag list = tag.getList("Machines", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag machineTag = list.getCompound(i);
            State state = new State(data);
            // Missing keys read as 0, and negative saved values are raised to 0.
            state.ki = Math.max(0, machineTag.getInt("Ki"));
            state.burn = Math.max(0, machineTag.getInt("Burn"));
            state.burnMax = Math.max(0, machineTag.getInt("BurnMax"));
            // A saved tank of 9000 loads as 8000 and -5 as 0, so the fill and drain maths starts
            // inside its range.
            state.tank = Math.clamp(machineTag.getInt("Tank"), 0, DYNAMO_TANK_CAPACITY);
            state.progress = Math.max(0, machineTag.getInt("Progress"));
            state.channel = Math.max(0, machineTag.getInt("Channel"));
            if (machineTag.hasUUID("InterfaceOwner")) {
                state.interfaceOwner = machineTag.getUUID("InterfaceOwner");
            }
            state.outputMode = machineTag.getBoolean("OutputMode");
            // An absent key gives true, the field default; only an explicitly saved false turns
            // the flag off.
            state.autoInput = !machineTag.contains("AutoInput") || machineTag.getBoolean("AutoInput");
            state.autoOutput = !machineTag.contains("AutoOutput") || machineTag.getBoolean("AutoOutput");
            int[] sideModes = machineTag.getIntArray("SideModes");
            // Only the first six entries are read, one per Direction ordinal; a shorter array
            // leaves the remaining sides at BOTH.
            for (int sideIndex = 0; sideIndex < Math.min(6, sideModes.length); sideIndex++) {
                MachineSavedData.SideMode[] modes = MachineSavedData.SideMode.values();
                // floorMod wraps any stored ordinal into range: with n modes, n + 1 maps to 1 and
                // -1 maps to n - 1.
                state.sideModes[sideIndex] = modes[Math.floorMod(sideModes[sideIndex], modes.length)];
            }
            ContainerHelper.loadAllItems(machineTag.getCompound("Inventory"), state.items, registries);
            // If two entries share a Pos, the later one replaces the earlier.
            data.machines.put(machineTag.getLong("Pos"), state);
        }
        return data;
    }

    /**
     * Holds one machine's counters and acts as a Container over its input, output and second input
     * slots.
     */
    public static final class State implements Container {
        public static final int INPUT_SLOT = 0;
        public static final int OUTPUT_SLOT = 1;
        public static final int SECOND_INPUT_SLOT = 2;
        public static final int SLOT_COUNT = 3;

        private final PowerSavedData owner;
        private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        private int ki;
        private int burn;
        private int burnMax;
        private int tank;
        private int progress;
        private int channel;
        private UUID interfaceOwner;
        private boolean outputMode;
        private final MachineSavedData.SideMode[] sideModes = {
                MachineSavedData.SideMode.BOTH, MachineSavedData.SideMode.BOTH, MachineSavedData.SideMode.BOTH,
                MachineSavedData.SideMode.BOTH, MachineSavedData.SideMode.BOTH, MachineSavedData.SideMode.BOTH
        };
        private boolean autoInput = true;
        private boolean autoOutput = true;

        private State(PowerSavedData owner) {
            this.owner = owner;
        }

        public int ki() { return ki; }
        /**
         * Adds no more than the room left under cap. With ki 90, cap 100 and amount 25, it inserts
         * 10. A negative amount, or ki already at or above cap, inserts 0 and leaves the store
         * clean.
         */
        public int addKi(int amount, int cap) {
            int inserted = Math.min(Math.max(0, amount), Math.max(0, cap - ki));
            if (inserted > 0) {
                ki += inserted;
                setChanged();
            }
            return inserted;
        }
        /**
         * Removes at most what is stored; with ki 30, a request for 50 returns 30 and leaves 0.
         */
        public int extractKi(int amount) {
            int extracted = Math.min(Math.max(0, amount), ki);
            if (extracted > 0) {
                ki -= extracted;
                setChanged();
            }
            return extracted;
        }
        /**
         * cap must not be negative, because Math.clamp rejects a lower bound above the upper
         * bound.
         */
        public void setKi(int amount, int cap) { ki = Math.clamp(amount, 0, cap); setChanged(); }

        public int burn() { return burn; }
        public int burnMax() { return burnMax; }
        public void setBurn(int burn, int max) { this.burn = Math.max(0, burn); this.burnMax = Math.max(0, max); setChanged(); }
        /**
         * Counts down once per call and stops at zero; it marks dirty only while burning.
         */
        public void tickBurn() { if (burn > 0) { burn--; setChanged(); } }
        public int tank() { return tank; }
        /**
         * With the tank at 7500, filling 1000 inserts 500 and returns 500, so the caller keeps the
         * remainder.
         */
        public int fillTank(int amount) {
            int inserted = Math.min(Math.max(0, amount), DYNAMO_TANK_CAPACITY - tank);
            if (inserted > 0) {
                tank += inserted;
                setChanged();
            }
            return inserted;
        }
        public int drainTank(int amount) {
            int extracted = Math.min(Math.max(0, amount), tank);
            if (extracted > 0) {
                tank -= extracted;
                setChanged();
            }
            return extracted;
        }
        public int progress() { return progress; }
        public void setProgress(int progress) { this.progress = Math.max(0, progress); setChanged(); }
        public int channel() { return channel; }
        public UUID interfaceOwner() { return interfaceOwner; }
        /**
         * The first non-null claim wins and resets the channel to 0; later claims return false
         * until interfaceOwner is cleared.
         */
        public boolean claimInterface(UUID uuid) {
            if (interfaceOwner != null || uuid == null) return false;
            interfaceOwner = uuid;
            channel = 0;
            setChanged();
            return true;
        }
        public void setChannel(int channel) { this.channel = Math.max(0, channel); setChanged(); }
        public boolean outputMode() { return outputMode; }
        public void setOutputMode(boolean outputMode) { this.outputMode = outputMode; setChanged(); }
        /**
         * Indexed by Direction ordinal, so the array holds exactly six entries.
         */
        public MachineSavedData.SideMode sideMode(Direction direction) { return sideModes[direction.ordinal()]; }
        public void cycleSideMode(Direction direction) { sideModes[direction.ordinal()] = sideMode(direction).next(); setChanged(); }
        public boolean autoInput() { return autoInput; }
        public void setAutoInput(boolean autoInput) { this.autoInput = autoInput; setChanged(); }
        public boolean autoOutput() { return autoOutput; }
        public void setAutoOutput(boolean autoOutput) { this.autoOutput = autoOutput; setChanged(); }

        @Override public int getContainerSize() { return SLOT_COUNT; }
        @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
        @Override public ItemStack getItem(int slot) { return items.get(slot); }
        @Override public ItemStack removeItem(int slot, int amount) { ItemStack stack = ContainerHelper.removeItem(items, slot, amount); if (!stack.isEmpty()) setChanged(); return stack; }
        @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack stack = ContainerHelper.takeItem(items, slot); if (!stack.isEmpty()) setChanged(); return stack; }
        /**
         * The stack is stored first and then trimmed in place, so the stored stack never exceeds
         * the container's stack limit.
         */
        @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); if (stack.getCount() > getMaxStackSize(stack)) stack.setCount(getMaxStackSize(stack)); setChanged(); }
        /**
         * Dirties the whole store, not just this machine, so any single change causes every
         * machine to be saved.
         */
        @Override public void setChanged() { owner.setDirty(); }
        @Override public boolean stillValid(Player player) { return true; }
        @Override public void clearContent() { items.clear(); setChanged(); }
    }
}
