/*
 * Holds one online game as shown in the game list, built from the values the server returns. The
 * constructor decodes the allowed-characters string into a fixed array. It also works out once
 * whether the signed-in Parse user is the active player or the creator. Ranking rows can be added
 * one by one after construction. compareTo sorts games by a priority score and then by name, so
 * games needing the user's attention come first in the list.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uses the raw Comparable, so compareTo casts its argument and throws ClassCastException for any
 * other type.
 */
public class DetailsPartieEnLigne implements Comparable {
    String idPartie;
    String nomPartie;
    String idCreateur;
    String nomCreateur;
    boolean partieADemarre;
    boolean joueurEstDsLaPartie;
    boolean partieEstComplete;
    int nbJoueursMax;
    int nbJoueursMin;
    int nbJoueursCourant;
    String typePartie;
    boolean estInterrompue;
    boolean svgEstIntegre;
    String idJoueurActif;
    int nbCINonJouees;
    int nbCIType2Total;
    boolean partieEstTerminee;
    boolean joueurSEstInscritDsPartie;
    boolean modeSpectateur;
    int versionForceReset;
    int nbToursDeJeu;
    String toursRepopObjets;
    String idObjDeDepart;
    boolean plateauPersonnalise;
    double dureeMaxJeuMs;
    String base64imgPlateau;
    /**
     * Stays null until the first call to ajouterDetailsClassementJoueur; callers check
     * infosDeClassementDisponibles before reading it.
     */
    List<DetailsClassementJoueur> detailsClassementJoueurs;
    int nbJoueursParEquipe;
    HashMap detailsDesJoueurs;
    private final boolean partieDEquilibrage;
    private final boolean partieEnUnContreUn;

    /**
     * Indexed by character id; -1 means the encoded string had no entry for that id.
     */
    int[] personnagesAutorises;

    boolean utilisateurEstLeJoueurActif;
    boolean utilisateurEstLeCreateur;

    boolean donneesOntEteResetees;

    /**
     * Needs non-null personnagesAutorisesEncodes, idJoueurActif and idCreateur, plus a signed-in
     * ParseUser; otherwise the calls below throw a NullPointerException.
     */
    public DetailsPartieEnLigne(String idPartie, String nomPartie, String idCreateur, String nomCreateur, boolean partieADemarre, boolean joueurEstDsLaPartie, boolean partieEstComplete, int nbJoueursMin, int nbJoueursMax, int nbJoueursCourant, String typePartie, boolean estInterrompue, String idJoueurActif, int nbCINonJouees, int nbCIType2Total, boolean partieEstTerminee, boolean svgEstIntegre, String personnagesAutorisesEncodes, boolean modeSpectateur, int versionForceReset, int nbToursDeJeu, String toursRepopObjets, String idObjDeDepart, boolean plateauPersonnalise, double dureeMaxJeuMs, int nbJoueursParEquipe, HashMap detailsDesJoueurs, boolean partieDEquilibrage, boolean partieEnUnContreUn) {
        this.idPartie = idPartie;
        this.nomPartie = nomPartie;
        this.idCreateur = idCreateur;
        this.nomCreateur = nomCreateur;
        this.partieADemarre = partieADemarre;
        this.joueurEstDsLaPartie = joueurEstDsLaPartie;
        this.partieEstComplete = partieEstComplete;
        this.nbJoueursMax = nbJoueursMax;
        this.nbJoueursMin = nbJoueursMin;
        this.nbJoueursCourant = nbJoueursCourant;
        this.typePartie = typePartie;
        this.estInterrompue = estInterrompue;
        this.svgEstIntegre = svgEstIntegre;
        this.idJoueurActif = idJoueurActif;
        this.nbCINonJouees = nbCINonJouees;
        this.nbCIType2Total = nbCIType2Total;
        this.partieEstTerminee = partieEstTerminee;
        // Always false at construction; only utilisateurSEstInscrit sets it, after the user joins
        // from the list.
        this.joueurSEstInscritDsPartie = false;
        this.modeSpectateur = modeSpectateur;
        this.versionForceReset = versionForceReset;
        this.nbToursDeJeu = nbToursDeJeu;
        this.toursRepopObjets = toursRepopObjets;
        this.idObjDeDepart = idObjDeDepart;
        this.plateauPersonnalise = plateauPersonnalise;
        this.dureeMaxJeuMs = dureeMaxJeuMs;
        // Empty until setBase64imgPlateau supplies the board image.
        this.base64imgPlateau = "";
        this.detailsClassementJoueurs = null;
        this.nbJoueursParEquipe = nbJoueursParEquipe;
        this.detailsDesJoueurs = detailsDesJoueurs;

        this.partieDEquilibrage = partieDEquilibrage;
        this.partieEnUnContreUn = partieEnUnContreUn;

        // Eleven slots, all set to -1 first, so ids missing from the encoded string read as -1.
        this.personnagesAutorises = new int[11];
        for (int i = 0; i < personnagesAutorises.length; i++) {
            personnagesAutorises[i] = -1;
        }
        //On insère les infos
        if (!personnagesAutorisesEncodes.isEmpty()) {
            // Entries are "id#value" pairs joined by "-". For example, "2#1-5#0" sets slot 2 to 1
            // and slot 5 to 0 and leaves the rest at -1. Ids of 11 or more are skipped. A negative
            // id or an entry without "#" throws ArrayIndexOutOfBoundsException, and non-numeric
            // text throws NumberFormatException.
            String[] entrees = personnagesAutorisesEncodes.split("-");

            for (String entree : entrees) {
                String[] valeurs = entree.split("#");

                int idPersonnage = Integer.parseInt(valeurs[0]);
                int valeur = Integer.parseInt(valeurs[1]);
                if (idPersonnage < personnagesAutorises.length) {
                    personnagesAutorises[idPersonnage] = valeur;
                }
            }
        }

        // Both flags are fixed at construction and compared with the user signed in at that
        // moment. scorePriorite and RechercheJoueurActifExecutor read them instead of comparing
        // ids again.
        utilisateurEstLeJoueurActif = idJoueurActif.equals(ParseUser.getCurrentUser().getObjectId());
        utilisateurEstLeCreateur = idCreateur.equals(ParseUser.getCurrentUser().getObjectId());

        this.donneesOntEteResetees = false;
    }

