// Stand-in for JEI's RecipeIngredientRole: what a recipe slot's ingredient is for.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
