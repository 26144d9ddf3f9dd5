/*
 * Runs the scroll shop screen: it fetches the player's gold balance and each scroll's price, stock
 * and owned count from the cloud function recupererDetailsParchemins, then fills a RecyclerView
 * through AdapterParchemin. The adapter receives this activity, and demarrerAchatParchemin is the
 * public entry point for a purchase. That method checks locally whether the purchase is possible
 * and asks for confirmation; on acceptance, acheterParchemin calls the cloud function
 * acheterParchemin. Both cloud callbacks update the shared balance field, the list of id/details
 * pairs the adapter was built with, and the cached player data in InfosJoueur, with a loading
 * dialog shown around each request. The fetch runs on every onStart and on each press of the
 * refresh button.
 */
package com.alvabex.fantasyracing.activities.cloud.achats;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.utils.BoiteDialogueChargement;
import com.alvabex.fantasyracing.activities.utils.DialogBuilderUtil;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Echoppe extends AppCompatActivity {

    /**
     * One loading-dialog helper is reused by both cloud requests; each request shows it before the
     * call and hides it at the end of its callback, whatever the outcome.
     */
    private final BoiteDialogueChargement bdChargement = new BoiteDialogueChargement();
    /**
     * Last balance received from the server, used both for display and for the local affordability
     * check; it is 0 until the first fetch returns and is set only by the two cloud callbacks.
     */
    private int soldeJoueur;
    private TextView tvSolde;
    private AdapterParchemin adapterParchemin;
    /**
     * This is the list instance handed to the adapter in onCreate; the fetch clears and refills it
     * in place and a purchase edits its entries in place, so it is never reassigned.
     */
    private List<Pair<Integer,DetailsParchemin>> listeCouplesIdsParcheminDetails;

    /**
     * Id of the scroll the confirmation dialog is about; set in demarrerAchatParchemin and read by
     * acheterParchemin and its callback, so it must still hold the same id when that callback
     * runs.
     */
    private int idParcheminEnAchat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echoppe);

        tvSolde = findViewById(R.id.act_echoppe_tv_solde);

        RecyclerView rv = findViewById(R.id.act_echoppe_rv);
        // The list is created before the adapter so the adapter is built around the same instance
        // that later updates fill.
        listeCouplesIdsParcheminDetails = new ArrayList<>();
        adapterParchemin = new AdapterParchemin(this, listeCouplesIdsParcheminDetails, this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapterParchemin);

        Button button_rafraichir = findViewById(R.id.act_echoppe_bt_rafraichir);
        button_rafraichir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reruns the full fetch, which replaces both the list and the balance.
                recupererInfosParchemins();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate reloads the data each time the screen becomes
        // visible again, not only on first creation.
        recupererInfosParchemins();
    }

    /**
     * Applique le solde du joueur à la TextView correspondante.
     */
    private void majTextViewSolde()
    {
        // The string resource is a format pattern that receives soldeJoueur as its argument, so a
        // balance of 150 is inserted into that localized text.
        String texte_solde = String.format(getResources().getString(R.string.act_echoppe_solde), soldeJoueur);
        tvSolde.setText(texte_solde);
    }

    /**
     * Demande confirmation avant d'envoyer la demande d'achat d'un parchemin.
     * @param idParchemin L'identifiant du parchemin à acheter.
     * @param prix Le prix du parchemin.
     * @param nbDispo Le nombre de parchemins disponibles à l'achat.
     */
    public void demarrerAchatParchemin(int idParchemin, int prix, int nbDispo)
    {
        // Runs only when the player accepts the confirmation; connectivity is checked at click
        // time, so when offline no request or loading dialog starts and a toast is shown instead.
        DialogInterface.OnClickListener ecouteurAchat = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(StickyAppConnectivityManager.connectionAvailable(Echoppe.this)) {
                    acheterParchemin();
                }
                else {
                    StickyApp.afficherMessageParToastOnUIThread(Echoppe.this,
                                                                getResources().getString(R.string.erreur_pas_de_connexion));
                }
            }
        };

        // Stored before any dialog is built because acheterParchemin takes no parameter and reads
        // the id from this field.
        idParcheminEnAchat = idParchemin;
        // getFromId returns null for an id that no enum constant declares, so the caller must pass
        // an id from InfosParchemins.
        InfosParchemins infos = InfosParchemins.getFromId(idParcheminEnAchat);
        String nom = getResources().getString(infos.getResIdNom());
        String desc = getResources().getString(infos.getResIdDesc());

        String texte_oui = getResources().getString(R.string.oui);
        String texte_ok = getResources().getString(R.string.ok);
        String texte_non = getResources().getString(R.string.non);

        // This check is local only; the purchase callback still handles the server's not-available
        // and not-enough-gold codes in case the data changed since the last fetch.
        if(prix > soldeJoueur || nbDispo == 0) {
            Dialog bd;

            // Out of stock takes priority: with nbDispo 0, price 50 and balance 20, only the
            // out-of-stock dialog appears, not the gold one.
            if(nbDispo == 0) {
                bd = DialogBuilderUtil.creerBoiteDialogue(this, getResources().getString(R.string.act_echoppe_bd_achat_parchemin_pas_de_stock_titre),
                                                          getResources().getString(R.string.act_echoppe_bd_achat_parchemin_pas_de_stock_corps),
                                                          texte_ok,
                                                          DialogBuilderUtil.bdDefaultListener,
                                                          DialogBuilderUtil.bdDefaultCancelListener).create();
            }
            else {
                // Not enough gold: the body receives the lower-cased name, the price and the
                // current balance, e.g. price 50 against balance 20.
                bd = DialogBuilderUtil.creerBoiteDialogue(this, getResources().getString(R.string.act_echoppe_bd_achat_parchemin_pas_assez_dor_titre),
                                                          String.format(getResources().getString(R.string.act_echoppe_bd_achat_parchemin_pas_assez_dor_corps),
                                                          nom.toLowerCase(), prix, soldeJoueur),
                                                          texte_ok,
                                                          DialogBuilderUtil.bdDefaultListener,
                                                          DialogBuilderUtil.bdDefaultCancelListener).create();
            }

            bd.show();
        }
        else {
            String titre = getResources().getString(R.string.act_echoppe_bd_achat_parchemin_titre);

            String corps = String.format(getResources().getString(R.string.act_echoppe_bd_achat_parchemin_corps),
                    nom.toLowerCase(), prix, soldeJoueur, desc);

            // Two-button dialog where only the yes button carries ecouteurAchat; no and cancel get
            // the shared default listeners instead.
            Dialog bd = DialogBuilderUtil.creerBoiteDialogue(this, titre, corps, texte_oui, texte_non,
                    ecouteurAchat,
                    DialogBuilderUtil.bdDefaultListener,
                    DialogBuilderUtil.bdDefaultCancelListener).create();

            bd.show();
        }
    }

    /**
     * Appelle la fonction Cloud acheterParchemin et affiche le résultat de la transaction.
     */
    private void acheterParchemin()
    {
        // Shown before the request and hidden at the end of the callback in every branch.
        bdChargement.afficherBDChargement(this, getResources().getString(R.string.chargement), isFinishing());

        HashMap<String,Object> parametres = new HashMap<>();
        // Parameters carry the player's object id, the app version code and the scroll id; the
        // answer is a map with an integer error code and a result map.
        parametres.put("acheterParchemin", ParseUser.getCurrentUser().getObjectId());
        parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());

        if(ParseUser.getCurrentUser()!=null) {
            parametres.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        }

        parametres.put("idParchemin", idParcheminEnAchat);

        // Only when "error" equals NO_ERROR and "result" is present are the new owned count,
        // remaining stock and new balance read.
        ParseCloud.callFunctionInBackground("acheterParchemin", parametres, new FunctionCallback<HashMap>() {
            public void done(HashMap retour_hdm, ParseException e) {
                if (e == null) {
                    Integer errorCode = (Integer) retour_hdm.get("error");
                    HashMap<String,Object> result = (HashMap) retour_hdm.get("result");

                    if(errorCode == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        if(result != null) {
                            Number NbParchemin = (Number) result.get("nbParchemins");
                            Number NbDisponibles = (Number) result.get("nbDispos");
                            Number soldePostAchat = (Number) result.get("nvSolde");

                            // The server's balance replaces the local one, so the screen shows the
                            // value after purchase rather than a locally computed subtraction.
                            soldeJoueur = soldePostAchat.intValue();
                            majTextViewSolde();

                            // j ends as the index of the pair whose id matches the bought scroll,
                            // and that index is the row passed to notifyItemChanged so only that
                            // row is redrawn.
                            int j = 0;
                            for(Pair<Integer, DetailsParchemin> couple : listeCouplesIdsParcheminDetails) {
                                if(couple.first == idParcheminEnAchat) {
                                    couple.second.setNbDispo(NbDisponibles.intValue());
                                    couple.second.setNbPossede(NbParchemin.intValue());
                                    break;
                                }
                                j++;
                            }
                            adapterParchemin.notifyItemChanged(j);

                            // The cached balance is overwritten with the server's post-purchase
                            // value so InfosJoueur matches the answer.
                            InfosJoueur.majSoldeJoueur(ParseUser.getCurrentUser().getObjectId(),
                                                       soldePostAchat.intValue());

                            // The cached owned-scrolls data is a JSON object keyed by the scroll
                            // id as a string, e.g. key "3" set to 2 after buying a second
                            // ParcheminPointu; it is updated only if a cached object exists.
                            JSONObject pparcheminsPossedes = InfosJoueur.getJSONParcheminsPossedes(ParseUser.getCurrentUser().getObjectId());
                            if(pparcheminsPossedes != null) {
                                try {
                                    pparcheminsPossedes.put(String.valueOf(idParcheminEnAchat), NbParchemin.intValue());
                                }
                                catch (JSONException jsonException) {
                                    // A failed put is reported to Crashlytics with the id and
                                    // count, and the object is still written back afterwards.
                                    FirebaseCrashlytics.getInstance().recordException(new Exception("Echoppe::acheterParchemin() échec de maj des InfosJoueur, tentative de put " + idParcheminEnAchat + ", " + NbParchemin.intValue()));
                                }
                                InfosJoueur.majParcheminsPossede(ParseUser.getCurrentUser().getObjectId(), pparcheminsPossedes.toString());
                            }

                            String titre = getResources().getString(R.string.act_echoppe_bd_parchemin_achete_titre);
                            // The confirmation shows the owned count and new balance as returned
                            // by the server.
                            String corps = String.format(getResources().getString(R.string.act_echoppe_bd_parchemin_achete_corps),
                                                         NbParchemin.intValue(), soldePostAchat.intValue());
                            String texte_ok = getResources().getString(R.string.ok);

                            Dialog bd = DialogBuilderUtil.creerBoiteDialogue(Echoppe.this, titre, corps, texte_ok,
                                                                             DialogBuilderUtil.bdDefaultListener,
                                                                             DialogBuilderUtil.bdDefaultCancelListener).create();
                            bd.show();
                        }
                        else {
                            StickyApp.afficherMessageParToastOnUIThread(Echoppe.this,
                                                                        getResources().getString(R.string.parse_erreur_indeterminee),
                                                                        Toast.LENGTH_LONG);
                        }
                    }
                    else {
                        // Each known error code maps to its own toast; any other non-zero code
                        // shows nothing apart from hiding the loading dialog.
                        if (errorCode == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS.getErrorCode()) {
                            //Le joueur n'existe pas côté serveur.
                            StickyApp.afficherMessageParToastOnUIThread(Echoppe.this,
                                                                        getResources().getString(R.string.parse_erreur_joueur_n_existe_pas),
                                                                        Toast.LENGTH_LONG);
                        }
                        else if(errorCode == ParseUtils.FantasyRacingErrorCode.PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS.getErrorCode()) {
                            //L'utilisateur a essayé d'acheter un parchemin qui n'existe pas.
                            StickyApp.afficherMessageParToastOnUIThread(Echoppe.this,
                                                                        getResources().getString(R.string.parse_erreur_parchemin_nexistepas),
                                                                        Toast.LENGTH_LONG);
                        }
                        else if(errorCode == ParseUtils.FantasyRacingErrorCode.PARCHEMIN_ERREUR_PARCHEMIN_NON_DISPO.getErrorCode()) {
                            //Ce parchemin n'est plus disponible.
                            StickyApp.afficherMessageParToastOnUIThread(Echoppe.this,
                                                                        getResources().getString(R.string.parse_erreur_parchemin_plusdispo),
                                                                        Toast.LENGTH_LONG);
                        }
                        else if(errorCode == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_PAS_ASSEZ_DOR.getErrorCode()) {
                            //Le solde du joueur n'est pas suffisant pour cet achat.
                            StickyApp.afficherMessageParToastOnUIThread(Echoppe.this,
                                                                        getResources().getString(R.string.parse_erreur_parchemin_pas_assez_dor),
                                                                        Toast.LENGTH_LONG);
                        }
                    }
                }
                else {
                    // Request-level failure: the exception message is inserted into the generic
                    // error string.
                    String text_erreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(Echoppe.this, text_erreur, Toast.LENGTH_LONG);
                }
                // Reached in every branch, so the loading dialog is hidden after success, server
                // error or request failure alike.
                bdChargement.masquerBDChargement(isFinishing());
            }
        });
    }

    /**
     * Récupère les informations (solde du joueur, description, prix, nombre de parchemins
     * disponibles et possédés) sur les parchemins à l'achat et appelle la fonction majAdapter()
     * pour rafraîchir la liste.
     */
    private void recupererInfosParchemins()
    {
        // Same loading-dialog pattern as acheterParchemin, shown here before the request and
        // hidden at the end of the callback.
        bdChargement.afficherBDChargement(this, getResources().getString(R.string.chargement), isFinishing());

        HashMap<String,Object> parametres = new HashMap<>();
        parametres.put("recupererDetailsParchemins", ParseUser.getCurrentUser().getObjectId());
        parametres.put("versionCode", ((StickyApp) getApplication()).getVersionCode());

        if(ParseUser.getCurrentUser()!=null) {
            parametres.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        }

        // The result map holds one entry per scroll on sale, keyed by its id as a string, plus
        // "POs" for the balance and "parchemins" for the owned-scrolls string.
        ParseCloud.callFunctionInBackground("recupererDetailsParchemins", parametres, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap retour_hdm, ParseException e) {
                if(e == null) {
                    Integer errorCode = (Integer) retour_hdm.get("error");
                    HashMap<String,Object> result = (HashMap)retour_hdm.get("result");

                    if(errorCode == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        if(result != null) {
                            // Cleared only once a successful result arrives, so a failed refresh
                            // leaves the previous list on screen.
                            listeCouplesIdsParcheminDetails.clear();

                            // Iterating over the enum rather than the result keys keeps the list
                            // in declaration order and skips ids the app does not declare.
                            for(InfosParchemins parchemin : InfosParchemins.values()) {
                                if(result.containsKey(String.valueOf(parchemin.getId()))) {
                                    HashMap<String,Object> dispos = (HashMap<String,Object>) result.get(String.valueOf(parchemin.getId()));

                                    Number prix = (Number) dispos.get("prix");
                                    Number nbDispos = (Number) dispos.get("nbDispos");
                                    Number nbPossede = (Number) dispos.get("nbPossede");

                                    Number pourcentageReduc = 0;
                                    Number prixPromo = 0;
                                    Number timestampFin = 0;
                                    String nomFr = null;
                                    String nomEn = null;

                                    // Discount fields are read only when "reductionPct" is
                                    // present; otherwise percent, promo price and end time stay 0.
                                    if(dispos.containsKey("reductionPct")) {
                                        pourcentageReduc = (Number) dispos.get("reductionPct");
                                        prixPromo = (Number) dispos.get("prixPromo");
                                        timestampFin = (Number) dispos.get("fin");
                                        nomFr = (String) dispos.get("nom_fr");
                                        nomEn = (String) dispos.get("nom_en");
                                    }

                                    // Name, description and image come from local resources
                                    // through the enum constant, while prices and counts come from
                                    // the server.
                                    DetailsParchemin details = new DetailsParchemin(parchemin.getId(),
                                                                                    getResources().getString(parchemin.getResIdNom()),
                                                                                    getResources().getString(parchemin.getResIdDesc()),
                                                                                    prix.intValue(),
                                                                                    prixPromo.intValue(),
                                                                                    pourcentageReduc.intValue(),
                                                                                    timestampFin.longValue(),
                                                                                    nbDispos.intValue(),
                                                                                    nbPossede.intValue(),
                                                                                    parchemin.getResIdImage());

                                    listeCouplesIdsParcheminDetails.add(new Pair(parchemin.getId(), details));
                                }
                            }

                            // "POs" is read as a Number and truncated by intValue, so a value like
                            // 120.7 becomes 120.
                            soldeJoueur = ((Number)result.get("POs")).intValue();

                            String parcheminsPossedes = (String)result.get("parchemins");

                            // The cache receives the server's balance and the owned-scrolls string
                            // exactly as returned.
                            InfosJoueur.majSoldeJoueur(ParseUser.getCurrentUser().getObjectId(), soldeJoueur);
                            InfosJoueur.majParcheminsPossede(ParseUser.getCurrentUser().getObjectId(), parcheminsPossedes);

                            majTextViewSolde();
                            // The balance text is updated first, then the adapter is given the
                            // refilled list.
                            majAdapter();
                        }
                        else {
                            StickyApp.afficherMessageParToastOnUIThread(Echoppe.this,
                                                                        getResources().getString(R.string.parse_erreur_indeterminee),
                                                                        Toast.LENGTH_LONG);
                        }
                    }
                    else {
                        // Only the no-scroll-on-sale code gets a toast here, reusing the
                        // unknown-scroll message; the list keeps its previous content.
                        if(errorCode == ParseUtils.FantasyRacingErrorCode.PARCHEMIN_ERREUR_AUCUN_DISPO.getErrorCode()) {
                            //Aucun parchemin n'est en cours de vente.
                            StickyApp.afficherMessageParToastOnUIThread(Echoppe.this,
                                                                        getResources().getString(R.string.parse_erreur_parchemin_nexistepas));
                        }
                    }
                }
                else {
                    String text_erreur = String.format(getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(Echoppe.this, text_erreur, Toast.LENGTH_LONG);
                }
                bdChargement.masquerBDChargement(isFinishing());
            }
        });
    }

    /**
     * Appelle l'adapter pour mettre à jour la liste des parchemins à l'achat et les informations
     * y étant associées.
     */
    private void majAdapter()
    {
        // Called after the fetch refills listeCouplesIdsParcheminDetails, the same instance the
        // adapter was constructed with.
        adapterParchemin.remplacerListeParchemins(listeCouplesIdsParcheminDetails);
    }
}
