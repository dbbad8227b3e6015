// Stand-in for JEI 19's IFocusGroup: the ingredients the user is looking up (none here).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    boolean isEmpty();
}
