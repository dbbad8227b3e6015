package com.sydaza.sydaza.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * A Curio headlamp that lights the spot its wearer looks at.
 *
 * <p>Every few ticks, server side, it places a light block (see
 * {@link LightBlock}) where the wearer is looking: on the side of the block
 * in sight, or otherwise at the farthest free point along the line of sight.
 * Only one light per player exists at a time; unequipping removes it.</p>
 */
public class HeadlampItem extends Item implements ICurioItem {
	
	/** Reach of the line of sight that gets lit. */
	private static final double RANGE = 12.0D;
	/** Flags for placing and removing the light block: sent to clients, no neighbour shape updates. */
	private static final int LIGHT_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
	/** The light block currently placed for each player. */
	private static final Map<UUID, GlobalPos> LIGHTS = new HashMap<>();
	
	public HeadlampItem(Item.Properties properties) {
		super(properties);
	}
	
	/** Server-only; the placed light block syncs itself to clients. */
	public void curioTick(SlotContext slotContext, ItemStack stack) {
		// This runs on the server only. Client-side ticks return here.
		if (!(slotContext.entity() instanceof ServerPlayer player)) {
			return;
		}
		// Every 4 ticks.
		if (player.tickCount % 4 != 0) {
			// One placement attempt every 4 ticks.
			return;
		}
		update(player);
	}
	
	/** Removes the light as soon as the headlamp is unequipped. */
	public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
		if (slotContext.entity() instanceof ServerPlayer player) {
			clear(player);
		}
	}
	
	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
			List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.sydaza.headlamp").withStyle(ChatFormatting.GRAY));
	}
	
	// Light placement ================================================
	
	/** Finds where the light should be and moves it there if it changed;
	 *  removes it if no free spot is found. */
	private static void update(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		BlockPos target = null;
		// The current light counts as free, so a steady gaze keeps it in place.
		GlobalPos current = LIGHTS.get(player.getUUID());
		
		// A block in sight gets the light on the face being looked at;
		// otherwise the line of sight is searched for a free spot.
		HitResult hit = player.pick(RANGE, 0.0F, false);
		// A miss still comes back as a BlockHitResult, so its type has to be checked as well.
		if (hit instanceof BlockHitResult known && hit.getType() == HitResult.Type.BLOCK) {
			// If the cell on the hit face is occupied, the line of sight is not searched and the
			// light is cleared.
			BlockPos candidate = known.getBlockPos().relative(known.getDirection());
			if (isFree(level, candidate, current)) {
				target = candidate;
			}
		} else {
			Vec3 eye = player.getEyePosition();
			Vec3 look = player.getLookAngle();
			// Farthest point first, no closer than 2 blocks.
			for (double d = RANGE; d >= 2.0D && target == null; d -= 1.0D) {
				BlockPos candidate = BlockPos.containing(eye.add(look.scale(d)));
				if (isFree(level, candidate, current)) {
					target = candidate;
				}
			}
		}
		
		if (target == null) {
			clear(player);
			return;
		}
		
		GlobalPos now = GlobalPos.of(level.dimension(), target);
		// An unchanged spot causes no block update.
		if (now.equals(current)) {
			return;
		}
		// The old light is removed before the new one is placed and recorded, so each player has
		// at most one.
		clear(player);
		level.setBlock(target, Blocks.LIGHT.defaultBlockState()
				.setValue(LightBlock.LEVEL, 14), LIGHT_FLAGS);
		LIGHTS.put(player.getUUID(), now);
	}
	
	/** Free when the light can stand there: open air, or our own previous light. */
	private static boolean isFree(ServerLevel level, BlockPos pos, GlobalPos current) {
		if (level.getBlockState(pos).isAir()) {
			return true;
		}
		// Our own previous light counts as free, but only in the same dimension and only while it
		// is still a light block.
		return current != null && current.dimension() == level.dimension()
				&& current.pos().equals(pos)
				&& level.getBlockState(pos).is(Blocks.LIGHT);
	}
	
	/** Removes the player's current light, if it is still a light block. */
	public static void clear(ServerPlayer player) {
		// The entry is dropped first, so the player no longer counts as lit even if the level or
		// block is gone.
		GlobalPos current = LIGHTS.remove(player.getUUID());
		if (current == null) {
			return;
		}
		ServerLevel level = player.server.getLevel(current.dimension());
		if (level == null) {
			return;
		}
		// A block that has since replaced the light is left untouched.
		if (level.getBlockState(current.pos()).is(Blocks.LIGHT)) {
			level.setBlock(current.pos(), Blocks.AIR.defaultBlockState(), LIGHT_FLAGS);
		}
	}
	
	/** Server stopping: leave no light block stranded in the world. */
	public static void clearAll(MinecraftServer server) {
		// All lights are removed first and the map is cleared afterwards, so no entry is removed
		// while iterating.
		for (GlobalPos current : LIGHTS.values()) {
			ServerLevel level = server.getLevel(current.dimension());
			if (level != null && level.getBlockState(current.pos()).is(Blocks.LIGHT)) {
				level.setBlock(current.pos(), Blocks.AIR.defaultBlockState(), LIGHT_FLAGS);
			}
		}
		LIGHTS.clear();
	}
	
	/** Whether this player currently has a light placed in the world. */
	public static boolean isLit(UUID player) {
		return LIGHTS.containsKey(player);
	}
}
