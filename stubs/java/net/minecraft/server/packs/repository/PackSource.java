// Stand-in for Minecraft 1.21.1's PackSource: plain, only what Sydaza calls.
package net.minecraft.server.packs.repository;

import java.util.function.UnaryOperator;
import net.minecraft.network.chat.Component;

public interface PackSource {
    UnaryOperator<Component> NO_DECORATION = UnaryOperator.identity();
    PackSource DEFAULT = create(NO_DECORATION, true);
    /**
     * Names decorated here lack the gray style the game's PackSource adds.
     */
    PackSource BUILT_IN = create(c -> Component.translatable("pack.nameAndSource", c, Component.translatable("pack.source.builtin")), true);
    PackSource FEATURE = create(c -> Component.translatable("pack.nameAndSource", c, Component.translatable("pack.source.feature")), false);
    PackSource WORLD = create(c -> Component.translatable("pack.nameAndSource", c, Component.translatable("pack.source.world")), true);
    PackSource SERVER = create(c -> Component.translatable("pack.nameAndSource", c, Component.translatable("pack.source.server")), true);

    Component decorate(Component name);

    boolean shouldAddAutomatically();

    static PackSource create(UnaryOperator<Component> decorator, boolean addAutomatically) {
        return new PackSource() {
            @Override public Component decorate(Component name) { return decorator.apply(name); }
            @Override public boolean shouldAddAutomatically() { return addAutomatically; }
        };
    }
}
