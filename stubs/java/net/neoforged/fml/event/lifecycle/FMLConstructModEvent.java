// Stand-in for FML's FMLConstructModEvent (NeoForge 21.1): one mod loading step; enqueueWork runs at once.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLConstructModEvent extends ParallelDispatchEvent {
    public FMLConstructModEvent(ModContainer container) {
        super(container);
    }
}
