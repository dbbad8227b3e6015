package com.sydaza.sydaza.ores;

import java.util.function.Supplier;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Tiers d'outils des minerais, chacun réparé par son matériau propre.
 */
public enum OreTiers implements Tier {

    /**
     * Sporite and Braise Forgée are the two peoples' counterparts and share their stats, like
     * their armour materials; star iron, from the meteorites, is a step above and mines what
     * only netherite mines. The repair item is a supplier because enum constants initialise
     * before items are registered.
     */
    SPORITE(1200, 8.0F, 3.0F, 16, BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            () -> OreItems.CRISTAL_DE_SPORE.get()),
    BRAISE_FORGEE(1200, 8.0F, 3.0F, 16, BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            () -> OreItems.LINGOT_DE_BRAISE_FORGEE.get()),
    FER_STELLAIRE(1800, 9.0F, 3.5F, 15, BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            () -> OreItems.LINGOT_DE_FER_STELLAIRE.get());

    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;
    private final TagKey<Block> incorrectBlocks;
    private final Supplier<Item> repairItem;

    OreTiers(int uses, float speed, float damage, int enchantmentValue, TagKey<Block> incorrectBlocks,
             Supplier<Item> repairItem) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
        this.incorrectBlocks = incorrectBlocks;
        this.repairItem = repairItem;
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
        return this.incorrectBlocks;
    }

    @Override
    public int getEnchantmentValue() {
        return this.enchantmentValue;
    }

    @Override
    public Ingredient getRepairIngredient() {
        // Resolved on each call, so only once item registration has completed.
        return Ingredient.of(this.repairItem.get());
    }
}
