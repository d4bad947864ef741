/*
 * A slot that is active only while the supplied condition holds and its position is non-negative,
 * so menus can hide slots or park them off-screen.
 */
package com.altarel.kicultivationmachinery.menu;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

public class PageSlot extends Slot {
    private final BooleanSupplier visible;

    public PageSlot(BooleanSupplier visible, Container inventory, int slot, int x, int y) {
        super(inventory, slot, x, y);
        this.visible = visible;
    }

    @Override
    public boolean isActive() {
        return visible.getAsBoolean() && x >= 0 && y >= 0;
    }
}
