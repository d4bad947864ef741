/*
 * Keeps four upgrade slots for each machine position in a level, stored in one SavedData under a
 * fixed name and keyed by packed BlockPos. Each Slots container works out speed and Ki multipliers
 * from the MachineUpgradeItem stacks it holds. Any change to a slot marks the whole store dirty,
 * and save and load write and rebuild only the positions and their items.
 */
package com.altarel.kicultivationmachinery;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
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

public final class UpgradeSavedData extends SavedData {
    private static final String DATA_NAME = "ki_cultivation_machinery_upgrades";
    private static final SavedData.Factory<UpgradeSavedData> FACTORY =
            new SavedData.Factory<>(UpgradeSavedData::new, UpgradeSavedData::load, DataFixTypes.LEVEL);

    private final Map<Long, Slots> machines = new HashMap<>();

    public static UpgradeSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Creating new slots does not mark the store dirty; the entry is saved once something changes
     * it or the store is otherwise dirty.
     */
    public Slots getOrCreate(BlockPos pos) {
        return machines.computeIfAbsent(pos.asLong(), ignored -> new Slots(this));
    }

    /**
     * Returns null and leaves the store clean when no slots exist at pos.
     */
    public Slots remove(BlockPos pos) {
        Slots removed = machines.remove(pos.asLong());
        if (removed != null) setDirty();
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        machines.forEach((pos, slots) -> {
            CompoundTag machineTag = new CompoundTag();
            machineTag.putLong("Pos", pos);
            CompoundTag inventoryTag = new CompoundTag();
            ContainerHelper.saveAllItems(inventoryTag, slots.items, registries);
            machineTag.put("Inventory", inventoryTag);
            list.add(machineTag);
        });
        tag.put("Machines", list);
        return tag;
    }

    /**
     * A missing "Inventory" tag yields empty slots; if two entries share a Pos, the later one
     * replaces the earlier.
     */
    private static UpgradeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        UpgradeSavedData data = new UpgradeSavedData();
        ListTag list = tag.getList("Machines", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag machineTag = list.getCompound(i);
            Slots slots = new Slots(data);
            ContainerHelper.loadAllItems(machineTag.getCompound("Inventory"), slots.items, registries);
            data.machines.put(machineTag.getLong("Pos"), slots);
        }
        return data;
    }

    public static final class Slots implements Container {
        public static final int SLOT_COUNT = 4;
        private final UpgradeSavedData owner;
        private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

        private Slots(UpgradeSavedData owner) { this.owner = owner; }

        /**
         * Takes the single highest speed multiplier instead of multiplying them, and never goes
         * below 1. Upgrades of 1.5 and 2.0 give 2.0.
         */
        public double speedMultiplier() {
            double multiplier = 1D;
            for (ItemStack stack : items) {
                if (stack.getItem() instanceof MachineUpgradeItem upgrade) multiplier = Math.max(multiplier, upgrade.speedMultiplier());
            }
            return multiplier;
        }

        /**
         * Takes the lowest Ki multiplier, capped at 1. Upgrades of 0.8 and 0.5 give 0.5, and any
         * value above 1 has no effect.
         */
        public double kiMultiplier() {
            double multiplier = 1D;
            for (ItemStack stack : items) {
                if (stack.getItem() instanceof MachineUpgradeItem upgrade) multiplier = Math.min(multiplier, upgrade.kiMultiplier());
            }
            return multiplier;
        }

        @Override public int getContainerSize() { return SLOT_COUNT; }
        @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
        @Override public ItemStack getItem(int slot) { return items.get(slot); }
        @Override public ItemStack removeItem(int slot, int amount) { ItemStack stack = ContainerHelper.removeItem(items, slot, amount); if (!stack.isEmpty()) setChanged(); return stack; }
        @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack stack = ContainerHelper.takeItem(items, slot); if (!stack.isEmpty()) setChanged(); return stack; }
        /**
         * Each slot holds at most one item; larger stacks are cut down to 1 in place.
         */
        @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); if (stack.getCount() > 1) stack.setCount(1); setChanged(); }
        /**
         * Only upgrade items pass this check; setItem itself does not test the item type.
         */
        @Override public boolean canPlaceItem(int slot, ItemStack stack) { return stack.getItem() instanceof MachineUpgradeItem; }
        @Override public void setChanged() { owner.setDirty(); }
        @Override public boolean stillValid(Player player) { return true; }
        @Override public void clearContent() { items.clear(); setChanged(); }
    }
}
