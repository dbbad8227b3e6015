package com.sydaza.sydaza.colony;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Données des peuples attachées au joueur (réputation, quêtes, emblèmes, allégeance, ventes du jour),
 * lues par {@link FactionData}, {@link MycilianReputation} et SaleCap. Toutes sont sauvegardées et
 * survivent à la mort.
 */
public final class ModAttachments {
    private ModAttachments() {
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "sydaza");

    // --- Réputation et quêtes, une piste par peuple ---

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> REPUTATION = integer("reputation", 0);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> IGNEEN_REPUTATION = integer("igneen_reputation", 0);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> QUEST_INDEX = integer("quest_index", 0);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> IGNEEN_QUEST_INDEX = integer("igneen_quest_index", 0);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> QUEST_PROGRESS = integer("quest_progress", 0);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> IGNEEN_QUEST_PROGRESS = integer("igneen_quest_progress", 0);
    /** Prochain jour où une quête est proposée. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> QUEST_NEXT_DAY = longValue("quest_next_day");
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> IGNEEN_QUEST_NEXT_DAY = longValue("igneen_quest_next_day");

    /** Emblèmes de fealté : un bit par ordinal de peuple. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> EMBLEMS = integer("emblems", 0);
    /** Peuple juré (ordinal) ; -1 aucun serment, -2 ({@link FactionData#NEUTRAL}) neutre. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> ALLEGIANCE = integer("allegiance", -1);
    /** Réputation gagnée en service aujourd'hui : jour * 65536 + mycilien * 256 + igneen. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> SERVICE_REPUTATION = longValue("service_reputation");

    /** Pièces gagnées aujourd'hui par colonie (clé "day" pour le jour). */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CompoundTag>> COLONY_SALES =
            ATTACHMENTS.register("colony_sales", () -> AttachmentType.builder(() -> new CompoundTag())
                    .serialize(CompoundTag.CODEC)
                    .copyOnDeath()
                    .build());

    private static DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> integer(String name, int fallback) {
        return ATTACHMENTS.register(name, () -> AttachmentType.builder(() -> fallback)
                .serialize(Codec.INT)
                .copyOnDeath()
                .build());
    }

    private static DeferredHolder<AttachmentType<?>, AttachmentType<Long>> longValue(String name) {
        return ATTACHMENTS.register(name, () -> AttachmentType.builder(() -> 0L)
                .serialize(Codec.LONG)
                .copyOnDeath()
                .build());
    }
}
