// Stand-in for NeoForge 21.1's ModelEvent: extra models to load (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final Set<ModelResourceLocation> models;

        public RegisterAdditional() {
            this(new LinkedHashSet<>());
        }

        public RegisterAdditional(Set<ModelResourceLocation> models) {
            this.models = models;
        }

        public void register(ModelResourceLocation model) {
            // Takes any variant here, while NeoForge rejects a model whose variant is not the
            // standalone one.
            models.add(model);
        }

        /** Stand-in hook: the models added. */
        public Set<ModelResourceLocation> getModels() {
            return models;
        }
    }
}
