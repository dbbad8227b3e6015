// Stand-in for Minecraft 1.21.1's AdvancementProgress: which criteria of one advancement a player has obtained.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress implements Comparable<AdvancementProgress> {
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;
    private final Set<String> obtained = new LinkedHashSet<>();

    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        obtained.retainAll(requirements.names());
    }

    public boolean isDone() { return requirements.test(obtained::contains); }
    public boolean hasProgress() { return !obtained.isEmpty(); }

    public boolean grantProgress(String criterion) {
        if (!requirements.names().contains(criterion)) return false;
        return obtained.add(criterion);
    }

    public boolean revokeProgress(String criterion) { return obtained.remove(criterion); }

    public Iterable<String> getRemainingCriteria() {
        Set<String> s = new LinkedHashSet<>(requirements.names());
        s.removeAll(obtained);
        return s;
    }

    public Iterable<String> getCompletedCriteria() { return Set.copyOf(obtained); }

    public float getPercent() {
        if (requirements.isEmpty()) return 0.0F;
        long done = requirements.requirements().stream().filter(g -> g.stream().anyMatch(obtained::contains)).count();
        return (float) done / requirements.size();
    }

    /**
     * Orders by the share of requirement groups met, whereas Minecraft orders by the date of first
     * progress, which this stub does not keep.
     */
    @Override
    public int compareTo(AdvancementProgress o) { return Float.compare(getPercent(), o.getPercent()); }

    @Override
    public String toString() { return "AdvancementProgress{obtained=" + obtained + ", requirements=" + requirements + "}"; }
}
