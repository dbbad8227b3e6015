/*
 * Picks one animal-keeping job per planned visit around the workplace and carries it out. plan
 * tries the jobs in a fixed order (a random loose produce item, the first sheep ready for
 * shearing, a grown animal of a kind numbering at least BIG_HERD, then two grown animals of a kind
 * below SMALL_HERD) and keeps the chosen task and its targets in fields. work rechecks those
 * targets on each call, since they are live entities that can die or vanish meanwhile, walks to
 * them with approach, acts once on arrival and sets done. stop clears the fields between visits.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.ColonyStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The Breeder tends the farm animals around its workplace.
 *
 * One planned visit, one thing at a time:
 *   GATHER  — produce lying loose in the pen: eggs, feathers, wool,
 *             hides, raw meat. Into colony Storage.
 *   SHEAR   — a grown sheep ready for shearing: the wool goes to
 *             Storage, or drops if Storage can't take it.
 *   PAIR    — two grown animals of a small herd: fed from Storage
 *             and set in love.
 *   CULL    — a kind at or past the big-herd count has one grown
 *             animal killed.
 */
public class BreederTendGoal extends ColonistTaskGoal {

    /** Breeding only happens for kinds with fewer than this many animals. */
    private static final int SMALL_HERD = 4;
    /** At this many animals of one kind, one is culled. */
    private static final int BIG_HERD = 9;
    /** Horizontal reach around the workplace. */
    private static final double REACH = 12.0;

    private enum Task { GATHER, SHEAR, PAIR, CULL }

    @Nullable private Task task;
    @Nullable private Animal animal;      // focus: shear target / first of pair / cull target
    @Nullable private Animal partner;     // second of pair
    @Nullable private ItemEntity loot;

    public BreederTendGoal(MycilianEntity mob) {
        super(mob);
    }

    @Override
    protected int interval() {
        return 160;
    }

    @Override
    protected boolean plan(ServerLevel level) {
        BlockPos pen = workplace(level);
        // The box reaches REACH blocks each way horizontally and 4 up and down from the workplace
        // block.
        AABB area = new AABB(pen).inflate(REACH, 4, REACH);

        // produce lying loose is the quickest win
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, area,
                i -> i.isAlive() && isProduce(i.getItem()));
        if (!drops.isEmpty()) {
            task = Task.GATHER;
            // One of the drops at random, not the nearest.
            loot = drops.get(mob.getRandom().nextInt(drops.size()));
            return true;
        }

        // Grown animals only: these are the candidates for every task below, though babies are
        // still counted further down.
        List<Animal> herd = level.getEntitiesOfClass(Animal.class, area,
                a -> a.isAlive() && !a.isBaby() && isFarmAnimal(a));
        if (herd.isEmpty()) {
            return false;
        }

        // shear any sheep that is ready
        for (Animal a : herd) {
            // The first ready sheep in the list wins, ahead of any herd-size task.
            if (a instanceof Sheep sheep && sheep.readyForShearing()) {
                task = Task.SHEAR;
                animal = sheep;
                return true;
            }
        }

        // counts include the young
        Map<EntityType<?>, Integer> counts = new HashMap<>();
        for (Animal a : level.getEntitiesOfClass(Animal.class, area,
                a -> a.isAlive() && isFarmAnimal(a))) {
            // Babies are counted too: three grown pigs and one piglet make four, so pigs are no
            // longer a small herd.
            counts.merge(a.getType(), 1, Integer::sum);
        }

        // a kind at or past the cap loses one grown animal
        for (Animal a : herd) {
            int count = counts.getOrDefault(a.getType(), 0);
            // Culling comes before pairing; with nine cows counting calves, the first grown cow
            // found is the target.
            if (count >= BIG_HERD) {
                task = Task.CULL;
                animal = a;
                return true;
            }
        }

