package com.sydaza.sydaza.common;

import com.sydaza.sydaza.creatures.FireflyColor;
import com.sydaza.sydaza.entity.FireflyEntity;
import com.sydaza.sydaza.entity.ModEntities;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Bocal de luciole : garde une luciole et sa couleur. Un clic relâche la luciole, qui suit alors
 * son maître ; un second clic la rappelle dans le bocal. Le bocal reste plein pendant ce temps et
 * se souvient de la luciole qu'il a relâchée. Une nouvelle luciole relâchée fait disparaître la
 * précédente du même joueur (génération, voir {@link FireflyEntity#nextGeneration}).
 */
public class FireflyJarItem extends Item {

    /** Custom data: the colour ordinal of the firefly inside. */
    private static final String COLOR = "sydaza_firefly_color";
    /** Custom data: the UUID of the firefly released from this jar. */
    private static final String RELEASED = "sydaza_firefly_released";

    public FireflyJarItem(Item.Properties properties) {
        super(properties);
    }

    /** A filled jar holding a firefly of this colour. */
    public static ItemStack jarWithColor(FireflyColor color) {
        ItemStack jar = new ItemStack(ModGear.FIREFLY_JAR.get());
        CompoundTag tag = new CompoundTag();
        tag.putInt(COLOR, color.ordinal());
        jar.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return jar;
    }

    /** The colour of the jar's firefly; a jar without one holds the natural colour. */
    public static FireflyColor colorOf(ItemStack stack) {
        return FireflyColor.byId(data(stack).getInt(COLOR));
    }

    /** Calls back the firefly this jar released, if it still flies, and forgets it. */
    public static void recallReleased(ServerLevel level, Player player, ItemStack stack) {
        CompoundTag tag = data(stack);
        if (!tag.hasUUID(RELEASED)) return;
        FireflyEntity firefly = find(level.getServer(), tag.getUUID(RELEASED));
        if (firefly != null) {
            firefly.discard();
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.remove(RELEASED));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel server)) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }
        CompoundTag tag = data(stack);
        if (tag.hasUUID(RELEASED) && find(server.getServer(), tag.getUUID(RELEASED)) != null) {
            recallReleased(server, player, stack);
            level.playSound(null, player.blockPosition(), SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 1.0F, 1.2F);
            player.displayClientMessage(Component.translatable("message.sydaza.luciole_rappelee"), true);
            return InteractionResultHolder.consume(stack);
        }
        FireflyEntity firefly = ModEntities.FIREFLY.get().create(server);
        if (firefly == null) {
            return InteractionResultHolder.pass(stack);
        }
        firefly.setColor(colorOf(stack));
        firefly.setOwner(player);
        // A new generation retires any firefly this player released before.
        firefly.setGeneration(FireflyEntity.nextGeneration(player));
        firefly.moveTo(player.getX(), player.getEyeY() + 0.5, player.getZ(), player.getYRot(), 0.0F);
        server.addFreshEntity(firefly);
        UUID id = firefly.getUUID();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putUUID(RELEASED, id));
        level.playSound(null, player.blockPosition(), SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1.0F, 1.2F);
        player.displayClientMessage(Component.translatable("message.sydaza.luciole_relachee"), true);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.sydaza.bocal_de_luciole",
                Component.translatable("color.sydaza.luciole." + colorOf(stack).name().toLowerCase(Locale.ROOT)))
                .withStyle(ChatFormatting.GRAY));
    }

    private static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Nullable
    private static FireflyEntity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof FireflyEntity firefly && firefly.isAlive()) return firefly;
        }
        return null;
    }
}
