package com.sydaza.sydaza.decor;

import com.sydaza.sydaza.advancements.ModAdvancements;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Wagonnet a filon. Un minecart-coffre augmente de trois comportements :
 *  - COLLECTE : les objets au sol du tag sydaza:wagonnet_ramasse
 *    rejoignent le wagonnet ;
 *  - FORAGE : un wagonnet en mouvement fore les minerais voisins de la voie,
 *    au nom de son proprietaire ;
 *  - VISUEL : la charge est synchronisee au client pour l'affichage.
 *
 * Les minerais fores passent par l'inventaire du wagonnet ; ce qui ne rentre
 * pas tombe au sol.
 */
public class OreCartEntity extends AbstractMinecartContainer {
    /** Objets que le wagonnet ramasse au sol. */
    public static final TagKey<Item> PICKUP = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("sydaza", "wagonnet_ramasse"));
    /**
     * Fill level 0-3 sent to clients. Only updateFill writes it.
     */
    private static final EntityDataAccessor<Integer> DATA_FILL =
            SynchedEntityData.defineId(OreCartEntity.class, EntityDataSerializers.INT);

    /**
     * 27 slots matches ChestMenu.threeRows (3 x 9) and the 9/18 thresholds in updateFill.
     */
    private static final int SIZE = 27;
    /** Delai en ticks entre deux forages. */
    private static final int MINE_COOLDOWN = 8;

    /**
     * NBT keys for the owner. Renaming them loses the owner of carts already saved.
     */
    private static final String OWNER_TAG = "sydaza_owner";
    private static final String OWNER_NAME_TAG = "sydaza_owner_name";

    /**
     * Ticks left before the next mining scan. It only counts down on the server.
     */
    private int mineCooldown;
    /**
     * Previous full state, so the advancement fires only when the cart becomes full.
     */
    private boolean wasFull;
    /** Proprietaire du wagonnet : les forages se font en son nom. */
    @Nullable private UUID ownerId;
    private String ownerName = "";

    public OreCartEntity(EntityType<? extends OreCartEntity> type, Level level) {
        super(type, level);
        clearItemStacks();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FILL, 0);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public AbstractMinecart.Type getMinecartType() {
        return AbstractMinecart.Type.CHEST;
    }

    @Override
    protected Item getDropItem() {
        return DecorBlocks.ORE_CART_ITEM.get();
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(DecorBlocks.ORE_CART_ITEM.get());
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return ChestMenu.threeRows(id, inventory, this);
    }

    @Override
    public void stopOpen(Player player) {
        this.level().gameEvent(GameEvent.CONTAINER_CLOSE, position(), GameEvent.Context.of(player));
    }

    /** Le dernier joueur reel a toucher le wagonnet en devient le proprietaire. */
    public void setOwner(Player player) {
        // A fake player never replaces the current owner.
        if (player instanceof FakePlayer) return; // les faux joueurs sont ignores
        this.ownerId = player.getUUID();
        this.ownerName = player.getGameProfile().getName();
    }

    @Override
    public void push(Entity entity) {
        // Un joueur qui pousse le wagonnet en devient proprietaire
        if (!this.level().isClientSide && entity instanceof Player player && !player.isSpectator()) {
            setOwner(player);
        }
        super.push(entity);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Set before super, so the owner changes even when this interaction opens the menu.
        if (!this.level().isClientSide && !player.isSpectator()) {
            setOwner(player); // toute interaction d'un joueur reel le designe proprietaire
        }
        return super.interact(player, hand);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        if (ownerId != null) {
            compound.putUUID(OWNER_TAG, ownerId);
            compound.putString(OWNER_NAME_TAG, ownerName);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        // Without a saved UUID the owner is cleared, and mining then runs as the generic fake
        // player.
        super.readAdditionalSaveData(compound);
        if (compound.hasUUID(OWNER_TAG)) {
            ownerId = compound.getUUID(OWNER_TAG);
            ownerName = compound.getString(OWNER_NAME_TAG);
        } else {
            ownerId = null;
            ownerName = "";
        }
    }

    /** Charge 0-3 synchronisee au client pour l'affichage. */
    public int fillLevel() {
        return entityData.get(DATA_FILL);
    }

    /** Bloc de charge affiche dans le wagonnet selon son remplissage. */
    public BlockState getDisplayBlockState() {
        int fill = fillLevel();
        // Any fill above 3 is capped at 3 for CartLoadBlock.LEVEL. A fill of 0 or less shows air.
        return fill <= 0
                ? Blocks.AIR.defaultBlockState()
                : DecorBlocks.CART_LOAD.get().defaultBlockState()
                        .setValue(CartLoadBlock.LEVEL, Math.min(3, fill));
    }

    @Override
    public int getDefaultDisplayOffset() {
        return 7;
    }

    @Override
    public void tick() {
        super.tick();
        // Carts removed during super.tick() skip the server logic.
        if (level() instanceof ServerLevel serverLevel && isAlive()) {
            serverTick(serverLevel);
        }
    }

    private void serverTick(ServerLevel level) {
        // Both checks run on multiples of 20; collection also runs on the ticks in between that
        // are multiples of 10.
        if (tickCount % 10 == 0) collectItems(level);
        if (tickCount % 20 == 0) updateFill(level);

        // The cooldown runs out even while the cart is stopped.
        if (mineCooldown > 0) {
            mineCooldown--;
            return;
        }
        Vec3 motion = getDeltaMovement();
        // Needs at least 0.03 of horizontal speed and an empty slot. Partly filled stacks do not
        // count as free space.
        if (motion.horizontalDistance() < 0.03 || !hasFreeSlot()) return;

        Direction ahead = Direction.getNearest(motion.x, 0, motion.z);
        if (!ahead.getAxis().isHorizontal()) return;

        // Respecte la regle de griefing des entites
        if (!EventHooks.canEntityGrief(level, this)) { mineCooldown = MINE_COOLDOWN; return; }

        BlockPos base = blockPosition();
        BlockPos front = base.relative(ahead);
        // Cases forables : devant, sur les cotes et au-dessus
        List<BlockPos> spots = List.of(
                front, front.above(),
                base.relative(ahead.getClockWise()), base.relative(ahead.getClockWise()).above(),
                base.relative(ahead.getCounterClockWise()), base.relative(ahead.getCounterClockWise()).above(),
                base.above(2), front.above(2));
        // A new, unenchanted iron pickaxe sets both the tool tier in canMine and the drops.
        ItemStack tool = new ItemStack(Items.IRON_PICKAXE);
        boolean refused = false;
        for (BlockPos pos : spots) {
            BlockState state = level.getBlockState(pos);
            if (!canMine(level, pos, state, tool)) continue;
            // A protected spot is skipped, but the later spots are still tried.
            if (!mayBreak(level, pos, state)) { refused = true; continue; }
            mine(level, pos, state, tool);
            mineCooldown = MINE_COOLDOWN;
            return;
        }
        // Forage refuse par une protection : on attend avant de re-balayer
        if (refused) mineCooldown = MINE_COOLDOWN;
    }

    /** Forable : minerai, pas un rail, cassable a la pioche de fer et ne portant pas de voie. */
    private static boolean canMine(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        // A destroy speed below 0 marks unbreakable blocks.
        return state.is(Tags.Blocks.ORES)
                && !state.is(BlockTags.RAILS)
                && state.getDestroySpeed(level, pos) >= 0
                && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state))
                && !holdsRail(level, pos);
    }

    /**
     * Bloc porteur d'une voie : un rail est pose dessus, ou un rail voisin
     * en pente s'y appuie.
     */
    private static boolean holdsRail(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos.above()).is(BlockTags.RAILS)) return true;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.relative(side);
            BlockState rail = level.getBlockState(next);
            if (!(rail.getBlock() instanceof BaseRailBlock railBlock)) continue;
            // A rail to the east of pos ascending west rises over pos, so pos carries it.
            if (risingSide(railBlock.getRailDirection(rail, level, next, null)) == side.getOpposite()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static Direction risingSide(RailShape shape) {
        return switch (shape) {
            case ASCENDING_EAST -> Direction.EAST;
            case ASCENDING_WEST -> Direction.WEST;
            case ASCENDING_NORTH -> Direction.NORTH;
            case ASCENDING_SOUTH -> Direction.SOUTH;
            default -> null;
        };
    }

    /**
     * Teste la casse au nom du proprietaire (ou d'un faux joueur anonyme) :
     * protections de zone puis evenement de casse.
     */
    private boolean mayBreak(ServerLevel level, BlockPos pos, BlockState state) {
        // The fake player carries the owner's UUID, so area protections and BreakEvent handlers
        // judge the break as the owner.
        FakePlayer breaker = breaker(level);
        if (!level.mayInteract(breaker, pos)) return false;
        return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, breaker)).isCanceled();
    }

    private FakePlayer breaker(ServerLevel level) {
        if (ownerId == null) return FakePlayerFactory.getMinecraft(level);
        // A stored empty name falls back to a fixed placeholder name.
        String name = (ownerName == null || ownerName.isEmpty()) ? "[sydaza]" : ownerName;
        return FakePlayerFactory.get(level, new GameProfile(ownerId, name));
    }

    /**
     * Casse le bloc sans drops au sol : les objets vont dans l'inventaire, ce
     * qui ne rentre pas tombe au sol, et l'experience est lachee en orbes.
     */
    private void mine(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Drops and experience are read before destroyBlock, while the state and block entity
        // still exist.
        List<ItemStack> drops = Block.getDrops(state, level, pos, blockEntity, this, tool);
        int experience = state.getExpDrop(level, pos, blockEntity, this, tool);

        level.destroyBlock(pos, false, this, 512);

        for (ItemStack drop : drops) {
            ItemStack left = insert(drop);
            // Items that do not fit drop at the cart, not at the mined block.
            if (!left.isEmpty()) spawnAtLocation(left, 0.5f);
        }
        if (experience > 0) ExperienceOrb.award(level, Vec3.atCenterOf(pos), experience);
        // Updated right away, so the display and the advancement do not wait up to 20 ticks.
        updateFill(level);
    }

    /** Ramasse les objets du tag PICKUP a proximite. */
    private void collectItems(ServerLevel level) {
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(1.25, 0.75, 1.25),
                item -> item.isAlive() && !item.hasPickUpDelay() && item.getItem().is(PICKUP));
        for (ItemEntity entity : items) {
            // insert gets a copy. The ground item is then discarded or shrunk to what is left.
            ItemStack left = insert(entity.getItem().copy());
            if (left.isEmpty()) entity.discard();
            else entity.setItem(left);
        }
    }

    private boolean hasFreeSlot() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) return true;
        }
        return false;
    }

    /** Range les items dans les piles puis les cases vides ; renvoie le reste. */
    private ItemStack insert(ItemStack stack) {
        int size = getContainerSize();
        // Changes its argument. Matching stacks are topped up first, then the remainder goes to
        // the first empty slot. The result has count 0 when everything fit.
        for (int i = 0; i < size && !stack.isEmpty(); i++) {
            ItemStack slot = getItem(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)
                    && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < size && !stack.isEmpty(); i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack;
    }

    private void updateFill(ServerLevel level) {
        int used = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) used++;
        }
        // Counts occupied slots, not items: 1-9 gives 1, 10-18 gives 2, 19-27 gives 3. For
        // example, 12 single items give 2.
        int fill = used == 0 ? 0 : (used <= 9 ? 1 : (used <= 18 ? 2 : 3));
        // Written only on change, to avoid needless syncs.
        if (fill != fillLevel()) entityData.set(DATA_FILL, fill);

        // Full means all 27 slots occupied, even if stacks are partial. Players within 24 blocks
        // get the advancement. Freeing a slot re-arms it.
        boolean full = used >= SIZE;
        if (full && !wasFull) {
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                    getBoundingBox().inflate(24.0))) {
                ModAdvancements.grant(player, "decor/filon_roulant");
            }
        }
        wasFull = full;
    }
}
