package com.alvabex.fantasyracing.activities.cloud.championnats;

/**
 * Summary of one championship as shown in the list. The natural order groups running, upcoming and
 * finished championships.
 */
public class DetailsChampionnat implements Comparable
{
    // MEMBRES

    String objectId;

    String nom;

    /** Vrai si l'utilisateur actuel est inscrit au championnat,
     * Faux sinon. */
    boolean joueurInscrit;

    /** Timestamp. */
    long dateDebut;

    /** Timestamp. */
    long dateFin;

    boolean aDebute;

    boolean estTermine;

    /** Si estTermine est à Vrai, ce sera le nombre final de participants. */
    int nbJoueurs;

    /** Infos nom et objectId du vainqueur.
     * null si aucun vainqueur n'est fourni. */
    JoueurChampionnatInfos vainqueur;

    /** La position du joueur connecté, -1 si inconnue. */
    int positionJoueur = -1;

    /**
     * Le premier utilisé quand l'utilisateur est déjà inscrit.
     */
    public DetailsChampionnat(String objectId, String nom, long dateDebut, long dateFin, int nbJoueurs, boolean aDebute, boolean estTermine, String objectIdVainqueur, String nomVainqueur, int positionJoueur)
    {
        this.objectId = objectId;
        this.nom = nom;
        // This constructor always marks the user as registered.
        this.joueurInscrit = true;

        this.dateDebut = dateDebut;
        this.dateFin = dateFin;

        this.aDebute = aDebute;
        this.estTermine = estTermine;
        this.nbJoueurs = nbJoueurs;

        // A winner object exists only when an objectId is given; its name may still be null.
        if(objectIdVainqueur != null) vainqueur = new JoueurChampionnatInfos(objectIdVainqueur, nomVainqueur);
        else vainqueur = null;

        this.positionJoueur = positionJoueur;
    }

    /**
     * Only the player count goes up; joueurInscrit keeps the value it was built with.
     */
    public void utilisateurSEstInscrit()
    {
        nbJoueurs++;
    }

    /**
     * Le deuxième utilisé quand l'utilisateur n'est encore pas inscrit (a toujours vainqueur
     * et positionJoueur à null/-1).
     */
    public DetailsChampionnat(String objectId, String nom, long dateDebut, long dateFin, int nbJoueurs)
    {
        this.objectId = objectId;
        this.nom = nom;
        // An unregistered championship is always treated as not started and not finished.
        this.joueurInscrit = false;

        this.dateDebut = dateDebut;
        this.dateFin = dateFin;

        this.aDebute = false;
        this.estTermine = false;

        this.nbJoueurs = nbJoueurs;

        this.vainqueur = null;
        this.positionJoueur = -1;
    }

    public boolean isJoueurInscrit()
    {
        return joueurInscrit;
    }

    public String getNom()
    {
        return nom;
    }

    public long getDateDebut()
    {
        return dateDebut;
    }

    public long getDateFin()
    {
        return dateFin;
    }

    public boolean isaDebute()
    {
        return aDebute;
    }

    public boolean isEstTermine()
    {
        return estTermine;
    }

    public int getNbJoueurs()
    {
        return nbJoueurs;
    }

    public JoueurChampionnatInfos getVainqueur()
    {
        return vainqueur;
    }

    public int getPositionJoueur()
    {
        return positionJoueur;
    }

    /**
     * Retourne un score de priorité en fonction de si le championnat a débuté et s'il est terminé.
     * On se fout de joueurInscrit, on veut juste regrouper les championnat par nature, et continuer
     * la méthode de comparaison juste après.
     * @return le score de priorité, l'entier le plus bas étant prioritaire.
     */
    private int scorePriorite()
    {
        // Any championship that has not started scores 20, whatever estTermine holds.
        if(aDebute && !estTermine) return 10;

        else if(!aDebute) return 20;

        else return 30; // si le championnat est terminé
    }

    /**
     * Détermine si this sera avant ou après o dans une liste figurant les championnats dans
     * l'ordre.
     *
     * Les championnats commencés et non terminés sont devant, les championnats pas encore commencés
     * juste après, et les championnats terminés tout en bas.
     * Ces trois groupes sont ordonnés par date de début comme indiqué ci-dessous.
     *
     * Les championnats commencés sont ordonnés du plus ancien au plus récent début ;
     * Les championnats pas commencés sont ordonnés du plus proche au plus loin de commencer ;
     * Les championnats terminés sont ordonnés du plus récent au plus ancien début.
     */
    @Override
    public int compareTo(Object o)
    {
        // Any argument other than a DetailsChampionnat raises ClassCastException.
        DetailsChampionnat autre = (DetailsChampionnat) o;

        // A negative result puts this first, e.g. running (10) against finished (30) gives -20.
        int priorite = scorePriorite() - autre.scorePriorite();

        // Equal scores mean both are in the same group, so this object's flags alone tell which
        // group applies.
        if(priorite == 0) // donc si les deux championnats ont la même priorité :
        {
            // si les deux championnats ont déjà commencé et aucun n'est terminé :
            if(aDebute && !estTermine)
            {
                // le plus tôt commencé d'abord :
                return Long.compare(dateDebut, autre.dateDebut);
            }
            // si les deux championnats sont terminés :
            else if(aDebute)
            {
                // le plus récemment commencé d'abord :
                return Long.compare(autre.dateDebut, dateDebut);
            }
            else // si aucun des deux n'a encore commencé :
            {
                // le plus proche de commencer d'abord :
                return Long.compare(dateDebut, autre.dateDebut);
            }
        }
        else
        {
            return priorite;
        }
    }

    // CLASSE

    public class JoueurChampionnatInfos
    {
        private String nom;
        private String objectId;

        /**
         * Private, so only DetailsChampionnat creates winners. The arguments come as objectId
         * first, then name.
         */
        private JoueurChampionnatInfos(String objectId, String nom)
        {
            this.nom = nom;
            this.objectId = objectId;

        }

        public String getObjectId()
        {
            return objectId;
        }

        public void setObjectId(String objectId)
        {
            this.objectId = objectId;
        }

        public String getNom()
        {
            return nom;
        }

        public void setNom(String nom)
        {
            this.nom = nom;
        }
    }
}
