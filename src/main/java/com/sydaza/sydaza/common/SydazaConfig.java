/*
 * Builds the mod's common configuration spec and keeps the single object whose value fields the
 * rest of the mod reads. The static block first runs a migration, then hands the private
 * constructor to ModConfigSpec.Builder.configure. That call returns the filled instance together
 * with the finished spec. The constructor defines each TOML section in file order with
 * push/define/pop, partly inline and partly through the define* methods, which share small
 * factories for keys of the same shape. Before the meteorite keys are defined,
 * migrateMeteoriteDefaults rewrites old default values straight in the file on disk. The static
 * readers fall back to a key's default while the spec is not loaded, and roll turns a rarity and a
 * frequency multiplier into one random test.
 */
package com.sydaza.sydaza.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.sydaza.sydaza.Sydaza;
import com.sydaza.sydaza.common.config.ConfigMigration;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.util.RandomSource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration commune du mod (config/sydaza-common.toml).
 * Tout ce qui est réglable vit ici : ce que le monde génère, les événements
 * du monde, la difficulté des boss, les raids, la protection des colonies.
 */
public final class SydazaConfig {

    /**
     * Assigned once in the static block. Every value field below is reached through this object,
     * so its fields only exist once class initialization has finished.
     */
    public static final SydazaConfig INSTANCE;
    /**
     * The spec built from the same builder as INSTANCE. Until it is loaded, calling get on any
     * value field throws IllegalStateException, which is why the static readers below catch that
     * exception.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Migration des anciens fichiers de config avant de construire la spec.
        ConfigMigration.migrate();
        // configure calls the constructor with the builder, then builds the spec and returns both
        // as a pair. Every define call in the constructor therefore runs during class
        // initialization, after the migration above.
        Pair<SydazaConfig, ModConfigSpec> pair =
                new ModConfigSpec.Builder().configure(SydazaConfig::new);
        INSTANCE = pair.getLeft();
        SPEC = pair.getRight();
    }

    // --- Vein miner ---
    public final ModConfigSpec.IntValue veinMinerMaxSize;
    /**
     * A chance per level between 0.0 and 1.0. The range check on this key keeps it within
     * probability bounds, not a percentage.
     */
    public final ModConfigSpec.DoubleValue veinEchoChancePerLevel;
    // --- Meteorites ---
    public final ModConfigSpec.IntValue meteoriteCheckIntervalTicks;
    /**
     * Both chances are plain probabilities in 0.0..1.0. The shower chance is documented as drawn
     * once per night, not once per check interval.
     */
    public final ModConfigSpec.DoubleValue meteoriteTriggerChance;
    public final ModConfigSpec.DoubleValue meteorShowerTriggerChance;
    public final ModConfigSpec.IntValue meteoriteMinTicksBetween;
    // --- Skills ---
    public final ModConfigSpec.IntValue skillXpBaseCost;
    public final ModConfigSpec.IntValue skillXpPerLevel;
    // --- Lottery ---
    public final ModConfigSpec.IntValue lotteryNothingChancePercent;
    // --- Colonies ---
    public final ModConfigSpec.BooleanValue colonyAttacksEnabled;
    public final ModConfigSpec.BooleanValue enemyPeopleRaidsEnabled;
    public final ModConfigSpec.IntValue colonyAttackIntervalTicks;
    public final ModConfigSpec.IntValue colonyRespawnDelayTicks;
    public final ModConfigSpec.IntValue colonyAngerTicks;
    public final ModConfigSpec.IntValue reputationLossPerHit;
    public final ModConfigSpec.IntValue reputationLossPerKill;
    public final ModConfigSpec.IntValue questCooldownDays;
    // --- Generation ---
    public ModConfigSpec.BooleanValue genColonies;
    public ModConfigSpec.BooleanValue genQueenLair, genIgneenFortresses, genWarCamps, genRaidRuins;
    public ModConfigSpec.BooleanValue genAbandonedMines, genBorderOutposts, genMeteorTemples;
    public ModConfigSpec.BooleanValue genRopeBridges, genGiantWells, genNomadRelays, genWormLabyrinths;
    public ModConfigSpec.BooleanValue genAncientSanctums;
    public ModConfigSpec.BooleanValue genCaveCaches, genOpenPits, genSunkenTemples, genBlacksmithShrines;
    public ModConfigSpec.BooleanValue genGlowingCaverns, genGiantOreSpheres, genLampisteHouses;
    public ModConfigSpec.BooleanValue genModOres;
    public ModConfigSpec.BooleanValue genOverworldAncientDebris, genEchoGeodes, genRichCaverns;
    public ModConfigSpec.BooleanValue genLavaCaverns, genFossilMeteorites;
    public ModConfigSpec.BooleanValue genVanillaOreVeins;
    // --- World events ---
    public final ModConfigSpec.BooleanValue meteoritesEnabled;
    public final ModConfigSpec.BooleanValue meteorShowersEnabled;
    public ModConfigSpec.BooleanValue tremorsEnabled;
    public ModConfigSpec.DoubleValue tremorsFrequency;
    public ModConfigSpec.BooleanValue sporeBloomEnabled;
    public ModConfigSpec.DoubleValue sporeBloomFrequency;
    public ModConfigSpec.BooleanValue eruptionsEnabled;
    public ModConfigSpec.DoubleValue eruptionsFrequency;
    public ModConfigSpec.BooleanValue legendaryMerchantEnabled;
    public ModConfigSpec.IntValue legendaryMerchantIntervalDays;
    public ModConfigSpec.BooleanValue caravansEnabled;
    public ModConfigSpec.IntValue caravanIntervalTicks;
    public ModConfigSpec.BooleanValue festivalsEnabled;
    public ModConfigSpec.IntValue festivalEveryCycles;
    public ModConfigSpec.BooleanValue questEventsEnabled;
    public ModConfigSpec.DoubleValue questEventsFrequency;
    // --- Bosses ---
    public ModConfigSpec.DoubleValue bossHealthMultiplier, bossDamageMultiplier;
    public ModConfigSpec.DoubleValue miniBossHealthMultiplier, miniBossDamageMultiplier;
    public ModConfigSpec.DoubleValue miniBossSpawnFrequency;
    // --- Raids ---
    public ModConfigSpec.DoubleValue raidWaveSizeMultiplier;
    public ModConfigSpec.BooleanValue raidUndead, raidBeasts, raidIllagers, raidDeepWorm;
    public ModConfigSpec.BooleanValue raidMeteors, raidCaveSpiders, raidMutiny;
    // --- Protection des colonies ---
    public ModConfigSpec.BooleanValue colonyProtectionEnabled;
    public ModConfigSpec.IntValue colonyProtectionRadius;

