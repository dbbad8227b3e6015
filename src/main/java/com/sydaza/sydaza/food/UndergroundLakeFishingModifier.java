/*
 * Rewrites fishing loot rolled in underground water. doApply first requires a fishing hook and a
 * position that passes isUndergroundLake. It then may swap each fish stack for the eel item, adds
 * at most one bonus item (a message bottle, or failing that a guardian fragment), and grants an
 * advancement to the angler. All thresholds and the eel id come from the JSON, with defaults in
 * CODEC.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.common.ModGear;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Surcouche de pêche dans les lacs souterrains (Y sous le seuil, eau, pas de
 * ciel) : chance d'avoir l'anguille aveugle à la place du poisson, chance
 * d'une bouteille à message, sinon chance d'un fragment de gardien.
 */
public class UndergroundLakeFishingModifier extends LootModifier {

    /**
     * Defaults used when a JSON field is absent: max_y 40, eel 0.35, bottle 0.04, relic 0.01, and
     * the eel id sydaza:anguille_aveugle.
     */
    public static final MapCodec<UndergroundLakeFishingModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            IGlobalLootModifier.LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(m -> m.conditions),
            Codec.INT.optionalFieldOf("max_y", 40).forGetter(m -> m.maxY),
            Codec.FLOAT.optionalFieldOf("eel_chance", 0.35f).forGetter(m -> m.eelChance),
            Codec.FLOAT.optionalFieldOf("bottle_chance", 0.04f).forGetter(m -> m.bottleChance),
            Codec.FLOAT.optionalFieldOf("relic_chance", 0.01f).forGetter(m -> m.relicChance),
            ResourceLocation.CODEC.optionalFieldOf("eel",
                    ResourceLocation.fromNamespaceAndPath("sydaza", "anguille_aveugle")).forGetter(m -> m.eel)
    ).apply(inst, UndergroundLakeFishingModifier::new));

    private final int maxY;
    private final float eelChance;
    private final float bottleChance;
    private final float relicChance;
    /**
     * The eel id is looked up on every roll; if no item is registered under it, the swap step is
     * skipped without error.
     */
    private final ResourceLocation eel;

    public UndergroundLakeFishingModifier(LootItemCondition[] conditions, int maxY, float eelChance,
                                          float bottleChance, float relicChance, ResourceLocation eel) {
        super(conditions);
        this.maxY = maxY;
        this.eelChance = eelChance;
        this.bottleChance = bottleChance;
        this.relicChance = relicChance;
        this.eel = eel;
    }

    /** Lac souterrain : assez bas, dans l'eau (ou juste au-dessus), pas de ciel au-dessus. */
    public static boolean isUndergroundLake(ServerLevel level, BlockPos pos, int maxY) {
        // The bound is strict: with maxY 40, Y 39 passes and Y 40 does not.
        if (pos.getY() >= maxY) {
            return false;
        }
        // The block below is also checked, so an origin sitting just above the water surface still
        // counts as water.
        boolean water = level.getFluidState(pos).is(FluidTags.WATER)
                || level.getFluidState(pos.below()).is(FluidTags.WATER);
        // Checking sky from the block above the origin means any open sky over the water
        // disqualifies it.
        return water && !level.canSeeSky(pos.above());
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        Entity hook = context.getParamOrNull(LootContextParams.THIS_ENTITY);
        // Loot that was not rolled by a fishing hook at a known position is returned as is.
        if (origin == null || !(hook instanceof FishingHook)) {
            return loot;
        }
        ServerLevel level = context.getLevel();
        if (!isUndergroundLake(level, BlockPos.containing(origin), maxY)) {
            return loot;
        }
        RandomSource random = context.getRandom();
        Optional<Item> eelItem = BuiltInRegistries.ITEM.getOptional(eel);
        if (eelItem.isPresent()) {
            // Each stack tagged as fish rolls independently and keeps its count; stacks that are
            // not fish are never replaced.
            for (int i = 0; i < loot.size(); i++) {
                if (loot.get(i).is(ItemTags.FISHES) && random.nextFloat() < eelChance) {
                    loot.set(i, new ItemStack(eelItem.get(), loot.get(i).getCount()));
                }
            }
        }
        // Negative luck is clamped to 0, so it never lowers the chances; with luck 2 the factor is
        // 2, giving a bottle chance of 0.08 and a relic chance of 0.02 at the defaults.
        float luck = 1f + Math.max(0f, context.getLuck()) * 0.5f;
        // The two bonuses are exclusive: the relic is rolled only when the bottle misses, so its
        // effective chance is 0.96 × 0.01 = 0.0096 at the defaults with no luck.
        if (random.nextFloat() < bottleChance * luck) {
            loot.add(new ItemStack(FoodItems.MESSAGE_BOTTLE.get()));
        } else if (random.nextFloat() < relicChance * luck) {
            loot.add(new ItemStack(ModGear.GUARDIAN_FRAGMENT.get()));
        }
        // The attacking-entity parameter is preferred, and the hook's owner is the fallback when
        // that parameter is absent.
        Entity angler = context.getParamOrNull(LootContextParams.ATTACKING_ENTITY);
        if (angler == null) {
            angler = ((FishingHook) hook).getOwner();
        }
        if (angler instanceof ServerPlayer player) {
            // The advancement is granted on every catch that passes the lake check, whether or not
            // an eel or bonus item came out.
            ModAdvancements.grant(player, "peche_aveugle");
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return FoodRegistries.UNDERGROUND_FISHING.get();
    }
}
