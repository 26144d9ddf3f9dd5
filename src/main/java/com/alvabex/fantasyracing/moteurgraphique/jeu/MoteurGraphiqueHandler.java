/*
 * Receives the game engine's messages on the looper given at construction and drives the graphics
 * engine, which it holds through a weak reference. Any branch does nothing once that reference is
 * cleared. The three loading-finished messages mark engine loading as done. FinJouerStep and
 * FinCalculProchainResultatStepJeu each advance the shared SequencementTourDeJeu by one step, but
 * only from the waiting state they answer. Any other state throws a RuntimeException.
 * UncaughtException shows toasts, publishes debug info for the matching online game and finishes
 * the engine. ErreurConnexionReseau shows a toast and finishes it. Any other message id is only
 * logged.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.PublicationInfosDebug;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurDeJeuMoteurGraphiqueMsgs;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.lang.ref.WeakReference;

public final class MoteurGraphiqueHandler extends Handler {

	private static final String LOG_TAG = "MoteurGraphiqueHandler";

	/**
	 * Every branch re-reads this reference, so the engine can be collected between messages
	 * without being kept alive by the handler.
	 */
	WeakReference<MoteurGraphique> plateauDeJeuWeakReference;

	public MoteurGraphiqueHandler(Looper looper, MoteurGraphique plateauDeJeu) {
		super(looper);
		plateauDeJeuWeakReference = new WeakReference<>(plateauDeJeu);
	}

	@Override
	public void handleMessage(Message msg) {

		// Logs every incoming message by name before dispatching, including ids that match no
		// branch below.
		StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", "PdJ recept msg " + MoteurDeJeuMoteurGraphiqueMsgs.fromId(msg.what), true);

		// ####################################################################
		// Fin de chargement de la partie en local
		// Fin de chargement de la partie en ligne
		// Fin de démarrage de la partie en ligne
		// ####################################################################
		if (msg.what == MoteurDeJeuMoteurGraphiqueMsgs.FinChargerPartieEnLigne.getMsgId()
				|| msg.what == MoteurDeJeuMoteurGraphiqueMsgs.FinChargerPartieLocale.getMsgId()
				|| msg.what == MoteurDeJeuMoteurGraphiqueMsgs.FinDemarrerPartieEnLigne.getMsgId()) {

			StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", "PdJ    - performeFirstUpdate true", true);

			if (plateauDeJeuWeakReference.get() != null) {
				plateauDeJeuWeakReference.get().gestionnairePhaseChargement.setChargementMoteurDeJeuTermine();
			}

		}

		// ####################################################################
		// Moteur de jeu a lancé un step de jeu
		// ####################################################################
		else if (msg.what == MoteurDeJeuMoteurGraphiqueMsgs.FinJouerStep.getMsgId()) {
			StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", "PdJ    - FinJouerStep - nouveauStepMoteurDeJeuPret " + true, true);

			if (plateauDeJeuWeakReference.get() != null) {
				// Only EnAttenteResultatStepJeu (2) is accepted here, and avancerSequencement then
				// moves it to ResultatStepJeuPret (3).
				if (plateauDeJeuWeakReference.get().getSequencementTourDeJeu().getEtatCourant() != SequencementTourDeJeu.EtatsSequencementTourDeJeu.EnAttenteResultatStepJeu) {
					// Thrown on this handler's looper thread for any other state, for example a
					// duplicate FinJouerStep arriving while already in ResultatStepJeuPret.
					throw new RuntimeException("PlateauDeJeuHandler : handleMessage() id " + MoteurDeJeuMoteurGraphiqueMsgs.fromId(msg.what) + " alors que état séquencement : " + plateauDeJeuWeakReference.get().getSequencementTourDeJeu().getEtatCourant());
				} else {
					plateauDeJeuWeakReference.get().getSequencementTourDeJeu().avancerSequencement();
				}
			}

		}
		// ####################################################################
		// Moteur de jeu a fini de traiter un step complet de jeu,
		// le résultat (inter) est à disposition
		// ####################################################################
		else if (msg.what == MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId()) {
			StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", "PdJ    - FinCalculProchainResultatStepJeu - traitementInterParMoteurDeJeuTermine " + true, true);

			if (plateauDeJeuWeakReference.get() != null) {
				// Only EnAttenteTraitementStepGraphique (4) is accepted here. Advancing wraps it
				// back to StepJeuALancer (1), which closes one turn cycle.
				if (plateauDeJeuWeakReference.get().getSequencementTourDeJeu().getEtatCourant() != SequencementTourDeJeu.EtatsSequencementTourDeJeu.EnAttenteTraitementStepGraphique) {
					throw new RuntimeException("PlateauDeJeuHandler : handleMessage() id " + MoteurDeJeuMoteurGraphiqueMsgs.fromId(msg.what) + " alors que état séquencement : " + plateauDeJeuWeakReference.get().getSequencementTourDeJeu().getEtatCourant());
				} else {
					plateauDeJeuWeakReference.get().getSequencementTourDeJeu().avancerSequencement();
				}
			}

		}

		else if (msg.what == MoteurDeJeuMoteurGraphiqueMsgs.UncaughtException.getMsgId()) {
			StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", "PdJ    - CRASH", true);

			if (plateauDeJeuWeakReference.get() != null) {
				// Two toasts, one for the engine crash and one saying debug info is being sent.
				StickyApp.afficherMessageParToastOnUIThread(plateauDeJeuWeakReference.get(), plateauDeJeuWeakReference.get().getResources().getString(R.string.plantage_moteur_de_jeu));
				StickyApp.afficherMessageParToastOnUIThread(plateauDeJeuWeakReference.get(), plateauDeJeuWeakReference.get().getString(R.string.debug_info_sending));

				// Recherche de la partie sticky en cours
				Box<StickyPartie> stickyPartieBox = StickyPartie.getBox();
				QueryBuilder<StickyPartie> builder = stickyPartieBox.query();
				// Uses the same case-sensitive online-ID lookup as the exception handler, so both
				// find the same StickyPartie.
				builder.equal(StickyPartie_.onlineId, plateauDeJeuWeakReference.get().idPartieCouranteEnLigne, QueryBuilder.StringOrder.CASE_SENSITIVE);
				StickyPartie stickyPartie = builder.build().findFirst();
				// Debug info is published only when a stored game matches. Without one, the engine
				// is finished with nothing sent.
				if (stickyPartie != null) {

					// A Handler on the main looper is passed along with the game's JSON debug
					// info, its engine version and the app version code.
					PublicationInfosDebug.publierInfos(new Handler(Looper.getMainLooper()), plateauDeJeuWeakReference.get(), plateauDeJeuWeakReference.get().idPartieCouranteEnLigne, stickyPartie.getJSONDebugInfo(), stickyPartie.getMoteurVersion(), ((StickyApp) plateauDeJeuWeakReference.get().getApplication()).getVersionCode());
				}

				// Called after publierInfos returns, whether or not a game was found.
				plateauDeJeuWeakReference.get().finish();
			}
		}
		else if (msg.what == MoteurDeJeuMoteurGraphiqueMsgs.ErreurConnexionReseau.getMsgId()) {
			StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", "PdJ    - ErreurConnexionReseau", true);

			if (plateauDeJeuWeakReference.get() != null) {

				StickyApp stickyApp = (StickyApp) plateauDeJeuWeakReference.get().getApplication();

				// Shows the socket-error toast, then finishes the engine.
				StickyApp.afficherMessageParToastOnUIThread(plateauDeJeuWeakReference.get(), plateauDeJeuWeakReference.get().getResources().getString(R.string.partie_en_cours_socket_error_tmp));
				plateauDeJeuWeakReference.get().finish();
			}

		}
	}
}
