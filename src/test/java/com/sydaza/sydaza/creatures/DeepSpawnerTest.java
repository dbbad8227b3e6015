package com.sydaza.sydaza.creatures;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.sydaza.sydaza.Scene;
import com.sydaza.sydaza.TestArea;
import com.sydaza.sydaza.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class DeepSpawnerTest {
    private static final int X = 610000, Y = -45, Z = 610000;

    @Test
    @DisplayName("E2 Deep spawner: a player deep underground by lava sees lava creatures (or a mole or bat) come 18-32 blocks away")
    void deepSpawner() {
        try (Scene scene = new Scene()) {
            ServerPlayer player = scene.player;
            ServerLevel level = scene.level;
            scene.stand(scene.watch(new BlockPos(X, Y, Z)));
            TestArea.cave(level, X, Y, Z, 36, 4);
            // Lava pools sunk in the floor every 4 blocks.
            for (int dx = -36; dx <= 36; dx += 4) {
                for (int dz = -36; dz <= 36; dz += 4) level.setBlockAndUpdate(new BlockPos(X + dx, Y - 1, Z + dz), Blocks.LAVA.defaultBlockState());
            }
            Set<EntityType<?>> lava = Set.of(CreatureEntities.SALAMANDRE_DE_LAVE.get(), CreatureEntities.SCARABEE_DE_BRAISE.get(),
                    CreatureEntities.GOLEM_DE_SCORIES.get());
            AABB room = new AABB(new BlockPos(X, Y, Z)).inflate(40);
            List<Mob> came = List.of();
            for (int cycle = 0; cycle < 12 && came.stream().noneMatch(m -> lava.contains(m.getType())); cycle++) {
                TestGame.tick(400);
                came = level.getEntitiesOfClass(Mob.class, room, m -> true);
            }
            assertTrue(came.stream().anyMatch(m -> lava.contains(m.getType())), "no lava creature came in 12 spawn cycles: " + came);
            for (Mob mob : came) {
                assertTrue(lava.contains(mob.getType()) || mob.getType() == CreatureEntities.TAUPE_GEANTE.get()
                        || mob.getType() == CreatureEntities.CHAUVE_SOURIS_DES_TREFONDS.get(), mob.toString());
                assertTrue(mob.distanceTo(player) >= 14 && mob.distanceTo(player) <= 40, mob + " at " + mob.distanceTo(player));
                assertTrue(mob.getY() >= Y && mob.getY() < Y + 4, mob.toString());
            }
            came.forEach(Entity::discard);
        }
    }
}
