// Stand-in for JEI 19's RecipeIngredientRole: what a slot's ingredients are for.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
