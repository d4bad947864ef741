/*
 * Server-side event handlers for the Ki Crystal Cultivator block. Right-clicking it opens the
 * cultivator menu. Every fourth server tick, a ticker block entity is ensured at each cultivator a
 * player stands on. tickMachine is the per-machine step: it moves Ki from the first player on the
 * block into the machine's saved buffer and, when asked, turns buffered Ki into a crystal item.
 * Players whose Ki changed are queued and sent their attachment on the next server tick, and
 * breaking the block drops its stored upgrades.
 */
package com.altarel.kicultivationmachinery;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.kicultivationmachinery.menu.CultivatorMenu;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

public final class CultivatorEvents {
    /**
     * Weak keys let a departed player fall out of the queue, and the set form means several Ki
     * changes in one tick cause a single sync.
     */
    private static final Set<ServerPlayer> PLAYERS_TO_SYNC = Collections.newSetFromMap(new WeakHashMap<>());
    private static final ResourceLocation CULTIVATOR_BLOCK =
            ResourceLocation.parse("ki_cultivation_machinery:ki_crystal_cultivator");
    /**
     * Blocks under this older id are treated exactly like the current cultivator everywhere
     * isCultivator is used.
     */
    private static final ResourceLocation LEGACY_CULTIVATOR_BLOCK =
            ResourceLocation.parse("kubejs:ki_crystal_cultivator");

    /**
     * Indexed by the machine's tier setting, which sanitized clamps to 0..2, so these three
     * entries are the only ones reachable.
     */
    private static final List<Tier> TIERS = List.of(
            new Tier(1_000, ResourceLocation.parse("ki_cultivation_machinery:lesser_ki_crystal"), "Lesser Ki Crystal"),
            new Tier(4_000, ResourceLocation.parse("ki_cultivation_machinery:greater_ki_crystal"), "Greater Ki Crystal"),
            new Tier(16_000, ResourceLocation.parse("ki_cultivation_machinery:supreme_ki_crystal"), "Supreme Ki Crystal"));

