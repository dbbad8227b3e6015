// Stand-in for TerraBlender's Regions: keeps the registered regions per type.
package terrablender.api;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Regions {
    private static final Map<RegionType, List<Region>> REGIONS = new EnumMap<>(RegionType.class);

    public static synchronized void register(Region region) {
        List<Region> list = REGIONS.computeIfAbsent(region.getType(), t -> new ArrayList<>());
        // A region registered again under the same name replaces the earlier one.
        list.removeIf(r -> r.getName().equals(region.getName()));
        list.add(region);
    }

    public static synchronized List<Region> get(RegionType type) {
        return List.copyOf(REGIONS.getOrDefault(type, List.of()));
    }

}
