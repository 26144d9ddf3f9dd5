/*
 * Shows one screen that lists either the Parse users or a paged ranking, chosen by intent extras
 * read in onStart: plain user list, global ranking (optionally one-versus-one), or the ranking of
 * one championship given by id and name. Each loader shows the progress bar, hides the refresh
 * button and runs a Parse query or cloud function in the background. Its callback fills
 * listeUtilisateurs, or appends to listeUtilisateursPourClassement, then calls
 * afficherListeUtilisateurs, which creates or refreshes the adapter for the current mode.
 * pageScoreACharger is shared state: Voir plus increments it before reloading, while refresh
 * clears it and the ranking through resetClassement. chargerDetailPointsPourJoueur loads one
 * player's per-game points and shows them in a dialog through AdapterPointsJoueur.
 */
package com.alvabex.fantasyracing.activities.cloud.social;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.utils.BoiteDialogueChargement;
import com.alvabex.fantasyracing.activities.utils.BoiteDialoguePointsJoueur;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cet objet affiche la liste des joueurs inscrits dans
 * le jeu ou leur classement.
 */
public class ListeUtilisateurs extends AppCompatActivity {

    /**
     * Extra keys are prefixed with this class's name to keep them distinct from extras used by
     * other screens; only those left unset default to false, which selects the plain user list.
     */
    public static final String EXTRA_AFFICHER_CLASSEMENT = ListeUtilisateurs.class.getName() + "_AFFICHER_CLASSEMENT";
    public static final String EXTRA_AFFICHER_CLASSEMENT_1V1 = ListeUtilisateurs.class.getName() + "_AFFICHER_CLASSEMENT_1V1";
    public static final String EXTRA_AFFICHER_CLASSEMENT_DE_CHAMP = ListeUtilisateurs.class.getName() + "_AFFICHER_CLASSEMENT_DE_CHAMP";
    public static final String EXTRA_OBJID_CHAMP = ListeUtilisateurs.class.getName() + "_OBJID_CHAMP";
    public static final String EXTRA_NOM_CHAMP = ListeUtilisateurs.class.getName() + "_NOM_CHAMP";

    /**
     * Ce booléen indique si on affiche les
     * scores ou les noms des joueurs
     */
    private boolean afficherClassement;
    /**
     * Ce booléen indique si l'on
     * affiche le classement d'un championnat
     */
    private boolean afficherClassementDeChampionnat;
    /**
     * Ce booléen indique si l'on
     * affiche le classement en un contre un
     */
    private boolean afficherClassementEn1V1;

    /**
     * La vue permettant d'afficher la liste
     * d'utilisateurs
     */
    private RecyclerView vueListeUtilisateurs;
    /**
     * L'objet android jouant le rôle
     * d'intermédiaire entre la liste
     * d'utilisateurs et la vue
     */
    private AdapterListeUtilisateurs adapterListeUtilisateurs;
    /**
     * L'adapter du classement des joueurs
     */
    private AdapterClassementUtilisateurs adapterClassementUtilisateurs;
    /**
     * L'adapter du classement en mode championnat
     */
    private AdapterClassementUtilisateursChampionnat adapterClassementUtilisateursChampionnat;
    /**
     * Représente dans la base de données selon
     * l'implémentation de Parse tous nos utilisateurs.
     */
    private final List<ParseUser> listeUtilisateurs = new ArrayList<>();
    /**
     * Utilisateurs pour la liste triée en fonction
     * du score
     */
    private final List<Utilisateur> listeUtilisateursPourClassement = new ArrayList<>();

    /**
     * La page de scores à charger (multipliée par
     * l'intervalle renvoyé par le backend)
     */
    private int pageScoreACharger;

    /**
     * La barre indiquant que la liste
     * des utilisateurs est en cours
     * de chargement
     */
    private ProgressBar progressBar;