    private CultivatorEvents() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Time tools, off-hand clicks and sneaking players are left to normal handling, so
        // sneaking still allows placing or using items against the block.
        if (MachineTickerBlockEntity.isTimeTool(event.getItemStack())) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event.getEntity().isShiftKeyDown()) {
            return;
        }

        var block = event.getLevel().getBlockState(event.getPos()).getBlock();
        var blockId = BuiltInRegistries.BLOCK.getKey(block);
        if (!isCultivator(blockId)) {
            return;
        }

        // Cancelling with SUCCESS on both sides stops normal block use, while only the server side
        // opens the menu.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (event.getEntity() instanceof ServerPlayer player) {
            final var pos = event.getPos().immutable();
            player.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return Component.literal("Ki Crystal Cultivator");
                }

                @Nullable
                @Override
                public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
                    return new CultivatorMenu(id, inventory, pos);
                }
            });
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Sync each queued player's attachment once per tick; the queue is always drained.
        PLAYERS_TO_SYNC.removeIf(player -> {
            // A player tied to a different server instance is dropped without a sync, because
            // returning true removes every entry either way.
            if (player.getServer() == event.getServer()) {
                var data = player.getData(ModAttachments.CULTIVATION.get());
                CultivationActionPayload.sync(player, data);
            }
            return true;
        });
        // Machines under a player's feet are only checked every fourth tick. The actual Ki
        // transfer is left to the ticker block entity.
        if (event.getServer().getTickCount() % 4 != 0) {
            return;
        }

        for (var player : event.getServer().getPlayerList().getPlayers()) {
            var level = player.serverLevel();
            var machinePos = player.blockPosition().below();
            var block = level.getBlockState(machinePos).getBlock();
            var blockId = BuiltInRegistries.BLOCK.getKey(block);
            if (isCultivator(blockId)) {
                MachineTickerBlockEntity.ensure(level, machinePos);
            }
        }
    }

    // Processes the first player found standing on the machine.
    static void tickMachine(ServerLevel level, BlockPos pos, boolean beginCrystal) {
        // Returns after the first player found on the block, so only one player feeds a machine
        // per call.
        for (var player : level.players()) {
            if (player.blockPosition().below().equals(pos)) {
                processPlayer(player, pos, beginCrystal);
                return;
            }
        }
    }

    private static void processPlayer(ServerPlayer player, BlockPos machinePos, boolean beginCrystal) {
        var level = player.serverLevel();
        var machineBlock = level.getBlockState(machinePos).getBlock();
        var machineId = BuiltInRegistries.BLOCK.getKey(machineBlock);
        if (!isCultivator(machineId)) {
            return;
        }

        var store = CultivatorSavedData.get(level);
        var machine = store.get(machinePos);
        var upgrades = UpgradeSavedData.get(level).getOrCreate(machinePos);
        // A disabled machine or one blocked by its redstone mode does nothing, not even absorbing
        // Ki.
        if (!machine.enabled() || !redstoneAllowsWork(level, machinePos, machine.redstoneMode())) {
            return;
        }

        boolean shouldEffect = MachineTickerBlockEntity.allowEffect(level, machinePos);
        var data = player.getData(ModAttachments.CULTIVATION.get());
        // The absorb amount is 50 times the speed multiplier, rounded and at least 1, then capped
        // by free buffer space and the player's Ki. Example: a multiplier of 1.5 gives 75, but
        // with 30 space free only 30 moves. A full buffer or a player with no Ki gives 0, and
        // nothing changes.
        int bufferSpace = CultivatorSavedData.BUFFER_CAPACITY - machine.buffer();
        int absorbAmount = Math.min(
                Math.max(1, (int) Math.round(
                        CultivatorSavedData.ABSORPTION_PER_STEP * upgrades.speedMultiplier())),
                Math.min(bufferSpace, data.ki()));

        if (absorbAmount > 0) {
            var updatedData = data.withKi(data.ki() - absorbAmount);
            player.setData(ModAttachments.CULTIVATION.get(), updatedData);
            PLAYERS_TO_SYNC.add(player);

            // withBuffer re-sanitizes, so the stored buffer stays within 0..BUFFER_CAPACITY.
            machine = machine.withBuffer(machine.buffer() + absorbAmount);
            store.set(machinePos, machine);
            if (shouldEffect) {
                level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 0.05D,
                        player.getZ(), 2, 0.30D, 0.08D, 0.30D, 0.01D);
            }
        }

        if (!beginCrystal) {
            return;
        }

        var tier = TIERS.get(machine.tier());
        // The craft cost is the tier's Ki cost times the Ki multiplier, rounded up and at least 1.
        // Example: Greater at 4000 with a 0.75 multiplier costs 3000.
        int craftCost = Math.max(1, (int) Math.ceil(tier.kiCost() * upgrades.kiMultiplier()));
        if (machine.buffer() < craftCost) {
            return;
        }

        var crystal = BuiltInRegistries.ITEM.get(tier.itemId());
        // An id with no registered item resolves to air here, so crafting is refused with a
        // message and the buffer is left intact.
        if (crystal == null || crystal == BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"))) {
            player.displayClientMessage(Component.literal("The selected Ki crystal is not registered."), true);
            return;
        }

        // The buffer is debited before the crystal is handed over. If the inventory is full, the
        // crystal is dropped at the player instead of being lost.
        store.set(machinePos, machine.withBuffer(machine.buffer() - craftCost));
        var stack = new ItemStack(crystal);
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }

        // The success message shares the effect gate, so when effects are suppressed the crystal
        // still forms silently.
        if (shouldEffect) {
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 0.15D,
                    player.getZ(), 10 + machine.tier() * 5, 0.40D, 0.12D, 0.40D, 0.025D);
            player.displayClientMessage(Component.literal(tier.displayName()
                    + " formed from the Cultivator's Ki buffer."), true);
        }
    }

    // Mode 0 ignores redstone, 1 requires signal, and 2 requires the absence of signal.
    private static boolean redstoneAllowsWork(ServerLevel level, BlockPos pos, int mode) {
        boolean powered = level.hasNeighborSignal(pos);
        return switch (mode) {
            case 1 -> powered;
            case 2 -> !powered;
            default -> true;
        };
    }

    private record Tier(int kiCost, ResourceLocation itemId, String displayName) {
    }

    static boolean isCultivator(ResourceLocation id) {
        return CULTIVATOR_BLOCK.equals(id) || LEGACY_CULTIVATOR_BLOCK.equals(id);
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The block is checked before removal, and only cultivator positions release their upgrade
        // container.
        var blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(event.getPos()).getBlock());
        if (!isCultivator(blockId)) {
            return;
        }
        var upgrades = UpgradeSavedData.get(level).remove(event.getPos());
        if (upgrades != null) {
            // Drop the stored upgrade items when the cultivator is broken.
            Containers.dropContents(level, event.getPos(), upgrades);
        }
    }
}
