/*
 * End-to-end tests of the boss content: the six fights, the altars that summon the bosses, the
 * underground mini-boss spawner, and the rules the bosses share. Most tests call ground on a
 * numbered arena, which sets Normal difficulty, lays a stone slab under the player and stands him
 * on it; bosses are spawned five blocks beside him and set to target him. Results are read from
 * the chat lines that TestGame.output captures, from advancement checks through done, and from the
 * fighter skill score. miniBossSpawner raises a config value and restores it in a finally block,
 * so a failing run does not leave the changed frequency in place for other tests.
 */
package com.sydaza.sydaza.bosses;

import static com.sydaza.sydaza.Scene.done;
import static com.sydaza.sydaza.Scene.saw;
import static com.sydaza.sydaza.Scene.text;
import static com.sydaza.sydaza.Scene.toasted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.ores.OreBlocks;
import com.sydaza.sydaza.TestGame;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class BossJobsTest {

    /** Arena n of these tests, in the band x, z 400000..450000. */
    private static BlockPos arena(int n) {
        // Arenas are 1000 blocks apart along x: n=0 gives x 410500 and n=8 gives 418500, so each
        // fight and each test has its own ground.
        return new BlockPos(410500 + 1000 * n, 60, 410500);
    }

    /** A stone ground eight blocks deep (the worm burrows in it) with open air above, the player standing at its middle, on Normal. */
    private static BlockPos ground(Scene s, BlockPos at) {
        s.watch(at);
        s.level.setDifficulty(Difficulty.NORMAL);
        // dx and dz run from -24 to 24, a 49 by 49 square; dy runs from -8 to -1, the eight layers
        // beneath at, so at itself and everything above stay air.
        for (int dx = -24; dx <= 24; dx++) {
            for (int dz = -24; dz <= 24; dz++) {
                for (int dy = -8; dy < 0; dy++) s.level.setBlockAndUpdate(at.offset(dx, dy, dz), Blocks.STONE.defaultBlockState());
            }
        }
        s.stand(at);
        return at;
    }

    private static AbstractBossEntity spawn(Scene s, EntityType<? extends AbstractBossEntity> type, BlockPos at) {
        // The boss spawns 5 blocks east of the player at the same height, and it gets the player
        // as its target so it attacks without having to notice him first.
        AbstractBossEntity boss = s.spawn(type, at.getX() + 5, at.getY(), at.getZ());
        boss.setTarget(s.player);
        return boss;
    }

    /** The player's fighter skill, level then XP. */
    private static long fighter(Scene s) {
        SkillData skills = SkillData.get(s.player.server);
        // Level is weighted by one million and XP is added, so any gain in either raises the value
        // as long as XP stays under a million; for example level 2 with 350 XP gives 2,000,350,
        // and a level-up that resets XP to 0 still gives more.
        return skills.level(s.player.getUUID(), SkillCategory.FIGHTER) * 1_000_000L + skills.xp(s.player.getUUID(), SkillCategory.FIGHTER);
    }

    /**
     * Fields per fight: the boss type, the advancement it grants, the translation keys of the
     * phase messages that must appear in chat, and the item its death must drop.
     */
    private record Fight(EntityType<? extends AbstractBossEntity> type, String advancement, List<String> phases, Item material) {}

    @Test
    @DisplayName("B1 Each boss, spawned beside the player, attacks and goes through its phases; its death rewards the player")
    void bossFights() {
        TestGame.game();
        // The list order matters because index n selects arena n, so the six fights use arenas 0
        // to 5.
        List<Fight> fights = List.of(
                new Fight(BossEntities.SPORITE_COLOSSUS.get(), BossAdvancements.COLOSSUS,
                        List.of("message.sydaza.colossus_carapace", "message.sydaza.colossus_roars"), BossItems.COLOSSUS_SHARD.get()),
                new Fight(BossEntities.ANVIL_GUARDIAN.get(), BossAdvancements.ANVIL,
                        List.of("message.sydaza.anvil_shield", "message.sydaza.anvil_roars"), BossItems.ANVIL_SHARD.get()),
                new Fight(BossEntities.BEAR_MATRIARCH.get(), BossAdvancements.MATRIARCH,
                        List.of("message.sydaza.matriarch_calls"), BossItems.MATRIARCH_FUR.get()),
                new Fight(BossEntities.DEEP_WORM.get(), BossAdvancements.WORM,
                        List.of("message.sydaza.worm_rumble", "message.sydaza.worm_enraged"), BossItems.WORM_TOOTH.get()),
                new Fight(BossEntities.CORRUPTED_ELDER.get(), BossAdvancements.ELDER,
                        List.of("message.sydaza.elder_summons_spores", "message.sydaza.elder_phase2", "message.sydaza.elder_phase3"), BossItems.ELDER_HEART.get()),
                new Fight(BossEntities.METEOR_AVATAR.get(), BossAdvancements.AVATAR,
                        List.of("message.sydaza.avatar_meteors", "message.sydaza.avatar_core"), BossItems.STELLAR_CORE.get()));
        try (Scene s = new Scene()) {
            for (int n = 0; n < fights.size(); n++) {
                Fight fight = fights.get(n);
                BlockPos at = ground(s, arena(n));
                AbstractBossEntity boss = spawn(s, fight.type(), at);
                List<String> seen = new ArrayList<>();
                float taken = 0;
                // The player holds its ground and strikes a tenth of the boss's health every three seconds.
                for (int t = 0; t < 3000 && (taken == 0 || !fight.phases().stream().allMatch(k -> saw(seen, text(k)))); t++) {
                    // Hits land when t is 59, 119, 179 and so on, each taking 10% of the boss's
                    // maximum health, so at most 50 hits can fall within 3000 ticks.
                    if (t % 60 == 59) boss.hurt(s.player.damageSources().playerAttack(s.player), boss.getMaxHealth() * 0.1f);
                    TestGame.tick(1);
                    // Health lost during this tick is added up and then restored, so the player
                    // never dies and each tick's damage counts on its own.
                    taken += s.player.getMaxHealth() - s.player.getHealth();
                    s.player.setHealth(s.player.getMaxHealth());
                    // Standing him back on his spot each tick undoes knockback and keeps the boss
                    // within reach.
                    s.stand(at);
                    // Every chat line from every tick is kept, so a phase message sent early still
                    // counts at the end.
                    seen.addAll(TestGame.output());
                }
                // Each failure names the boss type, the missing phase key and every line seen,
                // which shows which phase never happened.
                for (String phase : fight.phases()) assertTrue(saw(seen, text(phase)), fight.type() + " " + phase + " " + seen);
                assertTrue(taken > 0, fight.type() + " hurt the player");

                // The fighter score is taken before the kill, so the last assertion proves that
                // the death itself gave fighter XP.
                long xp = fighter(s);
                // Up to 600 ticks of 10000 damage per tick: the hit is repeated because a single
                // one can be refused while the boss cannot be hurt.
                for (int t = 0; t < 600 && boss.isAlive(); t++) { // a buried worm or a changing elder cannot be hurt
                    boss.hurt(s.player.damageSources().playerAttack(s.player), 10000.0f);
                    TestGame.tick(1);
                    s.player.setHealth(s.player.getMaxHealth());
                    s.stand(at);
                }
                assertFalse(boss.isAlive(), fight.type() + " dies");
                // The drop is searched for within 3 blocks of the dead boss's bounding box and
                // must match the fight's own material.
                assertFalse(s.level.getEntitiesOfClass(ItemEntity.class, boss.getBoundingBox().inflate(3),
                        item -> item.getItem().is(fight.material())).isEmpty(), fight.type() + " drops " + fight.material());
                assertTrue(done(fight.advancement()), fight.advancement());
                assertTrue(fighter(s) > xp, "fighter skill XP");
            }
            // This is checked only after all six fights, once every boss advancement above has
            // been granted.
            assertTrue(done(BossAdvancements.TITAN_HUNTER), "the four mini-bosses make the titan hunter");
        }
    }

    @Test
    @DisplayName("B2 The ancient altar takes both relics and raises the Corrupted Elder; the meteor altar takes a meteor heart and calls the Avatar")
    void altars() {
        try (Scene s = new Scene()) {
            BlockPos at = ground(s, arena(6));
            BlockPos altar = at.offset(0, 0, 3);
            s.level.setBlockAndUpdate(altar, BossBlocks.ANCIENT_ALTAR.get().defaultBlockState());
            // The two relics are laid one at a time; the first gives its own message and empties
            // the hand, showing that one item was taken.
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BossItems.SPORE_RELIC.get()));
            TestGame.useBlock(altar);
            assertTrue(saw(TestGame.output(), text("message.sydaza.elder_altar_relic_laid")));
            assertTrue(s.player.getMainHandItem().isEmpty());
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BossItems.EMBER_RELIC.get()));
            TestGame.useBlock(altar);
            assertTrue(saw(TestGame.output(), text("message.sydaza.elder_awakens")));
            // The second relic completes the altar: SPENT is set, and the elder must appear within
            // 6 blocks; getFirst throws if the list is empty.
            assertTrue(s.level.getBlockState(altar).getValue(AncientAltarBlock.SPENT));
            CorruptedElderEntity elder = s.level.getEntitiesOfClass(CorruptedElderEntity.class, new AABB(altar).inflate(6)).getFirst();
            // Using a spent altar again only sends the spent message.
            TestGame.useBlock(altar);
            assertTrue(saw(TestGame.output(), text("message.sydaza.elder_altar_spent")));
            elder.hurt(s.player.damageSources().playerAttack(s.player), 10000.0f);
            assertFalse(elder.isAlive());
            // Killing the elder marks the altar as finished at its position, and the defeat
            // message arrives as a toast, not as a chat line.
            assertTrue(AncientAltarBlock.isFinishedAt(s.level, altar));
            assertTrue(toasted(TestGame.output(), text("message.sydaza.elder_defeated")));

            // The meteor altar stands 9 blocks from the ancient altar, on the same prepared
            // ground.
            BlockPos meteorAltar = at.offset(0, 0, -6);
            s.level.setBlockAndUpdate(meteorAltar, BossBlocks.METEOR_ALTAR.get().defaultBlockState());
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BossItems.METEOR_HEART.get()));
            TestGame.useBlock(meteorAltar);
            assertTrue(saw(TestGame.output(), text("message.sydaza.avatar_arrives")));
            assertTrue(s.player.getMainHandItem().isEmpty());
            assertTrue(s.level.getBlockState(meteorAltar).getValue(MeteorAltarBlock.SPENT));
            MeteorAvatarEntity avatar = s.level.getEntitiesOfClass(MeteorAvatarEntity.class, new AABB(meteorAltar).inflate(6)).getFirst();
            // The avatar has to be found above the altar block, not level with it.
            assertTrue(avatar.getY() > meteorAltar.getY());
        }
    }

    @Test
    @DisplayName("B3 The mini-boss spawner brings a mini-boss into the dark 18 to 30 blocks from a player underground, then rests that zone")
    void miniBossSpawner() {
        // The configured frequency is saved here so finally can put it back.
        double frequency = SydazaConfig.INSTANCE.miniBossSpawnFrequency.get();
        try (Scene s = new Scene()) {
            // At y -40 the player is underground, which is what the spawner looks for.
            BlockPos at = s.watch(new BlockPos(415500, -40, 415500));
            s.cave(at, 32, 4);
            s.level.setDifficulty(Difficulty.NORMAL);
            s.stand(at);
            // A frequency of 10 raises each kind's draw so a spawn comes within the loop's time
            // limit.
            SydazaConfig.INSTANCE.miniBossSpawnFrequency.set(10.0);
            List<AbstractBossEntity> bosses = List.of();
            // One pass every 600 ticks; each pass draws each kind at frequency / rarity.
            for (int t = 0; t < 20 * MiniBossSpawner.INTERVAL && bosses.isEmpty(); t++) {
                // Kept alive and in place while he waits: the cave's own creatures come for him too.
                s.player.setHealth(s.player.getMaxHealth());
                s.stand(at);
                TestGame.tick(1);
                // Any boss within 40 blocks ends the loop, which is wider than the 30-block spawn
                // band.
                bosses = s.level.getEntitiesOfClass(AbstractBossEntity.class, new AABB(at).inflate(40));
            }
            // Exactly one boss must appear, so a single pass must not spawn two kinds at once.
            assertEquals(1, bosses.size());
            AbstractBossEntity boss = bosses.getFirst();
            // The boss's own y is used for the player's point, so only the horizontal distance is
            // measured and the cave's height does not count.
            double distance = Math.sqrt(boss.distanceToSqr(s.player.getX(), boss.getY(), s.player.getZ()));
            // The bounds are 17 and 31 rather than 18 and 30, one block of slack on each side of
            // the band in the display name.
            assertTrue(distance >= 17 && distance <= 31, "spawned " + distance + " blocks away");
            // The registry path of the boss's type is the key the spawn data uses for its kind.
            String kind = BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()).getPath();
            // Right after the spawn the zone around the player must be on cooldown for that kind.
            assertTrue(MiniBossSpawnData.get(s.level).onCooldown(kind, at, s.level.getGameTime(), MiniBossSpawner.ZONE_COOLDOWN / 10));
        } finally {
            SydazaConfig.INSTANCE.miniBossSpawnFrequency.set(frequency);
        }
    }

    @Test
    @DisplayName("B2 rules: the altars refuse on Peaceful and keep the offering; a socket takes one relic; an empty hand hears what is missing")
    void altarRefusals() {
        try (Scene s = new Scene()) {
            BlockPos at = ground(s, arena(7));
            BlockPos altar = at.offset(0, 0, 3);
            s.level.setBlockAndUpdate(altar, BossBlocks.ANCIENT_ALTAR.get().defaultBlockState());
            BlockPos meteorAltar = at.offset(0, 0, -6);
            s.level.setBlockAndUpdate(meteorAltar, BossBlocks.METEOR_ALTAR.get().defaultBlockState());

            // On Peaceful both altars are used once each; the relic in hand is replaced by the
            // meteor heart before the second use.
            s.level.setDifficulty(Difficulty.PEACEFUL);
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BossItems.SPORE_RELIC.get()));
            TestGame.useBlock(altar);
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BossItems.METEOR_HEART.get()));
            TestGame.useBlock(meteorAltar);
            // Exactly two peaceful refusals are expected, one from each altar.
            assertEquals(2, TestGame.output().stream().filter(line -> line.contains(text("message.sydaza.altar_peaceful"))).count());
            // The heart is still in hand with a count of 1, and the meteor altar is not spent, so
            // the refusal took and changed nothing.
            assertEquals(1, s.player.getMainHandItem().getCount());
            assertFalse(s.level.getBlockState(meteorAltar).getValue(MeteorAltarBlock.SPENT));

            s.level.setDifficulty(Difficulty.NORMAL);
            // With two spore relics, the first use lays one and the second is refused because the
            // socket already holds one, so one relic stays in hand.
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BossItems.SPORE_RELIC.get(), 2));
            TestGame.useBlock(altar);
            TestGame.useBlock(altar);
            assertTrue(saw(TestGame.output(), text("message.sydaza.elder_altar_has_relic")));
            assertEquals(1, s.player.getMainHandItem().getCount());
            s.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            TestGame.useBlock(altar);
            // With an empty hand the waiting message names the spore relic as present and the
            // ember relic as missing, using nested translatable components.
            assertTrue(saw(TestGame.output(), text("message.sydaza.elder_altar_waiting",
                    Component.translatable("message.sydaza.relic_present", Component.translatable("item.sydaza.relique_sporale")),
                    Component.translatable("message.sydaza.relic_missing", Component.translatable("item.sydaza.relique_de_braise")))));
        }
    }

    @Test
    @DisplayName("B3 rules: a dormant guard sleeps and cannot be hurt on Peaceful; boss minions drop nothing; meteor ore may free a meteor heart")
    void sharedBossRules() {
        try (Scene s = new Scene()) {
            BlockPos at = ground(s, arena(8));
            // placeMiniBoss returns the placed zombie, which must carry the dormant-guard tag.
            Zombie guard = MiniBossSpawner.placeMiniBoss(s.level, at.offset(-6, 0, 0), EntityType.ZOMBIE);
            assertTrue(guard.getTags().contains(MiniBossSpawner.DORMANT_GUARD_TAG));
            s.level.setDifficulty(Difficulty.PEACEFUL);
            int age = guard.tickCount;
            TestGame.tick(5);
            // tickCount does not change over 5 ticks on Peaceful, so the guard is not ticked at
            // all.
            assertEquals(age, guard.tickCount);
            // hurt returns false, so the guard takes no damage on Peaceful.
            assertFalse(guard.hurt(s.player.damageSources().playerAttack(s.player), 5.0f));
            s.level.setDifficulty(Difficulty.NORMAL);
            // The difficulty is restored and the guard removed before the matriarch part, so
            // neither one affects it.
            guard.discard();

            // The matriarch's cave bears (at two thirds of her health) leave no drops or experience, unlike a wild one.
            AbstractBossEntity matriarch = spawn(s, BossEntities.BEAR_MATRIARCH.get(), at);
            // Taking 40% leaves the matriarch at 60% of her health, below the two-thirds point at
            // which the cave bears come.
            matriarch.hurt(s.player.damageSources().playerAttack(s.player), matriarch.getMaxHealth() * 0.4f);
            List<Mob> bears = List.of();
            // Up to 200 ticks are allowed for a mob tagged as a minion to appear within 24 blocks.
            for (int t = 0; t < 200 && bears.isEmpty(); t++) {
                TestGame.tick(1);
                s.player.setHealth(s.player.getMaxHealth());
                bears = s.level.getEntitiesOfClass(Mob.class, new AABB(at).inflate(24), m -> m.getTags().contains(AbstractBossEntity.MINION_TAG));
            }
            assertFalse(bears.isEmpty());
            // The matriarch is removed so she cannot fight on while the bears are killed.
            matriarch.discard();
            Mob minion = bears.getFirst();
            Mob wild = ModEntities.CAVE_BEAR.get().create(s.level);
            // The .5 offsets put the wild bear at the center of a block, away from the arena's
            // middle.
            wild.moveTo(at.getX() - 10.5, at.getY(), at.getZ() + 10.5);
            s.level.addFreshEntity(wild);
            for (Mob bear : List.of(minion, wild)) {
                // Each bear takes a killing blow, and the tick after it lets drops and experience
                // orbs appear before they are counted.
                bear.hurt(s.player.damageSources().playerAttack(s.player), 1000.0f);
                TestGame.tick(1);
                int dropped = s.level.getEntitiesOfClass(ExperienceOrb.class, bear.getBoundingBox().inflate(3)).size()
                        + s.level.getEntitiesOfClass(ItemEntity.class, bear.getBoundingBox().inflate(3)).size();
                // bear == wild on the left side demands drops from the wild bear and none at all
                // from the minion.
                assertEquals(bear == wild, dropped > 0, bear == wild ? "a wild bear drops" : "a minion drops nothing");
            }

            // Each break of meteor ore with a pickaxe has a chance in 50 of a meteor heart: 400 breaks all but surely give one.
            BlockPos ore = at.offset(3, 0, 3);
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
            for (int i = 0; i < 400; i++) {
                s.level.setBlockAndUpdate(ore, OreBlocks.MINERAI_METEORIQUE.get().defaultBlockState());
                s.player.gameMode.destroyBlock(ore);
            }
            // Drops pile up around the ore, so one meteor heart within 2 blocks of it is enough.
            assertFalse(s.level.getEntitiesOfClass(ItemEntity.class, new AABB(ore).inflate(2),
                    item -> item.getItem().is(BossItems.METEOR_HEART.get())).isEmpty());
        }
    }
}
