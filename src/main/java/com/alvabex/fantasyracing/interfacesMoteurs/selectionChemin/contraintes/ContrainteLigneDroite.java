/*
 * Keeps the whole path on one straight line through the character. The first cell must share the
 * character's row or column, and that first cell then fixes which of the two every later cell must
 * share.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;

import java.util.ArrayList;
import java.util.List;

public final class ContrainteLigneDroite implements ContrainteChemin{
	
	@Override
	public  boolean contrainteSatisfaite(SPoint position, ArrayList<SPoint> chemin, SPoint caseSelectionnee, List<SPoint> caseAdverses)
	{
		boolean estValide = false;
		
		if(chemin.size() == 0){			
			
			// Si dans la meme ligne que le personnage
			if(position.getY() == caseSelectionnee.getY()){
				estValide = true;
			}
			// Si dans la meme colonne
			else if(position.getX() == caseSelectionnee.getX()){
				estValide = true;
			}
			else{
				estValide = false;
			}
		}
		else if(chemin.size() >= 1){
			// Only the first path cell decides the axis: with the start at (2,4) and the first
			// cell at (2,6), the rows differ, so every later candidate must have x = 2. Candidates
			// are compared with the start, not with the previous cell.
			SPoint pointReference = chemin.get(0);
			
			if(position.getY() == pointReference.getY()){
				
				if(caseSelectionnee.getY() == position.getY()){
					estValide = true;
				}
				else{
					estValide = false;
				}
			}
			else{
				
				if(caseSelectionnee.getX() == position.getX()){
					estValide = true;
				}
				else{
					estValide = false;
				}
			}
		}
		
		return estValide;
	}

	@Override
	public String getDetailsErreur(Context ctx) {
		return ctx.getResources().getString(R.string.partie_en_cours_contrainte_ligne_droite);
	}

	@Override
	public Short getParametresContrainte() {
		return null;
	}

	@Override
	public String toStringLog() {
		return "ContrainteLigneDroite";
	}

	@Override
	public int getIdContrainte() {
		return 1;
	}

	@Override
	public String getStringParametresContrainte() {
		return null;
	}
}