    /**
     * Le bouton pour rafraichir
     * la liste des utilisateurs
     */
    private Button boutonRaffraichir;
    /**
     * Le bouton pour charger plus de
     * scores d'utilisateurs pour afficher
     * un classement complet
     */
    private Button boutonVoirPlus;

    /**
     * Le layout contenant les légendes
     * des champs du championnat
     */
    private LinearLayout llLegendeChampLigne1;
    /**
     * Second row of the championship legend; its visibility is only set by
     * gererAffichageLegendeChampionnat, always together with the first row.
     */
    private LinearLayout llLegendeChampLigne2;

    /**
     * La boite de dialogue
     * de chargement
     */
    private BoiteDialogueChargement bdChargement = new BoiteDialogueChargement();

    /**
     * Les identifiants pour un championnat si on
     * affiche le classement des championnats
     */
    private String objIdChamp;
    /**
     * objIdChamp and nomChamp are read from the intent only in the championship branch of onStart,
     * so they stay null in the other modes; refresh and Voir plus pass objIdChamp to the
     * championship loader.
     */
    private String nomChamp;

    /**
     * Only wires views and the two button listeners; the mode flags are read later in onStart, and
     * the listeners read the fields at click time, so they always follow the mode set by the
     * latest onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_utilisateurs);

        this.vueListeUtilisateurs = findViewById(R.id.act_liste_utilisateur_rv);
        this.vueListeUtilisateurs.setLayoutManager(new LinearLayoutManager(this));

        this.progressBar = findViewById(R.id.act_liste_utilisateur_pb_chargement);

        this.llLegendeChampLigne1 = findViewById(R.id.act_list_utilisateurs_ll_legende_champ_ligne1);
        this.llLegendeChampLigne2 = findViewById(R.id.act_list_utilisateurs_ll_legende_champ_ligne2);

        this.boutonRaffraichir = findViewById(R.id.act_liste_utilisateur_bt_refresh);
        this.boutonRaffraichir.setOnClickListener(new View.OnClickListener() {
            /**
             * Cette méthode permet de relancer
             * la requête dans le cas où le joueur
             * a un problème de connexion sur son
             * téléphone lors de l'affichage de la liste
             * des utilisateurs
             */
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any loader runs; offline, the only effect is a
                // toast and nothing is cleared or requested.
                if (StickyAppConnectivityManager.connectionAvailable(ListeUtilisateurs.this)) {
                    if (!afficherClassement) {
                        chargerUtilisateurs();
                    } else {

                        if (!afficherClassementDeChampionnat) {
                            /**
                             * On se méfie que l'utilisateur peut avoir eu
                             * un problème/plantage de connexion donc il faut
                             * supprimer ce qu'on avait récupéré avant
                             */
                            resetClassement();
                            chargerClassement(afficherClassementEn1V1);
                        } else {
                            /**
                             * On se méfie que l'utilisateur peut avoir eu
                             * un problème/plantage de connexion donc il faut
                             * supprimer ce qu'on avait récupéré avant
                             */
                            resetClassement();
                            chargerClassementChampionnat(objIdChamp);
                        }
                    }
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(ListeUtilisateurs.this,
                            getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        });

