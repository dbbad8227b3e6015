// Stand-in for Minecraft 1.21.1's ExperienceOrb: plain, only what Sydaza calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Here award always spawns a fresh orb, where the game first merges into nearby orbs, and a touch
 * pays the full value, where the game first spends some on mending items.
 */
public class ExperienceOrb extends Entity {
    private int age;
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        setYRot((float) (random.nextDouble() * 360.0));
        this.value = value;
    }

    // Splits the amount into orbs of the game's sizes and adds them.
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int value = getExperienceValue(amount);
            amount -= value;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, value));
        }
    }

    public static int getExperienceValue(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
        for (int size : sizes) {
            if (amount >= size) return size;
        }
        return 1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public int getValue() {
        return value;
    }

    @Override
    public void tick() {
        super.tick();
        if (++age >= 6000) discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || player.takeXpDelay > 0) return;
        player.takeXpDelay = 2;
        player.take(this, 1);
        if (value > 0) player.giveExperiencePoints(value);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("Value", (short) value);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        value = tag.getShort("Value");
    }
}
