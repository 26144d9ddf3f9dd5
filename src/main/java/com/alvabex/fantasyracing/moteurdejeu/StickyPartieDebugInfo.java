/*
 * Records a persisted debugging snapshot of a race game for ObjectBox. The protected constructor
 * turns a StickyPartie (players, obstacle cells, gift cells, turn counters, active player, current
 * step) into JSON and keeps the pieces in fields. It also drains static caches that the static
 * add* methods filled earlier: played cloud interactions, created or incoherent ones, publication
 * results and gesture events. Events must therefore be recorded before the snapshot is built, and
 * each build empties those four caches, so an event shows up in at most one snapshot built this
 * way. The Box for the entity is created lazily and shared through init, creerBox and getBox.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.NombreUtilObjetsJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurgraphique.jeu.GestureListener;
import com.jalnoza.justweengine.info.UIdefaultData;
import com.parse.ParseUser;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObjectBox entity. Each instance is one saved snapshot, and the relation holders below link it to
 * the last cloud interaction, the step result and the game.
 */
@Entity
public class StickyPartieDebugInfo {

	/**
	 * With assignable set, the id value comes from the code that builds the instance rather than
	 * being chosen by the store.
	 */
	@Id(assignable = true)
	long id;

	long stickyPartieId;
	/**
	 * Holds the players' JSON text, the same string that is embedded under "infosJoueur" in
	 * infosJSON.
	 */
	String infosJoueurs;
	/**
	 * Obstacle cells as JSON text, keyed "obs_<id>".
	 */
	String infosObstacle;
	/**
	 * Gift cells as JSON text, keyed "kdo_<id>".
	 */
	String infosCadeaux;
	int tourActuel;
	int nbDeTours;
	int nbDeLignes;
	int indexJoueurActif;
	/**
	 * Holds -1 when the game had no active player at snapshot time.
	 */
	long idJoueurActif;
	/**
	 * Name of the game's current step enum constant.
	 */
	String stepJeuCourant;
	String crashId;
	/**
	 * Copied from cache_deviceToken when the snapshot is built.
	 */
	String deviceToken;



	/*************************************************
	 * Liaisons avec les autres classes
	 *************************************************/
	ToOne<CloudInteraction> lastInteraction;
	ToOne<ResultatStepJeu> resultatStepJeu;
	ToOne<StickyPartie> stickyPartie;

	/**
	 * Transient, so it is not stored as a property; ObjectBox sets it on its entities so that
	 * ToOne relations can be resolved.
	 */
	transient BoxStore __boxStore;

	/**
	 * No-argument constructor that gives the store a way to build instances. All three relation
	 * holders are created before init so that no field is left null.
	 */
	public StickyPartieDebugInfo() {
		lastInteraction = new ToOne<>(this, StickyPartieDebugInfo_.lastInteraction);
		resultatStepJeu = new ToOne<>(this, StickyPartieDebugInfo_.resultatStepJeu);
		stickyPartie = new ToOne<>(this, StickyPartieDebugInfo_.stickyPartie);
		init();
	}

	/**
	 * All-properties constructor. Only the stickyPartie holder is created here; the two ToOne
	 * arguments are stored as passed, so the caller supplies holders already bound to this entity.
	 */
	public StickyPartieDebugInfo(long id, String infosJoueurs, String infosObstacle, String infosCadeaux, ToOne<ResultatStepJeu> resultatStepJeu, ToOne<CloudInteraction> lastInteraction, int tourActuel, int nbDeTours, int nbDeLignes, int indexJoueurActif, long idJoueurActif, String stepJeuCourant, String crashID, String deviceToken) {
		stickyPartie = new ToOne<>(this, StickyPartieDebugInfo_.stickyPartie);
		init();
		this.id = id;
		this.infosJoueurs = infosJoueurs;
		this.infosObstacle = infosObstacle;
		this.infosCadeaux = infosCadeaux;
		this.resultatStepJeu = resultatStepJeu;
		this.lastInteraction = lastInteraction;
		this.tourActuel = tourActuel;
		this.nbDeTours = nbDeTours;
		this.nbDeLignes = nbDeLignes;
		this.indexJoueurActif = indexJoueurActif;
		this.idJoueurActif = idJoueurActif;
		this.stepJeuCourant = stepJeuCourant;
		this.crashId = crashID;
		this.deviceToken = deviceToken;
	}