        this.boutonVoirPlus = findViewById(R.id.act_liste_utilisateur_bt_voir_plus);
        this.boutonVoirPlus.setOnClickListener(new View.OnClickListener() {
            /**
             * Cette méthode permet de relancer la requête
             * en passant à la page de scores suivante
             */
            @Override
            public void onClick(View v) {
                if (StickyAppConnectivityManager.connectionAvailable(ListeUtilisateurs.this)) {
                    // The page is incremented before the call, so the loader starts at interval ×
                    // new page, and since the ranking list is not cleared the new rows are
                    // appended after the ones already shown; the button is only visible in ranking
                    // modes, set in onStart.
                    pageScoreACharger++;
                    if (!afficherClassementDeChampionnat) {
                        chargerClassement(afficherClassementEn1V1);
                    } else {
                        chargerClassementChampionnat(objIdChamp);
                    }
                } else {
                    StickyApp.afficherMessageParToastOnUIThread(ListeUtilisateurs.this,
                            getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        });

        // onStart never resets the page, so when the activity restarts with a ranking already
        // loaded it keeps the page reached so far.
        this.pageScoreACharger = 0;
    }

    /**
     * The mode is read again on every start; each branch then sets the title, the legend and Voir
     * plus visibility, and requests data only when its list is empty, otherwise it redisplays what
     * is already held.
     */
    @Override
    protected void onStart() {
        super.onStart();

        this.afficherClassement = getIntent().getBooleanExtra(EXTRA_AFFICHER_CLASSEMENT, false);
        this.afficherClassementEn1V1 = getIntent().getBooleanExtra(EXTRA_AFFICHER_CLASSEMENT_1V1, false);
        this.afficherClassementDeChampionnat = getIntent().getBooleanExtra(EXTRA_AFFICHER_CLASSEMENT_DE_CHAMP, false);
        TextView tvTitre = findViewById(R.id.act_liste_utilisateur_tv_titre);


        if (!afficherClassement) {
            this.gererAffichageLegendeChampionnat(false);
            tvTitre.setText(getResources().getString(R.string.act_liste_joueurs_titre));
            this.boutonVoirPlus.setVisibility(View.GONE);
            // On évite de recharger la liste si elle est déjà chargée
            if (this.listeUtilisateurs.size() == 0) {
                chargerUtilisateurs();
            } else {
                afficherListeUtilisateurs();
            }
        } else {
            if (!afficherClassementDeChampionnat) {
                this.gererAffichageLegendeChampionnat(false);
                tvTitre.setText(afficherClassementEn1V1 ?
                        getResources().getString(R.string.act_classement_joueurs_titre_1V1) :
                        getResources().getString(R.string.act_classement_joueurs_titre));
                this.boutonVoirPlus.setVisibility(View.VISIBLE);
                // On évite de recharger le classement s'il est déjà chargé
                if (this.listeUtilisateursPourClassement.size() == 0) {
                    chargerClassement(afficherClassementEn1V1);
                } else {
                    afficherListeUtilisateurs();
                }
            } else {
                this.gererAffichageLegendeChampionnat(true);
                this.objIdChamp = getIntent().getStringExtra(EXTRA_OBJID_CHAMP);
                this.nomChamp = getIntent().getStringExtra(EXTRA_NOM_CHAMP);
                // The title resource is a format pattern receiving the championship name taken
                // from the intent.
                tvTitre.setText(String.format(getResources().
                                getString(R.string.act_classement_joueurs_champpionnat_titre),
                        this.nomChamp));
                this.boutonVoirPlus.setVisibility(View.VISIBLE);
                // On évite de recharger le classement s'il est déjà chargé
                if (this.listeUtilisateursPourClassement.size() == 0) {
                    chargerClassementChampionnat(this.objIdChamp);
                } else {
                    afficherListeUtilisateurs();
                }
            }
        }
    }

    /**
     * Legends are shown only for the championship ranking; GONE rather than INVISIBLE makes them
     * take no space in the other modes.
     */
    private void gererAffichageLegendeChampionnat(boolean affichierLesLegendes) {
        if (affichierLesLegendes) {
            this.llLegendeChampLigne1.setVisibility(View.VISIBLE);
            this.llLegendeChampLigne2.setVisibility(View.VISIBLE);
        } else {
            this.llLegendeChampLigne1.setVisibility(View.GONE);
            this.llLegendeChampLigne2.setVisibility(View.GONE);
        }
    }

    /**
     * Both ranking loaders append starting at pageScoreACharger, so without going back to page
     * zero and clearing, a reload would add its rows after the stale ones or skip the first pages.
     */
    private void resetClassement() {
        this.pageScoreACharger = 0;
        this.listeUtilisateursPourClassement.clear();
    }

    /**
     * Runs the default Parse user query; unlike the ranking loaders it ignores pageScoreACharger
     * and replaces the list wholesale on success with clear then addAll.
     */
    private void chargerUtilisateurs() {
        progressBar.setVisibility(View.VISIBLE);
        this.boutonRaffraichir.setVisibility(View.GONE);
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                // The progress bar and refresh button are restored before the error check, so the
                // user can retry after a failure too.
                progressBar.setVisibility(View.GONE);
                boutonRaffraichir.setVisibility(View.VISIBLE);
                if (e == null) {
                    listeUtilisateurs.clear();
                    listeUtilisateurs.addAll(objects);
                    afficherListeUtilisateurs();
                } else {
                    // The error resource is a format pattern filled with the exception message.
                    String message = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListeUtilisateurs.this, message,
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Fait la requête vers Parse pour récupérer une page
     * du classement des joueurs (en un contre un ou non)
     */
    private void chargerClassement(boolean unContreUn) {
        progressBar.setVisibility(View.VISIBLE);
        this.boutonRaffraichir.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("versionCode", ((StickyApp) getApplication()).getVersionCode());
        params.put("page", pageScoreACharger);
        // The page is copied into a final local when the request is sent, so the callback numbers
        // the rows of the page actually requested even if pageScoreACharger changes before the
        // response arrives.
        final int pageDemandee = pageScoreACharger;
        params.put("unContreUn", unContreUn);
        ParseCloud.callFunctionInBackground("recupererScoresDesJoueurs", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, ParseException e) {
                progressBar.setVisibility(View.GONE);
                boutonRaffraichir.setVisibility(View.VISIBLE);
                if (e == null) {
                    // The payload sits under the "result" key; a null result only shows an
                    // unknown-error toast, leaving the list and the Voir plus state unchanged.
                    HashMap<String, Object> result = (HashMap<String, Object>) response.get("result");
                    if (result != null) {
                        int intervalleRecupJoueurs = (int) result.get("intervalleRecupJoueurs");
                        Boolean resteDesJoueurs = (Boolean) result.get("resteDesJoueurs");
                        // Voir plus is enabled only while the backend reports remaining players;
                        // the rows of this response are still added either way.
                        if (resteDesJoueurs.booleanValue()) {
                            boutonVoirPlus.setEnabled(true);
                        } else {
                            /**
                             * Il n'y a plus d'utilisateurs inscrit sur
                             * le backend, il faut désactiver le bouton
                             */
                            boutonVoirPlus.setEnabled(false);
                        }

                        /**
                         * Chaque clé (numéro de classement)
                         * correspond à un joueur
                         */
                        int numClassement = intervalleRecupJoueurs * pageDemandee;
                        // Keys are stringified zero-based ranks read from interval × page until
                        // the first missing one: with an interval of 20 and page 2 the keys "40",
                        // "41" and so on are read, and a gap stops the loop even if later keys
                        // exist.
                        while (result.containsKey("" + numClassement)) {
                            HashMap<String, String> utilisateurHashMap = (HashMap<String, String>) result.get("" + numClassement);
                            String idJoueur = utilisateurHashMap.get("idJoueur");
                            String nomJoueur = utilisateurHashMap.get("nomJoueur");
                            nomJoueur = UserInputValidator.decodeEscapedUserInput(nomJoueur);
                            // Every numeric field arrives as a String and is parsed here; a
                            // non-numeric value throws NumberFormatException inside the callback.
                            int scoreJoueur = Integer.parseInt(utilisateurHashMap.get("scoreJoueur"));
                            int scoreMaxJoueur = Integer.parseInt(utilisateurHashMap.get("scoreMaxJoueur"));
                            int classementPrecedent = Integer.parseInt(utilisateurHashMap.get("classementPrecedent"));
                            int scorePrecedent = Integer.parseInt(utilisateurHashMap.get("scorePrecedent"));
                            // The ranking response carries no turn duration, so 0 is stored for
                            // it.
                            Integer medianeDureeTourDeJeu = Integer.valueOf(0);
                            // Incremented before the Utilisateur is built, so the stored rank is
                            // one-based: key "40" becomes rank 41, and the next lookup uses "41".
                            numClassement++;
                            Utilisateur utilisateur = new Utilisateur(idJoueur, nomJoueur, medianeDureeTourDeJeu,
                                    scoreJoueur, scorePrecedent, scoreMaxJoueur, numClassement, classementPrecedent);
                            listeUtilisateursPourClassement.add(utilisateur);
                        }
                        // Redisplays the whole accumulated ranking, not only the page just
                        // received.
                        afficherListeUtilisateurs();
                    } else {
                        String message = getResources().getString(R.string.parse_erreur_indeterminee);
                        StickyApp.afficherMessageParToastOnUIThread(
                                ListeUtilisateurs.this,
                                message,
                                Toast.LENGTH_LONG);
                    }
                } else {
                    String message = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListeUtilisateurs.this, message,
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Fait la requête vers Parse pour charger le classement
     * des joueurs pour un championnat donné
     */
    private void chargerClassementChampionnat(String idChampionnat) {
        progressBar.setVisibility(View.VISIBLE);
        this.boutonRaffraichir.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("idChampionnat", idChampionnat);
        params.put("page", pageScoreACharger);
        // Same page snapshot as in chargerClassement, so the callback walks keys from the page
        // that was requested.
        final int pageDemandee = pageScoreACharger;
        params.put("versionCode", ((StickyApp) getApplication()).getVersionCode());
        ParseCloud.callFunctionInBackground("recupererClassementChampionnat", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, ParseException e) {
                progressBar.setVisibility(View.GONE);
                boutonRaffraichir.setVisibility(View.VISIBLE);
                if (e == null) {
                    HashMap<String, Object> result = (HashMap<String, Object>) response.get("result");
                    if (result != null) {
                        // The cast unboxes an Integer, so the interval must come back as a whole
                        // number for the key walk below.
                        int intervalleRecupJoueurs = (int) result.get("intervalleRecupJoueurs");
                        Boolean resteDesJoueurs = (Boolean) result.get("resteDesJoueurs");
                        if (resteDesJoueurs.booleanValue()) {
                            boutonVoirPlus.setEnabled(true);
                        } else {
                            /**
                             * Il n'y a plus d'utilisateurs inscrit sur
                             * le backend, il faut désactiver le bouton
                             */
                            boutonVoirPlus.setEnabled(false);
                        }
                        int numClassement = intervalleRecupJoueurs * pageDemandee;
                        // Unlike the global ranking, rows sit under a nested "classement" map and
                        // hold typed values, so they are cast to Number instead of parsed from
                        // strings.
                        HashMap<String, HashMap<String, Object>> classement =
                                (HashMap<String, HashMap<String, Object>>) result.get("classement");
                        // Same key walk from interval × page as in chargerClassement, but here the
                        // shown rank comes from each row's own "classement" value.
                        while (classement.containsKey("" + numClassement)) {
                            HashMap<String, Object> utilisateurHashMap = classement.get("" + numClassement);
                            String idJoueur = (String) utilisateurHashMap.get("idJoueur");
                            String nomJoueur = (String) utilisateurHashMap.get("nomJoueur");
                            nomJoueur = UserInputValidator.decodeEscapedUserInput(nomJoueur);
                            Number scoreJoueur = (Number) utilisateurHashMap.get("score");
                            Number tourCourant = (Number) utilisateurHashMap.get("tourCourant");
                            Number nbVictoires = (Number) utilisateurHashMap.get("nbVictoires");
                            Number nbPremMoities = (Number) utilisateurHashMap.get("nbPremMoities");
                            Number classementCourant = (Number) utilisateurHashMap.get("classement");
                            // Only advances the lookup key; unlike the global ranking it is not
                            // passed to the Utilisateur.
                            numClassement++;
                            Number nbParties = (Number) utilisateurHashMap.get("nbParties");
                            
                            // Built with the short constructor; setInfosChampionnat then adds
                            // rank, current round, wins, first-half counts and number of games.
                            Utilisateur utilisateur = new Utilisateur(idJoueur, nomJoueur, scoreJoueur);
                            // Pour les utilisateurs du championnat
                            utilisateur.setInfosChampionnat(classementCourant, tourCourant, nbVictoires, nbPremMoities, nbParties);
                            listeUtilisateursPourClassement.add(utilisateur);
                        }
                        afficherListeUtilisateurs();
                    } else {
                        String message = getResources().getString(R.string.parse_erreur_indeterminee);
                        StickyApp.afficherMessageParToastOnUIThread(
                                ListeUtilisateurs.this,
                                message,
                                Toast.LENGTH_LONG);
                    }
                } else {
                    String message = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListeUtilisateurs.this, message,
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Met à jour la liste d'utilisateurs que l'on essaie
     * d'afficher
     */
    private void afficherListeUtilisateurs() {
        // In list mode the Utilisateur rows are rebuilt from the ParseUser objects on each call,
        // so a redisplay after onStart reflects the stored users without a new query.
        if (!afficherClassement) {
            List<Utilisateur> liste = new ArrayList<>();
            for (ParseUser parseUser : listeUtilisateurs) {
                String nomUtil = parseUser.getUsername();
                nomUtil = UserInputValidator.decodeEscapedUserInput(nomUtil);
                Number dureeTourDeJeu = parseUser.getNumber("medianeDureeTourDeJeu");
                Number score = parseUser.getNumber("score");
                Number scoreMax = parseUser.getNumber("scoreMax");
                Number classementPrecedent = parseUser.getNumber("classementPrecedent");
                // The user table gives no previous score or current rank here, so -1 fills those
                // two constructor slots, which the ranking loader fills with scorePrecedent and
                // numClassement.
                liste.add(new Utilisateur(parseUser.getObjectId(), nomUtil,
                        dureeTourDeJeu, score, Integer.valueOf(-1), scoreMax, Integer.valueOf(-1),
                        classementPrecedent));
            }
            // Each adapter is created and attached once; later calls hand it the new list so the
            // RecyclerView keeps the same adapter across reloads.
            if (adapterListeUtilisateurs == null) {
                this.adapterListeUtilisateurs = new AdapterListeUtilisateurs(liste, this);
                this.vueListeUtilisateurs.setAdapter(adapterListeUtilisateurs);
            } else {
                this.adapterListeUtilisateurs.remplacerListeNomsUtilisateurs(liste);
            }
        } else {
            if (!afficherClassementDeChampionnat) {
                // The ranking adapters receive the field list itself, the same instance that later
                // pages are appended to and that resetClassement clears.
                List<Utilisateur> liste = listeUtilisateursPourClassement;
                if (adapterClassementUtilisateurs == null) {
                    this.adapterClassementUtilisateurs = new AdapterClassementUtilisateurs(liste, this);
                    this.vueListeUtilisateurs.setAdapter(adapterClassementUtilisateurs);
                } else {
                    this.adapterClassementUtilisateurs.remplacerListeClassementUtilisateurs(liste);
                }
            } else {
                // Classement de championnat
                List<Utilisateur> liste = listeUtilisateursPourClassement;
                if (adapterClassementUtilisateursChampionnat == null) {
                    this.adapterClassementUtilisateursChampionnat = new AdapterClassementUtilisateursChampionnat(liste, this);
                    this.vueListeUtilisateurs.setAdapter(adapterClassementUtilisateursChampionnat);
                } else {
                    this.adapterClassementUtilisateursChampionnat.remplacerListeClassementUtilisateurs(liste);
                }
            }
        }
    }

    /**
     * Charge le détail du nombre de points pour le
     * joueur passé en paramètre
     */
    void chargerDetailPointsPourJoueur(Resources resources, String idUtil, String nomJoueur) {
        this.bdChargement.afficherBDChargement(this, getResources().getString(
                R.string.chargement_points_joueur), isFinishing());
        HashMap<String, Object> params = new HashMap<>();
        params.put("idJoueur", idUtil);
        ParseCloud.callFunctionInBackground("recupererPointsJoueur", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, ParseException e) {
                // The loading dialog is hidden first in the callback, whatever the outcome, so it
                // never stays up after a failure.
                bdChargement.masquerBDChargement(isFinishing());
                if (e == null) {
                    // The backend reports its own outcome in an "error" integer, separate from the
                    // ParseException; codes other than the four checked below produce no message
                    // at all.
                    Integer error = (Integer) response.get("error");
                    if (error == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        HashMap<String, Object> result = (HashMap<String, Object>) response.get("result");
                        if (result != null) {
                            List<PointsPartie> detailPointsJoueurs = new ArrayList<>();
                            // Each entry of the result map is one game; the keys are ignored and
                            // rows follow the HashMap's iteration order.
                            Set<Map.Entry<String, Object>> entrySet = result.entrySet();
                            for (Map.Entry<String, Object> entree : entrySet) {
                                HashMap<String, Object> detailPartie = (HashMap<String, Object>) entree.getValue();
                                String nomPartie = (String) detailPartie.get("nomPartie");
                                String scoreActuel = (String) detailPartie.get("score");
                                // scoreInitial is cast to Integer directly, while the current
                                // score arrives as a String and is parsed with Integer.valueOf
                                // below; a non-numeric score throws NumberFormatException.
                                int scoreInitial = (Integer) detailPartie.get("scoreInitial");

                                PointsPartie pointsPartie = PointsPartie.PointsPartieBuilder.builder()
                                        .nom(UserInputValidator.decodeEscapedUserInput(nomPartie))
                                        .init(scoreInitial)
                                        .points(Integer.valueOf(scoreActuel))
                                        .build();

                                detailPointsJoueurs.add(pointsPartie);
                            }
                            // The resources passed in, not this activity's, label the dialog rows;
                            // nomJoueur is kept on the adapter and exposed by getNomJoueur.
                            AdapterPointsJoueur adapterPointsJoueur = new AdapterPointsJoueur(resources, nomJoueur, detailPointsJoueurs);
                            BoiteDialoguePointsJoueur boiteDialoguePointsJoueur = new BoiteDialoguePointsJoueur(ListeUtilisateurs.this);
                            boiteDialoguePointsJoueur.afficherBoiteDialogue(adapterPointsJoueur);
                        } else {
                            String message = getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(
                                    ListeUtilisateurs.this,
                                    message,
                                    Toast.LENGTH_LONG);
                        }
                    } else if (error == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS.getErrorCode()) {
                        // The known backend error codes use the short toast overload, unlike the
                        // long toasts used for transport errors and a missing result.
                        String message = getResources().getString(R.string.parse_erreur_joueur_n_existe_pas);
                        StickyApp.afficherMessageParToastOnUIThread(
                                ListeUtilisateurs.this,
                                message);
                    } else if (error == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_PAS_DE_POINT_SAUVEGARDE.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_pas_de_point_pour_joueur);
                        StickyApp.afficherMessageParToastOnUIThread(
                                ListeUtilisateurs.this,
                                message);
                    } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                        String message = getResources().getString(R.string.parse_erreur_partie_inexistante);
                        StickyApp.afficherMessageParToastOnUIThread(
                                ListeUtilisateurs.this,
                                message);
                    }
                } else {
                    String message = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListeUtilisateurs.this, message,
                            Toast.LENGTH_LONG);
                }
            }
        });
    }
}
