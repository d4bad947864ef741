// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 hotbar) plus the offhand as slot 36.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    /**
     * The offhand is slot 36 here; Minecraft puts four armour slots first, so its offhand is 40.
     */
    private static final int OFFHAND_SLOT = INVENTORY_SIZE;

    public final Player player;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    /** The selected hotbar slot, 0 to 8. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + 1;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        return offhand.get(0).isEmpty();
    }

    /** The list holding a container slot; slots past the main 36 belong to the offhand. */
    private List<ItemStack> listFor(int slot) {
        return slot < INVENTORY_SIZE ? items : offhand;
    }

    private int indexIn(int slot) {
        return slot < INVENTORY_SIZE ? slot : slot - INVENTORY_SIZE;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        listFor(slot).set(indexIn(slot), stack);
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        ItemStack removed = ContainerHelper.removeItem(listFor(slot), indexIn(slot), amount);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return ContainerHelper.takeItem(listFor(slot), indexIn(slot));
    }

    /** The first empty main slot, or -1 when all 36 are full. */
    public int getFreeSlot() {
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) return slot;
        }
        return -1;
    }

    /**
     * Puts the stack away: first onto matching stacks with room (selected slot, offhand, then the
     * main slots in order), then into empty main slots. The given stack shrinks by what was taken;
     * true when all of it fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] mergeOrder = new int[INVENTORY_SIZE + 2];
        mergeOrder[0] = selected;
        mergeOrder[1] = OFFHAND_SLOT;
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) mergeOrder[slot + 2] = slot;
        for (int slot : mergeOrder) {
            if (stack.isEmpty()) break;
            ItemStack here = getItem(slot);
            if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, stack)) continue;
            int room = getMaxStackSize(here) - here.getCount();
            if (room <= 0) continue;
            int moved = Math.min(room, stack.getCount());
            here.grow(moved);
            stack.shrink(moved);
            setChanged();
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            setItem(free, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
        }
        return stack.isEmpty();
    }

    /** Nothing here tracks inventory changes. */
    @Override
    public void setChanged() {
    }

    /** The owner, or another player within 4 blocks of the owner. */
    @Override
    public boolean stillValid(Player player) {
        return player == this.player
                || player.distanceToSqr(this.player.getX(), this.player.getY(), this.player.getZ()) <= 16.0;
    }

    @Override
    public void clearContent() {
        items.clear();
        offhand.clear();
        setChanged();
    }
}
