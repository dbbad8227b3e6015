// Stand-in for Minecraft 1.21.1's DamageTypeTags: the vanilla tag keys Sydaza and the stand-in name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only some of the vanilla damage type tag keys; the game's class has more, such as
 * is_explosion and is_lightning.
 */
public final class DamageTypeTags {
    public static final TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_EFFECTS = create("bypasses_effects");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_SHIELD = create("bypasses_shield");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> IS_FALL = create("is_fall");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> IS_FREEZING = create("is_freezing");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> IS_PROJECTILE = create("is_projectile");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> NO_ANGER = create("no_anger");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> NO_KNOCKBACK = create("no_knockback");

    private DamageTypeTags() {}

    private static TagKey<net.minecraft.world.damagesource.DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    public static TagKey<net.minecraft.world.damagesource.DamageType> create(ResourceLocation name) {
        return TagKey.create(Registries.DAMAGE_TYPE, name);
    }
}
