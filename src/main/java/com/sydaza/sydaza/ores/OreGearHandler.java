package com.sydaza.sydaza.ores;

import com.sydaza.sydaza.common.ModItems;
import com.sydaza.sydaza.food.ModEffects;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Effets passifs des équipements de minerais.
 * <ul>
 *   <li>Sporite : attaque au corps à corps → Poison ~7 s ; immunité au
 *       poison pour 4 pièces.</li>
 *   <li>Braise Forgée : attaque → mise à feu ; immunité à l'Égarement pour 4
 *       pièces.</li>
 *   <li>Fer Stellaire : dégâts accrus contre les créatures météoriques.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "sydaza")
public final class OreGearHandler {
    private OreGearHandler() {}

    /** Emplacements d'armure comptés pour les sets. */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Durée de Poison appliquée par la lame de Sporite (7 secondes). */
    private static final int BLADE_EFFECT_TICKS = 20 * 7;

    /**
     * Les armes de Fer Stellaire (ni feu ni poison) ont leur identité ailleurs :
     * +50 % de dégâts contre les entités météoriques.
     */
    private static final float METEORIC_BONUS = 1.5F;

    /** Outils de Fer Stellaire (tag outils_de_fer_stellaire). */
    public static final TagKey<Item> STAR_IRON_TOOLS =
            TagKey.create(Registries.ITEM, OreItems.id("outils_de_fer_stellaire"));

    /** Entités "météoriques" (tag creatures_meteoriques). */
    public static final TagKey<EntityType<?>> METEORIC_CREATURES =
            TagKey.create(Registries.ENTITY_TYPE, OreItems.id("creatures_meteoriques"));

