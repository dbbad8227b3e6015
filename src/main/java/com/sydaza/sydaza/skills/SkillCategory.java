/*
 * The five skill categories, each with a stable string id used for lookup and lang keys and the
 * registry id of the item shown as its icon.
 */
package com.sydaza.sydaza.skills;

public enum SkillCategory {
    MINER("miner", "minecraft:iron_pickaxe"),
    ENCHANTER("enchanter", "minecraft:enchanting_table"),
    FIGHTER("fighter", "minecraft:iron_sword"),
    FARMER("farmer", "minecraft:golden_hoe"),
    FISHER("fisher", "minecraft:fishing_rod");

    private final String id;
    private final String icon;

    SkillCategory(String id, String icon) {
        this.id = id;
        this.icon = icon;
    }

    public String id() {
        return id;
    }

    public String icon() {
        return icon;
    }

    public String translationKey() {
        return "skill.sydaza.category." + id;
    }

    /**
     * Linear search over all values; an unknown id returns null, so callers must handle that case.
     */
    public static SkillCategory byId(String id) {
        for (SkillCategory category : values()) {
            if (category.id.equals(id)) return category;
        }
        return null;
    }
}
