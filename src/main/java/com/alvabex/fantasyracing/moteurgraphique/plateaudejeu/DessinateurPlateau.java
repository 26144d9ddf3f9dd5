/*
 * Draws a game board as a grid of background tile sprites and keeps alive only the tiles near the
 * visible area. The constructor loads every tile texture in three sizes: track tiles, grass tiles,
 * four sets of barriers and four corner flags. It then reads the per-game layout of tile ids from
 * ObjectBox, generating and storing one when none exists. updateScroll and updateFacteurZoom
 * record the current translation and zoom, and updatePlateau then walks the cells covered by a
 * render area. It reuses sprites already shown, creates missing ones through MoteurGraphique,
 * positions and scales them all, and marks those that left the area as not alive.
 */
package com.alvabex.fantasyracing.moteurgraphique.plateaudejeu;

import android.graphics.Rect;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage.SPRITE_SIZE;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.background.DetailsSpritesPlateau;
import com.alvabex.fantasyracing.moteurgraphique.jeu.background.DetailsSpritesPlateau_;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Board cells lie in columns 0 to nbColonnes - 1 and rows 0 to nbLignes - 1, and every other cell
 * is grass. Barriers and flags sit on the ring at index -1 and at nbColonnes or nbLignes. The
 * constructor sets zoom 1 and a zero translation, so updatePlateau can run before any other call.
 */
public class DessinateurPlateau {

    private static final String LOG_TAG = "DessinateurPlateau";
    /**
     * Cell size used to turn render-area pixels into cell indices in updatePlateau and to derive
     * the sprite scale; sprite positions themselves use MoteurGraphique's cell size.
     */
    public static final int LARGEUR_CASE = 370;
    public static final int HAUTEUR_CASE = 360;
    /**
     * Number of numbered track textures case_1 to case_5 loaded per size; the base slots above
     * these, up to nbTexturesDeBase, hold mirrored variants.
     */
    private static final int NB_TEXTURES_CASES = 5;
    /**
     * Number of numbered grass textures herbe1 to herbe5; the grass slots above these hold
     * mirrored variants.
     */
    private static final int NB_TEXTURES_CASES_HERBE = 5;

    /**
     * Both start at Float.MAX_VALUE so the constructor's call with 1 counts as a change.
     * previousFacteurZoom is assigned the new factor together with facteurZoom, and it is the
     * value sprites receive for their texture update.
     */
    float facteurZoom = Float.MAX_VALUE, previousFacteurZoom = Float.MAX_VALUE;
    /**
     * Scale given to every tile sprite; stays Float.MAX_VALUE until updateFacteurZoom runs.
     */
    float echelleAAppliquer = Float.MAX_VALUE;
    /**
     * 27 track textures per size: slots 0-8 for ordinary rows, 9-17 for the first row (arr_haut
     * files) and 18-26 for the last row (arr_bas files).
     */
    Map<SPRITE_SIZE, GameTexture[]> mapSpriteSizeTexturesCases = new HashMap<>();
    /**
     * 9 grass textures per size, indexed by the grass ids read from idsSpritesHerbe.
     */
    Map<SPRITE_SIZE, GameTexture[]> mapSpriteSizeTexturesHerbes = new HashMap<>();
    /**
     * One flag texture per size for each corner of the barrier ring.
     */
    Map<SPRITE_SIZE, GameTexture> mapSpriteSizeTexturesDrapHG = new HashMap<>();
    Map<SPRITE_SIZE, GameTexture> mapSpriteSizeTexturesDrapBG = new HashMap<>();
    Map<SPRITE_SIZE, GameTexture> mapSpriteSizeTexturesDrapHD = new HashMap<>();
    Map<SPRITE_SIZE, GameTexture> mapSpriteSizeTexturesDrapBD = new HashMap<>();
    /**
     * Five barrier textures per size for each side, indexed 0 to 4.
     */
    Map<SPRITE_SIZE, GameTexture[]> mapSpriteSizeTexturesBarriereH = new HashMap<>();
    Map<SPRITE_SIZE, GameTexture[]> mapSpriteSizeTexturesBarriereD = new HashMap<>();
    Map<SPRITE_SIZE, GameTexture[]> mapSpriteSizeTexturesBarriereG = new HashMap<>();
    Map<SPRITE_SIZE, GameTexture[]> mapSpriteSizeTexturesBarriereB = new HashMap<>();

    /**
     * Board size in cells; any cell outside these bounds is drawn by the grass branch of
     * updatePlateau.
     */
    int nbLignes;
    int nbColonnes;
    /**
     * Size in cells of the window walked by the last updatePlateau call.
     */
    int nbLignesSprites;
    int nbColonnesSprites;

    // Pour mise à jour du zoom du fond
    boolean updateFacteurZoom;

    // Pour calcul de l'affichage des sprites au fur et à mesure du scroll background du fond.
    MoteurGraphique moteurGraphique;
    /**
     * Key of the stored DetailsSpritesPlateau layout, so a game keeps the same tiles each time
     * this class is built for it.
     */
    String partieUniqueId;

