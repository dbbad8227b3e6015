/*
 * Builds elite mobs: randomName joins one syllable from each of three tables, and fullName wraps
 * that name with an epithet chosen by index into a translatable component. toughen adds attribute
 * modifiers through modify, refills health, gives zombies and skeletons gear through equip, and
 * then sets the visible name, glowing and persistence. The health refill must come after the
 * max-health modifier so that the mob starts at its new maximum.
 */
package com.sydaza.sydaza.quests;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Named elite mobs: random names with an epithet, stronger attributes,
 * equipment, a glowing outline and no despawning.
 */
public final class EliteNames {

    /**
     * fullName wraps any index into 0 to 15 with floorMod, so an epithet of -1 uses key 15 and 17
     * uses key 1.
     */
    public static final int EPITHETS = 16;

    private static final String[] START = {"Gor", "Mal", "Thra", "Vex", "Kor", "Zul", "Bra", "Dro",
            "Skar", "Mor", "Ul", "Grim", "Vor", "Krag", "Nar", "Ash", "Fen", "Sel", "Ruk", "Tor"};
    /**
     * Two of the ten entries are empty, so about one name in five has no middle syllable; "Gor",
     * "" and "vak" give "Gorvak".
     */
    private static final String[] MIDDLE = {"", "", "a", "u", "o", "e", "i", "ra", "ul", "en"};
    private static final String[] END = {"vak", "dor", "gath", "rok", "mir", "zul", "ash", "thar", "gor",
            "nak", "rim", "dul", "ek", "orn", "is", "ath"};

    private EliteNames() {
    }

    /** A fresh name — a start, an optional middle and an ending. */
    public static String randomName(RandomSource random) {
        return START[random.nextInt(START.length)]
                + MIDDLE[random.nextInt(MIDDLE.length)]
                + END[random.nextInt(END.length)];
    }

    /** The name with its epithet — assembled in the player's own language. */
    public static Component fullName(String name, int epithet) {
        return Component.translatable("elite.sydaza.name", name,
                Component.translatable("elite.sydaza.epithet." + Math.floorMod(epithet, EPITHETS)));
    }

    /**
     * Makes a mob an elite: durable, hard-hitting, armoured, named, glowing
     * and persistent.
     *
     * @param extraHealth  multiplied bonus on max health
     * @param extraDamage  multiplied bonus on attack damage
     */
    public static void toughen(Mob mob, Component name, double extraHealth, double extraDamage,
                               RandomSource random) {
        // ADD_MULTIPLIED_BASE adds amount times the base value, so with a base health of 20, no
        // other modifiers and an extraHealth of 0.5, max health becomes 30.
        modify(mob, Attributes.MAX_HEALTH, "elite_health", extraHealth,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modify(mob, Attributes.ATTACK_DAMAGE, "elite_damage", extraDamage,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modify(mob, Attributes.ARMOR, "elite_armor", 4.0, AttributeModifier.Operation.ADD_VALUE);
        modify(mob, Attributes.KNOCKBACK_RESISTANCE, "elite_knockback", 0.5,
                AttributeModifier.Operation.ADD_VALUE);
        // Raising max health does not raise current health, so without this the mob would keep its
        // old health under the new maximum.
        mob.setHealth(mob.getMaxHealth());

        // Zombies and skeletons get armour that never drops; zombies also a weapon.
        if (mob instanceof Zombie || mob instanceof AbstractSkeleton) {
            // A one-in-four draw, and the same flag picks both the helmet and the zombie weapon,
            // so a diamond helmet always comes with a diamond sword.
            boolean diamond = random.nextInt(4) == 0;
            equip(mob, net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new ItemStack(diamond ? Items.DIAMOND_HELMET : Items.IRON_HELMET));
            equip(mob, net.minecraft.world.entity.EquipmentSlot.CHEST,
                    new ItemStack(Items.IRON_CHESTPLATE));
            equip(mob, net.minecraft.world.entity.EquipmentSlot.LEGS,
                    new ItemStack(Items.CHAINMAIL_LEGGINGS));
            equip(mob, net.minecraft.world.entity.EquipmentSlot.FEET,
                    new ItemStack(Items.IRON_BOOTS));
            if (mob instanceof Zombie) {
                equip(mob, net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                        new ItemStack(diamond ? Items.DIAMOND_SWORD : Items.IRON_AXE));
            }
        }

        mob.setCustomName(name);
        mob.setCustomNameVisible(true);
        mob.setGlowingTag(true);
        mob.setPersistenceRequired();
    }

    private static void equip(Mob mob, net.minecraft.world.entity.EquipmentSlot slot, ItemStack stack) {
        mob.setItemSlot(slot, stack);
        mob.setDropChance(slot, 0.0f);
    }

    private static void modify(Mob mob, Holder<Attribute> attribute, String id, double amount,
                               AttributeModifier.Operation operation) {
        AttributeInstance instance = mob.getAttribute(attribute);
        // A missing attribute or a zero amount adds nothing, so an extraDamage of 0 leaves attack
        // damage at its base value.
        if (instance == null || amount == 0.0) {
            return;
        }
        // The id is fixed for each attribute, so a second toughen call on the same mob keeps the
        // first amounts instead of stacking or replacing them.
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("sydaza", id);
        if (!instance.hasModifier(key)) { // never add the same modifier twice
            instance.addPermanentModifier(new AttributeModifier(key, amount, operation));
        }
    }
}
