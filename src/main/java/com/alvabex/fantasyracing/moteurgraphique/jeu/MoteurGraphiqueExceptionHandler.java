/*
 * Reports a crash on the thread it is installed on, and holds the graphics engine only through a
 * weak reference. When the engine is still reachable, it builds a crash ID and passes it to
 * Crashlytics. It caches the crash ID and a stack-trace summary in PublicationInfosDebug and logs
 * up to ten recent remote CloudInteraction records. It then posts an UncaughtException message to
 * the engine's handler, whose handleMessage shows toasts, publishes debug info and calls finish.
 * Crashlytics.recordException runs whether or not the engine was reachable.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.os.Message;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.PublicationInfosDebug;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurDeJeuMoteurGraphiqueMsgs;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class MoteurGraphiqueExceptionHandler implements Thread.UncaughtExceptionHandler {
	final public static String LOG_TAG = "MoteurGraphiqueExceptionHandler";

	/**
	 * A weak reference, so an engine that has already been collected makes the handler skip steps
	 * 1 to 5 and only record to Crashlytics.
	 */
	private WeakReference<MoteurGraphique> moteurGraphique;


	public MoteurGraphiqueExceptionHandler(MoteurGraphique moteurGraphique) {
		this.moteurGraphique = new WeakReference<MoteurGraphique>(moteurGraphique);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		MoteurGraphique moteur = moteurGraphique.get();

		if (moteur != null) {

			// 1) Calcul de l'ID plantage "unique" servant à identifier tous les cas en lien avec un même plantage (debug, CloudInteraction, Firebase...)
			// uniqueid_onlineID
			// Recherche de la partie sticky en cours
			Box<StickyPartie> stickyPartieBox = StickyPartie.getBox();
			QueryBuilder<StickyPartie> builder = stickyPartieBox.query();
			// Matches the current online game ID case-sensitively, so an ID differing only in
			// letter case finds no StickyPartie.
			builder.equal(StickyPartie_.onlineId, moteur.idPartieCouranteEnLigne, QueryBuilder.StringOrder.CASE_SENSITIVE);
			StickyPartie stickyPartie = builder.build().findFirst();
			// The ID is a random UUID with "_" and the game's online ID appended when a game
			// matches, e.g. "<uuid>_<onlineId>". Without a match it is the bare UUID.
			String crashUniqueId = UUID.randomUUID().toString();
			if (stickyPartie != null) {
				crashUniqueId += "_" + stickyPartie.getOnlineId();
			}

			// 2) Identifiant du plantage transmis à Crashlytics
			FirebaseCrashlytics.getInstance().setCustomKey("crashUniqueId", crashUniqueId);

			// 3) Stack trace mis en cache
			String[] stacktrace = new String[ 2 + throwable.getStackTrace().length ]; // l'index 0 contient getCause, l'index 1 getMessage, ensuite les stacktraces
			// Frames are shifted by two to leave room for the cause and the message. With 3 frames
			// the array has 5 slots, and frames go to indexes 2 to 4.
			for (int i=0; i<throwable.getStackTrace().length; i++) {
				stacktrace[i+2] = throwable.getStackTrace()[i].toString();
			}
			// Null cause and null message are replaced by fixed placeholder text, so every slot of
			// the array is non-null.
			stacktrace[0] = throwable.getCause() == null ? "-- cause is null --" : throwable.getCause().toString();
			stacktrace[1] = throwable.getMessage()==null? "-- no message --" : throwable.getMessage();

			// log stack trace et combinaison infos debug en session pour envoi activité debug info
			PublicationInfosDebug.setCacheCrashUniqueId(crashUniqueId);
			PublicationInfosDebug.setCacheStackTrace(stacktrace);

			// 4) Interactions Cloud Code récentes
			logCloudInteractionPourDEBUG(moteur);

			// 5) Notification du handler du moteur graphique
			Message msg = moteur.getHandler().obtainMessage();
			// Handled by MoteurGraphiqueHandler.handleMessage on that handler's looper, which
			// shows the crash toasts, publishes debug info and calls finish.
			msg.what = MoteurDeJeuMoteurGraphiqueMsgs.UncaughtException.getMsgId();
			moteur.getHandler().sendMessage(msg);

		}
		// 6) Firebase
		FirebaseCrashlytics.getInstance().recordException(throwable);
	}

	/**
	 * Logs locally and to Firebase a compact list of remote-origin interactions for the current
	 * online game. The list is newest first by server timestamp and limited to ten by find(0, 10).
	 */
	void logCloudInteractionPourDEBUG(MoteurGraphique moteur) {

		Box<CloudInteraction> intBox = CloudInteraction.getBox();
		QueryBuilder<CloudInteraction> builder = intBox.query();
		builder.equal(CloudInteraction_.stickyPartieOnlineId,  moteur.getIdPartieCouranteEnLigne(), QueryBuilder.StringOrder.CASE_SENSITIVE);
		builder.equal(CloudInteraction_.origineInteraction, CloudInteraction.OrigineCloudInteraction.Distante.getId());
		builder.orderDesc(CloudInteraction_.timestampServeur);
		List<CloudInteraction> listeInteractions = builder.build().find(0, 10);

		// Version compacte
		StringBuilder intToStr = new StringBuilder();
		// Each entry is formatted as "objectId (J - timestamp) # ", with NJ when the interaction
		// has not been played. An empty result logs an empty string.
		for (CloudInteraction interactionDistante : listeInteractions) {
			intToStr.append(interactionDistante.getObjectId()).append(" (");
			if (interactionDistante.getaEteJouee()) {
				intToStr.append("J");
			} else {
				intToStr.append("NJ");
			}
			intToStr.append(" - ").append(interactionDistante.getTimestampServeur()).append(") # ");
		}
		StickyApp.logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", intToStr.toString());
	}
}
