/*
 * Shared menu for the nine ki power machine kinds: processors, generators and storage blocks. The
 * server factory binds the block's saved power state as the machine item container, along with its
 * upgrade slots and a 21-value data view computed on each read. The client factories build empty
 * placeholders of the same shape, which syncing fills in. The constructor lays out one slot order
 * for every kind and hides the slots a kind doesn't use, while the accessors decode the synced
 * values. Button presses change the saved state, and only on the server, where serverState is set.
 */
package com.altarel.kicultivationmachinery.menu;

import com.altarel.kicultivationmachinery.KiCultivationMachinery;
import com.altarel.kicultivationmachinery.KiPowerKind;
import com.altarel.kicultivationmachinery.KiVaultFormation;
import com.altarel.kicultivationmachinery.MachineSavedData;
import com.altarel.kicultivationmachinery.MachineUpgradeItem;
import com.altarel.kicultivationmachinery.ModContent;
import com.altarel.kicultivationmachinery.PlatePressRecipes;
import com.altarel.kicultivationmachinery.PowerSavedData;
import com.altarel.kicultivationmachinery.UpgradeSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.item.Items;

public final class PowerMachineMenu extends AbstractContainerMenu {
    /**
     * Every slot's visibility supplier reads this flag, so clearing it deactivates all slots at
     * once.
     */
    private boolean slotsVisible = true;
    /**
     * These counts fix the menu index layout: machine slots first, then upgrades, then the player
     * inventory.
     */
    private static final int MACHINE_SLOTS = 3, UPGRADE_SLOTS = 4;
    private final KiPowerKind kind;
    private final BlockPos pos;
    private final Container machine;
    private final Container upgrades;
    private final ContainerData data;
    /**
     * Null in client menus, which makes clickMenuButton refuse every id there.
     */
    private final PowerSavedData.State serverState;

    public void setSlotsVisible(boolean visible) { this.slotsVisible = visible; }

    public static PowerMachineMenu clientInfuser(int id, Inventory inv) { return client(id, inv, KiPowerKind.KI_INFUSER); }
    public static PowerMachineMenu clientForge(int id, Inventory inv) { return client(id, inv, KiPowerKind.KI_FORGE); }
    public static PowerMachineMenu clientPlatePress(int id, Inventory inv) { return client(id, inv, KiPowerKind.KI_PLATE_PRESS); }
    public static PowerMachineMenu clientDynamo(int id, Inventory inv) { return client(id, inv, KiPowerKind.LIQUID_KI_DYNAMO); }
    public static PowerMachineMenu clientSiphon(int id, Inventory inv) { return client(id, inv, KiPowerKind.ASTRAL_KI_SIPHON); }
    public static PowerMachineMenu clientReservoir(int id, Inventory inv) { return client(id, inv, KiPowerKind.MERIDIAN_RESERVOIR); }
    public static PowerMachineMenu clientLesserVault(int id, Inventory inv) { return client(id, inv, KiPowerKind.LESSER_KI_VAULT); }
    public static PowerMachineMenu clientGreaterVault(int id, Inventory inv) { return client(id, inv, KiPowerKind.GREATER_KI_VAULT); }
    public static PowerMachineMenu clientSupremeVault(int id, Inventory inv) { return client(id, inv, KiPowerKind.SUPREME_KI_VAULT); }
    /**
     * Placeholder containers and 21 data values mirror what the server menu exposes, so slot and
     * data indices line up.
     */
    private static PowerMachineMenu client(int id, Inventory inv, KiPowerKind kind) {
        return new PowerMachineMenu(menuType(kind), id, inv, kind, BlockPos.ZERO, new SimpleContainer(MACHINE_SLOTS), new SimpleContainer(UPGRADE_SLOTS), new SimpleContainerData(21), null);
    }

