// Stand-in for FML's IModBusEvent (NeoForge 21.1): marker of the events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
