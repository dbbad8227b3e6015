/*
 * Each public method is a static game-bus listener that acts only for server-side players, grants
 * Enchanter experience through SkillManager.gainXp and reads perk strengths through
 * SkillManager.chain by string key. The enchant handler is the largest: it sums offered levels for
 * experience, works out the paid slot with levelsPaid, and feeds that into the roll, refund and
 * randomBook helpers. The anvil, grindstone and damage handlers are independent and share no state
 * beyond SkillManager.
 */
package com.sydaza.sydaza.skills;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.GrindstoneEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;

/** The Enchanter skill: enchanting at the table gives experience scaled by the enchantment levels,
 *  with perk rolls for bonus items and refunded levels; anvil repairs and grindstone use give a
 *  little experience, the grindstone can recover enchantments onto a book, and magic damage can
 *  be reduced. */
@EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.GAME)
public final class EnchanterEventHandler {

    private EnchanterEventHandler() {}

    @SubscribeEvent
    public static void onEnchant(PlayerEnchantItemEvent event) {
        // Any entity that is not a ServerPlayer returns before experience or perks are applied.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int levels = 0;
        // Levels are summed over every enchantment received, e.g. Sharpness III plus Unbreaking II
        // gives 5 levels and 10 + 8 * 5 = 50 experience.
        for (EnchantmentInstance e : event.getEnchantments()) levels += e.level;
        SkillManager.gainXp(player, SkillCategory.ENCHANTER, 10 + 8 * levels);

        // The slot the player clicked gives its cost in levels: free bonuses scale with what was paid.
        int cost = levelsPaid(player, event.getEnchantments());
        // Slot 1 gives 1/3 and slot 3 gives 1.0, scaling the flask and scholar chances; the lapis
        // roll uses a fixed 1.0.
        double frac = cost / 3.0;
        if (roll(player, "ench_lapis", 1.0)) {
            player.getInventory().placeItemBackInInventory(new ItemStack(Items.LAPIS_LAZULI));
        }
        // Refund example: chain 1.5 at cost 3 gives 1.5, so one level plus a 50% chance of a
        // second, capped at cost - 1 = 2; slot 1 always refunds nothing.
        double refund = SkillManager.chain(player, "ench_levels") * (cost - 1) / 2.0;
        int give = Math.min(cost - 1,
                (int) refund + (player.getRandom().nextDouble() < refund - (int) refund ? 1 : 0));
        if (give > 0) player.giveExperienceLevels(give);
        if (roll(player, "ench_flask", frac)) {
            player.getInventory().placeItemBackInInventory(new ItemStack(Items.EXPERIENCE_BOTTLE));
        }
        if (roll(player, "ench_scholar", frac)) {
            ItemStack book = randomBook(player);
            if (!book.isEmpty()) player.getInventory().placeItemBackInInventory(book);
        }
        double haste = SkillManager.chain(player, "ench_inspiration");
        if (haste > 0) {
            // The chain value is read as seconds (20 ticks each), and amplifier 1 is Haste II.
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, (int) (haste * 20), 1));
        }
    }

    /**
     * The chain value is a percent chance scaled by frac, e.g. 30 * 2/3 = 20 passes when the
     * random draw times 100 is below 20; a zero or negative product never passes.
     */
    private static boolean roll(ServerPlayer player, String chain, double frac) {
        double pct = SkillManager.chain(player, chain) * frac;
        return pct > 0 && player.getRandom().nextDouble() * 100 < pct;
    }

    /** Which of the 3 enchanting-table slots was used, from the open menu's own clue data. */
    private static int levelsPaid(ServerPlayer player, List<EnchantmentInstance> offered) {
        // Without an open enchanting menu the cheapest slot is assumed.
        if (!(player.containerMenu instanceof EnchantmentMenu menu)) {
            return 1;
        }
        IdMap<Holder<Enchantment>> ids = player.level().registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT).asHolderIdMap();
        for (int i = 0; i < 3; i++) {
            // Slots with no cost or a clue of -1 have no offer and are skipped.
            if (menu.costs[i] <= 0 || menu.enchantClue[i] < 0) continue;
            Holder<Enchantment> clue = ids.byId(menu.enchantClue[i]);
            if (clue == null) continue;
            for (EnchantmentInstance e : offered) {
                // The first slot whose shown clue enchantment and level match one of the received
                // enchantments wins, and its slot number is returned as the level cost.
                if (e.enchantment.equals(clue) && e.level == menu.levelClue[i]) return i + 1;
            }
        }
        return 1;
    }

    private static ItemStack randomBook(ServerPlayer player) {
        // A random table-enchantable enchantment becomes a level 1 book; a missing or empty tag
        // yields an empty stack, which the caller does not hand out.
        Optional<Holder<Enchantment>> candidate = player.level().registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getTag(EnchantmentTags.IN_ENCHANTING_TABLE)
                .flatMap(set -> set.getRandomElement(player.getRandom()));
        return candidate.map(h -> EnchantedBookItem.createForEnchantment(new EnchantmentInstance(h, 1)))
                .orElse(ItemStack.EMPTY);
    }

    @SubscribeEvent
    public static void onAnvil(AnvilRepairEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Repairs give a flat 6 experience with no perk rolls.
            SkillManager.gainXp(player, SkillCategory.ENCHANTER, 6);
        }
    }

    @SubscribeEvent
    public static void onGrindstone(GrindstoneEvent.OnTakeItem event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // The 4 experience is granted even when the disenchant perk is zero.
        SkillManager.gainXp(player, SkillCategory.ENCHANTER, 4);
        double chance = SkillManager.chain(player, "ench_disenchant");
        if (chance <= 0) return;
        // Books are skipped; the chance rolls per non-curse enchantment on each grindstoned item.
        ItemEnchantments.Mutable recovered = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (ItemStack item : new ItemStack[] {event.getTopItem(), event.getBottomItem()}) {
            if (item.isEmpty() || item.is(Items.ENCHANTED_BOOK)) continue;
            for (Object2IntMap.Entry<Holder<Enchantment>> ench
                    : EnchantmentHelper.getEnchantmentsForCrafting(item).entrySet()) {
                if (ench.getKey().is(EnchantmentTags.CURSE)) continue;
                if (player.getRandom().nextDouble() * 100 < chance) {
                    recovered.upgrade(ench.getKey(), ench.getIntValue());
                }
            }
        }
        // A book is only created when at least one roll succeeded.
        if (!recovered.keySet().isEmpty()) {
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
            book.set(DataComponents.STORED_ENCHANTMENTS, recovered.toImmutable());
            player.getInventory().placeItemBackInInventory(book);
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getSource().is(DamageTypes.MAGIC) && !event.getSource().is(DamageTypes.INDIRECT_MAGIC)) return;
        // The chain is a percent reduction, e.g. 25 turns 8 magic damage into 6.
        double arcane = SkillManager.chain(player, "ench_arcane") / 100.0;
        if (arcane > 0) event.setAmount((float) (event.getAmount() * (1.0 - arcane)));
    }
}
