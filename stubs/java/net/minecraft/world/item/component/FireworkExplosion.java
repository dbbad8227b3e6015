// Stand-in for Minecraft 1.21.1's FireworkExplosion: plain, only what Sydaza calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public static final FireworkExplosion DEFAULT = new FireworkExplosion(Shape.SMALL_BALL, IntList.of(), IntList.of(), false, false);
    private static final Codec<IntList> COLOR_LIST = Codec.INT.listOf().xmap(IntArrayList::new, l -> l);
    public static final Codec<FireworkExplosion> CODEC = RecordCodecBuilder.create(i -> i.group(
            Shape.CODEC.fieldOf("shape").forGetter(FireworkExplosion::shape),
            COLOR_LIST.optionalFieldOf("colors", IntList.of()).forGetter(FireworkExplosion::colors),
            COLOR_LIST.optionalFieldOf("fade_colors", IntList.of()).forGetter(FireworkExplosion::fadeColors),
            Codec.BOOL.optionalFieldOf("has_trail", false).forGetter(FireworkExplosion::hasTrail),
            Codec.BOOL.optionalFieldOf("has_twinkle", false).forGetter(FireworkExplosion::hasTwinkle)
    ).apply(i, FireworkExplosion::new));
    /**
     * Sends the NBT form of CODEC. Vanilla writes each field with dedicated stream codecs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FireworkExplosion> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public enum Shape implements StringRepresentable {
        SMALL_BALL(0, "small_ball"),
        LARGE_BALL(1, "large_ball"),
        STAR(2, "star"),
        CREEPER(3, "creeper"),
        BURST(4, "burst");

        public static final Codec<Shape> CODEC = StringRepresentable.fromEnum(Shape::values);

        private final int id;
        private final String name;

        Shape(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns the translation key as a String. Vanilla returns a translatable MutableComponent
         * built from this key.
         */
        public String getName() {
            return "item.minecraft.firework_star.shape." + name;
        }

        public static Shape byId(int id) {
            return id >= 0 && id < values().length ? values()[id] : SMALL_BALL;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
