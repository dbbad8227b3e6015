/*
 * Gates each natural event behind two switches that must both allow it: a volatile process-wide
 * flag and a per-world boolean GameRule. The nested Setup class registers the four GameRule keys
 * during common setup, and the four query methods pair each flag with its key through rule().
 * Until that setup work has run the keys are null, and rule() then reports the event as allowed,
 * so only the flag decides.
 */
package com.sydaza.sydaza.world.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Natural-event system entry point: hosts the event GameRules and runtime
 * config toggles.
 */
public final class ModWorldEvents {
  // Runtime toggles; the per-event GameRules remain for per-world configuration.
  public static volatile boolean tremorsEnabled = true;
  public static volatile boolean sporeBloomEnabled = true;
  public static volatile boolean eruptionsEnabled = true;
  public static volatile boolean legendaryMerchantEnabled = true;

  /**
   * Assigned in Setup's enqueued work and null before it.
   */
  static GameRules.Key<GameRules.BooleanValue> TREMORS;
  static GameRules.Key<GameRules.BooleanValue> SPORE_BLOOM;
  static GameRules.Key<GameRules.BooleanValue> ERUPTIONS;
  static GameRules.Key<GameRules.BooleanValue> LEGENDARY_MERCHANT;

  private ModWorldEvents() {}

  /** Forces the class to load. */
  public static void init() {}

  public static boolean tremors(ServerLevel level) {
    return tremorsEnabled && rule(level, TREMORS);
  }

  public static boolean sporeBloom(ServerLevel level) {
    return sporeBloomEnabled && rule(level, SPORE_BLOOM);
  }

  public static boolean eruptions(ServerLevel level) {
    return eruptionsEnabled && rule(level, ERUPTIONS);
  }

  public static boolean legendaryMerchant(ServerLevel level) {
    return legendaryMerchantEnabled && rule(level, LEGENDARY_MERCHANT);
  }

  /**
   * A null key counts as true, so an event is not blocked by a GameRule that has not been
   * registered yet; otherwise the level's own rule value decides.
   */
  private static boolean rule(ServerLevel level, GameRules.Key<GameRules.BooleanValue> key) {
    return key == null || level.getGameRules().getBoolean(key);
  }

  @EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
  public static final class Setup {
    private Setup() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
      // Registration runs as enqueued work rather than directly inside the setup event; each rule
      // defaults to true, so new worlds start with every event on.
      event.enqueueWork(() -> {
        TREMORS = GameRules.register(
            "sydazaTremors", GameRules.Category.MISC,
            GameRules.BooleanValue.create(true));
        SPORE_BLOOM = GameRules.register(
            "sydazaSporeBloom", GameRules.Category.MISC,
            GameRules.BooleanValue.create(true));
        ERUPTIONS = GameRules.register(
            "sydazaEruptions", GameRules.Category.MISC,
            GameRules.BooleanValue.create(true));
        LEGENDARY_MERCHANT = GameRules.register(
            "sydazaLegendaryMerchant", GameRules.Category.MISC,
            GameRules.BooleanValue.create(true));
      });
    }
  }
}
