// Stand-in for Curios 9's ICurioStacksHandler: the stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    String getIdentifier();

    int getSlots();

    IDynamicStackHandler getStacks();

    boolean isVisible(int index);
}
