// Stand-in for Jade 15's IWailaPlugin: the plugin Jade calls with its common and client registrations.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
