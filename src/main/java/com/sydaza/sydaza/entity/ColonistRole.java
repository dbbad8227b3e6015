/*
 * Lists the colonist roles, each with a string id, maximum health, movement speed and attack
 * damage, in that constructor order.
 */
package com.sydaza.sydaza.entity;

/** Les rôles d'un habitant mycilien. */
public enum ColonistRole {
    GUARD  ("garde",      30, 0.30, 2),
    FARMER ("fermier",    16, 0.25, 2),
    SMITH  ("forgeron",   24, 0.25, 3),
    MERCHANT("marchand",  20, 0.25, 2),
    ELDER  ("ancien",     40, 0.22, 4),
    /**
     * MAGE's id is "garde_mage" rather than a plain role word.
     */
    MAGE   ("garde_mage", 22, 0.27, 1),
    COOK   ("cuisinier",  20, 0.25, 2),
    MINER  ("mineur",     26, 0.26, 3),
    APOTHECARY("apothicaire", 18, 0.25, 1),
    ARCHIVIST("archiviste",   20, 0.24, 1),
    BREEDER("eleveur",        22, 0.26, 2),
    FISHER ("pecheur",        20, 0.25, 2),
    BUILDER("batisseur",      26, 0.26, 3),
    SCOUT  ("eclaireur",      22, 0.31, 2),
    BARD   ("barde",          18, 0.25, 1);

    public final String id;
    public final double maxHealth;
    public final double speed;
    public final double attackDamage;

    ColonistRole(String id, double maxHealth, double speed, double attackDamage) {
        this.id = id;
        this.maxHealth = maxHealth;
        this.speed = speed;
        this.attackDamage = attackDamage;
    }

    /** Nom de l'entité pour ce rôle. */
    public String entityName() {
        // Builds the entity name from the id; for example GUARD gives "mycilien_garde".
        return "mycilien_" + this.id;
    }
}