    /**
     * Every push must be matched by a pop. The order of calls here is the order of sections and
     * keys written to sydaza-common.toml. This constructor is only reached through configure
     * in the static block.
     */
    private SydazaConfig(ModConfigSpec.Builder b) {
        // Vein miner
        b.push("vein_miner");
        // The default is 320. The spec treats any file value outside 16..2000 as invalid, so this
        // number is always within those bounds once it is loaded.
        this.veinMinerMaxSize = b
                .comment("Plafond absolu de blocs casses en une fois par le vein miner. La taille "
                        + "reelle depend des competences de filon du joueur.")
                .translation("sydaza.config.vein_miner_max_size")
                .defineInRange("max_vein_size", 320, 16, 2000);
        this.veinEchoChancePerLevel = b
                .comment("Chance (par niveau d'Echo du Filon) de rembourser la durabilite "
                        + "d'un bloc du filon.")
                .translation("sydaza.config.vein_echo_chance_per_level")
                .defineInRange("vein_echo_chance_per_level", 0.15, 0.0, 1.0);
        b.pop();

        // Meteorites (remplace d'abord les anciens defauts encore presents dans le fichier).
        migrateMeteoriteDefaults();
        b.push("meteorites");
        // With the default of 12000 ticks (half a day), the documented +-50 % gives draws between
        // 6000 and 18000 ticks apart.
        this.meteoriteCheckIntervalTicks = b
                .comment("Intervalle moyen (en ticks, +-50 % au hasard) entre deux tirages au "
                        + "sort d'une meteorite classique. 20 ticks = 1 seconde, 24000 = une "
                        + "journee.")
                .translation("sydaza.config.meteorite_check_interval_ticks")
                .defineInRange("check_interval_ticks", 12000, 200, 240000);
        this.meteoriteTriggerChance = b
                .comment("Chance de declenchement d'une meteorite a chaque tirage (par defaut : "
                        + "environ une meteorite toutes les 3 a 4 journees).")
                .translation("sydaza.config.meteorite_trigger_chance")
                .defineInRange("trigger_chance", 0.20, 0.0, 1.0);
        this.meteorShowerTriggerChance = b
                .comment("Chance, tiree une seule fois par nuit, de declencher une Nuit de "
                        + "Meteores (jamais deux a moins de 5 journees d'ecart).")
                .translation("sydaza.config.meteor_shower_trigger_chance")
                .defineInRange("shower_trigger_chance", 0.04, 0.0, 1.0);
        // The range runs from 0, meaning no minimum gap, up to 720000 ticks (thirty days). The
        // default of 24000 is one in-game day.
        this.meteoriteMinTicksBetween = b
                .comment("Delai minimal (en ticks) entre deux meteorites classiques (et apres "
                        + "une Nuit de Meteores). 24000 = une journee.")
                .translation("sydaza.config.meteorite_min_ticks_between")
                .defineInRange("min_ticks_between", 24000, 0, 720000);
        // Defined inside the meteorites section, so the full file path is meteorites.enabled. This
        // is the same key name the world event sections use under their own sections.
        this.meteoritesEnabled = b
                .comment("Chutes de meteorites classiques (cratere, minerai meteorique, "
                        + "coeur de meteorite).")
                .translation("sydaza.config.meteorites_enabled")
                .define("enabled", true);
        this.meteorShowersEnabled = b
                .comment("Nuits de Meteores (pluie de meteorites la nuit).")
                .translation("sydaza.config.meteor_showers_enabled")
                .define("showers_enabled", true);
        b.pop();

        // Skills
        b.comment("XP des competences : cout des premiers niveaux (section [prospector_levels] "
                        + "avant la 1.1.0, reprise automatiquement).")
                .translation("sydaza.configuration.skills")
                .push("skills");
        // With the defaults of 40 and 20, going from level 0 to 1 costs 40 XP. The extra cost
        // added by xp_per_level is not computed here.
        this.skillXpBaseCost = b
                .comment("XP necessaire pour passer du niveau 0 au niveau 1 d'une categorie de "
                        + "competences (le combat en demande une fois et demie plus).")
                .translation("sydaza.config.skills.xp_base_cost")
                .defineInRange("xp_base_cost", 40, 1, 1000);
        this.skillXpPerLevel = b
                .comment("XP supplementaire requise par niveau au-dela du premier.")
                .translation("sydaza.config.skills.xp_per_level")
                .defineInRange("xp_per_level", 20, 0, 500);
        b.pop();

        // Lottery
        b.push("lottery");
        // An integer percentage from 0 to 100. The default of 70 means seven tickets in ten pay
        // nothing.
        this.lotteryNothingChancePercent = b
                .comment("Pourcentage de chance qu'un Billet de Loterie ne rapporte rien.")
                .translation("sydaza.config.lottery_nothing_chance_percent")
                .defineInRange("nothing_chance_percent", 70, 0, 100);
        b.pop();

        // Colonies
        b.comment("Colonies des deux peuples (Myciliens et Igneens) : raids, habitants, "
                        + "reputation et quetes (section [mycilian_colony] avant la 1.1.0, "
                        + "reprise automatiquement).")
                .translation("sydaza.configuration.colonies")
                .push("colonies");
        this.colonyAttacksEnabled = b
                .comment("Si active, des monstres attaquent de temps en temps une colonie "
                        + "(Mycilienne ou Igneenne) quand un joueur est a proximite.")
                .translation("sydaza.config.colony_attacks_enabled")
                .define("attacks_enabled", true);
        this.enemyPeopleRaidsEnabled = b
                .comment("Si active, quand une base du peuple ennemi est connue a moins de "
                        + "3000 blocs, les attaques sur une colonie sont menees par ce peuple "
                        + "(armee Igneenne ou bande de guerre Mycilienne) plutot que par des "
                        + "monstres. Anciennement igneen_raids_enabled.")
                .translation("sydaza.config.colonies.enemy_people_raids_enabled")
                .define("enemy_people_raids_enabled", true);
        // The default is 20*60*40 = 48000 ticks (40 minutes, two in-game days). The floor is 60*20
        // = 1200 ticks, one minute.
        this.colonyAttackIntervalTicks = b
                .comment("Delai minimum (en ticks) entre deux attaques sur une meme colonie "
                        + "(un delai aleatoire du meme ordre s'y ajoute). 24000 ticks = 1 jour.")
                .translation("sydaza.config.colony_attack_interval_ticks")
                .defineInRange("attack_interval_ticks", 20 * 60 * 40, 60 * 20, 2_000_000);
        // The default is 20*60*20 = 24000 ticks, one in-game day. The floor is 200 ticks, ten
        // seconds.
        this.colonyRespawnDelayTicks = b
                .comment("Temps (en ticks) avant qu'un habitant mort soit remplace.")
                .translation("sydaza.config.colony_respawn_delay_ticks")
                .defineInRange("respawn_delay_ticks", 20 * 60 * 20, 200, 2_000_000);
        // The default is 20*60 = 1200 ticks, one minute of hostility. The floor is 20 ticks, one
        // second.
        this.colonyAngerTicks = b
                .comment("Duree (en ticks) pendant laquelle toute la colonie reste hostile "
                        + "apres qu'un habitant a ete frappe.")
                .translation("sydaza.config.colony_anger_ticks")
                .defineInRange("anger_ticks", 20 * 60, 20, 200_000);
        this.reputationLossPerHit = b
                .comment("Reputation perdue chaque fois que vous frappez un habitant "
                        + "d'une colonie (aupres de son peuple).")
                .translation("sydaza.config.reputation_loss_per_hit")
                .defineInRange("reputation_loss_per_hit", 15, 0, 200);
        this.reputationLossPerKill = b
                .comment("Reputation perdue en tuant un habitant d'une colonie "
                        + "(aupres de son peuple).")
                .translation("sydaza.config.reputation_loss_per_kill")
                .defineInRange("reputation_loss_per_kill", 40, 0, 200);
        // The range is 0..30. Zero is a valid value and, per its comment, removes the wait
        // entirely.
        this.questCooldownDays = b
                .comment("Nombre de jours de jeu a attendre entre deux quetes de l'Ancien "
                        + "(0 = aucune attente).")
                .translation("sydaza.config.quest_cooldown_days")
                .defineInRange("quest_cooldown_days", 1, 0, 30);
        b.pop();

        // The remaining sections are written after [colonies] in this order. Each method pushes
        // and pops its own section, so the builder is back at the root between calls. One missing
        // pop would nest every later section inside the earlier one.
        defineGeneration(b);
        defineWorldEvents(b);
        defineBosses(b);
        defineRaids(b);
        defineColonyProtection(b);
    }

