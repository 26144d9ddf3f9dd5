package com.alvabex.fantasyracing.moteurgraphique.utils.interaction;

/**
 * Resultat du traitement d'un clic par un element d'interface : le clic a-t-il ete consomme, et
 * a-t-il affiche des infos contextuelles.
 */
public class ResultatClic {

    private final boolean consomme;
    private final boolean infoContextuelleAffichee;

    public ResultatClic(boolean consomme) {
        this(consomme, false);
    }

    public ResultatClic(boolean consomme, boolean infoContextuelleAffichee) {
        this.consomme = consomme;
        this.infoContextuelleAffichee = infoContextuelleAffichee;
    }

    public boolean isConsomme() {
        return consomme;
    }

    public boolean isInfoContextuelleAffichee() {
        return infoContextuelleAffichee;
    }
}
