/*
 * Checks inside one Scene that deep spawning near a player in a lava-floored cave brings only the
 * lava set, TAUPE_GEANTE or CHAUVE_SOURIS_DES_TREFONDS, all at floor height. It then checks that a
 * second cave, whose surrounding chunks are refilled with the glowing cavern biome, draws one of
 * the cavern set instead. Each phase ticks the game in 400-tick steps for at most 12 steps and
 * stops early once a wanted type is found. Mobs found in the first phase are discarded before the
 * second begins.
 */
package com.sydaza.sydaza.creatures;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestGame;

import com.sydaza.sydaza.worldgen.GlowingCavernBiome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DeepSpawnerTest {
    /**
     * Y = -45 puts the room deep underground; X and Z are kept apart from the coordinates the
     * other tests in these files build at.
     */
    private static final int X = 610000, Y = -45, Z = 610000;

    @Test
    @DisplayName("E2 Deep spawner: a player deep underground by lava sees lava creatures (or a mole or bat) come; in a glowing cavern, the cavern's creatures")
    void deepSpawner() {
        // Try-with-resources closes the Scene even when an assertion fails partway.
        try (Scene scene = new Scene()) {
            ServerLevel level = scene.level;
            // In creative, so that the hostile ones leave the player alone while the cycles run.
            scene.player.setGameMode(GameType.CREATIVE);
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            scene.cave(new BlockPos(X, Y, Z), 36, 4);
            // Lava pools sunk in the floor every 4 blocks.
            for (int dx = -36; dx <= 36; dx += 4) {
                // dx and dz each take the 19 values -36, -32, ..., 36, so 361 lava blocks replace
                // the layer one below the room's level.
                for (int dz = -36; dz <= 36; dz += 4) level.setBlockAndUpdate(new BlockPos(X + dx, Y - 1, Z + dz), Blocks.LAVA.defaultBlockState());
            }
            Set<EntityType<?>> lava = Set.of(CreatureEntities.SALAMANDRE_DE_LAVE.get(), CreatureEntities.SCARABEE_DE_BRAISE.get(),
                    CreatureEntities.GOLEM_DE_SCORIES.get());
            // One block inflated by 40 on each side gives an 81-block-wide box, reaching past the
            // ±36 lava grid.
            AABB room = new AABB(new BlockPos(X, Y, Z)).inflate(40);
            List<Mob> came = List.of();
            // came starts empty, so at least one cycle always runs; the loop ends after 12 cycles
            // (4800 ticks at most) or as soon as the last scan holds a lava mob.
            for (int cycle = 0; cycle < 12 && came.stream().noneMatch(m -> lava.contains(m.getType())); cycle++) {
                TestGame.tick(400);
                // The predicate keeps every mob, so the loop below can fail on any type that is
                // not allowed, not only check for the wanted ones.
                came = level.getEntitiesOfClass(Mob.class, room, m -> true);
            }
            assertTrue(came.stream().anyMatch(m -> lava.contains(m.getType())), "no lava creature came in 12 spawn cycles: " + came);
            for (Mob mob : came) {
                assertTrue(lava.contains(mob.getType()) || mob.getType() == CreatureEntities.TAUPE_GEANTE.get()
                        || mob.getType() == CreatureEntities.CHAUVE_SOURIS_DES_TREFONDS.get(), mob.toString());
                // The feet must be in [Y, Y + 4): a mob at y = -43.0 passes, one at -41.0 fails.
                assertTrue(mob.getY() >= Y && mob.getY() < Y + 4, mob.toString());
            }
            came.forEach(Entity::discard);

            // In a glowing cavern the same spawner brings the cavern's own: sporelins, mimics or crawlers.
            BlockPos cavern = new BlockPos(X, -20, Z + 300);
            scene.cave(cavern, 36, 4);
            // Both OrThrow lookups fail the test at once if the biome key is not registered.
            Holder<Biome> glowing = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(GlowingCavernBiome.KEY);
            ChunkPos middle = new ChunkPos(cavern);
            // A 7-by-7 block of chunks centred on the cavern's chunk is covered; the lambda
            // ignores its coordinates and returns the glowing holder for every biome cell, so the
            // empty climate sampler is never consulted.
            for (int cx = middle.x - 3; cx <= middle.x + 3; cx++) {
                for (int cz = middle.z - 3; cz <= middle.z + 3; cz++) level.getChunk(cx, cz).fillBiomesFromNoise((x, y, z, s) -> glowing, Climate.empty());
            }
            scene.stand(scene.watch(cavern));
            Set<EntityType<?>> cave = Set.of(CreatureEntities.SPORELIN.get(), CreatureEntities.CHAMPIGNON_MIMIQUE.get(),
                    CreatureEntities.RAMPANT_FONGIQUE.get());
            List<Mob> cavernCame = List.of();
            for (int cycle = 0; cycle < 12 && cavernCame.isEmpty(); cycle++) {
                TestGame.tick(400);
                // Unlike the first phase, the filter sits in the query itself, so mobs of other
                // types do not count here and do not stop the loop.
                cavernCame = level.getEntitiesOfClass(Mob.class, new AABB(cavern).inflate(40), m -> cave.contains(m.getType()));
            }
            assertTrue(!cavernCame.isEmpty(), "no cavern creature came in 12 spawn cycles");
        }
    }
}