    // --- Construction de la spec (rangée par sections dans le toml) ---

    private ModConfigSpec.BooleanValue gen(ModConfigSpec.Builder b, String key, String desc) {
        // Every switch defined here defaults to true and uses its key both as the file key and as
        // the suffix of its translation key. For example, "colonies" becomes generation.colonies
        // with the translation key sydaza.config.generation.colonies.
        return b.comment(desc).translation("sydaza.config.generation." + key).define(key, true);
    }

    /** Switch de génération JSON (biome modifier) : relu au chargement du monde. */
    private ModConfigSpec.BooleanValue genJson(ModConfigSpec.Builder b, String key, String desc) {
        // Same key shape as gen, but one sentence is appended to the description and the value is
        // marked worldRestart. A change to these keys therefore only takes effect after the world
        // is reloaded.
        return b.comment(desc + " Lu au chargement du monde (biome modifier) : "
                        + "recharger le monde apres un changement.")
                .translation("sydaza.config.generation." + key)
                .worldRestart()
                .define(key, true);
    }

    /**
     * key only feeds the translation key. The file key is always "enabled", so this must be called
     * right after section() has pushed a subsection. For example, tremors gives
     * world_events.tremors.enabled.
     */
    private ModConfigSpec.BooleanValue enabled(ModConfigSpec.Builder b, String key, String desc) {
        return b.comment(desc)
                .translation("sydaza.config.world_events." + key + ".enabled")
                .define("enabled", true);
    }

