/*
 * Runs a contextual info panel on the game screen: a background sprite placed above the
 * informative console, a miniature sprite that shows a tab count while the panel is folded, and
 * icon textures for characters, teams and objects that content panels fetch. Each info type maps
 * to one registered content panel. One info is current and the others wait in a front-first list,
 * and the show, hide and delete calls move infos between the two while telling listeners and the
 * graphics engine. Informative console callbacks queue X/Y offsets that update() plays out frame
 * by frame. Infos of a type are ignored until a panel for that type is registered.
 */
package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.renderscript.Float2;

import androidx.preference.PreferenceManager;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.consoleinformative.ListenerAppDispConsoleInformative;
import com.alvabex.fantasyracing.moteurgraphique.contexte.AbstractContexteConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.contexte.BackgroundContexte;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.EtatAffichageElementIHM;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.AnimationEnCoursListener;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;
import com.jalnoza.justweengine.utils.tools.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the background that content panels position themselves against, follows sprite
 * animations of other screen elements in Y, and tracks the informative console folding and
 * unfolding so it can slide along with it.
 */
public class ConsoleContextuelle implements BackgroundContexte, AnimationEnCoursListener, ListenerAppDispConsoleInformative {


    public static final String LOG_TAG = ConsoleContextuelle.class.getCanonicalName() ;

    // Pourcentage de la largeur de la console informative, pour fixer la largeur de la console contextuelle
    private static final float PCT_LARGEUR_ECRAN = 0.35185f;

    // Marge gauche de la console, en pourcentage de la largeur de la console informative
    private static final float MARGIN_LEFT_PCT = 0.01759f;
    // Ratio hauteur de la console / largeur de console
    private static final float RAPPORT_LARGEUR_HAUTEUR_SPRITE_CONSOLE = 1.0237f;

    // Etat d'affichage de la console
    private EtatAffichageElementIHM etatAffichageElementIHM;

    // Taille des images des personnages
    private static final float PCT_LARGEUR_IC_ATT_DEF = 0.2236f;
    /**
     * Set in chargerTexturesSpritesIconesPersonnages from the panel width, so they are 0 until the
     * constructor has reached that call.
     */
    private int hauteurIcPersonnage;
    private int largeurIcPersonnage;
    /**
     * The ratio is exactly 1, so character icons are square.
     */
    private static final float RAPPORT_LARGEUR_HAUTEUR_IC_ATT_DEF = 62.f/62;

    // Vitesse d'animation Y de la console lors de son apparition / disparition
    private int vitesseAnimationY;

    // Liste des informations contextuelles précédemment affichées (utilisée lorsqu'un nouvel affichage est demandé
    // mais que l'information courante n'est pas masquée : on la conserve en arrière plan de la console contextuelle).
    private final List<InfosContextuelles> infosPrecedemmentAffichees = new ArrayList<>();

    // Références
    MoteurGraphique moteurGraphique;

    // Le contenu de la console contextuelle (onglets : détail des joueurs, des équipes, etc.)
    private final Map<InfosContextuelles.TypeInformationsContextuelle, AbstractContexteConsoleContextuelle> mapContenusConsole ;

    // Dimensions / positionnement de la console principale
    private final int hauteurConsoleInformative ;

    /**
     * Computed once in the constructor. For an informative console 1000 px wide on a phone without
     * the enlarge preference, these are 352 x 360 for the panel and 70 x 83 for the miniature.
     */
    private int largeurSpriteConsole ;
    private int hauteurSpriteConsole ;
    private int largeurSpriteConsoleMiniature ;
    private int hauteurSpriteConsoleMiniature ;

    /**
     * Horizontal shift between the panel's position with the informative console shown and its
     * position with it folded; the constructor and the fold/unfold callbacks both use it, so the
     * start position and the animated end position agree.
     */
    private int marginLeftConsoleInformativeRepliee ;
    private int abscisseAffichageSpriteConsoleContextuelle ;
    private int ordonneeAffichageSpriteConsoleContextuelle ;

    private int abscisseAffichageSpriteConsoleContextuelleMiniature ;
    private int ordonneeAffichageSpriteConsoleContextuelleMiniature ;

    /**
     * Pixels the panel still has to move on each axis; the sign gives the direction. Callbacks add
     * to them and update() consumes them, so a fold followed quickly by an unfold largely cancels
     * out.
     */
    private int resteAAnimerX ;
    private int resteAAnimerY ;

    // Sprites
    private SSprite spriteConsole ;
    /**
     * Shown while the panel is folded; its text is the number of open tabs, drawn in red when tabs
     * were added since folding.
     */
    private SSpriteAvecTexte spriteMiniatureConsole ;

    // Textures des icônes des personnages, des équipes et des objets
    private final Map<Integer,GameTexture> mapSpritesTexturesPersonnages ;
    private final Map<Integer,GameTexture> mapSpritesTexturesEquipes ;
    /**
     * Filled once with one texture per non-special object type, keyed by type id; special types
     * have no entry, so getTextureObjet returns null for them.
     */
    private Map<Integer,GameTexture> mapTexturesIcObjets ;

    GameTexture getTextureObjet(int idObjet){
        return mapTexturesIcObjets.get(idObjet);
    }

    /**
     * The map is keyed by int, so the long character id is narrowed before the lookup.
     */
    GameTexture getIconePersonage(long idPersonnage){
        return mapSpritesTexturesPersonnages.get((int)idPersonnage);
    }

    int getHauteurIcPersonnage(){
        return hauteurIcPersonnage;
    }

    /**
     * Tab count captured at the moment the panel was folded; majSpriteMiniature compares the live
     * count against it to decide the text colour.
     */
    private int nbOngletsMasques ;

