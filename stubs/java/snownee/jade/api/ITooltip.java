// Stand-in for Jade 15's ITooltip: the lines of a Jade tooltip.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);

    void add(int index, Component component);

    void append(Component component);

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    void clear();
}