    /**
     * Every event frequency defaults to 1.0 and is limited to 0.05..10.0. Zero is not allowed, so
     * turning an event off goes through its enabled switch instead.
     */
    private ModConfigSpec.DoubleValue frequency(ModConfigSpec.Builder b, String key) {
        return b.comment("Multiplicateur de frequence (1.0 = normal, 2.0 = deux fois plus "
                        + "souvent, 0.5 = deux fois moins).")
                .translation("sydaza.config.world_events." + key + ".frequency")
                .defineInRange("frequency", 1.0, 0.05, 10.0);
    }

    /**
     * This opens a section without closing it, so the caller must pop after defining its keys. The
     * resulting translation key looks like "sydaza.configuration.world_events.tremors".
     */
    private void section(ModConfigSpec.Builder b, String fileSection, String key, String desc) {
        // fileSection only goes into the translation key. The push uses key alone and nests it
        // under whatever section is currently open. For example, "world_events", "tremors" gives
        // sydaza.configuration.world_events.tremors.
        b.comment(desc)
                .translation("sydaza.configuration." + fileSection + "." + key)
                .push(key);
    }

    /**
     * The first switches use gen and are read at runtime. From mod_ores on, they use genJson,
     * which requires a world reload.
     */
    private void defineGeneration(ModConfigSpec.Builder b) {
        b.comment("Generation du monde : chaque element du mod peut etre desactive. Seuls "
                        + "les nouveaux chunks sont concernes (ce qui est deja genere reste). "
                        + "La quete finale construit quand meme un sanctuaire de l'Ancien si "
                        + "besoin.")
                .push("generation");
        // Each call below adds one key under [generation], in the order written. Every one
        // defaults to true.
        this.genColonies = gen(b, "colonies",
                "Colonies et villages des deux peuples (hameaux, villages, grands villages "
                        + "et leurs ruines).");
        this.genQueenLair = gen(b, "queen_lair",
                "Repaire de la Reine Fongique (siege du boss mycilien).");
        this.genIgneenFortresses = gen(b, "igneen_fortresses",
                "Forteresses igneennes (siege du Seigneur de Forge, boss igneen).");
        this.genWarCamps = gen(b, "war_camps",
                "Bases de guerre : avant-postes igneens et camps de guerre myciliens.");
        this.genRaidRuins = gen(b, "raid_ruins",
                "Ruines de villages detruits par les raids.");
        this.genAbandonedMines = gen(b, "abandoned_mines",
                "Mines abandonnees des deux peuples.");
        this.genBorderOutposts = gen(b, "border_outposts",
                "Avant-postes frontaliers (tours de guet capturables des deux peuples).");
        this.genMeteorTemples = gen(b, "meteor_temples",
                "Temples meteoriques (autel de l'Avatar de Meteorite).");
        this.genRopeBridges = gen(b, "rope_bridges",
                "Ponts de corde au-dessus des gouffres.");
        this.genGiantWells = gen(b, "giant_wells",
                "Puits geants reliant certaines colonies a la surface.");
        this.genNomadRelays = gen(b, "nomad_relays",
                "Relais de nomades en surface (auberge, marchands, escalier vers les grottes). "
                        + "Remplace les anciens camps de nomades souterrains, qui ne sont plus "
                        + "generes.");
        this.genWormLabyrinths = gen(b, "worm_labyrinths",
                "Labyrinthes du Ver des Trefonds.");
        this.genAncientSanctums = gen(b, "ancient_sanctums",
                "Sanctuaires de l'Ancien generes naturellement (la quete finale en construit "
                        + "un si besoin).");
        this.genCaveCaches = gen(b, "cave_caches",
                "Caches scellees dans la roche (cartes au tresor).");
        this.genOpenPits = gen(b, "open_pits",
                "Fosses a ciel ouvert.");
        this.genSunkenTemples = gen(b, "sunken_temples",
                "Temples engloutis au fond des oceans.");
        this.genBlacksmithShrines = gen(b, "blacksmith_shrines",
                "Sanctuaires du forgeron en surface.");
        this.genGlowingCaverns = gen(b, "glowing_caverns",
                "Cavernes lumineuses sauvages (sans colonie).");
        this.genGiantOreSpheres = gen(b, "giant_ore_spheres",
                "Spheres geantes de minerai (Overworld, terres minieres, Nether).");
        this.genLampisteHouses = gen(b, "lampiste_houses",
                "Maison du Lampiste dans les villages vanilla (plaine, desert, savane, taiga, "
                        + "neige). Lu au demarrage du serveur.");
        this.genModOres = genJson(b, "mod_ores",
                "Filons des minerais du mod (sporite, pyrite de braise et leurs variantes "
                        + "endormies). Les minerais integres aux biomes Sydaza suivent le "
                        + "biome (region_weight dans sydaza-biomes.toml).");
        this.genOverworldAncientDebris = genJson(b, "overworld_ancient_debris",
                "Debris antiques profonds dans l'Overworld.");
        this.genEchoGeodes = genJson(b, "echo_geodes",
                "Geodes de cristal d'echo.");
        this.genRichCaverns = genJson(b, "rich_caverns",
                "Cavernes riches en minerai.");
        this.genLavaCaverns = genJson(b, "lava_caverns",
                "Cavernes de lave.");
        this.genFossilMeteorites = genJson(b, "fossil_meteorites",
                "Meteorites fossiles enfouies.");
        // Written inline rather than through genJson, which would append a second reload sentence
        // to this complete description. The translation key and the worldRestart flag are the same
        // as genJson would produce.
        this.genVanillaOreVeins = b
                .comment("Pack de donnees integre \"filons_vanilla\" : filons de minerais "
                        + "VANILLA moins nombreux mais plus gros (penses pour le minage en "
                        + "filon). A desactiver si un autre mod ou pack de donnees modifie "
                        + "les filons vanilla. Lu au chargement du monde : recharger le "
                        + "monde apres un changement.")
                .translation("sydaza.config.generation.vanilla_ore_veins")
                .worldRestart()
                .define("vanilla_ore_veins", true);
        // Closes [generation] so that defineWorldEvents starts again at the root.
        b.pop();
    }

