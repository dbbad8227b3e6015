/*
 * Colonist task for a Mycilian miner. plan picks a random MINE zone sign of the mob's colony. Each
 * work call then walks toward that sign and, once there, counts digging steps, with a hammer
 * animation, stone sound and particles every 15 steps. After DIG_TICKS steps, extract mines the
 * ore nearest the sign, stores its drops in colony storage and leaves stone or deepslate in its
 * place. When no ore is found, it stores cobblestone and sometimes coal instead. The task ends by
 * setting done, and each plan resets sign and digging.
 */
package com.sydaza.sydaza.entity;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.ColonyDevState;
import com.sydaza.sydaza.colony.dev.ColonyStorage;
import com.sydaza.sydaza.colony.dev.ColonyZones;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/** Mineur : choisit une zone de mine de la colonie, s'y rend et creuse ; en fin de cycle il
 * extrait le minerai le plus proche, sinon rapporte de la pierre. Cf. ColonistTaskGoal. */
public class MinerZoneGoal extends ColonistTaskGoal {
    /**
     * Counted in work calls made after arrival; 120 steps with a strike every 15 gives 8 strikes
     * per cycle.
     */
    private static final int DIG_TICKS = 120; // ~6 s par cycle
    private @Nullable BlockPos sign;
    private int digging;

    public MinerZoneGoal(MycilianEntity mob) {
        super(mob);
    }

    @Override
    protected int interval() { return 500; }

    @Override
    protected int giveUpAfter() { return 500; }

    @Override
    protected boolean plan(ServerLevel level) {
        ColonySavedData.Colony c = colony(level);
        // Planning fails when the mob has no colony or the colony has no MINE zone; digging is
        // reset so each trip counts from zero.
        if (c == null) return false;
        this.sign = ColonyZones.random(level, c, ColonyDevState.ZoneType.MINE, mob.getRandom());
        this.digging = 0;
        return sign != null;
    }

    @Override
    protected void work(ServerLevel level) {
        // Ends the task at once if work runs without a planned sign.
        if (sign == null) { done = true; return; }
        // Digging advances only on calls where approach reports the mob in range; until then work
        // returns early.
        if (!approach(sign, 3.0, 0.9)) return;
        lookAt(sign.below());
        digging++;
        // coups de pioche réguliers (son + particules au sol)
        if (digging % 15 == 0) {
            mob.triggerAnim("action", "hammer");
            level.playSound(null, mob.blockPosition(), SoundEvents.STONE_HIT,
                    SoundSource.NEUTRAL, 0.7F,
                    0.8F + mob.getRandom().nextFloat() * 0.3F);
            level.sendParticles(new BlockParticleOption(
                    ParticleTypes.BLOCK,
                    Blocks.STONE.defaultBlockState()),
                    mob.getX(), mob.getY() + 0.3, mob.getZ(), 6, 0.3, 0.1, 0.3, 0.05);
        }
        // The colony is looked up again before extracting; if it is gone, the task still ends,
        // with no loot.
        if (digging >= DIG_TICKS) {
            ColonySavedData.Colony c = colony(level);
            if (c != null) extract(level, c);
            done = true;
        }
    }

    private void extract(ServerLevel level, ColonySavedData.Colony c) {
        // minerai le plus proche dans un rayon de 7
        BlockPos found = null;
        double best = Double.MAX_VALUE;
        int r = 7;
        // Checked once before the scan. When griefing is denied, the loop breaks on its first
        // position, found stays null and the stone branch below still pays out.
        boolean mayDig = EventHooks.canEntityGrief(level, mob);
        // Scans the 15×15×15 cube centred on the sign, 3375 positions, skipping unloaded ones.
        for (BlockPos p : BlockPos.betweenClosed(sign.offset(-r, -r, -r), sign.offset(r, r, r))) {
            if (!mayDig) break; // griefing interdit : aucun bloc n'est miné
            if (!level.isLoaded(p)) continue;
            BlockState s = level.getBlockState(p);
            if (s.is(Tags.Blocks.ORES)) {
                double d = p.distSqr(sign);
                // Squared distance with a strict comparison, so ties keep the first ore scanned.
                // immutable() is needed because betweenClosed reuses one mutable position.
                if (d < best) { best = d; found = p.immutable(); }
            }
        }
        if (found != null) {
            // Drops are computed as if broken by an unenchanted iron pickaxe with no block entity.
            // Whatever insert returns as leftover is popped at the miner's feet, not at the ore.
            BlockState ore = level.getBlockState(found);
            // drops d'une pioche en fer, rangés dans le stockage de la colonie ; le reste tombe au sol
            for (ItemStack drop :
                    Block.getDrops(ore, level, found, null, mob, new ItemStack(Items.IRON_PICKAXE))) {
                ItemStack rest = ColonyStorage.insert(level, c, drop);
                if (!rest.isEmpty()) Block.popResource(level, mob.blockPosition(), rest);
            }
            // The ore becomes deepslate below y 0 and stone otherwise, so the spot is not left
            // empty.
            level.setBlock(found, (found.getY() < 0 ? Blocks.DEEPSLATE
                    : Blocks.STONE).defaultBlockState(), 3);
            level.levelEvent(2001, found, Block.getId(ore));
        } else {
            // pas de minerai : pierre, et parfois du charbon
            ItemStack stone = new ItemStack(
                    sign.getY() < 0 ? Items.COBBLED_DEEPSLATE
                            : Items.COBBLESTONE, 2 + mob.getRandom().nextInt(3));
            // Stores 2 + nextInt(3) items, so 2 to 4: cobbled deepslate when the sign is below y
            // 0, cobblestone otherwise.
            ColonyStorage.insert(level, c, stone);
            // One chance in four of also storing 1 or 2 coal.
            if (mob.getRandom().nextInt(4) == 0)
                ColonyStorage.insert(level, c, new ItemStack(
                        Items.COAL, 1 + mob.getRandom().nextInt(2)));
        }
    }
}
