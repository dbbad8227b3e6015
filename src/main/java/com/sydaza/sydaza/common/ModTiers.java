/*
 * Two tool tiers with identical durability, speed, damage and enchantability, differing only in
 * their repair item. Every Tier getter returns the value stored by the constructor.
 */
package com.sydaza.sydaza.common;

import java.util.function.Supplier;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Tiers d'outils des peuples mycilien et igneen, chacun réparé par son
 * matériau propre.
 */
public enum ModTiers implements Tier {

    /**
     * The repair item is a supplier, so ModItems entries are not touched while the enum
     * initializes; get() runs only when getRepairIngredient is called.
     */
    MYCILIEN(1000, 7.5F, 3.0F, 14, () -> ModItems.SPORE_SHARD.get()),
    IGNEEN(1000, 7.5F, 3.0F, 14, () -> ModItems.FORGE_EMBER.get());

    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;
    private final Supplier<Item> repairItem;

    ModTiers(int uses, float speed, float damage, int enchantmentValue,
             Supplier<Item> repairItem) {
        this.repairItem = repairItem;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
    }

    @Override
    public int getUses() {
        return this.uses;
    }

    @Override
    public float getSpeed() {
        return this.speed;
    }

    @Override
    public float getAttackDamageBonus() {
        return this.damage;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        // Both tiers use the vanilla diamond-tool tag, so they can harvest exactly the blocks a
        // diamond tool can.
        return BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
    }

    @Override
    public int getEnchantmentValue() {
        return this.enchantmentValue;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return Ingredient.of(this.repairItem.get());
    }
}
