package com.sydaza.sydaza.bosses.client;

import com.sydaza.sydaza.bosses.AnvilGuardianEntity;
import com.sydaza.sydaza.bosses.BossEntities;
import com.sydaza.sydaza.bosses.CorruptedElderEntity;
import com.sydaza.sydaza.bosses.MeteorAvatarEntity;
import com.sydaza.sydaza.bosses.SporiteColossusEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Branchement client des boss : enregistrement des renderers de chaque entite.
 * Ce fichier mappe les entites aux modeles et aux couches lumineuses.
 */
@EventBusSubscriber(modid = "sydaza", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BossClientEvents {

    /**
     * Static holder for the mod-bus subscriber.
     */
    private BossClientEvents() {}

    /**
     * Every boss renderer is created here; an entity type with no registration has no renderer.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Colosse de sporite : couche lumineuse pleine en carapace, sinon
        // pulsation douce decalee par entite.
        event.registerEntityRenderer((EntityType) BossEntities.SPORITE_COLOSSUS.get(),
                ctx -> new BossRenderer<SporiteColossusEntity>(ctx,
                        new BossGeoModel<>("colosse_de_sporite"), 1.0f, 1.3f)
                        .glow("colosse_de_sporite", (colosse, pt) -> {
                            // Outside the carapace the glow runs 0.6..1.0 over about 78 ticks;
                            // getId() * 5 shifts each colossus's phase.
                            if (colosse.isCarapaced()) return 1.0f;
                            float phase = colosse.tickCount + pt + colosse.getId() * 5;
                            return 0.6f + 0.4f * (0.5f + 0.5f * Mth.sin(phase * 0.08f));
                        }));

        // Gardien de l'enclume : lueur qui palpite.
        // Bouclier actif -> braises pleinement eveillees.
        event.registerEntityRenderer((EntityType) BossEntities.ANVIL_GUARDIAN.get(),
                ctx -> new BossRenderer<AnvilGuardianEntity>(ctx,
                        new BossGeoModel<>("gardien_de_l_enclume"), 1.0f, 1.0f)
                        .glow("gardien_de_l_enclume", (gardien, pt) -> {
                            // Two sines give an irregular flicker between about 0.60 and 0.96.
                            if (gardien.isShielded()) return 1.0f;
                            float phase = gardien.tickCount + pt;
                            return 0.78f + 0.12f * Mth.sin(phase * 0.17f) + 0.06f * Mth.sin(phase * 0.53f);
                        }));

        // Matriarche : ours des cavernes elargi, avec sa propre texture.
        event.registerEntityRenderer((EntityType) BossEntities.BEAR_MATRIARCH.get(),
                ctx -> new BossRenderer<>(ctx,
                        new BossGeoModel<>("ours_des_cavernes", "matriarche_des_ours", "ours_des_cavernes"), 1.6f, 1.4f)
                        .glow("matriarche_des_ours", BossGlowLayer.pulse(0.55f, 0.07f)));

        // Le ver des trefonds a son propre renderer.
        event.registerEntityRenderer((EntityType) BossEntities.DEEP_WORM.get(), DeepWormRenderer::new);

        // L'Ancien Corrompu : la lueur s'intensifie et accelere avec la phase.
        event.registerEntityRenderer((EntityType) BossEntities.CORRUPTED_ELDER.get(),
                ctx -> new BossRenderer<CorruptedElderEntity>(ctx,
                        new BossGeoModel<>("ancien_corrompu"), 1.0f, 0.9f)
                        .glow("ancien_corrompu", (elder, pt) -> {
                            // Base rises 0.12 per phase and the pulse speeds up; e.g. phase 2
                            // gives 0.69..0.89 at 0.16 rad per tick, capped at 1.0.
                            if (elder.isInTransition()) return 1.0f; // transition : tout s'embrase
                            float phase = elder.tickCount + pt;
                            float base = 0.55f + 0.12f * elder.getPhase();
                            return Math.min(1.0f, base + 0.1f * Mth.sin(phase * (0.08f + 0.04f * elder.getPhase())));
                        }));

        // L'Avatar de meteorite : l'os "shell" est masque quand le noyau est
        // expose, et la lueur pulse plus vite dans cet etat.
        event.registerEntityRenderer((EntityType) BossEntities.METEOR_AVATAR.get(),
                ctx -> new BossRenderer<MeteorAvatarEntity>(ctx,
                        new BossGeoModel<MeteorAvatarEntity>("avatar_de_meteorite")
                                .withPose((model, avatar) -> model.hide("shell", avatar.isCoreExposed())),
                        1.0f, 1.0f)
                        .glow("avatar_de_meteorite", (avatar, pt) -> {
                            // Exposed: 0.76..1.0 and fast; covered: 0.52..0.72 and slow.
                            float phase = avatar.tickCount + pt;
                            return avatar.isCoreExposed()
                                    ? 0.88f + 0.12f * Mth.sin(phase * 0.35f)
                                    : 0.62f + 0.1f * Mth.sin(phase * 0.1f);
                        }));

        // --- Colons corrompus : mycilien et igneen ---
        event.registerEntityRenderer((EntityType) BossEntities.CORRUPTED_MYCILIAN.get(), CorruptedColonistRenderer::new);
        // Both colonist types share one renderer class.
        event.registerEntityRenderer((EntityType) BossEntities.CORRUPTED_IGNEEN.get(), CorruptedColonistRenderer::new);

        // Projectiles des boss.
        event.registerEntityRenderer((EntityType) BossEntities.PROJECTILE.get(), BossProjectileRenderer::new);
    }
}
