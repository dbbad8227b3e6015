// Stand-in for FML's IExtensionPoint (NeoForge 21.1): marker of what a mod container can be extended with.
package net.neoforged.fml;

public interface IExtensionPoint {
}
