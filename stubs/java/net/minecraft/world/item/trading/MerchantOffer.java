// Stand-in for Minecraft 1.21.1's MerchantOffer: keeps costs, result, uses, demand and price adjustments.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    public static final Codec<MerchantOffer> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            ItemCost.CODEC.fieldOf("buy").forGetter(o -> o.baseCostA),
            ItemCost.CODEC.optionalFieldOf("buyB").forGetter(o -> o.costB),
            ItemStack.CODEC.fieldOf("sell").forGetter(o -> o.result),
            Codec.INT.optionalFieldOf("uses", 0).forGetter(o -> o.uses),
            Codec.INT.optionalFieldOf("maxUses", 4).forGetter(o -> o.maxUses),
            Codec.BOOL.optionalFieldOf("rewardExp", true).forGetter(o -> o.rewardExp),
            Codec.INT.optionalFieldOf("specialPrice", 0).forGetter(o -> o.specialPriceDiff),
            Codec.INT.optionalFieldOf("demand", 0).forGetter(o -> o.demand),
            Codec.FLOAT.optionalFieldOf("priceMultiplier", 0.0F).forGetter(o -> o.priceMultiplier),
            Codec.INT.optionalFieldOf("xp", 1).forGetter(o -> o.xp)
    ).apply(i, MerchantOffer::new)));
    /**
     * The packet form is the map codec run with registries, so its bytes differ from Minecraft,
     * which writes each field to the buffer itself and sends an out-of-stock flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffer> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final boolean rewardExp;
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    private MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses,
                          boolean rewardExp, int specialPriceDiff, int demand, float priceMultiplier, int xp) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.rewardExp = rewardExp;
        this.specialPriceDiff = specialPriceDiff;
        this.demand = demand;
        this.priceMultiplier = priceMultiplier;
        this.xp = xp;
    }

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp,
                         float priceMultiplier) {
        this(baseCostA, costB, result, uses, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp,
                         float priceMultiplier, int demand) {
        this(baseCostA, costB, result, uses, maxUses, true, 0, demand, priceMultiplier, xp);
    }

    private MerchantOffer(MerchantOffer other) {
        this(other.baseCostA, other.costB, other.result.copy(), other.uses, other.maxUses, other.rewardExp,
                other.specialPriceDiff, other.demand, other.priceMultiplier, other.xp);
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack().copy();
    }

    public ItemStack getCostA() {
        int count = baseCostA.count();
        if (count <= 0) return ItemStack.EMPTY;
        int demandBonus = Math.max(0, (int) Math.floor(count * demand * priceMultiplier));
        int max = baseCostA.itemStack().getMaxStackSize();
        return baseCostA.itemStack().copyWithCount(Math.max(1, Math.min(count + demandBonus + specialPriceDiff, max)));
    }

    public ItemStack getCostB() {
        return costB.map(c -> c.itemStack().copy()).orElse(ItemStack.EMPTY);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public void updateDemand() {
        demand = demand + uses - (maxUses - uses);
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public void resetUses() {
        uses = 0;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public int getDemand() {
        return demand;
    }

    public void addToSpecialPriceDiff(int add) {
        specialPriceDiff += add;
    }

    public void resetSpecialPriceDiff() {
        specialPriceDiff = 0;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getXp() {
        return xp;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void setToOutOfStock() {
        uses = maxUses;
    }

    public boolean needsRestock() {
        return uses > 0;
    }

    public boolean shouldRewardExp() {
        return rewardExp;
    }

    public boolean satisfiedBy(ItemStack playerOfferA, ItemStack playerOfferB) {
        ItemStack costA = getCostA();
        if (!baseCostA.test(playerOfferA) || playerOfferA.getCount() < costA.getCount()) return false;
        if (costB.isEmpty()) return playerOfferB.isEmpty();
        return costB.get().test(playerOfferB) && playerOfferB.getCount() >= costB.get().count();
    }

    public boolean take(ItemStack playerOfferA, ItemStack playerOfferB) {
        if (!satisfiedBy(playerOfferA, playerOfferB)) return false;
        playerOfferA.shrink(getCostA().getCount());
        if (!getCostB().isEmpty()) playerOfferB.shrink(getCostB().getCount());
        return true;
    }

    public MerchantOffer copy() {
        return new MerchantOffer(this);
    }
}
