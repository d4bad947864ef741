// Stand-in host plumbing: player actions, doing what the game does for each (events first, then the effect).
package standin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Actions {
    private Actions() {
    }

    /** Right-clicks the face of a block with the item in hand; a block item places its block beside it. */
    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        // Unlike the game, the clicked block's own use never runs; only block items act.
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem item)) return InteractionResult.PASS;
        ServerLevel level = player.serverLevel();
        BlockPos target = pos.relative(face);
        // Only air counts as free here; the game also replaces grass or water.
        if (!level.getBlockState(target).isAir()) return InteractionResult.FAIL;
        Block block = item.getBlock();
        // Always the default state; the game asks the block for its placement state.
        BlockState state = block.defaultBlockState();
        level.setBlock(target, state, 3);
        block.setPlacedBy(level, target, state, player, stack);
        BlockEvent.EntityPlaceEvent placed = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, target, state, player));
        if (placed.isCanceled()) {
            level.removeBlock(target, false);
            return InteractionResult.FAIL;
        }
        if (!player.isCreative()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Breaks a block; it drops its loot when not in creative and the held tool is right for it. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        ItemStack tool = player.getItemInHand(InteractionHand.MAIN_HAND);
        level.removeBlock(pos, false);
        if (player.isCreative() || state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state)) return true;
        List<ItemStack> drops = state.getDrops(new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, player));
        drops.forEach(drop -> level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop)));
        return true;
    }

    /** Finishes eating the item in hand: one is used up (not in creative), then the finish event runs. */
    public static void finishUsingItem(ServerPlayer player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack used = held.copy();
        if (!player.isCreative()) held.shrink(1);
        LivingEntityUseItemEvent.Finish event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, used, held));
        player.setItemInHand(hand, event.getResultStack());
    }

    /** Types a command line, with or without the leading slash; returns the command's result. */
    public static int command(ServerPlayer player, String line) {
        return player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** Clicks a slot of the open menu, as the game's click packet does. */
    public static void click(ServerPlayer player, int slot, int button, ClickType type) {
        player.containerMenu.clicked(slot, button, type, player);
        player.containerMenu.broadcastChanges();
    }
}
