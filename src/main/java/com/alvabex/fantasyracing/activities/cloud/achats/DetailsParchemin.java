package com.alvabex.fantasyracing.activities.cloud.achats;

import java.util.Calendar;

/**
 * Classe Parchemin qui gère les différents parchemins de l'échoppe et leurs informations.
 */
public class DetailsParchemin {
    private final int idParchemin;
    private final String nomParchemin;
    private final String descriptionParchemin;
    private final int prixParchemin;
    private final int prixParcheminPromo;
    /**
     * Only displayed; the promo price comes from prixPromo and is never computed from this
     * percentage.
     */
    private final int promoRemisePct;
    private final long dateFinPromo;
    private final int drawableId;
    /**
     * -1 stands for unlimited stock, 0 for sold out. Together with nbPossede, these are the only
     * fields that can change after construction.
     */
    private int nbDispo;
    private int nbPossede;

    /**
     * Constructeur du Parchemin
     *
     * @param idParchemin         id du parchemin
     * @param nom                 nom du parchemin
     * @param description         description du parchemin
     * @param prix                prix du parchemin
     * @param prixPromo           prix du parchemin en promo
     * @param promoRemisePct      pourcentage de remise offert par la promotion
     * @param dateFinPromo        date de fin de la promotion
     * @param nbDispo             nombre de parchemins disponibles à l'acquisition
     * @param nbPossede           nombre parchemins de la même catégorie déjà possédés
     * @param imageParcheminResId id du drawable
     */
    public DetailsParchemin(final int idParchemin, final String nom, final String description, final int prix,
                            final int prixPromo, final int promoRemisePct, final long dateFinPromo, 
                            final int nbDispo, final int nbPossede, final int imageParcheminResId) {
        this.idParchemin = idParchemin;
        nomParchemin = nom;
        descriptionParchemin = description;
        prixParchemin = prix;
        prixParcheminPromo = prixPromo;
        this.promoRemisePct = promoRemisePct;
        this.dateFinPromo = dateFinPromo;
        this.nbDispo = nbDispo;
        this.nbPossede = nbPossede;
        drawableId = imageParcheminResId;
    }

    /**
     * getter de l'id du parchemin
     *
     * @return l'identifiant du parchemin
     */
    public int getIdParchemin() {
        return idParchemin;
    }

    /**
     * getter du nom du parchemin
     *
     * @return le nom du parchemin
     */
    public String getNomParchemin() {
        return nomParchemin;
    }

    /**
     * getter de la description du parchemin
     *
     * @return la description du parchemin
     */
    public String getDescriptionParchemin() {
        return descriptionParchemin;
    }

    /**
     * getter du prix actuel d'un parchemin
     *
     * @return le prix du parchemin
     */
    public int getPrixPayeParchemin() {
        // The price charged on purchase: the promo price whenever enPromo is true, otherwise the
        // normal price.
        if (enPromo()) {
            return prixParcheminPromo;
        } else {
            return prixParchemin;
        }
    }

    /**
     * getter du prix du parchemin (avant prise en compte du prix promo)
     *
     * @return le prix du parchemin hors promo
     */
    public int getPrixParchemin() {
        return prixParchemin;
    }

    /**
     * getter du prix du parchemin promo
     *
     * @return le prix du parchemin en promo
     */
    public int getPrixParcheminPromo() {
        return prixParcheminPromo;
    }

    /**
     * Détermine si le parchemin est en promo (prix promo != 0)
     *
     * @return vrai si le parchemin est en promo
     */
    public boolean enPromo() {
        // A promo price of 0 is the marker for "no promotion", so a free promotional price cannot
        // be expressed.
        return prixParcheminPromo != 0;
    }

    /**
     * getter du pourcentage de remise
     *
     * @return le pourcentage de la remise
     */
    public int getPromoRemisePct() {
        return promoRemisePct;
    }

    /**
     * getter du temps restant (en millisecondes) avant la fin de la promo
     *
     * @return le temps avant la fin de la promo, 0 si le parchemin n'est pas en promo
     */
    public long getTempsRestantAvantFinPromo() {
        if (enPromo()) {
            // Compared with the device clock, with dateFinPromo in epoch milliseconds. The result
            // is negative once the end date has passed.
            final long currentTimeMs = Calendar.getInstance().getTimeInMillis();
            return dateFinPromo - currentTimeMs;
        } else {
            // 0 is also what a row without a promotion gets; the adapter only starts a countdown
            // for promo rows.
            return 0;
        }
    }

    /**
     * getter du nombre de parchemins disponibles à l'achat
     *
     * @return le nombre de parchemins disponibles à l'achat
     */
    public int getNbDispo() {
        return nbDispo;
    }

    /**
     * getter du nombre de parchemins possédés du même type
     *
     * @return le nombre de parchemins possédés du même type
     */
    public int getNbPossede() {
        return nbPossede;
    }

    /**
     * getter de la ressource de l'image du parchemin
     *
     * @return la ressource de l'image du parchemin
     */
    public int getDrawableId() {
        return drawableId;
    }

    /**
     * Setter du nombre de parchemins disponibles à l'achat
     *
     * @param nb nombre de parchemins disponibles à l'achat
     */
    public void setNbDispo(int nb) {
        // The new value is only shown once the adapter rebinds the row.
        nbDispo = nb;
    }

    /**
     * Setter du nombre de parchemins possédés du même type
     *
     * @param nb nombre de parchemins possédés du même type
     */
    public void setNbPossede(int nb) {
        nbPossede = nb;
    }
}