    /**
     * Returns 0 to 4, one per armor slot. A slot counts if its item is an instance of the set
     * class (subclasses included) or is exactly the trophy. The trophy can therefore stand in for
     * one piece.
     */
    private static int count(LivingEntity entity, Class<?> set, Supplier<? extends Item> trophy) {
        int count = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            Item item = entity.getItemBySlot(slot).getItem();
            if (set.isInstance(item) || item == trophy.get()) count++;
        }
        return count;
    }

    /** Nombre de pièces du set de Sporite portées (le trophée compte aussi). */
    public static int sporitePieces(LivingEntity entity) {
        return count(entity, SporiteArmorItem.class, ModItems.SPORE_CROWN);
    }

    /** Nombre de pièces du set de Braise Forgée portées (le trophée compte aussi). */
    public static int braisePieces(LivingEntity entity) {
        return count(entity, BraiseForgeeArmorItem.class, ModItems.FORGE_LORD_HELM);
    }

    /**
     * Only Poison and Bewilderment are ever blocked. Both require all four slots to count, and
     * every other effect returns false.
     */
    private static boolean immune(LivingEntity entity, MobEffect effect) {
        if (effect == MobEffects.POISON.value()) return sporitePieces(entity) >= 4;
        if (effect == ModEffects.BEWILDERMENT.get()) return braisePieces(entity) >= 4;
        return false;
    }

    /**
     * Immunité du set complet : l'effet est annulé avant d'être appliqué.
     */
    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        MobEffectInstance instance = event.getEffectInstance();
        // A null effect instance leaves the event untouched.
        if (instance == null) return;
        // This stops new applications only. Effects already active when the fourth piece goes on
        // are cleared by onPlayerTick.
        if (immune(event.getEntity(), instance.getEffect().value())) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** Retire chaque seconde les effets déjà présents au port du set complet. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs on the server only, once every 20 ticks. An effect that was active before the set
        // was completed can therefore last up to one more second. Non-player entities are never
        // cleaned here.
        if (player.level().isClientSide || player.tickCount % 20 != 0) return;
        if (player.hasEffect(MobEffects.POISON) && sporitePieces(player) >= 4) {
            player.removeEffect(MobEffects.POISON);
        }
        if (player.hasEffect(ModEffects.BEWILDERMENT) && braisePieces(player) >= 4) {
            player.removeEffect(ModEffects.BEWILDERMENT);
        }
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // A dead victim gets no poison or fire.
        if (victim.level().isClientSide || !victim.isAlive()) return;
        // Damage with no living source, such as falls or lava, is ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Attaque au corps à corps uniquement (pas un projectile).
        if (event.getSource().getDirectEntity() != attacker) return;

        ItemStack main = attacker.getMainHandItem();
        if (main.is(OreGear.EPEE_DE_SPORITE.get()) || main.is(OreGear.HACHE_DE_SPORITE.get())) {
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, BLADE_EFFECT_TICKS, 0), attacker);
        } else if (main.is(OreGear.EPEE_DE_BRAISE_FORGEE.get()) || main.is(OreGear.HACHE_DE_BRAISE_FORGEE.get())) {
            // The fire lasts 7 seconds and is set here, independently of BLADE_EFFECT_TICKS.
            victim.igniteForSeconds(7.0F);
        }
        // Fer Stellaire : aucun effet ici (le bonus contre les météoriques est
        // appliqué dans onIncomingDamage).
    }

    /** +50 % de dégâts infligés aux entités "météoriques" par une arme de Fer Stellaire. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // This fires before armor and resistance reduce the hit, so they apply to the boosted
        // amount. Only melee hits count, and the item tag, not the OreGear fields, decides which
        // weapons qualify. For example, 8 damage becomes 12.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (event.getSource().getDirectEntity() != attacker) return;
        if (!attacker.getMainHandItem().is(STAR_IRON_TOOLS)) return;
        if (!event.getEntity().getType().is(METEORIC_CREATURES)) return;
        event.setAmount(event.getAmount() * METEORIC_BONUS);
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // The branches are exclusive and checked in order, so a stack gets at most one group of
        // lines.
        if (stack.is(OreGear.EPEE_DE_SPORITE.get()) || stack.is(OreGear.HACHE_DE_SPORITE.get())) {
            event.getToolTip().add(Component.translatable("tooltip.sydaza.sporite_blade")
                    .withStyle(ChatFormatting.DARK_AQUA));
        } else if (stack.is(OreGear.EPEE_DE_BRAISE_FORGEE.get()) || stack.is(OreGear.HACHE_DE_BRAISE_FORGEE.get())) {
            event.getToolTip().add(Component.translatable("tooltip.sydaza.braise_forgee_blade")
                    .withStyle(ChatFormatting.GOLD));
        } else if (stack.is(STAR_IRON_TOOLS)) {
            event.getToolTip().add(Component.translatable("tooltip.sydaza.fer_stellaire")
                    .withStyle(ChatFormatting.BLUE));
            event.getToolTip().add(Component.translatable("tooltip.sydaza.fer_stellaire_2")
                    .withStyle(ChatFormatting.GRAY));
        } else if (stack.is(OreItems.AMBRE_A_LUCIOLE.get()) || stack.is(OreItems.AMBRE_A_INSECTE.get())) {
            // Ambres de collection ; celui à luciole a une mention de libération en plus.
            event.getToolTip().add(Component.translatable("tooltip.sydaza.ambre_collection")
                    .withStyle(ChatFormatting.GRAY));
            if (stack.is(OreItems.AMBRE_A_LUCIOLE.get())) {
                event.getToolTip().add(Component.translatable("tooltip.sydaza.ambre_a_luciole.liberer")
                        .withStyle(ChatFormatting.YELLOW));
            }
        } else if (stack.is(OreBlocks.BLOC_DE_CRISTAL_D_ECHO.get().asItem())) {
            // Distingue le bloc compressé du bloc brut.
            boolean compresse = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                    .copyTag().getBoolean(ECHO_COMPRESSED_KEY);
            event.getToolTip().add(Component.translatable(compresse
                            ? "tooltip.sydaza.bloc_de_cristal_d_echo.compresse"
                            : "tooltip.sydaza.bloc_de_cristal_d_echo.brut")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Clé des données personnalisées qui marque un bloc de cristal d'écho
     * comme compressé.
     */
    public static final String ECHO_COMPRESSED_KEY = "sydaza_compresse";
}
