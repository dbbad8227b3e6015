/*
 * Carries a camera-shake duration and strength from the server to one client: send wraps the
 * values and hands them to PacketDistributor, STREAM_CODEC writes and reads them, and the handler
 * registered in Registration passes them to CameraShake.start on the receiving side.
 */
package com.sydaza.sydaza.world.event;

import com.sydaza.sydaza.world.event.client.CameraShake;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client trigger for the tremor camera shake.
 */
public record TremorShakePayload(int ticks, float strength) implements CustomPacketPayload {
  public static final Type<TremorShakePayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("sydaza", "world_tremor_shake"));

  /**
   * Writes ticks as a VarInt and then strength as a float; decoding reads them in the same order,
   * so the two fields must stay in this sequence.
   */
  public static final StreamCodec<ByteBuf, TremorShakePayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT, TremorShakePayload::ticks,
      ByteBufCodecs.FLOAT, TremorShakePayload::strength,
      TremorShakePayload::new);

  @Override
  public Type<TremorShakePayload> type() {
    return TYPE;
  }

  static void send(ServerPlayer player, int ticks, float strength) {
    PacketDistributor.sendToPlayer(player, new TremorShakePayload(ticks, strength));
  }

  @EventBusSubscriber(modid = "sydaza", bus = EventBusSubscriber.Bus.MOD)
  public static final class Registration {
    private Registration() {}

    @SubscribeEvent
    public static void onRegister(RegisterPayloadHandlersEvent event) {
      // Registered under version "1" as a server-to-client play payload; the handler reads both
      // fields and starts the shake.
      event.registrar("1").playToClient(TYPE, STREAM_CODEC,
          (TremorShakePayload payload, IPayloadContext context) -> CameraShake.start(payload.ticks(), payload.strength()));
    }
  }
}
