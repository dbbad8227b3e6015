// Stand-in for TerraBlender's SurfaceRuleManager: keeps the surface rules added per category and
// namespace.
package terrablender.api;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.levelgen.SurfaceRules;

public class SurfaceRuleManager {
    private static final Map<RuleCategory, Map<String, SurfaceRules.RuleSource>> RULES = new EnumMap<>(RuleCategory.class);

    public static synchronized void addSurfaceRules(RuleCategory category, String namespace, SurfaceRules.RuleSource rules) {
        RULES.computeIfAbsent(category, c -> new LinkedHashMap<>()).put(namespace, rules);
    }

    public static synchronized SurfaceRules.RuleSource getNamespacedRules(RuleCategory category,
                                                                          SurfaceRules.RuleSource fallback) {
        List<SurfaceRules.RuleSource> all = new ArrayList<>(RULES.getOrDefault(category, Map.of()).values());
        all.add(fallback);
        return SurfaceRules.sequence(all.toArray(SurfaceRules.RuleSource[]::new));
    }

    public enum RuleCategory {
        OVERWORLD,
        NETHER
    }
}
