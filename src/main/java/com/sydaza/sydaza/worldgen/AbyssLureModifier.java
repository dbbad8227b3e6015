/*
 * Global loot modifier that upgrades fishing catches and may add treasure when a player fishes
 * with the abyss lure held in the offhand, either in lava or in an underground lake. doApply first
 * finds the origin and the angler, then checks the lure. It decides lava or lake from the queried
 * table id and the position. Each stack then gets a rareChance roll that may map it through
 * lavaRarity or lakeRarity, followed by one treasureChance roll against the treasures table. The
 * lure loses one durability at the end. CODEC reads the chances and the table key from data.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.food.UndergroundLakeFishingModifier;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public class AbyssLureModifier extends LootModifier {

    /**
     * Treasure table key used when the data gives no "treasures" field.
     */
    private static final ResourceKey<LootTable> TREASURES = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("sydaza", "gameplay/leurre_des_abysses")
    );
    /**
     * Conditions are required; rare_chance defaults to 0.45, treasure_chance to 0.15 and treasures
     * to TREASURES. The chances are not range-checked: since nextFloat lies in [0,1), a value of 1
     * or more makes every roll pass and 0 or less makes none pass.
     */
    public static final MapCodec<AbyssLureModifier> CODEC = RecordCodecBuilder.mapCodec(
            inst -> inst.group(
                    LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(m -> m.conditions),
                    Codec.FLOAT.optionalFieldOf("rare_chance", 0.45F).forGetter(m -> m.rareChance),
                    Codec.FLOAT.optionalFieldOf("treasure_chance", 0.15F).forGetter(m -> m.treasureChance),
                    ResourceKey.codec(Registries.LOOT_TABLE).optionalFieldOf("treasures", TREASURES).forGetter(m -> m.treasures)
            ).apply(inst, AbyssLureModifier::new)
    );

    /**
     * A query for this table marks the roll as lava fishing; any other table only qualifies if the
     * hook position passes the underground lake test.
     */
    private static final ResourceLocation LAVA_TABLE = ResourceLocation.fromNamespaceAndPath("sydaza", "gameplay/lava_fishing");
    private static final int LAKE_MAX_Y = 40;

    private final float rareChance;
    private final float treasureChance;
    private final ResourceKey<LootTable> treasures;

    public AbyssLureModifier(LootItemCondition[] conditions, float rareChance,
                              float treasureChance, ResourceKey<LootTable> treasures) {
        super(conditions);
        this.rareChance = rareChance;
        this.treasureChance = treasureChance;
        this.treasures = treasures;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Without an origin or a player the loot is returned unchanged and the lure takes no
        // damage.
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        Player angler = angler(context);
        if (origin == null || angler == null) return loot;

        ItemStack lure = angler.getOffhandItem();
        // Only the offhand is checked; a lure in the main hand has no effect.
        if (!lure.is(StructureContent.LEURRE_DES_ABYSSES.get())) return loot;

        ServerLevel level = context.getLevel();
        boolean isLavaFishing = LAVA_TABLE.equals(context.getQueriedLootTableId());
        if (!isLavaFishing
                && !UndergroundLakeFishingModifier.isUndergroundLake(level, BlockPos.containing(origin), LAKE_MAX_Y)) {
            return loot;
        }

        RandomSource random = context.getRandom();
        // Each stack rolls independently and is replaced in place with the same count, so list
        // order is kept. For example, with rareChance 0.45 and three stacks, about 1.35 stacks
        // change on average. A null rarity leaves the stack as it is.
        for (int i = 0; i < loot.size(); i++) {
            ItemStack stack = loot.get(i);
            if (random.nextFloat() < rareChance) {
                Item rarity = isLavaFishing ? lavaRarity(stack, random) : lakeRarity(stack);
                if (rarity != null) loot.set(i, new ItemStack(rarity, stack.getCount()));
            }
        }

        // This roll comes after the upgrade pass, so treasure stacks are appended at the end and
        // are never upgraded. The splitter breaks oversized stacks before adding them, and nothing
        // is added if the key does not resolve.
        if (random.nextFloat() < treasureChance) {
            context.getResolver().get(Registries.LOOT_TABLE, treasures)
                    .ifPresent(table -> table.value().getRandomItemsRaw(context,
                            LootTable.createStackSplitter(level, loot::add)));
        }

        // Durability is spent on every qualifying roll, even when no stack changed and no treasure
        // was added.
        lure.hurtAndBreak(1, angler, EquipmentSlot.OFFHAND);
        return loot;
    }

    /**
     * Tries the attacking entity first, then this entity, then the owner of a fishing hook;
     * returns null when none of these is a player.
     */
    private static Player angler(LootContext context) {
        Entity source = context.getParamOrNull(LootContextParams.ATTACKING_ENTITY);
        if (source instanceof Player player) return player;

        Entity entity = context.getParamOrNull(LootContextParams.THIS_ENTITY);
        if (entity instanceof Player player) return player;
        return entity instanceof FishingHook hook && hook.getOwner() instanceof Player owner ? owner : null;
    }

    /**
     * Any fish-tagged item or one of the listed junk items becomes anguille_aveugle; anything else
     * returns null and stays.
     */
    private static Item lakeRarity(ItemStack stack) {
        boolean common = stack.is(ItemTags.FISHES) || stack.is(Items.STICK)
                || stack.is(Items.BOWL) || stack.is(Items.ROTTEN_FLESH) || stack.is(Items.BONE)
                || stack.is(Items.STRING) || stack.is(Items.INK_SAC) || stack.is(Items.LEATHER);
        return common ? mod("anguille_aveugle") : null;
    }

    /**
     * Only LAVA_CARP is upgraded. A roll from 0 to 99 below 40 gives anguille_de_magma (40%),
     * below 75 gives poisson_obsidienne (35%), and the rest give crabe_de_basalte (25%).
     */
    private static Item lavaRarity(ItemStack stack, RandomSource random) {
        if (!stack.is(ModItems.LAVA_CARP.get())) return null;
        int roll = random.nextInt(100);
        return mod(roll < 40 ? "anguille_de_magma" : roll < 75 ? "poisson_obsidienne" : "crabe_de_basalte");
    }

    /**
     * An id that is missing or resolves to air yields null, which the callers treat as no upgrade.
     */
    private static Item mod(String id) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("sydaza", id))
                .filter(item -> item != Items.AIR).orElse(null);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return StructureContent.ABYSS_LURE_MODIFIER.get();
    }
}
