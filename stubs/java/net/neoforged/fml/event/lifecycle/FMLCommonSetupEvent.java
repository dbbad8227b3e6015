// Stand-in for FML's FMLCommonSetupEvent (NeoForge 21.1): one mod loading step; enqueueWork runs at once.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(ModContainer container) {
        super(container);
    }
}
