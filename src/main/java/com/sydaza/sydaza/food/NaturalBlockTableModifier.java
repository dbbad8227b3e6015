/*
 * Global loot modifier that adds the rolls of an extra loot table only when the block at the loot
 * origin is not recorded as player-placed by PlacedBlocks. It reuses the parent's table-adding
 * logic and only gates when that logic runs. Its JSON form is read through CODEC, and codec()
 * hands back the copy registered in FoodRegistries.
 */
package com.sydaza.sydaza.food;

import com.sydaza.sydaza.skills.PlacedBlocks;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.AddTableLootModifier;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

/**
 * Modificateur de butin « ajouter la table seulement si le bloc n'a pas été
 * posé par le joueur ».
 *
 * <p>L'état « posé » se lit via
 * {@link com.sydaza.sydaza.skills.PlacedBlocks#isPlaced}.
 */
public class NaturalBlockTableModifier extends AddTableLootModifier {

    /**
     * The JSON has the same two fields as the parent add-table modifier: a "conditions" array and
     * a "table" loot-table key.
     */
    public static final MapCodec<NaturalBlockTableModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            IGlobalLootModifier.LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(m -> m.conditions),
            ResourceKey.codec(Registries.LOOT_TABLE).fieldOf("table").forGetter(AddTableLootModifier::table)
    ).apply(inst, NaturalBlockTableModifier::new));

    public NaturalBlockTableModifier(LootItemCondition[] conditions, ResourceKey<LootTable> table) {
        super(conditions, table);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // When there is no origin, for example loot not rolled at a position, the extra table is
        // skipped entirely.
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        // BlockPos.containing floors each coordinate, so an origin of (10.5, 64.5, -3.5) looks up
        // block (10, 64, -4).
        if (origin != null && !PlacedBlocks.isPlaced(context.getLevel(), BlockPos.containing(origin))) {
            return super.doApply(generatedLoot, context);
        }
        // Placed blocks, or a missing origin, get the base loot back unchanged.
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        // Returns the codec registered in FoodRegistries, which identifies this modifier type when
        // the data is loaded.
        return FoodRegistries.NATURAL_BLOCK_TABLE.get();
    }
}
