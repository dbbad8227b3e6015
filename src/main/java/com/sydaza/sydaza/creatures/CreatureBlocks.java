package com.sydaza.sydaza.creatures;

import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModRegistries;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Blocs, entité de bloc et particule des créatures : la ruche de lucioles, la Lumière en pot
 * et l'étincelle colorée des lucioles.
 */
public final class CreatureBlocks {

    /** Lumière 0, 9, 12 ou 15 selon le nombre de lucioles logées. */
    public static final DeferredHolder<Block, RucheDeLuciolesBlock> RUCHE_DE_LUCIOLES = ModBlocks.BLOCKS.register(
            "ruche_de_lucioles", () -> new RucheDeLuciolesBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(0.6F)
                    .sound(SoundType.WOOD)
                    .lightLevel(RucheDeLuciolesBlock::lightOf)));

    /**
     * Un pot de lumière de luciole : une lanterne (posée ou suspendue) qui éclaire à 15. Les
     * fêtes et la mine abandonnée la posent avec HANGING.
     */
    public static final DeferredHolder<Block, LanternBlock> LUMIERE_EN_POT = ModBlocks.BLOCKS.register(
            "lumiere_en_pot", () -> new LanternBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .forceSolidOn()
                    .strength(0.5F)
                    .sound(SoundType.GLASS)
                    .lightLevel(state -> 15)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RucheDeLuciolesBlockEntity>> RUCHE_BLOCK_ENTITY =
            ModRegistries.BLOCK_ENTITIES.register("ruche_de_lucioles",
                    () -> BlockEntityType.Builder.of(RucheDeLuciolesBlockEntity::new,
                            RUCHE_DE_LUCIOLES.get()).build(null));

    /** Étincelle de luciole : la couleur voyage avec la particule. */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> FIREFLY_SPARK =
            ModRegistries.PARTICLES.register("etincelle_de_luciole", () -> new ParticleType<ColorParticleOption>(false) {
                @Override
                public MapCodec<ColorParticleOption> codec() {
                    return ColorParticleOption.codec(this);
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                    return ColorParticleOption.streamCodec(this);
                }
            });

    private CreatureBlocks() {
    }

    /** L'étincelle à la couleur d'une luciole, pleinement opaque. */
    public static ParticleOptions spark(FireflyColor color) {
        return ColorParticleOption.create(FIREFLY_SPARK.get(), 0xFF000000 | color.rgb);
    }

    /** Charge la classe, donc les enregistrements ci-dessus. */
    static void init() {
    }
}
