// Stand-in for Minecraft 1.21.1's FishingHook: plain, only what Sydaza calls.
package net.minecraft.world.entity.projectile;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

// Plain: the bobber sits where it was cast; no fish bite on their own. Retrieving it reels in a hooked entity.
public class FishingHook extends Projectile {
    private final int luck;
    private final int lureSpeed;
    @Nullable
    private Entity hookedIn;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        this(type, level, 0, 0);
    }

    private FishingHook(EntityType<? extends FishingHook> type, Level level, int luck, int lureSpeed) {
        super(type, level);
        this.luck = Math.max(0, luck);
        this.lureSpeed = Math.max(0, lureSpeed);
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.FISHING_BOBBER, level, luck, lureSpeed);
        setOwner(player);
        moveTo(player.getX(), player.getEyeY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Nullable
    public Player getPlayerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }

    @Nullable
    public Entity getHookedIn() {
        return hookedIn;
    }

    public void setHookedIn(@Nullable Entity entity) {
        this.hookedIn = entity;
    }

    public int retrieve(ItemStack rod) {
        Player player = getPlayerOwner();
        if (level().isClientSide() || player == null) return 0;
        int damage = 0;
        if (hookedIn != null) {
            // This stub posts the event for a hooked entity, with no loot, and ignores its result,
            // while NeoForge posts it only for a caught fish and honours cancelling; Minecraft
            // also uses 3, not 5, for a hooked item.
            NeoForge.EVENT_BUS.post(new ItemFishedEvent(List.of(), 5, this));
            pullEntity(hookedIn);
            damage = 5;
        }
        discard();
        return damage;
    }

    protected void pullEntity(Entity entity) {
        Entity owner = getOwner();
        if (owner != null) {
            entity.setDeltaMovement(entity.getDeltaMovement().add(owner.position().subtract(position()).scale(0.1)));
        }
    }

    public int getLuck() {
        return luck;
    }

    public int getLureSpeed() {
        return lureSpeed;
    }
}
