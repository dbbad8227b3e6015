package com.sydaza.sydaza.world.structure;

import com.sydaza.sydaza.colony.Quests;
import com.sydaza.sydaza.entity.NomadEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Rumours told by <b>camp</b> merchants: they name the compass direction and a rough distance
 * to a random structure kind the player has not discovered yet, ignoring structures right next
 * to the merchant's own camp.
 *
 * <p>Each player hears at most one rumour per day. Players ask by sneaking and right-clicking
 * a camp merchant.
 */
public final class NomadRumors {

    private static final String DAY_KEY = "sydaza_nomad_rumor_day";
    /** Search radius for structures. */
    private static final double RANGE = 4000D;
    /** Structures this close to the merchant's camp are not told. */
    private static final double OWN_CAMP = 64D;
    /** Distance thresholds for near / mid / far. */
    private static final double NEAR = 200D;
    private static final double MID = 900D;
    /** Variants per structure kind (message.sydaza.nomad_rumor.<kind>.1..N). */
    public static final int VARIANTS = 3;

    /** Structure kinds a rumour can point to. */
    static final String[] KINDS = {
        "ruines_myciliennes", "ruines_igneennes", "mine_abandonnee", "avant_poste",
        "temple_meteorique", "pont_de_corde", "puits_geant", "relais_de_nomades",
        "labyrinthe_du_ver", "sanctuaire_de_l_ancien"
    };
    private static final String[] DIRECTIONS = {
        "north", "north_east", "east", "south_east", "south", "south_west", "west", "north_west"
    };

    private NomadRumors() {}

    /** Tells a rumour if this nomad is a camp merchant and the player has not heard one today.
     *  Returns whether the nomad said anything. */
    public static boolean tell(ServerPlayer player, NomadEntity nomad, boolean asked) {
        if (!(nomad.level() instanceof ServerLevel level)
            || !NomadMerchants.CAMP.equals(merchantOf(nomad))) return false;
        long today = Quests.today(level);
        CompoundTag self = player.getPersistentData();
        // One rumour per player per game day. If the player asked, the merchant replies that it
        // already spoke, and the method returns true. An unprompted call stays silent and returns
        // false.
        if (self.contains(DAY_KEY) && self.getLong(DAY_KEY) == today) {
            if (asked)
                say(player, nomad, Component.translatable("message.sydaza.nomad_rumor.told"));
            return asked;
        }
        BlockPos from = nomad.blockPosition();
        // Merchants without a stored camp measure the exclusion zone from where they stand.
        BlockPos camp = nomad.getPersistentData().contains(NomadMerchants.CAMP_KEY)
            ? BlockPos.of(nomad.getPersistentData().getLong(NomadMerchants.CAMP_KEY)) : from;
        WorldStructures structures = WorldStructures.get(level);
        List<String> kinds = new ArrayList<>();
        List<BlockPos> targets = new ArrayList<>();
        for (String kind : KINDS) {
            if (discovered(player, kind)) continue;
            // The search starts from the merchant, but the own-camp exclusion below is measured
            // from the camp.
            BlockPos target = structures.nearest(level, kind, from, RANGE);
            // Squared distances are compared, so the limit is 64 × 64 = 4096.
            if (target != null && horizontal(target, camp) > OWN_CAMP * OWN_CAMP) {
                kinds.add(kind);
                targets.add(target);
            }
        }
        if (kinds.isEmpty()) {
            if (asked)
                say(player, nomad, Component.translatable("message.sydaza.nomad_rumor.nothing"));
            return asked;
        }
        int pick = player.getRandom().nextInt(kinds.size());
        BlockPos target = targets.get(pick);
        // Compass bearing: 0 = north (-Z), 90 = east (+X), rounded to the nearest eighth.
        double dx = target.getX() - from.getX();
        double dz = target.getZ() - from.getZ();
        // atan2(dx, -dz) makes north 0 and east 90. For example dx = -10, dz = -10 gives -45°,
        // which rounds to -1 and floorMod gives 7, north_west.
        double azimut = Math.toDegrees(Math.atan2(dx, -dz));
        int direction = Math.floorMod((int) Math.round(azimut / 45D), 8);
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Up to 200 blocks is near, 201 to 900 is mid, beyond that is far. The distance is
        // measured from the merchant.
        String far = distance <= NEAR ? "near" : distance <= MID ? "mid" : "far";
        int variant = 1 + player.getRandom().nextInt(VARIANTS);
        say(player, nomad, Component.translatable(
            "message.sydaza.nomad_rumor." + kinds.get(pick) + "." + variant,
            Component.translatable("message.sydaza.nomad_rumor.dir." + DIRECTIONS[direction]),
            Component.translatable("message.sydaza.nomad_rumor.dist." + far)));
        // The day is spent only once a rumour is actually told, so a "nothing" reply lets the
        // player ask again.
        self.putLong(DAY_KEY, today);
        return true;
    }

    private static void say(ServerPlayer player, NomadEntity nomad, Component text) {
        player.sendSystemMessage(Component.translatable(
            "message.sydaza.nomad_rumor", nomad.getDisplayName(), text));
        nomad.playAmbientSound();
    }

    /** Structure advancements are per player. */
    private static boolean discovered(ServerPlayer player, String kind) {
        AdvancementHolder holder = player.server.getAdvancements().get(
            ResourceLocation.fromNamespaceAndPath("sydaza", "monde/" + kind));
        // A kind with no registered advancement counts as undiscovered.
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    private static String merchantOf(NomadEntity nomad) {
        CompoundTag tag = nomad.getPersistentData();
        return tag.contains(NomadMerchants.MERCHANT_KEY) ? tag.getString(NomadMerchants.MERCHANT_KEY) : null;
    }

    private static double horizontal(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }
}
