// Stand-in for FML's FMLClientSetupEvent (NeoForge 21.1): one mod loading step; enqueueWork runs at once.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(ModContainer container) {
        super(container);
    }
}
