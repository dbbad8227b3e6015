/*
 * Shows one on/off button per entry of FILTERABLE_FAMILIES, starting from the bitmask the
 * constructor receives, where bit i belongs to family i. Each click flips the local flag, relabels
 * the button and sends the index with its new state to the server right away, so Done only closes
 * the screen. Buttons fill two columns, row by row, and Done sits below the last row.
 */
package com.sydaza.sydaza.client;

import com.sydaza.sydaza.network.VeinFilterTogglePayload;
import com.sydaza.sydaza.veinmining.VeinFilterState;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Vein mining filter screen: one toggle per filterable family
 * (see {@link VeinFilterState#FILTERABLE_FAMILIES}), laid out in two columns. Each click sends a
 * {@link VeinFilterTogglePayload} to the server.
 */
public class VeinFilterScreen extends Screen {
    private static final int BUTTON_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
    private static final int COLUMNS = 2;
    private static final int H_GAP = 10;
    private static final int V_GAP = 4;
    private static final int TOP_MARGIN = 50;

    /**
     * Index i matches family i in FILTERABLE_FAMILIES. It lives on the screen rather than in init,
     * so a resize rebuilds the buttons with their toggled state intact.
     */
    private final boolean[] enabled;

    public VeinFilterScreen(int enabledBitmask) {
        super(Component.translatable("gui.sydaza.vein_filter_menu.title"));
        List<String> families = VeinFilterState.FILTERABLE_FAMILIES;
        this.enabled = new boolean[families.size()];
        // Example: mask 5 (binary 101) turns on families 0 and 2; only bits 0 to size-1 are read.
        for (int i = 0; i < families.size(); i++) this.enabled[i] = (enabledBitmask & (1 << i)) != 0;
    }

    @Override
    protected void init() {
        List<String> families = VeinFilterState.FILTERABLE_FAMILIES;
        // 2 * 160 + 10 = 330 pixels, centred horizontally.
        int totalWidth = COLUMNS * BUTTON_WIDTH + H_GAP;
        int startX = (this.width - totalWidth) / 2;
        for (int i = 0; i < families.size(); i++) {
            // Example: i = 3 gives column 1, row 1, x = startX + 170, y = 50 + 24 = 74.
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            int x = startX + col * (BUTTON_WIDTH + H_GAP);
            int y = TOP_MARGIN + row * (BUTTON_HEIGHT + V_GAP);
            final int index = i;
            final String family = families.get(i);
            this.addRenderableWidget(Button.builder(buttonLabel(family, this.enabled[i]), button -> {
                // The flag is flipped before the label and the payload, so both carry the new
                // state.
                this.enabled[index] = !this.enabled[index];
                button.setMessage(buttonLabel(family, this.enabled[index]));
                PacketDistributor.sendToServer(new VeinFilterTogglePayload(index, this.enabled[index]));
            }).bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        }
        // Rounds up, so 5 families need 3 rows and Done lands at y = 50 + 72 + 10 = 132.
        int rows = (families.size() + COLUMNS - 1) / COLUMNS;
        int closeY = TOP_MARGIN + rows * (BUTTON_HEIGHT + V_GAP) + 10;
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
                .bounds((this.width - 150) / 2, closeY, 150, BUTTON_HEIGHT).build());
    }

    private static Component buttonLabel(String family, boolean enabled) {
        Component name = Component.translatable("sydaza.vein_filter.family." + family);
        Component state = enabled
                ? CommonComponents.OPTION_ON.copy().withStyle(ChatFormatting.GREEN)
                : CommonComponents.OPTION_OFF.copy().withStyle(ChatFormatting.RED);
        return Component.translatable("gui.sydaza.vein_filter_menu.entry", name, state);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
