// Stand-in for NeoForge 21.1's AddPackFindersEvent: records the built-in packs mods offer for a pack type.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    /** One pack a mod offers: its folder in the mod, title, source, whether forced on, and position. */
    public record PackFinder(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
                             PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
    }

    private final PackType packType;
    private final List<PackFinder> finders = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
                               PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (getPackType() == packType) {
            finders.add(new PackFinder(packLocation, packType, packNameDisplay, packSource, alwaysActive, packPosition));
        }
    }

    /** Stand-in hook: the packs added so far. */
    public List<PackFinder> getPackFinders() {
        return Collections.unmodifiableList(finders);
    }
}