    /**
     * Entries are kept in the order they are added; the position argument does not reorder the
     * list.
     */
    public void ajouterDetailsClassementJoueur(String objIdJoueur, String nomJoueur, int position, int points, int pointsDeClassement, int idPersonnage, int piecesDOrGagnees, boolean dernierJoueurEquipe) {
        if (detailsClassementJoueurs == null) {
            detailsClassementJoueurs = new ArrayList<>();
        }
        DetailsClassementJoueur classementJoueur = new DetailsClassementJoueur(objIdJoueur, nomJoueur, position, points, pointsDeClassement, idPersonnage, piecesDOrGagnees, dernierJoueurEquipe);
        detailsClassementJoueurs.add(classementJoueur);
    }

    public boolean infosDeClassementDisponibles() {
        return detailsClassementJoueurs != null && detailsClassementJoueurs.size() > 0;
    }

    /**
     * The position is 1-based: position 1 returns the first entry added. This matches the real
     * rank only when entries were added in rank order. It throws if the list is null or the
     * position is out of range.
     */
    public DetailsClassementJoueur getDetailsClassementJoueur(int position) {
        return detailsClassementJoueurs.get(position - 1);
    }

    public HashMap getDetailsDesJoueurs() {
        return detailsDesJoueurs;
    }

    public void setBase64imgPlateau(String base64imgPlateau) {
        this.base64imgPlateau = base64imgPlateau;
    }

    public String getBase64imgPlateau() {
        return base64imgPlateau;
    }

    /**
     * This is a non-static inner class, so each entry keeps a reference to the game that created
     * it.
     */
    public class DetailsClassementJoueur {
        int position;
        int points;
        int pointsDeClassement;
        String objIdJoueur;
        String nomJoueur;
        int idPersonnage;
        int piecesDOrGagnees;
        boolean dernierJoueurEquipe;

        public DetailsClassementJoueur(String objIdJoueur, String nomJoueur, int position, int points, int pointsDeClassement, int idPersonnage, int piecesDOrGagnees, boolean dernierJoueurEquipe) {
            this.position = position;
            this.points = points;
            this.pointsDeClassement = pointsDeClassement;
            this.objIdJoueur = objIdJoueur;
            this.nomJoueur = nomJoueur;
            this.idPersonnage = idPersonnage;
            this.piecesDOrGagnees = piecesDOrGagnees;
            this.dernierJoueurEquipe = dernierJoueurEquipe;
        }

        public int getPosition() {
            return position;
        }

        public String getNomJoueur() {
            return nomJoueur;
        }

        public int getPoints() {
            return points;
        }

        public int getPointsDeClassement() {
            return pointsDeClassement;
        }

        public int getIdPersonnage() {
            return idPersonnage;
        }

        public int getPiecesDOrGagnees() {
            return piecesDOrGagnees;
        }

        public boolean isDernierJoueurEquipe() {
            return dernierJoueurEquipe;
        }
    }


    /**
     * Returns the internal array itself, so a caller that writes to it changes this object.
     */
    public int[] getPersonnagesAutorises() {
        return personnagesAutorises;
    }

    public String getIdPartie() {
        return idPartie;
    }

    public String getIdJoueurActif() {
        return idJoueurActif;
    }

    public void setIdPartie(String idPartie) {
        this.idPartie = idPartie;
    }

    public int getVersionForceReset() {
        return versionForceReset;
    }

    public String getIdCreateur() {
        return idCreateur;
    }

    public String getNomCreateur() {
        return nomCreateur;
    }

