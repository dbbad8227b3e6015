/*
 * Runs a political marriage between two colonies of different peoples, driven by a diplomat seal
 * used on colony elders. onInteract checks the requirements in order. On a first valid elder it
 * binds the seal to that colony as a promise. On an elder of the other people in the same
 * dimension it takes the gifts and calls seal, which stores the alliance, boosts both colonies,
 * spawns a frozen witness envoy and queues a Ceremony that tickCeremonies animates until it ends.
 * Afterwards colonyTick keeps one guest-people ambassador per allied colony, onDeath delays
 * replacements, isOrphan flags tagged colonists that no longer fit, and dissolve removes an
 * alliance with its colonists.
 */
package com.sydaza.sydaza.colony.social;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.sydaza.sydaza.calendar.Calendar;
import com.sydaza.sydaza.calendar.CalendarType;
import com.sydaza.sydaza.colony.ColonyGrowth;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.MycilianReputation;
import com.sydaza.sydaza.colony.currency.Currency;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.ModEntities;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.FoodItems;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Mariage politique. Le sceau de diplomate reçoit une promesse auprès d'un
 * ANCIEN d'un foyer, puis se scelle auprès d'un ancien de l'autre peuple
 * (60 de réputation minimum auprès de chaque peuple) contre des présents
 * (un anneau par peuple, 16 pièces de chaque, deux festins).
 * La cérémonie (10 s) se vit sur place : un ancien de l'autre foyer vient
 * se placer face à l'ancien hôte, cloches, particules des deux cultures et
 * feux d'artifice. Ensuite, chaque foyer allié accueille un ambassadeur de
 * l'autre camp.
 */
public final class PoliticalMarriage {

    /**
     * MIN_LEVEL is checked against the elder's colony on every seal use, so a promised colony
     * passed it when it was bound; GIFT_EMERALDS is the coin amount asked of each people in
     * gifts().
     */
    public static final int MIN_LEVEL = 2, GIFT_EMERALDS = 16;
    public static final String AMBASSADOR_TAG = "sydaza_ambassador";
    /**
     * Followed by the alliance id as a UUID string, this forms the ambassador tag; allianceId
     * parses it back and dissolve searches for it.
     */
    private static final String ALLIANCE_PREFIX = "sydaza_alliance:";
    /**
     * Marks the temporary ceremony witness; onInteract refuses any interaction with it and
     * isOrphan always reports it.
     */
    public static final String ENVOY_TAG = "sydaza_envoy";
    /**
     * tickCeremonies adds 10 per call, so a ceremony ends on its 20th call, when ticks reaches
     * 200.
     */
    private static final long CEREMONY_TICKS = 200L; // 10 s de cérémonie

    /**
     * One running ceremony. at stays fixed at the host elder's block from sealing time, envoy is
     * looked up again on every update, first and second are the two colony names for the closing
     * message, and ticks counts elapsed time in steps of 10.
     */
    private static final class Ceremony {
        final ServerLevel level;
        final net.minecraft.core.BlockPos at; // la position de l'ancien hôte
        final java.util.UUID envoy;
        final Component first, second;
        long ticks;

