package com.sydaza.sydaza.entity;

/**
 * Les 4 rôles des Ignéens : chaque rôle porte son id, son échelle de rendu et ses dimensions.
 */
public enum IgneenRole {
    /**
     * Values are id, render scale, hitbox width and hitbox height. The id forms the entity name,
     * for example igneen_pilleur.
     */
    SOLDIER("fantassin", 1.15F, 0.75F, 2.1F),
    ARCHER("archer", 1.05F, 0.70F, 1.95F),
    RAIDER("pilleur", 1.10F, 0.70F, 2.0F),
    WARSMITH("forgeron_de_guerre", 1.45F, 1.0F, 2.8F);

    /** id du rôle, suffixe du nom d'entité. */
    public final String id;
    /** multiplicateur de rendu. */
    public final float renderScale;
    /** dimensions de la hitbox. */
    public final float width, height;

    IgneenRole(String id, float renderScale, float width, float height) {
        this.id = id;
        this.renderScale = renderScale;
        this.width = width;
        this.height = height;
    }

    /** nom d'entité stable. */
    public String entityName() {
        return "igneen_" + id;
    }

}
