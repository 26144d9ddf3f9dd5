/*
 * Value object for one board cell that a shock or shortcut may land on: its coordinates, an impact
 * degree and the die result tied to it. Equality is based on these fields, so lists of cells can
 * be compared.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.chocs;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

public final class CaseEligibleChocOuRaccourci {
    public enum DegreImpact {
        PositifFaible, PositifFort, Faible,
        Intermediaire, Important, Maximal
    }

    SPoint coordonneesCase;
    DegreImpact degreImpactCase;
    /**
     * Die result associated with this cell; equals compares it and hashCode mixes it in.
     */
    int resultatDeAssocie;

    public CaseEligibleChocOuRaccourci(SPoint coordonneesCase, DegreImpact degreImpactCase, int resultatDeAssocie) {
        this.coordonneesCase = coordonneesCase;
        this.degreImpactCase = degreImpactCase;
        this.resultatDeAssocie = resultatDeAssocie;
    }

    public SPoint getCoordonneesCase() {
        return coordonneesCase;
    }

    public DegreImpact getDegreImpactCase() {
        return degreImpactCase;
    }

    public int getResultatDeAssocie() {
        return resultatDeAssocie;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Calls toString on the coordinates, so a null coordonneesCase throws here.
        sb.append("CaseEligibleChocOuRaccourci : pos " + coordonneesCase.toString());
        sb.append(" degre impact : " + degreImpactCase);
        sb.append(" res de associe : " + resultatDeAssocie);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean egaux = false;
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof CaseEligibleChocOuRaccourci) {
            CaseEligibleChocOuRaccourci autreCase = ((CaseEligibleChocOuRaccourci) o);
            egaux = (autreCase.resultatDeAssocie == resultatDeAssocie &&
                     autreCase.degreImpactCase == degreImpactCase &&
                     autreCase.coordonneesCase.equals(coordonneesCase));
        }
        return egaux;
    }

    @Override
    public int hashCode() {
        // Leaves out the coordinates, which stays consistent with equals; cells that differ only
        // by position share a hash. Example: a null degree and result 4 give 31 * 0 + 4 = 4.
        int h = (degreImpactCase == null) ? 0 : degreImpactCase.hashCode();
        return 31 * h + resultatDeAssocie;
    }
}
