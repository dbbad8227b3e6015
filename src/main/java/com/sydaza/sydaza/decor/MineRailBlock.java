package com.sydaza.sydaza.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Rail de galerie. Un wagonnet charge y roule plus vite et recoit un leger
 * elan a chaque passage ; les wagonnets vides gardent le comportement d'un
 * rail ordinaire.
 */
public class MineRailBlock extends RailBlock {
    /** Vitesse maximale d'un wagonnet charge. */
    private static final float LOADED_MAX_SPEED = 0.6f;
    /** Facteur de poussee horizontale applique a chaque passage. */
    private static final double PUSH = 1.06;

    public MineRailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Wagonnet a filon rempli, ou wagonnet-conteneur portant des objets ramassables. */
    public static boolean isLoaded(AbstractMinecart cart) {
        // For ore carts, loaded means a synced fill level above 0, that is at least one slot used.
        if (cart instanceof OreCartEntity ore) return ore.fillLevel() > 0;
        // Other container carts count as loaded only while they carry an item from the PICKUP tag.
        if (cart instanceof AbstractMinecartContainer box) {
            for (ItemStack stack : box.getItemStacks()) {
                if (!stack.isEmpty() && stack.is(OreCartEntity.PICKUP)) return true;
            }
        }
        return false;
    }

    @Override
    public float getRailMaxSpeed(BlockState state, Level level, BlockPos pos, AbstractMinecart cart) {
        // Math.max can raise the base speed but never lower it.
        float base = super.getRailMaxSpeed(state, level, pos, cart);
        // Pas de vitesse accrue dans l'eau
        return (isLoaded(cart) && !cart.isInWater()) ? Math.max(base, LOADED_MAX_SPEED) : base;
    }

    @Override
    public void onMinecartPass(BlockState state, Level level, BlockPos pos, AbstractMinecart cart) {
        // Runs on the server only. Empty carts are left to the plain rail behaviour.
        if (level.isClientSide || !isLoaded(cart)) return;
        // On pousse dans le sens du mouvement, sous la vitesse maximale
        Vec3 motion = cart.getDeltaMovement();
        double horizontal = motion.horizontalDistance();
        // Carts nearly at rest (0.02 or less) get no push. Each pass multiplies the speed, so 0.58
        // becomes about 0.615 and can end slightly above 0.6. Vertical motion is untouched.
        if (horizontal > 0.02 && horizontal < LOADED_MAX_SPEED) {
            cart.setDeltaMovement(motion.x * PUSH, motion.y, motion.z * PUSH);
        }
    }
}
