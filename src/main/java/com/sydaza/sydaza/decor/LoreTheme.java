package com.sydaza.sydaza.decor;

/**
 * Les 8 themes du lore. Chaque theme porte une tapisserie, des cles de
 * traduction pour sa page et un advancement ; ici on ne porte que les
 * identifiants et les cles.
 */
public enum LoreTheme {
    ORIGINE_MYCILIENNE("origine_mycilienne"),
    ORIGINE_IGNEENNE("origine_igneenne"),
    GRANDE_FRACTURE("grande_fracture"),
    REINE("reine"),
    SEIGNEUR("seigneur"),
    GARDIEN("gardien"),
    PLUIE_DE_METEORES("pluie_de_meteores"),
    ANCIEN_CORROMPU("ancien_corrompu");

    /**
     * Shared suffix of the block id, lang keys and advancement path. REINE gives tapisserie_reine,
     * lore.sydaza.reine.title and lore/reine, so renaming an id changes all three.
     */
    public final String id;

    LoreTheme(String id) {
        this.id = id;
    }

    /** Le bloc [tapisserie] de ce theme. */
    public String blockId() {
        return "tapisserie_" + id;
    }

    /** Cles de lang de la page. */
    public String titleKey() {
        return "lore.sydaza." + id + ".title";
    }

    public String textKey() {
        return "lore.sydaza." + id + ".text";
    }

    /** Chemin de l'advancement du theme : lore/<id>. */
    public String advancement() {
        return "lore/" + id;
    }
}