    public static PowerMachineMenu server(int id, Inventory inv, BlockPos pos, KiPowerKind kind) {
        ServerLevel level = (ServerLevel) inv.player.level();
        PowerSavedData.State state = PowerSavedData.get(level).getOrCreate(pos);
        UpgradeSavedData.Slots upgrades = UpgradeSavedData.get(level).getOrCreate(pos);
        // Storage kinds have no upgrade slots, so any upgrades stored for this position go back to
        // the player, or are dropped when they don't fit.
        if (kind.isStorage() && !upgrades.isEmpty()) {
            for (int i = 0; i < upgrades.getContainerSize(); i++) {
                ItemStack upgrade = upgrades.removeItemNoUpdate(i);
                if (!upgrade.isEmpty() && !inv.add(upgrade)) inv.player.drop(upgrade, false);
            }
        }
        ContainerData data = new ContainerData() {
            @Override public int get(int index) {
                double speed = upgrades.speedMultiplier();
                // The formation is looked up on every read; vault kinds take stored ki and
                // capacity from it, and other kinds take them from the saved state and the kind.
                KiVaultFormation vault = KiVaultFormation.find(level, pos);
                long stored = kind.isVault() ? vault.stored() : state.ki();
                long capacity = kind.isVault() ? vault.capacity() : kind.capacity();
                // 64-bit values are split: low halves in 0/1, high halves in 18/19
                return switch (index) {
                    case 0 -> (int) stored;
                    case 1 -> (int) capacity;
                    case 2 -> state.progress();
                    // Recipe duration in ticks, shortened by speed, rounded up and never below 1:
                    // an infuser at speed 1.5 needs ceil(200 / 1.5) = 134 ticks. Kinds without
                    // recipes report 0.
                    case 3 -> kind == KiPowerKind.KI_INFUSER ? Math.max(1, (int) Math.ceil(200 / speed)) : kind == KiPowerKind.KI_FORGE ? Math.max(1, (int) Math.ceil(300 / speed)) : kind == KiPowerKind.KI_PLATE_PRESS ? Math.max(1, (int) Math.ceil(PlatePressRecipes.PROCESS_TIME / speed)) : 0;
                    case 4 -> state.tank();
                    // Generators report their per-tick output scaled by speed (the dynamo's also
                    // divided by the ki multiplier, as it generates); processors report 0.
                    case 5 -> isProcessor(kind) ? 0 : (int) Math.round(kind.generationRate(level) * speed / (kind == KiPowerKind.LIQUID_KI_DYNAMO ? upgrades.kiMultiplier() : 1.0));
                    // Activity flag: processors while progress is above 0, the dynamo while its
                    // tank holds fluid, the siphon at all times, and every other kind never.
                    case 6 -> isProcessor(kind) ? (state.progress() > 0 ? 1 : 0) : kind == KiPowerKind.LIQUID_KI_DYNAMO ? (state.tank() > 0 ? 1 : 0) : kind == KiPowerKind.ASTRAL_KI_SIPHON ? 1 : 0;
                    case 7 -> PowerSavedData.DYNAMO_TANK_CAPACITY;
                    // Speed is sent in hundredths and ki saving in percent, so a ki multiplier of
                    // 0.8 becomes 20.
                    case 8 -> (int) Math.round(speed * 100.0);
                    case 9 -> (int) Math.round((1.0 - upgrades.kiMultiplier()) * 100.0);
                    // Side modes for the six directions, ordered by 3D data value and sent as the
                    // enum ordinal.
                    case 10, 11, 12, 13, 14, 15 -> state.sideMode(Direction.from3DDataValue(index - 10)).ordinal();
                    case 16 -> state.autoInput() ? 1 : 0;
                    case 17 -> state.autoOutput() ? 1 : 0;
                    case 18 -> (int) (stored >>> 32);
                    case 19 -> (int) (capacity >>> 32);
                    // Number of blocks in the vault formation, or 1 for a non-vault kind.
                    case 20 -> kind.isVault() ? vault.blocks().size() : 1;
                    default -> 0;
                };
            }
            // Writes are ignored; settings change only through clickMenuButton acting on the saved
            // state.
            @Override public void set(int index, int value) {}
            @Override public int getCount() { return 21; }
        };
        // The saved state serves both as the machine item container and as serverState for the
        // buttons.
        return new PowerMachineMenu(menuType(kind), id, inv, kind, pos, state, upgrades, data, state);
    }

