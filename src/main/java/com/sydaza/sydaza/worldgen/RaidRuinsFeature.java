package com.sydaza.sydaza.worldgen;

import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.common.SydazaConfig;
import com.sydaza.sydaza.common.config.WorldgenSwitch;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Ruines de razzia : disque creusé dans le terrain existant, semé de masures sans
 * toit, de feux froids et d'un coffre. Un panneau nomme la faction responsable,
 * déduite du camp le plus proche ({@link ColonySavedData#nearestBase}) ; parfois
 * quelques survivants ({@link RuinsSurvivors}).
 */
public class RaidRuinsFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * The carving loop reaches one block past RADIUS sideways, so it touches a 21-wide square, not
     * just the 19-wide disc.
     */
    private static final int RADIUS = 9;   // 19 blocs de diamètre
    /**
     * HEIGHT is the dome's ceiling above the origin at its centre. Carving spans from 3 below the
     * origin to HEIGHT + 1 above it.
     */
    private static final int HEIGHT = 6;
    /** Distance de recherche du camp responsable de la razzia. */
    private static final double CULPRIT_SEARCH = 400D;

    /** Tables de butin du coffre, selon la faction responsable. */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> LOOT_IGNEEN =
            net.minecraft.resources.ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("sydaza",
                            "chests/ruins_cache_pillards_igneens"));
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> LOOT_MYCILIAN =
            net.minecraft.resources.ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("sydaza",
                            "chests/ruins_cache_pillards_myciliens"));

    public RaidRuinsFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!WorldgenSwitch.allowed(ctx, SydazaConfig.INSTANCE.genRaidRuins)) return false;
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos o = ctx.origin();
        // Profondeur autorisée : entre -44 (inclus) et -14 (exclu).
        if (o.getY() >= -14 || o.getY() < -44) return false;
        // The claim uses RADIUS + 1 because carving also seals the ring just outside the disc. If
        // the claim fails, nothing has been written yet.
        if (!StructureGuard.tryClaim(level, o, RADIUS + 1, HEIGHT, "ruins")) return false;

        // Carving comes first so that the huts, the sign and the scattered bones are placed into
        // the emptied dome. The huts overwrite its floor where they stand.
        carve(level, random, o);

        ColonySavedData data = ColonySavedData.get(level.getLevel());
        // The same saved data picks the culprit here and records the ruins at the end.
        Faction culprit = culprit(data, o, random);

        // Les ruines : quelques masures sans toit, chacune avec un feu froid.
        ruinedHut(level, random, o.offset(-5, 0, -3), true, culprit);
        ruinedHut(level, random, o.offset(5, 0, -2), false, culprit);
        ruinedHut(level, random, o.offset(0, 0, 6), false, culprit);

        // Panneau central qui nomme la faction responsable.
        BlockPos signPos = o;
        // Flag 2 sends the change to clients without neighbour updates; every write here uses it.
        // The rotation is one of the 16 standing-sign angles.
        level.setBlock(signPos, Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, random.nextInt(16)), 2);
        if (level.getBlockEntity(signPos) instanceof SignBlockEntity sign) {
            // Line 3 is built from the culprit's id, so each Faction id needs a matching
            // "ruins.sydaza.culprit_<id>" translation.
            SignText text = new SignText()
                    .setMessage(0, Component.translatable("ruins.sydaza.sign_1"))
                    .setMessage(1, Component.translatable("ruins.sydaza.sign_2"))
                    .setMessage(2, Component.translatable("ruins.sydaza.culprit_" + culprit.id))
                    .setMessage(3, Component.translatable("ruins.sydaza.sign_razed"));
            // The text goes through the saved tag. The current tag is read, its "front_text" is
            // replaced by the encoded SignText, and the tag is loaded back. getOrThrow throws if
            // the encoding fails.
            CompoundTag tag = sign.saveWithoutMetadata(level.registryAccess());
            tag.put("front_text", SignText.DIRECT_CODEC.encodeStart(
                    net.minecraft.nbt.NbtOps.INSTANCE, text).getOrThrow());
            sign.loadWithComponents(tag, level.registryAccess());
        }

        // Crânes, os et toiles épars sur le sol battu.
        for (int i = 0; i < 14; i++) {
            // nextInt(15) - 9 + 2 gives -7..7 on each axis, so a corner spot can fall outside the
            // disc. Only spots with air above a solid block get a piece.
            BlockPos p = o.offset(random.nextInt(15) - 9 + 2, 0, random.nextInt(15) - 9 + 2);
            if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).canOcclude()) {
                // A skull is picked 1 time in 3; otherwise bone block and cobweb split the rest,
                // so each of the three ends up at 1 in 3.
                Block deco = random.nextInt(3) == 0 ? Blocks.SKELETON_SKULL
                        : random.nextInt(2) == 0 ? Blocks.BONE_BLOCK : Blocks.COBWEB;
                level.setBlock(p, deco == Blocks.SKELETON_SKULL
                        ? deco.defaultBlockState().setValue(SkullBlock.ROTATION, random.nextInt(16))
                        : deco.defaultBlockState(), 2);
            }
        }
        // Des survivants, une fois sur trois.
        if (random.nextInt(3) == 0) {
            // The survivors belong to the culprit's enemy. They appear inside the walls of the
            // third hut, centred at (0, 0, 6).
            RuinsSurvivors.spawn(level, random, o.offset(1, 0, 5), culprit.enemy());
        }
        // The point is recorded only at the end, so the earlier returns leave nothing in the saved
        // data.
        data.addPoint(o, "ruins");
        return true;
    }

    /** La faction dont le camp est le plus proche est tenue pour responsable ; à défaut, tirage au hasard. */
    private static Faction culprit(ColonySavedData data, BlockPos o, RandomSource random) {
        ColonySavedData.Base igneen = data.nearestBase(o, CULPRIT_SEARCH, RaiderLedgerItem.campType(Faction.IGNEEN));
        ColonySavedData.Base mycilian = data.nearestBase(o, CULPRIT_SEARCH, RaiderLedgerItem.campType(Faction.MYCILIAN));
        // When both camps lie within 400 blocks, the closer one wins and a tie goes to IGNEEN.
        // Comparing squared distances keeps the same order.
        if (igneen != null && (mycilian == null || igneen.pos().distSqr(o) <= mycilian.pos().distSqr(o))) return Faction.IGNEEN;
        if (mycilian != null) return Faction.MYCILIAN;
        // Aucun camp connu : la rumeur s'en charge.
        return random.nextBoolean() ? Faction.IGNEEN : Faction.MYCILIAN;
    }

    /** Creuse un dôme dans le terrain existant, avec un sol de terre battue. */
    private void carve(WorldGenLevel level, RandomSource random, BlockPos o) {
        // rr is the squared radius, 81. Testing squared distances avoids a square root for every
        // column.
        int rr = RADIUS * RADIUS;
        for (int dx = -RADIUS - 1; dx <= RADIUS + 1; dx++)
            for (int dz = -RADIUS - 1; dz <= RADIUS + 1; dz++) {
                double d2 = dx * dx + dz * dz;
                boolean inside = d2 <= rr;
                // Profil en demi-sphère : le plafond s'abaisse vers le bord.
                int clearUp = inside ? (int) Math.floor(HEIGHT * Math.sqrt(1D - d2 / rr)) : -1;
                // Worked ceiling: at the centre floor(6 × 1) = 6, so dy 0..6 is cleared. At dx =
                // 6, dz = 0 it is floor(6 × √(1 − 36/81)) = floor(4.47) = 4, and at the rim it
                // drops to 0. Columns outside the disc get -1 and are never cleared. Those
                // columns, the dy -3 layer and the cells above the ceiling only have fluids
                // replaced by stone.
                for (int dy = -3; dy <= HEIGHT + 1; dy++) {
                    BlockPos p = o.offset(dx, dy, dz);
                    if (dy >= 0 && dy <= clearUp) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                    } else if (dy == -1 && inside) {
                        // Sol : terre foulée, gravier, mousse, terre des âmes.
                        int roll = random.nextInt(10);
                        // One roll in 10 sets the floor mix: 4 coarse dirt, 3 gravel, 2 moss, 1
                        // soul soil.
                        level.setBlock(p, roll < 4 ? Blocks.COARSE_DIRT.defaultBlockState()
                                : roll < 7 ? Blocks.GRAVEL.defaultBlockState()
                                : roll < 9 ? Blocks.MOSS_BLOCK.defaultBlockState()
                                : Blocks.SOUL_SOIL.defaultBlockState(), 2);
                    } else if (dy == -2 && inside) {
                        // Sous le sol : comble les trous avec de l'ardoise des abîmes.
                        if (!level.getBlockState(p).canOcclude()) {
                            // Only non-occluding blocks under the floor are filled, so the loose
                            // floor always rests on something solid.
                            level.setBlock(p, Blocks.DEEPSLATE.defaultBlockState(), 2);
                        }
                    } else if (!level.getBlockState(p).getFluidState().isEmpty()) {
                        // Pas de ruine noyée : les fluides autour sont bouchés par de la pierre.
                        level.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
                    }
                }
            }
        // The biome marking uses the same radius and height as the carved dome.
        GlowingCavernBiome.mark(level, o, RADIUS, HEIGHT);
    }

    /** Masure ruinée : socle de terre battue + murs éventrés aléatoirement + feu froid. */
    private void ruinedHut(WorldGenLevel level, RandomSource random, BlockPos c, boolean withChest, Faction culprit) {
        // The footprint is 5×5 around c. All 25 floor cells at dy -1 are relaid, one in three as
        // cobblestone.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                BlockPos floor = c.offset(dx, -1, dz);
                level.setBlock(floor, random.nextInt(3) == 0 ? Blocks.COBBLESTONE.defaultBlockState()
                        : Blocks.MUD_BRICKS.defaultBlockState(), 2);
                if (!wall) continue;
                // The door is the middle of the +z wall. That column stays empty at every height
                // and draws no random numbers.
                boolean door = dx == 0 && dz == 2;
                for (int dy = 0; dy <= 3; dy++) {
                    // Ruine : les murs s'effondrent plus on monte (jamais de toiture).
                    double keep = dy == 0 ? 0.85 : dy == 1 ? 0.6 : dy == 2 ? 0.3 : 0.1;
                    if (door) continue;
                    // Chance of keeping a wall block, from dy 0 to 3: 85 %, 60 %, 30 %, 10 %. One
                    // kept block in four is cracked stone bricks.
                    if (random.nextDouble() < keep) {
                        level.setBlock(c.offset(dx, dy, dz), random.nextInt(4) == 0
                                ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                : Blocks.MUD_BRICKS.defaultBlockState(), 2);
                    }
                }
            }
        // Feu froid au centre.
        level.setBlock(c, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false), 2);
        // Coffre dans un coin de la masure.
        if (withChest) {
            // The chest sits in an inner corner beside the campfire, and only in the hut given
            // withChest.
            BlockPos cp = c.offset(-1, 0, -1);
            level.setBlock(cp, Blocks.CHEST.defaultBlockState()
                    .setValue(ChestBlock.FACING, net.minecraft.core.Direction.SOUTH), 2);
            if (level.getBlockEntity(cp) instanceof ChestBlockEntity chest) {
                // Only the loot table key is set here; the contents are rolled when the chest is
                // first opened.
                chest.setLootTable(culprit == Faction.IGNEEN ? LOOT_IGNEEN : LOOT_MYCILIAN);
            }
        }
    }
}
