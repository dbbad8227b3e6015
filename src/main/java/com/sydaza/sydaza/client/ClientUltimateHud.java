/*
 * Each client tick consumes ultimate key presses, sending one server request per press while a
 * player exists and no screen is open, and plays a ready sound when ClientSkillExtras reports the
 * cooldown has just ended. After the GUI renders, the icon is placed beside the hotbar on the main
 * arm side and drawn by draw, which the skills sheet can reuse. Logging out clears the skill
 * cache, and the two people icons are resolved lazily once.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.skills.UseUltimatePayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;

/** Touche d'ultime + icône people HUD avec balayage vertical du cooldown. */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientUltimateHud {

    private static final int SIZE = 22;
    /**
     * Filled on first use by icon, after registries are loaded.
     */
    private static net.minecraft.world.item.ItemStack sporeIcon, emberIcon;

    private ClientUltimateHud() {}

    private static net.minecraft.world.item.ItemStack item(String id, net.minecraft.world.item.ItemStack fallback) {
        var it = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.parse(id));
        return it == net.minecraft.world.item.Items.AIR ? fallback : new net.minecraft.world.item.ItemStack(it);
    }

    public static net.minecraft.world.item.ItemStack icon(int people) {
        // Both stacks are filled together, so testing one is enough.
        if (sporeIcon == null) {
            sporeIcon = item("sydaza:cristal_de_spore",
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.GLOW_LICHEN));
            emberIcon = item("sydaza:braise_de_forge",
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BLAZE_POWDER));
        }
        // people 0 gets the spore icon; any other value gets the ember icon.
        return people == 0 ? sporeIcon : emberIcon;
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Presses made while a screen is open are still consumed, so they are discarded rather
        // than replayed later.
        while (ClientKeyBindings.USE_ULTIMATE.consumeClick()) {
            if (mc.player != null && mc.screen == null) {
                PacketDistributor.sendToServer(UseUltimatePayload.INSTANCE);
            }
        }
        // Because && short-circuits, justReady is only consumed while the ultimate is unlocked.
        if (mc.player != null && ClientSkillExtras.ultimateUnlocked() && ClientSkillExtras.justReady()) {
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(com.sydaza.sydaza.entity.ModSounds.ULTIMATE_READY.get(), 1.0F, 0.6F));
        }
    }

    /** Déconnexion : on oublie le cache, le prochain paquet reconstruit tout. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onLoggingOut(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        ClientSkillExtras.clear();
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRenderGui(net.neoforged.neoforge.client.event.RenderGuiEvent.Post event) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null || mc.player.isSpectator()
                || !ClientSkillExtras.ultimateUnlocked()) {
            return;
        }
        net.minecraft.client.gui.GuiGraphics g = event.getGuiGraphics();
        int cx = g.guiWidth() / 2;
        boolean rightArm = mc.player.getMainArm()
                == net.minecraft.world.entity.HumanoidArm.RIGHT;
        // du côté du bras main, à côté de l'indicateur d'attaque si affiché
        boolean cooldown = mc.options.attackIndicator().get()
                == net.minecraft.client.AttackIndicatorStatus.HOTBAR;
        // 91 is half the 182 pixel hotbar. Example with gui width 400: cx 200, right arm gives x
        // 297, or 319 when the hotbar attack indicator takes a slot; left arm gives 81, or 59.
        int x = rightArm
                ? cx + 91 + 6 + (cooldown ? SIZE : 0)
                : cx - 91 - 6 - SIZE - (cooldown ? SIZE : 0);
        // Bottom-aligned: the 22 pixel icon sits 1 pixel above the screen edge.
        int y = g.guiHeight() - SIZE - 1;
        draw(g, x, y, ClientSkillExtras.people(), ClientSkillExtras.cooldownLeft(), true);
    }

    /** Icône + balayage d'ombre + touche au-dessus ; réutilisable par la feuille des compétences. */
    public static void draw(net.minecraft.client.gui.GuiGraphics g, int x, int y,
                            int people, long cooldown, boolean showKey) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        int accent = people == 0
                ? 0xFF4FD6B5 : 0xFFFF8A2A;
        int dark = people == 0
                ? 0xFF0E2A26 : 0xFF2E1408;
        // Zero or negative remaining time counts as ready.
        boolean ready = cooldown <= 0;
        if (ready) {
            // prêt : halo pulsé
            float pulse = 0.5F + 0.5F * (float) Math.sin(System.currentTimeMillis() / 250.0);
            // The pulse goes from 0 to 1, so the halo alpha swings between 60 and 150 over a sine
            // period of about 1571 ms.
            int glow = ((int) (60 + 90 * pulse)) << 24 | (accent & 0x00FFFFFF);
            g.fill(x - 2, y - 2, x + SIZE + 2, y + SIZE + 2, glow);
        }
        // The frame uses the accent when ready and a grey while cooling.
        g.fill(x - 1, y - 1, x + SIZE + 1, y + SIZE + 1, ready ? accent : 0xFF55505A);
        g.fill(x, y, x + SIZE, y + SIZE, dark);
        // The 16 pixel item is inset 3 pixels inside the 22 pixel square.
        g.renderItem(icon(people), x + 3, y + 3);
        if (cooldown > 0) {
            // ombre : balayage vertical (6000 t ≈ 5 min en jeu)
            float fraction = Math.min(1f, cooldown / 6000f);
            // Shade height is proportional to 6000 ticks and capped at full: cooldown 3000 gives
            // fraction 0.5 and h 11.
            int h = Math.round(SIZE * fraction);
            g.pose().pushPose();
            // Raising z by 200 draws the shade and time over the rendered item instead of under
            // it.
            g.pose().translate(0, 0, 200);
            g.fill(x, y + SIZE - h, x + SIZE, y + SIZE, 0xB0000000);
            String t = com.sydaza.sydaza.skills.SkillUltimate.time(cooldown);
            int tw = mc.font.width(t);
            // The time text is centred horizontally and sits on the bottom row of the icon.
            g.drawString(mc.font, t, x + (SIZE - tw) / 2 + 1, y + SIZE - 9, 0xFFFFFFFF, true);
            g.pose().popPose();
        }
        if (showKey) {
            // touche au-dessus : l'icône seule ne dit pas ce qu'elle fait
            net.minecraft.network.chat.Component key = ClientKeyBindings.USE_ULTIMATE.getTranslatedKeyMessage();
            String keyName = key.getString();
            // Key names longer than 3 characters are not drawn at all, since they would not fit
            // above the 22 pixel icon.
            if (keyName.length() <= 3) {
                g.pose().pushPose();
                g.pose().translate(0, 0, 200);
                g.drawString(mc.font, keyName, x + 1, y - 8, ready ? accent : 0xFFAAAAAA, true);
                g.pose().popPose();
            }
        }
    }
}