    private PowerMachineMenu(MenuType<?> type, int id, Inventory inv, KiPowerKind kind, BlockPos pos, Container machine, Container upgrades, ContainerData data, PowerSavedData.State serverState) {
        super(type, id);
        this.kind = kind;
        this.pos = pos.immutable();
        this.machine = machine;
        this.upgrades = upgrades;
        this.data = data;
        this.serverState = serverState;
        boolean infuser = kind == KiPowerKind.KI_INFUSER;
        boolean forge = kind == KiPowerKind.KI_FORGE;
        boolean press = kind == KiPowerKind.KI_PLATE_PRESS;
        // Slots unused by this machine kind are placed off-screen at -1000
        addSlot(new PageSlot(() -> slotsVisible, machine, 0, infuser || press ? 56 : forge ? 43 : -1000, infuser || forge || press ? 82 : -1000) {
            @Override public boolean mayPlace(ItemStack stack) {
                return infuser ? isInfuserIngredient(stack) : press ? PlatePressRecipes.isIngredient(stack) : forge && isForgeIngredient(stack);
            }
        });
        addSlot(new PageSlot(() -> slotsVisible, machine, 1, infuser || press ? 130 : forge ? 145 : -1000, infuser || forge || press ? 82 : -1000) {
            // Output slot: players can take items from it but never insert them.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        addSlot(new PageSlot(() -> slotsVisible, machine, 2, forge ? 77 : -1000, forge ? 82 : -1000) {
            @Override public boolean mayPlace(ItemStack stack) { return forge && isForgeIngredient(stack); }
        });
        // Only kinds with upgrades get the four upgrade slots, so player slots start at menu index
        // 7 for those kinds and at 3 for storage kinds.
        for (int i = 0; i < (hasUpgrades() ? UPGRADE_SLOTS : 0); i++) {
            final int slotIndex = i;
            addSlot(new PageSlot(() -> slotsVisible, upgrades, i, 258 + (i % 2) * 24, 62 + (i / 2) * 24) {
                @Override public boolean mayPlace(ItemStack stack) { return upgrades.canPlaceItem(slotIndex, stack); }
            });
        }
        // Main inventory rows map container indices 9 to 35, and the hotbar row below maps indices
        // 0 to 8.
        for (int row = 0; row < 3; ++row) for (int col = 0; col < 9; ++col) addSlot(new PageSlot(() -> slotsVisible, inv, col + row * 9 + 9, 35 + col * 18, 147 + row * 18));
        for (int col = 0; col < 9; ++col) addSlot(new PageSlot(() -> slotsVisible, inv, col, 35 + col * 18, 205));
        addDataSlots(data);
    }

    /**
     * Maps each kind to its registered menu type; any kind not listed throws, so it can't open
     * this menu.
     */
    private static MenuType<?> menuType(KiPowerKind kind) {
        return switch (kind) {
            case KI_INFUSER -> KiCultivationMachinery.KI_INFUSER_MENU.get();
            case KI_FORGE -> KiCultivationMachinery.KI_FORGE_MENU.get();
            case KI_PLATE_PRESS -> KiCultivationMachinery.KI_PLATE_PRESS_MENU.get();
            case LIQUID_KI_DYNAMO -> KiCultivationMachinery.LIQUID_KI_DYNAMO_MENU.get();
            case ASTRAL_KI_SIPHON -> KiCultivationMachinery.ASTRAL_KI_SIPHON_MENU.get();
            case MERIDIAN_RESERVOIR -> KiCultivationMachinery.MERIDIAN_RESERVOIR_MENU.get();
            case LESSER_KI_VAULT -> KiCultivationMachinery.LESSER_KI_VAULT_MENU.get();
            case GREATER_KI_VAULT -> KiCultivationMachinery.GREATER_KI_VAULT_MENU.get();
            case SUPREME_KI_VAULT -> KiCultivationMachinery.SUPREME_KI_VAULT_MENU.get();
            default -> throw new IllegalArgumentException("Unsupported power machine menu: " + kind);
        };
    }

