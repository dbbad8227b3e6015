/*
 * show decodes the toast kind from its ordinal, queues a PeopleToast and plays a UI sound chosen
 * by kind. icon maps a kind and a people value to an item stack. PeopleToast computes its icon and
 * wrapped detail lines once in its constructor; render then draws border, background, icon and
 * text each frame and hides the toast after a scaled duration.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ModSounds;
import com.sydaza.sydaza.ui.ToastPayload;
import com.sydaza.sydaza.ui.ToastSender;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.network.chat.Component;

/** Toasts « people » côté client. */
public final class ClientToasts {

    private ClientToasts() {}

    public static void show(ToastPayload pkt) {
        ToastSender.Kind kind = ToastSender.Kind.byOrdinal(pkt.kind());
        // When byOrdinal yields null the packet is dropped, with neither a toast nor a sound.
        if (kind == null) {
            return; // type inconnu
        }
        Minecraft mc = Minecraft.getInstance();
        mc.getToasts().addToast(new PeopleToast(kind, pkt.people(), pkt.title(), pkt.detail()));
        // son selon le type de toast
        var toastSound = switch (kind) {
            case QUEST_MAIN, QUEST_SIDE -> ModSounds.TOAST_QUEST.get();
            case COLONY_LEVEL -> ModSounds.TOAST_COLONY_LEVEL.get();
            case RAID_START -> ModSounds.RAID_HORN.get();
            case RAID_WAVE -> ModSounds.RAID_WAVE.get();
            case RAID_VICTORY -> ModSounds.RAID_VICTORY.get();
            case RAID_DEFEAT -> ModSounds.RAID_DEFEAT.get();
            case PRESTIGE -> ModSounds.TOAST_PRESTIGE.get();
        };
        // The switch above has no default, so the compiler requires a case for every kind; forUI
        // takes pitch then volume, both 1.0 here.
        mc.getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        toastSound, 1.0F, 1.0F));
    }

    /**
     * The registry gives AIR for an id it does not know, and that case is treated as missing, so
     * the vanilla fallback item is used instead.
     */
    private static net.minecraft.world.item.ItemStack stack(String id, net.minecraft.world.item.Item fallback) {
        var item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.parse(id));
        return new net.minecraft.world.item.ItemStack(
                item == net.minecraft.world.item.Items.AIR ? fallback : item);
    }

    /** Icône par type de toast ; pièce et étendard suivent le peuple (1 : igneen, sinon mycilien). */
    static net.minecraft.world.item.ItemStack icon(ToastSender.Kind kind, int people) {
        // Coin and banner test only for people 1, so 0 and any other value both get the mycilian
        // variants; a new kind must be added here too, or the switch stops compiling.
        return switch (kind) {
            case QUEST_MAIN -> new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WRITABLE_BOOK);
            case QUEST_SIDE -> new net.minecraft.world.item.ItemStack(
                    Currency.coin(people == 1
                            ? com.sydaza.sydaza.colony.Faction.IGNEEN
                            : com.sydaza.sydaza.colony.Faction.MYCILIAN));
            case COLONY_LEVEL -> stack(people == 1
                            ? "sydaza:etendard_igneen"
                            : "sydaza:etendard_mycilien",
                    people == 1
                            ? net.minecraft.world.item.Items.ORANGE_BANNER
                            : net.minecraft.world.item.Items.CYAN_BANNER);
            case RAID_START, RAID_WAVE -> new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.GOAT_HORN);
            case RAID_VICTORY -> new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.TOTEM_OF_UNDYING);
            case RAID_DEFEAT -> new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.SKELETON_SKULL);
            case PRESTIGE -> new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.NETHER_STAR);
        };
    }

    /** Toast aux teintes du peuple, bordure rouge pour les raids menaçants. */
    private static final class PeopleToast implements Toast {
        private static final long DURATION = 6000;

        private final ToastSender.Kind kind;
        private final int people;
        private final Component title;
        private final Component detail;
        private final net.minecraft.world.item.ItemStack icon;
        private final java.util.List<net.minecraft.util.FormattedCharSequence> lines;

        PeopleToast(ToastSender.Kind kind, int people, Component title, Component detail) {
            this.kind = kind;
            this.people = people;
            this.title = title;
            this.detail = detail;
            this.icon = ClientToasts.icon(kind, people);
            // Text starts at x 32, so 180 - 38 leaves 142 pixels per detail line.
            var split = Minecraft.getInstance().font.split(detail, width() - 38);
            // Only the first two wrapped lines are kept; anything further is not shown.
            this.lines = split.size() > 2 ? split.subList(0, 2) : split;
        }

        @Override
        public int width() {
            return 180;
        }

        @Override
        public int height() {
            // Two detail lines need the taller 41 pixel toast; one or none fit in 32.
            return lines != null && lines.size() > 1 ? 41 : 32;
        }

        @Override
        public Visibility render(net.minecraft.client.gui.GuiGraphics g,
                                 net.minecraft.client.gui.components.toasts.ToastComponent component,
                                 long timeVisible) {
            net.minecraft.client.gui.Font font = component.getMinecraft().font;
            // RAID_VICTORY is not a threat, so it keeps the people border and title colour.
            boolean danger = kind == ToastSender.Kind.RAID_START
                    || kind == ToastSender.Kind.RAID_WAVE
                    || kind == ToastSender.Kind.RAID_DEFEAT;
            // teintes selon le peuple ; bordure rouge pour les raids menaçants
            int accent = people == 0
                    ? 0xFF4FD6B5
                    : people == 1
                        ? 0xFFFF8A2A : 0xFFE9C46A;
            // The background follows the same three-way choice as accent: people 0, people 1, then
            // any other value.
            int darkBg = people == 0
                    ? 0xFF0C1F1C
                    : people == 1
                        ? 0xFF22110A : 0xFF1D1712;

            int width = width();
            int height = height();
            // The full rectangle in border colour is then covered by the inset background, leaving
            // a 1 pixel frame.
            g.fill(0, 0, width, height, danger ? 0xFF5A1414 : accent); // bordure
            g.fill(1, 1, width - 1, height - 1, darkBg);
            // Keeps accent's RGB with alpha 0x30 and fades to fully transparent over the top half.
            g.fillGradient(1, 1, width - 1, height / 2, accent & 0x00FFFFFF | 0x30000000, 0);
            // A 24 pixel square from 4 to 28; the 16 pixel item drawn at 8,8 sits centred in it.
            g.fill(4, 4, 28, 28, accent & 0x00FFFFFF | 0x40000000); // icône
            g.renderFakeItem(icon, 8, 8);
            g.drawString(font, title, 32, 7, danger ? 0xFFFF7A6A : accent, false);
            // Detail lines go at y 18 and 27, below the title at y 7.
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(font, lines.get(i), 32, 18 + i * 9, 0xFFFFFFFF, false);
            }
            // The 6000 ms are scaled by the player's notification time setting; with a multiplier
            // of 2 the toast stays 12000 ms.
            return timeVisible >= DURATION * component.getNotificationDisplayTimeMultiplier()
                    ? Visibility.HIDE : Visibility.SHOW;
        }
    }
}
