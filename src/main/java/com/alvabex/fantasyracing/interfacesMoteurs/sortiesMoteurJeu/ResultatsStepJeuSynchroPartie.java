/*
 * Collects the step results produced while synchronizing a game, as an ArrayList with two extra
 * rules: an element already in the list (by equals) is not added again, and a result that asks the
 * player for interaction cannot go in while the current last element also asks for it. Every add
 * path runs the contains() test, then verifierInteraction, and only then delegates to ArrayList.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu;

import java.util.ArrayList;
import java.util.Collection;

public class ResultatsStepJeuSynchroPartie extends ArrayList<ResultatStepJeu>
{
    /**
     * Only the list's current last element is compared, whatever the insertion index. So an
     * interaction result is accepted after a non-interaction result even if an earlier element
     * asks for interaction.
     */
    private void verifierInteraction(ResultatStepJeu resultatAAjouter)
    {
        if(!resultatAAjouter.demandeInteractionAuJoueur())
            return;

        // The size check keeps get() from failing on an empty list, where any result is accepted.
        if(this.size() >= 1 && this.get(this.size() - 1).demandeInteractionAuJoueur())
            throw new RuntimeException("ResultatsStepJeuSynchroPartie : demande d'ajout interaction alors qu'un step en contient deja");
    }

    @Override
    public boolean add(ResultatStepJeu resultatAAjouter)
    {
        // A duplicate returns false before the interaction check, so re-adding an existing
        // interaction result never throws.
        if(this.contains(resultatAAjouter))
            return false;

        verifierInteraction(resultatAAjouter);

        return super.add(resultatAAjouter);
    }

    @Override
    public void add(int index, ResultatStepJeu resultatAAjouter)
    {
        // A duplicate is silently ignored here, because this overload has no return value.
        if(this.contains(resultatAAjouter))
            return;
        verifierInteraction(resultatAAjouter);

        super.add(index, resultatAAjouter);
    }

    @Override
    public boolean addAll(Collection<? extends ResultatStepJeu> resultatsAAjouter)
    {
        boolean modifie = false;
        // Each element goes through add(), so duplicates are skipped and the check uses the
        // growing list. For example, if the last element asks for interaction and the argument is
        // [A without interaction, B with it], A is appended and B is then accepted. If the check
        // fails midway, the elements added before it stay in the list.
        for(ResultatStepJeu resultat : resultatsAAjouter)
            modifie |= this.add(resultat);

        return modifie;
    }

    @Override
    public boolean addAll(int index, Collection<? extends ResultatStepJeu> resultatsAAjouter)
    {
        // The elements are filtered into a separate list first, so nothing is inserted when
        // verifierInteraction throws. Each element is checked against this list's last element,
        // not against the other new ones.
        ArrayList<ResultatStepJeu> nouveaux = new ArrayList<ResultatStepJeu>();
        for(ResultatStepJeu resultat : resultatsAAjouter)
        {
            if(this.contains(resultat) || nouveaux.contains(resultat))
                continue;
            verifierInteraction(resultat);
            nouveaux.add(resultat);
        }

        // This returns false when every element was a duplicate, because the filtered list is then
        // empty.
        return super.addAll(index, nouveaux);
    }

    /**
     * On an empty list, get(-1) throws IndexOutOfBoundsException.
     */
    public boolean isDernierResultatPossedeInteraction()
    {
        return this.get(this.size() - 1).demandeInteractionAuJoueur();
    }
}
