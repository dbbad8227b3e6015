// Stand-in for Jade 15's tooltip: keeps the lines providers add.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import snownee.jade.api.ITooltip;

public class Tooltip implements ITooltip {
    private final List<Component> lines = new ArrayList<>();

    @Override
    public void add(Component component) {
        lines.add(component);
    }

    @Override
    public void add(int index, Component component) {
        lines.add(index, component);
    }

    @Override
    public void append(Component component) {
        if (lines.isEmpty()) {
            lines.add(component);
        } else {
            MutableComponent last = lines.getLast().copy();
            lines.set(lines.size() - 1, last.append(component));
        }
    }

    @Override
    public int size() {
        return lines.size();
    }

    @Override
    public void clear() {
        lines.clear();
    }

    public List<Component> getLines() {
        return Collections.unmodifiableList(lines);
    }
}
