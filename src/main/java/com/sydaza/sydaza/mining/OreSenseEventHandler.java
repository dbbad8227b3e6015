package com.sydaza.sydaza.mining;

import com.sydaza.sydaza.common.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Ore Sense — each block broken with the enchanted tool makes the ores hidden around it glimmer, for
 * the miner's eyes only: within 2 blocks plus the enchantment level (3 to 5), dormant ores with a
 * glow, the others with a spark.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class OreSenseEventHandler {

    /** The dormant ores ("minerais endormis"), which the common ore tag does not list. */
    public static final TagKey<Block> DORMANT_ORES =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("sydaza", "minerais_endormis"));

    /** At most this many ores are shown per break. */
    private static final int MAX_SHOWN = 24;

    private OreSenseEventHandler() {}

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        int enchantment = ModEnchantments.getLevel(level, player.getMainHandItem(), ModEnchantments.ORE_SENSE);
        if (enchantment <= 0) return;
        int radius = 2 + Math.min(enchantment, 3);
        BlockPos broken = event.getPos();
        int shown = 0;
        for (BlockPos pos : BlockPos.betweenClosed(broken.offset(-radius, -radius, -radius),
                broken.offset(radius, radius, radius))) {
            if (pos.equals(broken) || !level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            boolean dormant = state.is(DORMANT_ORES);
            if (!dormant && !state.is(Tags.Blocks.ORES)) continue;
            level.sendParticles(player, dormant ? ParticleTypes.GLOW : ParticleTypes.END_ROD, false,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.0);
            if (++shown >= MAX_SHOWN) return;
        }
    }
}
