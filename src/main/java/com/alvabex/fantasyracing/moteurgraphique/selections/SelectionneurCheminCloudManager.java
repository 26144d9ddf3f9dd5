/*
 * Publishes and reconciles the path selector's two online interactions: a click on a square that
 * affects the path, and a click that validates the path. The posting methods build a JSON payload
 * from the click plus the current selection state, record which interaction awaits publication,
 * and hand a CloudInteraction to the inherited poster. The publication broadcast then routes
 * success or failure back to the owning SelectionneurChemin. At initialisation,
 * verifierEtCorrigerCIEnIncoherence takes a locally stored interaction left incoherent and either
 * relaunches resolution (type 1) or replays it locally (type 2).
 */
package com.alvabex.fantasyracing.moteurgraphique.selections;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurchemin.SelectionneurCheminDecodeurJson;
import com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurchemin.SelectionneurCheminInfosDecodees;
import com.alvabex.fantasyracing.cloudcode.gestionincoherences.GestionnaireIncoherenceCloudInteractionLocale;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.alvabex.fantasyracing.cloudcode.localdata.utils.SelectionneurCheminCloudInformation;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.utils.InteractionCloudManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionneurCheminCloudManager extends InteractionCloudManager
{
	private static final String LOG_TAG = SelectionneurCheminCloudManager.class.getSimpleName();


	/**
	 * Owning selector: supplies the engine version, graphics engine, path squares and player id,
	 * and receives every publication callback.
	 */
	SelectionneurChemin selectionneurChemin;
	/**
	 * Interaction whose publication result is awaited; set by both posting methods and by type-1
	 * resolution, then read by getNomInteractionEnAttenteDePublication and by the broadcast
	 * switch.
	 */
	SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante interactionEnAttenteDePublication;


	/**
	 * No action is taken here for any incoherence type.
	 */
	@Override
	protected void surResolutionIncoherence(GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence)
	{

	}


	/**
	 * Future case impactant le chemin.
	 * Ce champ est utilisé pour poster une CloudInteraction, et contient aussi la valeur décodée du json d'une CloudInteraction en incohérence
	 */
	private SPoint futureCaseImpactantLeChemin;

	/**
	 * Square of the click that validates the path, serialized under the long-click key of the
	 * selection state; at most one of this field and futureCaseImpactantLeChemin is set, enforced
	 * by the two setters.
	 */
	private SPoint futureCaseClicLong;


	//Constructeurs

	SelectionneurCheminCloudManager(SelectionneurChemin selectionneurChemin)
	{
		// selectionneurChemin must be non-null, since its graphics engine is read before the field
		// is assigned.
		super(selectionneurChemin.getMoteurGraphique());
		this.selectionneurChemin = selectionneurChemin;
	}//Fin Constructeurs



	//Accesseurs

	public void setFutureCaseImpactantLeChemin(SPoint futureCaseImpactantLeChemin)
	{
		// Refused while a long-click square is pending: a RuntimeException naming both squares is
		// thrown, so futureCaseClicLong must be cleared first.
		if(futureCaseClicLong != null)
			throw new RuntimeException("setFutureCaseImpactantLeChemin : futureCaseClicLong et futureCaseImpactantLeChemin non null. (" + futureCaseClicLong.toStringLight() + " - " + futureCaseImpactantLeChemin.toStringLight() + ")");
		this.futureCaseImpactantLeChemin = futureCaseImpactantLeChemin;
	}

	public void setFutureCaseClicLong(SPoint futureCaseClicLong)
	{
		// Mirror rule: a long-click square can only be set while no path-impacting square is
		// pending.
		if(futureCaseImpactantLeChemin != null)
			throw new RuntimeException("setFutureCaseClicLong : futureCaseClicLong et futureCaseImpactantLeChemin non null. (" + futureCaseClicLong.toStringLight() + " - " + futureCaseImpactantLeChemin.toStringLight() + ")");
		this.futureCaseClicLong = futureCaseClicLong;
	}

	public SPoint getFutureCaseImpactantLeChemin()
	{
		return futureCaseImpactantLeChemin;
	}//Fin Accesseurs



	//Méthodes utils données parties en ligne

	@Override
	protected String getNomInteractionEnAttenteDePublication()
	{
		return interactionEnAttenteDePublication.name();
	}

	/*----Gestion de la cohérence des données----*/

	@Override
	protected void surReceptionBroadcastPublicationInteraction(String nomEtapeProcedure, long idListeInteractions, boolean succesPublication, String jsonDonneesAssociees)
	{
		// Both cases call afficherErreurPublication on failure; on success they differ in how the
		// returned data is stored before the selector is notified.
		switch(interactionEnAttenteDePublication)
		{
			case ClicSurCasePourChemin:
			{
				if(succesPublication)
				{
					// The square click is marked as played locally before the selector continues
					// with the path.
					majAEteJoueeCloudInteraction(jsonDonneesAssociees);
					selectionneurChemin.interactionClicSurCasePostee();
				}
				else
				{
					selectionneurChemin.afficherErreurPublication();
				}
			}
			break;

			case ClicPourValidationChemin:
			{
				if(succesPublication)
				{
					// A validation is instead prepared for saving through the graphics engine
					// before the selector is told it was posted.
					preparerCloudInteractionPourSauvegarde(selectionneurChemin.getMoteurGraphique(), jsonDonneesAssociees);
					selectionneurChemin.interactionClicPourValidationPostee();
				}
				else
				{
					selectionneurChemin.afficherErreurPublication();
				}
			}
			break;
		}
	}



	@Override
	protected boolean verifierEtCorrigerCIEnIncoherence(MoteurGraphique moteurGraphique)
	{
		//Vérification cohérence
		StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "SelectionneurChemin : init, verif des incohérences");
		// Aucune means nothing is left to fix, and the method returns true without touching any
		// state.
		GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence = this.verifierCoherenceInteractions();
		boolean reussiteInit = true;
		if(typeIncoherence != GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Aucune)
		{
			CloudInteraction ci = recupererCIEnIncoherence();
			StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "CI en incohérence : " + ci.getNomInteraction());
			// Maps the stored interaction name to this selector's enum for the current engine
			// version; null means the interaction belongs to another component, which is treated
			// as fatal.
			SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante interactionsDistanteDeSelCh = SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.estUneInteractionSelectionneurChemin(ci.getNomInteraction(), selectionneurChemin.getVersionMoteurDeJeu());
			if(interactionsDistanteDeSelCh == null)
				throw new RuntimeException("SelectionnurChemin : verifierEtCorrigerCIEnIncoherence CI incoherente recupérée ne concerne le pas : " + ci.getNomInteraction() + " / " + ci.getObjectId());
			if(typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type1)
			{
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "incohérence type 1, lct procédure résolution...");
				// Restores the pending interaction so that the later broadcast switch handles it
				// as if it had just been posted from this device.
				interactionEnAttenteDePublication = interactionsDistanteDeSelCh;
				try
				{
					// The stored payload is the same object written by the posting methods, so the
					// click key sits at its top level.
					JSONObject objetJson = new JSONObject(ci.getJsonDonneesAssociees().getJson());
					if(ci.getNomInteraction().equals(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicSurCasePourChemin.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu())))
					{
						SPoint casePourImpactChemin = decoderJsonClicSurCasePourChemin(objetJson);
						// The path impact is recomputed from the decoded square before the square
						// is stored, so the selector state matches the interaction.
						selectionneurChemin.impactCaseCliquee_partieEnLigne = selectionneurChemin.calculerImpactCaseCliquee(casePourImpactChemin);
						setFutureCaseImpactantLeChemin(casePourImpactChemin);
					}
					else if(ci.getNomInteraction().equals(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicPourValidationChemin.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu())))//Si le chemin sélectionné est à valider
					{
						setFutureCaseClicLong(decoderJsonClicPourValidationChemin(objetJson));
					}
					// Reached whichever name matched, including when neither branch applied.
					lancerResolutionIncoherenceType1();
				}
				catch (JSONException e)
				{
					// A parse error is only printed; the method still ends with reussiteInit
					// false.
					e.printStackTrace();
				}
			}
			else if(typeIncoherence == GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence.Type2)
			{
				StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - GestInco - ", "incohérence type 2, on joue l'interaction");
				// Type 2: the interaction is replayed locally instead of going through the
				// resolution procedure.
				if(ci.getNomInteraction().equals(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicSurCasePourChemin.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu())))
				{
					try
					{
						JSONObject objetJson = new JSONObject(ci.getJsonDonneesAssociees().getJson());
						SPoint casePourImpactChemin = decoderJsonClicSurCasePourChemin(objetJson);
						selectionneurChemin.impactCaseCliquee_partieEnLigne = selectionneurChemin.calculerImpactCaseCliquee(casePourImpactChemin);
						setFutureCaseImpactantLeChemin(casePourImpactChemin);
						// Notifies the selector, marks the interaction as played and persists it
						// in the box; this is the only incoherent path that returns true.
						selectionneurChemin.interactionClicSurCasePostee();
						ci.setaEteJouee();
						CloudInteraction.getBox().put(ci);
						return reussiteInit;
					}
					catch (JSONException e)
					{
						// Unlike type 1, a parse error here aborts with a RuntimeException.
						throw new RuntimeException("SelectionneurChemin : erreur rejeu CI locale incoherente type 2 : " + e.getMessage());
					}
				}
				else if(ci.getNomInteraction().equals(SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicPourValidationChemin.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu())))
				{
					// A validation is marked played, queued for saving and then triggered on the
					// selector; control then falls through to the false result.
					ci.setaEteJouee();
					moteurGraphique.mettreCloudInteractionEnSauvegarde(ci);
					selectionneurChemin.declencherValidationChemin();
				}
			}
			// Every incoherent case other than the replayed square click reports that
			// initialisation did not succeed.
			reussiteInit = false;
		}
		return reussiteInit;
	}

	/*----Fin Gestion de la cohérence des données----*/


	void posterInteractionClicPourValiderChemin(SPoint caseCliquee)
	{
		// Payload shape: {clickKey:"x,y", stateKey:{...}}; the state captures whichever future
		// squares are set at this moment, so callers set them before posting.
		String jsonClic = ecrireJsonClicPourValidationChemin(caseCliquee);
		String jsonEtat = ecrireJsonEtatDeLaSelection();
		JsonString jsonDonneesAssociees = new JsonString();
		jsonDonneesAssociees.setJson("{" + jsonClic + ", " + jsonEtat + "}");
		interactionEnAttenteDePublication = SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicPourValidationChemin;
		// The inherited key is recorded alongside the pending enum, computed for the current
		// engine version.
		jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu());
		// Built from the online game id, the player id, the interaction type, its key and the
		// payload, then handed to the inherited poster.
		CloudInteraction cloudInteraction = new CloudInteraction(selectionneurChemin.getMoteurGraphique().getIdPartieCouranteEnLigne(), selectionneurChemin.objectIdJoueur, interactionEnAttenteDePublication.getTypeCloudInteraction(), interactionEnAttenteDePublication.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu()), jsonDonneesAssociees);
		posterCloudInteraction(cloudInteraction);
	}


	void posterInteractionClicSurCase(SPoint caseCliquee)
	{
		String jsonClic = ecrireJsonClicSurCase(caseCliquee);
		String jsonEtat = ecrireJsonEtatDeLaSelection();
		JsonString jsonDonneesAssociees = new JsonString();
		jsonDonneesAssociees.setJson("{" + jsonClic + ", " + jsonEtat + "}");
		// Same flow as the validation post, but recorded as a square click so the broadcast marks
		// it as played rather than saving it.
		interactionEnAttenteDePublication = SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicSurCasePourChemin;
		jsonDataKeyInteractionEnAttenteDePublication = interactionEnAttenteDePublication.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu());
		CloudInteraction cloudInteraction = new CloudInteraction(selectionneurChemin.getMoteurGraphique().getIdPartieCouranteEnLigne(), selectionneurChemin.objectIdJoueur, interactionEnAttenteDePublication.getTypeCloudInteraction(), interactionEnAttenteDePublication.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu()), jsonDonneesAssociees);
		posterCloudInteraction(cloudInteraction);
	}


	//Méthodes utils écriture String json pour publication CloudInteraction

	/**
	 * Écrit la partie json du clic sur une case impactant le chemin
	 * @param caseCliquee : la future case impactant le chemin, non nul
	 */
	private String ecrireJsonClicSurCase(SPoint caseCliquee)
	{
		String str = "";
		// Coordinates are written as one string, e.g. square (3,5) gives "key":"3,5".
		str += "\"" + SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicSurCasePourChemin.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu()) + "\":\"" + caseCliquee.getX() + "," + caseCliquee.getY() + "\"";
		return str;
	}

	/**
	 * Écrit la partie json du clic pour validation du chemin
	 */
	private String ecrireJsonClicPourValidationChemin(SPoint caseCliquee)
	{
		String str = "";
		str += "\"" + SelectionneurCheminCloudInformation.SelectionneurCheminInteractionsDistante.ClicPourValidationChemin.getJsonDataKey(selectionneurChemin.getVersionMoteurDeJeu()) + "\":\"" + caseCliquee.getX() + "," + caseCliquee.getY() + "\"";
		return str;
	}

	private String ecrireJsonEtatDeLaSelection()
	{
		StringBuilder builder = new StringBuilder();
		// E.g. path (1,2),(1,3), impacting square (1,4), no long click gives
		// {"path":"1,2;1,3","last":"1,4","long":"null"} under the state key; absent values are the
		// string "null", not JSON null.
		builder.append("\"").append(SelectionneurCheminCloudInformation.getJsonKeyEtatDeLaSelection(selectionneurChemin.getVersionMoteurDeJeu())).append("\":{");
		builder.append("\"").append(SelectionneurCheminCloudInformation.getJsonKeyCheminSelectionne(selectionneurChemin.getVersionMoteurDeJeu())).append("\":\"");
		if(selectionneurChemin.listeCasesChemin.size() > 0)
		{
			for(SPoint c : selectionneurChemin.listeCasesChemin)
			{
				builder.append(c.getX()).append(",").append(c.getY()).append(";");
			}
			// Only reached when at least one square was appended, so a trailing ';' always exists
			// to remove.
			builder.delete(builder.length() - 1, builder.length());//on enlève le ";" résiduel
		}
		else
		{
			builder.append("null");
		}
		builder.append("\",\"").append(SelectionneurCheminCloudInformation.getJsonKeyDerniereCaseCliquee(selectionneurChemin.getVersionMoteurDeJeu())).append("\":\"");
		if(futureCaseImpactantLeChemin != null)
		{
			builder.append(futureCaseImpactantLeChemin.getX()).append(",").append(futureCaseImpactantLeChemin.getY());
		}
		else
		{
			builder.append("null");
		}
		builder.append("\",\"").append(SelectionneurCheminCloudInformation.getJsonKeyClicLongSurCase(selectionneurChemin.getVersionMoteurDeJeu())).append("\":\"");
		if(futureCaseClicLong != null)
		{
			builder.append(futureCaseClicLong.getX()).append(",").append(futureCaseClicLong.getY());
		}
		else
		{
			builder.append("null");
		}
		builder.append("\"}");
		return builder.toString();
	}//Fin Méthodes utils écriture String json pour publication CloudInteraction



	//Méthodes utils lecture String json pour CloudInteraction

	/**
	 * Décode le json associé au clic (pas l'état de la sélection)
	 * @param objetJson : le json de la CloudInteraction
	 * @return la case cliquée déroulée de son json, déroulé
	 * @throws JSONException
	 */
	SPoint decoderJsonClicSurCasePourChemin(JSONObject objetJson) throws JSONException
	{
		// Decoding is delegated to the shared decoder with the engine version, which selects the
		// key names.
		SelectionneurCheminInfosDecodees selectionneurCheminInfosDecodees = SelectionneurCheminDecodeurJson.decoderJsonClicSurCasePourChemin(objetJson, selectionneurChemin.getVersionMoteurDeJeu());
		return selectionneurCheminInfosDecodees.getCaseImpactantChemin();
	}//Fin decoderJsonClicSurCasePourChemin

	/**
	 * Décode le json associé au clic (pas l'état de la sélection)
	 * @return la case cliquée déroulée de son json, déroulé
	 */
	SPoint decoderJsonClicPourValidationChemin(JSONObject objetJson) throws JSONException
	{
		SelectionneurCheminInfosDecodees selectionneurCheminInfosDecodees = SelectionneurCheminDecodeurJson.decoderJsonClicPourValidationChemin(objetJson, selectionneurChemin.getVersionMoteurDeJeu());
		return selectionneurCheminInfosDecodees.getCasePourValidationChemin();
	}//Fin decoderJsonClicPourValidationChemin

	/**
	 * Decodes the whole selection state (path, last square, long click) rather than a single
	 * click.
	 */
	SelectionneurCheminInfosDecodees decoderJsonEtatDeLaSelection(JSONObject objetJson) throws JSONException
	{
		return SelectionneurCheminDecodeurJson.decoderJsonEtatDeLaSelection(objetJson, selectionneurChemin.getVersionMoteurDeJeu());
	}//Fin decoderJsonEtatDeLaSelection
}
