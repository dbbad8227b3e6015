package com.sydaza.sydaza.gear.client;

import com.sydaza.sydaza.gear.PeopleCapeItem;

import java.lang.reflect.Field;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Cosmétique pur : si le joueur a une cape de skin et porte un manteau
 * visible dans un emplacement Curios, on cache la pièce de manteau vanilla
 * du modèle pour qu'elle ne se superpose pas au manteau porté.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class CapeVisibility {
    /**
     * The cloak field is looked up once by reflection, then reused on every render.
     */
    private static @Nullable Field cloakField;
    /**
     * Once set, the reflection is never retried for the rest of the session.
     */
    private static boolean failed;

    private CapeVisibility() {}

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // Only players showing a skin cape have a vanilla cloak part to hide.
        if (failed
                || !(event.getEntity() instanceof AbstractClientPlayer player)
                || player.getSkin().capeTexture() == null) {
            return;
        }
        // Only a PeopleCapeItem in a Curios slot marked visible hides the cloak. A hidden slot
        // leaves the vanilla cape drawn.
        boolean cosmeticOnTorso = CuriosApi.getCuriosInventory(player)
                .map(inv -> inv.findCurios(stack -> stack.getItem() instanceof PeopleCapeItem)
                        .stream()
                        .anyMatch(result -> result.slotContext().visible()))
                .orElse(false);
        if (!cosmeticOnTorso) {
            return;
        }
        try {
            if (cloakField == null) {
                cloakField = PlayerModel.class.getDeclaredField("cloak");
                cloakField.setAccessible(true);
            }
            ((ModelPart) cloakField.get(event.getRenderer().getModel())).visible = false;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // une version qui renomme/retire ce champ ne doit pas planter le
            // rendu du joueur : on abandonne, le manteau vanilla reste visible
            failed = true;
        }
    }
}
