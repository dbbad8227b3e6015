// Stand-in for EMI 1.1's EmiPlugin: the plugin EMI calls with its registry.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
