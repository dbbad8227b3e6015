/*
 * Defines the two payloads of the colony screen. Overview is built on the server by snapshot() and
 * handed to DevClient.handle on the client. Manage goes the other way and is passed to
 * ColonyManagement.handle. Each codec writes fields in a fixed order that its reader must mirror
 * exactly, so adding a field means changing both lambdas at the same spot. The Overview reader
 * caps each list length it reads.
 */
package com.sydaza.sydaza.colony.dev;

import com.sydaza.sydaza.colony.ColonyBuilder;
import com.sydaza.sydaza.colony.ColonyHeart;
import com.sydaza.sydaza.colony.ColonySavedData;
import com.sydaza.sydaza.colony.dev.client.DevClient;
import com.sydaza.sydaza.entity.ColonistRole;
import com.sydaza.sydaza.entity.MycilianEntity;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Packets for the colony overview sent to the client and the management actions sent
 * back to the server.
 */
public final class DevNetwork {
	private DevNetwork() {
	}

	static void register(RegisterPayloadHandlersEvent event) {
		// Both payloads register under the protocol version string "1".
		PayloadRegistrar registrar = event.registrar("1");
		registrar.playToServer(Manage.TYPE, Manage.STREAM_CODEC, (payload, context) -> {
			Player contextPlayer = context.player();
			// The action runs only when the sending player is a ServerPlayer; otherwise the packet
			// is dropped silently.
			if(contextPlayer instanceof ServerPlayer player)
				ColonyManagement.handle(player, payload.action(), payload.entityId(), payload.role());
		});
		registrar.playToClient(Overview.TYPE, Overview.STREAM_CODEC, (payload, context) ->
			DevClient.handle(payload));
	}

	/**
	 * Residents are sent as an entity id plus a role ordinal. A quota is added only for roles
	 * whose ColonyBuilder.target is above zero: with target 0 for a role, that role never appears
	 * in the list. capital holds only when both colony.level and colony.built are at least 5. The
	 * blocker text from ColonyFounding is used only for founded colonies; otherwise an empty
	 * string is sent.
	 */
	public static Overview snapshot(ServerLevel level, ColonySavedData.Colony colony, ServerPlayer player) {
		ColonyDevState dev = colony.dev;
		List<Resident> residents = new ArrayList<>();
		for(MycilianEntity mycilian : ColonyHeart.residents(level, colony))
			residents.add(new Resident(mycilian.getId(), mycilian.getRole().ordinal()));
		List<Quota> quotas = new ArrayList<>();
		for(ColonistRole role : ColonistRole.values()) {
			int target = ColonyBuilder.target(role, colony.built);
			if(target > 0)
				quotas.add(new Quota(role.ordinal(), ColonyBuilder.count(level, colony, role), target));
		}
		// factors is cloned so later changes to the colony's live array cannot change a snapshot
		// that is already built.
		return new Overview(dev.morale, dev.target, dev.factors.clone()
			, ColonyManagement.canManage(player, colony), dev.founded
			, colony.level >= 5 && colony.built >= 5
			, ColonyZones.count(colony, ColonyDevState.ZoneType.FIELD)
			, ColonyZones.count(colony, ColonyDevState.ZoneType.MINE)
			, ColonyZones.count(colony, ColonyDevState.ZoneType.WAREHOUSE)
			, dev.towers.size(), dev.repairs.size()
			, dev.founded ? ColonyFounding.blocker(colony) : ""
			, residents, quotas);
	}

	/**
	 * role is a ColonistRole ordinal, so the client must map it back through the same enum order.
	 */
	public record Resident(int entityId, int role) {
	}

	public record Quota(int role, int have, int target) {
	}

