package com.alvabex.fantasyracing.moteurdejeu;

import android.content.Intent;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.ServicePublicationNotificationJoueur;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SousScoreJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant;
import com.alvabex.fantasyracing.moteurdejeu.utils.CptNvJoueurEnInteractionDistant_;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.parse.ParseUser;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class StickyMoteur extends MoteurDeJeu {

    private static final String LOG_TAG = StickyMoteur.class.getSimpleName();

    public static enum AttenteRetourServeur {
        PasEnAttente(0),
        PostNouveauJoueurActif(1),
        ;

        int id;

        AttenteRetourServeur(int id2) {
            id = id2;
        }
    }

    static int firebase_resultatStepJeu_idkey = 0;

    private MoteurGraphique moteurGraphique;

    CalculateurStepDeJeu calculateurStepDeJeu;

    StickyPartie stickyPartieCourante;

    InfosContextuellesUtils infosContextuellesUtils;
    private boolean pushNotificationNouveauJoueurActifAutorisee;

    public void ajouterJoueurEnAttenteDeChoc(Joueur joueurAPousserLePlusLoin) {
        stickyPartieCourante.ajouterJoueurEnAttenteDeChoc(joueurAPousserLePlusLoin);
    }


    /**
     * Size of the largest team, with teams numbered 1 to getNbEquipes inclusive. Returns 0 for a
     * game without teams.
     */
    @Override
    public int nbJoueursParEquipe() {
        if (partieEstEnEquipe()) {
            int max = 0;
            for (int i = 1 ; i <= stickyPartieCourante.getNbEquipes() ; ++i) {
                max = Math.max(max, stickyPartieCourante.getListeJoueursEquipe(i).size());
            }
            return max;
        } else {
            return 0;
        }
    }

    /**
     * Returns true while the local change counter is ahead of the remote one, even after
     * refreshing from the database. The remote value is only ever raised here, never lowered.
     * Example: local 3, remote 2, stored 3 gives false; stored 2 gives true.
     */
    boolean enAttenteMajDistanteCptJoueurEnInteraction() {
        StickyApp.log(LOG_TAG, "StickyMoteur - IndexJoueurActif - ", "enAttenteMajDistanteCptJoueurEnInteraction", false);
        boolean enAttente = false;
        if (stickyPartieCourante.partieEstEnLigne()) {
            int cptNvJoueurEnInteraction = stickyPartieCourante.getCptNvJoueurEnInteraction();
            int cptJoueurEnInteractionDistant = stickyPartieCourante.getCptJoueurEnInteractionDistant();
            if (cptNvJoueurEnInteraction > cptJoueurEnInteractionDistant) {
                // Le compteur distant a pu être mis à jour en base entre-temps
                QueryBuilder<CptNvJoueurEnInteractionDistant> builder = CptNvJoueurEnInteractionDistant.getBox().query();
                builder.equal(CptNvJoueurEnInteractionDistant_.stickyPartieObjectId, stickyPartieCourante.getOnlineId(), QueryBuilder.StringOrder.CASE_SENSITIVE);
                CptNvJoueurEnInteractionDistant cptDistantEnBase = (CptNvJoueurEnInteractionDistant) builder.build().findUnique();
                // Only a higher stored value is copied back into the game, so a stale row cannot
                // move the counter backwards.
                if (cptJoueurEnInteractionDistant < cptDistantEnBase.getCptDistant()) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - IndexJoueurActif - ", "    - valeur en BDD maj : putCptNvJoueurEnInteractionDistant ** ENTITY **", false);
                    cptJoueurEnInteractionDistant = cptDistantEnBase.getCptDistant();
                    stickyPartieCourante.setCptJoueurEnInteractionDistant(cptJoueurEnInteractionDistant);
                }
            }
            if (cptNvJoueurEnInteraction > cptJoueurEnInteractionDistant) {
                StickyApp.log(LOG_TAG, "StickyMoteur - IndexJoueurActif - ", "    - en attente indexJoueurActif ** ENTITY ** , " + cptNvJoueurEnInteraction + " VS " + cptJoueurEnInteractionDistant, true);
                enAttente = true;
            }
        }
        return enAttente;
    }

    @Override
    protected ResultatStepJeu jouerStep() {
        return calculateurStepDeJeu.jouerStep();
    }

    public void ajouterInfosContextuellesACaseSelectionnable(CaseSelectionnableInformations infosCase) {
        infosContextuellesUtils.ajouterInfosContextuellesACaseSelectionnable(infosCase);
    }

    public void ajouterInfosContextuellesCombatSiBouclier(ResultatStepJeu resultat, Joueur joueur) {
        infosContextuellesUtils.ajouterInfosContextuellesCombatSiBouclier(resultat, joueur);
    }

    public void ajouterInfosContextuellesDoubleDetenteSiBouclier(ResultatStepJeu resultat, Joueur joueur) {
        infosContextuellesUtils.ajouterInfosContextuellesDoubleDetenteSiBouclier(resultat, joueur);
    }

    /**
     * Pass -1 when there is no victim; getAndResetJoueurVictimeDUnVol treats -1 as none.
     */
    public void setIdJoueurVictimeDUnVol(long idVictimeDUnVol) {
        // Si null, mettre -1 sera interprété comme null
        stickyPartieCourante.setIdJoueurVictimeDUnVol(idVictimeDUnVol);
    }

    /**
     * Throws for a local game, so callers must check partieEstEnLigne first.
     */
    @Override
    public String getIdPartieEnLigne() {
        if (!stickyPartieCourante.partieEstEnLigne()) {
            throw new RuntimeException("Demande d'un id de partie en-ligne pour une partie locale");
        } else {
            return stickyPartieCourante.getOnlineId();
        }
    }

    public long getIdJoueurEnInteraction() {
        return stickyPartieCourante.getIdJoueurEnInteraction();
    }

    @Override
    public int getVersionMoteur() {
        return stickyPartieCourante.getMoteurVersion();
    }
    @Override
    public String getPartieIdUnique() {
        return stickyPartieCourante.getPartieIdUnique();
    }

    /**
     * All three getters run before any check, so both resets happen even when one of the checks
     * throws. The local names do not match the getters they come from; the messages follow the
     * getter names.
     */
    void verifierJoueursNull() {
        Joueur joueurEnDeplacement =  getAndResetJoueurEnCoursDeResolutionDAction();
        Joueur joueurEnChargeDuDeplacement =  getJoueurEnDeplacement();
        Joueur joueurAttaque =  getAndResetJoueurAttaque();

        if (joueurAttaque != null) {
            throw new RuntimeException("StickyMoteur::checkAndLogJoueurs() - joueurAttaque non null : " + joueurAttaque.getNom());
        }

        if (joueurEnChargeDuDeplacement != null) {
            throw new RuntimeException("StickyMoteur::checkAndLogJoueurs() - joueurEnDeplacement non null : " + joueurEnChargeDuDeplacement.getNom());
        }

        if (joueurEnDeplacement != null) {
            throw new RuntimeException("StickyMoteur::checkAndLogJoueurs() - joueurEnCoursDeResolutionDAction non null : " + joueurEnDeplacement.getNom());
        }
    }



    /**
     * -1 is the "no victim" marker. Reading resets it, so a second call returns null until a new
     * theft is set.
     */
    public Joueur getAndResetJoueurVictimeDUnVol() {
        Joueur resultat = null;
        long idJoueurVictimeDUnVol = stickyPartieCourante.getIdJoueurVictimeDUnVol();
        if (idJoueurVictimeDUnVol != -1) {
            resultat = stickyPartieCourante.joueurDepuisId(idJoueurVictimeDUnVol);
            stickyPartieCourante.setIdJoueurVictimeDUnVol(-1);
        }
        return resultat;
    }


    /**
     * Cycles through 1..10; the first call returns 1 and the eleventh returns 1 again. The counter
     * is static and shared by every engine instance.
     */
    static int getFirebase_resultatStepJeu_idkey() {

        ++firebase_resultatStepJeu_idkey;
        if (firebase_resultatStepJeu_idkey > 10) {
            // On se limite à 10 clés max pour les log sur Firebase
            firebase_resultatStepJeu_idkey = 1;
        }
        return firebase_resultatStepJeu_idkey;
    }

    public ResultatStepJeu setNouveauJoueurEnInteraction(ResultatStepJeu resultat, Joueur nouveauJoueurActif) {
        return setNouveauJoueurEnInteraction(resultat, nouveauJoueurActif, null, false);
    }
    public ResultatStepJeu setNouveauJoueurEnInteraction(ResultatStepJeu resultat, Joueur nouveauJoueurActif, Joueur centrerCameraSur) {
        return setNouveauJoueurEnInteraction(resultat, nouveauJoueurActif, centrerCameraSur, false);
    }
    // chgtPartie : chargement d'une partie en attente du retour PostNouveauJoueurActif
    public ResultatStepJeu setNouveauJoueurEnInteraction(ResultatStepJeu resultat, Joueur nouveauJoueurActif, Joueur centrerCameraSur, boolean chgtPartie) {

        // Reloading is only valid while the game is still marked as waiting for the
        // new-active-player post.
        if (chgtPartie && stickyPartieCourante.getAttenteServeurCourante() != StickyMoteur.AttenteRetourServeur.PostNouveauJoueurActif) {
            throw new RuntimeException ("setNouveauJoueurEnInteraction : chgtPartie = true mais attenteServeurCourante ne vaut pas PostNouveauJoueurActif");
        }

        StickyApp.log(LOG_TAG, "StickyMoteur - ", "setNouveauJoueurEnInteraction : " + nouveauJoueurActif.getNom() + "(chgt ? " + chgtPartie +  ")", false);

        // Si chgtPartie, la validité a déjà été testée lors de l'appel initial
        if (!chgtPartie) {
            testValiditeNouveauJoueurEnInteraction(nouveauJoueurActif, resultat);
        }

        boolean demandeChangementAuServeur = false;
        boolean postSurServeurNecessaire = false;
        // The counter only moves when the player really changes. Calling again with the same
        // player publishes nothing unless chgtPartie is set.
        if (stickyPartieCourante.getIdJoueurEnInteraction() != nouveauJoueurActif.getId()) {
            // Changement de joueur en interaction

            stickyPartieCourante.incrementerCptNvJoueurEnInteraction();

            // -1 means no player was in interaction yet. Leaving a local player must be recorded
            // on the server.
            if ((stickyPartieCourante.getIdJoueurEnInteraction() != -1)){
                // L'ancien joueur en interaction était-il local ?
                postSurServeurNecessaire = false;

                demandeChangementAuServeur = joueurEstUnJoueurLocal(stickyPartieCourante.getIdJoueurEnInteraction());
            } else if (stickyPartieCourante.partieEstEnLigne()) {
                // With no previous player, only the first interaction of an online game posts,
                // while the remote counter is still 0.
                postSurServeurNecessaire = (stickyPartieCourante.getCptJoueurEnInteractionDistant() == 0);
            }

            stickyPartieCourante.setIdJoueurEnInteraction(nouveauJoueurActif.getId());
        }


        //////////////////////////////////////
        // PUBLICATION DE LA NOTIFICATION SUR LE SERVEUR SI NECESSAIRE
        //////////////////////////////////////
        boolean notificationPubliee = false;
        // Java binds && tighter than ||, so chgtPartie alone is enough to publish. When reloading
        // a game that is waiting for PostNouveauJoueurActif, the push permission, online status
        // and pending remote interaction checks are all skipped.
        if (
            (demandeChangementAuServeur // Ancien joueur local : enregistrer cette maj de la partie
            || postSurServeurNecessaire) // premier joueur en interaction de cette partie en-ligne : notifier le joueur distant
            &&
            pushNotificationNouveauJoueurActifAutorisee
            && stickyPartieCourante.partieEstEnLigne() && !CloudInteraction.interactionDistanteNonJoueeExiste(stickyPartieCourante.getOnlineId())
            || chgtPartie) {
            stickyPartieCourante.setAttenteServeurCourante(StickyMoteur.AttenteRetourServeur.PostNouveauJoueurActif);

            StickyApp.log(LOG_TAG, "StickyMoteur - ", "setNouveauJoueurEnInteraction postSurServeurNecessaire : true", false);

            Intent publierInfosNouveauJoueurActifServiceIntent = new Intent(moteurGraphique, ServicePublicationNotificationJoueur.class);
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_JOUEUR, nouveauJoueurActif.getOnlineId());
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_PARTIE, this.stickyPartieCourante.onlineId);
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_ID_LOCAL_PARTIE, this.stickyPartieCourante.id);
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_MAJ_PARTIE, true);
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_INDEX_JOUEUR_ACTIF, this.stickyPartieCourante.getCptNvJoueurEnInteraction());
            publierInfosNouveauJoueurActifServiceIntent.putExtra(ServicePublicationNotificationJoueur.INTENT_SERV_PUBLI_NOTIF_JOUEUR_PARAM_NOTIF_MOTEUR_DE_JEU, true);
            ServicePublicationNotificationJoueur.enqueueWork(moteurGraphique, publierInfosNouveauJoueurActifServiceIntent);
            notificationPubliee = true;
        }

        // This is an alias, not a copy, so the fields set below also change the caller's resultat
        // object.
        ResultatStepJeu resultatCourant = resultat;
        resultatCourant.nouveauJoueurEnInteraction.setTarget(nouveauJoueurActif);
        // Without an explicit target the camera follows the new active player.
        if (centrerCameraSur == null) {
            resultatCourant.centrerCameraSurSticky = nouveauJoueurActif.getPositionSurPlateau();
        } else {
            resultatCourant.centrerCameraSurSticky = centrerCameraSur.getPositionSurPlateau();
        }
        if (chgtPartie) {
            StickyApp.log(LOG_TAG, "StickyMoteur - ", "cas de chargement d'une partie : true", false);
        }

        // After a publication the caller gets a fresh result holding only the waiting message. The
        // real result is stored on the game and must be replayed once the server answers.
        if (notificationPubliee) {
            resultat = new ResultatStepJeu();
            resultat.infosALogguer = new ArrayList<>();
            resultat.infosALogguer.add(moteurGraphique.getResources().getString(R.string.partie_en_cours_phase_post_nouveau_joueur_actif));

            // Sauvegarde du résultat courant
            stickyPartieCourante.setResultatStepJeuPostPubNvJoueurActif(resultatCourant);
        }
        return resultat;
    }



    private void testValiditeNouveauJoueurEnInteraction(Joueur nouveauJoueurActif, ResultatStepJeu resultatCourant) {
        // Valid if either the current result or the pending future result asks the player for an
        // interaction. Otherwise the state is logged locally and to Firebase, then the call
        // throws.
        if (!resultatCourant.demandeInteractionAuJoueur() && !(stickyPartieCourante.getFuturResultatStepJeu() != null && stickyPartieCourante.getFuturResultatStepJeu().demandeInteractionAuJoueur())) {
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "setNouveauJoueurEnInteraction() appelé pour joueur " + nouveauJoueurActif.getNom());
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "resultatStepJeu : " + resultatCourant.toString());
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "futurResultatStepJeu : " + (this.stickyPartieCourante.getFuturResultatStepJeu() == null ? "null" : "non null"));
            if (stickyPartieCourante.getFuturResultatStepJeu() != null) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "futurResultatStepJeu : " + this.stickyPartieCourante.getFuturResultatStepJeu().toString());
            }
            throw new RuntimeException("setNouveauJoueurEnInteraction appelé alors qu'aucune interaction n'est prévue");
        }
    }

    /**
     * A player with no online id counts as local. Otherwise the player is local only if the id
     * equals the current Parse user's object id.
     */
    @Override
    public boolean joueurEstUnJoueurLocal(final long idJoueur) {

        String onlineIdJoueurActif = Joueur.getBox().get(idJoueur).getOnlineId();
        final boolean joueurEstIndetermine = onlineIdJoueurActif == null;
        if (!joueurEstIndetermine) {
            String onlineId = ParseUser.getCurrentUser().getObjectId();
            if (onlineIdJoueurActif.equals(onlineId)) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Up to V47 only the rule and "already played" checks apply. After V47 a harmful forced move
     * also prevents it.
     */
    boolean joueurPeutEtrePestifere(Joueur joueur) {

        return !joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Pestifere)
                && joueur.isaDejaJoue()
                && // Après V47 : pas de pestifère si le joueur a subi un déplacement provoqué non bénéfique
                (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V47.getId() || !stickyPartieCourante.joueurAUnDeplacementProvoqueNonBenefique(joueur));
    }

    /**
     * Unlike joueurPeutEtrePestifere, up to V47 only the Infecte rule is checked. Having played
     * already does not matter there.
     */
    public boolean joueurPeutEtreInfecte(Joueur joueur) {
        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V47.getId()) {
            return !joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Infecte);
        }
        return !joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Infecte)
                && joueur.isaDejaJoue()
                && // Après V47 : pas d'infection si le joueur a subi un déplacement provoqué non bénéfique
                    !stickyPartieCourante.joueurAUnDeplacementProvoqueNonBenefique(joueur);
    }


    /**
     * Only team games can grant the end-of-game bonus. All players tied for the lead get it, but
     * only if the leader has done at least 2 laps.
     */
    ResultatStepJeu finDePartie() {

        ResultatStepJeu resultat = new ResultatStepJeu();
        resultat.infosALogguer = new ArrayList<>();

        // En équipe, les joueurs les plus avancés (au moins 2 tours) reçoivent le bonus de fin de partie
        List<Joueur> listeJoueursBonusFinDePartie = new ArrayList<>();

        if (this.partieEstEnEquipe()) {
            List<Joueur> listeJoueursLesPlusAvances = stickyPartieCourante.getListeJoueursLesPlusAvances();
            // Assumes the list of most advanced players is not empty in a team game.
            if (listeJoueursLesPlusAvances.get(0).getNombreTours() >= 2) {
                listeJoueursBonusFinDePartie = listeJoueursLesPlusAvances;
            }
        }

        int nbTrainsBonus = 0;
        if (listeJoueursBonusFinDePartie.size() == 1) {
            nbTrainsBonus = 2;
            listeJoueursBonusFinDePartie.get(0).setBonusFinDePartie();
            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(listeJoueursBonusFinDePartie.get(0));
            String msgBonus = String.format(getMoteurGraphique().getResources().getString(R.string.partie_terminee_bonus_1_joueur),
                    listeJoueursBonusFinDePartie.get(0).getNom(), nbTrainsBonus, SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusFinDePartie, getVersionMoteur()));
            resultat.infosALogguer.add(msgBonus);
        } else if (listeJoueursBonusFinDePartie.size() > 1) {
            nbTrainsBonus = 2;
            StringBuilder sb = new StringBuilder();
            for (Joueur joueurBonus : listeJoueursBonusFinDePartie) {
                joueurBonus.setBonusFinDePartie();
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurBonus);
                sb.append(joueurBonus.getNom()).append(", ");
            }
            // Drops the trailing ", ", e.g. "A, B, " becomes "A, B".
            sb.setLength(sb.length() - 2);
            String msgBonus = String.format(getMoteurGraphique().getResources().getString(R.string.partie_terminee_bonus_x_joueurs),
                    sb, nbTrainsBonus, SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusFinDePartie, getVersionMoteur()));
            resultat.infosALogguer.add(msgBonus);
        }

        // The game is marked finished in both modes. Only local games are closed and get
        // commentary here. Online games publish the end once, guarded by isFinDePartiePubliee.
        stickyPartieCourante.setPartieEsTerminee();
        if (!stickyPartieCourante.partieEstEnLigne()) {
            stickyPartieCourante.setPartieEstClose();
            // Ajouter les commentaires à la fin de la partie
            List<String> commentairesUtilisables = new ArrayList<>();
            ajouterCommentairesFinDePartie(commentairesUtilisables);
            resultat.infosALogguer.addAll(commentairesUtilisables);
        } else {
            if (!stickyPartieCourante.isFinDePartiePubliee()) {
                // En ligne : publier la fin de partie si pas encore fait
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - DebutDuTour : fin de partie ! ", false);

                publierFinDePartieEtStatsSiJoueurLocal();
            }
        }

        return resultat;
    }

    /**
     * Hands out starting items per special rule. Because of the else-if chain, a character with
     * several rules only gets the first matching one. Always returns null.
     */
    ResultatStepJeu debutDuPremierTour() {
        long nbToursDeJeu = stickyPartieCourante.getNbToursDeJeu();
        long nbObjetsVoleur;
        for (Joueur joueurEnCoursDeTraitement : stickyPartieCourante.listeJoueurs) {
            if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.Voleur)) {
                // Thief: 1 + floor(turns / 3), capped at 5. Example: 6 turns gives 3 stars; 12 or
                // more gives 5.
                nbObjetsVoleur = 1+ (long) Math.floor(((float) nbToursDeJeu)/3f);
                nbObjetsVoleur = Math.min(5, nbObjetsVoleur);
                for (int i = 0 ; i < nbObjetsVoleur ; ++i) {
                    joueurEnCoursDeTraitement.ajouterObjet(new Objet(Objet.TypeObjet.EtoileDeLancer, joueurEnCoursDeTraitement));
                }
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
            } else if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.BuveurDePotionMagique)) {
                // Potion drinker: 1 + floor(turns / 5), with no cap. Example: 9 turns gives 2
                // potions.
                nbObjetsVoleur = 1+ (long) Math.floor(((float) nbToursDeJeu)/5f);

                // Une potion de moins quand le nombre de tours est un multiple de 5
                if (stickyPartieCourante.getNbToursDeJeu() % 5 == 0) {
                    // Example: 10 turns gives 3 - 1 = 2 potions, and 0 turns gives 0.
                    nbObjetsVoleur--;
                }

                for (int i = 0 ; i < nbObjetsVoleur ; ++i) {
                    joueurEnCoursDeTraitement.ajouterObjet(new Objet(Objet.TypeObjet.PotionDeRechargeMagique, joueurEnCoursDeTraitement));
                }
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
            } else if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.VicieuxHommeBete)) {
                joueurEnCoursDeTraitement.ajouterObjet(new Objet(Objet.TypeObjet.Piege, joueurEnCoursDeTraitement));
                DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
            } else if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.VicieuxGobelin)) {
                // Pièges du vicieux gobelin à partir de la V40
                if (this.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V40.getId()) {
                    // Goblin traps from V40: 1 + floor(turns / 5), capped at 5. Example: 4 turns
                    // gives 1 trap, 10 gives 3. Earlier versions get none.
                    nbObjetsVoleur = 1+ (long) Math.floor(((float) nbToursDeJeu)/5f);
                    nbObjetsVoleur = Math.min(5, nbObjetsVoleur);

                    for (int i = 0 ; i < nbObjetsVoleur ; ++i) {
                        joueurEnCoursDeTraitement.ajouterObjet(new Objet(Objet.TypeObjet.Piege, joueurEnCoursDeTraitement));
                    }
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
                }
            } else if (joueurEnCoursDeTraitement.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.PorteurDeCaliceDeSang)) {
                // The blood chalice level only rises from V55 on.
                if (this.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V55.getId()) {
                    joueurEnCoursDeTraitement.incrementerNiveauCaliceDeSang();
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnCoursDeTraitement);
                }
            }
        }

        return null;
    }
}