    public KiPowerKind kind() { return kind; }
    /**
     * Storage kinds never carry upgrades; this also decides the slot layout and shift-click
     * routing.
     */
    public boolean hasUpgrades() { return !kind.isStorage(); }
    /**
     * Rebuilds 64-bit values from the two synced halves. The low half goes through toUnsignedLong,
     * so a low word of -1 becomes 0xFFFFFFFF instead of sign-extending over the high bits.
     */
    public long storedKi() { return Integer.toUnsignedLong(data.get(0)) | ((long) data.get(18) << 32); }
    public long capacity() { return Integer.toUnsignedLong(data.get(1)) | ((long) data.get(19) << 32); }
    public int vaultBlocks() { return data.get(20); }
    public int progress() { return data.get(2); }
    public int maxProgress() { return data.get(3); }
    public int tank() { return data.get(4); }
    public int rate() { return data.get(5); }
    public boolean active() { return data.get(6) != 0; }
    public int tankCapacity() { return data.get(7); }
    public double speedMultiplier() { return data.get(8) / 100.0; }
    public int efficiencyPercent() { return data.get(9); }
    /**
     * Direction's declaration order matches its 3D data value, so ordinal picks the entry the
     * server wrote. floorMod keeps any out-of-range value inside the enum; for example, -1 maps to
     * the last mode.
     */
    public MachineSavedData.SideMode sideMode(Direction direction) { return MachineSavedData.SideMode.values()[Math.floorMod(data.get(10 + direction.ordinal()), MachineSavedData.SideMode.values().length)]; }
    public boolean autoInput() { return data.get(16) != 0; }
    public boolean autoOutput() { return data.get(17) != 0; }

    /**
     * Ids 40 to 45 cycle the side mode for the direction whose 3D data value is id - 40, while 60
     * and 61 toggle auto input and auto output. broadcastChanges then sends the new values to the
     * client at once.
     */
    @Override public boolean clickMenuButton(Player player, int id) {
        if (serverState == null) return false;
        if (id >= 40 && id < 46) {
            serverState.cycleSideMode(Direction.from3DDataValue(id - 40));
            broadcastChanges();
            return true;
        }
        if (id == 60) {
            serverState.setAutoInput(!serverState.autoInput());
            broadcastChanges();
            return true;
        }
        if (id == 61) {
            serverState.setAutoOutput(!serverState.autoOutput());
            broadcastChanges();
            return true;
        }
        return false;
    }

    /**
     * Server-side only: the menu stays open while the block still resolves to this kind and the
     * player is within 8 blocks of its center.
     */
    @Override public boolean stillValid(Player player) {
        if (!(player.level() instanceof ServerLevel level)) return true;
        return KiPowerKind.from(level.getBlockState(pos).getBlock()) == kind && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /**
     * Machine and upgrade slots empty into the player inventory starting from the end. From the
     * player side, upgrades go to upgrade slots when the kind has them, and recognised ingredients
     * go to the kind's input slots. Any other stack stays and EMPTY is returned.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int playerStart = MACHINE_SLOTS + (hasUpgrades() ? UPGRADE_SLOTS : 0);
        if (index < playerStart) {
            if (!moveItemStackTo(stack, playerStart, slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof MachineUpgradeItem) {
            if (!hasUpgrades()) return ItemStack.EMPTY;
            if (!moveItemStackTo(stack, MACHINE_SLOTS, playerStart, false)) return ItemStack.EMPTY;
        } else if (kind == KiPowerKind.KI_INFUSER && isInfuserIngredient(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (kind == KiPowerKind.KI_FORGE && isForgeIngredient(stack)) {
            if (!moveItemStackTo(stack, 0, 3, false)) return ItemStack.EMPTY;
        } else if (kind == KiPowerKind.KI_PLATE_PRESS && PlatePressRecipes.isIngredient(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    /**
     * Plain metals and diamond the infuser accepts; the forge accepts their ki-infused
     * counterparts instead.
     */
    public static boolean isInfuserIngredient(ItemStack stack) {
        return stack.is(Items.COPPER_INGOT) || stack.is(Items.IRON_INGOT) || stack.is(Items.GOLD_INGOT) || stack.is(Items.DIAMOND) || stack.is(Items.NETHERITE_INGOT);
    }
    public static boolean isForgeIngredient(ItemStack stack) {
        return stack.is(ModContent.KI_INFUSED_COPPER_INGOT.get()) || stack.is(ModContent.KI_INFUSED_IRON_INGOT.get()) ||
                stack.is(ModContent.KI_INFUSED_GOLD_INGOT.get()) || stack.is(ModContent.KI_INFUSED_DIAMOND.get()) ||
                stack.is(ModContent.KI_INFUSED_NETHERITE_INGOT.get());
    }

    /**
     * Kinds that run recipes; they report no generation rate and count as active while progress is
     * above 0.
     */
    private static boolean isProcessor(KiPowerKind kind) {
        return kind == KiPowerKind.KI_INFUSER || kind == KiPowerKind.KI_FORGE || kind == KiPowerKind.KI_PLATE_PRESS;
    }
}