	/**
	 * Builds the snapshot from a live game. partie must be non-null because its player list is
	 * always read, while resultat and lastInteraction may be null. Any JSONException from the
	 * serializers propagates to the caller.
	 */
	protected StickyPartieDebugInfo(StickyPartie partie, ResultatStepJeu resultat, CloudInteraction lastInteraction) throws JSONException {
		this.lastInteraction = new ToOne<>(this, StickyPartieDebugInfo_.lastInteraction);
		this.resultatStepJeu = new ToOne<>(this, StickyPartieDebugInfo_.resultatStepJeu);
		this.stickyPartie = new ToOne<>(this, StickyPartieDebugInfo_.stickyPartie);
		init();
		// Reset here, then overwritten with the players' JSON once the loop finishes.
		infosJoueurs = "";
		JSONObject infosJson = new JSONObject();
		JSONObject joueursJSON = new JSONObject();
		// setTarget(null) leaves the relation empty; the JSON then records the text "null" instead
		// of an object.
		this.resultatStepJeu.setTarget(resultat);
		if(resultat != null){
			// The step result is serialized with the engine version of this game.
			infosJson.put("resultatStepJeu", resultat.toJSON(partie.moteurVersion));
		} else {
			infosJson.put("resultatStepJeu", "null");
		}
		this.lastInteraction.setTarget(lastInteraction);
		if(lastInteraction != null){
			// Only the interaction's object id goes into the JSON, not its content.
			infosJson.put("lastInteraction", lastInteraction.getObjectId());
		} else {
			infosJson.put("lastInteraction", "null");
		}
		// Counts players, but only in one-vs-one mode, where it suffixes the keys.
		int indexJoueurDebug = 0;
		for (Joueur j : partie.getListeJoueurs()) {
			JSONObject jsonJoueur = new JSONObject();
			jsonJoueur.put("nom", j.getNom());
			jsonJoueur.put("id", j.getId());
			jsonJoueur.put("onlineId", j.getOnlineId());
			jsonJoueur.put("sexe", j.getSexe().name());
			jsonJoueur.put("nombreTours", j.getNombreTours());
			jsonJoueur.put("detailsScore", j.getDetailsScore());
			jsonJoueur.put("bmoc", j.getBonusMalusObtentionCadeau().name());
			jsonJoueur.put("idVLO", j.getIdVersionListeObjet());
			jsonJoueur.put("bmss", j.getBonusMalusScoreSimule());
			jsonJoueur.put("nvCalice", j.getNiveauCaliceDeSang());
			jsonJoueur.put("deblNvCalice", j.getDetailsCaliceDeSang());
			jsonJoueur.put("pers", j.getPersonnage().getId());
			jsonJoueur.put("pos", j.getPositionSurPlateau().toStringLight());
			jsonJoueur.put("etatDsTour", j.getEtatDsLeTour().name());
			jsonJoueur.put("eq", j.getEquipe());
			// Items are stored as an object with indexed keys, not as an array: three items give
			// keys obj_0, obj_1 and obj_2 in list order.
			JSONObject objetsJoueur = new JSONObject();
			List<Objet> listeObjets = j.getListeObjets(partie, false);
			for (int i=0; i<listeObjets.size(); i++)
				objetsJoueur.put("obj_"+i, listeObjets.get(i).getTypeObjet().name());
			jsonJoueur.put("objets", objetsJoueur);
			jsonJoueur.put("poison", j.estEmpoisonne());
			jsonJoueur.put("dernDep", j.getDernierDeplacement().name());
			jsonJoueur.put("aDejaJoue", j.isaDejaJoue());
			jsonJoueur.put("posPremTour", j.getPositionPremierTourDeJeu());
			jsonJoueur.put("nbMorsEnC", j.getNbMorsuresEnCours());
			jsonJoueur.put("aPest", j.aPestifere());
			jsonJoueur.put("aUtAimeKDO", j.isaUtiliseAimeLesCadeaux());
			jsonJoueur.put("aimeKDOTraite", j.isAimeLesCadeauxTraite());
			jsonJoueur.put("bonFDP", j.isBonusFinDePartie());
			jsonJoueur.put("VM", j.getVersionMoteur());
			JSONObject listeReglesSpes = new JSONObject();
			// The same indexed-key layout is used for bonus rules, scrolls, obstacles undergone
			// and object-use counts.
			for (int i=0; i<j.getListeReglesSpesBonus().size(); i++)
				listeReglesSpes.put("regleSpe_"+i, j.getListeReglesSpesBonus().get(i));
			jsonJoueur.put("reglesSpeBonus", listeReglesSpes);
			JSONObject listeParchemin = new JSONObject();
			for (int i=0; i<j.getIdsParchemins().size(); i++)
				listeParchemin.put("parch_"+i, j.getIdsParchemins().get(i));
			jsonJoueur.put("idsParchemins", listeParchemin);
			JSONObject listeIDsObstaclesSubis = new JSONObject();
			for (int i=0; i<j.getIdsCaseObstaclesSubies().size(); i++)
				listeIDsObstaclesSubis.put("obs_"+i, j.getIdsCaseObstaclesSubies().get(i));
			jsonJoueur.put("idsObsSubis", listeIDsObstaclesSubis);
			JSONObject listeIdsNbUtilsObjetsJoueur = new JSONObject();
			for (int i=0; i<j.getListeNombreUtilObjetsJoueur().size(); i++){
				NombreUtilObjetsJoueur nbUtilObjs = j.getListeNombreUtilObjetsJoueur().get(i);
				listeIdsNbUtilsObjetsJoueur.put("nbUtilObj_"+i, nbUtilObjs.toJson());
			}
			jsonJoueur.put("nbUtilsObjs", listeIdsNbUtilsObjetsJoueur);

			// Players are keyed by name. Outside one-vs-one, a second player with the same name
			// replaces the first, because JSONObject.put overwrites. In one-vs-one, two players
			// named "A" become "A_0" and "A_1".
			if(!partie.partieEnUnContreUn)
				joueursJSON.put(j.getNom(), jsonJoueur);
			else {
				joueursJSON.put(j.getNom()+"_"+indexJoueurDebug, jsonJoueur);
				indexJoueurDebug++;
			}
		}
		// The assignment inside put fills the field and the JSON entry with the same string.
		infosJson.put("infosJoueur", infosJoueurs = joueursJSON.toString());

		JSONObject obstacleJSON = new JSONObject();
		for (CaseObstacle o : partie.listeCasesObstacles) {
			JSONObject jsonObstacle = new JSONObject();
			jsonObstacle.put("obs", o.getTypeObstacle().getNomObstacle().name());
			jsonObstacle.put("pos", o.getCoordonneesCase().toStringLight());
			jsonObstacle.put("estDetr", o.isEstDetruit());
			jsonObstacle.put("estInf", o.isEstInfecte());
			jsonObstacle.put("estVis", o.isEstVisible());
			jsonObstacle.put("pdv", o.getPointsDeVie());
			jsonObstacle.put("pdvInit", o.getPointsDeVieInitial());
			jsonObstacle.put("stickypartieid", o.getStickyPartieId());
			jsonObstacle.put("id", o.getId());
			// Keyed by obstacle id, so obstacles that share an id end up as one entry.
			obstacleJSON.put("obs_" + o.getId(), jsonObstacle);
		}
		infosJson.put("infosObstacle", infosObstacle = obstacleJSON.toString());

		JSONObject cadeauxJSON = new JSONObject();
		for (CaseCadeau c : partie.listeCasesCadeaux) {
			JSONObject cadeauJSON = new JSONObject();
			cadeauJSON.put("pos", c.getCoordonneesCase().toStringLight());
			cadeauJSON.put("stickypartieid", c.getStickyPartieId());
			cadeauJSON.put("id", c.getId());
			cadeauJSON.put("indexSprite", c.getIndexSprite());
			cadeauJSON.put("typeCadeau", c.getTypeCadeauSurCase().name());
			cadeauJSON.put("estPresent", c.isCadeauEstPresent());
			cadeauxJSON.put("kdo_"+c.getId(), cadeauJSON);
		}
		infosJson.put("infosCadeaux", infosCadeaux = cadeauxJSON.toString());
		// The turn counters are copied into both the fields and the JSON in a single expression.
		infosJson.put("tourActuel", this.tourActuel = partie.numeroTourCourant);
		infosJson.put("nbDeTours", this.nbDeTours = partie.nbToursDeJeu);
		// When there is no active player, -1 stands in for the id in both the field and the JSON.
		if(partie.getJoueurActif() != null) {
			idJoueurActif = partie.getJoueurActif().getId();
			infosJson.put("idJoueurActif", idJoueurActif);
		} else {
			idJoueurActif = -1;
			infosJson.put("idJoueurActif", -1);
		}

		infosJson.put("indexJoueurActif", indexJoueurActif = partie.indexJoueurActif);
		// Assumes the current step is set, since name() is called on it directly.
		infosJson.put("stepJeuCourant", stepJeuCourant = partie.getStepJeuCourant().name());
		infosJson.put("nbDeLignes", this.nbDeLignes = partie.nbLignes);
		infosJson.put("nbDeJoueurs", partie.getNbJoueurs());
		infosJson.put("stickyPartieId", partie.id);
		infosJson.put("stickyPartieOnlineId", partie.onlineId);
		// Tags the JSON layout so that readers can tell formats apart; the value is 3 here.
		infosJson.put("debugInfosVersion", DEBUG_INFOS_VERSION);



		// Copies the played interactions, then clears the static cache, so the next snapshot holds
		// only interactions recorded after this one. Entries are keyed ci_0, ci_1 and so on in
		// recording order.
		listeIdCloudInteractionsJouees = new ArrayList<>();
		listeIdCloudInteractionsJouees.addAll(cache_listeIdCloudInteractionsJouees);
		cache_listeIdCloudInteractionsJouees.clear();
		JSONObject listeCIsJouees = new JSONObject();
		for (int i=0; i<listeIdCloudInteractionsJouees.size(); i++){
			JSONObject ciJouee = listeIdCloudInteractionsJouees.get(i);
			listeCIsJouees.put("ci_" + i, ciJouee);
		}
		infosJson.put("listeCIsJouees", listeCIsJouees);

		// This cache holds both created-and-posted entries and incoherence entries, told apart by
		// their "postee" or "inco" flags.
		infosCICreesEtIncoherentes = new ArrayList<>();
		infosCICreesEtIncoherentes.addAll(cache_infosCICreesEtIncohenres);
		cache_infosCICreesEtIncohenres.clear();
		JSONObject listeCICreeesJSON = new JSONObject();
		for (int i=0; i<infosCICreesEtIncoherentes.size(); i++){
			JSONObject infoCI = infosCICreesEtIncoherentes.get(i);
			listeCICreeesJSON.put("infoCi_" + i, infoCI);
		}
		infosJson.put("listeCICreees", listeCICreeesJSON);

		// Gesture events are moved the same way, keyed gestEvent_0 onward.
		gestureEvents = new ArrayList<>();
		gestureEvents.addAll(cache_gestureEvents);
		cache_gestureEvents.clear();
		JSONObject listeGestEventsJSON = new JSONObject();
		for (int i=0; i<gestureEvents.size(); i++){
			JSONObject gestEventInfo = gestureEvents.get(i);
			listeGestEventsJSON.put("gestEvent_" + i, gestEventInfo);
		}
		infosJson.put("listeGestEvents", listeGestEventsJSON);

		// Publication-service results are moved the same way, keyed publCI_0 onward.
		infosServicePublicationCI = new ArrayList<>();
		infosServicePublicationCI.addAll(cache_infosServicePublicationCI);
		cache_infosServicePublicationCI.clear();
		JSONObject listeInfosPublicCIJSON = new JSONObject();
		for (int i=0; i<infosServicePublicationCI.size(); i++){
			JSONObject infoPublCI = infosServicePublicationCI.get(i);
			listeInfosPublicCIJSON.put("publCI_" + i, infoPublCI);
		}
		infosJson.put("listeInfosPublicCI", listeInfosPublicCIJSON);

		// The device token is read but not cleared, so every snapshot repeats the last value given
		// to setDeviceToken.
		infosJson.put("deviceToken", this.deviceToken = cache_deviceToken);
		// "username" is written only when a Parse user is logged in; otherwise the key is absent.
		if(ParseUser.getCurrentUser() != null)
			infosJson.put("username", ParseUser.getCurrentUser().getUsername());
		// One-shot flag: it is true only in the first snapshot after setDemarragePartie, then
		// reset to false.
		infosJson.put("demarragePartie", demarragePartie);
		demarragePartie = false;

		// The complete text that toString returns.
		infosJSON = infosJson.toString();
	}

