// Stand-in for Minecraft 1.21.1's Util: plain, only what Sydaza calls.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private Util() {}

    public static long getMillis() { return getNanos() / 1000000L; }
    public static long getNanos() { return System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }

    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public static <T> T make(Supplier<T> supplier) { return supplier.get(); }

    public static <T> T make(T value, Consumer<? super T> init) {
        init.accept(value);
        return value;
    }

    public static <T> void shuffle(List<T> list, RandomSource random) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            list.set(i, list.set(j, list.get(i)));
        }
    }

    public static <T> T getRandom(List<T> list, RandomSource random) { return list.get(random.nextInt(list.size())); }
}
