package com.sydaza.sydaza.skills;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.OreFamilies;
import com.sydaza.sydaza.network.SkillsPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Logique métier des offices : gains d'XP, montée de niveau en cascade,
 * déblocage de nœuds, avancements de classe, prestige et application des
 * talents aux attributs du joueur.
 *
 * <p>Les valeurs des talents viennent de {@link SkillTree}.
 */
public final class SkillManager {

    /** Plafond des offices. */
    public static final int MAX_LEVEL = 50;

    /**
     * Courbe d'XP : chaque niveau coûte ``base + (niv − 1) × incrément``
     * (« skill_xp_base_cost » / « skill_xp_per_level » en config), puis le coût
     * se fige à partir de ce niveau ; × 1,5 pour l'office du combattant.
     */
    private static final int CURVE_CAP_LEVEL = 20;

    /** XP de mineur par famille de minerai. */
    private static final java.util.Map<String, Integer> MINER_XP = java.util.Map.ofEntries(
            java.util.Map.entry("coal", 1), java.util.Map.entry("copper", 2),
            java.util.Map.entry("quartz", 2), java.util.Map.entry("iron", 3),
            java.util.Map.entry("redstone", 3), java.util.Map.entry("gold", 4),
            java.util.Map.entry("lapis", 4), java.util.Map.entry("amber", 4),
            java.util.Map.entry("meteoric_iron", 8), java.util.Map.entry("diamond", 10),
            java.util.Map.entry("emerald", 10), java.util.Map.entry("sporite", 10),
            java.util.Map.entry("ember_pyrite", 10), java.util.Map.entry("ancient_debris", 15));

    /** XP de mineur des blocs hors familles de minerai, par identifiant. */
    private static final java.util.Map<String, Integer> MINER_BLOCK_XP = java.util.Map.of(
            "sydaza:amas_de_cristal_d_echo", 6,
            "sydaza:minerai_de_sporite_endormi", 12,
            "sydaza:minerai_de_pyrite_endormi", 12);

    /** Identifiants des modificateurs posés par les talents. */
    private static final ResourceLocation MINING_RANGE = id("skill_mining_range");
    /**
     * Modifier ids must stay stable, because applyPerks replaces and removes modifiers by id. A
     * renamed id would leave the old modifier on existing players unless it is added to LEGACY.
     */
    private static final ResourceLocation MINER_MOVE = id("skill_miner_move");
    private static final ResourceLocation FIGHT_ARMOR = id("skill_fight_armor");
    private static final ResourceLocation FIGHT_HEART = id("skill_fight_heart");
    private static final ResourceLocation FIGHT_SPEED = id("skill_fight_speed");
    private static final ResourceLocation FIGHT_FOOTING = id("skill_fight_footing");

    /**
     * Anciens identifiants de modificateurs : toujours retirés pour ne pas
     * cumuler avec les valeurs actuelles.
     */
    private record Legacy(Holder<Attribute> attribute, ResourceLocation id) {}

    /**
     * These are removed on every applyPerks call. Dropping an entry leaves that modifier on any
     * player who still carries it.
     */
    private static final List<Legacy> LEGACY = List.of(
            new Legacy(Attributes.BLOCK_BREAK_SPEED, id("prospector_mining_speed_1")),
            new Legacy(Attributes.BLOCK_BREAK_SPEED, id("prospector_mining_speed_2")),
            new Legacy(Attributes.BLOCK_BREAK_SPEED, id("skill_mining_speed")),
            new Legacy(Attributes.BLOCK_INTERACTION_RANGE, id("prospector_mining_range_1")),
            new Legacy(Attributes.BLOCK_INTERACTION_RANGE, id("skill_mining_range_2")),
            new Legacy(Attributes.SUBMERGED_MINING_SPEED, id("skill_miner_diver")),
            new Legacy(Attributes.OXYGEN_BONUS, id("skill_miner_lungs")),
            new Legacy(Attributes.ATTACK_DAMAGE, id("skill_fight_damage")),
            new Legacy(Attributes.ARMOR, id("skill_miner_armor")),
            new Legacy(Attributes.MAX_HEALTH, id("skill_miner_heart")));

    private static final int OTHER_MOD_ORE_XP = 3;

