/*
 * When a player on the server breaks a block with a charged drill pickaxe, also breaks the eight
 * blocks around it in the plane facing the player. Each extra block goes through the player's game
 * mode, which fires BreakEvent again; the static drilling flag is set around that loop so the
 * nested events return at once. One charge is spent per area break that removed at least one extra
 * block. A separate break-speed handler slows charged drilling, and the area break is off whenever
 * vein mining is enabled for the player.
 */
package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.veinmining.VeinMiningState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The drill mines a 3×3 area around the targeted block, oriented to the face
 * that is hit. Inner breaks run through the server interaction manager, which
 * fires the same BreakEvent per block — the re-entrancy flag keeps that nested
 * event from cascading into a 5×5.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class DrillMining {

    /** Break speed multiplier of a charged drill on drillable blocks. */
    private static final float CHARGED_SPEED = 0.6f;
    /**
     * True only while the area loop runs; reset in finally so an exception cannot leave area
     * breaks disabled for good.
     */
    private static boolean drilling;

    private DrillMining() {
    }

    /**
     * Needs a charge above zero or creative instant-build, and vein mining off for this player.
     */
    private static boolean active(final Player player, final ItemStack tool) {
        return tool.getItem() instanceof DrillPickaxeItem
                && (DrillPickaxeItem.charge(tool) > 0 || player.getAbilities().instabuild)
                && !VeinMiningState.isEnabled(player.getUUID());
    }

    /**
     * Blocks with a block entity are left out, as well as air and anything the drill cannot
     * harvest.
     */
    private static boolean drillable(final BlockState state, final ItemStack tool) {
        return !state.isAir()
                && state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                && tool.isCorrectToolForDrops(state)
                && !state.hasBlockEntity();
    }

    /** A charged drill mines drillable blocks more slowly, since it breaks a whole area. */
    @SubscribeEvent
    public static void onBreakSpeed(final PlayerEvent.BreakSpeed event) {
        final Player player = event.getEntity();
        final ItemStack tool = player.getMainHandItem();
        if (!(tool.getItem() instanceof DrillPickaxeItem)
                || DrillPickaxeItem.charge(tool) <= 0
                || !drillable(event.getState(), tool)) {
            return;
        }
        // On the client the slowdown always applies; on the server only when vein mining is off.
        // Vanilla speed 8 becomes 4.8.
        if (player.level().isClientSide || !VeinMiningState.isEnabled(player.getUUID())) {
            event.setNewSpeed(event.getNewSpeed() * CHARGED_SPEED);
        }
    }

    /**
     * Lowest priority, and cancelled events are not received, so a break any other handler cancels
     * never triggers the area.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(final BlockEvent.BreakEvent event) {
        if (drilling || !(event.getPlayer() instanceof ServerPlayer player) || player.isSpectator()) {
            return;
        }

        final ItemStack tool = player.getMainHandItem();
        if (!(tool.getItem() instanceof DrillPickaxeItem)) {
            return;
        }
        if (!active(player, tool)) {
            // The empty message appears only for a real empty drill outside creative on a block it
            // could have drilled; vein mining being on stays silent.
            if (DrillPickaxeItem.charge(tool) <= 0
                    && !player.getAbilities().instabuild
                    && drillable(event.getState(), tool)) {
                player.displayClientMessage(Component.translatable("message.sydaza.drill_empty"), true);
            }
            return;
        }

        final ServerLevel level = player.serverLevel();
        final BlockPos origin = event.getPos();
        final BlockState originState = event.getState();
        if (!drillable(originState, tool)) {
            return;
        }

        final float originHardness = originState.getDestroySpeed(level, origin);
        // Neighbours may be at most 1.5× the origin's hardness plus 1.5: stone at 1.5 allows up to
        // 3.75, so deepslate at 3.0 still breaks.
        final float maxHardness = originHardness * 1.5F + 1.5F;
        int broken = 0;

        drilling = true;
        try {
            for (final BlockPos pos : plane(origin, face(player, origin))) {
                // Stops once the held stack is swapped (identity compare), emptied, or down to one
                // durability, so area breaks never finish off the drill.
                if (player.getMainHandItem() != tool || tool.isEmpty()
                        || tool.isDamageableItem() && tool.getMaxDamage() - tool.getDamageValue() <= 1) {
                    break;
                }
                final BlockState state = level.getBlockState(pos);
                final float hardness = state.getDestroySpeed(level, pos);
                // Negative hardness marks unbreakable blocks; positions that ScytheItem.mayBreak
                // rejects are skipped too.
                if (!drillable(state, tool)
                        || hardness < 0.0F
                        || hardness > maxHardness
                        || !ScytheItem.mayBreak(player, level, pos)) {
                    continue;
                }
                // destroyBlock applies tool wear and drops as a normal break, and returns true
                // only if the block was removed.
                if (player.gameMode.destroyBlock(pos)) {
                    broken++;
                }
            }
        } finally {
            drilling = false;
        }

        // Charge drops by one per area, not per block; the item check skips stacks that are no
        // longer a drill.
        if (broken > 0 && !player.getAbilities().instabuild && tool.getItem() instanceof DrillPickaxeItem) {
            final int left = DrillPickaxeItem.charge(tool) - 1;
            DrillPickaxeItem.setCharge(tool, left);
            if (left == 0) {
                player.displayClientMessage(Component.translatable("message.sydaza.drill_empty"), true);
            }
        }
    }

    /**
     * The face of the targeted block, from the server's own ray trace. If the
     * trace does not land on the broken block, falls back to the side facing
     * the player.
     */
    private static Direction face(final ServerPlayer player, final BlockPos origin) {
        final Vec3 eye = player.getEyePosition();
        // Reach plus one block of margin, so the trace still lands on the block that was just hit.
        final Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 1.0));
        final BlockHitResult hit = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.BLOCK && hit.getBlockPos().equals(origin)) {
            return hit.getDirection();
        }
        // Fallback: the direction the player looks along most, reversed, which is the side facing
        // the player.
        return Direction.orderedByNearest(player)[0].getOpposite();
    }

    /**
     * The face's axis fixes one coordinate and the other two vary by -1…1, e.g. an UP face varies
     * x and z. The origin is skipped because the event itself breaks it.
     */
    private static List<BlockPos> plane(final BlockPos origin, final Direction face) {
        final List<BlockPos> list = new ArrayList<>(8);
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) {
                    continue;
                }
                list.add(switch (face.getAxis()) {
                    case X -> origin.offset(0, a, b);
                    case Y -> origin.offset(a, 0, b);
                    case Z -> origin.offset(a, b, 0);
                });
            }
        }
        return list;
    }
}