	/**
	 * counts such as fields and mines are plain numbers taken from ColonyZones.count and the list
	 * sizes; no positions are sent.
	 */
	public record Overview(int morale, int target, int[] factors
		, boolean manager, boolean founded, boolean capital
		, int fields, int mines, int warehouses, int towers, int repairs
		, String blocker, List<Resident> residents, List<Quota> quotas) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Overview> TYPE = new CustomPacketPayload.Type<>(
			ResourceLocation.fromNamespaceAndPath("sydaza", "colony_dev"));
		public static final StreamCodec<ByteBuf, Overview> STREAM_CODEC = StreamCodec.of(
			(buf, p) -> {
				buf.writeInt(p.morale);
				buf.writeInt(p.target);
				// The factor array is written with its length first, so the reader knows how many
				// ints follow.
				buf.writeInt(p.factors.length);
				for(int f : p.factors)
					buf.writeInt(f);
				buf.writeBoolean(p.manager);
				buf.writeBoolean(p.founded);
				buf.writeBoolean(p.capital);
				buf.writeInt(p.fields);
				buf.writeInt(p.mines);
				buf.writeInt(p.warehouses);
				buf.writeInt(p.towers);
				buf.writeInt(p.repairs);
				ByteBufCodecs.STRING_UTF8.encode(buf, p.blocker);
				buf.writeInt(p.residents.size());
				for(Resident r : p.residents) {
					buf.writeInt(r.entityId);
					buf.writeInt(r.role);
				}
				buf.writeInt(p.quotas.size());
				for(Quota q : p.quotas) {
					buf.writeInt(q.role);
					buf.writeInt(q.have);
					buf.writeInt(q.target);
				}
			},
			buf -> {
				int morale = buf.readInt();
				int target = buf.readInt();
				// At most 32 factor ints are read, whatever count the sender wrote, so the array
				// allocated here never exceeds 32 entries.
				int n = Math.min(32, buf.readInt());
				int[] factors = new int[n];
				for(int i = 0; i < n; i++)
					factors[i] = buf.readInt();
				boolean manager = buf.readBoolean();
				boolean founded = buf.readBoolean();
				boolean capital = buf.readBoolean();
				int fields = buf.readInt();
				int mines = buf.readInt();
				int warehouses = buf.readInt();
				int towers = buf.readInt();
				int repairs = buf.readInt();
				String blocker = ByteBufCodecs.STRING_UTF8.decode(buf);
				// Resident entries are capped at 512, with two ints each.
				int count = Math.min(512, buf.readInt());
				List<Resident> residents = new ArrayList<>();
				for(int i = 0; i < count; i++)
					residents.add(new Resident(buf.readInt(), buf.readInt()));
				// Quota entries are capped at 64, with three ints each, in the order role, have,
				// target.
				int quotaCount = Math.min(64, buf.readInt());
				List<Quota> quotas = new ArrayList<>();
				for(int i = 0; i < quotaCount; i++)
					quotas.add(new Quota(buf.readInt(), buf.readInt(), buf.readInt()));
				return new Overview(morale, target, factors, manager, founded, capital, fields, mines
					, warehouses, towers, repairs, blocker, residents, quotas);
			});

		@Override
		public CustomPacketPayload.Type<Overview> type() {
			return TYPE;
		}
	}

	/**
	 * action, entityId and role are raw ints. Their meaning comes only from
	 * ColonyManagement.handle, which receives all three unchanged.
	 */
	public record Manage(int action, int entityId, int role) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Manage> TYPE = new CustomPacketPayload.Type<>(
			ResourceLocation.fromNamespaceAndPath("sydaza", "colony_manage"));
		/**
		 * Three ints are written and read back in the same order, matching the record components.
		 */
		public static final StreamCodec<ByteBuf, Manage> STREAM_CODEC = StreamCodec.of(
			(buf, p) -> {
				buf.writeInt(p.action);
				buf.writeInt(p.entityId);
				buf.writeInt(p.role);
			},
			buf -> new Manage(buf.readInt(), buf.readInt(), buf.readInt()));

		@Override
		public CustomPacketPayload.Type<Manage> type() {
			return TYPE;
		}
	}
}
