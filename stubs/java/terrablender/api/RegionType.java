// Stand-in for TerraBlender's RegionType: plain, only what Sydaza calls.
package terrablender.api;

public enum RegionType {
    OVERWORLD,
    NETHER
}