    private void defineWorldEvents(ModConfigSpec.Builder b) {
        b.comment("Evenements du monde : chacun peut etre desactive et sa frequence reglee. "
                        + "Les meteorites sont dans la section [meteorites], les escarmouches "
                        + "dans sydaza-biomes.toml. Les regles de jeu (/gamerule "
                        + "sydazaTremors...) s'appliquent en plus.")
                .push("world_events");

        // Each event follows the same four steps: section pushes the subsection, enabled and
        // frequency (or an interval) define its keys, and pop closes it.
        section(b, "world_events", "tremors", "Tremblements souterrains.");
        this.tremorsEnabled = enabled(b, "tremors",
                "Tremblements de terre pres des joueurs sous terre (eboulements, "
                        + "filon mis a nu).");
        this.tremorsFrequency = frequency(b, "tremors");
        b.pop();

        section(b, "world_events", "spore_bloom", "Floraison des spores.");
        this.sporeBloomEnabled = enabled(b, "spore_bloom",
                "Floraison nocturne de champignons lumineux et de lucioles dans les grottes.");
        this.sporeBloomFrequency = frequency(b, "spore_bloom");
        b.pop();

        section(b, "world_events", "eruptions", "Eruptions de lave.");
        this.eruptionsEnabled = enabled(b, "eruptions",
                "Montees de lave dans les terres igneennes (jamais en Paisible).");
        this.eruptionsFrequency = frequency(b, "eruptions");
        b.pop();

        section(b, "world_events", "legendary_merchant", "Marchand legendaire.");
        this.legendaryMerchantEnabled = enabled(b, "legendary_merchant",
                "Visite du marchand nomade legendaire.");
        // This event has a day interval instead of a frequency multiplier. It runs from 1 to 100
        // days, with a default of 7.
        this.legendaryMerchantIntervalDays = b
                .comment("Nombre de jours de jeu entre deux visites du marchand legendaire.")
                .translation("sydaza.config.world_events.legendary_merchant.interval_days")
                .defineInRange("interval_days", 7, 1, 100);
        b.pop();

        section(b, "world_events", "caravans", "Caravanes.");
        this.caravansEnabled = enabled(b, "caravans",
                "Caravanes marchandes entre les colonies.");
        // The default is 20*60*40 = 48000 ticks (two days). The floor is 20*120 = 2400 ticks, two
        // minutes.
        this.caravanIntervalTicks = b
                .comment("Delai moyen (en ticks) entre deux departs de caravane d'une meme "
                        + "colonie (un delai aleatoire de la moitie s'y ajoute). 24000 ticks = "
                        + "1 jour.")
                .translation("sydaza.config.world_events.caravans.interval_ticks")
                .defineInRange("interval_ticks", 20 * 60 * 40, 20 * 120, 2_000_000);
        b.pop();

        section(b, "world_events", "festivals", "Fetes.");
        this.festivalsEnabled = enabled(b, "festivals",
                "Fetes du calendrier (Fete des Spores, Nuit des Forges, Fete des Lucioles). "
                        + "Une fete lancee par un admin a toujours lieu.");
        // An integer from 1 to 10. With 2, only every second 10-day cycle holds a festival.
        this.festivalEveryCycles = b
                .comment("Les fetes ont lieu un cycle de 10 jours sur N (1 = a chaque cycle, "
                        + "2 = un cycle sur deux...). La Fete des Lucioles suit le meme rythme "
                        + "sur ses cycles de 30 jours.")
                .translation("sydaza.config.world_events.festivals.every_cycles")
                .defineInRange("every_cycles", 1, 1, 10);
        b.pop();

        section(b, "world_events", "quest_events", "Evenements de quete.");
        this.questEventsEnabled = enabled(b, "quest_events",
                "Evenements aleatoires pres des colonies amies (enlevement, marchand "
                        + "attaque, eboulement de la mine).");
        this.questEventsFrequency = frequency(b, "quest_events");
        b.pop();

        // This second pop closes [world_events] itself, after every subsection has closed its own.
        b.pop();
    }

