package com.alvabex.fantasyracing.moteurgraphique.jeu;
import android.graphics.Rect;
import android.renderscript.Float2;
import android.util.Log;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.CallbackCloudFunction;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiverListener;
import com.alvabex.fantasyracing.globalreceivers.ConnectivityChangeListener;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.ScoreEquipeV47Plus;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurdejeu.MoteurDeJeu;
import com.alvabex.fantasyracing.moteurgraphique.camera.CameraScroll;
import com.alvabex.fantasyracing.moteurgraphique.camera.interfaces.DeplacementCameraListener;
import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.ConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.jeu.interfaces.TourDeJeuListener;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces.LanceurDesListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces.AnimationsGestionnaireSpritesObjetsListener;
import com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces.SelectionObjetListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.SelectionCasesListener;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.TypeInfobulle;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.interaction.GestionnaireRecupProchaineCI;
import com.jalnoza.justweengine.drawable.Sprite.BaseSub;
import com.jalnoza.justweengine.engine.GameTextPrinter;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.engine.SimpleEngine;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Graphic engine that draws the info lines and the contextual console, and queues requests to show
 * or hide contextual info. Drawing is done under lockUpdateDraw and stops once
 * enCoursDeDestruction is set.
 */
public class MoteurGraphique extends SimpleEngine implements
        ConnectivityChangeListener,
        DeplacementCameraListener,
        TourDeJeuListener,
        SelectionCasesListener,
        LanceurDesListener,
        SelectionObjetListener,
        AnimationsGestionnaireSpritesObjetsListener,
        LiveQueryReceiverListener,
        CallbackCloudFunction {

    /**
     * Once true, drawing stops. The game-engine accessors also stop calling moteurDeJeu and return
     * neutral values instead: false, 0, an empty list, null or a new score.
     */
    boolean enCoursDeDestruction = false;

    //Caméra
    CameraScroll cameraScroll;

    private final Object lockUpdateDraw = new Objet();
    ConsoleContextuelle consoleContextuelle;
    InfosTourCourant infosTourCourant;

    //Séquençage tour de jeu
    SequencementTourDeJeu sequencementTourDeJeu;

    /**
     * The value -1 means no request is set. While one of these three ids is set,
     * masquerInfoscontextuelles does not queue a hide for the matching detail type.
     */
    long afficherInfosContextuelleJoueurId = -1;
    long afficherInfosContextuelleEquipeJoueurId = -1;
    long afficherInfosContextuelleEquipeId = -1;
    int deltaclassementInfosContextuelleJoueurAAfficher = 0;
    int deltaclassementInfosContextuelleEquipeAAfficher = 0;
    boolean affichageInfosContextuellesManuel = false;

    /**
     * Null until the first draw builds the text. After that it is reused for every frame.
     */
    String infosRepopObjets = null;

    //Infos contextuelles en attente de masquage
    List<InfosContextuelles> infosContextuellesAMasquer = new ArrayList<>();
    /**
     * Bubble lists taken over from a pending hide that was cancelled by a show of the same type.
     */
    List<List<Pair<SPoint, TypeInfobulle>>> listeInfosbullesAMasquer = new ArrayList<>();

    //Infos contextuelles en attente d'affichage
    List<Pair<InfosContextuelles, Boolean>> infosContextuellesAAfficher = new ArrayList<>();

    boolean partieCouranteEstEnLigne;

    private GestionnaireRecupProchaineCI gestionnaireRecupProchaineCI;

    //Mesures des textes d'infos (-1 = à mesurer)
    Float2 mesureInfosNomPartie = new Float2(-1, -1);
    /**
     * An x of -1 means the text still has to be measured. The next draw then measures it instead
     * of doing a plain draw.
     */
    Float2 mesureInfosTourDeJeu = new Float2(-1, -1);
    Float2 mesureInfosRepopObj = new Float2(-1, -1);

    //Position verticale des lignes d'infos
    int posYLigne1Infos = 250;
    /**
     * Vertical step between info lines. It is also how far posYLigne1Infos moves down each time a
     * line overlaps the top cutout.
     */
    int hauteurLigne = 50;
    /**
     * Added only to the Y of plain draws. Measuring draws do not use it.
     */
    int deltaYMenu = 0;
    GameTextPrinter printerTourDeJeu;
    TemporisationReplayUtilitaire temporisationReplayUtilitaire;
    private MoteurDeJeu moteurDeJeu;

    @Override
    protected void drawAfterSprite() {
        // The whole frame is drawn under the lock, and nothing is drawn once destruction has
        // started.
        synchronized (lockUpdateDraw) {
            if (!enCoursDeDestruction) {

                // Tours de réapparition des objets, calculés une seule fois
                if (infosRepopObjets == null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("🎁 : ");
                    for (long leTour : moteurDeJeu.recupererToursRepopObjets()) {
                        builder.append(leTour).append(" - ");
                    }
                    // Drops the trailing " - ". For example, tours 3 and 7 give "🎁 : 3 - 7". With
                    // no tours, 5 chars minus 3 keeps only the emoji's two UTF-16 chars.
                    infosRepopObjets = builder.substring(0, builder.length() - 3);
                }

                // The name line is skipped entirely while the game has no name.
                if (moteurDeJeu.getNomPartie() != null) {

                    // Mesure si 1ère itération. Idem juste après pour infos Repop
                    if (mesureInfosNomPartie.x == -1) {
                        // Measuring draw on the first pass. The returned size is kept so later
                        // frames do a plain draw.
                        mesureInfosNomPartie = printerTourDeJeu.drawText(moteurDeJeu.getNomPartie(), 10, posYLigne1Infos, UIdefaultData.screenWidth, true, true);
                        //1st - Le texte ne doit pas être affiché sous la zone de coupe
                        if (new Rect(10, posYLigne1Infos, (int) (10 + mesureInfosTourDeJeu.x), (int) (posYLigne1Infos + mesureInfosTourDeJeu.y)).intersect(
                                new Rect(UIdefaultData.topCutoutPosX, UIdefaultData.topCutoutPosY, UIdefaultData.topCutoutPosX + UIdefaultData.topCutoutWidth, UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutHeight))) {
                            //2nd - Le décalage doit être appliqué car il y a un intersections
                            posYLigne1Infos += hauteurLigne;
                            //3rd - Les coordonnées doivent être remesurées
                            mesureInfosNomPartie = new Float2(-1, -1);
                        }
                    } else {
                        // Plain draw at the line position, which may have been shifted, plus the
                        // menu offset.
                        printerTourDeJeu.drawText(moteurDeJeu.getNomPartie(), 10, posYLigne1Infos + deltaYMenu);
                    }
                }

                //Idem pour stat repop
                if (mesureInfosRepopObj.x == -1) {
                    // The repop line is measured two line heights below the first line. If it
                    // overlaps the cutout, the line moves down and both measures are reset. That
                    // makes the next frame measure again at the new position, and this repeats
                    // until there is no overlap.
                    mesureInfosRepopObj = printerTourDeJeu.drawText(infosRepopObjets, 10, posYLigne1Infos + hauteurLigne * 2, UIdefaultData.screenWidth, true, true);
                    //1st - Le texte ne doit pas être affiché sous la zone de coupe
                    if (new Rect(10, posYLigne1Infos, (int) (10 + mesureInfosRepopObj.x), (int) (posYLigne1Infos + mesureInfosRepopObj.y)).intersect(
                            new Rect(UIdefaultData.topCutoutPosX, UIdefaultData.topCutoutPosY, UIdefaultData.topCutoutPosX + UIdefaultData.topCutoutWidth, UIdefaultData.topCutoutPosY + UIdefaultData.topCutoutHeight))) {
                        //2nd - Le décalage doit être appliqué car il y a un intersections
                        posYLigne1Infos += hauteurLigne;
                        //3rd - Les coordonnées doivent être remesurées
                        mesureInfosTourDeJeu = new Float2(-1, -1);
                        //4th - L'hypothèse des calculs est fausse => elles doivent être invalidées
                        mesureInfosRepopObj = new Float2(-1, -1);
                    }
                } else {
                    // Plain draw once the repop text has a measured size.
                    printerTourDeJeu.drawText(infosRepopObjets, 10, posYLigne1Infos + hauteurLigne + deltaYMenu);
                }

                // Console contextuelle
                consoleContextuelle.draw();
            }
        }
    }

    /**
     * Infos contextuelles
     */
    public void afficherInfoscontextuelles(InfosContextuelles infosContextuelles, boolean masquerPrecedentes) {
        //On store uniquement l'infobulle pour allocation ensuite
        infosContextuellesAAfficher.add(new Pair<>(infosContextuelles, masquerPrecedentes));

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            // The show request is only queued here. A pending hide of the same type is cancelled
            // and its bubbles are moved to listeInfosbullesAMasquer. Only the first match is
            // cancelled, so duplicates of that type stay queued.
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(infosContextuelles.getTypeInformations())) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            // Removal happens after the loop, because removing inside the for-each would throw
            // ConcurrentModificationException.
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Queues a hide. For DetailsJoueurs it is not queued while a player detail id is set, and for
     * DetailsEquipe while either team id is set.
     */
    public void masquerInfoscontextuelles(InfosContextuelles infosContextuelles) {
        //A masquer si ce n'est pas ce que je viens d'afficher
        if ((infosContextuellesAAfficher.isEmpty() || !infosContextuellesAAfficher.contains(infosContextuelles.getTypeInformations())) &&
                (afficherInfosContextuelleJoueurId == -1 || !infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs)) &&
                (afficherInfosContextuelleEquipeJoueurId == -1 || !infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe)) &&
                (afficherInfosContextuelleEquipeId == -1 || !infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe))) {
            infosContextuellesAMasquer.add(infosContextuelles);
        }
    }

    /**
     * Records the team-from-player request and cancels the first pending DetailsEquipe hide. The
     * rank delta is stored in deltaclassementInfosContextuelleJoueurAAfficher.
     */
    public void afficherInfoscontextuellesEquipeDepuisJoueur(long joueurId, int deltaClassementRecherche, boolean affichageInfosContextuellesManuel) {
        afficherInfosContextuelleEquipeJoueurId = joueurId;
        deltaclassementInfosContextuelleJoueurAAfficher = deltaClassementRecherche;
        this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * The afficherInfosEquipe argument is stored as the manual-display flag. Like the others, this
     * cancels the first pending DetailsEquipe hide.
     */
    public void afficherInfoscontextuellesEquipe(long equipeId, boolean afficherInfosEquipe, int indexEquipe) {
        afficherInfosContextuelleEquipeId = equipeId;
        affichageInfosContextuellesManuel = afficherInfosEquipe;
        deltaclassementInfosContextuelleEquipeAAfficher = indexEquipe;
        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Same as the overload with a rank delta, except that the delta field is left untouched and
     * keeps its previous value.
     */
    public void afficherInfoscontextuellesEquipeDepuisJoueur(long joueurId, boolean affichageInfosContextuellesManuel) {
        afficherInfosContextuelleEquipeJoueurId = joueurId;
        this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Records the player detail request with its rank index and cancels the first pending
     * DetailsJoueurs hide.
     */
    public void afficherInfoscontextuellesJoueur(long joueurId, int indexJoueur, boolean affichageInfosContextuellesManuel) {
        afficherInfosContextuelleJoueurId = joueurId;
        deltaclassementInfosContextuelleJoueurAAfficher = indexJoueur;
        this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    /**
     * Same as the overload with an index, except that the player rank delta keeps its previous
     * value.
     */
    public void afficherInfoscontextuellesJoueur(long joueurCourant, boolean affichageInfosContextuellesManuel) {
        afficherInfosContextuelleJoueurId = joueurCourant;
        this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

        //Libération : Ne pas masquer si l'on doit afficher le même type
        if (!infosContextuellesAMasquer.isEmpty()) {
            int i = 0;
            int index = -1;
            for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs)) {
                    listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                infosContextuellesAMasquer.remove(index);
            }
        }
    }

    public void afficherInfoscontextuellesJoueurSiConsolecontextuelleAffichee(long joueurId, boolean affichageInfosContextuellesManuel) {
        // Does nothing at all, not even recording the id, unless the console state is Affiche.
        if (consoleContextuelle.getEtatAffichageElementIHM() == EtatAffichageElementIHM.Affiche) {

            afficherInfosContextuelleJoueurId = joueurId;
            this.affichageInfosContextuellesManuel = affichageInfosContextuellesManuel;

            //Libération : Ne pas masquer si l'on doit afficher le même type
            if (!infosContextuellesAMasquer.isEmpty()) {
                int i = 0;
                int index = -1;
                for (InfosContextuelles infosContextuellesAMasquer : infosContextuellesAMasquer) {
                    if (infosContextuellesAMasquer.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs)) {
                        listeInfosbullesAMasquer.add(infosContextuellesAMasquer.getListeInfobulles());
                        index = i;
                        break;
                    }
                    i++;
                }
                if (index != -1) {
                    infosContextuellesAMasquer.remove(index);
                }
            }
        }
    }

    /**
     * During destruction, traps are never reported as ignored.
     */
    public boolean joueurIgnorePiegeSurCase(long joueurId, SPoint pieges) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.joueurIgnorePiegeSurCase(joueurId, pieges);
        } else {
            return false;
        }
    }

    public AbstractScoreEquipe getScoreEquipeDepuisJoueur(long joueurId) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getScoreEquipeDepuisJoueur(joueurId);
        } else {
            // During destruction, a score built with 1 is returned instead of null, so callers can
            // still read it.
            return new ScoreEquipeV47Plus(1);
        }
    }

    public AbstractScoreEquipe getScoreEquipe(long equipeId){
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getScoreEquipe(equipeId);
        } else {
            // The cast keeps only the low 32 bits of the id.
            return new ScoreEquipeV47Plus((int) equipeId);
        }
    }

    public List<Objet> getListeObjetsJoueur(Joueur joueur, boolean inclureInactif) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getListeObjetsJoueur(joueur, inclureInactif);
        } else {
            // The list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    public int compterObjet(Joueur joueur, Objet.TypeObjet typeObjet, boolean inclureInactif) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.compterObjet(joueur, typeObjet, inclureInactif);
        } else {
            return 0;
        }
    }

    public InfosContextuelles getInfosContextuelleObstacle(TypeObstacle.NomObstacle typeObstacle, SPoint spointObstacle) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getInfosContextuelleObstacle(typeObstacle, spointObstacle);
        } else {
            // Null during destruction, so callers must handle a missing result.
            return null;
        }
    }

    public InfosContextuelles getInfosContextuellesJoueur(long joueurId) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getInfosContextuelleDetailsJoueur(joueurId);
        } else {
            return null;
        }
    }

    /**
     * @param joueurId - Id du joueur dont on souhaite récupérer les informations d'équipes
     */
    public InfosContextuelles getInfosContextuellesEquipe(long joueurId) {
        if (!enCoursDeDestruction) {
            return moteurDeJeu.getInfosContextuelleDetailsEquipeDepuisJoueur(joueurId);
        } else {
            return null;
        }
    }

    public InfosTourCourant getInfosTourCourant() {
        return infosTourCourant;
    }

    /**
     * Runs only for an online game, and only when no camera scroll is in progress, user actions
     * are allowed and no replay delay is running.
     */
    private void gererRejeuCloudInteraction() {
        // Partie en ligne : on rejoue la prochaine interaction distante lorsque rien ne bloque
        // (scroll de caméra, action utilisateur interdite, temporisation de rejeu)
        if ((partieCouranteEstEnLigne)
                && (!cameraScroll.isScrollCameraEnCours())
                && isActionUtilisateurPermise()
                && !temporisationReplayUtilitaire.isTemporisationRejeuEnCours()) {
            // En attente du traitement graphique : on récupère les interactions distantes
            if (sequencementTourDeJeu.getEtatCourant().equals(SequencementTourDeJeu.EtatsSequencementTourDeJeu.EnAttenteTraitementStepGraphique)) {
                // Remote interactions are fetched only while the sequencing waits for a graphic
                // step. This check comes before the ready check, so an interaction fetched here
                // can be replayed in the same call.
                gestionnaireRecupProchaineCI.gererInteractionsDistantes();
            }
            // Si j'ai une interaction en liste, je la rejoue dans tous les cas
            if (gestionnaireRecupProchaineCI.isInteractionPrete()) {
                jouerProchaineInteraction();
            }
        }
    }

    /**
     * Debug dump to the "DEBUG_SPRITES" tag. It gives a sprite count per identifier, then the size
     * and occurrence count of each loaded texture.
     */
    private void logSpriteDetails() {
        //Analyse des sprites par textures
        Map<Integer, Integer> compteursParId = new HashMap<>();
        Map<GameTexture, TextureDetails> details = new HashMap<>();
        // Only SSprite instances are counted. Other BaseSub sprites are skipped.
        for (BaseSub sprite : getSpriteGroup()) {
            if (sprite instanceof SSprite) {
                SSprite ssprite = (SSprite) sprite;
                GameTexture texture = ((SSprite) sprite).getTexture();
                //On incrémente le compteur par ressource
                if (!compteursParId.containsKey(((SSprite) sprite).getIdentifier())) {
                    compteursParId.put(((SSprite) sprite).getIdentifier(), 1);
                } else {
                    compteursParId.put(((SSprite) sprite).getIdentifier(), compteursParId.get(((SSprite) sprite).getIdentifier()) + 1);
                }
                //Comptage des occurrences par texture chargée
                if (texture != null && texture.getBitmap() != null) {
                    if (!details.containsKey(texture)) {
                        // The identifier and size recorded are those of the first sprite seen
                        // using this texture.
                        details.put(texture, new TextureDetails(ssprite.getIdentifier(), texture.getBitmap().getWidth(), texture.getBitmap().getHeight()));
                    } else {
                        TextureDetails detailsExistant = details.get(texture);
                        detailsExistant.occurences++;
                        details.put(texture, detailsExistant);
                    }
                }
            }
        }
        //Log
        Log.d("DEBUG_SPRITES", "==================================================");
        for (Integer cle : compteursParId.keySet()) {
            Log.d("DEBUG_SPRITES", SpritesUtils.TypeSprites.fromId(cle) + "," + compteursParId.get(cle));
        }
        Log.d("DEBUG_SPRITES", "");
        Log.d("DEBUG_SPRITES", "");
        Log.d("DEBUG_SPRITES", "");
        for (GameTexture key : details.keySet()) {
            TextureDetails leDetail = details.get(key);
            Log.d("DEBUG_SPRITES", SpritesUtils.TypeSprites.fromId(leDetail.spriteId) + "," + leDetail.occurences + "," + leDetail.w + "," + leDetail.h);
        }
        Log.d("DEBUG_SPRITES", "==================================================");
    }

    /**
     * Texture details for the sprite dump.
     */
    private class TextureDetails {
        int spriteId;
        /**
         * Starts at 1 because an entry is created when its texture is first seen.
         */
        int occurences = 1;
        int w, h;

        TextureDetails(int spriteId, int w, int h) {
            this.spriteId = spriteId;
            this.w = w;
            this.h = h;
        }
    }
}