	/**
	 * Static caches shared by all instances. The static add* methods append to them, and the
	 * snapshot constructor copies each into an instance list and clears it.
	 */
	static List<JSONObject> cache_listeIdCloudInteractionsJouees = new ArrayList<>();
	List<JSONObject> listeIdCloudInteractionsJouees;

	static List<JSONObject> cache_infosCICreesEtIncohenres = new ArrayList<>();
	List<JSONObject> infosCICreesEtIncoherentes;

	static List<JSONObject> cache_infosServicePublicationCI = new ArrayList<>();
	List<JSONObject> infosServicePublicationCI;

	static List<JSONObject> cache_interactionCloudManagerRecepPublic = new ArrayList<>();

	static List<JSONObject> cache_gestureEvents = new ArrayList<>();
	List<JSONObject> gestureEvents;

	/**
	 * Only setDeviceToken changes it.
	 */
	static String cache_deviceToken = "";
	static boolean demarragePartie = false;

	/**
	 * Set only by the snapshot constructor; the other constructors leave it null.
	 */
	String infosJSON;

	private static final int DEBUG_INFOS_VERSION = 3;

	/**
	 * One Box shared by all instances, created the first time it is needed.
	 */
	private static Box<StickyPartieDebugInfo> stickyPartieDebugInfoBox = null;

