// Stand-in for JEI 19's GuiHelper: drawables with JEI's sizes; drawing an item stack renders it, the arrows draw nothing.
package mezz.jei.library.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class GuiHelper implements IGuiHelper, IJeiHelpers {
    @Override
    public IDrawable createDrawableItemStack(ItemStack ingredient) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return 16;
            }

            @Override
            public int getHeight() {
                return 16;
            }

            @Override
            public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
                guiGraphics.renderItem(ingredient, xOffset, yOffset);
            }
        };
    }

    @Override
    public IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle) {
        // This arrow draws nothing and ignores ticksPerCycle, unlike JEI, whose animated arrow
        // draws its texture and fills it over that many ticks.
        return new Arrow();
    }

    @Override
    public IDrawableStatic getRecipeArrow() {
        return new Arrow();
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    private static final class Arrow implements IDrawableAnimated, IDrawableStatic {
        @Override
        public int getWidth() {
            return 24;
        }

        @Override
        public int getHeight() {
            return 17;
        }

        @Override
        public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
        }
    }
}