    // Listeners
    private final List<ListenerAppDispConsoleContextuelle> listenerAppDispConsoleContextuelles;
    private final List<ListenerAffichageInfosContextuelle> listenerAffichageInfosContextuelles;

    /**
     * The info currently shown; null before the first display and after a fold, so every method
     * that dereferences it must only run while the state is Affiche.
     */
    private InfosContextuelles infosContextuelles ;

    /**
     * Created last in the constructor because it needs the final panel size and position; update()
     * keeps its position in sync afterwards.
     */
    GestionnaireOnglets gestionnaireOnglets ;

    // Taille des grands textes utilisés par d'autres classes (nom des joueurs, noms des objets, etc.),
    // proportionnelle à la hauteur des icônes des personnages
    public int getBigTextSizeInPx(){
        // Example: with a 79 px icon height, 0.49 x 79 = 38.71, rounded to 39 px.
        return Math.round(0.49f * getHauteurIcPersonnage()) ;
    }

    /**
     * Order matters here: the informative console, the animation sources and the player list must
     * already exist, and the sizes must be computed before the sprite, icon and tab helpers that
     * read them.
     */
    public ConsoleContextuelle(MoteurGraphique moteurGraphique){

        this.moteurGraphique = moteurGraphique;

        mapContenusConsole = new HashMap<>() ;

        listenerAppDispConsoleContextuelles = new ArrayList<>() ;
        listenerAffichageInfosContextuelles = new ArrayList<>() ;

        // Lecture des préférences : taille de la console contextuelle
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(moteurGraphique);

        // Largeur console informative
        int largeurConsoleInfo = this.moteurGraphique.getConsoleInformative().getLargeurSpriteConsoleInformative();

        // En mode tablette, la console est agrandie
        if (moteurGraphique.isModeTablette()){
            // The tablet and preference enlargements stack: 1000 px becomes 1250, then 1562 with
            // both.
            largeurConsoleInfo = (int)(1.25f * largeurConsoleInfo) ;
        }

        boolean agrandirConsoleContextuelle = preferences.getBoolean(
                this.moteurGraphique.getResources().getString(R.string.preference_fen_contextuelle_taille_key), false);
        if (agrandirConsoleContextuelle){
            largeurConsoleInfo = (int)(1.25f * largeurConsoleInfo) ;
        }

        // The informative console height is read unscaled; only the width used for sizing this
        // panel is enlarged.
        hauteurConsoleInformative = this.moteurGraphique.getConsoleInformative().getHauteurSpriteConsoleInformative() ;


        // Example: 1000 x 0.35185 = 351.85, rounded to 352; height 352 x 1.0237 = 360.34, rounded
        // to 360.
        largeurSpriteConsole = Math.round(largeurConsoleInfo * PCT_LARGEUR_ECRAN) ;
        hauteurSpriteConsole = Math.round(largeurSpriteConsole * RAPPORT_LARGEUR_HAUTEUR_SPRITE_CONSOLE) ;


        // On tablets the miniature is doubled after rounding, e.g. 70 x 83 becomes 140 x 166.
        int echelleConsoleMiniature = 1 ;
        if (moteurGraphique.isModeTablette()){
            echelleConsoleMiniature = 2 ;
        }
        largeurSpriteConsoleMiniature = Math.round(largeurSpriteConsole * 0.2f) * echelleConsoleMiniature ;
        hauteurSpriteConsoleMiniature = Math.round(largeurSpriteConsole * 0.2f * 1.18f) * echelleConsoleMiniature ;

        // Calcul de la distance entre le bord gauche de l'écran et la console principale repliée,
        // et de la position exacte de cette console dépliée
        int margin = Math.round(largeurConsoleInfo * MARGIN_LEFT_PCT);
        // Example for width 1000: margin = round(17.59) = 18, and round(1000 x 0.1) - 18 = 82 px.
        marginLeftConsoleInformativeRepliee = Math.round(largeurConsoleInfo * (1 - 0.90f)) - margin ;
        // Example: 360 x 0.0384 = 13.82, rounded to 14 px of overlap with the informative console.
        int margeHautConsole = Math.round(hauteurSpriteConsole * 0.0384f);
        // The two branches give positions that differ by exactly
        // marginLeftConsoleInformativeRepliee in X and getHauteurSpriteConsoleInformativeSansMain
        // in Y, the same offsets the fold/unfold callbacks animate, so starting in either state
        // lands where the animation would.
        if (this.moteurGraphique.getConsoleInformative().getEtatAffichageElementIHM() ==
                EtatAffichageElementIHM.Affiche){
            // With the informative console shown, the panel sits right above its full height,
            // pushed down by the top margin.
            abscisseAffichageSpriteConsoleContextuelle = margin ;
            ordonneeAffichageSpriteConsoleContextuelle = (UIdefaultData.screenHeightWithoutStatusBar
                    - hauteurConsoleInformative - hauteurSpriteConsole) + margeHautConsole ;
        }
        else{
            int hauteurInfoParn = this.moteurGraphique.getConsoleInformative().getHauteurSpriteConsoleInformativeSansMain() ;
            // With it folded, only the strip of height hauteurConsoleInformative minus the "sans
            // main" height remains at the bottom, and the panel sits above that strip instead.
            int deltaHauteur = margeHautConsole - (hauteurConsoleInformative - hauteurInfoParn) ;

            abscisseAffichageSpriteConsoleContextuelle = marginLeftConsoleInformativeRepliee + margin;
            ordonneeAffichageSpriteConsoleContextuelle = UIdefaultData.screenHeightWithoutStatusBar + deltaHauteur - hauteurSpriteConsole ;

        }

        // Example: 18 / 4 = 4.5, rounded to 5 px. The miniature Y always assumes the informative
        // console at full height; it later moves only through surMouvementSprite.
        abscisseAffichageSpriteConsoleContextuelleMiniature = Math.round(margin / 4.0f) ;
        ordonneeAffichageSpriteConsoleContextuelleMiniature = (UIdefaultData.screenHeightWithoutStatusBar
                - hauteurConsoleInformative - hauteurSpriteConsoleMiniature) ;


        // No animation is pending at start; the position already matches the informative console's
        // current state.
        resteAAnimerX = 0 ;
        resteAAnimerY = 0 ;


        mapSpritesTexturesPersonnages = new HashMap<>();
        mapSpritesTexturesEquipes = new HashMap<>();

        // S'abonner aux évènements générés par la console informative
        this.moteurGraphique.getConsoleInformative().enregistrerListenerMvtConsoleInformative(this);

        // On tablets these animation sources are not followed, so surMouvementSprite is only
        // driven on phones.
        if (!moteurGraphique.isModeTablette()){
            // S'abonner aux évènement d'animation
            this.moteurGraphique.getSelectionneurObjets().enregistrerAnimationListener(this);
            this.moteurGraphique.getLanceurDes().enregistrerAnimationListener(this);
            this.moteurGraphique.getAfficheurChoixAction().enregistrerAnimationListener(this);
            this.moteurGraphique.getAfficheurChoixKlaxon().enregistrerAnimationListener(this);
        }

        // Creates the panel hidden and the miniature visible with "0", and sets the state to
        // Masque.
        creerSpriteConsoleContextuelle();

        // Charger les sprites des personnages
        chargerTexturesSpritesIconesPersonnages();

        // Gestionnaires des onglets
        int largeurOnglet = Math.round(largeurSpriteConsole * 0.9f/5);
        int hauteurOnglet = Math.round(hauteurConsoleInformative * 0.017f);
        this.gestionnaireOnglets = new GestionnaireOnglets(moteurGraphique, this, largeurOnglet, hauteurOnglet,
                abscisseAffichageSpriteConsoleContextuelle, ordonneeAffichageSpriteConsoleContextuelle) ;
    }

