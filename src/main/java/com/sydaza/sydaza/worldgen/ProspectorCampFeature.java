/*
 * Places a small prospector camp: a lit campfire at the origin, a loot chest, torches, logs, hay
 * and a barrel around it, a loot barrel buried two blocks below, and a wandering trader with mod
 * enchanted books and a lottery ticket added to its offers. place first checks the block under the
 * origin and returns false, placing nothing, if its top face is not sturdy. Each helper then
 * rechecks its own spot and quietly skips when the check fails. Once placed, the origin is
 * recorded in GiantOreSphereSavedData under "prospector_camp" when a server level can be reached.
 */
package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.common.ModEnchantments;
import com.sydaza.sydaza.common.ModItems;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Campement de prospecteur : un vrai campfire allumé entouré de décor brut (torches,
 * bûches, botte de foin, barril), d'un coffre de camp, d'une cache enterrée et d'un
 * marchand ambulant.
 */
public class ProspectorCampFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Both keys resolve to "sydaza:chests/<name>": the surface chest uses the first and the buried
     * cache uses the second.
     */
    private static final ResourceKey<LootTable> LOOT_TABLE = lootTable("prospector_camp");
    private static final ResourceKey<LootTable> CACHE_LOOT_TABLE = lootTable("prospector_camp_cache");

    private static ResourceKey<LootTable> lootTable(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("sydaza", "chests/" + name));
    }

    public ProspectorCampFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        // Only this check can make the feature report failure; every later placement failure is
        // silent and the camp may come out partial.
        if (!isSolidGround(level, origin.below())) {
            return false;
        }

        // Le foyer central est allumé ; le coffre, le décor, la cache et le marchand complètent la petite scène.
        level.setBlock(origin, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true), 3);
        placeChest(level, origin.offset(2, 0, 0));
        placeTorch(level, origin.offset(-2, 0, 1));
        placeTorch(level, origin.offset(1, 0, -2));
        placeLog(level, origin.offset(-1, 0, -1), Direction.Axis.X);
        placeLog(level, origin.offset(1, 0, 1), Direction.Axis.Z);
        placeIfGround(level, origin.offset(2, 0, -1), Blocks.HAY_BLOCK.defaultBlockState());
        placeIfGround(level, origin.offset(-2, 0, -1), Blocks.BARREL.defaultBlockState());
        placeCache(level, origin.offset(0, -2, 0));
        spawnMerchant(level, origin.offset(-1, 0, 2), random);

        // A WorldGenRegion is unwrapped to its ServerLevel and a ServerLevel is used directly; any
        // other level still gets the camp but it is not recorded.
        ServerLevel serverLevel = level instanceof WorldGenRegion region ? region.getLevel()
                : level instanceof ServerLevel server ? server : null;
        if (serverLevel != null) {
            GiantOreSphereSavedData.get(serverLevel).addSphere(
                    serverLevel.dimension(), "prospector_camp", origin);
        }
        return true;
    }

    private void placeChest(WorldGenLevel level, BlockPos pos) {
        // Unlike placeIfGround, the chest does not require air at its spot, so it can replace
        // whatever block stands there.
        if (!isSolidGround(level, pos.below())) return;
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(LOOT_TABLE);
        }
    }

    private void placeCache(WorldGenLevel level, BlockPos pos) {
        BlockState existing = level.getBlockState(pos);
        // The cache only replaces a solid, non-air block that has no block entity, so it stays
        // hidden in terrain and never overwrites an existing container; it needs no ground check
        // because it is buried.
        if (existing.isAir() || level.getBlockEntity(pos) != null) return;
        level.setBlock(pos, Blocks.BARREL.defaultBlockState(), 3);
        if (level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel) {
            barrel.setLootTable(CACHE_LOOT_TABLE);
        }
    }

    private void spawnMerchant(WorldGenLevel level, BlockPos pos, RandomSource random) {
        if (!isSolidGround(level, pos.below())) return;
        // The trader is built against the underlying level but added through the WorldGenLevel; a
        // null result skips the merchant.
        WanderingTrader trader = EntityType.WANDERING_TRADER.create(level.getLevel());
        if (trader == null) return;
        // Centering on the block needs the +0.5 on X and Z; the yaw is random in [0, 360) and the
        // pitch is level.
        trader.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                random.nextFloat() * 360f, 0f);
        configureTrades(trader, level.registryAccess(), random);
        level.addFreshEntity(trader);
    }

    private static void configureTrades(WanderingTrader trader, RegistryAccess registryAccess,
            RandomSource random) {
        MerchantOffers offers = trader.getOffers();
        // Arguments after the key are minimum level, maximum level, emerald cost and maximum uses;
        // the lottery ticket below costs 6 emeralds, sells 12 times and gives 3 experience.
        addBookOffer(offers, registryAccess, random, ModEnchantments.XP_BOOST, 1, 3, 32, 1);
        addBookOffer(offers, registryAccess, random, ModEnchantments.INDESTRUCTIBLE, 1, 1, 64, 1);
        addBookOffer(offers, registryAccess, random, ModEnchantments.TELEKINESIS, 1, 1, 32, 1);
        addBookOffer(offers, registryAccess, random, ModEnchantments.AUTO_SMELT, 1, 1, 28, 1);
        addBookOffer(offers, registryAccess, random, ModEnchantments.ORE_SENSE, 1, 3, 8, 5);
        addBookOffer(offers, registryAccess, random, ModEnchantments.VEIN_ECHO, 1, 3, 8, 5);
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 6),
                new ItemStack(ModItems.LOTTERY_TICKET.get()), 12, 3, 0.05F));
    }

    private static void addBookOffer(MerchantOffers offers, RegistryAccess registryAccess,
            RandomSource random, ResourceKey<Enchantment> enchantment, int minLevel, int maxLevel,
            int emeraldCost, int maxUses) {
        Optional<Holder<Enchantment>> holder = ModEnchantments.getHolder(registryAccess, enchantment);
        // An enchantment missing from the registry drops only its own offer, so the trader can end
        // up with fewer books.
        if (holder.isEmpty()) return;
        // The level is uniform and inclusive: with 1 and 3, nextInt(3) returns 0 to 2, giving
        // level 1 to 3; when min is at least max, min is used and nextInt is never called with a
        // bound of zero or less.
        int level = minLevel >= maxLevel ? minLevel : minLevel + random.nextInt(maxLevel - minLevel + 1);
        // Each book offer gives the trader 5 experience and uses a 0.05 price multiplier.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeraldCost),
                EnchantedBookItem.createForEnchantment(new EnchantmentInstance(holder.get(), level)),
                maxUses, 5, 0.05F));
    }

    private void placeTorch(WorldGenLevel level, BlockPos pos) {
        placeIfGround(level, pos, Blocks.TORCH.defaultBlockState());
    }

    private void placeLog(WorldGenLevel level, BlockPos pos, Direction.Axis axis) {
        placeIfGround(level, pos,
                Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis));
    }

    private void placeIfGround(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Decor is placed only on a sturdy top face and only into air, so it never replaces
        // terrain or earlier camp blocks.
        if (isSolidGround(level, pos.below()) && level.getBlockState(pos).isAir()) {
            level.setBlock(pos, state, 3);
        }
    }

    private static boolean isSolidGround(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Ground must be non-air and have a sturdy upward face; for example, the top of a slab
        // placed in the lower half fails the sturdy check.
        return !state.isAir() && state.isFaceSturdy(level, pos, Direction.UP);
    }
}
