/*
 * Pushes a machine's output slot into neighbouring item handlers on the server. It walks the six
 * directions in Direction order and skips sides the caller's predicate rejects, unloaded
 * neighbours, and blocks with no item-handler capability on the facing side. Only what a neighbour
 * actually took is removed from the source container.
 */
package com.altarel.kicultivationmachinery;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

final class AutomationTransfer {
    private AutomationTransfer() {
    }

    /**
     * Returns the total count moved by this call, or 0 when auto-output is off or the slot is
     * empty.
     */
    static int pushItemOutput(
            ServerLevel level,
            BlockPos machinePos,
            Container inventory,
            int outputSlot,
            boolean autoOutput,
            Predicate<Direction> allowsOutput
    ) {
        if (!autoOutput) {
            return 0;
        }
        var stored = inventory.getItem(outputSlot);
        if (stored.isEmpty()) {
            return 0;
        }

        int moved = 0;
        for (var direction : Direction.values()) {
            if (stored.isEmpty()) {
                break;
            }
            if (!allowsOutput.test(direction)) {
                continue;
            }
            var targetPos = machinePos.relative(direction);
            if (!level.isLoaded(targetPos)) {
                continue;
            }
            // The capability is asked for on the neighbour's side that faces the machine, hence
            // getOpposite.
            var target = level.getCapability(
                    Capabilities.ItemHandler.BLOCK,
                    targetPos,
                    direction.getOpposite()
            );
            if (target == null) {
                continue;
            }
            // Offer the stack to the neighbour's slots in order until it is fully accepted.
            var attempted = stored.copy();
            // insertItem runs for real (simulate false) and returns the part not taken, which is
            // then offered to the next slot. The copy keeps the container's own stack out of the
            // neighbour's hands.
            ItemStack remaining = attempted;
            for (int slot = 0; slot < target.getSlots() && !remaining.isEmpty(); slot++) {
                remaining = target.insertItem(slot, remaining, false);
            }
            // Example: 64 stored and the neighbour takes 40, leaving 24 remaining, so 40 are
            // removed and the next direction sees the refreshed 24-item stack.
            int accepted = stored.getCount() - remaining.getCount();
            if (accepted > 0) {
                inventory.removeItem(outputSlot, accepted);
                moved += accepted;
                // Re-reading the slot lets later directions see the reduced stack and lets the
                // loop stop once it is empty.
                stored = inventory.getItem(outputSlot);
            }
        }
        return moved;
    }
}
