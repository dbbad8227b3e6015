// Stand-in for NeoForge 21.1's FakePlayerFactory: one cached FakePlayer per level and profile.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    private record FakePlayerKey(ServerLevel level, GameProfile username) {
    }

    private static final Map<FakePlayerKey, FakePlayer> fakePlayers = new HashMap<>();

    private FakePlayerFactory() {
    }

    public static FakePlayer getMinecraft(ServerLevel level) {
        return get(level, MINECRAFT);
    }

    public static FakePlayer get(ServerLevel level, GameProfile username) {
        return fakePlayers.computeIfAbsent(new FakePlayerKey(level, username), key -> new FakePlayer(key.level(), key.username()));
    }

    public static void unloadLevel(ServerLevel level) {
        fakePlayers.keySet().removeIf(key -> key.level() == level);
    }
}