    public String getNomPartie() {
        return nomPartie;
    }

    public boolean isPartieADemarre() {
        return partieADemarre;
    }

    public int getNbJoueursMax() {
        return nbJoueursMax;
    }

    public int getNbJoueursMin() {
        return nbJoueursMin;
    }

    public int getNbJoueursCourant() {
        return nbJoueursCourant;
    }

    public int getNbJoueursParEquipe() {
        return nbJoueursParEquipe;
    }

    /**
     * Permet de mettre à jour un objet utilisé déjà en liste
     */
    public void utilisateurSEstInscrit() {
        // Updates the cached count locally after a successful join, with no check against
        // nbJoueursMax.
        nbJoueursCourant++;
        joueurSEstInscritDsPartie = true;
    }

    public boolean isJoueurSEstInscritDsPartie() {
        return joueurSEstInscritDsPartie;
    }

    public String getTypePartie() {
        return typePartie;
    }

    public boolean isJoueurEstDsLaPartie() {
        return joueurEstDsLaPartie;
    }

    public void setJoueurEstDsLaPartie(boolean joueurEstDsLaPartie) {
        this.joueurEstDsLaPartie = joueurEstDsLaPartie;
    }

    public boolean isEstInterrompue() {
        return estInterrompue;
    }

    public int getNbCINonJouees() {
        return nbCINonJouees;
    }

    public int getNbCIType2Total() {
        return nbCIType2Total;
    }

    public boolean isDonneesOntEteResetees() {
        return donneesOntEteResetees;
    }

    public void setDonneesOntEteResetees(boolean donneesOntEteResetees) {
        this.donneesOntEteResetees = donneesOntEteResetees;
    }

    public boolean isPartieEstTerminee() {
        return partieEstTerminee;
    }

    public boolean isUtilisateurEstLeJoueurActif() {
        return utilisateurEstLeJoueurActif;
    }

    /**
     * Met à jour un objet déjà initialisé
     */
    public void setSvgEstIntegre(boolean svgEstIntegre) {
        this.svgEstIntegre = svgEstIntegre;
    }

    public boolean isSvgEstIntegre() {
        return svgEstIntegre;
    }

    public boolean isModeSpectateur() {
        return modeSpectateur;
    }

    public int getNbToursDeJeu() {
        return nbToursDeJeu;
    }

    public String getToursRepopObjets() {
        return toursRepopObjets;
    }

    public String getIdObjDeDepart() {
        return idObjDeDepart;
    }

    public boolean isPlateauPersonnalise() {
        return plateauPersonnalise;
    }

    public double getDureeMaxJeuMs() {
        return dureeMaxJeuMs;
    }

    public boolean isPartieDEquilibrage() {
        return partieDEquilibrage;
    }

    public boolean isPartieEnUnContreUn() {
        return partieEnUnContreUn;
    }


    /**
     * A lower score sorts earlier. The checks run in order, so an interrupted game scores 100 and
     * goes last even when the user is its active player. A game where the user must play scores
     * 10. A game the user created that has not started but has enough players scores 20. A game
     * the user has not joined and that has not started scores 30.
     */
    private int scorePriorite() {
        int score;

        if (estInterrompue) {
            score = 100;
        } else if (utilisateurEstLeJoueurActif && !partieEstTerminee) {
            score = 10;
        } else if (utilisateurEstLeCreateur && !partieADemarre && nbJoueursCourant >= nbJoueursMin) {
            score = 20;
        } else if (joueurEstDsLaPartie || partieADemarre) {

            if (partieEstTerminee && utilisateurEstLeCreateur) {
                score = 35;
            } else if (partieEstTerminee) {
                score = 36;
            } else if (utilisateurEstLeCreateur && partieADemarre) {
                score = 40;
            } else if (partieADemarre) {
                score = 50;
            } else  {
                if (nbJoueursCourant >= nbJoueursMin) {
                    score = 60;
                } else if (utilisateurEstLeCreateur) {
                    score = 70;
                } else {
                    score = 80;
                }
            }

        } else {
            score = 30;
        }

        return score;
    }

    /**
     * Permet d'ordonner les parties lorsqu'on a la liste
     */
    @Override
    public int compareTo(Object o) {
        int resultat;

        DetailsPartieEnLigne autrePartie = (DetailsPartieEnLigne) o;

        int scorePrioriteThis = this.scorePriorite();
        int scorePrioriteAutrePartie = autrePartie.scorePriorite();

        // Scores range from 10 to 100, so the difference cannot overflow. For example, 10 against
        // 100 gives -90, and the game the user must play sorts first.
        resultat = scorePrioriteThis - scorePrioriteAutrePartie;

        if (resultat == 0) {
            // Ties fall back to case-sensitive String order of names; a null nomPartie throws a
            // NullPointerException.
            resultat = this.nomPartie.compareTo(autrePartie.nomPartie);
        }

        return resultat;
    }

}
