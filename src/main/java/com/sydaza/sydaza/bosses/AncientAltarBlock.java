package com.sydaza.sydaza.bosses;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The elder's altar — a pedestal with two relic sockets. Each relic, used on
 * the altar, is laid into its socket. When BOTH rest on it, the Corrupted
 * Elder is summoned nearby and the altar is spent.
 */
public class AncientAltarBlock extends Block {

    // sporale / braise : is the relic resting on that socket
    public static final BooleanProperty SPORE = BooleanProperty.create("sporale");
    public static final BooleanProperty EMBER = BooleanProperty.create("braise");
    // spent : the elder was called — the altar cannot wake him twice
    public static final BooleanProperty SPENT = BooleanProperty.create("spent");

    public AncientAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new altar starts with both sockets empty and not spent.
        registerDefaultState(stateDefinition.any()
                .setValue(SPORE, false)
                .setValue(EMBER, false)
                .setValue(SPENT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SPORE, EMBER, SPENT);
    }

    /** Whether the given state is an altar that has already called its elder. */
    public static boolean isSpent(BlockState state) {
        // Check the block type first, because reading SPENT from another block's state would
        // throw.
        return state.getBlock() instanceof AncientAltarBlock && state.getValue(SPENT);
    }

    /**
     * Whether the altar at this position is recorded as finished in the
     * {@link FinishedAltars} ledger for this dimension.
     */
    public static boolean isFinishedAt(ServerLevel level, BlockPos altar) {
        // The ledger is keyed by both dimension and position, so the same coordinates in another
        // dimension count separately.
        return FinishedAltars.get(level).contains(level.dimension(), altar);
    }

    /** Mark the altar spent. */
    private static void spend(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(SPENT, true), Block.UPDATE_ALL);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        boolean spore = stack.is(BossItems.SPORE_RELIC.get());
        boolean ember = stack.is(BossItems.EMBER_RELIC.get());
        if (!spore && !ember) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // On the client, report success without touching the stack or the state. The server alone
        // takes the relic and changes the block.
        if (!(level instanceof ServerLevel serverLevel)) return ItemInteractionResult.SUCCESS;

