/*
 * Serves the request side of a request and reply exchange with the graphics engine, running on the
 * game engine's looper. Each incoming message is matched on its what code to one StickyMoteur
 * call. Load and step calls store their result in a StickyMoteur field, while player actions and
 * end-of-animation notices make the engine compute the next step result kept in its current game.
 * A reply for the graphics engine's handler then gets a matching Fin code and the request's arg2.
 * It is sent unless the player has interrupted the game.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurDeJeuMoteurGraphiqueMsgs;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurGraphiqueMoteurDeJeuMsgs;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.OrigineEnvoiMsgMoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.lang.ref.WeakReference;

/**
 * Messages run on the looper given to the constructor, so every StickyMoteur call below happens on
 * that looper's thread, one message at a time.
 */
public class StickyMoteurHandler extends Handler {
    private static final String LOG_TAG = "StickyMoteurHandler";

    /**
     * Both engines are held weakly, so this handler keeps neither alive; once StickyMoteur is
     * collected, incoming messages are dropped without any processing or reply.
     */
    WeakReference<StickyMoteur> stickyMoteurWeakReference;
    WeakReference<MoteurGraphique> moteurGraphiqueWeakReference;

    public StickyMoteurHandler(Looper looper, StickyMoteur stickyMoteur, MoteurGraphique moteurGraphique){
        super(looper);
        this.stickyMoteurWeakReference = new WeakReference<>(stickyMoteur);
        this.moteurGraphiqueWeakReference = new WeakReference<>(moteurGraphique);
    }

