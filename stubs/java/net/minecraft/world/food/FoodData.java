// Stand-in for Minecraft 1.21.1's FoodData: plain, only what Sydaza calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = FoodConstants.MAX_FOOD;
    private float saturationLevel = FoodConstants.START_SATURATION;
    private float exhaustionLevel;
    private int tickTimer;
    private int lastFoodLevel = FoodConstants.MAX_FOOD;

    private void add(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(foodLevel + nutrition, FoodConstants.MAX_FOOD));
        saturationLevel = Math.max(0.0F, Math.min(saturationLevel + saturation, foodLevel));
    }

    public void eat(int nutrition, float saturationModifier) {
        add(nutrition, FoodConstants.saturationByModifier(nutrition, saturationModifier));
    }

    public void eat(FoodProperties food) {
        add(food.nutrition(), food.saturation());
    }

    public void tick(Player player) {
        lastFoodLevel = foodLevel;
        if (exhaustionLevel > FoodConstants.EXHAUSTION_DROP) {
            exhaustionLevel -= FoodConstants.EXHAUSTION_DROP;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        // Only the slow heal is kept: unlike the game, there is no fast heal from saturation at
        // full food, no starvation damage at zero food, and no check of difficulty or the natural
        // regeneration rule.
        if (foodLevel >= FoodConstants.HEAL_LEVEL && player.isHurt()) {
            if (++tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel", 99)) {
            foodLevel = tag.getInt("foodLevel");
            tickTimer = tag.getInt("foodTickTimer");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public int getLastFoodLevel() {
        return lastFoodLevel;
    }

    public boolean needsFood() {
        return foodLevel < FoodConstants.MAX_FOOD;
    }

    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustionLevel = exhaustion;
    }
}
