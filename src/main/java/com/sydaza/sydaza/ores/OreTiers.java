package com.sydaza.sydaza.ores;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;

/**
 * Tiers d'outils des minerais, chacun réparé par son matériau propre.
 *
 * <p>Sporite and Braise Forgée are the two peoples' counterparts and share their stats, like
 * their armour materials; star iron, from the meteorites, is a step above and mines what only
 * netherite mines. The repair ingredient is a supplier because the tiers are built before items
 * are registered.
 */
public final class OreTiers {

    public static final Tier SPORITE = new SimpleTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1200, 8.0F, 3.0F, 16,
            () -> Ingredient.of(OreItems.CRISTAL_DE_SPORE.get()));
    public static final Tier BRAISE_FORGEE = new SimpleTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1200, 8.0F, 3.0F, 16,
            () -> Ingredient.of(OreItems.LINGOT_DE_BRAISE_FORGEE.get()));
    public static final Tier FER_STELLAIRE = new SimpleTier(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 1800, 9.0F, 3.5F, 15,
            () -> Ingredient.of(OreItems.LINGOT_DE_FER_STELLAIRE.get()));

    private OreTiers() {}
}