    private void defineBosses(ModConfigSpec.Builder b) {
        b.comment("Difficulte des boss (Reine Fongique, Seigneur de Forge, Ancien Corrompu, "
                        + "Avatar de Meteorite) et des mini-boss (Colosse de Sporite, Gardien "
                        + "de l'Enclume, Matriarche des Ours, Ver des Trefonds, Gardien des "
                        + "Cavernes). Les PV sont multiplies a l'apparition, les degats a "
                        + "chaque coup.")
                .push("bosses");
        // Every boss and mini-boss multiplier below shares the range 0.1..10.0 with a default of
        // 1.0, so a multiplier can reduce a stat but never reach zero.
        this.bossHealthMultiplier = b
                .comment("Multiplicateur des points de vie des boss, applique a leur "
                        + "apparition (Minecraft plafonne les PV a 1024).")
                .translation("sydaza.config.bosses.boss_health_multiplier")
                .defineInRange("boss_health_multiplier", 1.0, 0.1, 10.0);
        this.bossDamageMultiplier = b
                .comment("Multiplicateur des degats infliges par les boss "
                        + "(coups, sorts, projectiles).")
                .translation("sydaza.config.bosses.boss_damage_multiplier")
                .defineInRange("boss_damage_multiplier", 1.0, 0.1, 10.0);
        this.miniBossHealthMultiplier = b
                .comment("Multiplicateur des points de vie des mini-boss, applique a leur "
                        + "apparition.")
                .translation("sydaza.config.bosses.mini_boss_health_multiplier")
                .defineInRange("mini_boss_health_multiplier", 1.0, 0.1, 10.0);
        this.miniBossDamageMultiplier = b
                .comment("Multiplicateur des degats infliges par les mini-boss.")
                .translation("sydaza.config.bosses.mini_boss_damage_multiplier")
                .defineInRange("mini_boss_damage_multiplier", 1.0, 0.1, 10.0);
        // The only key in this section whose range starts at 0.0. That lets natural mini-boss
        // spawns be turned off completely.
        this.miniBossSpawnFrequency = b
                .comment("Frequence des apparitions naturelles des mini-boss pres des "
                        + "joueurs sous terre (1.0 = normal, 0 = jamais). Au-dessus de 1, "
                        + "le repos de 3 jours d'une zone raccourcit d'autant. Les gardiens "
                        + "des structures ne sont pas concernes.")
                .translation("sydaza.config.bosses.mini_boss_spawn_frequency")
                .defineInRange("mini_boss_spawn_frequency", 1.0, 0.0, 10.0);
        b.pop();
    }