    /**
     * Live sprites keyed by cell coordinate, with track tiles and grass, barrier and flag tiles
     * kept apart. updatePlateau rebuilds both maps on each call, and reuse only works if SPoint
     * keys with equal coordinates compare equal.
     */
    HashMap<SPoint, SpriteSurPlateau> mapSpritesAffiches;
    HashMap<SPoint, SpriteSurPlateau> mapSpritesCasesHerbe;

    /**
     * Exclusive upper bound on the rows that read a stored grass id; rows from this one down get
     * grass id 0.
     */
    int nbLigneHerbe;
    /**
     * Stride between the three row-variant blocks inside the track-texture arrays.
     */
    int nbTexturesDeBase;

    // Background scroll centre d'écran
    private SPoint bgScrollCentreEcran;
    /**
     * Holds the last scroll translation; cell positions are made relative to it.
     */
    private SPoint bgScrollCoinHautGaucheEcran;

    /**
     * Track-tile ids in row-major order, nbColonnes per row.
     */
    List<DetailsSpritesPlateau.MyInteger> idsSpritesPlateau ;
    /**
     * Grass ids in row-major order over a grid widened by one cell on each side, nbColonnes + 2
     * per row, so cell (-1, -1) is index 0.
     */
    List<DetailsSpritesPlateau.MyInteger> idsSpritesHerbe ;