        // pair two grown animals of a small herd
        for (Animal a : herd) {
            // An age of exactly 0 means grown and off breeding cooldown; two sheep and a lamb
            // count 3, below 4, so the two sheep may pair.
            if (counts.getOrDefault(a.getType(), 0) < SMALL_HERD
                    && a.canFallInLove() && a.getAge() == 0) {
                for (Animal b : herd) {
                    if (b != a && b.getType() == a.getType()
                            && b.canFallInLove() && b.getAge() == 0) {
                        task = Task.PAIR;
                        animal = a;
                        partner = b;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void work(ServerLevel level) {
        // Nothing planned, so the visit ends at once.
        if (task == null) {
            done = true;
            return;
        }
        switch (task) {
            case GATHER -> {
                // The item may have been picked up, merged or despawned since plan.
                if (loot == null || !loot.isAlive()) {
                    done = true;
                    return;
                }
                if (approach(loot.blockPosition(), 1.8, 1.0)) {
                    ColonySavedData.Colony colony = colony(level);
                    if (colony != null) {
                        // A copy goes into Storage and the returned remainder decides the outcome:
                        // all stored discards the item, part stored leaves the rest lying.
                        ItemStack rest = ColonyStorage.insert(level, colony, loot.getItem().copy());
                        if (rest.isEmpty()) {
                            loot.discard();
                        } else {
                            loot.setItem(rest);
                        }
                    }
                    mob.triggerAnim("action", "harvest");
                    // Even without a colony the visit ends after reaching the item, leaving it
                    // where it lay.
                    done = true;
                }
            }
            case SHEAR -> {
                // The pattern match also rejects a null focus, and readiness is rechecked because
                // the sheep may have been sheared meanwhile.
                if (!(animal instanceof Sheep sheep) || !sheep.isAlive() || !sheep.readyForShearing()) {
                    done = true;
                    return;
                }
                if (approach(sheep.blockPosition(), 3.5, 1.0)) {
                    mob.getLookControl().setLookAt(sheep);
                    sheep.setSheared(true);
                    level.playSound(null, sheep, SoundEvents.SHEEP_SHEAR, SoundSource.NEUTRAL, 1.0F, 1.0F);
                    ColonySavedData.Colony colony = colony(level);
                    // One to three blocks of the sheep's colour, via woolOf.
                    ItemStack wool = new ItemStack(woolOf(sheep), 1 + mob.getRandom().nextInt(3));
                    // With no colony, or when Storage gives back a remainder, the wool is dropped
                    // at the sheep instead.
                    if (colony == null || !ColonyStorage.insert(level, colony, wool).isEmpty()) {
                        Block.popResource(level, sheep.blockPosition(), wool);
                    }
                    mob.triggerAnim("action", "harvest");
                    done = true;
                }
            }
            case PAIR -> {
                // Both animals must still live, and the first must still be able to fall in love.
                if (animal == null || partner == null
                        || !animal.isAlive() || !partner.isAlive() || !animal.canFallInLove()) {
                    done = true;
                    return;
                }
                if (approach(animal.blockPosition(), 3.5, 1.0)) {
                    mob.getLookControl().setLookAt(animal);
                    ColonySavedData.Colony colony = colony(level);
                    // Copied into a local so the lambda below can use it.
                    Animal a = animal;
                    // Two food items that the first animal accepts, one per animal; when take
                    // fails neither is set in love, yet the visit still ends.
                    if (colony != null && ColonyStorage.take(level, colony,
                            stack -> a.isFood(stack), 2)) {
                        animal.setInLove(null);
                        partner.setInLove(null);
                        mob.triggerAnim("action", "gesture");
                    }
                    done = true;
                }
            }
            case CULL -> {
                if (animal == null || !animal.isAlive()) {
                    done = true;
                    return;
                }
                if (approach(animal.blockPosition(), 3.0, 1.0)) {
                    mob.getLookControl().setLookAt(animal);
                    mob.triggerAnim("action", "attack");
                    // Damage of Float.MAX_VALUE kills whatever the health; raw meat or hide it
                    // drops counts as produce, so a later visit can gather it.
                    animal.hurt(level.damageSources().mobAttack(mob), Float.MAX_VALUE);
                    level.sendParticles(ParticleTypes.POOF,
                            animal.getX(), animal.getY() + 0.5, animal.getZ(),
                            6, 0.3, 0.3, 0.3, 0.02);
                    done = true;
                }
            }
        }
    }

    @Override
    public void stop() {
        // Clearing the targets means the next visit starts with no leftover task or entity from
        // this one.
        super.stop();
        task = null;
        animal = null;
        partner = null;
        loot = null;
    }

    private static boolean isFarmAnimal(Animal animal) {
        EntityType<?> type = animal.getType();
        // Seven kinds; goats and mooshrooms count, any other animal never does.
        return type == EntityType.COW || type == EntityType.MOOSHROOM || type == EntityType.SHEEP
                || type == EntityType.CHICKEN || type == EntityType.PIG
                || type == EntityType.GOAT || type == EntityType.RABBIT;
    }

    private static boolean isProduce(ItemStack stack) {
        return stack.is(Items.EGG) || stack.is(Items.FEATHER) || stack.is(ItemTags.WOOL)
                || stack.is(Items.LEATHER) || stack.is(Items.BEEF) || stack.is(Items.PORKCHOP)
                || stack.is(Items.CHICKEN) || stack.is(Items.MUTTON) || stack.is(Items.RABBIT)
                || stack.is(Items.RABBIT_HIDE);
    }

    private static ItemLike woolOf(Sheep sheep) {
        // Each dye colour but white maps to its own wool block; white and anything else fall to
        // white wool.
        return switch (sheep.getColor()) {
            case BLACK -> Blocks.BLACK_WOOL;
            case GRAY -> Blocks.GRAY_WOOL;
            case LIGHT_GRAY -> Blocks.LIGHT_GRAY_WOOL;
            case BROWN -> Blocks.BROWN_WOOL;
            case ORANGE -> Blocks.ORANGE_WOOL;
            case MAGENTA -> Blocks.MAGENTA_WOOL;
            case LIGHT_BLUE -> Blocks.LIGHT_BLUE_WOOL;
            case YELLOW -> Blocks.YELLOW_WOOL;
            case LIME -> Blocks.LIME_WOOL;
            case PINK -> Blocks.PINK_WOOL;
            case CYAN -> Blocks.CYAN_WOOL;
            case PURPLE -> Blocks.PURPLE_WOOL;
            case BLUE -> Blocks.BLUE_WOOL;
            case GREEN -> Blocks.GREEN_WOOL;
            case RED -> Blocks.RED_WOOL;
            default -> Blocks.WHITE_WOOL;
        };
    }
}