    @Override
    public void handleMessage(final Message msg) {
        if(stickyMoteurWeakReference.get()!= null){
            StickyMoteur stickyMoteur = stickyMoteurWeakReference.get();

            // The reply is obtained before the request is processed; if the graphics engine is
            // already gone it stays null, the request is still carried out, and no reply is sent.
            Message msgMoteurGraphique = null;
            if(moteurGraphiqueWeakReference.get() != null){
                msgMoteurGraphique = moteurGraphiqueWeakReference.get().getHandler().obtainMessage();
            }
            if(msgMoteurGraphique != null) {
                // arg2 holds the request's origin code, logged below through
                // OrigineEnvoiMsgMoteurDeJeu, and is copied unchanged so the reply carries the
                // same origin as the request.
                msgMoteurGraphique.arg2 = msg.arg2;
            }

            // Both log lines record the request name, its origin and the reason StickyMoteur is
            // waiting on the graphics engine, before any processing.
            StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur handleMessage : " + MoteurGraphiqueMoteurDeJeuMsgs.fromId(msg.what) + ", orig :" + OrigineEnvoiMsgMoteurDeJeu.fromId(msg.arg2), true);
            StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", "              raisonAttMG : " + stickyMoteur.getRaisonAttenteRetourMoteurGraphique() , true);

            // Online start: arg1 equal to 0 is passed as true and any other value as false; the
            // synchronisation result is kept in resultatsStepJeuSynchroPartie and the reply is
            // FinDemarrerPartieEnLigne.
            if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.DemarrerPartieEnLigne.getMsgId()){
                stickyMoteur.resultatsStepJeuSynchroPartie = stickyMoteur.synchroniserDebutDePartie(msg.arg1 == 0);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - DemarrerPartieEnLigne stickyMoteur.resultatsStepJeuSynchroPartie : " + stickyMoteur.resultatsStepJeuSynchroPartie.toString(), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinDemarrerPartieEnLigne.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ChargerPartieEnLigne.getMsgId()){
                // obj must hold a Long game id or the cast throws; arg1 equal to 0 becomes true as
                // for the start, and the result overwrites the same synchronisation field.
                stickyMoteur.resultatsStepJeuSynchroPartie = stickyMoteur.chargerPartieEnLigne((Long)msg.obj, msg.arg1 == 0);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ChargerPartieEnLigne stickyMoteur.resultatsStepJeuSynchroPartie : " + stickyMoteur.resultatsStepJeuSynchroPartie.toString(), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinChargerPartieEnLigne.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ChargerPartieLocale.getMsgId()){
                // Local load takes only the Long id in obj and stores into resultatStepJeuCalcule,
                // the same field that JouerStep overwrites.
                stickyMoteur.resultatStepJeuCalcule = stickyMoteur.chargerPartieLocale((Long)msg.obj);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ChargerPartieLocale resultatStepJeuCalcule : " + stickyMoteur.resultatStepJeuCalcule.toString(), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinChargerPartieLocale.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.JouerStep.getMsgId()){
                stickyMoteur.resultatStepJeuCalcule = stickyMoteur.jouerStep();
                // Unlike the load branches, this log allows a null step result.
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - JouerStep resultatStepJeuCalcule : " + (stickyMoteur.resultatStepJeuCalcule != null ? stickyMoteur.resultatStepJeuCalcule.toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinJouerStep.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ResultatLancerDeDes.getMsgId()){
                // This and the following action branches read their input from StickyMoteur fields
                // (resultatsDes, the selected cases, the path or the case) rather than from the
                // message. Those fields must be set before the message is posted, and each branch
                // replies with FinCalculProchainResultatStepJeu.
                stickyMoteur.surResultatDes(stickyMoteur.resultatsDes);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ResultatLancerDeDes rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ResultatSelectionCase.getMsgId()){
                // Only the first selected case is used; an empty list makes get(0) throw.
                stickyMoteur.surResultatSelectionCase(stickyMoteur.listeCasesSelectionnees.get(0));
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ResultatSelectionCase rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ResultatSelectionChemin.getMsgId()){
                stickyMoteur.surResultatSelectionChemin(stickyMoteur.cheminSelectionne);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ResultatSelectionChemin rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ActionDeplacement.getMsgId()){
                stickyMoteur.surActionDeplacement(stickyMoteur.caseSelectionnee);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ActionDeplacement rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ActionObjet.getMsgId()){
                // Here obj is the Long id of the acting player and arg1 the object type id, read
                // through Objet.TypeObjet.fromId.
                long monJoueurId = (Long)msg.obj;
                stickyMoteur.surActionObjetActif(Objet.TypeObjet.fromId(msg.arg1), monJoueurId);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ActionObjet rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ActionPiece.getMsgId()){
                // Reads the same caseSelectionnee field as ActionDeplacement, so that field must
                // hold the case meant for this action when the message arrives.
                stickyMoteur.surActionPiece(stickyMoteur.caseSelectionnee);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ActionPiece rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ActionNeRienFaire.getMsgId()){
                stickyMoteur.surActionNeRienFaire();
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ActionNeRienFaire rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.ChoixUtilisationKlaxon.getMsgId()){
                // The horn choice is true only when arg1 equals 1; 0 or any other value means
                // false.
                stickyMoteur.surChoixUtilisationKlaxon(msg.arg1 == 1);
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - ChoixUtilisationKlaxon rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementJoueur.getMsgId()){
                // The remaining branches take nothing from the message; each calls the matching
                // sur method of StickyMoteur and replies like the actions above.
                stickyMoteur.surFinDeDeplacementJoueur();
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - FinDeplacementJoueur rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementCamera.getMsgId()){
                stickyMoteur.surFinDeDeplacementCamera();
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - FinDeplacementCamera rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementObjet.getMsgId()){
                stickyMoteur.surFinDeDeplacementObjet();
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - FinDeplacementObjet rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }else if(msg.what == MoteurGraphiqueMoteurDeJeuMsgs.FinAnimationChocs.getMsgId()){
                stickyMoteur.surFinAnimationChocs();
                StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur    - FinAnimationChocs rsj : " + (stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu() != null ? stickyMoteur.stickyPartieCourante.getProchainResultatStepJeu().toString() : "null"), true);
                if(msgMoteurGraphique != null) msgMoteurGraphique.what = MoteurDeJeuMoteurGraphiqueMsgs.FinCalculProchainResultatStepJeu.getMsgId();
            }
            // The reply name is logged even when the reply will not be sent; null means the
            // graphics engine was gone when the reply was obtained.
            StickyApp.log(LOG_TAG, "MultiThread - MoteurGraphique - StickyMoteur - ", " StickyMoteur send msg : " + (msgMoteurGraphique != null ? MoteurDeJeuMoteurGraphiqueMsgs.fromId(msgMoteurGraphique.what) : "null"), true);
            // The graphics engine is looked up again since it may have been collected while the
            // request ran; partieInterrompueParUtilisateur suppresses the reply, but the request's
            // effects on StickyMoteur are kept.
            if(msgMoteurGraphique != null && moteurGraphiqueWeakReference.get() != null &&  !stickyMoteur.partieInterrompueParUtilisateur){
                moteurGraphiqueWeakReference.get().getHandler().sendMessage(msgMoteurGraphique);
            }
        }
    }
}
