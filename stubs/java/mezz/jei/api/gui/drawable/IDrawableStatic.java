// Stand-in for JEI 19's IDrawableStatic: a drawable that does not change over time.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