        Ceremony(ServerLevel level,
                 net.minecraft.core.BlockPos at,
                 java.util.UUID envoy,
                 Component first,
                 Component second) {
            this.level = level;
            this.at = at;
            this.envoy = envoy;
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Held only in memory and shared by all levels, with each entry keeping its own level; entries
     * leave through tickCeremonies or forget, and an envoy left behind by forget is still caught
     * by isOrphan.
     */
    private static final List<Ceremony> CEREMONIES = new ArrayList<>();

    private PoliticalMarriage() {}

    /** true si l'interaction a été consommée (sceau de promesse/alliance). */
    static boolean onInteract(
            ServerPlayer player, net.minecraft.world.entity.Entity target, ItemStack held) {
        // L'envoyé de cérémonie n'accepte aucune interaction.
        if (target.getTags().contains(PoliticalMarriage.ENVOY_TAG)) {
            // Returning true here, before the seal check, means any item used on the envoy is
            // swallowed, not just a seal.
            player.displayClientMessage(
                    Component.translatable("marriage.sydaza.envoy_busy"), true);
            return true;
        }
        // Returning false leaves the interaction to other handlers; every later exit returns true
        // because the seal was used on a valid elder.
        if (!(held.getItem() instanceof DiplomatSealItem)) return false;
        if (!(target instanceof MycilianEntity elder)
                || elder.getRole() != ColonistRole.ELDER
                || elder.isWild()
                || !elder.isAlive()) return false;
        ServerLevel level = player.serverLevel();
        // The colony is the nearest one of the elder's own faction within 48 blocks of the elder;
        // a null result, such as for an elder far from any colony, stops with no_colony.
        ColonySavedData.Colony colony =
                ColonySavedData.get(level).nearest(level, elder.blockPosition(), 48, elder.getFaction());
        if (colony == null) {
            player.displayClientMessage(
                    Component.translatable("marriage.sydaza.no_colony"), false);
            return true;
        }
        Faction host = colony.faction;
        // A reputation of at least 60 with this people is needed both to bind a promise and to
        // seal; the other people's reputation is checked separately once the promise is resolved.
        if (MycilianReputation.get(player, host) < 60) {
            player.displayClientMessage(
                    Component.translatable(
                            "marriage.sydaza.not_honored",
                            Component.translatable(host.translationKey()),
                            60),
                    false);
            return true;
        }
        if (colony.level < MIN_LEVEL) {
            player.displayClientMessage(
                    Component.translatable("marriage.sydaza.too_small", MIN_LEVEL), false);
            return true;
        }
        // An allied colony can neither receive a promise nor host a sealing.
        if (Diplomacy.isAllied(level, colony)) {
            player.displayClientMessage(
                    Component.translatable("marriage.sydaza.already_allied", SocialNames.of(colony)),
                    false);
            return true;
        }
        DiplomatSealItem.Promise promise = DiplomatSealItem.promise(held);
        String dimId = colony.dimension.location().toString();
        // A null promise, or one bound to a colony of this same faction, rebinds the seal here, so
        // using it on two colonies of one people just moves the promise; only a promise of the
        // other people leads on to sealing.
        if (promise == null || promise.faction() == host) {
            DiplomatSealItem.bind(held, dimId, colony.center, host);
            elder.triggerAnim("action", "gesture");
            level.playSound(
                    null,
                    elder.blockPosition(),
                    SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.NEUTRAL,
                    1.0f,
                    0.8f);
            // The message names host.enemy(), the people whose elder must be visited next to
            // complete the union.
            player.displayClientMessage(
                    Component.translatable(
                                    "marriage.sydaza.promised",
                                    SocialNames.of(colony),
                                    Component.translatable(host.enemy().translationKey()))
                            .withStyle(ChatFormatting.GOLD),
                    false);
            return true;
        }
        // The promised colony is looked up only when its dimension id matches, and colonyAt is
        // given this colony's dimension; a promise bound in another dimension gives null and the
        // promise_lost message.
        ColonySavedData.Colony other =
                promise.dimension().equals(dimId)
                        ? SocialUtil.colonyAt(level, colony.dimension, promise.center())
                        : null;
        // A colony of the host faction found at the promised center also counts as lost, which
        // ensures that first and host in seal belong to different factions.
        if (other == null || other.faction == host) {
            player.displayClientMessage(
                    Component.translatable("marriage.sydaza.promise_lost"), false);
            return true;
        }
        if (Diplomacy.isAllied(level, other)) {
            player.displayClientMessage(
                    Component.translatable(
                            "marriage.sydaza.already_allied", SocialNames.of(other)),
                    false);
            return true;
        }
        if (MycilianReputation.get(player, other.faction) < 60) {
            player.displayClientMessage(
                    Component.translatable(
                            "marriage.sydaza.not_honored",
                            Component.translatable(other.faction.translationKey()),
                            60),
                    false);
            return true;
        }
        // All gifts are checked before any is taken, so takeGifts never runs on a partial
        // inventory; each shortfall is sent as its own line after the header.
        List<Component> missing = missingGifts(player);
        if (!missing.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("marriage.sydaza.gifts_missing")
                            .withStyle(ChatFormatting.YELLOW),
                    false);
            for (Component line : missing) player.displayClientMessage(line, false);
            return true;
        }
        // Gifts and then the seal are consumed before seal runs; the promised colony is passed as
        // first, and the elder's colony hosts the ceremony.
        takeGifts(player);
        held.shrink(1);
        seal(level, player, other, colony, elder); // colony = l'hôte de la cérémonie
        return true;
    }

    /** Pour l'union : deux anneaux (un par peuple) + 16 pièces de chaque + deux festins. */
    private record Gift(net.minecraft.world.item.Item item, int count) {}