    /**
     * Duplicate registrations are ignored, so each listener is called at most once per event.
     */
    public void enregistrerListenerAppDispConsole(ListenerAppDispConsoleContextuelle listener){
        if (!listenerAppDispConsoleContextuelles.contains(listener)){
            listenerAppDispConsoleContextuelles.add(listener);
        }
    }

    public void supprimerListenerAppDispConsole(ListenerAppDispConsoleContextuelle listener){
        if (listenerAppDispConsoleContextuelles.contains(listener)){
            listenerAppDispConsoleContextuelles.remove(listener);
        }
    }

    public void enregistrerListenerAffichageInfosContextuelle(ListenerAffichageInfosContextuelle listener){
        if (!listenerAffichageInfosContextuelles.contains(listener)){
            listenerAffichageInfosContextuelles.add(listener);
        }
    }

    public void supprimerListenerAffichageInfosContextuell(ListenerAffichageInfosContextuelle listener){
        if (listenerAffichageInfosContextuelles.contains(listener)){
            listenerAffichageInfosContextuelles.remove(listener);
        }
    }


    /**
     * The first panel registered for a type wins; a later panel of the same type is neither
     * initialised nor stored. init runs before the panel becomes reachable through the map.
     */
    public void enregistrerContenuConsole(AbstractContexteConsoleContextuelle contenu){
        if (!mapContenusConsole.containsKey(contenu.getTypeContenu())){
            contenu.init(this) ;
            mapContenusConsole.put(contenu.getTypeContenu(), contenu);
        }
    }


    /**
     * Loads one texture per distinct character and one per team id above 0; players with team 0 or
     * below get no team texture. Each failed load is reported through fatalError.
     */
    private void chargerTexturesSpritesIconesPersonnages(){
        // Charger les images des personnages
        List<Joueur> listeJoueurs = moteurGraphique.recupererListeJoueurs() ;

        // Example: 0.2236 x 352 = 78.7, rounded to 79, so icons are 79 x 79 px.
        largeurIcPersonnage = Math.round(PCT_LARGEUR_IC_ATT_DEF * getLargeurSpriteConsole()) ;
        hauteurIcPersonnage =  Math.round(RAPPORT_LARGEUR_HAUTEUR_IC_ATT_DEF * largeurIcPersonnage) ;


        for (Joueur j : listeJoueurs){
            if (!mapSpritesTexturesPersonnages.containsKey(j.getPersonnage().getId())){
                GameTexture spritePerso = new GameTexture(moteurGraphique);
                if (!spritePerso.loadFromAsset("images/" + SpritePathUtils.computeImgPath(SpritesUtils.iconePersonnageDepuisIdPersonnage(j.getPersonnage().getId())))) {
                    moteurGraphique.fatalError("Error loading sprite");
                }

                mapSpritesTexturesPersonnages.put(j.getPersonnage().getId(), spritePerso);
            }

            if (j.getEquipe() > 0 && !mapSpritesTexturesEquipes.containsKey(j.getEquipe())){
                GameTexture spriteEquipe = new GameTexture(moteurGraphique);
                if (!spriteEquipe.loadFromAsset("images/" + SpritesUtils.iconeEquipeDepuisIdEquipe(j.getEquipe()).getImgAssociee())){
                    moteurGraphique.fatalError("Error loading sprite");
                }
                mapSpritesTexturesEquipes.put(j.getEquipe(), spriteEquipe);
            }
        }

        mapTexturesIcObjets = new HashMap<>() ;

        for (Objet.TypeObjet typeObjet : Objet.TypeObjet.values()) {
            if (!typeObjet.isSpecial()) {
                GameTexture spriteObjet = new GameTexture(moteurGraphique);
                if (!spriteObjet.loadFromAsset("images/" + SpritesUtils.recupererSpriteDepuisTypeObjet(typeObjet).getImgAssociee())) {
                    moteurGraphique.fatalError("Error loading sprite");
                }
                mapTexturesIcObjets.put(typeObjet.getId(),spriteObjet) ;
            }
        }
    }



