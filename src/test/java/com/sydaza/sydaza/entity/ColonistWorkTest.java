/*
 * Two server-tick tests of Mycilian colonists doing their role's work. The first places each role
 * beside its workstation in one daytime cave, with the guard and a zombie in a cave of their own,
 * then ticks one tick at a time. Short-lived signs, such as the smith's swing and the archivist's
 * and scout's triggered animations, are latched into flags during the loop, and lasting results
 * are asserted afterwards, followed by a night check on a bed. The second builds a generated
 * village, sets up a mine zone and an archer tower through the player's items, then checks the
 * miner, builder, tower archer and bards over 1200 ticks. The colonist helper spawns by role and
 * checks it; action reads the colonist's last triggered animation.
 */
package com.sydaza.sydaza.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.colony.dev.ArcherTowerBlockEntity;
import com.sydaza.sydaza.colony.dev.ColonyDevState;
import com.sydaza.sydaza.colony.dev.ColonyZones;
import com.sydaza.sydaza.colony.dev.DevContent;
import com.sydaza.sydaza.common.ModBlocks;
import com.sydaza.sydaza.common.ModDecor;
import com.sydaza.sydaza.creatures.CreatureItems;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.ores.OreItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class ColonistWorkTest {
    private static final int X = 630000, Y = -20, Z = 610000;

    @Test
    @DisplayName("E5 Colonist work: over server ticks the farmer harvests, the smith hammers, the elder takes his throne, the guard fights, the breeder shears, the fisher lands a catch, the archivist reads, the scout keeps watch, and at night a colonist sleeps in his bed")
    void colonistsAtWork() {
        try (Scene scene = new Scene().keepDayTime()) {
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            // Tick 1000 is daytime, so the workers run their day tasks before the later jump to
            // night.
            level.setDayTime(1000);
            scene.cave(new BlockPos(X, Y, Z), 40, 6);
            // Farmer beside a ripe field of deep wheat.
            BlockPos crop = new BlockPos(X - 30, Y, Z - 30);
            level.setBlockAndUpdate(crop.below(), ModBlocks.TILLED_RESONANT_SOIL.get().defaultBlockState());
            // Age 3 must be the crop's maximum, since the harvest check below relies on isMaxAge.
            level.setBlockAndUpdate(crop, ModBlocks.DEEP_WHEAT_CROP.get().getStateForAge(3));
            colonist(scene, ColonistRole.FARMER, crop.offset(3, 0, 0));
            // Smith with his forge mark on an anvil.
            BlockPos anvil = new BlockPos(X - 10, Y, Z - 30);
            level.setBlockAndUpdate(anvil, Blocks.ANVIL.defaultBlockState());
            MycilianEntity smith = colonist(scene, ColonistRole.SMITH, anvil.offset(3, 0, 3));
            // The anvil is given as the smith's third mark.
            smith.setMarks(null, null, anvil);
            // Elder whose home has a throne nearby.
            BlockPos throne = new BlockPos(X + 10, Y, Z - 30);
            level.setBlockAndUpdate(throne, ModDecor.THRONE.get().defaultBlockState());
            MycilianEntity elder = colonist(scene, ColonistRole.ELDER, throne.offset(3, 0, 0));
            // The elder's first mark sits two blocks from the throne, so he has to find the throne
            // nearby.
            elder.setMarks(throne.offset(2, 0, 0), null, null);
            // Guard and a zombie, in a cave of their own.
            scene.cave(new BlockPos(X, Y, Z + 100), 6, 4);
            colonist(scene, ColonistRole.GUARD, new BlockPos(X - 2, Y, Z + 100));
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, X + 2, Y, Z + 100);
            // Breeder with a woolly sheep.
            colonist(scene, ColonistRole.BREEDER, new BlockPos(X - 30, Y, Z + 10));
            Sheep sheep = scene.spawn(EntityType.SHEEP, X - 27, Y, Z + 10);
            // Fisher by a pool.
            BlockPos pool = new BlockPos(X - 10, Y - 1, Z + 10);
            level.setBlockAndUpdate(pool, Blocks.WATER.defaultBlockState());
            colonist(scene, ColonistRole.FISHER, pool.offset(3, 1, 0));
            // Archivist near a lectern.
            BlockPos lectern = new BlockPos(X + 10, Y, Z + 10);
            level.setBlockAndUpdate(lectern, Blocks.LECTERN.defaultBlockState());
            MycilianEntity archivist = colonist(scene, ColonistRole.ARCHIVIST, lectern.offset(4, 0, 0));
            // Scout with a home to watch over.
            MycilianEntity scout = colonist(scene, ColonistRole.SCOUT, new BlockPos(X + 30, Y, Z + 10));
            // The scout's home is his own starting block, so watching only counts once he is 4 or
            // more blocks away from it.
            scout.setHome(scout.blockPosition());

            boolean hammered = false, read = false, watched = false;
            // The smith, archivist and scout take up their work at random moments: up to 2400 ticks are given for them.
            for (int t = 0; t < 600 || t < 2400 && !(hammered && read && watched); t++) {
                TestGame.tick(1);
                // 2.25 is 1.5 squared, so the swing must happen within 1.5 blocks of the bottom
                // centre of the block south of the anvil.
                hammered |= smith.swinging && smith.distanceToSqr(anvil.south().getBottomCenter()) <= 2.25;
                String anim = action(archivist);
                // Putting the literal first in equals keeps a null animation name from throwing.
                read |= archivist.blockPosition().closerThan(lectern, 3) && ("cast".equals(anim) || "gesture".equals(anim));
                watched |= "gesture".equals(action(scout)) && !scout.blockPosition().closerThan(scout.getHome(), 4);
            }

            // The check passes if the block is no longer the crop or is no longer at max age.
            assertFalse(level.getBlockState(crop).is(ModBlocks.DEEP_WHEAT_CROP.get())
                    && ModBlocks.DEEP_WHEAT_CROP.get().isMaxAge(level.getBlockState(crop)), "the ripe wheat was harvested");
            assertTrue(hammered, "the smith hammered at his anvil");
            assertTrue(elder.isSeated());
            assertTrue(elder.blockPosition().closerThan(throne, 1.5), "the elder sits on his throne");
            // A dead zombie or a wounded one both count as the guard having fought.
            assertTrue(zombie.isDeadOrDying() || zombie.getHealth() < zombie.getMaxHealth(), "the guard fought the zombie");
            assertTrue(sheep.isSheared());
            // Any fish-tagged item or ANGUILLE_AVEUGLE within 6 blocks of the pool counts as a
            // catch.
            assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(pool).inflate(6), i -> i.getItem().is(ItemTags.FISHES)
                    || i.getItem().is(CreatureItems.ANGUILLE_AVEUGLE.get())).isEmpty(), "the fisher landed a fish");
            assertTrue(read, "the archivist read at the lectern");
            assertTrue(watched, "the scout went out on watch");

            // At night a colonist with a bed walks to it and sleeps.
            MycilianEntity sleeper = colonist(scene, ColonistRole.FARMER, new BlockPos(X + 30, Y, Z + 30));
            // The first mark, 5 blocks west of the sleeper, is the bed he should walk to.
            sleeper.setMarks(new BlockPos(X + 25, Y, Z + 30), null, null);
            // Tick 14000 is night.
            level.setDayTime(14000);
            TestGame.tick(200);
            assertTrue(sleeper.isResting());
            assertTrue(sleeper.blockPosition().closerThan(new BlockPos(X + 25, Y, Z + 30), 2));
        }
    }

    @Test
    @DisplayName("E5 Colony roles: in a Mycilian village the miner works the mine zone into the store, the builder stocks the archer tower, its archer shoots at a zombie, the bard gives a show, even one walled in far from any stage")
    void colonyRoles() {
        try (Scene scene = new Scene()) {
            ServerLevel level = scene.level;
            ServerPlayer player = scene.player;
            // The village as the world generator places it (seed 0: a village, not ruins).
            ColonySavedData.Colony colony = scene.village(Faction.MYCILIAN, new BlockPos(X, -30, Z + 4000));
            BlockPos center = colony.center;
            scene.stand(center.above());
            // A player the Mycilians trust may set out zones and towers for them.
            FactionData.setReputation(player, Faction.MYCILIAN, 60);

            // A mine zone sign set by the player, with sporite ore around it.
            BlockPos sign = center.offset(12, 0, 0);
            scene.cave(sign, 3, 4);
            level.setBlockAndUpdate(sign.offset(2, -1, 0), OreBlocks.MINERAI_DE_SPORITE.get().defaultBlockState());
            // The sign item is looked up by its registry id and placed on the block below sign.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("sydaza:panneau_de_zone_mine"))));
            TestGame.useBlock(sign.below());
            assertEquals(1, ColonyZones.count(colony, ColonyDevState.ZoneType.MINE));
            // An archer tower set by the player, arrows in the village store, a zombie on the prowl.
            BlockPos towerPos = center.offset(-12, 0, 0);
            scene.cave(towerPos, 16, 12);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DevContent.ARCHER_TOWER.get()));
            TestGame.useBlock(towerPos.below());
            // The tower is registered in the colony's development state at the exact position it
            // was placed on.
            assertTrue(colony.dev.towers.contains(towerPos));
            // The builder stocks the tower from these 64 arrows in the village store.
            colony.chest.addItem(new ItemStack(Items.ARROW, 64));

            MycilianEntity miner = colonist(scene, ColonistRole.MINER, sign.offset(-2, 0, 1));
            MycilianEntity builder = colonist(scene, ColonistRole.BUILDER, towerPos.offset(4, 0, 4));
            MycilianEntity bard = colonist(scene, ColonistRole.BARD, center.offset(0, 0, -2));
            // A second bard walled in where he stands, who cannot reach any stage, and a listener beside his cell.
            BlockPos cell = sign.offset(0, 0, 20);
            scene.cave(cell, 3, 4);
            // Of the 27 blocks in the 3-by-3-by-3 box, 25 become glass; only cell and the block
            // above it stay open, so the bard can stand but cannot walk out.
            for (BlockPos p : BlockPos.betweenClosed(cell.offset(-1, 0, -1), cell.offset(1, 2, 1))) {
                if (!p.equals(cell) && !p.equals(cell.above())) level.setBlockAndUpdate(p, Blocks.GLASS.defaultBlockState());
            }
            MycilianEntity walled = colonist(scene, ColonistRole.BARD, cell);
            MycilianEntity listener = colonist(scene, ColonistRole.FARMER, cell.offset(2, 0, 2));
            // Every worker, the walled-in bard included, gets the village centre as home.
            for (MycilianEntity worker : List.of(miner, builder, bard, walled, listener)) worker.setHome(center);
            // The last show value is saved so that a later show can be detected by its increase.
            long shows = colony.dev.lastShow;

            boolean heard = false;
            for (int t = 0; t < 1200; t++) {
                TestGame.tick(1);
                // The listener receiving Regeneration is taken as the sign that he heard the
                // walled-in bard's show.
                heard |= listener.hasEffect(MobEffects.REGENERATION);
            }
            assertTrue(heard, "the walled-in bard played his show where he stood");
            ArcherTowerBlockEntity tower = (ArcherTowerBlockEntity) level.getBlockEntity(towerPos);
            assertTrue(tower.arrows() > 0, "the builder stocked the tower");
            assertTrue(tower.archer() != null, "an archer took his post");
            // The archer entity is looked up by the id the tower stores, to match arrow owners
            // below.
            Entity archer = level.getEntity(tower.archer());
            // The zombie appears 14 blocks west of the tower, within the 20-block box the arrow
            // search covers.
            Zombie zombie = scene.spawn(EntityType.ZOMBIE, towerPos.getX() - 14, towerPos.getY(), towerPos.getZ());
            boolean shot = false;
            for (int t = 0; t < 100 && !shot; t++) {
                TestGame.tick(1);
                // The loop stops at the first arrow the archer owns, or after 100 ticks.
                shot = !level.getEntitiesOfClass(Arrow.class, new AABB(towerPos).inflate(20), a -> a.getOwner() == archer).isEmpty();
            }
            assertTrue(shot, "the tower archer shot at the zombie");

            // Either the ore's crystal or cobblestone in the store counts as the miner's delivery.
            assertTrue(colony.chest.countItem(OreItems.CRISTAL_DE_SPORE.get()) > 0 || colony.chest.countItem(Items.COBBLESTONE) > 0,
                    "the miner brought his dig to the store");
            assertTrue(colony.dev.lastShow > shows, "the bard gave a show");
        }
    }

    /** The one-shot animation the colonist was last seen to play. */
    private static String action(MycilianEntity colonist) {
        // This reads the triggered animation name from the controller named "action" in the
        // entity's animation manager; callers compare it with equals on the literal, so a null
        // name is handled.
        return colonist.getAnimatableInstanceCache().getManagerForId(colonist.getId())
                .getAnimationControllers().get("action").getTriggeredAnimationName();
    }

    private static MycilianEntity colonist(Scene scene, ColonistRole role, BlockPos at) {
        // The spawn point is the block's corner coordinates, taken straight from at.
        MycilianEntity colonist = scene.spawn(ModEntities.colonist(Faction.MYCILIAN, role), at.getX(), at.getY(), at.getZ());
        // This fails early if the entity type returned for the role spawns a colonist with another
        // role.
        assertEquals(role, colonist.getRole());
        return colonist;
    }
}
