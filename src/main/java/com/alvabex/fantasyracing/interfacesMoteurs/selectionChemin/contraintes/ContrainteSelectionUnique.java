/*
 * Stops the selection once the path's latest cell is an opposing cell. The next step is then
 * refused, whatever the candidate is.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;

import java.util.ArrayList;
import java.util.List;

public final class ContrainteSelectionUnique implements ContrainteChemin{
	@Override
	public  boolean contrainteSatisfaite(SPoint position, ArrayList<SPoint> chemin, SPoint caseSelectionnee, List<SPoint> caseAdverses)
	{
		// Une fois une case adverse sélectionnée, plus aucune sélection n'est permise
		boolean estValide = true;
		
		// An empty path always passes, so the first pick may itself be an opposing cell.
		if(chemin.size() > 0){
			
			SPoint derniere = chemin.get(chemin.size() - 1);
			
			for(SPoint pt : caseAdverses){
				
				// Matching uses SPoint's equals, and the first hit is enough to decide, so the
				// loop stops there.
				if(pt.equals(derniere)){
					estValide = false;
					break;
				}
			}
		}
		
		return estValide;
	}

	@Override
	public String getDetailsErreur(Context ctx) {
		return ctx.getResources().getString(R.string.partie_en_cours_contrainte_une_seule_selection);
	}

	@Override
	public Short getParametresContrainte() {
		return null;
	}

	@Override
	public String toStringLog() {
		StringBuilder sb = new StringBuilder();
		sb.append("ContrainteSelectionUnique");
		return sb.toString();
	}

	@Override
	public int getIdContrainte() {
		return 4;
	}

	@Override
	public String getStringParametresContrainte() {
		return null;
	}
}
