package com.alvabex.fantasyracing.moteurgraphique.menusuperieur;

import android.graphics.Color;
import android.renderscript.Float2;

import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.selectiongraphique.SelectionGraphiqueListener;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite.CoucheAffichage;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSpriteAvecTexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SMoveAnimationVerticaleParIntervalle;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SZoomAnimationCentree;
import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.DoAfterAnimationV2;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.anim.MoveAnimation;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.utils.tools.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuProchainsJoueurs implements SelectionGraphiqueListener {

    private static final String LOG_TAG = "MenuProchainsJoueurs";

    // Proportions relatives à la taille du menu
    private static final float POS_X_DEBUT_MENU = 0.3854f;
    private static final float PCT_LARGEUR_POUR_IC_JOUEURS = 0.4826f;
    private static final float PCT_LARGEUR_IC_JOUEUR = 0.143f;
    private static final float PCT_LARGEUR_IC_PSEUDO_JOUEUR = 0.2848f;
    private static final int DUREE_ANIM_DEPL_SPRITE_MS = 200;
    private static final int DUREE_ANIM_DISP_SPRITE_MS = 500;
    private static final int DUREE_ANIM_APP_SPRITE_MS = 250;

    private static final int NB_IC_JOUEURS_VISIBLES_SMARTPHONE = 3;
    /**
     * Recomputed by every constructor call (152). Being static, the value is shared by every
     * instance and also sizes the sprite pools.
     */
    private static int NB_IC_JOUEURS_VISIBLES = 3;

    // Propriétés immuables du menu
    private final List<SSpriteAvecTexte> listeSpritesIcJoueurs;
    private final List<SSpriteAvecTexte> listeSpritesPseudosJoueurs;
    private final AnimationScrollTerminee surAnimationScrollTerminee;
    private final AnimationDisparitionTerminee surAnimationDisparitionTerminee;
    private final AnimationApparitionTerminee surAnimationApparitionTerminee;
    private final Map<Integer, Float> mapFPSVitesseAnimDispSprite;
    private final Map<Integer, Float> mapFPSVitesseAnimDeplSprite;
    private final GameTexture textureFinDeTour, textureFinDePartie;
    GameTexture texturePancarte1, texturePancarte2;
    int deltaTopPXPseudo;
    MoteurGraphique moteurGraphique;
    int hauteurMenuHaut;
    // Propriétés mutables du mesnu
    private List<Integer> listePositionXSpritesIcJoueurs, listePositionXSpritesPseudosJoueurs;
    private int deltaEntreJoueursActifs;
    private int largeurHauteurSpriteIcJoueur;
    private int demiLargeurHauteurSpriteIcJoueur;
    private int posYSpritesPseudosJoueurs;
    private int posYSpritesIconesJoueurs;
    private int largeurZoneIcJoueurs;
    private int posXDebutzoneIcJoueurs;

    private boolean icFinDeTourAffichee;

    private int largeurParSprite;
    private int demiDiffLargeurSpritesIcPseudo;

    private Map<SpritesUtils.TypeSprites, GameTexture> mapTexturesIconesJoueurs;
    private long idJoueurActif;
    private List<Joueur> listeProchainsJoueurs;

    /**
     * While set, this flag blocks occasionalUpdate, arrow navigation and arrow taps.
     */
    private boolean animationGlobaleEnCours;
    private int nbAnimationsEnCours;
    private int indexPremierProchainJoueurAffiche;

    private int numeroTourCourant;

    // Propriétés mutables issues de la sélection des sprites par le joueur
    private long idJoueurSelectionne;
    private SSprite spriteJoueurSelectionne;

    // Propriétés de l'animation verticale
    SMoveAnimationVerticaleParIntervalle animationVerticale = null;
    Float2 deltaYAnimVerticale = null;
    AnimationDisparitionTerminee apresDisparition; // pour gérer l'animation de fin de disparition
    AnimationApparitionTerminee apresApparition; // pour gérer l'animation de fin d'apparition
    /**
     * These lists are filled together, so index i refers to the same slot in each of them.
     */
    List<SSprite> spritesJoueurEnAnimation = new ArrayList<>(); // les joueurs animés après changement de joueur actif
    List<Integer> deltaPosYAnimVerticale = new ArrayList<>(); // les décalages des sprites en animation
    List<SSprite> spritesPancarteEnAnimation = new ArrayList<>(); // les sprites des pancartes en animation
    int posYSpriteJoueurStartAnimVerticale;
    int posYSpritePeudosStartAnimVerticale;

    // Propriétés des slides avec les flèches de navigation
    int indexPremierProchainJoueurAfficheModifie = 0;
    private int posYFlechesNavigation;
    SSprite spriteFlecheNavDroite, spriteFlecheNavGauche;

    public MenuProchainsJoueurs(MoteurGraphique moteurGraphique, BandeauSuperieur bandeauSuperieur) {
        this.moteurGraphique = moteurGraphique;
        this.moteurGraphique.enregistrerListenerSelectionGraphique(this);
        // Au début, personne n'est selectionné :
        idJoueurSelectionne = -1;

        int largeurMenu = bandeauSuperieur.getLargeurMenuBase();
        hauteurMenuHaut = bandeauSuperieur.getHauteurMenu();

        // Initialisations des propriétés :
        this.idJoueurActif = -1;
        this.posYSpritesIconesJoueurs = 0;
        this.indexPremierProchainJoueurAffiche = 0;
        this.animationGlobaleEnCours = false;
        this.nbAnimationsEnCours = 0;
        this.surAnimationScrollTerminee = new AnimationScrollTerminee();
        this.surAnimationDisparitionTerminee = new AnimationDisparitionTerminee();
        this.surAnimationApparitionTerminee = new AnimationApparitionTerminee();
        this.icFinDeTourAffichee = false;
        this.mapFPSVitesseAnimDispSprite = new HashMap<>();
        this.mapFPSVitesseAnimDeplSprite = new HashMap<>();
        this.spriteJoueurSelectionne = null;

        this.largeurHauteurSpriteIcJoueur = Math.round(PCT_LARGEUR_IC_JOUEUR * largeurMenu);
        this.demiLargeurHauteurSpriteIcJoueur = Math.round(this.largeurHauteurSpriteIcJoueur / 2.0f);
        // The placard's Y is a fraction of the icon size, so it overlaps the lower part of the
        // icon.
        this.posYSpritesPseudosJoueurs = Math.round(0.56f * largeurHauteurSpriteIcJoueur);

        int largeurPourIcJoueurs = Math.round(PCT_LARGEUR_POUR_IC_JOUEURS * largeurMenu);
        this.largeurZoneIcJoueurs = Math.round(0.85f * largeurPourIcJoueurs);

        // On centre la zone des icônes dans la largeur qui lui est réservée
        this.posXDebutzoneIcJoueurs = Math.round(POS_X_DEBUT_MENU * largeurMenu) + Math.round((largeurPourIcJoueurs - largeurZoneIcJoueurs) / 2.0f);

        // In tablet mode the zone widens by one full menu width. The spacing (156) subtracts that
        // width back out, so the spacing stays the same as on a phone. The extra width holds
        // floor(1000 / 134) = 7 more slots, 10 in all for a menu width of 1000.
        if (moteurGraphique.isModeTablette()) {
            this.largeurZoneIcJoueurs += largeurMenu;
        }
        // X of the last slot so that the last icon's right edge meets the edge of the zone; 421 +
        // 411 - 143 = 689 for a menu width of 1000. The last slot is clamped to it to absorb
        // rounding in the spacing.
        int posXDernierIc = posXDebutzoneIcJoueurs + largeurZoneIcJoueurs - largeurHauteurSpriteIcJoueur;

        int largeurPseudoJoueur = Math.round(largeurPourIcJoueurs * PCT_LARGEUR_IC_PSEUDO_JOUEUR);
        int hauteurPseudoJoueur = Math.round(largeurPseudoJoueur * 0.5556f);

        this.listePositionXSpritesIcJoueurs = new ArrayList<>();
        this.listePositionXSpritesPseudosJoueurs = new ArrayList<>();

        NB_IC_JOUEURS_VISIBLES = NB_IC_JOUEURS_VISIBLES_SMARTPHONE;
        if (!moteurGraphique.isModeTablette()) {
            // Spaces three icons so that the first sits at the zone start and the last ends at the
            // zone end. The divisor needs at least two visible slots. With a menu width of 1000,
            // the icon is 143, the zone is 411 and the spacing is round(268 / 2) = 134.
            this.largeurParSprite = Math.round((largeurZoneIcJoueurs - this.largeurHauteurSpriteIcJoueur) / (float) (NB_IC_JOUEURS_VISIBLES - 1));
        } else {
            this.largeurParSprite = Math.round((largeurZoneIcJoueurs - largeurMenu - this.largeurHauteurSpriteIcJoueur) / (float) (NB_IC_JOUEURS_VISIBLES - 1));
            int nbAffiches = (int) Math.floor((float) largeurMenu / this.largeurParSprite);
            NB_IC_JOUEURS_VISIBLES += nbAffiches;
        }

        // Half the width difference between placard and icon, so that each placard is centred
        // under its icon. For a placard of 138 and an icon of 143 it is round(-2.5) = -2, which
        // puts the placard 2 px to the right of the icon.
        this.demiDiffLargeurSpritesIcPseudo = Math.round((largeurPseudoJoueur - this.largeurHauteurSpriteIcJoueur) / 2.0f);

        int posXDebutIc, posXDebutpseudo;
        for (int i = 1; i <= NB_IC_JOUEURS_VISIBLES; i++) {
            // On sauvegarde la position à laquelle doit se placer imagetd'icône :
            if (i == 1)
                posXDebutIc = posXDebutzoneIcJoueurs;
            else if (i == NB_IC_JOUEURS_VISIBLES)
                posXDebutIc = Math.min((posXDebutzoneIcJoueurs + (i - 1) * largeurParSprite), posXDernierIc);
            else
                posXDebutIc = (posXDebutzoneIcJoueurs + (i - 1) * largeurParSprite);

            listePositionXSpritesIcJoueurs.add(posXDebutIc);
            // On sauvegarde la position à laquelle doit se placer le pseudo :
            posXDebutpseudo = posXDebutIc - demiDiffLargeurSpritesIcPseudo;

            listePositionXSpritesPseudosJoueurs.add(posXDebutpseudo);
        }

        // Récupération des textures
        this.mapTexturesIconesJoueurs = new HashMap<>();

        Joueur joueurActif = moteurGraphique.getJoueurActif();
        if (joueurActif != null)
            this.idJoueurActif = joueurActif.getId();
        else
            this.idJoueurActif = -1;

        this.listeProchainsJoueurs = moteurGraphique.getListeOrdonneeProchainsJoueurs();

        // A round number below 1 is treated as round 1.
        this.numeroTourCourant = Math.max(1, moteurGraphique.getInfosTourCourant().getNumTourCourant());

        // Les sprites des icônes/pseudos des joueurs, initialisées une fois pour toutes, et mis à jour à chaque changement de joueur.
        this.listeSpritesIcJoueurs = new ArrayList<SSpriteAvecTexte>();
        this.listeSpritesPseudosJoueurs = new ArrayList<SSpriteAvecTexte>();
        texturePancarte1 = new GameTexture(moteurGraphique);
        String nomImgTexturePancarte1 = TypeSprites.PancarteProchainJoueur1MenuHaut.getImgAssociee();
        if (!this.texturePancarte1.loadFromAsset("images/" + nomImgTexturePancarte1)) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        texturePancarte2 = new GameTexture(moteurGraphique);
        String nomImgTexturePancarte2 = TypeSprites.PancarteProchainJoueur2MenuHaut.getImgAssociee();
        if (!this.texturePancarte2.loadFromAsset("images/" + nomImgTexturePancarte2)) {
            moteurGraphique.fatalError("Error loading sprite");
        }


        int tailleTexte = Math.round(this.hauteurMenuHaut * 0.12f);
        int tailleTexteIcone = Math.round(this.hauteurMenuHaut * 0.18f);
        deltaTopPXPseudo = -Math.round(this.hauteurMenuHaut * 0.02f);
        int deltaTopPXIcone = -Math.round(this.hauteurMenuHaut * 0.12f);

        // Builds exactly one icon and one placard per visible slot. Later code only reorders these
        // lists and never resizes them.
        for (int i = 1; i <= NB_IC_JOUEURS_VISIBLES; i++) {
            // Les sprites des icônes :
            SSpriteAvecTexte spriteAvecTexteIcJoueurCourant = moteurGraphique.creerSSpriteAvecTexte(
                    -1, this.largeurHauteurSpriteIcJoueur,
                    this.largeurHauteurSpriteIcJoueur,
                    FrameType.COMMON,
                    TypeSprites.AbstractIconeJoueurMenuHaut,
                    null,
                    CoucheAffichage.ElementIHMHautBas
            );
            spriteAvecTexteIcJoueurCourant.setPosition(listePositionXSpritesIcJoueurs.get(i - 1), posYSpritesIconesJoueurs);
            // Le Typeface sera toujours le même :
            spriteAvecTexteIcJoueurCourant.setTypeface(bandeauSuperieur.getFacePixelDigivolve());
            spriteAvecTexteIcJoueurCourant.setDisplayed(false);
            spriteAvecTexteIcJoueurCourant.setTextSize(Math.round(DisplayUtils.px2sp(moteurGraphique, tailleTexteIcone)));
            spriteAvecTexteIcJoueurCourant.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.BOTTOM);
            spriteAvecTexteIcJoueurCourant.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
            spriteAvecTexteIcJoueurCourant.setCouperTexteSurPlusieursLigne(false);
            spriteAvecTexteIcJoueurCourant.setTextColor(Color.BLACK);
            spriteAvecTexteIcJoueurCourant.setDeltaMarginTopBottom(deltaTopPXIcone);
            spriteAvecTexteIcJoueurCourant.setDeltaMarginLeft(deltaTopPXPseudo);

            listeSpritesIcJoueurs.add(spriteAvecTexteIcJoueurCourant);

            // Les sprites des pseudos
            SSpriteAvecTexte spriteAvecTextePseudoJoueurCourant = moteurGraphique.creerSSpriteAvecTexte(
                    -1, largeurPseudoJoueur,
                    hauteurPseudoJoueur,
                    FrameType.COMMON,
                    TypeSprites.BackgroundPseudo,
                    (i % 2 == 0) ? texturePancarte1 : texturePancarte2,
                    CoucheAffichage.ElementIHMHautBas
            );

            spriteAvecTextePseudoJoueurCourant.setRotationAngle((i % 2 == 0) ? 2.3f : -4);
            spriteAvecTextePseudoJoueurCourant.setRotationCenterX(largeurPseudoJoueur / 2.0f);
            spriteAvecTextePseudoJoueurCourant.setRotationCenterY(hauteurPseudoJoueur / 2.0f);
            spriteAvecTextePseudoJoueurCourant.setPosition(listePositionXSpritesPseudosJoueurs.get(i - 1), posYSpritesPseudosJoueurs);
            // Le Typeface sera toujours le même :
            spriteAvecTextePseudoJoueurCourant.setTypeface(bandeauSuperieur.getFaceHelgoland());
            spriteAvecTextePseudoJoueurCourant.setDisplayed(false);
            spriteAvecTextePseudoJoueurCourant.setTextSize(Math.round(DisplayUtils.px2sp(moteurGraphique, tailleTexte)));
            spriteAvecTextePseudoJoueurCourant.setAlignementVertical(SSpriteAvecTexte.VerticalAlign.MIDDLE_SINGLELINETEXT);
            spriteAvecTextePseudoJoueurCourant.setAlignementTexte(SSpriteAvecTexte.TextAlign.CENTER);
            spriteAvecTextePseudoJoueurCourant.setCouperTexteSurPlusieursLigne(false);
            spriteAvecTextePseudoJoueurCourant.setTronquerTexte(true, 0.6161f);
            spriteAvecTextePseudoJoueurCourant.setTextColor(Color.BLACK);
            spriteAvecTextePseudoJoueurCourant.setDeltaMarginTopBottom((i % 2 == 0) ? deltaTopPXPseudo : deltaTopPXPseudo * 2);

            listeSpritesPseudosJoueurs.add(spriteAvecTextePseudoJoueurCourant);
        }

        // Sprite d'affichage de la fin de tour :
        textureFinDeTour = new GameTexture(moteurGraphique);
        String nomImgTextureFinDeTour = TypeSprites.IconeFinDeTour.getImgAssociee();
        if (!this.textureFinDeTour.loadFromAsset("images/" + nomImgTextureFinDeTour)) {
            moteurGraphique.fatalError("Error loading sprite");
        }

        // Sprite d'affichage de la fin de partie :
        textureFinDePartie = new GameTexture(moteurGraphique);
        String nomImgTextureFinDePartie = TypeSprites.IconeFinDePartie.getImgAssociee();
        if (!this.textureFinDePartie.loadFromAsset("images/" + nomImgTextureFinDePartie)) {
            moteurGraphique.fatalError("Error loading sprite");
        }

        // Création des sprites des flèches de navigation entre les prochains joueurs
        int posXFlecheNavGauche = Math.round(POS_X_DEBUT_MENU * largeurMenu);
        int posXFlecheNavDroite = Math.round(0.8132f * largeurMenu);

        if (moteurGraphique.isModeTablette()) {
            posXFlecheNavDroite += largeurMenu;
        }

        posYFlechesNavigation = Math.round(0.1801f * hauteurMenuHaut);
        int largeurFleches = Math.round(0.0583f * largeurMenu);
        int hauteurFleches = Math.round(0.2973f * hauteurMenuHaut);

        GameTexture textureFlecheNavDroite = new GameTexture(moteurGraphique);
        String nomImgFlecheNavDroite = TypeSprites.FlecheDrteMenuHaut.getImgAssociee();
        if (!textureFlecheNavDroite.loadFromAsset("images/" + nomImgFlecheNavDroite)) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        spriteFlecheNavDroite = this.moteurGraphique.creerStickySSprite(
                -1,
                largeurFleches,
                hauteurFleches,
                FrameType.COMMON,
                TypeSprites.FlecheDrteMenuHaut,
                textureFlecheNavDroite,
                CoucheAffichage.ElementIHMHaut);
        spriteFlecheNavDroite.setPosition(posXFlecheNavDroite, posYFlechesNavigation);
        // Both arrows start inactive; majTousLesSpritesJoueurs enables them as needed.
        spriteFlecheNavDroite.setFrame(1);

        GameTexture textureFlecheNavGauche = new GameTexture(moteurGraphique);
        String nomImgFlecheNavGauche = TypeSprites.FlecheGcheMenuHaut.getImgAssociee();
        if (!textureFlecheNavGauche.loadFromAsset("images/" + nomImgFlecheNavGauche)) {
            moteurGraphique.fatalError("Error loading sprite");
        }
        spriteFlecheNavGauche = this.moteurGraphique.creerStickySSprite(
                -1,
                largeurFleches,
                hauteurFleches,
                FrameType.COMMON,
                TypeSprites.FlecheGcheMenuHaut,
                textureFlecheNavGauche,
                CoucheAffichage.ElementIHMHaut);
        spriteFlecheNavGauche.setPosition(posXFlecheNavGauche, posYFlechesNavigation);
        spriteFlecheNavGauche.setFrame(1);


        // Fills the slots without animation for the state found at construction.
        majTousLesSpritesJoueurs(false, 1);

    }

    /**
     * Shifts both the base Y values used for later layout and the sprites' current positions.
     * Because the current positions move by the same amount, sprites in motion keep their offsets.
     */
    public void setDeltaYMenu(int deltaYMenu) {
        this.posYSpritesIconesJoueurs += deltaYMenu;
        this.posYSpritesPseudosJoueurs += deltaYMenu;
        posYFlechesNavigation += deltaYMenu;
        spriteFlecheNavGauche.setPositionY(posYFlechesNavigation);
        spriteFlecheNavDroite.setPositionY(posYFlechesNavigation);
        for (SSprite s : listeSpritesIcJoueurs) {
            s.setPositionY(s.getPosition().y + deltaYMenu);
        }
        for (SSprite s : listeSpritesPseudosJoueurs) {
            s.setPositionY(s.getPosition().y + deltaYMenu);
        }
    }

    /**
     * Counts the players after the previous active player, up to and including the new one, in the
     * full ordered list. For the order A, B, C, D with A active before and C now, it returns 2. It
     * returns 0 if the previous active player is not found, for example while idJoueurActif is
     * still -1. If the new player is not found after the previous one, it counts every player that
     * follows the previous one.
     */
    private int calculerDeltaPrecedentJoueurActif(long idNouveauJoueurActif) {
        // Il faut boucler sur la liste ordonnées des joueurs :
        Boolean joueurCourantAncienActif = false;

        int nbJoueursIntermediaire = 0;
        for (Joueur joueur : moteurGraphique.getListeOrdonneeJoueurs()) {
            // On cherche le joueurActif :
            if (!joueurCourantAncienActif) {
                if (joueur.getId() == idJoueurActif) joueurCourantAncienActif = true;
            } else {
                nbJoueursIntermediaire++;
                if (joueur.getId() == idNouveauJoueurActif) {
                    // Le nouveau joueur actif est empilé plus loin, on peut s'arrêter de compter :
                    break;
                }
            }
        }
        return nbJoueursIntermediaire;

    }

    public void realTimeUpdate() {
        if (this.animationVerticale != null) {
            deltaYAnimVerticale = this.animationVerticale.adjustPosition(deltaYAnimVerticale);
            // Déplacement des sprites animés par l'animation de disparition des anciens joueurs :
            for (int i = 0; i < spritesJoueurEnAnimation.size(); i++) {
                SSprite sprite = spritesJoueurEnAnimation.get(i);
                // Dans ce cas, les sprites disparaissent un par un, il faut les décaler selon
                // leur position dans la liste d'affichage :
                int deltaIc = (!this.deltaPosYAnimVerticale.isEmpty()) ? this.deltaPosYAnimVerticale.get(i) : 0;
                // On ne peut pas dépasser la posYSpritesIconesJoueurs :
                float newPosY = Math.min(posYSpriteJoueurStartAnimVerticale + deltaIc + deltaYAnimVerticale.y, posYSpritesIconesJoueurs);
                sprite.setPositionY(newPosY);
            }
            for (int i = 0; i < spritesPancarteEnAnimation.size(); i++) {
                SSprite sprite = spritesPancarteEnAnimation.get(i);
                // Dans ce cas, les sprites disparaissent un par un, il faut les décaler selon
                // leur position dans la liste d'affichage :
                int deltaPseudo = (!this.deltaPosYAnimVerticale.isEmpty()) ? this.deltaPosYAnimVerticale.get(i) : 0;
                // On ne peut pas dépasser la posYSpritesPseudosJoueurs :
                float newPosY = Math.min(posYSpritePeudosStartAnimVerticale + deltaPseudo + deltaYAnimVerticale.y, posYSpritesPseudosJoueurs);
                sprite.setPositionY(newPosY);
            }
            // The end callback runs on every frame with the current animating flag and acts only
            // once it turns false. A disappearance takes priority over an appearance.
            if (this.apresDisparition != null)
                this.apresDisparition.afterAnimation(null, ((SMoveAnimationVerticaleParIntervalle) this.animationVerticale).animating);
            else if (this.apresApparition != null)
                this.apresApparition.afterAnimation(null, ((SMoveAnimationVerticaleParIntervalle) this.animationVerticale).animating);
        }

        // Arrow navigation waits until no global animation is running, so it cannot change the
        // first index during a scroll or a disappearance.
        if (!animationGlobaleEnCours) {
            // Quand le joueur clique sur les fleches de navigation :
            if (indexPremierProchainJoueurAfficheModifie != 0) {
                indexPremierProchainJoueurAffiche += indexPremierProchainJoueurAfficheModifie;
                // Keeps the first shown index between 0 and size - NB_IC_JOUEURS_VISIBLES; with 7
                // players and 3 slots that is 0 to 4. With fewer players than slots it is always
                // 0.
                indexPremierProchainJoueurAffiche = Math.max(0,
                        Math.min(listeProchainsJoueurs.size() - NB_IC_JOUEURS_VISIBLES,
                                indexPremierProchainJoueurAffiche
                        ));
                indexPremierProchainJoueurAfficheModifie = 0;
                majTousLesSpritesJoueurs(false, 2);
            }
        }
    }

    public void occasionalUpdate() {
        // Ajoute et supprime l'affichage des joueurs en fonction de
        // la proximité du joueur actif
        Joueur joueurActif = this.moteurGraphique.getJoueurActif();
        if (joueurActif != null && !animationGlobaleEnCours) {
            // Gestion du passage à un nouveau tour
            int ancienTourCourant = this.numeroTourCourant;
            this.numeroTourCourant = Math.max(1, moteurGraphique.getInfosTourCourant().getNumTourCourant());
            // A new round reloads the whole list with the drop-in animation instead of scrolling,
            // because the new order is not a continuation of the old one.
            if (this.numeroTourCourant != ancienTourCourant) {
                icFinDeTourAffichee = false;
                idJoueurActif = joueurActif.getId();
                listeProchainsJoueurs = moteurGraphique.getListeOrdonneeProchainsJoueurs();
                majTousLesSpritesJoueurs(true, 3);
            }
            // Si le joueur actif n'a pas changé, il n'y a pas d'animation.
            else if (joueurActif.getId() != idJoueurActif) {
                // On commence par calculer le nombre de joueurs qui sont présent entre l'ancien
                // joueur actif et le nouveau
                this.deltaEntreJoueursActifs = calculerDeltaPrecedentJoueurActif(joueurActif.getId());
                // On stocke le nouveau joueur actif
                idJoueurActif = joueurActif.getId();
                listeProchainsJoueurs = moteurGraphique.getListeOrdonneeProchainsJoueurs();

                // Si des joueurs affichés ont déjà joué, on anime leur disparition
                if (this.indexPremierProchainJoueurAffiche < this.deltaEntreJoueursActifs) {
                    this.deltaEntreJoueursActifs -= this.indexPremierProchainJoueurAffiche;
                    this.indexPremierProchainJoueurAffiche = 0;
                    animationGlobaleEnCours = true;
                    float vitesse = vitessePourAnimDisparition(moteurGraphique.getCurrentFrameRate(), true);
                    // L'animation se fait sur l'IC et le pseudo du premier joueur affiché :
                    SSprite spriteIcPremierJoueur = listeSpritesIcJoueurs.get(0);
                    SSpriteAvecTexte spritePseudoPremierJoueur = listeSpritesPseudosJoueurs.get(0);
                    // Si l'IC en animation est l'IC du joueur sélectionné, il faut annuler la sélection
                    if (spriteIcPremierJoueur == spriteJoueurSelectionne) {
                        deselectionnerSpriteJoueur();
                    }
                    spritesJoueurEnAnimation.clear();
                    spritesPancarteEnAnimation.clear();
                    this.deltaPosYAnimVerticale.clear();
                    this.posYSpriteJoueurStartAnimVerticale = posYSpritesIconesJoueurs;
                    this.posYSpritePeudosStartAnimVerticale = posYSpritesPseudosJoueurs;
                    // The negative speed moves the sprites upwards, over a distance of one menu
                    // height.
                    this.animationVerticale = new SMoveAnimationVerticaleParIntervalle(hauteurMenuHaut, -(int) vitesse);
                    this.apresDisparition = surAnimationDisparitionTerminee;
                    this.deltaYAnimVerticale = new Float2(0, 0);
                    // On ajoute les sprites à la liste des sprites en mouvement
                    spritesJoueurEnAnimation.add(spriteIcPremierJoueur);
                    spritesPancarteEnAnimation.add(spritePseudoPremierJoueur);
                    // Counted once for the whole vertical animation, because the single end
                    // callback also decrements only once.
                    nbAnimationsEnCours++;
                    if (this.deltaEntreJoueursActifs > 1) {
                        // The extra slots move together with the first one. No per-slot offsets
                        // are added, so they all rise at the same height.
                        for (int i = 1; i < Math.min(NB_IC_JOUEURS_VISIBLES, this.deltaEntreJoueursActifs); i++) {
                            // On ajoute les sprites des icônes et pseudos
                            SSprite spriteIc = listeSpritesIcJoueurs.get(i);
                            SSprite spritePseudo = listeSpritesPseudosJoueurs.get(i);
                            // Si l'IC en animation est l'IC du joueur sélectionné, il faut annuler la sélection
                            if (spriteIc == spriteJoueurSelectionne) {
                                deselectionnerSpriteJoueur();
                            }
                            spritesJoueurEnAnimation.add(spriteIc);
                            spritesPancarteEnAnimation.add(spritePseudo);
                        }
                    }
                }
                // Sinon, on décale simplement l'index du premier joueur affiché :
                else {
                    indexPremierProchainJoueurAffiche = indexPremierProchainJoueurAffiche - this.deltaEntreJoueursActifs;
                    majTousLesSpritesJoueurs(false, 4);
                }

            }
        }
    }

    /**
     * {@link MenuProchainsJoueurs#indexPremierProchainJoueurAffiche}
     * est bien mis à jour avant d'appeler cette fonction
     */
    private void majSpritesFlechesNav() {
        if (indexPremierProchainJoueurAffiche > 0)
            spriteFlecheNavGauche.setFrame(0);
        else
            spriteFlecheNavGauche.setFrame(1);

        spriteFlecheNavDroite.setFrame(1);
    }

    private void majTousLesSpritesJoueurs(boolean animationEnabled, int callMethod) {
        majSpritesFlechesNav();
        if (animationEnabled) {
            animationGlobaleEnCours = true;
            spritesJoueurEnAnimation.clear();
            spritesPancarteEnAnimation.clear();
            this.deltaPosYAnimVerticale.clear();
            // On doit déplacer les icônes en commençant depuis le bas de la liste, pas celui du menu !
            float vitesse = vitessePourAnimDisparition(moteurGraphique.getCurrentFrameRate(), false);
            // Appearance starts one menu height above the base position, and each slot then
            // starts a fifth of a menu height higher than the one before (547). The travel
            // distance covers the menu plus the stagger for the whole list. With a menu height of
            // 200 and four players, the list height is 200 * 1.6 = 320, so the sprites travel 520.
            this.posYSpriteJoueurStartAnimVerticale = posYSpritesIconesJoueurs - hauteurMenuHaut;
            this.posYSpritePeudosStartAnimVerticale = posYSpritesPseudosJoueurs - hauteurMenuHaut;
            int hauteurListe = (int) Math.round(
                    hauteurMenuHaut * (1.0 + ((listeProchainsJoueurs.size() - 1) / 5.0f))
            );
            this.animationVerticale = new SMoveAnimationVerticaleParIntervalle(this.hauteurMenuHaut + hauteurListe, (int) vitesse);
            this.apresApparition = surAnimationApparitionTerminee;
            this.deltaYAnimVerticale = new Float2(0, 0);
            nbAnimationsEnCours++;
        }
        int i = 0;
        int indiceAffiche = this.indexPremierProchainJoueurAffiche;
        // On cherche à afficher les prochains joueurs à venir :
        // (tant qu'il y a des joueurs à afficher, ou qu'on a pas atteint la fin de tour)
        for (; indiceAffiche < listeProchainsJoueurs.size(); indiceAffiche++) {
            // On récupère le joueur suivant
            Joueur iesmeJoueur = listeProchainsJoueurs.get(indiceAffiche);
            SSpriteAvecTexte spriteIcJoueurCourant = listeSpritesIcJoueurs.get(i);
            SSpriteAvecTexte spritePseudoJoueurCourant = listeSpritesPseudosJoueurs.get(i);
            // Pour l'IC, on calcule le nom de la texture qui correspond au personnage du joueur
            TypeSprites nomImageIcPerso = SpritesUtils.iconePersonnagePourMenuProchJoueurDepuisIdPersonnage(iesmeJoueur.getPersonnage().getId());
            GameTexture textureIcPerso = mapTexturesIconesJoueurs.get(nomImageIcPerso);
            if (textureIcPerso == null) {
                textureIcPerso = new GameTexture(moteurGraphique);
                String nomImgPerso = SpritePathUtils.computeImgPath(nomImageIcPerso);
                if (!textureIcPerso.loadFromAsset("images/" + nomImgPerso)) {
                    moteurGraphique.fatalError("Error loading sprite");
                }
                mapTexturesIconesJoueurs.put(nomImageIcPerso, textureIcPerso);
            }

            spriteIcJoueurCourant.setTexture(textureIcPerso);
            spriteIcJoueurCourant.setDisplayed(true);
            spriteIcJoueurCourant.setScale(1.0f);
            spriteIcJoueurCourant.setPosition(listePositionXSpritesIcJoueurs.get(i), posYSpritesIconesJoueurs);
            // Sprites are reused, so an end-of-round frame animation, frame or round number left
            // over from an earlier use must be cleared.
            spriteIcJoueurCourant.clearAllAnimation();
            spriteIcJoueurCourant.setFrame(0);
            spriteIcJoueurCourant.resetText();
            // On plaque le nom du joueur en texte
            spritePseudoJoueurCourant.resetAndSetText(iesmeJoueur.getNom());
            spritePseudoJoueurCourant.setDisplayed(true);
            spritePseudoJoueurCourant.setScale(1.0f);
            spritePseudoJoueurCourant.setPosition(listePositionXSpritesPseudosJoueurs.get(i), posYSpritesPseudosJoueurs);
            // On doit déplacer les icônes en commençant depuis le bas de la liste, pas celui du menu !
            int deltaIcone;
            if (animationEnabled) {
                spritePseudoJoueurCourant.setDisplayed(true);
                spriteIcJoueurCourant.setPositionY(this.posYSpriteJoueurStartAnimVerticale);
                spritePseudoJoueurCourant.setPositionY(this.posYSpritePeudosStartAnimVerticale);

                deltaIcone = -Math.round(this.hauteurMenuHaut * (i) / 5.0f);
                // On ajoute les sprites à la liste des sprites en mouvement
                spritesJoueurEnAnimation.add(spriteIcJoueurCourant);
                spritesPancarteEnAnimation.add(spritePseudoJoueurCourant);
                this.deltaPosYAnimVerticale.add(deltaIcone);
            }
            i++;
            // On affiche au maximum NB_IC_JOUEURS_VISIBLES
            if (i == listeSpritesIcJoueurs.size()) {
                if (indiceAffiche < listeProchainsJoueurs.size() - 1)
                    // Il reste des joueurs à afficher après : on active la flèche alle la droite
                    spriteFlecheNavDroite.setFrame(0);
                else
                    spriteFlecheNavDroite.setFrame(1);
                break;
            }
        }

        // On affiche l'icône fin de tour si la liste est terminée :
        if (listeProchainsJoueurs.size() - indexPremierProchainJoueurAffiche < NB_IC_JOUEURS_VISIBLES) {
            this.icFinDeTourAffichee = true;
            SSpriteAvecTexte spriteIcJoueurCourant = listeSpritesIcJoueurs.get(i);
            SSpriteAvecTexte spritePseudoJoueurCourant = listeSpritesPseudosJoueurs.get(i);
            // Affichage du sprite "Fin de tour" :
            InfosTourCourant infosTourCourant = moteurGraphique.getInfosTourCourant();
            // On the last round the icon shows the end of the game. Otherwise it shows the end of
            // the round, labelled with the next round number, so round 3 shows 4.
            if (this.numeroTourCourant == infosTourCourant.getNbtoursPartie()) {
                spriteIcJoueurCourant.setTexture(textureFinDePartie);
            } else {
                spriteIcJoueurCourant.setTexture(textureFinDeTour);
                spriteIcJoueurCourant.resetAndSetText(String.valueOf(this.numeroTourCourant + 1));
            }
            spriteIcJoueurCourant.setDisplayed(true);
            spriteIcJoueurCourant.setPosition(listePositionXSpritesIcJoueurs.get(i), posYSpritesIconesJoueurs);
            spriteIcJoueurCourant.setScale(1.0f);
            // Looping frame animation whose per-frame delay is the total duration divided by the
            // frame count. For example, 1000 ms over 10 frames gives 100 ms per frame.
            spriteIcJoueurCourant.addAnimation(new FrameAnimation(0, TypeSprites.IconeFinDeTour.getNbFramesTotal() - 1, 1, Math.round((float) TypeSprites.IconeFinDeTour.getDureeAnimMs() / (float) TypeSprites.IconeFinDeTour.getNbFramesTotal()), true));
            // On masque son pseudo
            spritePseudoJoueurCourant.setDisplayed(false);
        }


        // On désactive les sprites restants
        for (int k = i + 1; k < listeSpritesIcJoueurs.size(); k++) {
            SSpriteAvecTexte spriteIcJoueurCourant = listeSpritesIcJoueurs.get(k);
            SSpriteAvecTexte spritePseudoJoueurCourant = listeSpritesPseudosJoueurs.get(k);
            spriteIcJoueurCourant.setDisplayed(false);
            spritePseudoJoueurCourant.setDisplayed(false);
        }
    }

    private float vitessePourAnimDisparition(int frameRate, boolean getVitessesJoueurActif) {
        float vitessePxParFrame = 0.0f;
        // La vitesse dépend aussi du type d'animation (disparition ou apparition)
        int cleVitesse = getVitessesJoueurActif ? 2 * frameRate + 1 : 2 * frameRate;
        if (mapFPSVitesseAnimDispSprite.containsKey(cleVitesse)) {
            vitessePxParFrame = mapFPSVitesseAnimDispSprite.get(cleVitesse);
        } else {
            int dureePourDeplacement = (getVitessesJoueurActif) ? DUREE_ANIM_DISP_SPRITE_MS * frameRate : DUREE_ANIM_APP_SPRITE_MS * frameRate;
            float dureePourDeplacementS = dureePourDeplacement / 1000.0f;
            // Pixels per frame: the menu height divided by the number of frames in the duration.
            // At 60 fps with a height of 200, a disappearance takes 30 frames at about 6.67 px
            // each, and an appearance takes 15 frames at about 13.33. The callers cast the result
            // to int, which truncates it to 6 and 13.
            vitessePxParFrame = hauteurMenuHaut / dureePourDeplacementS;
            mapFPSVitesseAnimDispSprite.put(cleVitesse, vitessePxParFrame);
        }
        return vitessePxParFrame;
    }

    private float vitessePourAnimDeplacement(int frameRate) {
        float vitessePxParFrame = 0.0f;
        if (mapFPSVitesseAnimDeplSprite.containsKey(frameRate)) {
            vitessePxParFrame = mapFPSVitesseAnimDeplSprite.get(frameRate);
        } else {
            int dureePourDeplacement = DUREE_ANIM_DEPL_SPRITE_MS * frameRate;
            float dureePourDeplacementS = dureePourDeplacement / 1000.0f;
            // Pixels per frame for a scroll of one slot. At 60 fps a 200 ms scroll takes 12
            // frames, so a spacing of 134 gives about 11.17 px per frame. The cache by frame rate
            // holds because largeurParSprite is set only in the constructor.
            vitessePxParFrame = largeurParSprite / dureePourDeplacementS;
            mapFPSVitesseAnimDeplSprite.put(frameRate, vitessePxParFrame);
        }
        return vitessePxParFrame;
    }

    /**
     * Icons are tested before the arrows, so a tap on an icon never moves the list.
     */
    public boolean clic(SPoint point) {
        // On parcourt la liste des sprites affichés :
        boolean actionRealisee = false;
        for (int i = 0; i + indexPremierProchainJoueurAffiche < listeProchainsJoueurs.size() && i < listeSpritesIcJoueurs.size(); i++) {
            SSprite spriteICCourant = listeSpritesIcJoueurs.get(i);
            if (spriteICCourant.contientPoint(point)) {
                // IC joueur courant contient point, on affiche ses infos :
                Joueur joueurCourant = listeProchainsJoueurs.get(i + indexPremierProchainJoueurAffiche);
                moteurGraphique.afficherInfoscontextuellesJoueur(joueurCourant.getId(), true);
                actionRealisee = true;
                break;
            }
        }
        // On ne traite les clic sur les flèches de nav que si on est pas déjà sur une autre action
        // (et que le point n'est pas sur une IC joueur !)

        if (!actionRealisee && !animationGlobaleEnCours && indexPremierProchainJoueurAfficheModifie == 0) {
            if (spriteFlecheNavDroite.getFrame() == 0 && spriteFlecheNavDroite.contientPoint(point)) {
                actionRealisee = true;
                indexPremierProchainJoueurAfficheModifie = 1;
            } else if (spriteFlecheNavGauche.getFrame() == 0 && spriteFlecheNavGauche.contientPoint(point)) {
                actionRealisee = true;
                indexPremierProchainJoueurAfficheModifie = -1;
            }
        }

        return actionRealisee;
    }

    /**
     * Les listeners qui sont appelés lorsqu'un événement de sélection graphique a eu lieu
     */

    @Override
    public void surSelectionEquipe(long idEquipeChoisie) {
    }

    @Override
    public void surDeselectionEquipe() {
    }

    @Override
    public void surSelectionJoueur(long idJoueurChoisi) {
        // On désélectionne tout joueur déjà précédemment sélectionné :
        if (idJoueurChoisi != idJoueurSelectionne && idJoueurSelectionne != -1) {
            deselectionnerSpriteJoueur();
        }
        // On recherche le sprite de l'IC du joueur sélectionné :
        // On parcourt la liste des prochains joueurs :
        for (int i = indexPremierProchainJoueurAffiche; i < listeProchainsJoueurs.size(); i++) {
            Joueur joueurI = listeProchainsJoueurs.get(i);
            if (joueurI.getId() == idJoueurChoisi) {
                // Le spriteIc courant est celui que l'on recherche :
                // On le sélectionne :
                this.idJoueurSelectionne = idJoueurChoisi;
                // On utilise l'indice du joueur que l'on recherche pour accéder directement
                // au bon sprites dans listeSpritesIcJoueurs
                int indiceIc = i - indexPremierProchainJoueurAffiche;
                if (indiceIc < listeSpritesIcJoueurs.size())
                    selectionnerSpriteJoueur(listeSpritesIcJoueurs.get(indiceIc), indiceIc);
                break;
            }
        }
    }

    @Override
    public void surDeselectionJoueur() {
        // Si un joueur est déjà sélectionné, on le désélectionne :
        if (idJoueurSelectionne != -1) {
            deselectionnerSpriteJoueur();
        }
    }

    @Override
    public void surSelectionObstacle(long numObstacleSelectionne, SPoint caseSelectionnee) {
    }

    @Override
    public void surDeselectionObstacle() {
    }

    private void selectionnerSpriteJoueur(SSprite sprite, int indiceIc) {
        spriteJoueurSelectionne = sprite;

        // Any previous zoom is cleared and the slot position restored before the new zoom starts,
        // so selecting the same player again does not stack zooms.
        spriteJoueurSelectionne.clearAnimation(AnimType.ZOOM);
        spriteJoueurSelectionne.setScale(1.0f);
        spriteJoueurSelectionne.setPosition(listePositionXSpritesIcJoueurs.get(indiceIc), this.posYSpritesIconesJoueurs);

        // The zoom from 1.0 to 1.15 spans about 400 ms. At 60 fps that is 24 frames with an
        // increment of 0.00625 per frame.
        int nombreDeFramePourLeZoom = Math.round(400 * moteurGraphique.getCurrentFrameRate() / 1000f);

        float increment = 0.15f / nombreDeFramePourLeZoom;

        spriteJoueurSelectionne.addAnimation(new SZoomAnimationCentree(1.0f, 1.15f, increment, spriteJoueurSelectionne, true));
    }

    private void deselectionnerSpriteJoueur() {

        if (this.spriteJoueurSelectionne != null) {
            spriteJoueurSelectionne.clearAnimation(AnimType.ZOOM);
            spriteJoueurSelectionne.setScale(1.0f);
            int indiceIc = 0;
            // The slot is found by identity because recycling reorders the pool, so the sprite's
            // original index no longer applies.
            for (SSpriteAvecTexte spriteIcJoueurCourant : listeSpritesIcJoueurs) {
                if (spriteIcJoueurCourant == spriteJoueurSelectionne) break;
                indiceIc++;
            }
            spriteJoueurSelectionne.setPosition(listePositionXSpritesIcJoueurs.get(indiceIc), this.posYSpritesIconesJoueurs);
            spriteJoueurSelectionne = null;
        }
        idJoueurSelectionne = -1;
    }

    protected void nettoyerLesSprites() {
    }

    /**
     * Les classes internes servant à gérer les animations appelées après que leurs animations soient terminées
     */
    private class AnimationDisparitionTerminee implements DoAfterAnimationV2 {
        @Override
        public boolean afterAnimation(final BaseSprite animatedSprite, final boolean animating) {
            boolean appeleAnimationScrollTerminee = false;
            if (!animating) {
                animationVerticale = null;
                apresDisparition = null;
                // Fin de l'animation de disparition : une fois toutes les animations terminées,
                // on recycle les sprites disparus en fin de liste puis on scrolle les icônes.
                nbAnimationsEnCours--;
                if (nbAnimationsEnCours == 0) {
                    // Recycling only starts once the counter is back to zero. The vertical
                    // disappearance counts as one animation, so the pool is rotated exactly once
                    // per change of active player. Each of the first min(NB_IC_JOUEURS_VISIBLES,
                    // deltaEntreJoueursActifs) sprites moves from the front to the back of both
                    // lists, so list order always matches slot order from left to right.
                    for (int i = 0; i < Math.min(NB_IC_JOUEURS_VISIBLES, deltaEntreJoueursActifs); i++) {
                        // On supprime le premier sprite de la liste des icônes et on le rajoute à la fin :
                        SSpriteAvecTexte spriteIcJoueurCourant = listeSpritesIcJoueurs.get(0);
                        listeSpritesIcJoueurs.remove(0);
                        listeSpritesIcJoueurs.add(spriteIcJoueurCourant);
                        // On supprime le premier sprite de la liste des pseudos et on le rajoute à la fin :
                        SSpriteAvecTexte spritePseudoJoueurCourant = listeSpritesPseudosJoueurs.get(0);
                        listeSpritesPseudosJoueurs.remove(0);
                        listeSpritesPseudosJoueurs.add(spritePseudoJoueurCourant);

                        // On le positionne hors de vue
                        int deltaPx = posXDebutzoneIcJoueurs + (NB_IC_JOUEURS_VISIBLES + i) * largeurParSprite;
                        spriteIcJoueurCourant.setPositionX(deltaPx);
                        spriteIcJoueurCourant.setPositionY(posYSpritesIconesJoueurs);
                        spriteIcJoueurCourant.setDisplayed(false);
                        spritePseudoJoueurCourant.setPositionX(deltaPx - demiDiffLargeurSpritesIcPseudo);
                        spritePseudoJoueurCourant.setPositionY(posYSpritesPseudosJoueurs);
                        spritePseudoJoueurCourant.setDisplayed(false);

                        // On ne change le visuel que si il y'a un sprite de prochain joueur disponible
                        int indiceProchainJoueurAafficher = (NB_IC_JOUEURS_VISIBLES - Math.min(NB_IC_JOUEURS_VISIBLES, deltaEntreJoueursActifs)) +
                                i + indexPremierProchainJoueurAffiche;
                        if (listeProchainsJoueurs.size() >= (indiceProchainJoueurAafficher + 1)) {
                            // On récupère le joueur suivant
                            Joueur iesmeJoueur = listeProchainsJoueurs.get(indiceProchainJoueurAafficher);
                            // On calcule le nom de la texture qui correspond au personnage du joueur
                            SpritesUtils.TypeSprites nomImageIcPerso = SpritesUtils.iconePersonnagePourMenuProchJoueurDepuisIdPersonnage(iesmeJoueur.getPersonnage().getId());
                            GameTexture textureIcPerso = mapTexturesIconesJoueurs.get(nomImageIcPerso);

                            if (textureIcPerso == null) {
                                textureIcPerso = new GameTexture(moteurGraphique);
                                String nomImgPerso = SpritePathUtils.computeImgPath(nomImageIcPerso);

                                if (!textureIcPerso.loadFromAsset("images/" + nomImgPerso)) {
                                    moteurGraphique.fatalError("Error loading sprite");
                                }
                                mapTexturesIconesJoueurs.put(nomImageIcPerso, textureIcPerso);
                            }

                            // Et on applique l'image à l'IC joueur :
                            spriteIcJoueurCourant.setTexture(textureIcPerso);
                            spriteIcJoueurCourant.setDisplayed(true);
                            spriteIcJoueurCourant.setScale(1.0f);
                            spriteIcJoueurCourant.clearAllAnimation();
                            spriteIcJoueurCourant.setFrame(0);
                            spriteIcJoueurCourant.resetText();

                            // On plaque le nom du joueur en texte
                            spritePseudoJoueurCourant.resetAndSetText(iesmeJoueur.getNom());
                            spritePseudoJoueurCourant.setDisplayed(true);

                            // On alterne l'affichage de la pancarte + et -, si
                            // le nombre de joueurs visibles est impair
                            if (NB_IC_JOUEURS_VISIBLES % 2 == 1) {
                                if (spritePseudoJoueurCourant.getTexture().equals(texturePancarte1)) {
                                    spritePseudoJoueurCourant.setTexture(texturePancarte2);
                                    spritePseudoJoueurCourant.setRotationAngle(-4);
                                    spritePseudoJoueurCourant.setDeltaMarginTopBottom(deltaTopPXPseudo * 2);
                                } else {
                                    spritePseudoJoueurCourant.setTexture(texturePancarte1);
                                    spritePseudoJoueurCourant.setRotationAngle(2.3f);
                                    spritePseudoJoueurCourant.setDeltaMarginTopBottom(deltaTopPXPseudo);
                                }
                            }
                        }
                        // On applique l'image fin de tour
                        else if (!icFinDeTourAffichee) {
                            icFinDeTourAffichee = true;
                            // On a demandé à afficher plus de joueurs que ce qui restait après le joueur actif à afficher, on affiche à la place l'icône fin de tour
                            // Affichage du sprite "Fin de tour" :
                            InfosTourCourant infosTourCourant = moteurGraphique.getInfosTourCourant();
                            if (numeroTourCourant == infosTourCourant.getNbtoursPartie()) {
                                spriteIcJoueurCourant.setTexture(textureFinDePartie);
                            } else {
                                spriteIcJoueurCourant.setTexture(textureFinDeTour);
                                spriteIcJoueurCourant.resetAndSetText(String.valueOf(numeroTourCourant + 1));
                            }

                            // On cache son pseudo
                            spritePseudoJoueurCourant.setDisplayed(false);
                            spriteIcJoueurCourant.setDisplayed(true);
                            spriteIcJoueurCourant.setScale(1.0f);
                            spriteIcJoueurCourant.addAnimation(new FrameAnimation(0, TypeSprites.IconeFinDeTour.getNbFramesTotal() - 1, 1,
                                    Math.round((float) TypeSprites.IconeFinDeTour.getDureeAnimMs() / (float) TypeSprites.IconeFinDeTour.getNbFramesTotal()), true));
                        }
                    }

                    // On lance l'animation de scroll des icônes
                    float vitesse = vitessePourAnimDeplacement(moteurGraphique.getCurrentFrameRate());
                    // Every displayed icon and placard slides left by the number of recycled slots
                    // times the slot spacing. Each one adds one to nbAnimationsEnCours, and
                    // AnimationScrollTerminee takes it back off.
                    int deltaTotal = Math.min(NB_IC_JOUEURS_VISIBLES, deltaEntreJoueursActifs) * largeurParSprite;
                    appeleAnimationScrollTerminee = true;
                    for (int i = 0; i < listeSpritesIcJoueurs.size(); i++) {
                        SSprite spriteIcCourant = listeSpritesIcJoueurs.get(i);
                        // On ne fait bouger que les icônes affichées
                        if (spriteIcCourant.getDisplayed()) {
                            spriteIcCourant.addAnimation(new MoveAnimation(spriteIcCourant.getPosition().x - deltaTotal, spriteIcCourant.getPosition().y, new Float2(vitesse, 0.0f)));
                            spriteIcCourant.setAfterAnimationV2(surAnimationScrollTerminee);
                            nbAnimationsEnCours++;
                            if (animatedSprite == spriteIcCourant) appeleAnimationScrollTerminee = false;
                        }
                    }
                    for (int i = 0; i < listeSpritesPseudosJoueurs.size(); i++) {
                        SSprite spritePseudoCourant = listeSpritesPseudosJoueurs.get(i);
                        // On ne fait bouger que les pseudos affichés
                        if (spritePseudoCourant.getDisplayed()) {
                            spritePseudoCourant.addAnimation(new MoveAnimation(spritePseudoCourant.getPosition().x - deltaTotal, spritePseudoCourant.getPosition().y, new Float2(vitesse, 0.0f)));
                            spritePseudoCourant.setAfterAnimationV2(surAnimationScrollTerminee);
                            nbAnimationsEnCours++;
                        }
                    }
                    // When nothing is displayed, no scroll callback will ever run, so the global
                    // flag is cleared here or the menu would stay locked.
                    if (nbAnimationsEnCours == 0) animationGlobaleEnCours = false;
                }

            }
            return appeleAnimationScrollTerminee;
        }

    }

    private class AnimationScrollTerminee implements DoAfterAnimationV2 {
        @Override
        public boolean afterAnimation(final BaseSprite animatedSprite, final boolean animating) {
            boolean animationScrollTerminee = false;
            if (!animating) {
                // Fin de l'animation de scroll.
                nbAnimationsEnCours--;
                if (nbAnimationsEnCours == 0) {
                    animationGlobaleEnCours = false;
                }
                animationScrollTerminee = true;
            }
            return animationScrollTerminee;
        }
    }

    private class AnimationApparitionTerminee implements DoAfterAnimationV2 {
        public AnimationApparitionTerminee() {
        }

        @Override
        public boolean afterAnimation(final BaseSprite animatedSprite, final boolean animating) {
            boolean appeleAnimationApparitionTerminee = false;
            if (!animating) {
                animationVerticale = null;
                apresApparition = null;
                // Fin de l'animation d'apparition initiale.
                nbAnimationsEnCours--;
                if (nbAnimationsEnCours == 0) {
                    animationGlobaleEnCours = false;
                }
                appeleAnimationApparitionTerminee = true;
            }
            return appeleAnimationApparitionTerminee;
        }

    }
}
