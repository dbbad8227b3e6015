package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.common.ModEnchantments;
import com.sydaza.sydaza.gear.Jewels;

import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Réglages de déplacement côté client, pour le joueur local seulement.
 *
 * <p><b>Racines :</b> accroupi et sans input, sur un sol glissant ou dans
 * l'eau, le joueur dont les bottes portent l'enchantement ne glisse plus :
 * son mouvement horizontal est annulé.
 *
 * <p><b>Le Bracelet incandescent :</b> dans la lave, le joueur qui porte le
 * bracelet reçoit une petite poussée dans la direction de son input.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientMovementTweaks {
    private ClientMovementTweaks() {}

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        Input input = event.getInput();
        // Spectators and flying players keep vanilla movement. The same filter is applied in
        // onPlayerTick.
        if (!player.isLocalPlayer() || player.isSpectator() || player.getAbilities().flying) return;
        // Accroupi sans input avec Racines : on annule le glissement horizontal.
        if (input.shiftKeyDown && input.leftImpulse == 0 && input.forwardImpulse == 0 && rooted(player)) {
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(0, v.y, 0);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide
                || !player.isLocalPlayer()
                || player.isSpectator()
                || player.getAbilities().flying) return;

        // xxa and zza are the strafe and forward inputs. Both at zero means the player is not
        // steering.
        boolean noIntentionalInput = player.xxa == 0 && player.zza == 0;

        // Même arrêt que dans onMovementInput, appliqué aussi à la fin du tick.
        if (player.isShiftKeyDown()
                && noIntentionalInput
                && rooted(player)) {
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(0, v.y, 0);
        }

        // Relire les Curios à chaque tick serait inutile : tous les 10 ticks
        // suffisent pour suivre un changement d'équipement.
        if (player.tickCount % 10 == 0) bracelet = Jewels.wearsEmberBracelet(player);
        // Poussée seulement quand le joueur donne une direction.
        if (!noIntentionalInput && bracelet && player.isInLava()) {
            // moveRelative adds LAVA_PUSH along the input vector, turned by the player's yaw, on
            // top of the lava movement.
            player.moveRelative(LAVA_PUSH, new Vec3(player.xxa, 0, player.zza));
        }
    }

    /** Poussée ajoutée par tick dans la lave. */
    private static final float LAVA_PUSH = 0.03f;

    /** Mis à jour seulement tous les 10 ticks. */
    private static boolean bracelet;

    private static boolean rooted(Player player) {
        // Default block friction is 0.6, so anything above it (ice, slime and the like) counts as
        // slippery. The block read is half a block below the feet.
        boolean slippery = player.onGround()
                && player.level()
                        .getBlockState(BlockPos.containing(player.getX(), player.getY() - 0.5, player.getZ()))
                        .getFriction(
                                player.level(),
                                BlockPos.containing(player.getX(), player.getY() - 0.5, player.getZ()),
                                player)
                        > 0.6f;
        // Water counts even off the ground. Otherwise only a slippery floor under a grounded
        // player does.
        if (!slippery && !player.isInWater()) return false;
        return ModEnchantments.getLevel(
                        player.level(), player.getItemBySlot(EquipmentSlot.FEET), ModEnchantments.ROOTS)
                > 0;
    }
}