	/**
	 * Makes sure the Box exists before any instance is used, so later getBox calls find it ready.
	 */
	private void init(){
		if(stickyPartieDebugInfoBox == null)
			creerBox();
	}

	/**
	 * Relies on ObjectBox.get() already returning an open store.
	 */
	private static void creerBox(){
		stickyPartieDebugInfoBox = ObjectBox.get().boxFor(StickyPartieDebugInfo.class);
	}

	/**
	 * Lazy accessor: builds the Box on first use, then returns the same instance.
	 */
	public static Box<StickyPartieDebugInfo> getBox(){
		if(stickyPartieDebugInfoBox == null)
			creerBox();

		return stickyPartieDebugInfoBox;
	}

	@Override
	public String toString(){
		return infosJSON;
	}

	/**
	 * Queues one touch event for the next snapshot. location must be non-null, and a null board
	 * position is written as the text "null". The screen size is written as width x height text,
	 * for example "1080x1920", next to the recording time in milliseconds.
	 */
	public static void addGestureEventInfo(GestureListener.GestureEvent gestureEvent, SPoint location, SPoint posPlateau, boolean prefCSCBSJ) throws JSONException {
		JSONObject gestEventInfo = new JSONObject();

		gestEventInfo.put("event", gestureEvent.name());
		gestEventInfo.put("loc", location.toStringLight());
		gestEventInfo.put("locPlateau", posPlateau != null ? posPlateau.toStringLight() : "null");
		gestEventInfo.put("prefCSCBSJ", prefCSCBSJ);
		gestEventInfo.put("time", Calendar.getInstance().getTimeInMillis());
		gestEventInfo.put("screenRes", UIdefaultData.screenWidth+"x"+UIdefaultData.screenHeight);

		cache_gestureEvents.add(gestEventInfo);
	}

