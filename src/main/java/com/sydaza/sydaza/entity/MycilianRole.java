package com.sydaza.sydaza.entity;

/**
 * Les rôles des Mycilians, chacun avec ses attributs de base (vie max,
 * vitesse, dégâts).
 */
public enum MycilianRole {
    /**
     * The ids are not all the bare role name. MAGE uses "garde_mage", so its entity name is
     * "mycilien_garde_mage", not "mycilien_mage".
     */
    GUARD("garde", 30.0, 0.3, 2.0),
    FARMER("fermier", 16.0, 0.25, 2.0),
    SMITH("forgeron", 24.0, 0.25, 3.0),
    MERCHANT("marchand", 20.0, 0.25, 2.0),
    ELDER("ancien", 40.0, 0.22, 4.0),
    MAGE("garde_mage", 22.0, 0.27, 1.0),
    COOK("cuisinier", 20.0, 0.25, 2.0),
    MINER("mineur", 26.0, 0.26, 3.0),
    APOTHECARY("apothicaire", 18.0, 0.25, 1.0);

    /** Suffixe utilisé dans l'identifiant registre de ce rôle. */
    public final String id;
    /** Vie maximale du rôle. */
    public final double maxHealth;
    /** Vitesse de déplacement du rôle. */
    public final double speed;
    /** Dégâts de base du rôle. */
    public final double attackDamage;

    MycilianRole(String id, double maxHealth, double speed, double attackDamage) {
        this.id = id;
        this.maxHealth = maxHealth;
        this.speed = speed;
        this.attackDamage = attackDamage;
    }

    /** Identifiant registre de l'entité pour ce rôle (ex. "mycilien_garde"). */
    public String entityName() {
        // Renaming an id changes the registry name the role resolves to.
        return "mycilien_" + id;
    }
}