    /**
     * Built afresh on every call; missingGifts, giftList and takeGifts all walk this same list, so
     * a change here updates the check, the display and the payment together.
     */
    private static List<Gift> gifts() {
        return List.of(
                new Gift(SocialItems.SPORE_RING.get(), 1),
                new Gift(SocialItems.EMBER_RING.get(), 1),
                new Gift(Currency.coin(Faction.MYCILIAN), GIFT_EMERALDS),
                new Gift(Currency.coin(Faction.IGNEEN), GIFT_EMERALDS),
                new Gift(FoodItems.MYCILIAN_FEAST.get(), 1),
                new Gift(FoodItems.IGNEEN_FEAST.get(), 1));
    }

    /**
     * Compares count with each required amount: holding 10 Mycilian coins against 16 produces a
     * coin line showing 16 needed and 10 held. An empty result means the player can pay
     * everything.
     */
    public static List<Component> missingGifts(ServerPlayer player) {
        List<Component> lines = new ArrayList<>();
        for (Gift gift : gifts()) {
            int have = count(player, gift.item());
            if (have < gift.count())
                lines.add(Component.translatable(
                                "marriage.sydaza.gift_line",
                                gift.count(),
                                gift.item().getDescription(),
                                have)
                        .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /** La même liste de présents, en une seule ligne. */
    public static List<Component> giftList() {
        // A comma and space go before every entry except the first, and the whole text comes back
        // as one gold line in a one-element list.
        MutableComponent line = Component.empty();
        List<Gift> all = gifts();
        for (int i = 0; i < all.size(); i++) {
            Gift gift = all.get(i);
            if (i > 0) line.append(", ");
            line.append(Component.translatable(
                    "marriage.sydaza.gift_need",
                    gift.count(),
                    gift.item().getDescription()));
        }
        return List.of(line.withStyle(ChatFormatting.GOLD));
    }

    /**
     * Each gift is paid the same way count measured it: items that Currency.peopleOf recognises
     * are taken as that people's currency through Currency.take, and anything else through
     * SocialUtil.take.
     */
    private static void takeGifts(ServerPlayer player) {
        for (Gift gift : gifts()) {
            Faction tier = Currency.peopleOf(new ItemStack(gift.item()));
            if (tier != null) Currency.take(player, tier, gift.count());
            else SocialUtil.take(player, gift.item(), gift.count());
        }
    }

    /**
     * Wrapping the item in a one-item stack lets Currency.peopleOf tell whether it is a coin; for
     * coins the amount comes from Currency.count for that people, not from a count of this exact
     * item.
     */
    private static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        Faction tier = Currency.peopleOf(new ItemStack(item));
        return tier != null
                ? Currency.count(player, tier)
                : SocialUtil.count(player, item);
    }

    /**
     * first is the promised colony and host is the colony whose elder was used. The alliance
     * stores each center under its faction: with a Mycilian host, mycilian gets host.center and
     * igneen gets first.center, and the reverse holds for an Igneen host.
     */
    private static void seal(
            ServerLevel level,
            ServerPlayer player,
            ColonySavedData.Colony first,
            ColonySavedData.Colony host,
            MycilianEntity elder) {
        SocialSavedData social = SocialSavedData.get(level);
        SocialSavedData.Alliance alliance = new SocialSavedData.Alliance();
        alliance.dimension = host.dimension;
        alliance.mycilian = host.faction == Faction.MYCILIAN ? host.center : first.center;
        alliance.igneen = host.faction == Faction.IGNEEN ? host.center : first.center;
        // since records the game time of sealing and arrangedBy the sealing player; setDirty makes
        // the new alliance part of the saved data.
        alliance.since = level.getGameTime();
        alliance.arrangedBy = player.getUUID();
        social.alliances.add(alliance);
        social.setDirty();
        // Croissance + moral immédiats, avant toute annonce.
        ColonySavedData data = ColonySavedData.get(level);
        ColonyGrowth.add(level, data, first, 15);
        ColonyGrowth.add(level, data, host, 15);
        MoraleBridge.add(level, first, 10);
        MoraleBridge.add(level, host, 10);
        ModAdvancements.grant(player, "social/union_des_peuples");

        // LA CÉRÉMONIE : un ancien de l'autre foyer vient se placer à deux
        // blocs devant l'ancien hôte, tourné vers lui. Dix secondes de
        // cloches, de cœurs et de feux d'artifice.
        Vec3 step = elder.getLookAngle();
        // The target is two blocks along the elder's horizontal look direction, so an elder
        // looking along +X gives a point two blocks east. standable then searches around it for a
        // place to stand and may return null.
        net.minecraft.core.BlockPos desired =
                net.minecraft.core.BlockPos.containing(elder.position().add(step.x * 2, 0, step.z * 2));
        net.minecraft.core.BlockPos spot = SocialUtil.standable(level, desired, 3, 3);
        // The witness is an elder of the promised colony's faction. If creation or the spot search
        // fails, there is no envoy and no Ceremony, yet the start message and the calendar entry
        // still go out.
        MycilianEntity envoy =
                (MycilianEntity) ModEntities.colonist(first.faction, ColonistRole.ELDER).create(level);
        Component firstName = SocialNames.of(first);
        Component hostName = SocialNames.of(host);
        if (envoy != null && spot != null) {
            envoy.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0f, 0.0f);
            envoy.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
            envoy.setNoAi(true); // il se tient tranquille : il est venu témoigner
            envoy.setInvulnerable(true);
            envoy.addTag(ENVOY_TAG);
            envoy.setCustomName(Component.translatable("entity.sydaza.envoy", firstName));
            envoy.setCustomNameVisible(true);
            // atan2 of the z and x differences gives the angle from +X toward the elder, and
            // subtracting 90 degrees turns it into Minecraft yaw, where 0 faces +Z. An elder
            // directly at +X gives atan2 0 and yaw -90, which faces +X.
            double facingElder = java.lang.Math.atan2(elder.getZ() - envoy.getZ(), elder.getX() - envoy.getX());
            float yaw = (float) (java.lang.Math.toDegrees(facingElder) - 90.0);
            envoy.setYRot(yaw);
            envoy.setYHeadRot(yaw);
            envoy.setYBodyRot(yaw);
            // The ceremony is queued only if the entity really joined the level, and it is
            // anchored at the host elder's block, not the envoy's.
            if (level.addFreshEntity(envoy)) {
                elder.getLookControl().setLookAt(envoy);
                CEREMONIES.add(new Ceremony(level, elder.blockPosition(), envoy.getUUID(), firstName, hostName));
            }
        }
        SocialUtil.tellNear(
                level,
                host.center,
                96.0,
                Component.translatable("marriage.sydaza.ceremony_start", firstName, hostName)
                        .withStyle(ChatFormatting.LIGHT_PURPLE),
                true);
        // The calendar entry is filed under the host people at the host center, recorded for the
        // level and toasted through the server.
        Calendar.note(CalendarType.MARRIAGE)
                .people(host.faction)
                .detail(Component.translatable(
                        "calendar.sydaza.marriage.sealed",
                        player.getDisplayName(),
                        firstName,
                        hostName))
                .at(level, host.center)
                .record(level)
                .toastAll(level.getServer());
    }

    /** Appelé toutes les 10 ticks : anime les cérémonies en cours. */
    static void tickCeremonies() {
        // An explicit Iterator is used so that finished ceremonies can be removed during the loop.
        Iterator<Ceremony> it = CEREMONIES.iterator();
        while (it.hasNext()) {
            Ceremony cer = it.next();
            ServerLevel level = cer.level;
            // Advancing by 10 matches the 10-tick call interval, so ticks takes the values 10, 20
            // and so on up to 200 over 20 calls.
            cer.ticks += 10;
            // getEntity gives null once the envoy is removed or not loaded, and the end test below
            // relies on that.
            Entity envoy = level.getEntity(cer.envoy);
            net.minecraft.core.BlockPos at = cer.at;
            // Effects centre on the middle of the host elder's original block, 1.5 blocks up, even
            // if the elder has moved since.
            double x = at.getX() + 0.5, y = at.getY() + 1.5, z = at.getZ() + 0.5;
            // cœurs et particules des deux cultures
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                x, y + 0.6, z, 2, 1.0, 0.4, 1.0, 0.0);
            level.sendParticles(com.sydaza.sydaza.decor.DecorParticles.SPORE_GLOW.get(),
                x, y, z, 6, 1.5, 0.8, 1.5, 0.01);
            level.sendParticles(com.sydaza.sydaza.decor.DecorParticles.EMBER_SPARK.get(),
                x, y, z, 6, 1.5, 0.8, 1.5, 0.01);
            // cloches à deux tonalités + carillons alternés
            if (cer.ticks % 40 == 0) {
                level.playSound(null, at, SoundEvents.BELL_BLOCK, SoundSource.NEUTRAL,
                    1.2f, cer.ticks % 80 == 0 ? 1.0f : 1.25f);
            }
            // Chime and banjo notes play at 10, 30, 50 and every 20 ticks after, each at a random
            // pitch from 0.75 to 1.25, so they fall between the bell strokes.
            if (cer.ticks % 20 == 10) {
                level.playSound(null, at, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.RECORDS,
                    1.0f, 0.75f + level.random.nextFloat() * 0.5f);
                level.playSound(null, at, SoundEvents.NOTE_BLOCK_BANJO.value(), SoundSource.RECORDS,
                    0.8f, 0.75f + level.random.nextFloat() * 0.5f);
            }
            // feux d'artifice autour de la cérémonie
            if (cer.ticks == 120 || cer.ticks == 160) launch(level, at);

            // A ceremony ends at 200 ticks, or earlier if the envoy cannot be found after the
            // first four updates (ticks above 40, so from 50 on). The closing message is sent
            // either way; fireworks fire only at 120 and 160.
            if (cer.ticks >= CEREMONY_TICKS || (envoy == null && cer.ticks > 40)) {
                if (envoy != null) {
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                        envoy.getX(), envoy.getY() + 1.0, envoy.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
                    envoy.discard(); // l'envoyé repart une fois la cérémonie finie
                }
                SocialUtil.tellNear(level, at, 96.0,
                    Component.translatable("marriage.sydaza.ceremony_end",
                        cer.first, cer.second).withStyle(ChatFormatting.LIGHT_PURPLE), true);
                // Removing through the iterator, after the closing message, keeps the loop valid.
                it.remove();
            }
        }
    }

