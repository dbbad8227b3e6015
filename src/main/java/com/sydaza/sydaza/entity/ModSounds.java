/*
 * Registers the mod's sound events in one deferred register under the sydaza namespace, with one
 * public holder field per sound. Every field is created through register(), which stores a
 * supplier and builds a variable-range SoundEvent only when the register fires. Callers resolve a
 * holder with get() after that point.
 */
package com.sydaza.sydaza.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sound events for the mobs, raids, UI, skills and music.
 */
public final class ModSounds {

    /**
     * Declared above all sound fields because static fields initialize in textual order and
     * register() dereferences SOUNDS. If it were moved below them, it would still be null when
     * they run.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "sydaza");

    /**
     * The name is both the registry path and the event's location, so the sounds.json entry must
     * use exactly this string. For example, "entity.igneen.hurt" is looked up as
     * sydaza:entity.igneen.hurt. Names must be valid resource paths (lowercase letters,
     * digits, '_', '-', '.', '/') and unique within this register.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // A variable-range event has no fixed hearing distance; the game derives it from the
        // volume the sound is played at.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("sydaza", name)));
    }

    /**
     * These paths are spelled entity.mycilien. The string, not the field name, is what the
     * registry and sounds.json see.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MYCILIAN_AMBIENT = register("entity.mycilien.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> MYCILIAN_HURT = register("entity.mycilien.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> MYCILIAN_DEATH = register("entity.mycilien.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> MYCILIAN_STEP = register("entity.mycilien.step");
    /**
     * Igneen sounds cover the same four events as the Mycilian group: ambient, hurt, death and
     * step.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> IGNEEN_AMBIENT = register("entity.igneen.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> IGNEEN_HURT = register("entity.igneen.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> IGNEEN_DEATH = register("entity.igneen.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> IGNEEN_STEP = register("entity.igneen.step");

    /**
     * The path segment reine_fongique is the same string used as the spore queen's entity registry
     * name. Roar is an extra event beyond ambient, hurt and death.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> QUEEN_AMBIENT = register("entity.reine_fongique.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> QUEEN_HURT = register("entity.reine_fongique.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> QUEEN_DEATH = register("entity.reine_fongique.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> QUEEN_ROAR = register("entity.reine_fongique.roar");

    /**
     * Same pattern for the forge lord, keyed by its entity registry name seigneur_de_forge, with
     * its own roar.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LORD_AMBIENT = register("entity.seigneur_de_forge.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> LORD_HURT = register("entity.seigneur_de_forge.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> LORD_DEATH = register("entity.seigneur_de_forge.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> LORD_ROAR = register("entity.seigneur_de_forge.roar");

    /**
     * This group and the next three have only ambient, hurt and death.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ELDER_AMBIENT = register("entity.ancien_corrompu.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> ELDER_HURT = register("entity.ancien_corrompu.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ELDER_DEATH = register("entity.ancien_corrompu.death");

    public static final DeferredHolder<SoundEvent, SoundEvent> AVATAR_AMBIENT = register("entity.avatar_de_meteorite.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> AVATAR_HURT = register("entity.avatar_de_meteorite.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> AVATAR_DEATH = register("entity.avatar_de_meteorite.death");

    public static final DeferredHolder<SoundEvent, SoundEvent> COLOSSUS_AMBIENT = register("entity.colosse_de_sporite.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> COLOSSUS_HURT = register("entity.colosse_de_sporite.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> COLOSSUS_DEATH = register("entity.colosse_de_sporite.death");

    public static final DeferredHolder<SoundEvent, SoundEvent> ANVIL_GUARDIAN_AMBIENT = register("entity.gardien_de_l_enclume.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> ANVIL_GUARDIAN_HURT = register("entity.gardien_de_l_enclume.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ANVIL_GUARDIAN_DEATH = register("entity.gardien_de_l_enclume.death");

    /**
     * The matriarch group adds a roar, like the two boss groups above.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MATRIARCH_AMBIENT = register("entity.matriarche_des_ours.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> MATRIARCH_HURT = register("entity.matriarche_des_ours.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> MATRIARCH_DEATH = register("entity.matriarche_des_ours.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> MATRIARCH_ROAR = register("entity.matriarche_des_ours.roar");

    public static final DeferredHolder<SoundEvent, SoundEvent> WORM_AMBIENT = register("entity.ver_des_trefonds.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> WORM_HURT = register("entity.ver_des_trefonds.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> WORM_DEATH = register("entity.ver_des_trefonds.death");

    /**
     * ours_des_cavernes matches the cave bear's entity registry name. This group alone has a
     * warning event as well as a step event.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAR_AMBIENT = register("entity.ours_des_cavernes.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAR_HURT = register("entity.ours_des_cavernes.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAR_DEATH = register("entity.ours_des_cavernes.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAR_STEP = register("entity.ours_des_cavernes.step");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAR_WARNING = register("entity.ours_des_cavernes.warning");

    /**
     * A single ambient sound under the firefly's entity registry name, luciole.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FIREFLY_AMBIENT = register("entity.luciole.ambient");

    /**
     * Raid sounds use the event prefix instead of entity, so their sounds.json keys start with
     * event.raid.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RAID_HORN = register("event.raid.horn");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAID_WAVE = register("event.raid.wave");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAID_VICTORY = register("event.raid.victory");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAID_DEFEAT = register("event.raid.defeat");

    // UI and skills
    public static final DeferredHolder<SoundEvent, SoundEvent> TOAST_QUEST =
            register("ui.toast.quest");
    /**
     * Each toast sound is its own registration, so every new toast needs another field here under
     * a unique ui.toast path.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TOAST_COLONY_LEVEL =
            register("ui.toast.colony_level");
    public static final DeferredHolder<SoundEvent, SoundEvent> TOAST_PRESTIGE =
            register("ui.toast.prestige");
    /**
     * Skill sounds share the skill.ultimate prefix, one field per effect.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTIMATE_SPORES =
            register("skill.ultimate.spores");
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTIMATE_EMBERS =
            register("skill.ultimate.embers");
    public static final DeferredHolder<SoundEvent, SoundEvent> ULTIMATE_READY =
            register("skill.ultimate.ready");

    // Background music per colony
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_MYCILIAN =
            register("music.colonie_mycilienne");
    /**
     * Music is registered as the same kind of variable-range event as every other sound here, one
     * field per colony.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_IGNEEN =
            register("music.colonie_igneenne");

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModSounds() {
    }
}
