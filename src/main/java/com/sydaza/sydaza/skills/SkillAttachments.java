package com.sydaza.sydaza.skills;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Data attachment types used by the skill system. */
public final class SkillAttachments {
    private SkillAttachments() {
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "sydaza");

    /**
     * Sets are saved as lists of longs. Decoding into a HashSet drops duplicates and does not keep
     * order.
     */
    private static final Codec<Set<Long>> POSITIONS =
            Codec.LONG.listOf().xmap(HashSet::new, ArrayList::new);

    /** Packed block positions (BlockPos.asLong) of tracked blocks placed in this chunk;
     *  only saved when non-empty. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Set<Long>>> PLACED_BLOCKS =
            ATTACHMENTS.register("placed_blocks", () -> AttachmentType.<Set<Long>>builder(() -> new HashSet<>())
                    .serialize(POSITIONS, set -> !set.isEmpty())
                    .build());
}
