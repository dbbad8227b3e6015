// Stand-in for Minecraft 1.21.1's SkinManager: no skin server here, so the default skin for the profile.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        return DefaultPlayerSkin.get(profile);
    }
}
