package com.sydaza.sydaza.decor;

import com.sydaza.sydaza.world.structure.Outposts;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Hooks de pose du mobilier par un joueur reel :
 *
 * 1) Etendard : annonce la prosperite de sa faction, en signalant s'il est
 *    pose hors de portee d'un avant-poste.
 *
 * 2) Statue de heros : annonce au joueur qui la pose.
 */
@EventBusSubscriber(modid = "sydaza")
public final class DecorPlaceEvents {
    /**
     * Distance passed to Outposts.at; a standard with no outpost found within it is announced as
     * isolated.
     */
    private static final double OUTPOST_RANGE = 16.0;

    private DecorPlaceEvents() {}

    /**
     * At LOWEST priority this runs after the other subscribers to the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only real players on a server level count; fake players and client-side levels return
        // here.
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer
                || !(event.getLevel() instanceof ServerLevel level)) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // L'etendard est designe par sa moitie basse
        if (state.getBlock() instanceof StandardBlock clef) {
            // An upper half is moved down one block, so the outpost lookup and the announcement
            // always use the lower half.
            if (state.getValue(TwoTallBlock.HALF) == DoubleBlockHalf.UPPER) pos = pos.below();
            boolean isolated = Outposts.get(level).at(level, pos, OUTPOST_RANGE) == null;
            StandardProsperity.announce(level, pos, clef.faction(), player, isolated);
        } else if (state.getBlock() instanceof HeroStatueBlock) {
            HeroStatueBlock.announce(player);
        }
    }
}
