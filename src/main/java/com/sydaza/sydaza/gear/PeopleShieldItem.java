package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;

import org.joml.Vector3f;

/**
 * Le bouclier d'un camp : réparé avec la matière de ce camp, il riposte contre l'attaquant à sa
 * manière.
 */
public class PeopleShieldItem extends ShieldItem {

    /** La durabilité des boucliers de camp. */
    public static final int DURABILITY = 420;

    /**
     * RGB components in 0..1 for the spore dust.
     */
    private static final Vector3f SPORE_COLOR = new Vector3f(0.3F, 0.86F, 0.74F);

    private final Faction faction;

    public PeopleShieldItem(Faction faction, Item.Properties properties) {
        super(properties);
        this.faction = faction;
    }

    public Faction faction() {
        return faction;
    }

    /** Éclat de spore pour le bouclier mycilien, braise de forge pour l'igneen. */
    @Override
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        // Any faction other than MYCILIAN is repaired with forge ember.
        return repair.is(faction == Faction.MYCILIAN ? ModItems.SPORE_SHARD.get() : ModItems.FORGE_EMBER.get());
    }

    /**
     * La riposte contre l'attaquant : poison et lenteur pour le bouclier mycilien, feu pour
     * l'igneen.
     */
    public void riposte(ServerLevel level, LivingEntity blocker, LivingEntity attacker) {
        double x = attacker.getX();
        // Particles and sound center on the attacker's mid-height.
        double y = attacker.getY() + attacker.getBbHeight() * 0.5D;
        double z = attacker.getZ();

        if (faction == Faction.MYCILIAN) {
            // Un nuage de spores : la toxine, et la lenteur avec.
            attacker.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), blocker);
            attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), blocker);
            level.sendParticles(new DustParticleOptions(SPORE_COLOR, 1.4F), x, y, z, 24, 0.5D, 0.5D, 0.5D, 0.02D);
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, x, y, z, 16, 0.6D, 0.4D, 0.6D, 0.01D);
            // A null player means every nearby player hears it, the blocker included.
            level.playSound(null, attacker.blockPosition(), SoundEvents.PUFFER_FISH_BLOW_OUT, SoundSource.PLAYERS, 0.8F, 1.3F);
        } else {
            // La braise : l'attaquant prend feu.
            attacker.igniteForSeconds(4F);
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 20, 0.4D, 0.5D, 0.4D, 0.04D);
            level.sendParticles(ParticleTypes.LAVA, x, y, z, 4, 0.3D, 0.3D, 0.3D, 0.0D);
            level.playSound(null, attacker.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.7F, 1.2F);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.sydaza."
                + (faction == Faction.MYCILIAN ? "bouclier_mycilien" : "bouclier_igneen"))
                .withStyle(ChatFormatting.GOLD));
    }
}
