package com.sydaza.sydaza.food;

import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.entity.SporeQueenEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Logique centrale du brouillard de spores : la fatigue est la même que la
 * source soit un nuage de spores ou le marais Spongieux, avec les mêmes
 * exemptions (effets protecteurs, masque, créatures fongiques).
 */
public final class SporeFog {

    /**
     * The biome is tested with is(), so the key must match the biome's registry id exactly.
     */
    public static final ResourceKey<Biome> SPONGY_MARSH = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("sydaza", "marais_spongieux"));

    public static final String CLOUD_TAG = "sydaza_spore_fog";
    /**
     * 100 ticks, 5 seconds. Each new application restarts the duration, so fatigue lasts while the
     * exposure goes on.
     */
    public static final int FATIGUE_TICKS = 100;

    private SporeFog() {}

    /** Vrai si l'entité est dans le marais Spongieux ou dans un nuage de spores. */
    public static boolean isInFog(Entity entity) {
        Level level = entity.level();
        // The biome is taken at eye height, not at the feet.
        BlockPos pos = BlockPos.containing(entity.getEyePosition());
        if (level.getBiome(pos).is(SPONGY_MARSH)) {
            return true;
        }
        return isInCloud(entity);
    }

    /** Vrai si l'entité est dans un nuage (AreaEffectCloud) de spores. */
    public static boolean isInCloud(Entity entity) {
        // Only clouds whose box comes within 12 blocks of the entity are seen, so a larger radius
        // is not fully detected at its rim.
        for (AreaEffectCloud cloud : entity.level().getEntitiesOfClass(AreaEffectCloud.class,
                entity.getBoundingBox().inflate(12.0), SporeFog::isSporeCloud)) {
            double dx = entity.getX() - cloud.getX();
            double dz = entity.getZ() - cloud.getZ();
            double radius = cloud.getRadius();
            // A vertical cylinder: horizontal distance within the radius, from 1 block below the
            // cloud to 3 above. Radius 3, dx 2, dz 2 gives 8 <= 9, inside.
            if (dx * dx + dz * dz <= radius * radius
                    && entity.getY() >= cloud.getY() - 1.0 && entity.getY() <= cloud.getY() + 3.0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSporeCloud(AreaEffectCloud cloud) {
        // A cloud with the spore blossom particle counts even without the tag.
        return cloud.getTags().contains(CLOUD_TAG)
                || cloud.getParticle().getType() == ParticleTypes.SPORE_BLOSSOM_AIR;
    }

    /** Nuage de spores : rayon, durée, fatigue — le tout appliqué par le nuage lui-même au tic. */
    public static AreaEffectCloud spawnCloud(ServerLevel level, Vec3 pos, float radius, int durationTicks, int amplifier) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, pos.x, pos.y, pos.z);
        cloud.setRadius(radius);
        cloud.setDuration(durationTicks);
        // No wait and no shrinking: the cloud acts at once and keeps its radius for its whole
        // duration.
        cloud.setWaitTime(0);
        cloud.setRadiusPerTick(0f);
        cloud.setParticle(ParticleTypes.SPORE_BLOSSOM_AIR);
        cloud.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, FATIGUE_TICKS, amplifier));
        // The tag lets isSporeCloud recognise this cloud whatever its particle.
        cloud.addTag(CLOUD_TAG);
        level.addFreshEntity(cloud);
        return cloud;
    }

    /** Masque anti-spores : tête (armure) ou un emplacement Curios. */
    public static boolean hasMask(LivingEntity entity) {
        if (entity.getItemBySlot(EquipmentSlot.HEAD).is(FoodTags.SPORE_MASKS)) {
            return true;
        }
        // With no Curios inventory, the result is false.
        return CuriosApi.getCuriosInventory(entity)
                .map(inv -> inv.isEquipped(stack -> stack.is(FoodTags.SPORE_MASKS)))
                .orElse(false);
    }

    /** Les natifs du brouillard ne le respirent pas. */
    public static boolean isAtHome(LivingEntity entity) {
        return entity instanceof MycilianEntity || entity instanceof SporeQueenEntity
                || entity.getType().is(FoodTags.SPORE_IMMUNE);
    }

    /** Vrai si l'entité est protégée (effet, masque ou natif du brouillard). */
    public static boolean isProtected(LivingEntity entity) {
        return entity.hasEffect(ModEffects.SPORES)
                || entity.hasEffect(ModEffects.SPORE_WARD)
                || hasMask(entity)
                || isAtHome(entity);
    }

    /** L'entité respire les spores et s'épuise (sauf exemptions). */
    public static void breathe(LivingEntity entity) {
        // Effects are applied on the server only; spectators never tire.
        if (entity.level().isClientSide || isProtected(entity) || entity.isSpectator()) {
            return;
        }
        entity.addEffect(new MobEffectInstance(ModEffects.FUNGAL_FATIGUE, FATIGUE_TICKS, 0, true, true));
    }
}