    private SkillManager() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("sydaza", path);
    }

    /** Valeur de minage d'une famille de minerai (3 si inconnue). */
    public static int minerXpForBlock(OreFamilies.Family family) {
        // The family name must match a map key exactly. Unlisted families get 3.
        return MINER_XP.getOrDefault(family.name(), 3);
    }

    /** Valeur de minage d'un bloc hors familles de minerai (0 = aucune). */
    public static int minerXpForOtherBlock(BlockState state) {
        // The lookup key is the full registry id, "namespace:path".
        return MINER_BLOCK_XP.getOrDefault(
                BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), 0);
    }

    /** Coût en points pour atteindre ``level`` (avec la courbe de ``category``).
     *  Base/incrément lus en config ; le niveau est borné à CURVE_CAP_LEVEL. */
    public static int xpToReach(SkillCategory category, int level) {
        // Example with base 10 and increment 5: level 1 costs 10, level 5 costs 30, level 20 and
        // above costs 105. Fighter pays 157.5, which rounds to 158. Levels below 1 cost less than
        // the base.
        double base = SydazaConfig.INSTANCE.skillXpBaseCost.get()
                + (double) SydazaConfig.INSTANCE.skillXpPerLevel.get()
                        * (Math.min(level, CURVE_CAP_LEVEL) - 1);
        return (int) Math.round(base * (category == SkillCategory.FIGHTER ? 1.5 : 1.0));
    }

    /**
     * Valeur du talent le plus avancé d'une chaîne débloquée (0 si aucun).
     * Cherche par rang décroissant.
     */
    public static double chain(SkillData data, UUID player, String chain) {
        double[] values = SkillTree.values(chain);
        if (values == null) {
            return 0;
        }
        // The search walks down from the top tier, so the highest unlocked rank wins even if lower
        // ones are missing. Node ids are "chain_tier" with 1-based tiers: "miner_vein_3" reads
        // values[2].
        for (int tier = values.length; tier >= 1; tier--) {
            if (data.has(player, chain + "_" + tier)) {
                return values[tier - 1];
            }
        }
        return 0;
    }

    public static double chain(ServerPlayer player, String chain) {
        return chain(SkillData.get(player.server), player.getUUID(), chain);
    }

    /** Taille de vague du vein mining (plafond en config). */
    public static int veinSize(SkillData data, UUID player) {
        // The talent value is truncated to an int. Unlike the ServerPlayer overload, no effect
        // bonus is added here.
        return Math.min((int) chain(data, player, "miner_vein"),
                SydazaConfig.INSTANCE.veinMinerMaxSize.get());
    }

    /**
     * Taille de vague effective côté serveur pour un joueur : talent
     * (``miner_vein``) + bonus d'effet, bornée au plafond en config.
     */
    public static int veinSize(ServerPlayer player) {
        int skill = (int) chain(SkillData.get(player.server), player.getUUID(), "miner_vein");
        int bonus = com.sydaza.sydaza.food.ModEffects.veinBonus(player);
        // The config cap applies after the effect bonus is added.
        return Math.min(skill + bonus, SydazaConfig.INSTANCE.veinMinerMaxSize.get());
    }

    /**
     * (Ré)applique tous les modificateurs d'attributs issus des talents.
     * Idempotent : valeur nulle ⇒ modificateur retiré.
     */
    public static void applyPerks(ServerPlayer player) {
        SkillData data = SkillData.get(player.server);
        UUID id = player.getUUID();
        AttributeMap attributes = player.getAttributes();

        setModifier(attributes, Attributes.BLOCK_INTERACTION_RANGE, MINING_RANGE,
                chain(data, id, "miner_reach"), AttributeModifier.Operation.ADD_VALUE);
        setModifier(attributes, Attributes.ARMOR, FIGHT_ARMOR,
                chain(data, id, "fight_rock"), AttributeModifier.Operation.ADD_VALUE);
        // Percentage chains are divided by 100. For example, miner_legs 10 adds +10% of base
        // movement speed, while fight_speed multiplies the total.
        setModifier(attributes, Attributes.MOVEMENT_SPEED, MINER_MOVE,
                chain(data, id, "miner_legs") / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        // +2 PV max par point de « fight_heart ».
        setModifier(attributes, Attributes.MAX_HEALTH, FIGHT_HEART,
                chain(data, id, "fight_heart") * 2.0, AttributeModifier.Operation.ADD_VALUE);
        setModifier(attributes, Attributes.ATTACK_SPEED, FIGHT_SPEED,
                chain(data, id, "fight_speed") / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setModifier(attributes, Attributes.KNOCKBACK_RESISTANCE, FIGHT_FOOTING,
                chain(data, id, "fight_footing") / 100.0, AttributeModifier.Operation.ADD_VALUE);

        // Legacy ids are removed on every call, so players saved with old modifiers lose them at
        // the next refresh.
        for (Legacy legacy : LEGACY) {
            AttributeInstance instance = attributes.getInstance(legacy.attribute());
            if (instance != null) {
                instance.removeModifier(legacy.id());
            }
        }
    }

    private static void setModifier(AttributeMap attributes, Holder<Attribute> attribute,
                                    ResourceLocation modifierId, double amount,
                                    AttributeModifier.Operation operation) {
        AttributeInstance instance = attributes.getInstance(attribute);
        if (instance == null) {
            return;
        }
        // Exactly zero removes the modifier. Any non-zero value, negative included, is applied.
        if (amount != 0) {
            instance.addOrReplacePermanentModifier(new AttributeModifier(modifierId, amount, operation));
        } else {
            instance.removeModifier(modifierId);
        }
    }

    /** Instantané réseau de l'état des offices. */
    public static SkillsPayload snapshot(ServerPlayer player) {
        // L'état "extras" (étoiles, maîtrise, cooldown…) part en même temps.
        com.sydaza.sydaza.skills.SkillUltimate.sendExtras(player);
        SkillData data = SkillData.get(player.server);
        UUID id = player.getUUID();
        List<SkillsPayload.Entry> entries = new ArrayList<>();
        for (SkillCategory category : SkillCategory.values()) {
            int level = data.level(id, category);
            // 0 marks the level cap. Otherwise this is the cost of the next level.
            int needed = level >= MAX_LEVEL ? 0 : xpToReach(category, level + 1);
            entries.add(new SkillsPayload.Entry(category.ordinal(), level, data.xp(id, category), needed));
        }
        return new SkillsPayload(entries, data.unlocked(id));
    }

    /**
     * Ajoute de l'XP d'office (multiplié par le bonus de l'anneau de métier),
     * remonte les niveaux (cascade + message + avancements de classe).
     */
    public static void gainXp(ServerPlayer player, SkillCategory category, int amount) {
        // The ring bonus is applied with rounding, and at least 1 XP is always granted. Example: 3
        // XP with a 0.5 bonus gives round(4.5) = 5, and 1 XP with a 0.2 bonus stays 1.
        amount = Math.max(1, (int) Math.round(amount
                * (1.0 + com.sydaza.sydaza.common.JobRingItem.xpBonus(player, category))));
        SkillData data = SkillData.get(player.server);
        List<Integer> gained = data.addXp(player.getUUID(), category, amount);
        if (gained.isEmpty()) {
            return;
        }
        player.displayClientMessage(Component.translatable(
                        "skill.sydaza.points_gained", gained.size()).withStyle(ChatFormatting.GOLD), true);
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5F, 1.4F);

        // The last entry of the returned list is taken as the highest level reached.
        int highest = gained.get(gained.size() - 1);
        if (highest >= MAX_LEVEL) {
            // This is an exhaustive enum switch with no default, so adding a SkillCategory fails
            // to compile until a case is added here.
            String advancement = switch (category) {
                case MINER -> "niveau_maximum";
                case ENCHANTER -> "maitre_enchanteur";
                case FIGHTER -> "maitre_combattant";
                case FARMER -> "maitre_fermier";
                case FISHER -> "maitre_pecheur";
            };
            ModAdvancements.grant(player, advancement);
        }
    }

    /**
     * Tente de débloquer un nœud. Réapplique les perks si succès.
     */
    public static boolean unlock(ServerPlayer player, String nodeId) {
        SkillData data = SkillData.get(player.server);
        if (!data.unlock(player.getUUID(), nodeId)) {
            return false;
        }
        // Perks are reapplied only on a successful unlock.
        applyPerks(player);
        return true;
    }

    /**
     * Prestige d'un office, délégué à {@code SkillData.prestige}. En cas de
     * succès, les perks et les limites du vein mining sont rafraîchis, un toast
     * est envoyé et les avancements « renaissance » (et « legende_vivante » dès
     * 5 étoiles) sont accordés.
     *
     * @return {@code false} si le prestige est refusé.
     */
    public static boolean prestige(ServerPlayer player, SkillCategory category) {
        SkillData data = SkillData.get(player.server);
        if (!data.prestige(player.getUUID(), category)) {
            return false;
        }
        applyPerks(player);
        com.sydaza.sydaza.veinmining.VeinMiningState.syncLimits(player);
        int stars = data.stars(player.getUUID(), category);
        com.sydaza.sydaza.ui.ToastSender.send(player,
                com.sydaza.sydaza.ui.ToastSender.Kind.PRESTIGE,
                com.sydaza.sydaza.colony.FactionData.allegiance(player),
                net.minecraft.network.chat.Component.translatable(
                        com.sydaza.sydaza.ui.ToastSender.Kind.PRESTIGE.key()),
                net.minecraft.network.chat.Component.translatable(
                        "skill.sydaza.prestige_done",
                        net.minecraft.network.chat.Component.translatable(category.translationKey()),
                        stars));
        com.sydaza.sydaza.advancements.ModAdvancements.grant(player, "renaissance");
        // This grant runs for every successful prestige at 5 stars or more, not only the fifth.
        if (stars >= 5) {
            com.sydaza.sydaza.advancements.ModAdvancements.grant(player, "legende_vivante");
        }
        return true;
    }

    /** Réapplique les perks + renvoie le snapshot et les limites du vein mining. */
    public static void refresh(ServerPlayer player) {
        applyPerks(player);
        // snapshot() also sends the extras payload, after perks have been applied.
        PacketDistributor.sendToPlayer(player, snapshot(player));
        com.sydaza.sydaza.veinmining.VeinMiningState.syncLimits(player);
    }
}