    /**
     * Releases the panel sprite and the engine reference, then lets the tab helper and every
     * registered panel clean up. Most methods dereference these fields, so no other call should
     * follow.
     */
    public void finDePartie(){
        spriteConsole.setAlive(false);

        spriteConsole = null;
        this.moteurGraphique = null;

        gestionnaireOnglets.finDePartie();

        for (AbstractContexteConsoleContextuelle contenu : mapContenusConsole.values()){
            contenu.finDePartie();;
        }
    }

    // Pour la background info contextuelle
    int getLargeurSpriteConsole() {
        return largeurSpriteConsole;
    }
    public int getHauteurSpriteConsole() {
        return hauteurSpriteConsole;
    }
    /**
     * Reads the live sprite width rather than the computed field.
     */
    public int getLargeurConsole(){return spriteConsole.getWidth();}
    @Override
    public Float2 getPosition(){return spriteConsole.getPosition();}

    private void creerSpriteConsoleContextuelle(){
        GameTexture spriteSheetConsole = new GameTexture(moteurGraphique) ;
        if (!spriteSheetConsole.loadFromAsset("images/" + SpritesUtils.TypeSprites.BackConsoleContextuelle.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }

        StickyApp.logLocalEtFirebase( LOG_TAG, "MoteurGraphique - ",  "consoleContextuelle création spriteConsole");

        // The panel sprite starts hidden at the position chosen in the constructor;
        // afficherInfosContextuelles is what makes it visible.
        spriteConsole = moteurGraphique.creerStickySSprite(-1L, largeurSpriteConsole, hauteurSpriteConsole, FrameType.COMMON,
                SpritesUtils.TypeSprites.BackConsoleContextuelle,
                spriteSheetConsole, SSprite.CoucheAffichage.ElementIHMMilieu);
        spriteConsole.setPosition(abscisseAffichageSpriteConsoleContextuelle, ordonneeAffichageSpriteConsoleContextuelle) ;
        spriteConsole.setDisplayed(false);

        // Etat d'affichage
        etatAffichageElementIHM = EtatAffichageElementIHM.Masque ;

        // Création de la miniature de la console
        GameTexture spriteSheetConsoleMiniature = new GameTexture(moteurGraphique) ;
        if (!spriteSheetConsoleMiniature.loadFromAsset("images/" + SpritesUtils.TypeSprites.BackConsoleContextuelleMiniature.getImgAssociee())) {
            moteurGraphique.fatalError("Error loading sprite");
        }

        Typeface titreFont = Typeface.createFromAsset(moteurGraphique.getAssets(), "fonts/BebasKai.otf");
        // Example: a 70 px wide miniature gets 0.8 x 70 = 56 px text, converted to sp for
        // setTextSize.
        int tailleTexte = Math.round(largeurSpriteConsoleMiniature * 0.8f) ;

        spriteMiniatureConsole = moteurGraphique.creerSSpriteAvecTexte(-1L, largeurSpriteConsoleMiniature, hauteurSpriteConsoleMiniature, FrameType.COMMON,
                SpritesUtils.TypeSprites.BackConsoleContextuelleMiniature,
                spriteSheetConsoleMiniature, SSprite.CoucheAffichage.ElementIHMMilieu);
        spriteMiniatureConsole.setTypeface(titreFont) ;
        spriteMiniatureConsole.setPosition(abscisseAffichageSpriteConsoleContextuelleMiniature, ordonneeAffichageSpriteConsoleContextuelleMiniature) ;
        spriteMiniatureConsole.setDisplayed(true);
        spriteMiniatureConsole.setTextSize((int)DisplayUtils.px2sp(moteurGraphique,tailleTexte));
        spriteMiniatureConsole.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);
        spriteMiniatureConsole.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
        spriteMiniatureConsole.setCouperTexteSurPlusieursLigne(false);
        spriteMiniatureConsole.setTronquerTexte(true, 0.98f);
        spriteMiniatureConsole.ajouterTexteAAfficher("0");
        // The negative delta pulls the text area in by 10% of the miniature height, e.g. 83 x 0.1
        // = 8.3, so -8 px.
        spriteMiniatureConsole.setDeltaMarginTopBottom(-Math.round(hauteurSpriteConsoleMiniature * 0.1f));
        spriteMiniatureConsole.setTextColor(Color.BLACK);


        nbOngletsMasques = 0 ;
    }

    // Gestion des listeners
    private void notifierListenerAffichageInfosContextuelle(InfosContextuelles.TypeInformationsContextuelle typeInformations, boolean estAffichee){
        for (ListenerAffichageInfosContextuelle listener : listenerAffichageInfosContextuelles){
            listener.surAffichageInfosContextuelles(typeInformations,estAffichee,
                    this.etatAffichageElementIHM == EtatAffichageElementIHM.Affiche) ;
        }
    }
    private void notifierListenerMasquageInfosContextuelle(InfosContextuelles.TypeInformationsContextuelle typeInformations){
        for (ListenerAffichageInfosContextuelle listener : listenerAffichageInfosContextuelles){
            listener.surMasquageInfosContextuelles(typeInformations) ;
        }
    }
    private void notifierListenerSuppressionInfosContextuelle(InfosContextuelles.TypeInformationsContextuelle typeInformations){
        for (ListenerAffichageInfosContextuelle listener : listenerAffichageInfosContextuelles){
            listener.surSuppressionInfosContextuelles(typeInformations);
        }
    }


