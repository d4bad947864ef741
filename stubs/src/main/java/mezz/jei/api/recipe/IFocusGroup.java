// Stand-in for JEI's IFocusGroup: the ingredients a recipe view was opened for; the mod's categories ignore it, so it has no members here.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
