// Stand-in for Minecraft 1.21.1's AdvancementRequirements: groups of criteria, each group needing one of its names.
package net.minecraft.advancements;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public record AdvancementRequirements(List<List<String>> requirements) {
    public static final AdvancementRequirements EMPTY = new AdvancementRequirements(List.of());

    public static AdvancementRequirements allOf(Set<String> criteria) {
        return new AdvancementRequirements(criteria.stream().map(List::of).toList());
    }

    public boolean test(Predicate<String> obtained) {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) if (group.stream().noneMatch(obtained)) return false;
        return true;
    }

    public int size() { return requirements.size(); }
    public boolean isEmpty() { return requirements.isEmpty(); }
    public Set<String> names() { return Set.copyOf(requirements.stream().flatMap(List::stream).toList()); }
}
