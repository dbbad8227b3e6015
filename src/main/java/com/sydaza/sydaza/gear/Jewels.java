package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Les grâces des bijoux lues ailleurs dans le jeu : qui porte quel bijou, et le bonus de
 * réputation du Talisman. Les effets passifs restent dans {@link JewelItem#curioTick}.
 */
public final class Jewels {

    private Jewels() {
    }

    /** Part de réputation ajoutée par le Talisman pour la faction du joueur. */
    public static final double TALISMAN_REPUTATION_BONUS = 0.25D;

    /** La clé du reste fractionnaire du bonus du Talisman (dans {@code PlayerPersisted}). */
    private static final String TALISMAN_CARRY = "sydaza_talisman_carry";

    /** L'entité porte-t-elle ce bijou dans un emplacement Curios ? */
    public static boolean wears(@Nullable LivingEntity entity, Item jewel) {
        if (entity == null) {
            return false;
        }
        return CuriosApi.getCuriosInventory(entity)
                .map(handler -> handler.isEquipped(jewel))
                .orElse(false);
    }

    /** Le bonus du Talisman s'il est porté, sinon zéro. */
    public static double reputationBonus(Player player) {
        return wears(player, GearItems.ELDER_TALISMAN.get()) ? TALISMAN_REPUTATION_BONUS : 0D;
    }

    /** Le bonus du Talisman, seulement pour la faction à laquelle le joueur a fait allégeance. */
    public static double reputationBonus(Player player, @Nullable Faction faction) {
        // A null faction, or one other than the player's allegiance, gives no bonus.
        return faction != null && faction == FactionData.allegiance(player)
                ? reputationBonus(player) : 0D;
    }

    /**
     * Ajoute le bonus du Talisman à un gain de réputation positif. La part fractionnaire est
     * gardée sous {@link #TALISMAN_CARRY} et s'ajoute aux gains suivants.
     */
    public static int withReputationBonus(Player player, @Nullable Faction faction, int amount) {
        // Zero or negative amounts pass unchanged and leave the carry untouched.
        if (amount <= 0) {
            return amount;
        }
        double percent = reputationBonus(player, faction);
        if (percent <= 0D) {
            return amount;
        }
        // getCompound returns a fresh empty tag when the key is absent, so the put below is needed
        // to keep the carry.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        // With 0.25 on 3 points, the first gain leaves a carry of 0.75 and returns 3. The next
        // gain gives 1.5, returns 4 and keeps 0.5.
        double exact = amount * percent + persisted.getDouble(TALISMAN_CARRY);
        int premium = (int) Math.floor(exact);
        persisted.putDouble(TALISMAN_CARRY, exact - premium);
        player.getPersistentData().put("PlayerPersisted", persisted);
        return amount + premium;
    }

    /** Le porteur du Collier des Tréfonds. */
    public static boolean breathesSporeFog(@Nullable LivingEntity entity) {
        return wears(entity, GearItems.DEEP_NECKLACE.get());
    }

    /** Le porteur du Bracelet de Braise. */
    public static boolean wearsEmberBracelet(@Nullable LivingEntity entity) {
        return wears(entity, GearItems.EMBER_BRACELET.get());
    }

    /** Le porteur de la Boucle d'oreille d'écho. */
    public static boolean wearsEchoEarring(@Nullable LivingEntity entity) {
        return wears(entity, GearItems.ECHO_EARRING.get());
    }

    /** Le porteur des lunettes. */
    public static boolean wearsGoggles(@Nullable LivingEntity entity) {
        return wears(entity, GearItems.GOGGLES.get());
    }
}
