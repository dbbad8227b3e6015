package com.sydaza.sydaza.world.biome;

import com.sydaza.sydaza.worldgen.GlowingCavernBiome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public final class ModBiomes {
  /**
   * Holds constants only and is never instantiated.
   */
  private ModBiomes() {}

  /**
   * Every id lives in the sydaza namespace; each key needs a biome of the same path in the
   * data pack.
   */
  private static ResourceKey<Biome> key(String id) {
    return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("sydaza", id));
  }

  /**
   * Shares the key from GlowingCavernBiome, so both names refer to the same biome.
   */
  public static final ResourceKey<Biome> CAVERNE_LUMINEUSE = GlowingCavernBiome.KEY;
  public static final ResourceKey<Biome> FOURNAISE_PROFONDE = key("fournaise_profonde");
  public static final ResourceKey<Biome> CHAMPS_DE_BASALTE = key("champs_de_basalte");
  public static final ResourceKey<Biome> DELTA_DE_BRAISE = key("delta_de_braise");
  public static final ResourceKey<Biome> MARAIS_SPONGIEUX = key("marais_spongieux");
  public static final ResourceKey<Biome> FORET_DE_CHAMPIGNONS_GEANTS = key("foret_de_champignons_geants");
  public static final ResourceKey<Biome> GOUFFRE_DE_CRISTAL = key("gouffre_de_cristal");
  public static final ResourceKey<Biome> RUINES_BRULEES = key("ruines_brulees");

  /** Biome tags for the mycelial and igneous biome groups. */
  public static final TagKey<Biome> MYCILIAN_BIOMES =
      TagKey.create(Registries.BIOME,
          ResourceLocation.fromNamespaceAndPath("sydaza", "biomes_myciliens"));
  /**
   * Membership of both tags comes from data pack tag files with these ids, not from code here.
   */
  public static final TagKey<Biome> IGNEEN_BIOMES =
      TagKey.create(Registries.BIOME,
          ResourceLocation.fromNamespaceAndPath("sydaza", "biomes_igneens"));

  /** Initialises biome configuration, blocks and features. */
  public static void init() {
    BiomeConfig.register();
    BiomeBlocks.init();
    BiomeFeatures.init();
  }
}
