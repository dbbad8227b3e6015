// Stand-in for Minecraft 1.21.1's AbstractClientPlayer: plain, only what Sydaza calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    public final ClientLevel clientLevel;
    protected GameType gameMode = GameType.SURVIVAL;

    public AbstractClientPlayer(ClientLevel clientLevel, GameProfile gameProfile) {
        super(clientLevel, BlockPos.ZERO, 0.0F, gameProfile);
        this.clientLevel = clientLevel;
    }

    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(getGameProfile());
    }

    /** The game mode the client knows for this player (the server's, in this shared process). */
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }
}
