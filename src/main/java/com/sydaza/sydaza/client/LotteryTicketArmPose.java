package com.sydaza.sydaza.client;

import com.sydaza.sydaza.common.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Arm pose for scratching the lottery ticket: one arm holds the ticket, the other arm sways
 * to scratch it.
 * <p>
 * The third-person pose rides an
 * {@link net.neoforged.fml.common.asm.enumextension.EnumProxy ArmPose extension} whose
 * transformer sets the part rotations; the first-person view uses a custom hand transform.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LotteryTicketArmPose {
    // Holding arm rotation (-1.1 rad ≈ -63° raises the arm in front of the body).
    private static final float HOLD_X_ROT = -1.1f;
    private static final float HOLD_Y_ROT = 0.5f;
    private static final float HOLD_Z_ROT = 0.15f;
    // Scratching arm: base rotation plus small sine oscillations.
    private static final float SCRATCH_BASE_X_ROT = -1.0f;
    private static final float SCRATCH_BASE_Y_ROT = 1.0f;
    private static final float SCRATCH_SPEED = 2.2f;          // rad/tick
    private static final float SCRATCH_X_AMPLITUDE = 0.12f;
    private static final float SCRATCH_Y_AMPLITUDE = 0.15f;
    private static final float SCRATCH_Z_BASE = 0.15f;
    private static final float SCRATCH_Z_AMPLITUDE = 0.22f;

    private static final IArmPoseTransformer TRANSFORMER = LotteryTicketArmPose::apply;
    public static final EnumProxy<HumanoidModel.ArmPose> POSE =
            new EnumProxy<>(HumanoidModel.ArmPose.class, false, TRANSFORMER);

    private LotteryTicketArmPose() {
    }

    private static void apply(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        // The transformer receives the arm of the hand using the ticket and also overrides the
        // other arm, which does the scratching.
        boolean holdArm = arm == HumanoidArm.RIGHT;
        ModelPart holdingPart = holdArm ? model.rightArm : model.leftArm;
        ModelPart scratchingPart = holdArm ? model.leftArm : model.rightArm;
        // Mirror sign so the pose works for either holding hand.
        float side = holdArm ? -1.0f : 1.0f;

        holdingPart.xRot = HOLD_X_ROT;
        holdingPart.yRot = side * HOLD_Y_ROT;
        holdingPart.zRot = side * HOLD_Z_ROT;

        // Scratching arm oscillates around its base angles while the item is in use.
        float t = entity.getTicksUsingItem() * SCRATCH_SPEED;
        // Holds xRot within −1.12 to −0.88 rad.
        scratchingPart.xRot = SCRATCH_BASE_X_ROT + Mth.sin(t) * SCRATCH_X_AMPLITUDE;
        scratchingPart.yRot = side * (SCRATCH_BASE_Y_ROT + Mth.sin(t * 1.3f) * SCRATCH_Y_AMPLITUDE);
        // Z takes the opposite sign to Y, so the tilt mirrors with the holding side.
        scratchingPart.zRot = -side * (SCRATCH_Z_BASE + Mth.sin(t * 1.3f) * SCRATCH_Z_AMPLITUDE);
    }

    /**
     * Registers the third-person arm pose and the first-person hand transform for the lottery
     * ticket; both apply only while the ticket is being used in that hand.
     */
    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
                // Returning null keeps the default pose unless the ticket is in use in this very
                // hand.
                if (entityLiving.isUsingItem() && entityLiving.getUsedItemHand() == hand) {
                    return POSE.getValue();
                }
                return null;
            }

            @Override
            public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                                   ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) {
                // First-person held hand: position the card, tilt it toward the view, then
                // wiggle it to show the scratching.
                InteractionHand hand = arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                // The hand is derived from the main arm, so left-handed players map correctly.
                // Returning false leaves the vanilla hand transform.
                if (!player.isUsingItem() || player.getUsedItemHand() != hand) return false;
                int side = arm == HumanoidArm.RIGHT ? 1 : -1;
                // equipProcess lowers the card by up to 0.6 while the item is being equipped.
                poseStack.translate(side * 0.56f, -0.52f + equipProcess * -0.6f, -0.72f);
                poseStack.translate(-side * 0.15f, 0.35f, 0.35f);
                // Tilt the card (mirrored for the left hand).
                poseStack.mulPose(com.mojang.math.Axis.XP.rotationDegrees(35.0f));
                poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(side * -20.0f));

                // Scratch motion: small side-to-side wiggle at the same speed as the
                // third-person arm (2.2 rad/tick).
                float t = (player.getTicksUsingItem() + partialTick) * SCRATCH_SPEED;
                // partialTick is added here for smooth first-person motion. The roll swings ±8°.
                poseStack.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(Mth.sin(t) * 8.0f));
                return true;
            }
        }, ModItems.LOTTERY_TICKET);
    }
}