    /**
     * The rocket goes to a random column up to 3 blocks away on X and Z, since nextInt(7) - 3
     * gives -3 to 3; if standable finds nothing, that burst is skipped.
     */
    private static void launch(ServerLevel level, net.minecraft.core.BlockPos at) {
        net.minecraft.core.BlockPos spot = SocialUtil.standable(
            level, at.offset(level.random.nextInt(7) - 3, 0, level.random.nextInt(7) - 3), 3, 3);
        if (spot == null) return;
        ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
        // Flight duration 1 with one large-ball explosion using two colors and one fade color,
        // with trail and twinkle both on.
        rocket.set(
            DataComponents.FIREWORKS,
            new Fireworks(
                1,
                List.of(
                    new FireworkExplosion(
                        FireworkExplosion.Shape.LARGE_BALL,
                        IntList.of(0x3FE0D0, 0xFF7A1A),
                        IntList.of(0xFFFFFF),
                        true,
                        true))));
        SocialUtil.firework(level, spot, rocket);
    }

    /**
     * L'ambassadeur : un envoyé de l'autre camp réside dans chaque foyer
     * allié. Un seul est gardé, les autres disparaissent. S'il manque, un
     * remplaçant apparaît une fois son délai passé, si les entités autour
     * du foyer sont chargées.
     */
    static void colonyTick(ServerLevel level, ColonySavedData.Colony colony) {
        // Non-allied colonies do nothing. Only living colonists of the guest faction that carry
        // both the ambassador tag and this alliance's tag are counted, within 48 blocks
        // horizontally and 24 vertically of the center.
        SocialSavedData.Alliance alliance = Diplomacy.allianceOf(level, colony);
        if (alliance == null) return;
        SocialSavedData social = SocialSavedData.get(level);
        Faction guest = colony.faction.enemy();
        String allianceTag = ALLIANCE_PREFIX + alliance.id;
        List<MycilianEntity> present = level.getEntitiesOfClass(
            MycilianEntity.class,
            new AABB(colony.center).inflate(48, 24, 48),
            mob -> mob.isAlive()
                && mob.getTags().contains(AMBASSADOR_TAG)
                && mob.getTags().contains(allianceTag)
                && mob.getFaction() == guest);

        // The recorded ambassador counts only when it is loaded and alive right now.
        UUID known = alliance.ambassador(colony.faction);
        boolean knownHere =
            known != null && level.getEntity(known) instanceof MycilianEntity live && live.isAlive();
        // With no live recorded ambassador, the first counted colonist is adopted. When a UUID is
        // already recorded, adoption waits until entities around the center are loaded, so a
        // recorded ambassador that is merely out of reach is not replaced.
        if (!knownHere && !present.isEmpty() && (known == null || SocialUtil.entitiesLoadedAround(level, colony.center, 48))) {
            known = present.get(0).getUUID();
            alliance.setAmbassador(colony.faction, known);
            social.setDirty();
            knownHere = true;
        }
        // Once an ambassador is settled, every other counted colonist is removed with a puff; that
        // includes all of them when the recorded one is alive outside the search box.
        if (knownHere) {
            for (MycilianEntity mob : present) {
                if (!mob.getUUID().equals(known)) {
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                        mob.getX(), mob.getY() + 1.0, mob.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
                    mob.discard();
                }
            }
            return;
        }
        // Remplaçant : seulement après le délai et si les entités sont chargées autour.
        long respawnAt = colony.faction == Faction.MYCILIAN ? alliance.mycilianEnvoyAt : alliance.igneenEnvoyAt;
        // respawnAt is the host faction's delay field, which onDeath sets. Nothing spawns before
        // that game time, or while entities around the center are unloaded.
        if (level.getGameTime() < respawnAt || !SocialUtil.entitiesLoadedAround(level, colony.center, 48)) return;
        net.minecraft.core.BlockPos spot = null;
        // Up to six random points on a circle of radius 6 around the center are tried, each
        // rounded to whole blocks; an angle of pi/2 gives the offset (0, 0, 6). If all six fail, a
        // later call tries again.
        for (int attempt = 0; attempt < 6 && spot == null; attempt++) {
            double angle = level.random.nextDouble() * java.lang.Math.PI * 2;
            spot = SocialUtil.standable(
                level,
                colony.center.offset(
                    (int) Math.round(java.lang.Math.cos(angle) * 6),
                    0,
                    (int) Math.round(java.lang.Math.sin(angle) * 6)),
                3,
                4);
        }
        if (spot == null) return;
        // The ambassador is a merchant of the guest people, homed at the host colony and named
        // after the guest side's colony in this alliance.
        MycilianEntity ambassador =
            (MycilianEntity) ModEntities.colonist(guest, ColonistRole.MERCHANT).create(level);
        if (ambassador == null) return;
        ambassador.moveTo(
            spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360.0f, 0.0f);
        ambassador.finalizeSpawn(
            level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        ambassador.setHome(colony.center); // il réside dans le foyer hôte
        ambassador.addTag(AMBASSADOR_TAG);
        ambassador.addTag(allianceTag);
        ambassador.setCustomName(
            Component.translatable("entity.sydaza.ambassador", SocialNames.of(guest, alliance.side(guest))));
        ambassador.setCustomNameVisible(true);
        // Persistence keeps it from despawning, and its two tags let colonyTick, onDeath, isOrphan
        // and dissolve find it again.
        ambassador.setPersistenceRequired();
        // The UUID is recorded, and the arrival announced within 64 blocks, only if the entity
        // joined the level.
        if (level.addFreshEntity(ambassador)) {
            alliance.setAmbassador(colony.faction, ambassador.getUUID());
            social.setDirty();
            SocialUtil.tellNear(
                level,
                colony.center,
                64.0,
                Component.translatable(
                    "marriage.sydaza.ambassador_arrived", Component.translatable(guest.translationKey())),
                true);
        }
    }

    /** La mort d'un ambassadeur retarde d'un jour l'arrivée de son remplaçant. */
    static void onDeath(ServerLevel level, net.minecraft.world.entity.Entity dead) {
        // Only ambassadors matter here. A missing or malformed alliance tag gives a null id, which
        // matches no alliance, so nothing changes.
        if (!dead.getTags().contains(AMBASSADOR_TAG)) return;
        SocialSavedData social = SocialSavedData.get(level);
        UUID id = allianceId(dead);
        for (SocialSavedData.Alliance alliance : social.alliances) {
            if (!alliance.id.equals(id)) continue;
            // Le foyer hôte est celui du camp opposé à l'ambassadeur mort.
            Faction host = SocialUtil.peopleOf(dead) == Faction.IGNEEN ? Faction.MYCILIAN : Faction.IGNEEN;
            // The delay is 24000 ticks, one in-game day from now, and goes into the field that
            // colonyTick reads for the host colony.
            if (host == Faction.MYCILIAN) alliance.mycilianEnvoyAt = level.getGameTime() + 24000L;
            else alliance.igneenEnvoyAt = level.getGameTime() + 24000L;
            // The record is cleared only if the dead colonist was the recorded ambassador, so
            // colonyTick looks for a replacement once the delay is over.
            if (dead.getUUID().equals(alliance.ambassador(host))) alliance.setAmbassador(host, null);
            social.setDirty();
        }
    }

    /**
     * Only the first tag with the prefix is read; if its suffix is not a valid UUID, the result is
     * null instead of an exception.
     */
    private static @Nullable UUID allianceId(net.minecraft.world.entity.Entity entity) {
        for (String tag : entity.getTags()) {
            if (!tag.startsWith(ALLIANCE_PREFIX)) continue;
            try {
                return UUID.fromString(tag.substring(ALLIANCE_PREFIX.length()));
            } catch (IllegalArgumentException absurd) {
                return null;
            }
        }
        return null;
    }

    /** true si cette entité n'a plus lieu d'être (envoyé, ambassadeur en trop ou d'une alliance rompue). */
    public static boolean isOrphan(ServerLevel level, net.minecraft.world.entity.Entity entity) {
        if (entity.getTags().contains(ENVOY_TAG)) return true; // envoyé de cérémonie
        if (!entity.getTags().contains(AMBASSADOR_TAG)) return false;
        // An ambassador whose alliance id is null, or matches no saved alliance, falls through to
        // true.
        UUID id = allianceId(entity);
        SocialSavedData social = SocialSavedData.get(level);
        for (SocialSavedData.Alliance alliance : social.alliances) {
            if (!alliance.id.equals(id)) continue;
            // A colonist of unknown people is kept; otherwise the host is the enemy of its people,
            // and the colonist is compared with that host's record.
            Faction guest = SocialUtil.peopleOf(entity);
            if (guest == null) return false;
            Faction host = guest.enemy();
            UUID known = alliance.ambassador(host);
            if (known == null) { // rattrapage : premier envoyé connu
                // This check also writes: while no record exists, the first ambassador examined
                // becomes the recorded one and the data is marked dirty.
                alliance.setAmbassador(host, entity.getUUID());
                social.setDirty();
                return false;
            }
            return !known.equals(entity.getUUID()); // un envoyé de trop aux mêmes couleurs
        }
        return true; // alliance rompue
    }

    /** Rompt l'alliance et renvoie les colons qui portent sa marque. */
    public static void dissolve(ServerLevel level, SocialSavedData.Alliance alliance) {
        // Removal comes first, so a tagged colonist left in an unloaded area is later reported by
        // isOrphan as belonging to a broken alliance.
        SocialSavedData social = SocialSavedData.get(level);
        social.alliances.remove(alliance);
        social.setDirty();
        // Les colons marqués de l'alliance s'en vont avec elle
        for (Faction side : Faction.values()) {
            net.minecraft.core.BlockPos center = alliance.side(side);
            if (!level.isLoaded(center)) continue;
            for (MycilianEntity mob : level.getEntitiesOfClass(
                MycilianEntity.class,
                new AABB(center).inflate(48, 24, 48),
                m -> m.getTags().contains(ALLIANCE_PREFIX + alliance.id))) {
                mob.discard();
            }
        }
    }

    /**
     * When a colony is given, adds a status line that is green when Diplomacy.partner finds a
     * partner; the level's total alliance count is always added.
     */
    public static List<Component> lines(ServerLevel level, @Nullable ColonySavedData.Colony colony) {
        List<Component> lines = new ArrayList<>();
        if (colony != null) {
            ColonySavedData.Colony other = Diplomacy.partner(level, colony);
            lines.add(
                other != null
                    ? Component.translatable(
                        "diplomacy.sydaza.allied_with",
                        SocialNames.of(colony),
                        SocialNames.of(other),
                        Component.translatable(other.faction.translationKey()))
                    .withStyle(ChatFormatting.GREEN)
                    : Component.translatable("diplomacy.sydaza.not_allied", SocialNames.of(colony)));
        }
        lines.add(Component.translatable(
            "diplomacy.sydaza.alliances_count", SocialSavedData.get(level).alliances.size()));
        return lines;
    }

    /**
     * Drops all running ceremonies without closing messages and without removing their envoys.
     */
    static void forget() {
        CEREMONIES.clear();
    }
}
