/*
 * Rejects any path step onto a cell listed as holding a rock. The rock cells come either from a
 * ready list or from a parameter string of "x,y" pairs joined by "#".
 * getStringParametresContrainte writes the list back in that same format. contrainteSatisfaite
 * looks only at the candidate cell and ignores the start, the path so far and the opposing cells.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;

import java.util.ArrayList;
import java.util.List;

public class ContrainteBloqueParRocher implements ContrainteChemin
{
	/** Cases possédant un rocher, le passage est donc impossible ! */
	List<SPoint> casesAvecRocher;

	/**
	 * Constructeur
	 * @param casesAvecRocher Cases contenant un rocher, le cas échéant.
	 */
	public ContrainteBloqueParRocher(List<SPoint> casesAvecRocher){
		// The caller's list is kept by reference, so later changes to it show up in every check.
		this.casesAvecRocher = casesAvecRocher;
	}

	/**
	 * Constructeur depuis le paramètre de la contrainte
	 * @param parametres la String des paramètres
	 */
	public ContrainteBloqueParRocher(String parametres){
		
		this.casesAvecRocher = new ArrayList<SPoint>();
		
		// With no parameters the list stays empty, and every cell then passes.
		if(!parametres.isEmpty()){
			
			String[] rochers = parametres.split("#");
			
			for(String rocher : rochers){

				String[] tailles = rocher.split(",");
				
				// Each entry needs at least two comma-separated integers, or parseInt or the array
				// index throws; "3,5#0,2" gives (3,5) and (0,2).
				SPoint pt = new SPoint(Integer.parseInt(tailles[0]), Integer.parseInt(tailles[1]));
				casesAvecRocher.add(pt);
			}
		}
	}

	@Override
	public boolean contrainteSatisfaite(SPoint caseDepart, ArrayList<SPoint> chemin, SPoint nouvelleCase, List<SPoint> caseAdverses) {
		// List.contains compares with SPoint's equals, so a match depends on how SPoint defines
		// equality.
		return !casesAvecRocher.contains(nouvelleCase);
	}

	@Override
	public String getDetailsErreur(Context ctx) {
		return ctx.getResources().getString(R.string.partie_en_cours_contrainte_bloque_par_rocher);
	}

	@Override
	public Short getParametresContrainte() {
		return null;
	}

	@Override
	public String toStringLog() {
		StringBuilder sb = new StringBuilder();
		sb.append("ContrainteBloqueParRocher");
		return sb.toString();
	}

	@Override
	public int getIdContrainte() {
		return 7;
	}

	@Override
	public String getStringParametresContrainte() {
		
		StringBuilder parametresBuilder = new StringBuilder("");
		for(SPoint pt : casesAvecRocher){
			
			parametresBuilder.append(pt.getX()).append(",").append(pt.getY()).append("#");
		}
		
		// Drops the trailing "#": cells (3,5) and (0,2) give "3,5#0,2", and an empty list gives
		// "".
		String parametres = parametresBuilder.length() > 1 ? parametresBuilder.substring(0, parametresBuilder.length()-1) : "";
		return parametres;
	}
}
