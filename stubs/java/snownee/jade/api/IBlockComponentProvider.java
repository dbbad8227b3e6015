// Stand-in for Jade 15's IBlockComponentProvider: a tooltip provider for blocks.
package snownee.jade.api;

public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
