/*
 * Filters world-generation placements by distance to settlements: a candidate position is dropped
 * when BiomeGen.nearSettlement reports a settlement within reach of it. CODEC decodes the optional
 * reach into the private constructor. type() returns TYPE, whose codec is CODEC. onRegister
 * registers that same TYPE under sydaza:loin_des_colonies on the mod bus, so placement data can
 * name this filter by that id.
 */
package com.sydaza.sydaza.world.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Keeps the wild away from the colonies: a placement passes only if no
 * settlement lies within {@code reach} blocks (8 by default).
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
public final class SettlementFilter extends PlacementFilter {

    /**
     * Decoding fails for a reach outside 0 to 64, and a missing field gives 8.
     */
    public static final MapCodec<SettlementFilter> CODEC = RecordCodecBuilder.mapCodec(instance ->
        instance.group(
            Codec.intRange(0, 64)
                .optionalFieldOf("reach", 8)
                .forGetter(filter -> filter.reach)
        ).apply(instance, SettlementFilter::new));

    public static final PlacementModifierType<SettlementFilter> TYPE =
        () -> CODEC;

    private final int reach;

    private SettlementFilter(int reach) {
        this.reach = reach;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        // Keeps the position only when nearSettlement is false; a reach of 0 is passed on
        // unchanged.
        return !BiomeGen.nearSettlement(context.getLevel(), origin, this.reach);
    }

    @Override
    public PlacementModifierType<?> type() {
        return TYPE;
    }

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // Registering the same TYPE instance that type() returns lets encoding look up this id.
        event.register(Registries.PLACEMENT_MODIFIER_TYPE,
            helper -> helper.register(
                ResourceLocation.fromNamespaceAndPath("sydaza", "loin_des_colonies"),
                TYPE));
    }
}
