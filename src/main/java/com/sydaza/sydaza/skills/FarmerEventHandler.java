/*
 * Hooks the game event bus to reward harvesting, fishing, breeding and shearing with skill xp and
 * to add bonus items or effects sized by chain values from SkillManager.chain. The break handler
 * and the drops handler share isHarvest, so a block earns xp exactly when it can also earn bonus
 * drops. Chance-based chains go through roll and rollPercent, while other chain values are
 * truncated to counts or added as amounts. Every handler is static and reads only immutable
 * tables, so no state carries over between events.
 */
package com.sydaza.sydaza.skills;

import com.sydaza.sydaza.common.ModGear;
import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.farming.DeepWheatCropBlock;
import com.sydaza.sydaza.farming.EmberPepperCropBlock;
import com.sydaza.sydaza.food.DeepCrop;
import com.sydaza.sydaza.food.FoodTags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Applies the farmer and fisher skill-tree chains to harvesting, fishing,
 * breeding, shearing, trampling, eating and per-second passives.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class FarmerEventHandler {
    /**
     * Never instantiated; the bus only calls the static handlers.
     */
    private FarmerEventHandler() {
    }

    /** Crops whose age tracks growth — ripe and not-ripe are different blocks. */
    private static boolean isAgedCrop(BlockState state) {
        // isHarvest uses this only to exempt growing crops from the placed-block check.
        return state.getBlock() instanceof CropBlock
                || state.getBlock() instanceof NetherWartBlock;
    }

    /**
     * A block not matched by any branch below counts as unripe, so it is never a harvest.
     */
    private static boolean isRipe(BlockState state) {
        if (state.getBlock() instanceof CropBlock crop) {
            return crop.isMaxAge(state);
        }
        if (state.getBlock() instanceof NetherWartBlock) {
            // Compares against 3 because the wart's age runs from 0 to 3.
            return state.getValue(NetherWartBlock.AGE) >= 3;
        }
        // Stem fruits count as ripe as soon as they exist.
        return state.is(Blocks.PUMPKIN) || state.is(Blocks.MELON)
                || state.is(FoodTags.STEM_FRUITS);
    }

    /**
     * A survival break of a ripe crop; blocks without an age must also not
     * have been placed by a player.
     */
    private static boolean isHarvest(ServerPlayer player, BlockState state, BlockPos pos) {
        // Creative and spectator breaks never count, nor does any unripe block.
        if (player.isCreative() || player.isSpectator() || !isRipe(state)) {
            return false;
        }
        // A planted crop passes even when a player placed it, because it still had to grow; stem
        // fruits and other ageless blocks pass only if PlacedBlocks has no record of a player
        // putting them at this position.
        return isAgedCrop(state) || !PlacedBlocks.isPlaced(player.level(), pos);
    }

    /** Rolls a chain's value as a percent chance. */
    private static boolean roll(ServerPlayer player, String chain) {
        return rollPercent(player, SkillManager.chain(player, chain));
    }

    private static boolean rollPercent(ServerPlayer player, double percent) {
        // nextDouble is in [0, 1), so a percent of 25 succeeds when the draw is below 0.25, about
        // one time in four; zero or negative never succeeds and 100 or more always does.
        return percent > 0 && player.getRandom().nextDouble() * 100.0 < percent;
    }

    // -------------------------------------------------------------------
    // Farmer
    // -------------------------------------------------------------------

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !isHarvest(player, event.getState(), event.getPos())) {
            return;
        }
        // Deep crops and stem fruits scale their xp by the farm_deep chain.
        double xp = 2;
        // Example: farm_deep at 25 gives 2 × 1.25 = 2.5, which rounds to 3 xp; a chain of 0 keeps
        // the base 2.
        if (event.getState().getBlock() instanceof DeepWheatCropBlock
                || event.getState().getBlock() instanceof EmberPepperCropBlock
                || event.getState().getBlock() instanceof DeepCrop
                || event.getState().is(FoodTags.STEM_FRUITS)) {
            xp *= 1.0 + SkillManager.chain(player, "farm_deep") / 100.0;
        }
        SkillManager.gainXp(player, SkillCategory.FARMER, (int) Math.round(xp));
    }

    /**
     * HIGH priority puts the bonus items in the list before normal-priority listeners see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)
                || !isHarvest(player, event.getState(), event.getPos())) {
            return;
        }
        // Bonus items wait in a separate list so gleanedSeed, which scans event.getDrops(), sees
        // only the harvest's own drops and not the bone meal.
        List<ItemEntity> extra = new ArrayList<>();
        // The yield and seed rolls are independent, so one harvest can add both items.
        if (roll(player, "farm_yield")) {
            extra.add(extraDrop(event, new ItemStack(Items.BONE_MEAL)));
        }
        if (roll(player, "farm_seed")) {
            ItemStack seed = gleanedSeed(event, player.getRandom());
            if (!seed.isEmpty()) {
                extra.add(extraDrop(event, seed));
            }
        }
        event.getDrops().addAll(extra);
    }

    /** Vanilla seeds that gleaning can turn up. */
    private static final List<Item> GLEANED_SEEDS = List.of(Items.WHEAT_SEEDS, Items.BEETROOT_SEEDS,
            Items.PUMPKIN_SEEDS, Items.MELON_SEEDS);

    /**
     * A seed the harvest didn't already drop: sometimes a deep wheat or ember
     * pepper seed, otherwise a vanilla one. Returns an empty stack if nothing
     * is left to pick.
     */
    private static ItemStack gleanedSeed(BlockDropsEvent event, RandomSource random) {
        // Items this harvest already yields — gleaning never doubles them.
        Set<net.minecraft.world.item.Item> own = new HashSet<>();
        own.add(event.getState().getBlock().asItem());
        // The item for a pumpkin or melon block is not a seed, so the matching seed is marked as
        // owned here.
        if (event.getState().is(Blocks.PUMPKIN)) {
            own.add(Items.PUMPKIN_SEEDS);
        } else if (event.getState().is(Blocks.MELON)) {
            own.add(Items.MELON_SEEDS);
        }
        // Anything already dropping is also excluded, such as beetroot seeds from a beetroot
        // harvest.
        for (ItemEntity drop : event.getDrops()) {
            own.add(drop.getItem().getItem());
        }
        // Two in ten rolls try a deep seed first.
        int roll = random.nextInt(10);
        // nextInt(10) gives 0 to 9: an 8 tries deep wheat, a 9 tries ember pepper, and 0 to 7 skip
        // straight to the vanilla list. If the deep seed is already owned, the code falls through
        // to the vanilla pick rather than returning empty.
        if (roll >= 8) {
            Item deep = roll == 8 ? ModItems.DEEP_WHEAT_SEEDS.get()
                    : ModItems.EMBER_PEPPER_SEEDS.get();
            if (!own.contains(deep)) {
                return new ItemStack(deep);
            }
        }
        // Example: a melon harvest removes melon seeds, leaving three seeds, each picked with
        // chance one in three.
        List<Item> choices = new ArrayList<>();
        for (Item seed : GLEANED_SEEDS) {
            if (!own.contains(seed)) {
                choices.add(seed);
            }
        }
        // Empty only when all four vanilla seeds are already owned.
        return choices.isEmpty()
                ? ItemStack.EMPTY
                : new ItemStack(choices.get(random.nextInt(choices.size())));
    }

    private static ItemEntity extraDrop(BlockDropsEvent event, ItemStack stack) {
        BlockPos pos = event.getPos();
        RandomSource random = event.getLevel().getRandom();
        // Centres the item in the block with up to 0.25 of jitter on each axis and lowers it by
        // half an item's height. The entity is returned rather than added to the level, so it
        // spawns only through the event's drop list.
        ItemEntity item = new ItemEntity(event.getLevel(),
                pos.getX() + 0.5 + Mth.nextDouble(random, -0.25, 0.25),
                pos.getY() + 0.5 + Mth.nextDouble(random, -0.25, 0.25) - EntityType.ITEM.getHeight() / 2.0,
                pos.getZ() + 0.5 + Mth.nextDouble(random, -0.25, 0.25),
                stack);
        item.setDefaultPickUpDelay();
        return item;
    }

    // -------------------------------------------------------------------
    // Fisher
    // -------------------------------------------------------------------

    /** Non-fish catches that don't count as junk for salvage. */
    private static final Set<net.minecraft.world.item.Item> NOT_JUNK = Set.of(
            Items.NAME_TAG, Items.NAUTILUS_SHELL, Items.SADDLE,
            Items.ENCHANTED_BOOK, Items.BOW);

    /**
     * LOWEST priority runs this after every higher-priority listener, so it reads the catch as
     * they leave it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        FishingHook hook = event.getHookEntity();
        ServerLevel level = player.serverLevel();
        // Sky and rain are tested one block above the bobber's block.
        BlockPos above = hook.blockPosition().above();

        // Fishing at night or under cover scales xp by the fish_night chain.
        double xp = 6;
        // Example: fish_night at 50 at night gives 6 × 1.5 = 9 xp.
        if (level.isNight() || !level.canSeeSky(above)) {
            xp *= 1.0 + SkillManager.chain(player, "fish_night") / 100.0;
        }
        SkillManager.gainXp(player, SkillCategory.FISHER, (int) Math.round(xp));

        // The chains ride on top of the catch, so every chain only ever adds.
        List<ItemStack> extra = new ArrayList<>();
        // The rain bonus adds to the doubling chance, so fish_double 10 plus fish_rain 15 in rain
        // gives a 25% roll. A success copies every fish-tagged stack, and other items in the catch
        // are not doubled.
        double doubled = SkillManager.chain(player, "fish_double");
        if (level.isRainingAt(above)) {
            doubled += SkillManager.chain(player, "fish_rain");
        }
        if (rollPercent(player, doubled)) {
            for (ItemStack stack : event.getDrops()) {
                if (stack.is(ItemTags.FISHES)) {
                    extra.add(stack.copy());
                }
            }
        }
        // Salvage: a catch of nothing but junk may come with a cod or salmon.
        boolean junk = !event.getDrops().isEmpty();
        for (ItemStack stack : event.getDrops()) {
            if (stack.is(ItemTags.FISHES) || stack.isEnchanted() || NOT_JUNK.contains(stack.getItem())) {
                junk = false;
            }
        }
        if (junk && roll(player, "fish_salvage")) {
            // Values 0 to 6 of nextInt(10) give cod, so the result is cod 7 times in 10 and salmon
            // 3 times in 10.
            extra.add(new ItemStack(player.getRandom().nextInt(10) < 7 ? Items.COD : Items.SALMON));
        }
        // Treasure rolls on its own and always uses the water table here.
        if (roll(player, "fish_treasure")) {
            extra.add(rareCatch(player.getRandom(), false));
        }
        // Extras are thrown from the bobber as separate entities and are never placed in the
        // event's own drop list.
        for (ItemStack stack : extra) {
            throwCatch(hook, player, stack);
        }

        // The chain value is truncated, so 2.7 gives 2 points and anything below 1 gives none.
        int orbs = (int) SkillManager.chain(player, "fish_xp");
        if (orbs > 0) {
            player.giveExperiencePoints(orbs);
        }
        int snack = (int) SkillManager.chain(player, "fish_snack");
        if (snack > 0) {
            // Adds the truncated value to the food level and passes zero as the saturation
            // argument.
            player.getFoodData().eat(snack, 0f);
        }
    }

    /** Picks a rare catch from the water or the lava treasure table. */
    public static ItemStack rareCatch(RandomSource random, boolean lava) {
        // roll is 0 to 99. Lava gives carp 50%, ember pepper seeds 30%, a jar 15% and a fragment
        // 5%. Water gives a jar 40%, deep wheat seeds 28%, ember pepper seeds 28% and a fragment
        // 4%.
        int roll = random.nextInt(100);
        if (lava) {
            return roll < 50 ? new ItemStack(ModItems.LAVA_CARP.get())
                    : roll < 80 ? new ItemStack(ModItems.EMBER_PEPPER_SEEDS.get())
                    : roll < 95 ? new ItemStack(ModGear.EMPTY_JAR.get())
                    : new ItemStack(ModGear.GUARDIAN_FRAGMENT.get());
        }
        return roll < 40 ? new ItemStack(ModGear.EMPTY_JAR.get())
                : roll < 68 ? new ItemStack(ModItems.DEEP_WHEAT_SEEDS.get())
                : roll < 96 ? new ItemStack(ModItems.EMBER_PEPPER_SEEDS.get())
                : new ItemStack(ModGear.GUARDIAN_FRAGMENT.get());
    }

    /** Spawns the item at the bobber and flings it toward the angler. */
    private static void throwCatch(FishingHook hook, ServerPlayer player, ItemStack stack) {
        ItemEntity item = new ItemEntity(hook.level(), hook.getX(), hook.getY(), hook.getZ(), stack);
        double dx = player.getX() - hook.getX();
        double dy = player.getY() - hook.getY();
        double dz = player.getZ() - hook.getZ();
        // Horizontal speed is a tenth of the offset. The vertical part adds the fourth root of the
        // distance times 0.08 to give an arc. Example: a player 16 blocks away at the same height
        // gives 1.6 toward the player and 0.16 upward.
        item.setDeltaMovement(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
        hook.level().addFreshEntity(item);
    }

    // -------------------------------------------------------------------
    // Farmer: husbandry
    // -------------------------------------------------------------------

    @SubscribeEvent
    public static void onBaby(BabyEntitySpawnEvent event) {
        if (!(event.getCausedByPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // The xp is granted for any breeding a player causes, whether or not a twin follows.
        SkillManager.gainXp(player, SkillCategory.FARMER, 5);
        AgeableMob child = event.getChild();
        // A twin needs a child, a successful farm_twin roll, two Animal parents and a server
        // level; failing any of these ends the handler with only the xp given.
        if (child == null || !roll(player, "farm_twin")
                || !(event.getParentA() instanceof Animal parent)
                || !(event.getParentB() instanceof Animal partner)
                || !(parent.level() instanceof ServerLevel level)) {
            return;
        }
        // A twin bred from the same parents.
        AgeableMob twin = parent.getBreedOffspring(level, partner);
        if (twin == null) {
            return;
        }
        twin.setBaby(true);
        // Placed on the first parent, facing the way the child faces.
        twin.moveTo(parent.getX(), parent.getY(), parent.getZ(), child.getYRot(), 0f);
        // Ownership is copied only when the child is tamed and the twin can be tamed too.
        if (child instanceof TamableAnimal tamed && tamed.isTame() && twin instanceof TamableAnimal tamedTwin) {
            tamedTwin.setOwnerUUID(tamed.getOwnerUUID());
            tamedTwin.setTame(true, true);
        }
        level.addFreshEntityWithPassengers(twin);
    }

    @SubscribeEvent
    public static void onShear(PlayerInteractEvent.EntityInteract event) {
        // Runs only for shears used on a sheep that is ready for shearing.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof Sheep sheep)
                || !(event.getItemStack().getItem() instanceof ShearsItem)
                || !sheep.readyForShearing()) {
            return;
        }
        // The interact is not cancelled, so vanilla shearing still happens;
        // this only adds an extra wool.
        SkillManager.gainXp(player, SkillCategory.FARMER, 1);
        if (roll(player, "farm_shear")) {
            // Builds the wool id from the colour name in the vanilla namespace, for example white
            // gives white_wool. An id with no item returns air, which is skipped.
            net.minecraft.world.item.Item wool = BuiltInRegistries.ITEM.get(
                    ResourceLocation.withDefaultNamespace(sheep.getColor().getName() + "_wool"));
            if (wool != Items.AIR) {
                sheep.spawnAtLocation(wool);
            }
        }
    }

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && roll(player, "farm_soil")) {
            // Cancelling leaves the farmland untilled-to-dirt, so the soil survives the trample.
            event.setCanceled(true);
        }
    }

    // -------------------------------------------------------------------
    // Every player: eating
    // -------------------------------------------------------------------

    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        // Only items carrying a food component count.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getItem().get(DataComponents.FOOD) == null) {
            return;
        }
        // Any food adds farm_feast saturation, fish also add fish_meal;
        // saturation stays capped at the food level.
        double extra = SkillManager.chain(player, "farm_feast");
        if (event.getItem().is(ItemTags.FISHES)) {
            extra += SkillManager.chain(player, "fish_meal");
        }
        if (extra > 0) {
            FoodData food = player.getFoodData();
            // Example: food level 14, saturation 12 and extra 4 give 16, which is capped to 14.
            food.setSaturation(Math.min(food.getFoodLevel(), food.getSaturationLevel() + (float) extra));
        }
    }

    // -------------------------------------------------------------------
    // Every player: passives
    // -------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The passives run once a second.
        if (player.tickCount % 20 != 0) {
            return;
        }

        // The chain value is truncated and passed to ageUp for every baby Animal in a box that
        // reaches 8 blocks out on each side of the player.
        int growUp = (int) SkillManager.chain(player, "farm_breeder");
        if (growUp > 0) {
            for (Animal animal : player.level().getEntitiesOfClass(Animal.class,
                    player.getBoundingBox().inflate(8.0), AgeableMob::isBaby)) {
                animal.ageUp(growUp);
            }
        }

        int attempts = (int) SkillManager.chain(player, "farm_grow");
        if (attempts <= 0) {
            return;
        }
        ServerLevel level = player.serverLevel();
        RandomSource random = level.random;
        // Each attempt picks x and z offsets from -5 to 5 and y from -2 to 2, an 11 × 5 × 11 box.
        // The same spot can be picked more than once.
        for (int i = 0; i < attempts; i++) {
            BlockPos pos = player.blockPosition().offset(random.nextInt(11) - 5,
                    random.nextInt(5) - 2, random.nextInt(11) - 5);
            BlockState state = level.getBlockState(pos);
            // Only CropBlock instances below max age are ticked; nether wart is not a CropBlock
            // and is skipped.
            if (state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)) {
                // A random tick applies the crop's own growth chance, so an attempt may not
                // advance it.
                state.randomTick(level, pos, random);
            }
        }
    }
}