    /**
     * hauteurSousPlateauMax is a pixel height that is converted into a count of extra grass rows,
     * which is used both for nbLigneHerbe and for generating a new layout.
     */
    public DessinateurPlateau(MoteurGraphique moteurGraphique, String partieUniqueId, int nbLignes, int nbColonnes, int hauteurSousPlateauMax) {
        this.nbLignes = nbLignes;
        this.nbColonnes = nbColonnes;
        this.moteurGraphique = moteurGraphique;
        this.partieUniqueId = partieUniqueId;
        mapSpritesAffiches = new HashMap<>();
        mapSpritesCasesHerbe = new HashMap<>();


        // Cell width in screen pixels when the board spans 82% of the screen width; e.g. a
        // 1080-pixel screen with 6 columns gives 885.6 / 6 = 147.6, truncated to 147. The height
        // keeps MoteurGraphique's cell proportions.
        int largeurCase = (int) (UIdefaultData.screenWidth * 0.82f / nbColonnes);
        int hauteurCase = Math.round((float) largeurCase * (float) MoteurGraphique.HAUTEUR_CASE /  (float) MoteurGraphique.LARGEUR_CASE);

        // Grass rows needed to cover hauteurSousPlateauMax, plus one; e.g. 500 pixels with
        // 143-pixel cells gives floor(3.49) + 1 = 4. The float cast stops the division from
        // truncating before floor.
        int nbCasesHerbeVert = (int) Math.floor( (float) hauteurSousPlateauMax / hauteurCase) + 1;

        StickyApp.log(LOG_TAG, "MoteurGraphique - ", "hauteurSousPlateauMax : " + hauteurSousPlateauMax + " hauteurMinCase : " + hauteurCase + " - nbCasesHerbeVert : " + nbCasesHerbeVert, false);

        // Rows -1 through nbLignes + nbCasesHerbeVert can read a stored grass id, since the grass
        // grid starts one row above the board.
        nbLigneHerbe = nbLignes + nbCasesHerbeVert + 1;
        // 5 textures de base + 4 textures miroir
        nbTexturesDeBase = 9;

        // The same subfolder is inserted into every asset path below.
        String subFolderName = SpritePathUtils.computeSubFolder(false, true);

        // Chargement des textures des cases
        GameTexture[] gameTexturesCases = new GameTexture[nbTexturesDeBase * 3];
        GameTexture[] gameTexturesCasesSmall = new GameTexture[nbTexturesDeBase * 3];
        GameTexture[] gameTexturesCasesXsmall = new GameTexture[nbTexturesDeBase * 3];
        // Fills slots 0-4, 9-13 and 18-22 from case_1 to case_5 in their plain, arr_haut and
        // arr_bas forms, each at three sizes. Any failed load is reported through fatalError.
        for (int i = 1; i <= NB_TEXTURES_CASES; i++) {
            gameTexturesCases[i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCases[i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + ".jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesSmall[i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesSmall[i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + "_small.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesXsmall[i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesXsmall[i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + "_xsmall.jpg"))
                moteurGraphique.fatalError("Error loading space");

            gameTexturesCases[nbTexturesDeBase + i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCases[nbTexturesDeBase + i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + "_arr_haut.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesSmall[nbTexturesDeBase + i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesSmall[nbTexturesDeBase + i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + "_arr_haut_small.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesXsmall[nbTexturesDeBase + i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesXsmall[nbTexturesDeBase + i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + "_arr_haut_xsmall.jpg"))
                moteurGraphique.fatalError("Error loading space");

            gameTexturesCases[nbTexturesDeBase*2 + i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCases[nbTexturesDeBase*2 + i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + "_arr_bas.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesSmall[nbTexturesDeBase*2 + i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesSmall[nbTexturesDeBase*2 + i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + "_arr_bas_small.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesXsmall[nbTexturesDeBase*2 + i-1] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesXsmall[nbTexturesDeBase*2 + i-1].loadFromAsset("images/background/cases/" + subFolderName + "case_" + i + "_arr_bas_xsmall.jpg"))
                moteurGraphique.fatalError("Error loading space");

        }

        // Fills mirrored slots 5-8 in each block. The file number is i - 3, so slot 5 loads
        // case_2miroir and slot 8 loads case_5miroir.
        for (int i = NB_TEXTURES_CASES; i < nbTexturesDeBase; i++) {
            gameTexturesCases[i] = new GameTexture(moteurGraphique);
            if (!gameTexturesCases[i].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesSmall[i] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesSmall[i].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir_small.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesXsmall[i] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesXsmall[i].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir_xsmall.jpg"))
                moteurGraphique.fatalError("Error loading space");

            gameTexturesCases[i + nbTexturesDeBase] = new GameTexture(moteurGraphique);
            if (!gameTexturesCases[i + nbTexturesDeBase].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir_arr_haut.jpg"))
                    moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesSmall[i + nbTexturesDeBase] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesSmall[i + nbTexturesDeBase].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir_arr_haut_small.jpg"))
                    moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesXsmall[i + nbTexturesDeBase] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesXsmall[i + nbTexturesDeBase].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir_arr_haut_xsmall.jpg"))
                    moteurGraphique.fatalError("Error loading space");

            gameTexturesCases[i + 2*nbTexturesDeBase] = new GameTexture(moteurGraphique);
            if (!gameTexturesCases[i + 2 * nbTexturesDeBase].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir_arr_bas.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesSmall[i + 2 * nbTexturesDeBase] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesSmall[i + 2 * nbTexturesDeBase].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir_arr_bas_small.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesCasesXsmall[i + 2 * nbTexturesDeBase] = new GameTexture(moteurGraphique);
            if (!gameTexturesCasesXsmall[i + 2 * nbTexturesDeBase].loadFromAsset("images/background/cases/" + subFolderName + "case_" + (i - 3) + "miroir_arr_bas_xsmall.jpg"))
                moteurGraphique.fatalError("Error loading space");
        }

        // These arrays are shared by every track sprite created later; updatePlateau indexes them
        // with the shifted id.
        mapSpriteSizeTexturesCases.put(SPRITE_SIZE.NORMAL, gameTexturesCases);
        mapSpriteSizeTexturesCases.put(SPRITE_SIZE.SMALL, gameTexturesCasesSmall);
        mapSpriteSizeTexturesCases.put(SPRITE_SIZE.XSMALL, gameTexturesCasesXsmall);

        // Chargement des texturesHerbes
        GameTexture[] gameTexturesHerbes = new GameTexture[nbTexturesDeBase];
        GameTexture[] gameTexturesHerbesSmall = new GameTexture[nbTexturesDeBase];
        GameTexture[] gameTexturesHerbesXsmall = new GameTexture[nbTexturesDeBase];
        // Grass has only the 9 plain slots and no row variants: slots 0-4 come from herbe1 to
        // herbe5.
        for (int i = 1; i <= NB_TEXTURES_CASES_HERBE; i++) {
            gameTexturesHerbes[i - 1] = new GameTexture(moteurGraphique);
            if (!gameTexturesHerbes[i - 1].loadFromAsset("images/background/cases_herbe/" + subFolderName + "herbe" + i + ".jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesHerbesSmall[i - 1] = new GameTexture(moteurGraphique);
            if (!gameTexturesHerbesSmall[i - 1].loadFromAsset("images/background/cases_herbe/" + subFolderName + "herbe" + i + "_small.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesHerbesXsmall[i - 1] = new GameTexture(moteurGraphique);
            if (!gameTexturesHerbesXsmall[i - 1].loadFromAsset("images/background/cases_herbe/" + subFolderName + "herbe" + i + "_xsmall.jpg"))
                moteurGraphique.fatalError("Error loading space");
        }


        // Slots 5-8 get herbe2miroir to herbe5miroir, numbered i - 3 as for the track tiles.
        for (int i = NB_TEXTURES_CASES_HERBE; i < nbTexturesDeBase; i++) {
            gameTexturesHerbes[i] = new GameTexture(moteurGraphique);
            if (!gameTexturesHerbes[i].loadFromAsset("images/background/cases_herbe/" + subFolderName + "herbe" + (i - 3) + "miroir.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesHerbesSmall[i] = new GameTexture(moteurGraphique);
            if (!gameTexturesHerbesSmall[i].loadFromAsset("images/background/cases_herbe/" + subFolderName + "herbe" + (i - 3) + "miroir_small.jpg"))
                moteurGraphique.fatalError("Error loading space");
            gameTexturesHerbesXsmall[i] = new GameTexture(moteurGraphique);
            if (!gameTexturesHerbesXsmall[i].loadFromAsset("images/background/cases_herbe/" + subFolderName + "herbe" + (i - 3) + "miroir_xsmall.jpg"))
                moteurGraphique.fatalError("Error loading space");
        }

        mapSpriteSizeTexturesHerbes.put(SPRITE_SIZE.NORMAL, gameTexturesHerbes);
        mapSpriteSizeTexturesHerbes.put(SPRITE_SIZE.SMALL, gameTexturesHerbesSmall);
        mapSpriteSizeTexturesHerbes.put(SPRITE_SIZE.XSMALL, gameTexturesHerbesXsmall);

        // Chargement des textures des barrières
        List<Pair<String, Map<SPRITE_SIZE, GameTexture[]>>> mapBarrieres = new ArrayList<>();
        // Each barrier file prefix is paired with the map it fills, so one loop loads all four
        // sides.
        mapBarrieres.add(new Pair<>("barriere_bas", mapSpriteSizeTexturesBarriereB));
        mapBarrieres.add(new Pair<>("barriere_droit", mapSpriteSizeTexturesBarriereD));
        mapBarrieres.add(new Pair<>("barriere_gauche", mapSpriteSizeTexturesBarriereG));
        mapBarrieres.add(new Pair<>("barriere_haut", mapSpriteSizeTexturesBarriereH));

        // Barriers and flags are read from subfolders of the grass directory, as PNG files rather
        // than JPG.
        String subFolderBarriereName = "images/background/cases_herbe/" + subFolderName + "barrieres/";
        for (Pair<String, Map<SPRITE_SIZE, GameTexture[]>> barriere : mapBarrieres) {
            GameTexture[] gameTexturesBarrieresNormal = new GameTexture[5];
            GameTexture[] gameTexturesBarrieresSmall = new GameTexture[5];
            GameTexture[] gameTexturesBarrieresXsmall = new GameTexture[5];

            for (int i = 1; i <= 5; i++) {
                GameTexture normal = new GameTexture(moteurGraphique);
                GameTexture small = new GameTexture(moteurGraphique);
                GameTexture xsmall = new GameTexture(moteurGraphique);

                // The && chain stops at the first failed load. On failure, no texture for that
                // index is stored and fatalError is called.
                if (normal.loadFromAsset(subFolderBarriereName + barriere.first + i + ".png") &&
                        small.loadFromAsset(subFolderBarriereName + barriere.first + i + "_small.png") &&
                        xsmall.loadFromAsset(subFolderBarriereName + barriere.first + i + "_xsmall.png")) {
                    gameTexturesBarrieresNormal[i - 1] = normal;
                    gameTexturesBarrieresSmall[i - 1] = small;
                    gameTexturesBarrieresXsmall[i - 1] = xsmall;
                } else
                    moteurGraphique.fatalError("Error loading space");
            }
            // Each side's map receives its three arrays only after all five indices have been
            // tried.
            barriere.second.put(SPRITE_SIZE.NORMAL, gameTexturesBarrieresNormal);
            barriere.second.put(SPRITE_SIZE.SMALL, gameTexturesBarrieresSmall);
            barriere.second.put(SPRITE_SIZE.XSMALL, gameTexturesBarrieresXsmall);
        }

        // Chargement des textures des drapeaux
        List<Pair<String, Map<SPRITE_SIZE, GameTexture>>> mapDrapeaux = new ArrayList<>();
        // One prefix per corner, paired with its map so one loop loads all four flags.
        mapDrapeaux.add(new Pair<>("haut_gauche", mapSpriteSizeTexturesDrapHG));
        mapDrapeaux.add(new Pair<>("haut_droit", mapSpriteSizeTexturesDrapHD));
        mapDrapeaux.add(new Pair<>("bas_gauche", mapSpriteSizeTexturesDrapBG));
        mapDrapeaux.add(new Pair<>("bas_droit", mapSpriteSizeTexturesDrapBD));

        String subFolderDrapeauName = "images/background/cases_herbe/" + subFolderName + "drapeaux/";

        for (Pair<String, Map<SPRITE_SIZE, GameTexture>> flag : mapDrapeaux) {
            GameTexture normal = new GameTexture(moteurGraphique);
            GameTexture small = new GameTexture(moteurGraphique);
            GameTexture xsmall = new GameTexture(moteurGraphique);

            // The || chain stops at the first failed load, and the three textures are put into the
            // map whatever the outcome.
            if (!normal.loadFromAsset(subFolderDrapeauName+ flag.first + ".png") ||
                    !small.loadFromAsset(subFolderDrapeauName + flag.first + "_small.png") ||
                    !xsmall.loadFromAsset(subFolderDrapeauName + flag.first + "_xsmall.png"))
                moteurGraphique.fatalError("Error loading space");

            flag.second.put(SPRITE_SIZE.NORMAL, normal);
            flag.second.put(SPRITE_SIZE.SMALL, small);
            flag.second.put(SPRITE_SIZE.XSMALL, xsmall);
        }

        // Matches what updateScroll computes for a zero translation.
        bgScrollCentreEcran = new SPoint(UIdefaultData.demiScreenWidth, UIdefaultData.demiScreenHeight);
        bgScrollCoinHautGaucheEcran = new SPoint(0, 0);

        // Looks up the layout stored for this game by an exact, case-sensitive match on the game
        // id. findUnique returns null when nothing matches and throws if several do, and the query
        // is closed right away to release its native resources.
        QueryBuilder<DetailsSpritesPlateau> queryBuilder = DetailsSpritesPlateau.getBox().query();
        queryBuilder.equal(DetailsSpritesPlateau_.objIdPartie, partieUniqueId, QueryBuilder.StringOrder.CASE_SENSITIVE);
        Query<DetailsSpritesPlateau> query = queryBuilder.build();
        DetailsSpritesPlateau uniqueDetailsSpritesPlateau = query.findUnique();
        query.close();

        // First run for this game: generate the tile layout and store it so that later
        // constructions with the same id read it back.
        if (uniqueDetailsSpritesPlateau == null) {
            uniqueDetailsSpritesPlateau = new DetailsSpritesPlateau(partieUniqueId, nbColonnes, nbLignes, nbCasesHerbeVert);
            uniqueDetailsSpritesPlateau.genererPlateau();
            DetailsSpritesPlateau.getBox().put(uniqueDetailsSpritesPlateau);
        }

        // Both lists come from the same stored object, and updatePlateau reads them by index.
        idsSpritesPlateau = uniqueDetailsSpritesPlateau.getTableauIdsSprites();
        idsSpritesHerbe = uniqueDetailsSpritesPlateau.getTableauIdsSpritesHerbe();

        // Sets facteurZoom to 1 and computes echelleAAppliquer; without this call,
        // echelleAAppliquer would stay Float.MAX_VALUE.
        updateFacteurZoom(1f);

    }

    /**
     * Returns the field itself. updateScroll changes its coordinates in place, so a caller holding
     * it sees later scrolls.
     */
    public SPoint getBgScrollCentreEcran() {
        return bgScrollCentreEcran;
    }

    /**
     * Stores the translation as the screen's top-left corner and adds half the screen size to get
     * the centre; e.g. translation (100, 40) on a 1080 x 1920 screen gives centre (640, 1000).
     * Sprites only move on the next updatePlateau.
     */
    public void updateScroll(SPoint matrixTranslation) {
        this.bgScrollCentreEcran.setX(matrixTranslation.getX() + UIdefaultData.demiScreenWidth);
        this.bgScrollCentreEcran.setY(matrixTranslation.getY() + UIdefaultData.demiScreenHeight);

        this.bgScrollCoinHautGaucheEcran.setX(matrixTranslation.getX());
        this.bgScrollCoinHautGaucheEcran.setY(matrixTranslation.getY());
    }

    /**
     * Recomputes the scale only when the factor differs exactly from the stored one, so repeated
     * calls with the same value change nothing. The flag set here is cleared at the end of
     * updatePlateau.
     */
    public void updateFacteurZoom(float facteurZoom) {

        if (facteurZoom != this.facteurZoom) {
            this.previousFacteurZoom = facteurZoom;


            this.facteurZoom = facteurZoom;
            // Cell width at this zoom plus one pixel, as a ratio of MoteurGraphique's cell width;
            // e.g. zoom 2 gives (185 + 1) / MoteurGraphique.LARGEUR_CASE. The division runs in
            // float because the int is divided by a float.
            this.echelleAAppliquer = ((LARGEUR_CASE / facteurZoom) + 1 ) / MoteurGraphique.LARGEUR_CASE;

            updateFacteurZoom = true;
        }
    }

    /**
     * Places a sprite at its cell. It takes the cell origin in board pixels, subtracts the scroll
     * corner, adds half the enlargement, then divides by zoom and truncates toward zero. E.g. with
     * a cell width of 400, column 2, scroll x 500, offset 10 and zoom 2, x = (800 - 500 + 10) / 2
     * = 155. Ring cells at -1 land left of or above the board.
     */
    private void majPositionEtEchelleSprite(SpriteSurPlateau sprite, int column, int line, int agrandissementTextureX, int agrandissementTextureY) {
        // The texture update runs first, with the factor stored by updateFacteurZoom, before the
        // sprite is moved and scaled.
        sprite.updateTexturesIfNeeded(previousFacteurZoom);
        int posXsurPlateauPrecise = (column * MoteurGraphique.LARGEUR_CASE) - bgScrollCoinHautGaucheEcran.getX() + agrandissementTextureX;
        int posYsurPlateauPrecise = (line * MoteurGraphique.HAUTEUR_CASE) - bgScrollCoinHautGaucheEcran.getY() + agrandissementTextureY;
        sprite.setPosition((int) ((float) posXsurPlateauPrecise / facteurZoom), (int) ((float) posYsurPlateauPrecise / facteurZoom));

        // Only the x component is compared, since setScale takes a single value.
        if (sprite.getScale().x != echelleAAppliquer) {
            sprite.setScale(echelleAAppliquer);
        }
    }


    /**
     * renderArea is in the same pixel units as LARGEUR_CASE and HAUTEUR_CASE. The method walks
     * every cell the area touches, keeps or creates one sprite per cell, and swaps the live maps
     * at the end. Call it after updateScroll and updateFacteurZoom, because positions use the
     * values they store.
     */
    public void updatePlateau(Rect renderArea) {

        // Collects this call's sprites; anything still in the old maps at the end was not reached
        // and is off-screen.
        HashMap<SPoint, SpriteSurPlateau> mapSpritesAffichesTmp = new HashMap<>();
        HashMap<SPoint, SpriteSurPlateau> mapSpritesCasesHerbeTmp = new HashMap<>();

        // Float division with floor keeps negative coordinates right: left = -100 gives
        // floor(-0.27) = -1, where int division would give 0.
        int minX = (int) Math.floor((float) renderArea.left / LARGEUR_CASE);
        int minY = (int) Math.floor((float) renderArea.top / HAUTEUR_CASE);

        // Adds 2 cells to cover partial cells at both edges; e.g. top -100 and bottom 1820 give
        // 1920 / 360 + 2 = 7 rows, starting at minY = -1.
        nbLignesSprites = (renderArea.bottom - renderArea.top) / HAUTEUR_CASE + 2;
        nbColonnesSprites = (renderArea.right - renderArea.left) / LARGEUR_CASE + 2;

        SpritesUtils.TypeSprites typeSprite;
        GameTexture texture, textureSmall, textureXsmall;
        SPoint sPoint;

        int idTexture;
        Map<SPRITE_SIZE, GameTexture> mapTextures;
        SpriteSurPlateau sprite;
        // Half the engine's source-rectangle enlargement, computed once per call and added to
        // every sprite position.
        int agrandissementTextureX = (int) (moteurGraphique.getAgrandissementRectSrcPlatFZ1().x / 2);
        int agrandissementTextureY = (int) (moteurGraphique.getAgrandissementRectSrcPlatFZ1().y / 2);


        for (int ligne = 0; ligne < nbLignesSprites;  ligne++) {
            for (int colonne = 0; colonne < nbColonnesSprites;  colonne++) {
                int realColonne = colonne + minX;
                int realLigne = ligne + minY;
                sPoint = new SPoint(realColonne,realLigne);

                // Cells inside the board get track tiles. All others, including negative indices,
                // go to the grass branch.
                if (realColonne >= 0 && realColonne < nbColonnes && realLigne  >= 0 && realLigne < nbLignes) {
                    // A sprite already shown is moved to the new map and removed from the old one,
                    // so the loop at the end does not kill it.
                    sprite = mapSpritesAffiches.get(sPoint);
                    if (sprite != null) {
                        mapSpritesAffichesTmp.put(sPoint, sprite);
                        mapSpritesAffiches.remove(sPoint);
                    } else {
                        // Recup TypeSprite par idTexture
                        idTexture = idsSpritesPlateau.get(realLigne * nbColonnes + realColonne).getValue();

                        // The sprite type depends on the id and on whether the row is the first or
                        // the last.
                        typeSprite = SpritesUtils.recupererSpriteCaseDepuisId(idTexture, realLigne == 0, realLigne == nbLignes - 1);
                        long spriteId = typeSprite.getSpriteGroupIdentifier();

                        // Shifts into the row-variant block; e.g. id 3 becomes 12 on row 0 and 21
                        // on the last row. On a one-row board, the first-row variant wins.
                        if (realLigne == 0)
                            idTexture += nbTexturesDeBase;
                        else if (realLigne == nbLignes - 1)
                            idTexture += nbTexturesDeBase*2;

                        texture = mapSpriteSizeTexturesCases.get(SPRITE_SIZE.NORMAL)[idTexture];
                        textureSmall = mapSpriteSizeTexturesCases.get(SPRITE_SIZE.SMALL)[idTexture];
                        textureXsmall = mapSpriteSizeTexturesCases.get(SPRITE_SIZE.XSMALL)[idTexture];

                        mapTextures = new HashMap<>();
                        mapTextures.put(SPRITE_SIZE.NORMAL, texture);
                        mapTextures.put(SPRITE_SIZE.SMALL, textureSmall);
                        mapTextures.put(SPRITE_SIZE.XSMALL, textureXsmall);

                        // Track tiles go on the BasBas layer.
                        sprite = moteurGraphique.creerSpriteSurPlateau(spriteId, FrameType.COMMON, typeSprite, mapTextures, SSprite.CoucheAffichage.BasBas);
                        mapSpritesAffichesTmp.put(sPoint, sprite);
                    }
                    majPositionEtEchelleSprite(sprite, realColonne, realLigne, agrandissementTextureX, agrandissementTextureY);

                } else {
                    // Cases d'herbe
                    sprite = mapSpritesCasesHerbe.get(sPoint);

                    // Reused exactly as for track tiles.
                    if (sprite != null) {
                        mapSpritesCasesHerbeTmp.put(sPoint, sprite);
                        mapSpritesCasesHerbe.remove(sPoint);
                    } else {
                        // recup idTexture + typeSprite
                        idTexture = 0;
                        // Defaults to grass id 0 when the list is null, when the cell is outside
                        // columns -1 to nbColonnes + 1 or rows -1 to nbLigneHerbe - 1, or when the
                        // index is past the end of the list.
                        if (idsSpritesHerbe != null &&
                                realColonne >= -1 && realColonne < nbColonnes + 2 &&
                                realLigne >= -1 && realLigne < nbLigneHerbe) {
                            // Shifts by one row and one column into the widened grid; e.g. 6
                            // columns and cell (6, 0) give 1 * 8 + 7 = 15.
                            int line = (realLigne + 1) * (nbColonnes + 2);
                            idTexture = (realColonne+1 + line < idsSpritesHerbe.size()) ?
                                    idsSpritesHerbe.get((realColonne+1) + line).getValue(): 0;
                        }

                        // Plain grass is the default; the ring cases below replace the texture and
                        // type, and for flags the layer too.
                        texture = mapSpriteSizeTexturesHerbes.get(SPRITE_SIZE.NORMAL)[idTexture];
                        textureSmall = mapSpriteSizeTexturesHerbes.get(SPRITE_SIZE.SMALL)[idTexture];
                        textureXsmall = mapSpriteSizeTexturesHerbes.get(SPRITE_SIZE.XSMALL)[idTexture];
                        typeSprite = SpritesUtils.recupererSpriteCaseHerbeDepuisId(idTexture);
                        SSprite.CoucheAffichage coucheAffichage = SSprite.CoucheAffichage.BasBas;

                        // Left column of the ring has flags at rows -1 and nbLignes and barriers
                        // beside board rows; any other row there stays plain grass.
                        if (realColonne == -1) {
                            if (realLigne == -1) {
                                // drapeau HG
                                texture = mapSpriteSizeTexturesDrapHG.get(SPRITE_SIZE.NORMAL);
                                textureSmall = mapSpriteSizeTexturesDrapHG.get(SPRITE_SIZE.SMALL);
                                textureXsmall = mapSpriteSizeTexturesDrapHG.get(SPRITE_SIZE.XSMALL);
                                typeSprite = SpritesUtils.TypeSprites.CaseDrapeauHG;
                                // Flags use the BasBas_P1 layer, while barriers and grass keep
                                // BasBas.
                                coucheAffichage = SSprite.CoucheAffichage.BasBas_P1;
                            } else if (realLigne == nbLignes) {
                                // drapeau BG
                                texture = mapSpriteSizeTexturesDrapBG.get(SPRITE_SIZE.NORMAL);
                                textureSmall = mapSpriteSizeTexturesDrapBG.get(SPRITE_SIZE.SMALL);
                                textureXsmall = mapSpriteSizeTexturesDrapBG.get(SPRITE_SIZE.XSMALL);
                                typeSprite = SpritesUtils.TypeSprites.CaseDrapeauBG;
                                coucheAffichage = SSprite.CoucheAffichage.BasBas_P1;
                            } else if (realLigne >= 0 && realLigne < nbLignes) {
                                // barriere G
                                if (idTexture >= 5)
                                    idTexture -= 4;

                                // Barrier tables have 5 entries, so the step above folds mirrored
                                // grass ids 5-8 back to their base slot. Id 5, loaded from
                                // herbe2miroir, becomes 1, the slot of herbe2.
                                texture = mapSpriteSizeTexturesBarriereG.get(SPRITE_SIZE.NORMAL)[idTexture];
                                textureSmall = mapSpriteSizeTexturesBarriereG.get(SPRITE_SIZE.SMALL)[idTexture];
                                textureXsmall = mapSpriteSizeTexturesBarriereG.get(SPRITE_SIZE.XSMALL)[idTexture];
                                typeSprite = SpritesUtils.TypeSprites.CaseBarriereG;
                            }
                        } else if (realColonne == nbColonnes) {
                            // Right column of the ring, column nbColonnes, handled like the left
                            // one.
                            if (realLigne == -1) {
                                // drapeau HD
                                texture = mapSpriteSizeTexturesDrapHD.get(SPRITE_SIZE.NORMAL);
                                textureSmall = mapSpriteSizeTexturesDrapHD.get(SPRITE_SIZE.SMALL);
                                textureXsmall = mapSpriteSizeTexturesDrapHD.get(SPRITE_SIZE.XSMALL);
                                typeSprite = SpritesUtils.TypeSprites.CaseDrapeauHD;
                                coucheAffichage = SSprite.CoucheAffichage.BasBas_P1;
                            } else if (realLigne == nbLignes) {
                                // drapeau BD
                                texture = mapSpriteSizeTexturesDrapBD.get(SPRITE_SIZE.NORMAL);
                                textureSmall = mapSpriteSizeTexturesDrapBD.get(SPRITE_SIZE.SMALL);
                                textureXsmall = mapSpriteSizeTexturesDrapBD.get(SPRITE_SIZE.XSMALL);
                                typeSprite = SpritesUtils.TypeSprites.CaseDrapeauBD;
                                coucheAffichage = SSprite.CoucheAffichage.BasBas_P1;
                            } else if (realLigne >= 0 && realLigne < nbLignes) {
                                // barriere D
                                if (idTexture >= 5)
                                    idTexture -= 4;

                                texture = mapSpriteSizeTexturesBarriereD.get(SPRITE_SIZE.NORMAL)[idTexture];
                                textureSmall = mapSpriteSizeTexturesBarriereD.get(SPRITE_SIZE.SMALL)[idTexture];
                                textureXsmall = mapSpriteSizeTexturesBarriereD.get(SPRITE_SIZE.XSMALL)[idTexture];
                                typeSprite = SpritesUtils.TypeSprites.CaseBarriereD;
                            }
                        } else if (realLigne == -1 && realColonne >= 0 && realColonne < nbColonnes) {
                            // barriere H
                            if (idTexture >= 5)
                                idTexture -= 4;

                            // Top barrier along row -1, above board columns only, using the same
                            // id folding.
                            texture = mapSpriteSizeTexturesBarriereH.get(SPRITE_SIZE.NORMAL)[idTexture];
                            textureSmall = mapSpriteSizeTexturesBarriereH.get(SPRITE_SIZE.SMALL)[idTexture];
                            textureXsmall = mapSpriteSizeTexturesBarriereH.get(SPRITE_SIZE.XSMALL)[idTexture];
                            typeSprite = SpritesUtils.TypeSprites.CaseBarriereH;
                        } else if (realLigne == nbLignes && realColonne >= 0 && realColonne < nbColonnes) {
                            // barriere B
                            if (idTexture >= 5)
                                idTexture -= 4;

                            // Bottom barrier along row nbLignes, below board columns only.
                            texture = mapSpriteSizeTexturesBarriereB.get(SPRITE_SIZE.NORMAL)[idTexture];
                            textureSmall = mapSpriteSizeTexturesBarriereB.get(SPRITE_SIZE.SMALL)[idTexture];
                            textureXsmall = mapSpriteSizeTexturesBarriereB.get(SPRITE_SIZE.XSMALL)[idTexture];
                            typeSprite = SpritesUtils.TypeSprites.CaseBarriereB;

                        }

                        // The group id comes from the type finally chosen above, whether grass,
                        // flag or barrier.
                        long spriteGroupId = typeSprite.getSpriteGroupIdentifier();

                        mapTextures = new HashMap<>();
                        mapTextures.put(SPRITE_SIZE.NORMAL, texture);
                        mapTextures.put(SPRITE_SIZE.SMALL, textureSmall);
                        mapTextures.put(SPRITE_SIZE.XSMALL, textureXsmall);

                        // Layer is BasBas unless a flag was chosen.
                        sprite = moteurGraphique.creerSpriteSurPlateau(spriteGroupId, FrameType.COMMON, typeSprite, mapTextures, coucheAffichage);
                        mapSpritesCasesHerbeTmp.put(sPoint, sprite);

                        FrameAnimation frameAnimation = null;
                        // The four clauses cover exactly the ring cells that got a flag or barrier
                        // above, so plain grass is not animated. Frames run from 0 to the last,
                        // each lasting the total duration divided by the frame count; e.g. 1200 ms
                        // over 8 frames gives 150 ms.
                        if ( (realColonne==-1 && realLigne >= -1 && realLigne <= nbLignes) ||
                        (realColonne==nbColonnes && realLigne >= -1 && realLigne <= nbLignes) ||
                        (realLigne==-1 && realColonne >= 0 && realColonne < nbColonnes) ||
                        (realLigne==nbLignes && realColonne >= 0 && realColonne < nbColonnes) ) {

                            // Animation mat + drapeau
                            frameAnimation = new FrameAnimation(0, (typeSprite.getNbFramesTotal() - 1), 1,
                                    (typeSprite.getDureeAnimMs() / typeSprite.getNbFramesTotal()), true, false);
                        }

                        // The animation is added only when the sprite is created; a reused sprite
                        // keeps the one it already has.
                        if (frameAnimation!=null)
                            sprite.addAnimation(frameAnimation);

                    }
                    // Every sprite in the area, reused or new, is repositioned on each call, since
                    // the scroll and zoom may have changed.
                    majPositionEtEchelleSprite(sprite, realColonne, realLigne, agrandissementTextureX, agrandissementTextureY);
                }
            }
        }

        // Sprites left in the old track map were not reached in this call, so they are marked not
        // alive.
        for (SpriteSurPlateau sprite2Kill : mapSpritesAffiches.values()) {
            sprite2Kill.setAlive(false);
        }

        // The same applies to leftover grass, barrier and flag sprites.
        for (SpriteSurPlateau sprite2Kill : mapSpritesCasesHerbe.values()) {
            sprite2Kill.setAlive(false);
        }

        // The old maps now hold only sprites marked not alive. They are cleared and replaced by
        // the maps built in this call.
        mapSpritesAffiches.clear();
        mapSpritesAffiches = mapSpritesAffichesTmp;
        mapSpritesCasesHerbe.clear();
        mapSpritesCasesHerbe = mapSpritesCasesHerbeTmp;

        // Clears the flag set by updateFacteurZoom once a full pass has used the new zoom.
        updateFacteurZoom = false;

    }


}
