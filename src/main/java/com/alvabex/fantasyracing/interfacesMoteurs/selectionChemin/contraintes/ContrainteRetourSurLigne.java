package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.ArrayList;
import java.util.List;

public final class ContrainteRetourSurLigne implements ContrainteChemin
{	
	@Override
	public  boolean contrainteSatisfaite(SPoint position, ArrayList<SPoint> chemin, SPoint caseSelectionnee, List<SPoint> caseAdverses) {
		
		boolean estValide = false;

		// Work on a copy so that prepending the position leaves the caller's path unchanged.
		ArrayList<SPoint> listeCourante = new ArrayList<SPoint>(chemin);
		
		listeCourante.add(0, position);
		
		// S'il y a au moins un point
		if(listeCourante.size() > 1){
			
			// The last cell is the character itself when the path is empty, but that case never
			// reaches here.
			SPoint derniere = listeCourante.get(listeCourante.size() - 1);
			
			// Calcul de la direction cible de la piste
			int direction=0;
			
			int taille = listeCourante.size();
			int yReference = listeCourante.get(0).getY();
			
			// Direction is the first row change from the character's row. For example, 3 then 4
			// gives +1. Moving from row 0 to the last row gives -1, and from the last row to row 0
			// gives +1.
			for(int i = 1; i < taille; i++){
				
				int lignePointCourant = listeCourante.get(i).getY();
				
				// Si lignes différentes
				if(lignePointCourant != yReference){
					
					direction = lignePointCourant - yReference;

					// Cas de bouclage d'un tronçon sur la droite !
					if(yReference == 0 && lignePointCourant == MoteurGraphique.NB_LIGNES - 1){
						direction = -1;
					}
					// Cas bouclage d'un tronçon sur la gauche !
					else if(yReference == MoteurGraphique.NB_LIGNES - 1 && lignePointCourant == 0){
						direction = 1;
					}
					break;
				}
			}
			
			// Aucune diffence de ligne, on autorise tout
			if(direction ==0 ){
				// The path has not left the character's row yet, so any cell is accepted.
				estValide = true;
			}
			else{
			
				// Cases ciblées à retourner
				int caseCibleRetour1 = +direction;
				// From the last cell, the allowed row differences are the direction or 0, plus the
				// wrap case. For example, with direction 1, last row NB_LIGNES-1 and selection on
				// row 0, the difference is -(NB_LIGNES-1), which is accepted.
				int caseCibleRetour2 = 0;
				
				// Cas bouclage sur la droite
				if(direction ==1 && derniere.getY() == MoteurGraphique.NB_LIGNES - 1 && caseSelectionnee.getY() == 0){
					caseCibleRetour2 = -(MoteurGraphique.NB_LIGNES - 1);
				}
				// Cas bouclage sur la gauche
				else if(direction ==-1 && derniere.getY() == 0 && caseSelectionnee.getY() == MoteurGraphique.NB_LIGNES - 1){
					caseCibleRetour2 = MoteurGraphique.NB_LIGNES - 1;
				}
				
				// Si jamais validée
				if(estValide == false){
					
					if( (caseSelectionnee.getY() - derniere.getY() == caseCibleRetour1) 	|| 
						(caseSelectionnee.getY() - derniere.getY() == 0) 					||
						(caseSelectionnee.getY() - derniere.getY() == caseCibleRetour2) 	){
						
						estValide = true;
					}
					else{
						estValide = false;
					}
				}

			}
		}
		// sinon tout est autorisé
		else{
			// An empty path accepts any first cell.
			estValide = true;
		}

		return estValide;
	}

	@Override
	public String getDetailsErreur(Context ctx) {
		return ctx.getResources().getString(R.string.partie_en_cours_contrainte_retour_sur_ligne);
	}

	@Override
	public Short getParametresContrainte() {
		return null;
	}

	@Override
	public String toStringLog() {
		StringBuilder sb = new StringBuilder();
		sb.append("ContrainteRetourSurLigne");
		return sb.toString();
	}

	@Override
	public int getIdContrainte() {
		return 3;
	}

	@Override
	public String getStringParametresContrainte() {
		return null;
	}
}
