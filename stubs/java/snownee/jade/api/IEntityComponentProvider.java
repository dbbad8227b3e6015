// Stand-in for Jade 15's IEntityComponentProvider: a tooltip provider for entities.
package snownee.jade.api;

public interface IEntityComponentProvider extends IComponentProvider<EntityAccessor> {
}