    // Met au premier plan l'information contextuelle du type donné, qui se situe en arrière plan ;
    // l'information actuelle passe en arrière plan
    void changerAffichageInfosContextuelles(InfosContextuelles.TypeInformationsContextuelle typeInformations){
        InfosContextuelles infos = null ;
        for (InfosContextuelles i : infosPrecedemmentAffichees){
            if (i.getTypeInformations() == typeInformations){
                infos = i ;
                break;
            }
        }
        infosPrecedemmentAffichees.remove(infos) ;

        infosPrecedemmentAffichees.add(0, this.infosContextuelles) ;
        mapContenusConsole.get(this.infosContextuelles.getTypeInformations()).masquer();
        notifierListenerMasquageInfosContextuelle(this.infosContextuelles.getTypeInformations());


        this.infosContextuelles = infos ;
        mapContenusConsole.get(this.infosContextuelles.getTypeInformations()).afficher(this.infosContextuelles);
        notifierListenerAffichageInfosContextuelle(this.infosContextuelles.getTypeInformations(), true);

        notifierMoteurGraphiqueAffichage();
    }

    // Supprime le panneau du type donné ; s'il est affiché, le premier panneau en arrière plan prend sa place
    void supprimerInfosContextuelles(InfosContextuelles.TypeInformationsContextuelle typeInformations){

        // Deleting the current info promotes the background entry that comes first in the natural
        // ordering of InfosContextuelles.
        if (this.infosContextuelles.getTypeInformations().equals(typeInformations)){
            mapContenusConsole.get(this.infosContextuelles.getTypeInformations()).masquer();
            notifierListenerSuppressionInfosContextuelle(this.infosContextuelles.getTypeInformations());

            if (!infosPrecedemmentAffichees.isEmpty()) {
                Collections.sort(infosPrecedemmentAffichees);

                this.infosContextuelles = infosPrecedemmentAffichees.get(0) ;
                infosPrecedemmentAffichees.remove(0) ;
                mapContenusConsole.get(this.infosContextuelles.getTypeInformations()).afficher(this.infosContextuelles);
                notifierListenerAffichageInfosContextuelle(this.infosContextuelles.getTypeInformations(), true);

                notifierMoteurGraphiqueAffichage() ;
            }
        }
        else{
            // Linear search for the first background entry of that type. If no entry matches,
            // index equals the size and remove throws, so the type must be present.
            int index = 0 ;
            while ( index < infosPrecedemmentAffichees.size() &&
                    !infosPrecedemmentAffichees.get(index).getTypeInformations().equals(typeInformations)){
                index ++ ;
            }

            infosPrecedemmentAffichees.remove(index) ;

            notifierListenerSuppressionInfosContextuelle(typeInformations);
        }

    }

    // Ajoute des informations contextuelles en arrière plan de la console, sans les afficher
    // (une information du même type déjà en arrière plan est remplacée).
    public void ajouterInformationsContextuellesEnArrierePlan(InfosContextuelles infos){

        if (mapContenusConsole.containsKey(infos.getTypeInformations())) {


            Iterator<InfosContextuelles> iterator = infosPrecedemmentAffichees.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getTypeInformations() == infos.getTypeInformations()) {
                    iterator.remove();
                }
            }
            infosPrecedemmentAffichees.add(0, infos);

            notifierListenerAffichageInfosContextuelle(infos.getTypeInformations(), false);

