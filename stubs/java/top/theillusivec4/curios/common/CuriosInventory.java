// Stand-in for Curios 9's curios inventory: the named slots the data gives the player, kept as a data attachment; worn curios tick.
package top.theillusivec4.curios.common;

import com.google.common.collect.Multimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioCanEquipEvent;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CuriosInventory implements ICuriosItemHandler {
    /** The slot types every wearer has, with their slot counts. */
    public static final Map<String, Integer> SLOTS = slots();
    /**
     * Built without a serializer, so worn curios are not kept when the entity is saved and loaded,
     * unlike Curios, which stores its inventory with the entity.
     */
    private static final AttachmentType<CuriosInventory> TYPE =
            AttachmentType.builder(holder -> new CuriosInventory((LivingEntity) holder)).build();

    static {
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living) living.getExistingData(TYPE).ifPresent(CuriosInventory::tick);
        });
    }

    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    private CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        // Every wearer gets the player's slot set here, whatever its type; Curios gives each
        // entity type the slots its entity files name.
        SLOTS.forEach((id, count) -> curios.put(id, new StacksHandler(id, count)));
    }

    // As Curios reads its data: the slots data/*/curios/entities/*.json give the player, each as large as its
    // data/*/curios/slots/<id>.json "size" says (1 when no file gives one).
    private static Map<String, Integer> slots() {
        Map<String, Integer> slots = new LinkedHashMap<>();
        // Read once from the classpath when the class loads; Curios reads these files from the
        // data packs on each reload, so data pack changes reach Curios but not these slots.
        Map<ResourceLocation, List<URL>> sizes = ClasspathResources.list("data", "curios/slots", ".json");
        for (List<URL> files : ClasspathResources.list("data", "curios/entities", ".json").values()) {
            JsonObject json = ClasspathResources.readJson(files.getLast()).getAsJsonObject();
            boolean player = false;
            for (JsonElement e : json.getAsJsonArray("entities")) player |= e.getAsString().equals("minecraft:player");
            if (!player || !json.has("slots")) continue;
            for (JsonElement e : json.getAsJsonArray("slots")) {
                int size = 1;
                for (Map.Entry<ResourceLocation, List<URL>> file : sizes.entrySet()) {
                    JsonObject slot = ClasspathResources.readJson(file.getValue().getLast()).getAsJsonObject();
                    if (file.getKey().getPath().equals(e.getAsString()) && slot.has("size")) size = slot.get("size").getAsInt();
                }
                slots.put(e.getAsString(), size);
            }
        }
        return Collections.unmodifiableMap(slots);
    }

    public static CuriosInventory of(LivingEntity entity) {
        return entity.getData(TYPE);
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    @Override
    public LivingEntity getWearer() {
        return wearer;
    }

    @Override
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null || index < 0 || index >= handler.getSlots()) return;
        ItemStack old = handler.getStacks().getStackInSlot(index);
        handler.getStacks().setStackInSlot(index, stack);
        // Contexts here are never cosmetic, and isVisible is always true because nothing clears
        // it; Curios keeps cosmetic slots and a render toggle per slot that the player can switch.
        SlotContext context = new SlotContext(identifier, wearer, index, false, handler.isVisible(index));
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(CuriosApi.MODID, identifier + "/" + index);
        if (!old.isEmpty() && old.getItem() instanceof ICurioItem curio) {
            for (Map.Entry<Holder<Attribute>, AttributeModifier> e : curio.getAttributeModifiers(context, modifierId, old).entries()) {
                AttributeInstance instance = wearer.getAttribute(e.getKey());
                if (instance != null) instance.removeModifier(e.getValue().id());
            }
            curio.onUnequip(context, stack, old);
        }
        if (!stack.isEmpty() && stack.getItem() instanceof ICurioItem curio) {
            curio.onEquip(context, old, stack);
            Multimap<Holder<Attribute>, AttributeModifier> modifiers = curio.getAttributeModifiers(context, modifierId, stack);
            for (Map.Entry<Holder<Attribute>, AttributeModifier> e : modifiers.entries()) {
                AttributeInstance instance = wearer.getAttribute(e.getKey());
                if (instance != null && !instance.hasModifier(e.getValue().id())) instance.addTransientModifier(e.getValue());
            }
        }
    }

    /** Whether the stack may go in the slot: CurioCanEquipEvent decides, else the item's canEquip. */
    public boolean canEquip(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null || index < 0 || index >= handler.getSlots()) return false;
        SlotContext context = new SlotContext(identifier, wearer, index, false, handler.isVisible(index));
        TriState result = NeoForge.EVENT_BUS.post(new CurioCanEquipEvent(stack, context)).getEquipResult();
        if (result != TriState.DEFAULT) return result.isTrue();
        // A slot takes what its item tag curios:<slot> (or curios:curio) holds, and what the item itself accepts.
        if (!stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(CuriosApi.MODID, identifier)))
                && !stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(CuriosApi.MODID, "curio")))) return false;
        return !(stack.getItem() instanceof ICurioItem curio) || curio.canEquip(context, stack);
    }

    /** Equips the stack the way a player placing it in the slot would: only when it may go there. */
    public boolean tryEquip(String identifier, int index, ItemStack stack) {
        if (!canEquip(identifier, index, stack)) return false;
        setEquippedCurio(identifier, index, stack);
        return true;
    }

    @Override
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> found = new ArrayList<>();
        for (ICurioStacksHandler handler : curios.values()) {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (!stack.isEmpty() && filter.test(stack)) {
                    found.add(new SlotResult(new SlotContext(handler.getIdentifier(), wearer, i, false, handler.isVisible(i)), stack));
                }
            }
        }
        return found;
    }

    private void tick() {
        for (SlotResult result : findCurios(stack -> stack.getItem() instanceof ICurioItem)) {
            ((ICurioItem) result.stack().getItem()).curioTick(result.slotContext(), result.stack());
        }
    }

    private static final class StacksHandler implements ICurioStacksHandler, IDynamicStackHandler {
        private final String identifier;
        private final ItemStack[] stacks;
        private final boolean[] visible;

        StacksHandler(String identifier, int size) {
            this.identifier = identifier;
            this.stacks = new ItemStack[size];
            this.visible = new boolean[size];
            for (int i = 0; i < size; i++) {
                stacks[i] = ItemStack.EMPTY;
                visible[i] = true;
            }
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public boolean isVisible(int index) {
            return visible[index];
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }
    }
}
