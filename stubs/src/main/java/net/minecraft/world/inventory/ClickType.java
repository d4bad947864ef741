// Stand-in for Minecraft's ClickType: the kinds of slot click a menu handles.
package net.minecraft.world.inventory;

/**
 * Lacks Minecraft's other click kinds, such as THROW and SWAP.
 */
public enum ClickType {
    /** Plain click: button 0 takes or places the whole stack, button 1 half or one item. */
    PICKUP,
    /** Shift-click: moves the stack through the menu's quickMoveStack. */
    QUICK_MOVE
}
