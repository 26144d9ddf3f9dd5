/*
 * Forces the path to move forward down the rows. The first step may not stay on the character's
 * row or go to a lower one, except for the wrap from the last row (NB_LIGNES-1) to row 0. Later
 * steps back to or below the start row are refused only while the path's last cell is already
 * ahead of the start, again except for that wrap.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.ArrayList;
import java.util.List;

public class ContrainteDevantPersonnage implements ContrainteChemin
{
	@Override
	public boolean contrainteSatisfaite(SPoint position, ArrayList<SPoint> chemin, SPoint caseSelectionnee, List<SPoint> caseAdverses) {

		boolean estValide = false;

		if(chemin.size() == 0){
			
			// With the character on row 2, a first pick on row 2 or 1 is refused and one on row 3
			// is accepted; with the character on the last row, a pick on row 0 is accepted.
			if(caseSelectionnee.getY() == position.getY() 	||
					(caseSelectionnee.getY() < position.getY() 	&& 
					!(caseSelectionnee.getY() == 0 && position.getY() == MoteurGraphique.NB_LIGNES-1))){
				estValide = false;
			}
			else{
				estValide = true;
			}
		}
		// Si on recule : pas autorisé !
		else if(caseSelectionnee.getY() <= position.getY()){
			
			SPoint derniere = chemin.get(chemin.size() - 1);

			// If the last cell is not ahead of the start row, for example after wrapping to row 0,
			// the step is accepted.
			if(derniere.getY() > position.getY()){
				
				// Exception pour le saut de ligne !
				if(caseSelectionnee.getY() != 0 || derniere.getY() != MoteurGraphique.NB_LIGNES-1){
					estValide = false;
				}
				else{
					estValide = true;
				}
			}
			else{
				estValide = true;
			}
			
		}
		else{
			// Once a path exists, any candidate on a row past the start row passes.
			estValide = true;
		}

		return estValide;
	}

	@Override
	public String getDetailsErreur(Context ctx) {
		return ctx.getResources().getString(R.string.partie_en_cours_contrainte_devant_personnage);
	}

	@Override
	public Short getParametresContrainte() {
		return null;
	}

	@Override
	public String toStringLog() {
		StringBuilder sb = new StringBuilder();
		sb.append("ContrainteDevantPersonnage");
		return sb.toString();
	}

	@Override
	public int getIdContrainte() {
		return 6;
	}

	@Override
	public String getStringParametresContrainte() {
		return null;
	}

}
