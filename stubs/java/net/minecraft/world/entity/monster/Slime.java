// Stand-in for Minecraft 1.21.1's Slime: plain, only what Sydaza calls.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Death never splits this slime; the game's slime of size 2 or more breaks into smaller slimes
 * when it dies.
 */
public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public void setSize(int size, boolean resetHealth) {
        this.size = net.minecraft.util.Mth.clamp(size, 1, 127);
        refreshDimensions();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2F + 0.1F * this.size);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.size);
        if (resetHealth) setHealth(getMaxHealth());
        this.xpReward = this.size;
    }

    public int getSize() {
        return size;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(size);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Size", size - 1);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setSize(tag.getInt("Size") + 1, false);
        super.readAdditionalSaveData(tag);
    }
}