    private void defineRaids(ModConfigSpec.Builder b) {
        b.comment("Raids sur les colonies. L'activation generale, l'intervalle entre deux "
                        + "attaques et les armees du peuple ennemi sont dans la section "
                        + "[colonies] (attacks_enabled, attack_interval_ticks, "
                        + "enemy_people_raids_enabled).")
                .push("raids");
        // The range is 0.25..4.0. With 0.5, waves would have half as many attackers, and with 4.0,
        // four times as many.
        this.raidWaveSizeMultiplier = b
                .comment("Multiplicateur du nombre d'assaillants par vague.")
                .translation("sydaza.config.raids.wave_size_multiplier")
                .defineInRange("wave_size_multiplier", 1.0, 0.25, 4.0);

        // A nested section inside [raids], so the keys below are written as raids.types.undead and
        // so on. It needs its own pop before [raids] is closed.
        b.comment("Types de raids autorises. Un type desactive est remplace par un autre "
                        + "type autorise ; si aucun ne l'est, l'attaque n'a pas lieu.")
                .translation("sydaza.configuration.raids.types")
                .push("types");
        this.raidUndead = raidType(b, "undead", "Morts-vivants.");
        this.raidBeasts = raidType(b, "beasts", "Betes des profondeurs.");
        this.raidIllagers = raidType(b, "illagers", "Pillards illageois.");
        this.raidDeepWorm = raidType(b, "deep_worm", "Le Ver des Trefonds surgit sous le village.");
        this.raidMeteors = raidType(b, "meteors", "Pluie de meteores sur le village.");
        this.raidCaveSpiders = raidType(b, "cave_spiders", "Araignees des cavernes.");
        this.raidMutiny = raidType(b, "mutiny",
                "Mutinerie des habitants quand le moral est tres bas.");
        // The first pop closes [raids.types]. The second closes [raids].
        b.pop();

        b.pop();
    }

    private ModConfigSpec.BooleanValue raidType(
            ModConfigSpec.Builder b, String key, String desc
    ) {
        // Same shape as gen but with a raids.types translation prefix. Every raid type defaults to
        // true.
        return b.comment(desc).translation("sydaza.config.raids.types." + key).define(key, true);
    }

    private void defineColonyProtection(ModConfigSpec.Builder b) {
        b.comment("Protection des colonies contre le saccage par les joueurs (option "
                        + "serveur).")
                .push("colony_protection");
        // The only boolean in this spec that defaults to false, so protection stays off unless a
        // server turns it on.
        this.colonyProtectionEnabled = b
                .comment("Si active, un joueur qui n'est pas ami du peuple d'une colonie "
                        + "(reputation inferieure a 20) ne peut ni casser ni poser de blocs "
                        + "pres d'elle. Les amis, le fondateur de la colonie et les "
                        + "administrateurs (niveau 2) le peuvent.")
                .translation("sydaza.config.colony_protection.enabled")
                .define("enabled", false);
        // The radius defaults to 40 blocks, with allowed values from 8 to 128.
        this.colonyProtectionRadius = b
                .comment("Rayon (en blocs) protege autour du centre de chaque colonie.")
                .translation("sydaza.config.colony_protection.radius")
                .defineInRange("radius", 40, 8, 128);
        b.pop();
    }