        // The spent, Peaceful and filled-socket checks all return before the stack shrinks, so a
        // refused relic is never used up.
        if (state.getValue(SPENT)) {
            player.displayClientMessage(Component.translatable("message.sydaza.elder_altar_spent"), true);
            return ItemInteractionResult.CONSUME;
        }
        // No summoning on a Peaceful world.
        if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) {
            player.displayClientMessage(Component.translatable("message.sydaza.altar_peaceful"), true);
            return ItemInteractionResult.CONSUME;
        }
        // A stack is only ever one of the two relics, so the other socket is never touched.
        BooleanProperty slot = spore ? SPORE : EMBER;
        if (state.getValue(slot)) {
            player.displayClientMessage(Component.translatable("message.sydaza.elder_altar_has_relic"), true);
            return ItemInteractionResult.CONSUME;
        }

        // The relic is laid in its socket.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        BlockState newState = state.setValue(slot, true);
        serverLevel.playSound(null, pos, spore ? SoundEvents.AMETHYST_BLOCK_RESONATE : SoundEvents.BLAZE_SHOOT,
                SoundSource.BLOCKS, 1.5f, 0.6f);
        serverLevel.sendParticles(spore ? ParticleTypes.WARPED_SPORE : ParticleTypes.FLAME,
                pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 40, 0.4, 0.4, 0.4, 0.05);

        // Test newState, not state: the relic just laid may be the one that fills the second
        // socket. The block is not yet written here, so each branch below writes newState exactly
        // once.
        if (newState.getValue(SPORE) && newState.getValue(EMBER)) {
            if (summon(serverLevel, pos)) {
                spend(serverLevel, pos, newState);
            } else {
                // The relic was already taken from the stack, but the socket keeps it, so a later
                // empty-hand use can retry without the player giving it again.
                serverLevel.setBlock(pos, newState, Block.UPDATE_ALL); // no room — relics stay laid, try again
                player.displayClientMessage(Component.translatable("message.sydaza.elder_altar_no_room"), true);
            }
        } else {
            serverLevel.setBlock(pos, newState, Block.UPDATE_ALL);
            player.displayClientMessage(Component.translatable("message.sydaza.elder_altar_relic_laid"), true);
        }
        return ItemInteractionResult.CONSUME;
    }

    /**
     * Raise the Corrupted Elder in a clear standing space near the altar.
     * The space is found before anything is spawned; returns false if there is none.
     */
    private static boolean summon(ServerLevel level, BlockPos altar) {
        CorruptedElderEntity elder = BossEntities.CORRUPTED_ELDER.get().create(level);
        if (elder == null) return false;

        Vec3 spot = findRoom(level, altar, elder);
        if (spot == null) {
            // The elder was created but never added to the level, so discarding it leaves no
            // trace.
            elder.discard();
            return false;    // no room anywhere — nothing has happened yet, so nothing to undo
        }
        // Position comes first, so the spot is already set when finalizeSpawn runs and the entity
        // enters the level.
        elder.moveTo(spot.x, spot.y, spot.z, 180f, 0f);
        elder.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(spot)),
                MobSpawnType.EVENT, null);
        elder.awaken(altar);
        level.addFreshEntity(elder);

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(spot.x, spot.y, spot.z);
            // A visual-only bolt starts no fire and deals no damage.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        level.sendParticles(ParticleTypes.WARPED_SPORE, spot.x, spot.y + 1.5, spot.z, 120, 1.0, 1.5, 1.0, 0.05);
        level.sendParticles(ParticleTypes.FLAME, spot.x, spot.y + 1.5, spot.z, 120, 1.0, 1.5, 1.0, 0.05);
        level.playSound(null, altar, SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 2.0f, 0.6f);
        return true;
    }

    /**
     * A clear space for the elder near the altar. Pure search — places nothing.
     * Null means no room was found.
     */
    @Nullable
    private static Vec3 findRoom(ServerLevel level, BlockPos altar, CorruptedElderEntity elder) {
        // Directly beside the altar first.
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            // Each direction tries distance 3 before 2, and altar height before one block lower.
            // That gives up to 16 fixed spots, tried in order.
            for (int dist = 3; dist >= 2; dist--) {
                for (int dy = 0; dy >= -1; dy--) {
                    BlockPos at = altar.relative(dir, dist).above(dy);
                    if (fits(level, at, elder)) return Vec3.atBottomCenterOf(at);
                }
            }
        }
        // Then random spots in a wider area around it.
        RandomSource random = level.getRandom();
        for (int attempt = 0; attempt < 24; attempt++) {
            // Offsets run -4..4 on x and z and -1..1 on y, so a 9×3×9 region. 24 draws may repeat
            // spots or miss the only free one.
            BlockPos at = altar.offset(random.nextInt(9) - 4, random.nextInt(3) - 1, random.nextInt(9) - 4);
            if (fits(level, at, elder)) return Vec3.atBottomCenterOf(at);
        }
        return null;
    }

    /** The elder's own hitbox sits in open space over solid ground. Never mutates. */
    private static boolean fits(ServerLevel level, BlockPos at, CorruptedElderEntity elder) {
        AABB box = elder.getType().getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(at));
        // The block below must have a non-empty collision shape, so the elder never stands over
        // air or a plant.
        return level.noCollision(box) && !level.getBlockState(at.below()).getCollisionShape(level, at.below()).isEmpty();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel serverLevel) {
            if (state.getValue(SPENT)) {
                player.displayClientMessage(Component.translatable("message.sydaza.elder_altar_spent"), true);
            } else if (state.getValue(SPORE) && state.getValue(EMBER)) {
                // Both relics laid but no elder yet: retry the summon.
                if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) {
                    player.displayClientMessage(Component.translatable("message.sydaza.altar_peaceful"), true);
                } else if (summon(serverLevel, pos)) {
                    // This state already has both sockets set, so only SPENT changes.
                    spend(serverLevel, pos, state);
                } else {
                    player.displayClientMessage(Component.translatable("message.sydaza.elder_altar_no_room"), true);
                }
            } else {
                // Report which relics are present and which are missing.
                player.displayClientMessage(Component.translatable("message.sydaza.elder_altar_waiting",
                        Component.translatable(state.getValue(SPORE) ? "message.sydaza.relic_present" : "message.sydaza.relic_missing",
                                Component.translatable("item.sydaza.relique_sporale")),
                        Component.translatable(state.getValue(EMBER) ? "message.sydaza.relic_present" : "message.sydaza.relic_missing",
                                Component.translatable("item.sydaza.relique_de_braise"))), true);
            }
        }
        // This gives SUCCESS on the client, so the arm swings, and CONSUME on the server, whatever
        // the altar's state.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.getValue(SPENT)) return; // a spent altar is dark
        // Spore particles rise over x 0.2–0.5 and flame particles over x 0.5–0.8. Each shows on
        // about half the ticks while its socket is full.
        if (state.getValue(SPORE) && random.nextInt(2) == 0) {
            level.addParticle(ParticleTypes.WARPED_SPORE,
                    pos.getX() + 0.2 + random.nextDouble() * 0.3, pos.getY() + 1.05,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0, 0.03, 0);
        }
        if (state.getValue(EMBER) && random.nextInt(2) == 0) {
            level.addParticle(ParticleTypes.SMALL_FLAME,
                    pos.getX() + 0.5 + random.nextDouble() * 0.3, pos.getY() + 1.05,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0, 0.02, 0);
        }
        // Enchant particles drift downward on about one tick in four, whether or not any relic is
        // laid.
        if (random.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.ENCHANT,
                    pos.getX() + 0.5, pos.getY() + 1.6, pos.getZ() + 0.5,
                    (random.nextDouble() - 0.5) * 1.5, -0.6, (random.nextDouble() - 0.5) * 1.5);
        }
    }
}
