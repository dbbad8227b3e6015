// Stand-in for EMI 1.1's WidgetHolder: where a recipe adds its widgets.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.network.chat.Component;

public interface WidgetHolder {
    int getWidth();

    int getHeight();

    <T extends Widget> T add(T widget);

    default SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget(stack, x, y));
    }

    default TextWidget addText(Component text, int x, int y, int color, boolean shadow) {
        return add(new TextWidget(text, x, y, color, shadow));
    }

    default TextureWidget addTexture(EmiTexture texture, int x, int y) {
        return add(new TextureWidget(texture.texture, x, y, texture.width, texture.height, texture.u, texture.v));
    }

    default FillingArrowWidget addFillingArrow(int x, int y, int time) {
        return add(new FillingArrowWidget(x, y, time));
    }
}
