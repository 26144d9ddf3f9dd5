/*
 * Limits how many opposing cells a path may contain. Every path cell is matched against
 * caseAdverses, and once the count reaches nbCiblesMax, the next step is refused.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;

import java.util.ArrayList;
import java.util.List;

public class ContrainteXCiblesMax implements ContrainteChemin{

	private short nbCiblesMax;
	
	public ContrainteXCiblesMax(short nbCiblesMax){
		this.nbCiblesMax = nbCiblesMax;
	}


	@Override
	public boolean contrainteSatisfaite(SPoint position, ArrayList<SPoint> chemin, SPoint caseSelectionnee, List<SPoint> caseAdverses) {
		
		boolean estValide = true;
		
		if(chemin.size() > 0){
			
			int nbChemin = 0;
			
			for(SPoint pt : chemin){
				
				for(SPoint ptCible : caseAdverses){
					
					if(ptCible.equals(pt)){
						// A path cell equal to several entries of caseAdverses counts once per
						// entry. The break leaves only the inner loop, but estValide stays false.
						nbChemin++;
						
						// Si on a atteint le seuil, on arrete
						if(nbChemin == nbCiblesMax){
							estValide = false;
							break;
						}
					}
				}
			}
		}
		
		return estValide;
	}

	@Override
	public String getDetailsErreur(Context ctx) {
		return String.format(ctx.getResources().getString(R.string.partie_en_cours_contrainte_x_selections), nbCiblesMax);
	}

	@Override
	public Short getParametresContrainte() {
		return nbCiblesMax;
	}

	@Override
	public String toStringLog() {
		StringBuilder sb = new StringBuilder();
		sb.append("ContrainteXCiblesMax");
		return sb.toString();
	}

	@Override
	public int getIdContrainte() {
		return 5;
	}

	@Override
	public String getStringParametresContrainte() {
		return null;
	}
}