    // --- Helpers de lecture ---

    /** Lecture tolérante : évite de tout casser si la spec n'est pas encore chargée. */
    public static boolean on(ModConfigSpec.BooleanValue value) {
        // Only IllegalStateException, which get throws before the spec is loaded, is turned into
        // the default. Any other exception still propagates.
        try {
            return value.get();
        } catch (IllegalStateException e) {
            return value.getDefault();
        }
    }

    /**
     * Same fallback as on, for decimal keys. Callers get the coded default, such as 1.0 for a
     * frequency, while the spec is unloaded.
     */
    public static double get(ModConfigSpec.DoubleValue value) {
        try {
            return value.get();
        } catch (IllegalStateException e) {
            return value.getDefault();
        }
    }

    /**
     * Same fallback for integer keys. Overloading on the value type lets callers write get(...)
     * for both numeric kinds.
     */
    public static int get(ModConfigSpec.IntValue value) {
        try {
            return value.get();
        } catch (IllegalStateException e) {
            return value.getDefault();
        }
    }

    /** Tirage 1 chance sur [rarity], module la fréquence (1.0 = cadence normale). */
    public static boolean roll(RandomSource random, int rarity, double frequency) {
        // A frequency of zero or less never succeeds. Otherwise the test is nextDouble() * rarity
        // < frequency. With rarity 100 and frequency 1.0 the chance is 1/100, and with 2.0 it is
        // 2/100. A rarity below 1 is raised to 1, so any frequency of at least 1.0 then always
        // succeeds. A NaN frequency always fails.
        if (frequency <= 0) return false;
        return random.nextDouble() * Math.max(1, rarity) < frequency;
    }

    // --- Migration des anciennes valeurs par défaut des météorites ---

    /**
     * Remplace, clé par clé, une ancienne valeur par défaut encore présente dans le
     * fichier (valeur égale à l'ancien défaut et commentaire "Default:" correspondant)
     * par la nouvelle valeur par défaut.
     */
    private static void migrateMeteoriteDefaults() {
        // Each row holds a dotted key path, the old default and the new default. The new value is
        // stored with the literal's boxed type, Integer for the interval and Double for the
        // chances.
        Object[][] migrations = {
                {"meteorites.check_interval_ticks", 6000, 12000},
                {"meteorites.trigger_chance", 0.08, 0.20},
                {"meteorites.shower_trigger_chance", 0.01, 0.04},
        };
        Path path;
        try {
            // If the config directory cannot be resolved yet, nothing is migrated and construction
            // goes on with the new defaults.
            path = FMLPaths.CONFIGDIR.get().resolve("sydaza-common.toml");
        } catch (RuntimeException notLoadedYet) {
            return; // pas encore de dossier de config
        }
        // Without an existing file, nothing is migrated. The spec will then write the new defaults
        // itself.
        if (!Files.isRegularFile(path)) {
            return; // pas de fichier : les nouveaux défauts s'appliquent directement
        }
        // preserveInsertionOrder keeps the existing key order when the file is saved.
        // try-with-resources closes the file on both normal and exceptional exit.
        try (CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            file.load();
            int migrated = 0;
            for (Object[] migration : migrations) {
                String key = (String) migration[0];
                // The dotted key resolves through the [meteorites] table. A missing key gives
                // null, which fails the Number check below and is skipped.
                Object current = file.get(key);
                String comment = file.getComment(key);
                // A key is migrated only if all three hold: it is a number, its comment contains
                // "Default: " followed by the old value, and its value equals that old value. For
                // example, check_interval_ticks = 6000 with "Default: 6000" becomes 12000 with
                // "Default: 12000", while a value a player chose, such as 8000, is kept.
                if (!(current instanceof Number number)
                        || comment == null
                        || !comment.contains("Default: " + migration[1])
                        || number.doubleValue() != ((Number) migration[1]).doubleValue()) {
                    continue;
                }
                file.set(key, migration[2]);
                // Only the "Default:" fragment of the comment is swapped. The rest of the comment
                // text is kept as it is.
                file.setComment(key,
                        comment.replace("Default: " + migration[1], "Default: " + migration[2]));
                migrated++;
                Sydaza.LOGGER.info(
                        "[config] {}: '{}' moved from the old default {} to the new default {}",
                        path.getFileName(), key, migration[1], migration[2]);
            }
            // The file is written back only when at least one key changed, so an untouched file
            // stays unchanged.
            if (migrated > 0) {
                file.save();
            }
        } catch (Exception e) {
            Sydaza.LOGGER.error("[config] could not update the [meteorites] defaults of {}",
                    path, e);
        }
    }
}
