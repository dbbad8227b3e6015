/*
 * Turns enchantment levels on the gear a player holds or wears into server-side effects. These are
 * glowing on direct hits, less damage from the wearer's enemy faction, bonus skill XP from mining
 * ore and from killing hostiles, healing near lava, and crawler spawns from the spore curse.
 * Weapon XP needs two events in order: onDeath stores the killer's UUID in the victim's persistent
 * data, and onExperienceDrop reads and removes it. Both XP paths end in grantXpBoost, which turns
 * the vanilla experience dropped into skill XP. No handler keeps static mutable state; the only
 * state carried between events is that persistent-data entry.
 */
package com.sydaza.sydaza.gear;

import com.sydaza.sydaza.colony.Faction;
import com.sydaza.sydaza.colony.FactionData;
import com.sydaza.sydaza.common.ModEnchantments;
import com.sydaza.sydaza.common.OreFamilies;
import com.sydaza.sydaza.skills.PlacedBlocks;
import com.sydaza.sydaza.skills.SkillCategory;
import com.sydaza.sydaza.skills.SkillManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server hooks for Sydaza enchantments.
 */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class GearEnchantmentEvents {
    /**
     * Registry id of the entity the spore curse spawns; spawnCrawler looks it up each time and
     * does nothing if no such type is registered.
     */
    private static final ResourceLocation CRAWLER =
            ResourceLocation.fromNamespaceAndPath("sydaza", "rampant_fongique");
    /**
     * Persistent-data key that links a dying hostile to its killer; onDeath writes it and
     * onExperienceDrop consumes it.
     */
    private static final String XP_BOOST_KILLER = "sydaza_xp_boost_killer";
    /**
     * Ticks between spore curse rolls: at 20 ticks per second this is one roll every 30 seconds,
     * and each roll succeeds with a 35% chance.
     */
    private static final int CURSE_INTERVAL = 600;

    private GearEnchantmentEvents() {}

    /** Echo of spores: a direct hit makes the victim glow for a while. */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level) || !victim.isAlive()) return;
        DamageSource source = event.getSource();
        // Requiring the direct entity to be the attacker rules out projectiles and other indirect
        // damage, because the enchantment is read from the main-hand item.
        if (!(source.getEntity() instanceof LivingEntity attacker) || source.getDirectEntity() != attacker) return;
        int lvl = ModEnchantments.getLevel(level, attacker.getMainHandItem(), ModEnchantments.ECHO_SPORAL);
        if (lvl <= 0) return;

        // Duration is 20 * (1 + 2 * lvl) ticks, so level 1 gives 60 ticks (3 s) and level 3 gives
        // 140 ticks (7 s); the false flags make the effect non-ambient and hide its particles.
        victim.addEffect(new MobEffectInstance(MobEffects.GLOWING, 20 * (1 + 2 * lvl), 0, false, false), attacker);
        level.sendParticles(ParticleTypes.SCULK_CHARGE_POP, victim.getX(),
                victim.getY() + victim.getBbHeight() * 0.6, victim.getZ(), 6, 0.3, 0.3, 0.3, 0.02);
    }

    /**
     * People loyalty: armour reduces incoming damage from entities of the faction
     * that is the enemy of the wearer's allegiance.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Faction worn = FactionData.allegiance(player);
        Entity source = event.getSource().getEntity();
        // Applies only when the player has an allegiance, the damage has a source entity, and that
        // entity's faction is exactly the allegiance's enemy.
        if (worn == null || source == null || People.of(source) != worn.enemy()) return;

        int loyalty = ModEnchantments.armorLevels(player, ModEnchantments.PEOPLE_LOYALTY);
        if (loyalty > 0) {
            // Reduction is 6% per level, capped at 60%: loyalty 4 multiplies damage by 0.76, and
            // loyalty 10 or more by 0.40.
            event.setAmount(event.getAmount() * (1f - Math.min(0.60f, 0.06f * loyalty)));
        }
    }

    /**
     * XP boost on pickaxes: mining ore grants bonus Miner XP scaled by the enchantment.
     * Ores the player placed grant nothing.
    */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)
                || player.isCreative() || player.isSpectator()) {
            return;
        }
        ItemStack tool = event.getTool();
        BlockState mined = event.getState();
        if (!tool.is(ItemTags.PICKAXES)) {
            return;
        }
        if (!mined.is(Tags.Blocks.ORES)) {
            // A block outside the ores tag still counts if OreFamilies recognises it as part of an
            // ore family.
            if (OreFamilies.matching(mined) == null) return;
        }
        // Player-placed blocks are skipped, so placing an ore and mining it again cannot farm XP.
        if (PlacedBlocks.isPlaced(event.getLevel(), event.getPos())) {
            return;
        }
        // The bonus is based on the experience the block drops as seen at HIGH priority, so an ore
        // that drops no experience grants no bonus.
        grantXpBoost(player, tool, SkillCategory.MINER, event.getDroppedExperience());
    }

    /**
     * XP boost on weapons: a hostile killed with a boost weapon remembers its killer,
     * so its experience drop grants bonus Fighter XP scaled by the enchantment.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        // Any earlier entry is cleared first, so a victim that is not tagged below never reaches
        // the XP drop with a stale killer id.
        victim.getPersistentData().remove(XP_BOOST_KILLER);
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || player.isCreative()) {
            return;
        }
        boolean hostile = victim instanceof Enemy
                || victim.getTags().contains("mycilian_raider");
        if (!hostile || !isBoostWeapon(player.getMainHandItem())) {
            return;
        }
        // Only the UUID is stored; the player is looked up again when the experience drops,
        // because they may have left by then.
        victim.getPersistentData().putUUID(XP_BOOST_KILLER, player.getUUID());
    }

    /**
     * Runs at LOWEST priority so the experience amount already includes changes made by other
     * handlers. The killer must still be online and hold a boost weapon at drop time, and the
     * enchantment level is read from that current weapon.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide
                || !victim.getPersistentData().hasUUID(XP_BOOST_KILLER)) {
            return;
        }
        UUID killerId = victim.getPersistentData().getUUID(XP_BOOST_KILLER);
        // The entry is removed before any check, so one death can grant the bonus at most once.
        victim.getPersistentData().remove(XP_BOOST_KILLER);
        ServerPlayer player = victim.getServer() == null ? null
                : victim.getServer().getPlayerList().getPlayer(killerId);
        if (player == null || !isBoostWeapon(player.getMainHandItem())) {
            return;
        }
        grantXpBoost(player, player.getMainHandItem(), SkillCategory.FIGHTER, event.getDroppedExperience());
    }

    private static boolean isBoostWeapon(ItemStack stack) {
        return stack.is(ItemTags.SWORDS) || stack.getItem() instanceof ForgeMaceItem;
    }

    private static void grantXpBoost(ServerPlayer player, ItemStack tool, SkillCategory category, int experience) {
        int lvl = ModEnchantments.getLevel(player.serverLevel(), tool, ModEnchantments.XP_BOOST);
        if (lvl <= 0 || experience <= 0) {
            return;
        }
        // Bonus is half the dropped experience per level: 3 experience at level 1 gives exact 1.5,
        // so 1 point plus a 50% chance of a second; at level 2 it gives exactly 3.
        double exact = experience * 0.5 * lvl;
        int amount = (int) exact;
        // The fractional part is granted as a chance of one extra point
        if (player.getRandom().nextDouble() < exact - amount) {
            amount++;
        }
        // The amount can be zero when exact is below 1 and the roll fails, for example 1
        // experience at level 1.
        if (amount > 0) {
            SkillManager.gainXp(player, category, amount);
        }
    }

    /**
     * Ember's heart: throttled regen while near lava.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()) return;
        ServerLevel level = player.serverLevel();

        int regen = ModEnchantments.getLevel(level, player.getItemBySlot(EquipmentSlot.CHEST), ModEnchantments.EMBER_HEART);
        // Level 2 and above heal every 30 ticks, level 1 every 60, one health point per heal and
        // only below max health; the lava scan is checked last as it is the costliest test.
        if (regen > 0 && player.tickCount % (regen >= 2 ? 30 : 60) == 0
                && player.getHealth() < player.getMaxHealth() && nearLava(player)) {
            player.heal(1f);
            level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(), 3, 0.3, 0.4, 0.3, 0.01);
        }

        // Spore curse: occasionally spawns a fungal crawler near the player.
        if ((player.tickCount + player.getId()) % CURSE_INTERVAL == 0 && !player.isCreative()
                && level.getDifficulty() != Difficulty.PEACEFUL
                && ModEnchantments.armorLevels(player, ModEnchantments.SPORE_CURSE) > 0
                && player.getRandom().nextFloat() < 0.35F) {
            // Adding the entity id to tickCount above spreads the rolls of different players over
            // different ticks.
            spawnCrawler(level, player);
        }
    }

    /**
     * Scans a 7 × 5 × 7 box (245 positions) around the player's block and stops at the first lava
     * fluid.
     */
    private static boolean nearLava(ServerPlayer player) {
        BlockPos center = player.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-3, -2, -3), center.offset(3, 2, 3))) {
            if (player.level().getFluidState(pos).is(FluidTags.LAVA)) return true;
        }
        return false;
    }

    /**
     * Tries up to 12 random columns 5 to 10 blocks from the player. Each column is scanned from 3
     * above to 3 below the player, and the first spawn that succeeds ends the search.
     */
    private static void spawnCrawler(ServerLevel level, ServerPlayer player) {
        Optional<EntityType<?>> optional = BuiltInRegistries.ENTITY_TYPE.getOptional(CRAWLER);
        if (optional.isEmpty()) return;
        EntityType<?> crawler = optional.get();
        // At most three live crawlers may exist within 24 blocks of the player's bounding box
        // before the curse stops spawning more.
        if (level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(24),
                        entity -> entity.getType() == crawler && entity.isAlive()).size()
                >= 3) {
            return;
        }
        for (int i = 0; i < 12; i++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2;
            double distance = 5 + player.getRandom().nextDouble() * 5;
            // Math.floor before the cast makes negative coordinates land in the right block; a
            // plain cast would round toward zero.
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            // Scan from 3 above to 3 below the player for a free, dry spot on a sturdy floor
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos pos = new BlockPos(x, player.getBlockY() + dy, z);
                if (!level.isLoaded(pos)) continue;
                if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) continue;
                if (!level.noCollision(crawler.getSpawnAABB(x + 0.5, pos.getY(), z + 0.5))) continue;
                if (!level.getFluidState(pos).isEmpty()) continue;
                // spawn can return null, and the scan then goes on to lower heights and further
                // columns.
                Entity spawned = crawler.spawn(level, pos, MobSpawnType.EVENT);
                if (spawned != null) {
                    level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, x + 0.5, pos.getY() + 0.3, z + 0.5, 30, 0.6, 0.3, 0.6, 0.02);
                    level.playSound(null, pos, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.HOSTILE, 1f, 0.6f);
                    player.displayClientMessage(Component.translatable("message.sydaza.spore_curse"), true);
                    return;
                }
            }
        }
    }
}