            majSpriteMiniature() ;
        }
    }

    /**
     * Opens or updates the panel when it is shown and the new type's priority is at least the
     * current one's, or whenever the opening is manual; otherwise the info is parked in the
     * background. The && binds tighter than ||, so a manual opening skips the priority test even
     * while folded.
     */
    public void afficherInfosContextuelles(InfosContextuelles nouvellesInfos, boolean ouvertureManuelle){

        if (mapContenusConsole.containsKey(nouvellesInfos.getTypeInformations())){
            // Si la console est affichée et que la nouvelle info est prioritaire sur l'actuelle,
            // ou si l'ouverture est manuelle, on l'affiche (sinon, on la met simplement de coté)
            if (etatAffichageElementIHM == EtatAffichageElementIHM.Affiche &&
                    (nouvellesInfos.getTypeInformations().getPriorite()
                            >= this.infosContextuelles.getTypeInformations().getPriorite())
                    || ouvertureManuelle) {
                StickyApp.log( LOG_TAG, "CC_DEBUG - ","afficher : " + nouvellesInfos.getTypeInformations() + " (manuel : " + ouvertureManuelle + ")", false);

                if (this.infosContextuelles != null){
                    StickyApp.log( LOG_TAG, "CC_DEBUG - ","    actuellement : " + this.infosContextuelles.getTypeInformations() + " et liste précédentes : " + infosPrecedemmentAffichees.size(), false);
                }

                // Making the panel visible hides the miniature; the two are never shown together
                // by this path.
                spriteConsole.setDisplayed(true);
                spriteMiniatureConsole.setDisplayed(false);


                // Si l'information n'est pas la même que l'information courante :
                //  - l'info courante est envoyée en arrière plan
                if (infosContextuelles != null &&
                        this.infosContextuelles.getTypeInformations() != nouvellesInfos.getTypeInformations()) {


                    InfosContextuelles dspEnArrierePlan = null;

                    for (InfosContextuelles iac : infosPrecedemmentAffichees) {
                        if (iac.getTypeInformations() == nouvellesInfos.getTypeInformations()) {
                            dspEnArrierePlan = iac;
                            break;
                        }
                    }

                    if (dspEnArrierePlan != null) {
                        infosPrecedemmentAffichees.remove(dspEnArrierePlan);
                    }

                    infosPrecedemmentAffichees.add(0, this.infosContextuelles);

                    mapContenusConsole.get(this.infosContextuelles.getTypeInformations()).masquer();
                    notifierListenerMasquageInfosContextuelle(this.infosContextuelles.getTypeInformations());
                }


                this.infosContextuelles = nouvellesInfos;
                mapContenusConsole.get(nouvellesInfos.getTypeInformations()).afficher(this.infosContextuelles);
                notifierListenerAffichageInfosContextuelle(this.infosContextuelles.getTypeInformations(),true);

                notifierMoteurGraphiqueAffichage();


                // Si la console était actuellement fermée, on prévient les listeners d'apparition
                if (etatAffichageElementIHM == EtatAffichageElementIHM.Masque) {
                    for (ListenerAppDispConsoleContextuelle listener : listenerAppDispConsoleContextuelles) {
                        listener.surApparitionConsoleContextuelle();
                    }
                }
                etatAffichageElementIHM = EtatAffichageElementIHM.Affiche;
            }
            else{
                // Non-priority infos only update the miniature; nothing is shown.
                ajouterInformationsContextuellesEnArrierePlan(nouvellesInfos);
                majSpriteMiniature() ;
            }
        }
    }


    /**
     * Only acts while folded. Example: folded with 2 tabs, then a third info arrives, so 3 > 2 and
     * the miniature shows "3" in red.
     */
    private void majSpriteMiniature(){
        if (etatAffichageElementIHM == EtatAffichageElementIHM.Masque){
            if (nbOngletsMasques < gestionnaireOnglets.nbOngletsAffiches()){
                spriteMiniatureConsole.setTextColor(AbstractContexteConsoleContextuelle.COLOR_RED);
            }
            else{
                spriteMiniatureConsole.setTextColor(Color.BLACK);
            }
            spriteMiniatureConsole.resetAndSetText(Integer.toString(gestionnaireOnglets.nbOngletsAffiches()));
        }
    }

    /**
     * Resets the baseline so the miniature starts in black with the count present at folding time.
     */
    private void afficherSpriteMiniature(){
        spriteMiniatureConsole.setDisplayed(true) ;

        nbOngletsMasques = gestionnaireOnglets.nbOngletsAffiches() ;
        majSpriteMiniature();
    }

    /**
     * Tells the engine which kind of info just became current. For obstacle types the info list
     * must hold a Long id at index 0 and Long coordinates at indexes 2 and 3, and player and team
     * types a Long id at index 0. Types not listed trigger no call.
     */
    private void notifierMoteurGraphiqueAffichage(){
        switch (infosContextuelles.getTypeInformations()){

            case PiegeADoubleDetente:
                moteurGraphique.surAffichageInfosContextuellesPiegeDoubleDetente();
                break;
            case DetailsPiegeOuCrotte:
            case DetailsObstacle:
                long idObstacle = (Long)infosContextuelles.getListeInformations().get(0) ;
                // The value is unboxed from Long to long, then narrowed to int for the point.
                int abscisseObstacle = (int)(long)(Long)infosContextuelles.getListeInformations().get(2) ;
                int ordonneeObstacle = (int)(long)(Long)infosContextuelles.getListeInformations().get(3) ;

                moteurGraphique.surAffichageInfosContextuellesDetailsObstacle(idObstacle,
                        new SPoint(abscisseObstacle, ordonneeObstacle)) ;
                break;
            case Combat:
                moteurGraphique.surAffichageInfosContextuellesCombat();
                break;
            case DetailsJoueurs:
                long idPersoCC = (Long)infosContextuelles.getListeInformations().get(0) ;
                moteurGraphique.surAffichageInfosContextuellesJoueur(idPersoCC);
                break;
            case DetailsEquipe:
                long idEquipeCC = (Long)infosContextuelles.getListeInformations().get(0) ;
                moteurGraphique.surAffichageInfosContextuellesEquipe(idEquipeCC) ;
                break;

            case PiecesNecessairesPourAvancer:
                moteurGraphique.surAffichageInfosContextuellesDetailsPieces();
                break;
        }
    }

    private void notifierMoteurGraphiqueMasquage(){
        moteurGraphique.surMasquageInfosContextuelles();
    }

    // Replie la console : l'information courante est conservée en arrière plan
    void masquerInfosContextuelles(){
        if (etatAffichageElementIHM == EtatAffichageElementIHM.Affiche){
            mapContenusConsole.get(this.infosContextuelles.getTypeInformations()).masquer();
            spriteConsole.setDisplayed(false);

            afficherSpriteMiniature() ;

            etatAffichageElementIHM = EtatAffichageElementIHM.Masque ;
            infosPrecedemmentAffichees.add(0,infosContextuelles) ;

            notifierListenerMasquageInfosContextuelle(this.infosContextuelles.getTypeInformations());

            // Cleared only after the listeners have been given its type.
            infosContextuelles = null ;

            notifierMoteurGraphiqueMasquage();

            for (ListenerAppDispConsoleContextuelle listener : listenerAppDispConsoleContextuelles){
                listener.surDisparitionConsoleContextuelle();
            }
        }
    }

    // Supprime l'information donnée ; si c'est l'information courante, la suivante en arrière plan
    // est affichée, ou la console est repliée s'il n'y en a pas
    public void masquerInfosContextuelles(InfosContextuelles infosAMasquer1){

        if (etatAffichageElementIHM == EtatAffichageElementIHM.Affiche) {
            // Cas où l'info à masquer est celle courante
            if ( infosContextuelles.getTypeInformations().equals(infosAMasquer1.getTypeInformations())) {
                mapContenusConsole.get(this.infosContextuelles.getTypeInformations()).masquer();


                notifierListenerSuppressionInfosContextuelle(infosContextuelles.getTypeInformations());

                if (!infosPrecedemmentAffichees.isEmpty()) {

                    // Sort then reverse means the entry that comes last in the natural ordering is
                    // promoted, the opposite of supprimerInfosContextuelles.
                    Collections.sort(infosPrecedemmentAffichees);
                    Collections.reverse(infosPrecedemmentAffichees);

                    this.infosContextuelles = infosPrecedemmentAffichees.remove(0);
                    mapContenusConsole.get(this.infosContextuelles.getTypeInformations()).afficher(this.infosContextuelles);

                    notifierListenerAffichageInfosContextuelle(this.infosContextuelles.getTypeInformations(),true);

                    notifierMoteurGraphiqueAffichage();
                } else {
                    // Nothing left to show, so the panel folds exactly as in the no-argument
                    // version, but without saving the removed info.
                    spriteConsole.setDisplayed(false);

                    afficherSpriteMiniature() ;


                    etatAffichageElementIHM = EtatAffichageElementIHM.Masque;
                    infosContextuelles = null;

                    notifierMoteurGraphiqueMasquage();


                    for (ListenerAppDispConsoleContextuelle listener : listenerAppDispConsoleContextuelles) {
                        listener.surDisparitionConsoleContextuelle();
                    }
                }
            } else if (infosPrecedemmentAffichees.contains(infosAMasquer1)) {
                infosPrecedemmentAffichees.remove(infosAMasquer1);
                notifierListenerSuppressionInfosContextuelle(infosAMasquer1.getTypeInformations());
            }
        }
        else{
            // While folded, only the background list changes, and the miniature count is
            // refreshed.
            if (infosPrecedemmentAffichees.contains(infosAMasquer1)) {
                infosPrecedemmentAffichees.remove(infosAMasquer1);
                notifierListenerSuppressionInfosContextuelle(infosAMasquer1.getTypeInformations());
            }
            majSpriteMiniature();
        }
    }




    //region Get/Set

    public EtatAffichageElementIHM getEtatAffichageElementIHM() {
        return etatAffichageElementIHM;
    }
    //endregion


    //region Listeners
    public boolean clic(SPoint coordonnees){
        // Returns true when the click is handled here, so callers can stop passing it on.
        boolean consommerClic ;

        if (etatAffichageElementIHM == EtatAffichageElementIHM.Affiche){
            // While open, clicks outside the panel sprite go to the tabs, which decide whether to
            // consume them; clicks inside always go to the current panel and are consumed.
            if (!spriteConsole.contientPoint(coordonnees)){
                consommerClic = gestionnaireOnglets.clic(coordonnees) ;
            }
            else{
                consommerClic = true ;
                mapContenusConsole.get(infosContextuelles.getTypeInformations()).clic(coordonnees);
            }


        }
        else{
            // A click on the miniature reopens the highest priority info and is consumed even when
            // nothing can be shown.
            if (spriteMiniatureConsole.contientPoint(coordonnees)){

                // Rechercher l'info contextuelle de priorité maximum et l'afficher.
                InfosContextuelles.TypeInformationsContextuelle typeAAfficher = null ;
                int prioriteMax = Integer.MIN_VALUE;

                if (infosContextuelles != null) {
                    typeAAfficher = infosContextuelles.getTypeInformations();
                    prioriteMax = typeAAfficher.getPriorite();
                }
                for (InfosContextuelles infos : infosPrecedemmentAffichees) {
                    InfosContextuelles.TypeInformationsContextuelle type = infos.getTypeInformations();
                    // Strict > keeps the first of equal priorities, and the list is front-first.
                    // Example: background [A prio 1, B prio 3, C prio 3] selects B.
                    if (type.getPriorite() > prioriteMax) {
                        prioriteMax = type.getPriorite();
                        typeAAfficher = type;
                    }
                }

                InfosContextuelles iaAAfficher = null ;
                for (InfosContextuelles infos : infosPrecedemmentAffichees) {
                    if (infos.getTypeInformations().equals(typeAAfficher)){
                        iaAAfficher = infos ;
                        break;
                    }
                }

                // Null when the chosen type exists only as the current info and has no background
                // entry; then nothing opens.
                if (iaAAfficher != null) {
                    afficherInfosContextuelles(iaAAfficher, true);
                }
                consommerClic = true ;
            }
            else{
                consommerClic = false ;
            }
        }

        return consommerClic ;
    }

    public boolean doubleClic(SPoint coordonnees){
        boolean consommerClic ;

        // Only the open panel sprite handles double clicks; the tabs and the miniature never see
        // them.
        if (etatAffichageElementIHM == EtatAffichageElementIHM.Affiche &&
                spriteConsole.contientPoint(coordonnees)){

            mapContenusConsole.get(infosContextuelles.getTypeInformations()).doubleClic(coordonnees);


            consommerClic = true ;
        }
        else{
            consommerClic = false ;
        }
        return consommerClic;
    }

    public boolean contientPoint(SPoint coordonnees){
        // The miniature is not counted; only the open panel sprite is.
        return etatAffichageElementIHM == EtatAffichageElementIHM.Affiche &&
                spriteConsole.contientPoint(coordonnees);
    }

    @Override
    public void surMouvementSprite(float diffX, float diffY){
        // Only Y follows; diffX is ignored. The compound assignment truncates the float sum to
        // int, e.g. 100 + 2.7 gives 102. Pending animation offsets are untouched, so animation
        // targets shift along.
        ordonneeAffichageSpriteConsoleContextuelle += diffY ;
        spriteConsole.setPositionY(ordonneeAffichageSpriteConsoleContextuelle);

        ordonneeAffichageSpriteConsoleContextuelleMiniature += diffY ;
        spriteMiniatureConsole.setPositionY(ordonneeAffichageSpriteConsoleContextuelleMiniature);

    }
    //endregion

    // region Listeners pour la console informative
    @Override
    public void surDebutDisparitionConsole() {

    }

    @Override
    public void surFinDisparitionConsole() {
        // Queues a move right by the folded margin and down by the "sans main" height. The speed
        // spreads the full informative console height over round(fps x 0.1) frames: at 60 fps that
        // is 6 frames, so 300 px gives 50 px per frame. Below 5 fps the frame count is 0, the
        // division gives Infinity and Math.round caps it at Integer.MAX_VALUE, so the move takes
        // one frame.
        int currentFps = moteurGraphique.getCurrentFrameRate();
        resteAAnimerX += marginLeftConsoleInformativeRepliee ;
        resteAAnimerY += moteurGraphique.getConsoleInformative().getHauteurSpriteConsoleInformativeSansMain() ;

        float tempsPourAnim = 0.2f ;
        int nbImage = Math.round(currentFps * tempsPourAnim / 2) ;
        vitesseAnimationY = Math.round(hauteurConsoleInformative / ((float)nbImage)) ;
    }

    @Override
    public void surDebutApparitionConsole() {
        // Runs at the start of the appearance, not the end, so the panel moves while the
        // informative console comes back. The offsets and speed are the mirror of the fold:
        // negative, so Y moves up first and X follows.
        int currentFps = moteurGraphique.getCurrentFrameRate();
        resteAAnimerX -= marginLeftConsoleInformativeRepliee ;
        resteAAnimerY += - moteurGraphique.getConsoleInformative().getHauteurSpriteConsoleInformativeSansMain() ;

        float tempsPourAnim = 0.2f ;
        int nbImage = Math.round(currentFps * tempsPourAnim / 2) ;
        vitesseAnimationY = -Math.round(hauteurConsoleInformative / ((float)nbImage)) ;
    }

    @Override
    public void surFinApparitionConsole() {

    }

    //endregion

    //Région BackgroundContexte
    public void update() {
        // While open, the animation plays in steps: a positive Y offset (fold) moves in X first
        // and then Y, a negative one (unfold) moves in Y first and then X. While folded, pending
        // offsets are applied at once, since the panel is not visible.
        if (etatAffichageElementIHM.equals(EtatAffichageElementIHM.Affiche)) {
            if (resteAAnimerY > 0){
                 // Commencer par faire l'animation en X (se cacher derrière la console d'info)
                if (resteAAnimerX != 0){
                    updateX();
                }
                else{
                    updateY();
                }

            }
            else if (resteAAnimerY < 0){
                updateY();
            }
            else if (resteAAnimerX != 0){ // On finit par la largeur
                updateX();
            }

            // Requires a current info while open; the active panel animates its own content after
            // the move.
            mapContenusConsole.get(infosContextuelles.getTypeInformations()).update();
        }
        else{
            if (resteAAnimerX != 0){
                abscisseAffichageSpriteConsoleContextuelle += resteAAnimerX;
                spriteConsole.setPositionX(abscisseAffichageSpriteConsoleContextuelle);
                resteAAnimerX = 0 ;
            }
            if (resteAAnimerY != 0){
                ordonneeAffichageSpriteConsoleContextuelle += resteAAnimerY;
                spriteConsole.setPositionY(ordonneeAffichageSpriteConsoleContextuelle);
                resteAAnimerY = 0 ;
            }
        }

        // Keeps the tabs attached to the panel on every frame, including instant jumps.
        gestionnaireOnglets.update(abscisseAffichageSpriteConsoleContextuelle, ordonneeAffichageSpriteConsoleContextuelle);
    }

    public void draw() {
        if (etatAffichageElementIHM == EtatAffichageElementIHM.Affiche){
            mapContenusConsole.get(infosContextuelles.getTypeInformations()).draw();
        }
    }

    /**
     * The Y speed also drives X. Example: 82 px left at 50 gives a 50 px step, then a 32 px step.
     * Negative: -82 at -50 gives -50, leaving -32, then -32.
     */
    private void updateX(){

        int pas = 0 ;
        if (resteAAnimerX > 0){
            pas = Math.min(resteAAnimerX, vitesseAnimationY);
            resteAAnimerX = Math.max(0,resteAAnimerX - vitesseAnimationY);
        }
        else{
            pas = Math.max(resteAAnimerX, vitesseAnimationY);
            resteAAnimerX = Math.min(0,resteAAnimerX - vitesseAnimationY);
        }

        abscisseAffichageSpriteConsoleContextuelle+=pas ;
        spriteConsole.setPositionX(abscisseAffichageSpriteConsoleContextuelle);
    }

    /**
     * Same stepping as updateX: the step never overshoots, and the remaining offset is clamped to
     * 0 once reached.
     */
    private void updateY(){

        int pas = 0 ;
        if (resteAAnimerY > 0){
            pas = Math.min(resteAAnimerY, vitesseAnimationY);
            resteAAnimerY = Math.max(0,resteAAnimerY - vitesseAnimationY);
        }
        else{
            pas = Math.max(resteAAnimerY, vitesseAnimationY);
            resteAAnimerY = Math.min(0,resteAAnimerY - vitesseAnimationY);
        }

        ordonneeAffichageSpriteConsoleContextuelle+=pas ;
        spriteConsole.setPositionY(ordonneeAffichageSpriteConsoleContextuelle);
    }

    @Override
    public MoteurGraphique getMoteurGraphique() {
        return moteurGraphique;
    }

    @Override
    public int getLargeurBackground() {
        return largeurSpriteConsole;
    }

    @Override
    public int getHauteurBackground() {
        return hauteurSpriteConsole;
    }
    //endregion

}
