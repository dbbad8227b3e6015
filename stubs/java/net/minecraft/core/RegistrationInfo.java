// Stand-in for Minecraft 1.21.1's RegistrationInfo: plain, only what Sydaza calls.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.Optional;

public record RegistrationInfo(Optional<Object> knownPackInfo, Lifecycle lifecycle) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(Optional.empty(), Lifecycle.stable());
}
