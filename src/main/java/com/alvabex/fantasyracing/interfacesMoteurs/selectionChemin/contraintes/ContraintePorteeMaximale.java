/*
 * Caps the path length at portee cells. A step passes while the path, with the candidate added,
 * holds at most portee cells. The limit is also returned by getParametresContrainte and shown in
 * the error message.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces.ContrainteChemin;

import java.util.ArrayList;
import java.util.List;

public final class ContraintePorteeMaximale implements ContrainteChemin
{
	private short portee;
	
	public ContraintePorteeMaximale(short portee){
		this.portee = portee;
	}
	
	@Override
	public  boolean contrainteSatisfaite(SPoint position, ArrayList<SPoint> chemin, SPoint caseSelectionnee, List<SPoint> caseAdverses)
	{
		// With portee 3, a path of 2 cells gives 3 ≤ 3 and passes, while a path of 3 gives 4 > 3
		// and fails; a portee of 0 or less refuses every step.
		return chemin.size()+1 <= portee;
	}

	@Override
	public String getDetailsErreur(Context ctx) {
		return String.format(ctx.getResources().getString(R.string.partie_en_cours_contrainte_portee_max), String.valueOf(portee));
	}

	@Override
	public Short getParametresContrainte() {
		return portee;
	}

	@Override
	public String toStringLog() {
		return "ContraintePorteeMaximale, portée : " + portee;
	}

	@Override
	public int getIdContrainte() {
		return 2;
	}

	@Override
	public String getStringParametresContrainte() {
		return null;
	}
	
}
