package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

/**
 * Object (trap or dropping) that a step lays on a board cell, as ResultatStepJeu hands it to the
 * graphics engine. Stored as JSON through ResultatStepJeu.InfosAjoutObjetAuSolPropertyConverter.
 * A newly laid object is never destroyed and uses the first sprite of its type.
 */
public class InfosAjoutObjetAuSol {

    private SPoint coordonneesObstacle;
    private Objet.TypeObjet typeObjet;
    private int indexSprite;
    private boolean estVisible;
    private boolean estDetruit;
    private boolean estInfecte;
    private boolean estADoubleDetente;
    private boolean etaitADoubleDetente;

    public InfosAjoutObjetAuSol(SPoint coordonneesObstacle, Objet.TypeObjet typeObjet, boolean estVisible) {
        this.coordonneesObstacle = coordonneesObstacle;
        this.typeObjet = typeObjet;
        this.estVisible = estVisible;
    }

    /**
     * The trap still has both of its triggers.
     */
    public void aDoubleDetente() {
        this.estADoubleDetente = true;
    }

    /**
     * The trap had two triggers and has just used the first one.
     */
    public void etaitADoubleDetente() {
        this.etaitADoubleDetente = true;
    }

    public void infecter() {
        this.estInfecte = true;
    }

    public SPoint getCoordonneesObstacle() {
        return coordonneesObstacle;
    }

    public Objet.TypeObjet getTypeObjet() {
        return typeObjet;
    }

    public int getIndexSprite() {
        return indexSprite;
    }

    public boolean isEstVisible() {
        return estVisible;
    }

    public boolean isEstDetruit() {
        return estDetruit;
    }

    public boolean isEstInfecte() {
        return estInfecte;
    }

    public boolean isEstADoubleDetente() {
        return estADoubleDetente;
    }

    public boolean isEtaitADoubleDetente() {
        return etaitADoubleDetente;
    }
}
