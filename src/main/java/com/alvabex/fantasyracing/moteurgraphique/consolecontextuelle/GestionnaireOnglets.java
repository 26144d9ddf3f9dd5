/*
 * Manages the row of tab sprites drawn above the contextual console: one tab per kind of
 * contextual information, plus a close tab. The console calls back through the two listener
 * interfaces when it appears or disappears, and when it shows, hides or deletes information; these
 * callbacks add, reuse, evict or reframe tabs in mapSpritesOnglets. Taps passed to clic are only
 * recorded in fields. The next update(x, y) hands at most one of them to the console, then moves
 * every tab to its slot relative to the console position.
 */
package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GestionnaireOnglets implements
        ListenerAppDispConsoleContextuelle,
        ListenerAffichageInfosContextuelle {

    private static final String LOG_TAG = GestionnaireOnglets.class.getSimpleName();
    /**
     * Ratio of a tab's width to its height; the height is the width divided by it, so a tab 100 px
     * wide is round(110.53) = 111 px tall.
     */
    private static final float RAPPORT_LARGEUR_HAUTEUR_ONGLET_PCT = 0.9047f;
    private static final int FRAME_ONGLET_ACTIF = 0;
    private static final int FRAME_ONGLET_INACTIF = 1;
    /**
     * Two unmodifiable maps, built in the static block as exact inverses over the ten information
     * types. Fermer has no entry, so looking it up in mapTypeOngletTypeInfosContextuelle yields
     * null.
     */
    private static final Map<InfosContextuelles.TypeInformationsContextuelle, TypeOnglet> mapTypeInfosContextuelleTypeOnglet;
    private static final Map<TypeOnglet, InfosContextuelles.TypeInformationsContextuelle> mapTypeOngletTypeInfosContextuelle;

    /**
     * Tab count, close tab included, at which showing a new kind of information first evicts a
     * non-pinned tab.
     */
    static final int NB_ONGLETS_MAX = 5;

    /**
     * Top of the tab row: the console y minus the tab height plus the top padding, so the tabs
     * overlap the console by that padding.
     */
    int posYOnglets;

    /**
     * ongletActif is the tab whose information is the active context, or null; ongletAAfficher
     * holds a tap that is waiting for update to show its tab.
     */
    TypeOnglet ongletActif, ongletAAfficher = null;
    boolean masquerConsole = false;
    private TypeOnglet ongletAFermer = null;

    MoteurGraphique moteurGraphique;
    ConsoleContextuelle consoleContextuelle;

    /**
     * Positions et dimensions
     */
    private final int largeurOngletPx, hauteurOngletPx, paddingTopConsoleContextuellePx;
    int xConsoleContextuelle, yConsoleContextuelle;
    /**
     * Sprites onglets
     */
    Map<TypeOnglet, InfosSpriteOnglet> mapSpritesOnglets;

    /**
     * Onglets n'étant pas à l'écran mais qui vont y apparaître (mais on ne les a pas supprimé pour sauvegarder leur image)
     */
    Map<TypeOnglet, SSprite> mapSpritesOngletsNonAffiches;

    boolean partieEnEquipe;

    static {
        Map<InfosContextuelles.TypeInformationsContextuelle, TypeOnglet> mapInfosVersOnglet =
                new HashMap<>();
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs, TypeOnglet.Personnage);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe, TypeOnglet.Equipe);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.DetailsPiegeOuCrotte, TypeOnglet.ObstaclePiegeOuCrotte);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.DetailsObstacle, TypeOnglet.Obstacle);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.Combat, TypeOnglet.Combat);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.PiecesNecessairesPourAvancer, TypeOnglet.Piece);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.PiegeADoubleDetente, TypeOnglet.WarningDoubleDetente);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.Pestiferation, TypeOnglet.Pestiferation);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.Infection, TypeOnglet.Infection);
        mapInfosVersOnglet.put(InfosContextuelles.TypeInformationsContextuelle.AimeLesCadeaux, TypeOnglet.AimeLesCadeaux);
        mapTypeInfosContextuelleTypeOnglet = Collections.unmodifiableMap(mapInfosVersOnglet);

        Map<TypeOnglet, InfosContextuelles.TypeInformationsContextuelle> mapOngletVersInfos =
                new HashMap<>();
        mapOngletVersInfos.put(TypeOnglet.Personnage, InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs);
        mapOngletVersInfos.put(TypeOnglet.Equipe, InfosContextuelles.TypeInformationsContextuelle.DetailsEquipe);
        mapOngletVersInfos.put(TypeOnglet.ObstaclePiegeOuCrotte, InfosContextuelles.TypeInformationsContextuelle.DetailsPiegeOuCrotte);
        mapOngletVersInfos.put(TypeOnglet.Obstacle, InfosContextuelles.TypeInformationsContextuelle.DetailsObstacle);
        mapOngletVersInfos.put(TypeOnglet.Combat, InfosContextuelles.TypeInformationsContextuelle.Combat);
        mapOngletVersInfos.put(TypeOnglet.Piece, InfosContextuelles.TypeInformationsContextuelle.PiecesNecessairesPourAvancer);
        mapOngletVersInfos.put(TypeOnglet.WarningDoubleDetente, InfosContextuelles.TypeInformationsContextuelle.PiegeADoubleDetente);
        mapOngletVersInfos.put(TypeOnglet.Pestiferation, InfosContextuelles.TypeInformationsContextuelle.Pestiferation);
        mapOngletVersInfos.put(TypeOnglet.Infection, InfosContextuelles.TypeInformationsContextuelle.Infection);
        mapOngletVersInfos.put(TypeOnglet.AimeLesCadeaux, InfosContextuelles.TypeInformationsContextuelle.AimeLesCadeaux);
        mapTypeOngletTypeInfosContextuelle = Collections.unmodifiableMap(mapOngletVersInfos);
    }

    /**
     * For each tab: epingle marks pinned tabs, which are created at start and never evicted;
     * pourPartieEnEquipe limits a pinned tab to team games; peutEtreInactif makes the tab start on
     * the inactive frame. position is the slot used for pinned tabs, while other tabs get the next
     * free slot when they appear. Two tab kinds share the OngletPiege sprite.
     */
    public enum TypeOnglet {
        Fermer(true, false, false, 0, SpritesUtils.TypeSprites.OngletFermer),
        Personnage(true, false, true, 1, SpritesUtils.TypeSprites.OngletPerso),
        Equipe(true, true, true, 2, SpritesUtils.TypeSprites.OngletEquipe),
        Combat(false, false, true, 3, SpritesUtils.TypeSprites.OngletCombat),
        Obstacle(false, false, true, 4, SpritesUtils.TypeSprites.OngletObstacle),
        ObstaclePiegeOuCrotte(false, false, true, 4, SpritesUtils.TypeSprites.OngletPiege),
        Piece(false, false, true, 5, SpritesUtils.TypeSprites.OngletPiece),
        WarningDoubleDetente(false, false, true, 4, SpritesUtils.TypeSprites.OngletPiege),
        Pestiferation(false, false, true, 6, SpritesUtils.TypeSprites.OngletPestiferation),
        Infection(false, false, true, 6, SpritesUtils.TypeSprites.OngletInfecte),
        AimeLesCadeaux(false, false, true, 6, SpritesUtils.TypeSprites.OngletAimeLesCadeaux);

        boolean epingle;
        boolean pourPartieEnEquipe;
        boolean peutEtreInactif;
        int position;
        SpritesUtils.TypeSprites typeSprite;

        TypeOnglet(boolean epingle, boolean pourPartieEnEquipe, boolean peutEtreInactif, int position, SpritesUtils.TypeSprites typeSprite) {
            this.epingle = epingle;
            this.pourPartieEnEquipe = pourPartieEnEquipe;
            this.peutEtreInactif = peutEtreInactif;
            this.position = position;
            this.typeSprite = typeSprite;
        }
    }

    /**
     * Registers with the console for both listener kinds, then builds the pinned tabs, which stay
     * hidden until the console appears.
     */
    public GestionnaireOnglets(final MoteurGraphique moteurGraphique,
                               final ConsoleContextuelle consoleContextuelle,
                               final int largeurOngletPx,
                               final int paddingTopConsoleContextuellePx,
                               final int xConsoleContextuelle,
                               final int yConsoleContextuelle) {
        this.moteurGraphique = moteurGraphique;
        this.consoleContextuelle = consoleContextuelle;
        this.consoleContextuelle.enregistrerListenerAppDispConsole(this);
        this.consoleContextuelle.enregistrerListenerAffichageInfosContextuelle(this);
        this.largeurOngletPx = largeurOngletPx;
        this.hauteurOngletPx = Math.round(largeurOngletPx / RAPPORT_LARGEUR_HAUTEUR_ONGLET_PCT);
        this.paddingTopConsoleContextuellePx = paddingTopConsoleContextuellePx;
        this.mapSpritesOnglets = new HashMap<>();
        this.mapSpritesOngletsNonAffiches = new HashMap<>();
        this.partieEnEquipe = moteurGraphique.isPartieCouranteEstEnEquipe();
        this.xConsoleContextuelle = xConsoleContextuelle;
        this.yConsoleContextuelle = yConsoleContextuelle;
        this.ongletActif = null;

        creerLesOngletsToujoursPresents();
    }

    /**
     * Kills every sprite, both shown and cached, and unregisters from the console. The engine
     * reference becomes null, so no tab can be created after this call.
     */
    public void finDePartie() {
        moteurGraphique = null;
        for (TypeOnglet onglet : mapSpritesOnglets.keySet()) {
            mapSpritesOnglets.get(onglet).sprite.setAlive(false);
        }
        mapSpritesOnglets.clear();
        for (SSprite spriteNonAffiche : mapSpritesOngletsNonAffiches.values()) {
            spriteNonAffiche.setAlive(false);
        }
        mapSpritesOngletsNonAffiches.clear();
        consoleContextuelle.supprimerListenerAffichageInfosContextuell(this);
        consoleContextuelle.supprimerListenerAppDispConsole(this);
    }

    private void creerLesOngletsToujoursPresents() {

        posYOnglets = yConsoleContextuelle
                - hauteurOngletPx
                + paddingTopConsoleContextuellePx;

        // on créé les onglets toujours visibles
        for (TypeOnglet onglet : TypeOnglet.values()) {
            // In a solo game this creates Fermer at slot 0 and Personnage at slot 1; a team game
            // also creates Equipe at slot 2.
            if (onglet.epingle) {
                // les onglets avec ce flag ne sont chargés que pour les parties en équipe
                if (!onglet.pourPartieEnEquipe || partieEnEquipe) {
                    creerSpriteOnglet(onglet, onglet.position);
                    // creerSpriteOnglet displays the sprite, so it is hidden again here until
                    // surApparitionConsoleContextuelle shows the row.
                    mapSpritesOnglets.get(onglet).sprite.setDisplayed(false);
                }
            }
        }
    }

    /**
     * Loads the tab image from the assets, builds a tab-sized sprite at slot position measured
     * from the console's left edge, and records it in mapSpritesOnglets. A failed texture load
     * goes to the engine's fatalError.
     */
    private SSprite creerSpriteOnglet(TypeOnglet onglet, int position) {
        SSprite result;

        GameTexture textureInfosCardsJoueurs = new GameTexture(moteurGraphique);
        if (!textureInfosCardsJoueurs.loadFromAsset("images/" + onglet.typeSprite.getImgAssociee()))
            moteurGraphique.fatalError("Error loading sprite");
        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "GestionnaireOnglets creerLesOngletsToujoursPresents()");

        result = moteurGraphique.creerStickySSprite(
                -1L,
                largeurOngletPx,
                hauteurOngletPx,
                FrameType.COMMON,
                onglet.typeSprite,
                textureInfosCardsJoueurs,
                SSprite.CoucheAffichage.ElementIHMMilieuBas
        );

        result.setPosition(xConsoleContextuelle + largeurOngletPx * position, posYOnglets);

        result.setDisplayed(true);

        // Tabs that can be inactive start on the inactive frame; Fermer is never switched here.
        if (onglet.peutEtreInactif) {
            result.setFrame(FRAME_ONGLET_INACTIF);
        }

        mapSpritesOnglets.put(onglet, new InfosSpriteOnglet(result, position));

        return result;
    }

    /**
     * Takes the current console position, because the tab row follows the console.
     */
    public void update(int xConsoleContextuelle, int yConsoleContextuelle) {
        this.xConsoleContextuelle = xConsoleContextuelle;
        this.yConsoleContextuelle = yConsoleContextuelle;

        this.posYOnglets = yConsoleContextuelle
                - hauteurOngletPx
                + paddingTopConsoleContextuellePx;


        // les actions demandées lors des clics sont traitées ici
        if (ongletAFermer != null) {
            consoleContextuelle.supprimerInfosContextuelles(mapTypeOngletTypeInfosContextuelle.get(ongletAFermer));
            ongletAFermer = null;
        } else {
            if (ongletAAfficher != null) {
                consoleContextuelle.changerAffichageInfosContextuelles(mapTypeOngletTypeInfosContextuelle.get(ongletAAfficher));
                ongletAAfficher = null;
            } else {
                if (masquerConsole) {
                    consoleContextuelle.masquerInfosContextuelles();
                    masquerConsole = false;
                }
            }
        }

        // on met à jour la position des onglets
        for (TypeOnglet onglet : mapSpritesOnglets.keySet()) {
            mapSpritesOnglets.get(onglet).sprite.setPosition(
                    xConsoleContextuelle + largeurOngletPx * mapSpritesOnglets.get(onglet).position,
                    posYOnglets
            );
        }

    }

    /**
     * Returns true when the point falls on any tab, so a tap on the already active tab is consumed
     * without any action. The close tab sets masquerConsole instead of ongletAAfficher because it
     * has no information type to show.
     */
    public boolean clic(SPoint posClic) {
        for (TypeOnglet onglet : mapSpritesOnglets.keySet()) {
            if (mapSpritesOnglets.get(onglet).sprite.contientPoint(posClic)) {
                if (onglet != ongletActif) {
                    if (onglet == TypeOnglet.Fermer) {
                        masquerConsole = true;
                    } else {
                        ongletAAfficher = onglet;
                    }
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void surApparitionConsoleContextuelle() {
        for (TypeOnglet onglet : mapSpritesOnglets.keySet()) {
            mapSpritesOnglets.get(onglet).sprite.setDisplayed(true);
        }
    }

    @Override
    public void surDisparitionConsoleContextuelle() {
        for (TypeOnglet onglet : mapSpritesOnglets.keySet()) {
            mapSpritesOnglets.get(onglet).sprite.setDisplayed(false);
        }
    }

    @Override
    public void surAffichageInfosContextuelles(InfosContextuelles.TypeInformationsContextuelle typeInfosContextuelle, boolean setContexteActif, boolean affichageConsoleContextuelleVisible) {
        TypeOnglet typeOnglet = mapTypeInfosContextuelleTypeOnglet.get(typeInfosContextuelle);
        SSprite spriteOnglet;

        if (setContexteActif) {
            ongletActif = typeOnglet;
        }

        // A tab missing from the row is either taken from the cache of evicted sprites or created.
        // In both cases it is appended at the slot equal to the current row size.
        if (!mapSpritesOnglets.containsKey(typeOnglet)) {
            // on est obligé de supprimer un onglet car toute la place est prise et qu'il faut garder les informations produites
            if (mapSpritesOnglets.size() == NB_ONGLETS_MAX) {
                // Solo example: with Fermer 0, Personnage 1, Combat 2, Piece 3 and Pestiferation
                // 4, the row is full. A new Infection tab evicts Combat, the lowest non-pinned
                // slot; Piece and Pestiferation move to 2 and 3, and Infection takes slot 4.
                int positionMin = Integer.MAX_VALUE;
                TypeOnglet ongletASupprimer = null;
                for (TypeOnglet ongletATester : mapSpritesOnglets.keySet()) {
                    InfosSpriteOnglet infosSpriteOnglet = mapSpritesOnglets.get(ongletATester);
                    // Pinned tabs are skipped. Only three tab kinds are pinned, so a full row of
                    // five always holds a candidate.
                    if (!ongletATester.epingle && infosSpriteOnglet.position < positionMin) {
                        positionMin = infosSpriteOnglet.position;
                        ongletASupprimer = ongletATester;
                    }
                }

                fermerOnglet(ongletASupprimer);
            }

            if (mapSpritesOngletsNonAffiches.containsKey(typeOnglet)) {
                spriteOnglet = mapSpritesOngletsNonAffiches.get(typeOnglet);
                // Position and x offset both use the size taken before the put.
                int positionOnglet = mapSpritesOnglets.size();
                mapSpritesOnglets.put(typeOnglet, new InfosSpriteOnglet(spriteOnglet, positionOnglet));
                // Only x is set here; y is set at the next update.
                spriteOnglet.setPositionX(xConsoleContextuelle + positionOnglet * largeurOngletPx);
                mapSpritesOngletsNonAffiches.remove(typeOnglet);
            } else {
                spriteOnglet = creerSpriteOnglet(typeOnglet, mapSpritesOnglets.size());
            }
        } else {
            spriteOnglet = mapSpritesOnglets.get(typeOnglet).sprite;
        }

        // The tab is shown only if the console is visible, and its frame depends on whether this
        // information became the active context.
        spriteOnglet.setDisplayed(affichageConsoleContextuelleVisible);

        spriteOnglet.setFrame(
                setContexteActif
                        ? FRAME_ONGLET_ACTIF
                        : FRAME_ONGLET_INACTIF
        );
    }

    /**
     * In a team game this count includes the pinned Personnage and Equipe tabs.
     */
    public int nbOngletsAffiches() {
        return mapSpritesOnglets.size() - 1;
        // -1 parce que l'onglet fermer est toujours affiché
    }

    @Override
    public void surMasquageInfosContextuelles(InfosContextuelles.TypeInformationsContextuelle typeInfosContextuelle) {
        // Hiding keeps the tab in the row and only drops it to the inactive frame, whereas
        // deletion below removes it from the row.
        if (ongletActif != null && ongletActif == mapTypeInfosContextuelleTypeOnglet.get(typeInfosContextuelle)) {
            ongletActif = null;
        }
        for (TypeOnglet onglet : mapSpritesOnglets.keySet()) {
            if (onglet.equals(mapTypeInfosContextuelleTypeOnglet.get(typeInfosContextuelle))) {
                mapSpritesOnglets.get(onglet).sprite.setFrame(FRAME_ONGLET_INACTIF);
                break;
            }
        }
    }

    @Override
    public void surSuppressionInfosContextuelles(InfosContextuelles.TypeInformationsContextuelle typeInfosContextuelle) {
        if (ongletActif != null && ongletActif == mapTypeInfosContextuelleTypeOnglet.get(typeInfosContextuelle)) {
            ongletActif = null;
        }
        // Removes the tab from the row and shifts the tabs to its right one slot to the left.
        fermerOnglet(mapTypeInfosContextuelleTypeOnglet.get(typeInfosContextuelle));
    }

    /**
     * Does nothing for null or for a tab that is not in the row. Example: removing slot 2 from
     * slots 0 to 4 turns slots 3 and 4 into 2 and 3; the sprites move on screen at the next
     * update.
     */
    private void fermerOnglet(TypeOnglet typeOnglet) {
        if (typeOnglet != null && mapSpritesOnglets.get(typeOnglet) != null) {
            SSprite spriteASupprimer = mapSpritesOnglets.get(typeOnglet).sprite;
            int positionLibre = mapSpritesOnglets.get(typeOnglet).position;

            // on l'enlève de la liste des sprites affichés
            mapSpritesOnglets.remove(typeOnglet);
            // on le met de côté pour le réutiliser s'il est de nouveau affiché, évitant d'en créer un autre
            mapSpritesOngletsNonAffiches.put(typeOnglet, spriteASupprimer);
            spriteASupprimer.setDisplayed(false);

            // et on bouche le trou laissé libre avec les autres sprites
            for (TypeOnglet ongletAMettreAJour : mapSpritesOnglets.keySet()) {
                InfosSpriteOnglet infosSpriteOnglet = mapSpritesOnglets.get(ongletAMettreAJour);
                if (infosSpriteOnglet.position > positionLibre) infosSpriteOnglet.position -= 1;
            }
        }
    }

    /**
     * Pairs a tab sprite with its current slot index in the row; the slot changes as other tabs
     * close, while the sprite stays the same.
     */
    private static class InfosSpriteOnglet {
        SSprite sprite;
        int position;

        public InfosSpriteOnglet(SSprite sprite, int position) {
            this.sprite = sprite;
            this.position = position;
        }
    }
}