	/**
	 * Queues one scroll event. The start flag is stored as given, so a scroll seen from begin to
	 * end gives two entries.
	 */
	public static void addGestureScrollEventInfo(boolean start, SPoint locationScroll, GestureListener.TypesScroll type) throws JSONException {
		JSONObject gestEventInfo = new JSONObject();

		gestEventInfo.put("event", GestureListener.GestureEvent.Scroll.name());
		gestEventInfo.put("start", start);
		gestEventInfo.put("typesScroll", type.name());
		gestEventInfo.put("loc", locationScroll.toStringLight());
		gestEventInfo.put("time", Calendar.getInstance().getTimeInMillis());
		gestEventInfo.put("screenRes", UIdefaultData.screenWidth+"x"+UIdefaultData.screenHeight);

		cache_gestureEvents.add(gestEventInfo);
	}


	/**
	 * Fills the fields shared by every cloud-interaction record. "time" is when the record is
	 * made, separate from the timestampLocal the caller supplies.
	 */
	private static void addCIBaseInfo(JSONObject infosCI, String ciName, String ciObjID, String jsonData, int type, long ciIndex, long timestampLocal, String idJoueur, long idBDLocale, long sourceVersionCode, boolean aEteJouee, boolean aEtePostee, boolean estAuto, boolean interDeSynchro, boolean possedePostDebut, String origine) throws JSONException {
		long time = Calendar.getInstance().getTimeInMillis();

		infosCI.put("name", ciName);
		infosCI.put("objId", ciObjID);
		infosCI.put("time", time);
		infosCI.put("jsonData", jsonData);
		infosCI.put("type", type);
		infosCI.put("index", ciIndex);
		infosCI.put("timestampLocal", timestampLocal);
		infosCI.put("idJoueur", idJoueur);
		infosCI.put("idLocal", idBDLocale);
		infosCI.put("versionCode", sourceVersionCode);
		infosCI.put("aEteJouee", aEteJouee);
		infosCI.put("aEtePostee", aEtePostee);
		infosCI.put("estAuto", estAuto);
		infosCI.put("interDeSynchro", interDeSynchro);
		infosCI.put("postDebute", possedePostDebut);
		infosCI.put("origin", origine);
	}

