// Stand-in for JEI's IRecipeSlotsView: the laid-out slots handed to a category's draw; the mod's categories read nothing from it, so it has no members here.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
