// Stand-in for JEI 19's IDrawableAnimated: a drawable that changes over time (the recipe arrow).
package mezz.jei.api.gui.drawable;

public interface IDrawableAnimated extends IDrawable {
}