	/**
	 * Records an interaction that was created and posted, together with the manager's name and
	 * pending-publication text. If a put fails, the stack trace is printed and the partly filled
	 * object is still queued.
	 */
	public static void addCICreeeEtPostee(String ciName, String ciObjID, String jsonData, int type, long ciIndex, long timestampLocal, String idJoueur, long idBDLocale, long sourceVersionCode, boolean aEteJouee, boolean aEtePostee, boolean estAuto, boolean interDeSynchro, boolean possedePostDebut, String origine, String icmName, String icmInterEnAttentePublic){
		JSONObject infosCI = new JSONObject();

		try {
			addCIBaseInfo(infosCI, ciName, ciObjID, jsonData, type, ciIndex, timestampLocal, idJoueur, idBDLocale, sourceVersionCode, aEteJouee, aEtePostee, estAuto, interDeSynchro, possedePostDebut, origine);
			infosCI.put("postee", true);
			infosCI.put("ICMInterEnAttentePublic", icmInterEnAttentePublic);
			infosCI.put("ICMName", icmName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cache_infosCICreesEtIncohenres.add(infosCI);
	}

	/**
	 * Records one publication attempt with short keys, including any Parse exception text and the
	 * error code. It goes to its own cache, drained under "listeInfosPublicCI".
	 */
	public static void addInfosPublicationCI(String idJoueur, String idPartie, String objCIID, int typeCI, String CIName, String data, long timestampCI, long idLocal, long index, long versionCode, boolean estAuto, boolean estPostee, boolean estdejaPostee, String parseException, int erreurCode){
		JSONObject infosCI = new JSONObject();
		long time = Calendar.getInstance().getTimeInMillis();

		try {
			infosCI.put("idJ", idJoueur);
			infosCI.put("idP", idPartie);
			infosCI.put("objIdCI", objCIID);
			infosCI.put("typCI", typeCI);
			infosCI.put("CI", CIName);
			infosCI.put("data", data);
			infosCI.put("timeCI", timestampCI);
			infosCI.put("time", time);
			infosCI.put("idL", idLocal);
			infosCI.put("ind", index);
			infosCI.put("VC", versionCode);
			infosCI.put("auto", estAuto);
			infosCI.put("ciPostee", estPostee);
			infosCI.put("dejPos", estdejaPostee);
			infosCI.put("parseExc", parseException);
			infosCI.put("errorCode", erreurCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cache_infosServicePublicationCI.add(infosCI);
	}

	/**
	 * Records an incoherent interaction, marked "inco" with the given kind.
	 */
	public static void addCIEnIncoherence(String ciName, String typeInco, String ciObjID, String jsonData, int type, long ciIndex, long timestampLocal, String idJoueur, long idBDLocale, long sourceVersionCode, boolean aEteJouee, boolean aEtePostee, boolean estAuto, boolean interDeSynchro, boolean possedePostDebut, String origine){
		JSONObject infosCI = new JSONObject();

		try {
			addCIBaseInfo(infosCI, ciName, ciObjID, jsonData, type, ciIndex, timestampLocal, idJoueur, idBDLocale, sourceVersionCode, aEteJouee, aEtePostee, estAuto, interDeSynchro, possedePostDebut, origine);
			infosCI.put("inco", true);
			infosCI.put("typeInco", typeInco);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cache_infosCICreesEtIncohenres.add(infosCI);
	}

	/**
	 * Like addCIEnIncoherence, with "evolInco" also set to mark an incoherence in how the
	 * interaction evolved.
	 */
	public static void addEvolCIEnIncoherence(String ciName, String typeInco, String ciObjID, String jsonData, int type, long ciIndex, long timestampLocal, String idJoueur, long idBDLocale, long sourceVersionCode, boolean aEteJouee, boolean aEtePostee, boolean estAuto, boolean interDeSynchro, boolean possedePostDebut, String origine){
		JSONObject infosCI = new JSONObject();

		try {
			addCIBaseInfo(infosCI, ciName, ciObjID, jsonData, type, ciIndex, timestampLocal, idJoueur, idBDLocale, sourceVersionCode, aEteJouee, aEtePostee, estAuto, interDeSynchro, possedePostDebut, origine);
			infosCI.put("inco", true);
			infosCI.put("evolInco", true);
			infosCI.put("typeInco", typeInco);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cache_infosCICreesEtIncohenres.add(infosCI);
	}
	/**
	 * Records a failed publication as an incoherence. numEchec and nbEchecMax give the attempt
	 * count, for example 2 of 5.
	 */
	public static void addEchecPublicCI(String ciName, String typeInco, String ciObjID, int numeroEchec, int nbEchecMax, boolean appAJour, String jsonData, int type, long ciIndex, long timestampLocal, String idJoueur, long idBDLocale, long sourceVersionCode, boolean aEteJouee, boolean aEtePostee, boolean estAuto, boolean interDeSynchro, boolean possedePostDebut, String origine){
		JSONObject infosCI = new JSONObject();

		try {
			addCIBaseInfo(infosCI, ciName, ciObjID, jsonData, type, ciIndex, timestampLocal, idJoueur, idBDLocale, sourceVersionCode, aEteJouee, aEtePostee, estAuto, interDeSynchro, possedePostDebut, origine);
			infosCI.put("inco", true);
			infosCI.put("typeInco", typeInco);
			infosCI.put("erreurPubli", true);
			infosCI.put("numEchec", numeroEchec);
			infosCI.put("nbEchecMax", nbEchecMax);
			infosCI.put("appAJour", appAJour);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cache_infosCICreesEtIncohenres.add(infosCI);
	}
	/**
	 * Same layout as addEchecPublicCI, but flagged "erreurVerifCIExiste" for a failed check that
	 * the interaction exists.
	 */
	public static void addEchecVerifCIExiste(String ciName, String typeInco, String ciObjID, int numeroEchec, int nbEchecMax, boolean appAJour, String jsonData, int type, long ciIndex, long timestampLocal, String idJoueur, long idBDLocale, long sourceVersionCode, boolean aEteJouee, boolean aEtePostee, boolean estAuto, boolean interDeSynchro, boolean possedePostDebut, String origine){
		JSONObject infosCI = new JSONObject();

		try {
			addCIBaseInfo(infosCI, ciName, ciObjID, jsonData, type, ciIndex, timestampLocal, idJoueur, idBDLocale, sourceVersionCode, aEteJouee, aEtePostee, estAuto, interDeSynchro, possedePostDebut, origine);
			infosCI.put("inco", true);
			infosCI.put("typeInco", typeInco);
			infosCI.put("erreurVerifCIExiste", true);
			infosCI.put("numEchec", numeroEchec);
			infosCI.put("nbEchecMax", nbEchecMax);
			infosCI.put("appAJour", appAJour);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cache_infosCICreesEtIncohenres.add(infosCI);
	}

	/**
	 * Played interactions go to their own cache, which is drained into "listeCIsJouees".
	 */
	public static void addCIJouee(String ciName, String ciObjID, String jsonData, int type, long ciIndex, long timestampLocal, String idJoueur, long idBDLocale, long sourceVersionCode, boolean aEteJouee, boolean aEtePostee, boolean estAuto, boolean interDeSynchro, boolean possedePostDebut, String origine){
		JSONObject infosCI = new JSONObject();

		try {
			addCIBaseInfo(infosCI, ciName, ciObjID, jsonData, type, ciIndex, timestampLocal, idJoueur, idBDLocale, sourceVersionCode, aEteJouee, aEtePostee, estAuto, interDeSynchro, possedePostDebut, origine);
			infosCI.put("jouee", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cache_listeIdCloudInteractionsJouees.add(infosCI);
	}

	/**
	 * Stores the token for all later snapshots; building a snapshot does not clear it.
	 */
	public static void setDeviceToken(String deviceToken){
		cache_deviceToken = deviceToken;
	}
	/**
	 * Marks the next snapshot as taken at game start.
	 */
	public static void setDemarragePartie() { demarragePartie = true; }
}
