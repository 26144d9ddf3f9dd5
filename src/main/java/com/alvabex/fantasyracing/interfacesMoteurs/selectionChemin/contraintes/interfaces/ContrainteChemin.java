package com.alvabex.fantasyracing.interfacesMoteurs.selectionChemin.contraintes.interfaces;

import android.content.Context;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule that a path selected cell by cell must keep. The id and the two parameter forms are what
 * ResultatStepJeu.ListContraintesCheminPropertyConverter stores, so that a constraint can be
 * rebuilt from them.
 */
public interface ContrainteChemin
{
	/**
	 * @param position the cell the path starts from
	 * @param chemin the cells already selected
	 * @param caseSelectionnee the cell about to be added
	 * @param caseAdverses the cells holding opponents
	 * @return true when the cell may be added to the path
	 */
	boolean contrainteSatisfaite(SPoint position, ArrayList<SPoint> chemin, SPoint caseSelectionnee, List<SPoint> caseAdverses);

	/**
	 * Message shown to the player when the constraint refuses a cell.
	 */
	String getDetailsErreur(Context ctx);

	/**
	 * Numeric parameter of the constraint, or null when it has none.
	 */
	Short getParametresContrainte();

	/**
	 * Text parameter of the constraint, or null when it has none. When not null it is stored
	 * instead of the numeric parameter.
	 */
	String getStringParametresContrainte();

	String toStringLog();

	int getIdContrainte();
}
