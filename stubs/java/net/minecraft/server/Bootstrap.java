// Stand-in for Minecraft 1.21.1's Bootstrap: touches the vanilla content classes once so that they register.
package net.minecraft.server;

/**
 * Loads each listed content class once, with initialisation, so that its static registrations run;
 * classes missing from the class path are skipped silently, and the game's registry freezing and
 * checks are not done here.
 */
public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {}

    public static void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        String[] classes = {
                "net.minecraft.sounds.SoundEvents",
                "net.minecraft.core.component.DataComponents",
                "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.item.alchemy.Potions",
                "net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.inventory.MenuType",
                "net.minecraft.world.item.crafting.RecipeType",
                "net.minecraft.world.item.crafting.RecipeSerializer",
                "net.minecraft.world.level.levelgen.feature.Feature",
                "net.minecraft.world.item.CreativeModeTabs",
                "net.minecraft.world.level.gameevent.GameEvent",
                "net.minecraft.world.level.biome.Biome",
                "net.minecraft.world.level.levelgen.placement.PlacementModifierType",
                "net.minecraft.world.damagesource.DamageType",
                "net.minecraft.world.item.enchantment.Enchantment",
                "net.minecraft.world.level.biome.Biome",
                "net.minecraft.world.level.storage.loot.LootTable",
                "net.minecraft.world.level.levelgen.feature.ConfiguredFeature",
                "net.minecraft.world.level.levelgen.placement.PlacedFeature",
                "net.minecraft.world.level.levelgen.structure.Structure",
                "net.minecraft.world.level.levelgen.structure.StructureSet",
                "net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool",
                "net.minecraft.world.level.block.entity.BannerPattern",
        };
        for (String name : classes) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // this stand-in has no such content class
            }
        }
    }

    public static boolean isBootstrapped() { return isBootstrapped; }
}
