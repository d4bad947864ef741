/*
 * Runs the menu for two processing machine kinds, chosen by Kind, on both the server and the
 * client. The server factory binds the menu to the saved machine state and upgrade slots for a
 * block position, and exposes thirteen integers through a live ContainerData. The client factory
 * builds containers of the same sizes and a plain data array, which the data-slot sync fills.
 * Slots are added in a fixed order (four machine, four upgrade, thirty-six player), and
 * quickMoveStack's index ranges depend on that order. The accessors decode the synced integers for
 * the screen, and button ids change side modes and automation flags on the server state.
 */
package com.altarel.kicultivationmachinery.menu;

import com.altarel.kicultivationmachinery.AgingCatalystTier;
import com.altarel.kicultivationmachinery.KiCultivationMachinery;
import com.altarel.kicultivationmachinery.MachineEvents;
import com.altarel.kicultivationmachinery.MachineSavedData;
import com.altarel.kicultivationmachinery.MachineUpgradeItem;
import com.altarel.kicultivationmachinery.UpgradeSavedData;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ProcessingMachineMenu extends AbstractContainerMenu {
    /**
     * Every slot gets a supplier that reads this field, so one call to setSlotsVisible shows or
     * hides all slots together.
     */
    private boolean slotsVisible = true;

    public void setSlotsVisible(boolean visible) {
        this.slotsVisible = visible;
    }

    public enum Kind {
        SPIRIT_LOOM(
                "ki_cultivation_machinery:spirit_loom",
                "kubejs:spirit_loom",
                "kubejs:spider_silk",
                "",
                MachineEvents.LOOM_TIME
        ),
        AGE_ER(
                "ki_cultivation_machinery:age_er",
                "kubejs:age_er",
                "eternal_cultivation:thunderheart_ginseng",
                "",
                200
        );

        private final ResourceLocation blockId;
        /**
         * stillValid accepts either this id or blockId as the block at the menu's position.
         */
        private final ResourceLocation legacyBlockId;
        private final ResourceLocation inputId;
        /**
         * Null when the constructor is given an empty catalyst string.
         */
        private final ResourceLocation catalystId;
        /**
         * Used as the processing time for kinds other than AGE_ER; for AGE_ER, data index 2 is
         * taken from the catalyst tier instead.
         */
        private final int maxProgress;

        Kind(String blockId, String legacyBlockId, String inputId, String catalystId, int maxProgress) {
            this.blockId = ResourceLocation.parse(blockId);
            this.legacyBlockId = ResourceLocation.parse(legacyBlockId);
            this.inputId = ResourceLocation.parse(inputId);
            this.catalystId = catalystId.isEmpty() ? null : ResourceLocation.parse(catalystId);
            this.maxProgress = maxProgress;
        }
    }

    private static final ResourceLocation LIQUID_KI_BUCKET =
            ResourceLocation.parse("kubejs:liquid_ki_bucket");

    private final Kind kind;
    private final BlockPos pos;

    private final Container machine;
    private final Container upgrades;
    private final ContainerData data;

    public static ProcessingMachineMenu clientLoom(int containerId, Inventory inventory) {
        return client(containerId, inventory, Kind.SPIRIT_LOOM);
    }

    public static ProcessingMachineMenu clientAgeEr(int containerId, Inventory inventory) {
        return client(containerId, inventory, Kind.AGE_ER);
    }

    /**
     * Position is BlockPos.ZERO and the containers start empty; the thirteen data values arrive
     * through the data slots registered in the constructor.
     */
    private static ProcessingMachineMenu client(int containerId, Inventory inventory, Kind kind) {
        return new ProcessingMachineMenu(
                menuType(kind),
                containerId,
                inventory,
                kind,
                BlockPos.ZERO,
                new SimpleContainer(MachineSavedData.State.SLOT_COUNT),
                new SimpleContainer(UpgradeSavedData.Slots.SLOT_COUNT),
                new SimpleContainerData(13)
        );
    }

    public static ProcessingMachineMenu server(
            int containerId,
            Inventory inventory,
            BlockPos pos,
            Kind kind
    ) {
        // The cast needs a server level, so this factory must be called with a server-side
        // player's inventory.
        ServerLevel level = (ServerLevel) inventory.player.level();

        // getOrCreate means that opening the menu at a position with no saved entry creates one
        // for both the state and the upgrades.
        MachineSavedData.State state = MachineSavedData.get(level).getOrCreate(pos);
        UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).getOrCreate(pos);

        ContainerData data = new ContainerData() {
            public int get(int index) {
                return switch (index) {
                    case 0 -> state.tank();
                    case 1 -> state.progress();
                    // Effective max progress is rounded up and kept at least 1; for example, an
                    // AGE_ER with no catalyst tier uses 200, and a speed multiplier of 1.5 gives
                    // 200 / 1.5 = 133.3, rounded up to 134.
                    case 2 -> Math.max(
                            1,
                            (int) Math.ceil(
                                    (kind == Kind.AGE_ER
                                            ? catalystProcessTime(state.getItem(MachineSavedData.State.CATALYST_SLOT))
                                            : kind.maxProgress)
                                            / upgrades.speedMultiplier()
                            )
                    );
                    // Indexes 3 to 8 follow Direction ordinal order, so index 5 reads the side
                    // mode of Direction.values()[2].
                    case 3, 4, 5, 6, 7, 8 -> state.sideMode(Direction.values()[index - 3]).id();
                    case 9 -> state.autoInput() ? 1 : 0;
                    case 10 -> state.autoOutput() ? 1 : 0;
                    // Data slots carry integers, so the multiplier is sent as a percentage: 1.25
                    // becomes 125, and speedMultiplier() divides it back.
                    case 11 -> (int) Math.round(upgrades.speedMultiplier() * 100.0);
                    // Sent as the saved share of ki in percent: a ki multiplier of 0.75 becomes
                    // 25.
                    case 12 -> (int) Math.round((1.0 - upgrades.kiMultiplier()) * 100.0);
                    default -> 0;
                };
            }

            public void set(int index, int value) {
                // Only tank and progress can be written through the data; writes to any other
                // index are ignored.
                if (index == 0) state.setTank(value);
                else if (index == 1) state.setProgress(value);
            }

            public int getCount() {
                return 13;
            }
        };

        return new ProcessingMachineMenu(
                menuType(kind),
                containerId,
                inventory,
                kind,
                pos,
                state,
                upgrades,
                data
        );
    }

    private ProcessingMachineMenu(
            MenuType<?> menuType,
            int containerId,
            Inventory inventory,
            Kind kind,
            BlockPos pos,
            Container machine,
            Container upgrades,
            ContainerData data
    ) {
        super(menuType, containerId);
        // Both checks throw if the machine container or the data array is smaller than expected,
        // which keeps the fixed slot and data indexes below in range.
        checkContainerSize(machine, MachineSavedData.State.SLOT_COUNT);
        checkContainerDataCount(data, 13);

        this.kind = kind;
        this.pos = pos.immutable();
        this.machine = machine;
        this.upgrades = upgrades;
        this.data = data;

        // This order gives menu indexes 0 to 3 for the machine, 4 to 7 for upgrades and 8 to 43
        // for the player inventory, as quickMoveStack assumes.
        addMachineSlots();
        addUpgradeSlots();
        addPlayerSlots(inventory);
        // Registers all thirteen values so they are synced from the server data to the client's
        // SimpleContainerData.
        addDataSlots(data);
    }

    private static MenuType<?> menuType(Kind kind) {
        return kind == Kind.SPIRIT_LOOM
                ? KiCultivationMachinery.SPIRIT_LOOM_MENU.get()
                : KiCultivationMachinery.AGE_ER_MENU.get();
    }

    private void addMachineSlots() {
        addSlot(filteredSlot(
                0,
                52,
                59,
                stack -> itemId(stack).equals(kind.inputId)
        ));

        if (kind == Kind.AGE_ER) {
            addSlot(filteredSlot(
                    1,
                    78,
                    59,
                    stack -> AgingCatalystTier.from(stack) != null
            ));
        } else {
            // Spirit loom still gets a slot for container index 1, placed off-screen and refusing
            // every item, so menu indexes line up for both kinds.
            addSlot(filteredSlot(1, -1000, -1000, stack -> false));
        }

        addSlot(filteredSlot(
                2,
                kind == Kind.SPIRIT_LOOM ? 52 : 78,
                87,
                stack -> itemId(stack).equals(LIQUID_KI_BUCKET)
        ));

        // Output slot for container index 3; players can take from it but never place into it.
        addSlot(new PageSlot(() -> this.slotsVisible, this.machine, 3, 151, 68) {
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
    }

    private void addUpgradeSlots() {
        for (int index = 0; index < 4; index++) {
            final int slotIndex = index;
            // Lays the four upgrade slots out in a 2×2 grid 24 pixels apart: index 0 at (258, 62),
            // 1 at (282, 62), 2 at (258, 86), 3 at (282, 86).
            addSlot(new PageSlot(() -> this.slotsVisible, upgrades, index, 258 + (index % 2) * 24, 62 + (index / 2) * 24) {
                public boolean mayPlace(ItemStack stack) {
                    // Placement follows the upgrade container's own rule for that slot index, so
                    // the menu adds no filter of its own.
                    return ProcessingMachineMenu.this.upgrades.canPlaceItem(slotIndex, stack);
                }
            });
        }
    }

    private Slot filteredSlot(
            int index,
            int x,
            int y,
            Predicate<ItemStack> predicate
    ) {
        // Every machine slot except the output is built here, and the predicate decides what a
        // player may insert.
        return new PageSlot(() -> this.slotsVisible, machine, index, x, y) {
            public boolean mayPlace(ItemStack stack) {
                return predicate.test(stack);
            }
        };
    }

    private void addPlayerSlots(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The main inventory uses container indexes 9 to 35; for example, row 1, column 2
                // maps to index 2 + 9 + 9 = 20 at (70, 159).
                addSlot(new PageSlot(
                        () -> this.slotsVisible,
                        inventory,
                        column + row * 9 + 9,
                        34 + column * 18,
                        141 + row * 18
                ));
            }
        }

        for (int column = 0; column < 9; column++) {
            // The hotbar uses container indexes 0 to 8 on its own row and is added last, so it
            // holds the highest menu indexes.
            addSlot(new PageSlot(() -> this.slotsVisible, inventory, column, 34 + column * 18, 199));
        }
    }

    public Kind kind() {
        return kind;
    }

    public int tank() {
        return data.get(0);
    }

    public int progress() {
        return data.get(1);
    }

    public int maxProgress() {
        return data.get(2);
    }

    public MachineSavedData.SideMode sideMode(Direction direction) {
        // Decodes the id written by the server at index 3 + ordinal.
        return MachineSavedData.SideMode.fromId(data.get(3 + direction.ordinal()));
    }

    public boolean autoInput() {
        return data.get(9) != 0;
    }

    public boolean autoOutput() {
        return data.get(10) != 0;
    }

    public double speedMultiplier() {
        // Reverses the percentage encoding; 125 returns 1.25.
        return data.get(11) / 100.0;
    }

    public int efficiencyPercent() {
        return data.get(12);
    }

    public boolean clickMenuButton(Player player, int id) {
        // Button ids 40 to 45 choose a side by Direction ordinal; id 42 cycles
        // Direction.values()[2].
        int side = id - 40;

        // The instanceof test succeeds only on the server, where machine is the saved state; on
        // the client a SimpleContainer falls through to return false.
        if (
                side >= 0
                        && side < Direction.values().length
                        && machine instanceof MachineSavedData.State state
        ) {
            state.cycleSideMode(Direction.values()[side]);
            // Pushes the changed side mode and flags to the client straight away, through the data
            // values.
            broadcastChanges();
            return true;
        }

        if (machine instanceof MachineSavedData.State state) {
            // Id 60 toggles automatic input and id 61 toggles automatic output.
            if (id == 60) {
                state.setAutoInput(!state.autoInput());
                broadcastChanges();
                return true;
            }

            if (id == 61) {
                state.setAutoOutput(!state.autoOutput());
                broadcastChanges();
                return true;
            }
        }

        return false;
    }

    public boolean stillValid(Player player) {
        if (player.level() instanceof ServerLevel level) {
            ResourceLocation actual = BuiltInRegistries.BLOCK.getKey(
                    level.getBlockState(pos).getBlock()
            );

            // On the server, the block at pos must still be one of the kind's two ids, and the
            // player must be within 8 blocks (64 = 8²) of the block centre.
            return (kind.blockId.equals(actual) || kind.legacyBlockId.equals(actual))
                    && player.distanceToSqr(
                    pos.getX() + 0.5,
                    pos.getY() + 0.5,
                    pos.getZ() + 0.5
            ) <= 64.0;
        }

        // On the client, validity is left to the server.
        return true;
    }

    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);

        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack source = slot.getItem();
        ItemStack copy = source.copy();

        int machineSlots = 4;
        int upgradeEnd = machineSlots + 4;

        // Items from machine or upgrade slots (indexes 0 to 7) go into the player inventory with
        // reverse set, so filling starts from the last slot, the hotbar.
        if (index < upgradeEnd) {
            if (!moveItemStackTo(source, upgradeEnd, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            ResourceLocation id = itemId(source);
            boolean moved;

            // Upgrade items are checked first, so they always go to the upgrade slots even if
            // another rule would also match.
            if (source.getItem() instanceof MachineUpgradeItem) {
                moved = moveItemStackTo(source, machineSlots, upgradeEnd, false);
            } else if (id.equals(LIQUID_KI_BUCKET)) {
                moved = moveItemStackTo(source, 2, 3, false);
            } else if (id.equals(kind.inputId)) {
                moved = moveItemStackTo(source, 0, 1, false);
            } else if (kind == Kind.AGE_ER && AgingCatalystTier.from(source) != null) {
                moved = moveItemStackTo(source, 1, 2, false);
            } else {
                // Returning EMPTY for unmatched items or failed moves tells the caller to stop
                // repeating the quick move.
                return ItemStack.EMPTY;
            }

            if (!moved) {
                return ItemStack.EMPTY;
            }
        }

        // moveItemStackTo shrinks source in place, so an emptied source clears the slot, and a
        // partial move only marks it changed.
        if (source.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Returns the stack as it was before the move, as the quick-move contract requires.
        return copy;
    }

    private static ResourceLocation itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private static int catalystProcessTime(ItemStack stack) {
        AgingCatalystTier tier = AgingCatalystTier.from(stack);
        // Items that are not a known catalyst fall back to 200 ticks, the same as AGE_ER's base
        // time.
        return tier == null
                ? 200
                : tier.processTime();
    }

    public AgingCatalystTier catalystTier() {
        // Reads the catalyst slot from the client or server container directly, and returns null
        // for the spirit loom.
        return kind == Kind.AGE_ER
                ? AgingCatalystTier.from(machine.getItem(MachineSavedData.State.CATALYST_SLOT))
                : null;
    }
}
