// Stand-in for Minecraft 1.21.1's EntityTypeTest: plain, only what Sydaza calls.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> cls) {
        return new EntityTypeTest<>() {
            @Override
            public T tryCast(B base) {
                return cls.isInstance(base) ? cls.cast(base) : null;
            }

            @Override
            public Class<? extends B> getBaseClass() {
                return cls;
            }
        };
    }

    @Nullable
    T tryCast(B base);

    Class<? extends B> getBaseClass();
}
