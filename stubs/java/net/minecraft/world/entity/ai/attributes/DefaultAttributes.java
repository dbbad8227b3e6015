// Stand-in for Minecraft 1.21.1's DefaultAttributes: plain, only what Sydaza calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

// Vanilla suppliers come from each entity class; mods add theirs through EntityAttributeCreationEvent (put).
public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaDone;

    private static synchronized void ensureVanilla() {
        if (vanillaDone) return;
        vanillaDone = true;
        // Only the types listed here get their own supplier, while the game maps every living
        // entity type.
        SUPPLIERS.put(EntityType.ARMOR_STAND, net.minecraft.world.entity.decoration.ArmorStand.createAttributes().build());
        SUPPLIERS.put(EntityType.CAVE_SPIDER, net.minecraft.world.entity.monster.CaveSpider.createAttributes().build());
        SUPPLIERS.put(EntityType.CHICKEN, net.minecraft.world.entity.animal.Chicken.createAttributes().build());
        SUPPLIERS.put(EntityType.COW, net.minecraft.world.entity.animal.Cow.createAttributes().build());
        SUPPLIERS.put(EntityType.EVOKER, net.minecraft.world.entity.monster.Evoker.createAttributes().build());
        SUPPLIERS.put(EntityType.GOAT, net.minecraft.world.entity.animal.goat.Goat.createAttributes().build());
        SUPPLIERS.put(EntityType.MAGMA_CUBE, net.minecraft.world.entity.monster.MagmaCube.createAttributes().build());
        SUPPLIERS.put(EntityType.MOOSHROOM, net.minecraft.world.entity.animal.Cow.createAttributes().build());
        SUPPLIERS.put(EntityType.PIG, net.minecraft.world.entity.animal.Pig.createAttributes().build());
        SUPPLIERS.put(EntityType.PILLAGER, net.minecraft.world.entity.monster.Pillager.createAttributes().build());
        SUPPLIERS.put(EntityType.PLAYER, net.minecraft.world.entity.player.Player.createAttributes().build());
        SUPPLIERS.put(EntityType.RABBIT, net.minecraft.world.entity.animal.Rabbit.createAttributes().build());
        SUPPLIERS.put(EntityType.SHEEP, net.minecraft.world.entity.animal.Sheep.createAttributes().build());
        SUPPLIERS.put(EntityType.SILVERFISH, net.minecraft.world.entity.monster.Silverfish.createAttributes().build());
        SUPPLIERS.put(EntityType.SKELETON, net.minecraft.world.entity.monster.AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.STRAY, net.minecraft.world.entity.monster.AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.SPIDER, net.minecraft.world.entity.monster.Spider.createAttributes().build());
        SUPPLIERS.put(EntityType.VEX, net.minecraft.world.entity.monster.Vex.createAttributes().build());
        SUPPLIERS.put(EntityType.VILLAGER, net.minecraft.world.entity.npc.Villager.createAttributes().build());
        SUPPLIERS.put(EntityType.VINDICATOR, net.minecraft.world.entity.monster.Vindicator.createAttributes().build());
        SUPPLIERS.put(EntityType.WANDERING_TRADER, net.minecraft.world.entity.npc.WanderingTrader.createAttributes().build());
        SUPPLIERS.put(EntityType.WITCH, net.minecraft.world.entity.monster.Witch.createAttributes().build());
        SUPPLIERS.put(EntityType.WITHER_SKELETON, net.minecraft.world.entity.monster.AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIE, net.minecraft.world.entity.monster.Zombie.createAttributes().build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        ensureVanilla();
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // A type with no supplier gets plain living attributes here, where the game returns null.
        return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
    }

    public static boolean hasSupplier(EntityType<?> type) {
        ensureVanilla();
        return SUPPLIERS.containsKey(type);
    }

    // Stand-in hook: NeoForge's EntityAttributeCreationEvent puts the mod's suppliers here.
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        ensureVanilla();
        SUPPLIERS.put(type, supplier);
    }
}
