package com.alvabex.fantasyracing.activities.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. It holds the names of parties not yet started and notifies observers
 * when their count changes.
 */
public class ProprietesGlobales {

    public enum ListeProprieteObservables {
        NOMBRE_PARTIES_NON_DEMARREES;
    }

    /**
     * MODELE
     */
    private List<String> listePartiesNonDemarrees;

    /**
     * OBSERVERS
     */
    private final Map<ListeProprieteObservables, List<ProprietesGlobalesObserver>> observers = new HashMap<>();

    private ProprietesGlobales() {
        listePartiesNonDemarrees = new ArrayList<>();
    }

    /**
     * Ajouter une partie (par son nom) à la liste des parties non démarrées.
     *
     * @param nomPartie le nom de la partie
     */
    public void ajouterPartieNonDemarree(String nomPartie) {

        // mise à jour du modèle
        if (!listePartiesNonDemarrees.contains(nomPartie)) {

            // A duplicate name is ignored, so observers are notified only on a real change.
            listePartiesNonDemarrees.add(nomPartie);

            // notification aux observateurs de la propriété
            List<ProprietesGlobalesObserver> observateurs = observers.get(ListeProprieteObservables.NOMBRE_PARTIES_NON_DEMARREES);
            // The map has no entry until someone subscribes to this property.
            if (observateurs != null) {
                observateurs.stream()
                        .forEach(o -> o.notifierNouvelleValeurPropriete(ListeProprieteObservables.NOMBRE_PARTIES_NON_DEMARREES));
            }
        }
    }

    /**
     * Retirer une partie (par son nom) de la liste des parties non démarrées.
     *
     * @param nomPartie le nom de la partie
     */
    public void retirerPartieNonDemarree(String nomPartie) {

        // mise à jour du modèle
        if (listePartiesNonDemarrees.contains(nomPartie)) {

            // remove(Object) removes the name, not an index. Unknown names trigger no
            // notification.
            listePartiesNonDemarrees.remove(nomPartie);

            // notification aux observateurs de la propriété
            List<ProprietesGlobalesObserver> observateurs = observers.get(ListeProprieteObservables.NOMBRE_PARTIES_NON_DEMARREES);
            if (observateurs != null) {
                observateurs.stream()
                        .forEach(o -> o.notifierNouvelleValeurPropriete(ListeProprieteObservables.NOMBRE_PARTIES_NON_DEMARREES));
            }
        }
    }

    /**
     * Récupérer le nombre de parties non démarrées
     * @return le nombre de parties non démarrées
     */
    public int getListePartiesNonDemarrees() {
        // Returns the count, not the list.
        return listePartiesNonDemarrees.size();
    }

    /**
     * S'abonner à une ou plusieurs ListeProprieteObservables
     *
     * @param observer     : observateur à enregister
     * @param proprietes : liste des propriétés à surveiller
     */
    public void abonnement(ProprietesGlobalesObserver observer, List<ListeProprieteObservables> proprietes) {
        // Subscribing twice adds the observer twice, and it is then notified twice per change.
        for (ListeProprieteObservables propriete : proprietes) {
            if (observers.containsKey(propriete)) {
                observers.get(propriete).add(observer);
            } else {
                List<ProprietesGlobalesObserver> nouvelleListe = new ArrayList<>();
                nouvelleListe.add(observer);
                observers.put(propriete, nouvelleListe);
            }
        }
    }

    /**
     * Se désabonner de toutes les ListeProprieteObservables
     *
     * @param observer : Observer à désabonner
     */
    public void desabonnement(ProprietesGlobalesObserver observer) {
        for (List<ProprietesGlobalesObserver> observateursPropriete : observers.values()) {
            // Removes one occurrence per property, so an observer subscribed twice stays
            // subscribed once.
            observateursPropriete.remove(observer);
        }
    }

    /**
     * Singleton
     */
    public static ProprietesGlobales getInstance() {
        // The holder class creates the instance on the first call. Class initialization guarantees
        // that this creation happens only once.
        return ProprietesGlobales.ProprieteGlobaleInit.instance;
    }

    private static class ProprieteGlobaleInit {
        private static final ProprietesGlobales instance = new ProprietesGlobales();
    }
}
