package com.sydaza.sydaza.world.biome;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reglages du monde vivant : les biomes (et leur region TerraBlender) et les
 * escarmouches. Fichier {@code sydaza-biomes.toml}.
 *
 * <p><b>Region de biomes</b> — {@code region_weight} regle le poids de la region
 * Sydaza face aux regions vanilla (qui pesent 10). A poids 0 aucun biome
 * souterrain Sydaza n'apparait dans un nouveau monde. Lu <b>au lancement du
 * jeu</b> : changement = redemarrer le jeu. Ne touche <b>que les nouveaux
 * chunks</b>.
 *
 * <p><b>Escarmouches</b> — chance tiree toutes les 30 secondes a proximite des
 * joueurs dans les ruines brulees et sur les zones de contact (frontiere d'un
 * biome mycilien et d'un biome igneen, ou entre une colonie myciliene et une
 * base igneenne), avec un delai minimal par joueur et un nombre maximal
 * d'escarmouches simultanees.
 */
public final class BiomeConfig {
    /**
     * Both values are built together once, in the static block below.
     */
    public static final BiomeConfig INSTANCE;
    public static final ModConfigSpec SPEC;

    public final ModConfigSpec.IntValue regionWeight;

    public final ModConfigSpec.BooleanValue biomeSpawns;

    public final ModConfigSpec.BooleanValue skirmishesEnabled;
    public final ModConfigSpec.DoubleValue skirmishChanceRuins;
    public final ModConfigSpec.DoubleValue skirmishChanceContact;
    public final ModConfigSpec.IntValue skirmishCooldownTicks;
    public final ModConfigSpec.IntValue skirmishMaxActive;

    static {
        // configure runs the constructor against the builder, so each field holds its config value
        // and the spec records it.
        Pair<BiomeConfig, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(BiomeConfig::new);
        INSTANCE = pair.getLeft();
        SPEC = pair.getRight();
    }

    private BiomeConfig(ModConfigSpec.Builder b) {
        // Every push needs a matching pop. Keys are stored under sections, for example
        // biomes.region_weight and skirmishes.max_active.
        b.push("biomes");
        // gameRestart marks the value as read only at launch. The default of 3 against vanilla's
        // 10 makes the region rarer than each vanilla region. The allowed range is 0 to 50.
        regionWeight = b.comment(
                        "Poids de la region Sydaza dans TerraBlender (les regions vanilla pesent 10 par defaut)."
                        + " 0 = aucun biome souterrain Sydaza dans les nouveaux mondes. Lu au lancement du"
                        + " jeu : relancer le jeu apres un changement. Ne change que les nouveaux chunks.")
                .translation("sydaza.config.biomes.region_weight")
                .gameRestart().defineInRange("region_weight", 3, 0, 50);
        biomeSpawns = b.comment(
                        "Fait apparaitre les creatures propres aux biomes (golems de scories dans la fournaise,"
                        + " sporelins dans la foret et le marais...).")
                .translation("sydaza.config.biomes.biome_spawns")
                .define("biome_spawns", true);
        b.pop();

        b.push("skirmishes");
        skirmishesEnabled = b.comment(
                        "Escarmouches entre guerriers myciliens et igneens dans les ruines brulees et"
                        + " aux frontieres des deux peuples.")
                .translation("sydaza.config.biomes.skirmishes")
                .define("enabled", true);
        // This is a probability per 30-second roll, from 0.0 to 1.0. The default of 0.10 means
        // about one roll in ten.
        skirmishChanceRuins = b.comment(
                        "Chance, toutes les 30 secondes, qu'une escarmouche eclate pres d'un joueur dans les ruines brulees.")
                .translation("sydaza.config.biomes.skirmish_chance_ruins")
                .defineInRange("chance_ruins", 0.10, 0.0, 1.0);
        skirmishChanceContact = b.comment(
                        "Chance, toutes les 30 secondes, qu'une escarmouche eclate pres d'un joueur sur une "
                        + "zone de contact (frontiere d'un biome mycilien et d'un biome igneen, ou entre une "
                        + "colonie myciliene et une base igneenne).")
                .translation("sydaza.config.biomes.skirmish_chance_contact")
                .defineInRange("chance_contact", 0.05, 0.0, 1.0);
        // The default of 18000 ticks is 15 minutes. The range runs from 1200 ticks (1 minute) to
        // 720000 ticks (10 hours).
        skirmishCooldownTicks = b.comment(
                        "Delai minimal (en ticks) entre deux escarmouches autour d'un meme joueur. 20 ticks = 1 seconde.")
                .translation("sydaza.config.biomes.skirmish_cooldown")
                .defineInRange("cooldown_ticks", 18000, 1200, 720000);
        // This cap counts skirmishes across the whole server, not per player.
        skirmishMaxActive = b.comment("Nombre maximal d'escarmouches en cours en meme temps sur le serveur.")
                .translation("sydaza.config.biomes.skirmish_max_active")
                .defineInRange("max_active", 3, 1, 20);
        b.pop();
    }

    /**
     * Registers a COMMON config, so both client and server load the file. It must run while this
     * mod's container is the active one during loading.
     */
    static void register() {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC, "sydaza-biomes.toml");
    }
}
