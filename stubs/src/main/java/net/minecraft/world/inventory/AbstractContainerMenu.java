// Stand-in for Minecraft's AbstractContainerMenu: slots, synced ints, slot clicks and the server-to-client sync of a menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    /** The slot id of a click outside the menu window: drops the carried stack. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataRef> dataSlots = new ArrayList<>();
    /** What the client copy was last sent, per slot and per data value. */
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    @Nullable
    private ContainerSynchronizer synchronizer;

    /** One synced int: an index into a ContainerData added by addDataSlots. */
    private record DataRef(ContainerData data, int index) {
        int get() { return data.get(index); }
        void set(int value) { data.set(index, value); }
    }

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("This menu has no menu type");
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        int size = container.getContainerSize();
        if (size < minSize) throw new IllegalArgumentException("Container size " + size + " is smaller than expected " + minSize);
    }

    protected static void checkContainerDataCount(ContainerData data, int minCount) {
        int count = data.getCount();
        if (count < minCount) throw new IllegalArgumentException("Container data count " + count + " is smaller than expected " + minCount);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSlots.add(new DataRef(data, i));
            remoteData.add(0);
        }
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public abstract boolean stillValid(Player player);

    /** Shift-click on the slot: moves its stack elsewhere and returns a copy of what it held, or empty. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** A button on the screen was pressed; true when the menu handled it. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    // ---- server to client sync ----

    /** Sets where changes go and sends the full current state at once. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        NonNullList<ItemStack> items = NonNullList.withSize(slots.size(), ItemStack.EMPTY);
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            remoteSlots.set(i, now.copy());
            items.set(i, now.copy());
        }
        remoteCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataSlots.get(i).get();
            remoteData.set(i, data[i]);
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, items, carried.copy(), data);
    }

    /** Sends every slot, the carried stack and every data value that differs from what was last sent. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!sameStack(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        if (!sameStack(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int now = dataSlots.get(i).get();
            if (now != remoteData.get(i)) {
                remoteData.set(i, now);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, now);
            }
        }
    }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    // ---- client side receivers ----

    public void setItem(int slotId, int stateId, ItemStack stack) {
        // stateId is ignored here; Minecraft keeps it as the menu's state id.
        getSlot(slotId).set(stack);
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    // ---- clicks ----

    /**
     * A click on a menu slot. PICKUP with button 0 takes or places the whole stack (swapping or
     * merging with the carried one), button 1 takes half or places one; QUICK_MOVE repeats
     * quickMoveStack while it keeps moving the same item. Hidden (inactive) slots ignore clicks.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Other buttons and click types do nothing here; Minecraft also handles swaps, throws,
        // drags, clones and double-clicks.
        if (button != 0 && button != 1) return;
        if (clickType == ClickType.PICKUP && slotId == SLOT_CLICKED_OUTSIDE) {
            if (carried.isEmpty()) return;
            if (button == 0) {
                player.drop(carried, true);
                carried = ItemStack.EMPTY;
            } else {
                player.drop(carried.split(1), true);
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (!slot.isActive()) return;
        if (clickType == ClickType.PICKUP) {
            pickup(slot, button, player);
        } else if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack here = slot.getItem();
        if (here.isEmpty()) {
            if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(here, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.setByPlayer(carried);
                    carried = here;
                }
            } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                // The slot takes nothing (an output slot): add its stack to the carried one.
                slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.setChanged();
    }

    /**
     * Moves the stack into slots start (inclusive) to end (exclusive), from the end when reverse:
     * first onto matching stacks up to their limit, then into the first empty slot that accepts
     * it. The stack shrinks by what moved; true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (here.isEmpty() || !ItemStack.isSameItemSameComponents(stack, here)) continue;
                int limit = slot.getMaxStackSize(here);
                int total = here.getCount() + stack.getCount();
                if (total <= limit) {
                    stack.setCount(0);
                    here.setCount(total);
                    slot.setChanged();
                    moved = true;
                } else if (here.getCount() < limit) {
                    stack.shrink(limit - here.getCount());
                    here.setCount(limit);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /** The menu closes: a stack still held on the cursor goes back to the inventory, or drops. */
    public void removed(Player player) {
        if (player.level().isClientSide() || carried.isEmpty()) return;
        ItemStack stack = carried;
        carried = ItemStack.EMPTY;
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }
}
