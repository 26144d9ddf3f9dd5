/*
 * Places, stacks and pulses tooltip bubbles next to board cases. Each bubble sits in the column
 * beside its case, on the right or the left, and stacked bubbles on the same case shift by a
 * cached width. Whenever one is shown or hidden, the sides of all bubbles are checked again and
 * any that changed are rebuilt. Hidden bubbles go to a recycle list and are reused when type and
 * side match. Only one lead sprite runs the zoom animation; update, called each frame, copies its
 * scale to every other displayed bubble. Textures, offsets and scale caches are static and shared
 * by all instances.
 */
package com.alvabex.fantasyracing.moteurgraphique.selections.infobulles;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.SZoomAnimationCentree;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GestionnaireInfobulles
{
    /**
     * Duration handed to stepAnim for one zoom pass between the max and min scale.
     */
    private static final int DUREE_ANIM_ZOOM_DEZOOM_MS = 400;
    private static final String ANIM_ZOOM_DEZZOM_NAME = GestionnaireInfobulles.class.getSimpleName()+"_ZOOM";

    /**
     * Pulse scale bounds. Tablet mode uses the smaller pair, 0.6 to 0.75 instead of 0.85 to 1.0.
     */
    private static final float ECHELLE_MIN_SPRITE = 0.85f, ECHELLE_MIN_SPRITE_TABLETTE = 0.6f;
    private static final float ECHELLE_MAX_SPRITE = 1.0f, ECHELLE_MAX_SPRITE_TABLETTE = 0.75f;

    private static float getEchelleMaxSprite(MoteurGraphique moteurGraphique)
    {
        return moteurGraphique.isModeTablette() ? ECHELLE_MAX_SPRITE_TABLETTE : ECHELLE_MAX_SPRITE;
    }

    private static float getEchelleMinSprite(MoteurGraphique moteurGraphique)
    {
        return moteurGraphique.isModeTablette() ? ECHELLE_MIN_SPRITE_TABLETTE : ECHELLE_MIN_SPRITE;
    }

    /**
     * Integer.MAX_VALUE means not yet computed. The first constructor fills both values once,
     * using the tablet mode of its own engine.
     */
    private static int deltaXBaseSpriteIBPosGaucheModeTablette = Integer.MAX_VALUE, deltaXBaseSpriteIB = Integer.MAX_VALUE;

    /**
     * The plain map holds the right-facing texture and the Reverse map the left-facing one. Both
     * are shared by every instance and loaded only while the plain map is empty.
     */
    private static final Map<TypeInfobulle, GameTexture> mapTexturesInfobulles = new HashMap<>(), mapTexturesInfobullesReverse = new HashMap<>();

    /**
     * Pulse bounds keyed by zoom factor. For example, zoom 2 outside tablet mode stores 0.5 and
     * 0.425.
     */
    private static final Map<Float, Float> mapFZEchelleMax = new HashMap<>(), mapFZEchelleMin = new HashMap<>();

    /**
     * Horizontal step between stacked bubbles for each sprite type, filled the first time that
     * type is stacked on a case.
     */
    private static final Map<SpritesUtils.TypeSprites, Integer> mapLargeurMaxSpriteInfobulle = new HashMap<>();

    private MoteurGraphique moteurGraphique;

    /**
     * One bubble and the side it was placed on; recalculation compares that side with a freshly
     * computed one to detect flips.
     */
    private static final class InfosInfobulle
    {
        SpriteSurPlateau spriteInfobulle;

        TypeInfobulle typeInfobulle;

        boolean positionneeADroite;

        public InfosInfobulle(SpriteSurPlateau spriteInfobulle, TypeInfobulle typeInfobulle, boolean positionneeADroite)
        {
            this.spriteInfobulle = spriteInfobulle;
            this.typeInfobulle = typeInfobulle;
            this.positionneeADroite = positionneeADroite;
        }
    }

    /**
     * The single sprite whose zoom animation is stepped; null when no bubble is displayed.
     */
    private SpriteSurPlateau spriteAvecAnim;
    /**
     * Float.MAX_VALUE makes the first update always compute the scales and speed.
     */
    private float facteurZoomMGActuel = Float.MAX_VALUE;

    /**
     * Bubbles per case in stacking order, where list index n sets an offset of n widths. Empty
     * lists are removed, so every key has at least one entry.
     */
    private final Map<SPoint, List<InfosInfobulle>> mapInfobullesAffichees = new HashMap<>();

    /**
     * Hidden bubbles kept with their sprite and animation for reuse.
     */
    private final List<InfosInfobulle> listeInfobullesRecyclees = new ArrayList<>();

    /**
     * Scale read from the lead sprite after each step and applied to the other bubbles.
     */
    private float currentScale = 1f;

    public GestionnaireInfobulles(MoteurGraphique moteurGraphique)
    {
        this.moteurGraphique = moteurGraphique;

        // The engine must be assigned first because loading uses it; finDePartie empties this map,
        // so the next game reloads.
        if(mapTexturesInfobulles.isEmpty())
            chargerLesTexture();

        if(deltaXBaseSpriteIB == Integer.MAX_VALUE)
        {
            // With LARGEUR_CASE 100 this gives -10, and the tablet left offset is 100 - 75 + 10 =
            // 35.
            deltaXBaseSpriteIB = -Math.round(MoteurGraphique.LARGEUR_CASE *0.10f);
            deltaXBaseSpriteIBPosGaucheModeTablette = Math.round(MoteurGraphique.LARGEUR_CASE - (MoteurGraphique.LARGEUR_CASE *getEchelleMaxSprite(moteurGraphique)))-deltaXBaseSpriteIB;
        }
    }

    // A appeler en fin de partie
    public void finDePartie()
    {
        // Emptying this map makes the next constructor load the textures again.
        mapTexturesInfobulles.clear();
        moteurGraphique = null;

        for(List<InfosInfobulle> list : mapInfobullesAffichees.values())
        {
            for(InfosInfobulle info : list)
            {
                // Only the displayed sprites are marked not alive here.
                info.spriteInfobulle.setAlive(false);
            }

            list.clear();
        }

        mapInfobullesAffichees.clear();
    }

    public static TypeInfobulle typeInfobulleFromInfosContextuelles(InfosContextuelles infosContextuelles)
    {
        TypeInfobulle type = null;

        if((infosContextuelles != null) && ! infosContextuelles.getListeInfobulles().isEmpty())
        {
            for(Pair<?, ?> pair : infosContextuelles.getListeInfobulles())
            {
                TypeInfobulle typePair = (TypeInfobulle) pair.second;
                // compareTo on the enum with a result below 1 means the stored type is not after
                // the new one, so ties and later constants win. The result is the constant
                // declared last among the pairs, or null when there is no info or the list is
                // empty.
                if((type == null) || (type.compareTo(typePair) < 1))
                    type = typePair;
            }
        }

        return type;
    }

    /**
     * Linear search for the first recycled bubble with the same type and side, which is removed
     * and returned; null if there is none.
     */
    private InfosInfobulle recupererInfobulleRecyclee(TypeInfobulle typeInfobulle, boolean positionneeADroite)
    {
        int index = 0;
        for(InfosInfobulle infoBulle : listeInfobullesRecyclees)
        {
            if(infoBulle.typeInfobulle.equals(typeInfobulle) && (infoBulle.positionneeADroite == positionneeADroite))
                break;

            index++;
        }

        return (index < listeInfobullesRecyclees.size() ? listeInfobullesRecyclees.remove(index) : null);
    }

    // A gauche si la case est en bord droit ou si une infobulle voisine a droite est orientee a gauche,
    // a condition qu'il reste une case libre sur la ligne
    private boolean infobullePositionneeADroite(SPoint positionCase)
    {
        boolean trueSiDroite = true;

        boolean droiteTotal = (positionCase.getX() == MoteurGraphique.NB_COLONNES-1),
                caseLibreSurLigne = false, gaucheCaseUnique = false;

        if(! droiteTotal)
        {
            for (SPoint pos : mapInfobullesAffichees.keySet())
            {
                // Checks cases one or two columns to the right on the same row. Only the first
                // bubble is read, since all bubbles on one case share a side.
                if(((pos.getX() == positionCase.getX()+1) || (pos.getX() == positionCase.getX()+2))
                        && (pos.getY() == positionCase.getY()))
                {
                    if(! mapInfobullesAffichees.get(pos).get(0).positionneeADroite)
                    {
                        gaucheCaseUnique = true;
                        break;
                    }
                }
            }
        }

        // Stops at the first column of the row without bubbles; the case itself counts when it has
        // none yet.
        for(int i = 0; (caseLibreSurLigne == false) && (i < MoteurGraphique.NB_COLONNES); i++)
        {
            SPoint autre = new SPoint(i, positionCase.getY());
            caseLibreSurLigne = ! mapInfobullesAffichees.containsKey(autre);
        }

        // Example: a case in the last column on a row with no other bubbles returns false (left).
        // If every column of the row already holds bubbles, the bubble stays on the right.
        return (droiteTotal || gaucheCaseUnique) && caseLibreSurLigne ? ! trueSiDroite : trueSiDroite;
    }

    private void recalculPositionsInfobulles()
    {
        List<Pair<InfosInfobulle, SPoint>> listeInfobullesARecalculer = new ArrayList<>();
        for(SPoint pos : mapInfobullesAffichees.keySet())
        {
            // Stored side against the side computed now from the current neighbours.
            boolean timestamp = mapInfobullesAffichees.get(pos).get(0).positionneeADroite,
                    actual =  infobullePositionneeADroite(pos);

            if(actual != timestamp)
            {
                for(InfosInfobulle infoBulle : mapInfobullesAffichees.get(pos))
                    listeInfobullesARecalculer.add(new Pair<>(infoBulle, pos));
            }
        }

        // Everything is masked before anything is redisplayed, so each affected case is emptied
        // and its stack offsets are rebuilt from index 0 in the old order. Passing true stops
        // nested recalculation.
        for(Pair<InfosInfobulle, SPoint> pair : listeInfobullesARecalculer)
        {
            masquerInfobulle(pair.first.typeInfobulle, pair.second, true);
        }

        for(Pair<InfosInfobulle, SPoint> pair : listeInfobullesARecalculer)
        {
            // The flipped side is the one just computed for that case.
            afficherInfobulle(pair.first.typeInfobulle, pair.second, ! pair.first.positionneeADroite, true);
        }

        // Sides depend only on cases further right, so repeating until nothing flips ends.
        if(! listeInfobullesARecalculer.isEmpty())
            recalculPositionsInfobulles();
    }

    public void afficherInfobulle(TypeInfobulle typeInfobulle,
                                  SPoint positionCase)
    {
        afficherInfobulle(typeInfobulle, positionCase, infobullePositionneeADroite(positionCase), false);
    }

    private void afficherInfobulle(TypeInfobulle typeInfobulle,
                                  SPoint positionCase,
                                  boolean positionneeADroite,
                                  boolean syntheseEnCours)
    {
        // The sprite is teleported to the column next to the case on the chosen side.
        SPoint anim = new SPoint(positionCase);

        if(positionneeADroite)
        {
            anim.addX(1, 0, MoteurGraphique.NB_COLONNES);
        }
        else
        {
            anim.addX(-1, -1, MoteurGraphique.NB_COLONNES);
        }

        // A recycled bubble keeps its sprite, delta Y and zoom animation; only its delta X and
        // position are set again below.
        InfosInfobulle infoBulleARecycler = recupererInfobulleRecyclee(typeInfobulle, positionneeADroite);

        int deltaPx = deltaXBaseInfobulle(positionneeADroite);

        SpriteSurPlateau sSurPlateauInfobulle;
        if(infoBulleARecycler == null)
        {
            sSurPlateauInfobulle = moteurGraphique.creerSpriteSurPlateau(-1L, FrameType.COMMON,
                    typeInfobulle.getTypeSprite(positionneeADroite),
                    getTexture(typeInfobulle, positionneeADroite),
                    SSprite.CoucheAffichage.HautHaut);

            // Raises the bubble by half the scaled case height. For example, HAUTEUR_CASE 100
            // outside tablet mode gives -50.
            sSurPlateauInfobulle.setDeltaXY(deltaPx,
                    -Math.round(MoteurGraphique.HAUTEUR_CASE * getEchelleMaxSprite(moteurGraphique) / 2));

            float minScale, maxScale, speed;
            if(mapFZEchelleMax.containsKey(moteurGraphique.getFacteurZoom()))
            {
                maxScale = mapFZEchelleMax.get(moteurGraphique.getFacteurZoom());
                minScale = mapFZEchelleMin.get(moteurGraphique.getFacteurZoom());
            }
            else
            {
                // Bounds are divided by the zoom factor; zoom 2 outside tablet mode gives 0.5 and
                // 0.425.
                maxScale = getEchelleMaxSprite(moteurGraphique) / moteurGraphique.getFacteurZoom();
                minScale = getEchelleMinSprite(moteurGraphique) / moteurGraphique.getFacteurZoom();

                mapFZEchelleMax.put(moteurGraphique.getFacteurZoom(), maxScale);
                mapFZEchelleMin.put(moteurGraphique.getFacteurZoom(), minScale);
            }

            // Per-step change that covers the scale span in 400 ms.
            speed = moteurGraphique.stepAnim(maxScale-minScale, DUREE_ANIM_ZOOM_DEZOOM_MS);

            sSurPlateauInfobulle.setScale(maxScale);
            sSurPlateauInfobulle.addfixedAnimation(ANIM_ZOOM_DEZZOM_NAME,
                    new SZoomAnimationCentree(maxScale, minScale, speed, sSurPlateauInfobulle, true));

            // The first bubble on an empty board becomes the lead, and the shared scale restarts
            // at max.
            if(mapInfobullesAffichees.isEmpty())
            {
                spriteAvecAnim = sSurPlateauInfobulle;
                currentScale = maxScale;
            }
        }
        else
        {
            sSurPlateauInfobulle = infoBulleARecycler.spriteInfobulle;

            // A reused sprite leads only when no lead exists; the shared scale then continues from
            // its current x scale.
            if(spriteAvecAnim == null)
            {
                spriteAvecAnim = sSurPlateauInfobulle;
                currentScale = sSurPlateauInfobulle.getScale().x;
            }
        }

        if(mapInfobullesAffichees.containsKey(positionCase))
        {
            // The number of bubbles already on the case is this bubble's stack index.
            int offset = mapInfobullesAffichees.get(positionCase).size();

            if(! mapLargeurMaxSpriteInfobulle.containsKey(typeInfobulle.getTypeSprite(positionneeADroite)))
            {
                // Sprite width × max scale × 0.82. For example, width 100 gives 82 outside tablet
                // mode and 62 in tablet mode.
                int largeur = Math.round(typeInfobulle.getTypeSprite(positionneeADroite).getLargeur() * getEchelleMaxSprite(moteurGraphique) * 0.82f);

                mapLargeurMaxSpriteInfobulle.put(typeInfobulle.getTypeSprite(positionneeADroite), largeur);
            }

            // Example: the third right-facing bubble (offset 2) of width 82 gets deltaPx + 164;
            // left-facing stacks grow toward negative X.
            sSurPlateauInfobulle.setDeltaX(deltaPx + offset * (positionneeADroite ? 1 : -1) *
                    mapLargeurMaxSpriteInfobulle.get(typeInfobulle.getTypeSprite(positionneeADroite)));

            if(infoBulleARecycler == null)
                mapInfobullesAffichees.get(positionCase).add(new InfosInfobulle(sSurPlateauInfobulle, typeInfobulle, positionneeADroite));
            else
                mapInfobullesAffichees.get(positionCase).add(infoBulleARecycler);
        }
        else
        {
            sSurPlateauInfobulle.setDeltaX(deltaPx);

            List<InfosInfobulle> v =  new ArrayList<>();
            if(infoBulleARecycler == null)
                v.add(new InfosInfobulle(sSurPlateauInfobulle, typeInfobulle, positionneeADroite));
            else
                v.add(infoBulleARecycler);

            mapInfobullesAffichees.put(positionCase, v);
        }

        // Hidden until the next update computes its screen position and shows it.
        sSurPlateauInfobulle.setDisplayed(false);
        sSurPlateauInfobulle.teleporter(anim);

        // Only top-level calls recheck sides, which keeps the recursion in
        // recalculPositionsInfobulles bounded to its own loop.
        if(! syntheseEnCours)
            recalculPositionsInfobulles();
    }

    public void masquerInfobulle(TypeInfobulle typeInfobulle, SPoint positionCase)
    {
        masquerInfobulle(typeInfobulle, positionCase, false);
    }

    /**
     * With LARGEUR_CASE 100: right gives -10, left gives +10, and left in tablet mode gives 35.
     */
    private int deltaXBaseInfobulle(boolean positionneeADroite)
    {
        return (positionneeADroite ? deltaXBaseSpriteIB :
                (getEchelleMaxSprite(moteurGraphique) != ECHELLE_MAX_SPRITE ? deltaXBaseSpriteIBPosGaucheModeTablette :
                        -deltaXBaseSpriteIB));
    }

    private void masquerInfobulle(TypeInfobulle typeInfobulle, SPoint positionCase,
                                  boolean syntheseEnCours)
    {
        SPoint anim = new SPoint(positionCase);
        anim.addX(1, 0, MoteurGraphique.NB_COLONNES);

        if(mapInfobullesAffichees.containsKey(positionCase))
        {
            int i = 0;
            Iterator<InfosInfobulle> iterator = mapInfobullesAffichees.get(positionCase).iterator();
            // Leaves i at the index of the first bubble of the requested type.
            while(iterator.hasNext() && ! iterator.next().typeInfobulle.equals(typeInfobulle))
            {
                i++;
            }

            List<InfosInfobulle> v = mapInfobullesAffichees.get(positionCase);
            InfosInfobulle infoBulle = v.remove(i);

            // The bubbles after the removed one move back one slot.
            for(int j = i; j < v.size(); j++)
            {
                InfosInfobulle suivante = v.get(j);
                // Each following bubble gets the offset of its new index j, the same formula
                // afficherInfobulle uses.
                suivante.spriteInfobulle.setDeltaX(deltaXBaseInfobulle(suivante.positionneeADroite) + j * (suivante.positionneeADroite ? 1 : -1) *
                        mapLargeurMaxSpriteInfobulle.get(suivante.typeInfobulle.getTypeSprite(suivante.positionneeADroite)));
            }

            // Hidden and kept for reuse together with its animation.
            infoBulle.spriteInfobulle.setDisplayed(false);
            listeInfobullesRecyclees.add(infoBulle);

            if(v.isEmpty())
            {
                mapInfobullesAffichees.remove(positionCase);
            }

            if(! mapInfobullesAffichees.isEmpty())
            {
                // When the removed bubble was the lead, the first bubble of whichever case the
                // HashMap yields first takes over.
                if(spriteAvecAnim.equals(infoBulle.spriteInfobulle))
                {
                    SPoint position = mapInfobullesAffichees.keySet().iterator().next();

                    spriteAvecAnim = mapInfobullesAffichees.get(position).get(0).spriteInfobulle;
                }
            }
            else
            {
                spriteAvecAnim = null;
            }

            if(! syntheseEnCours)
                recalculPositionsInfobulles();
        }
    }

    public void update()
    {
        float maxScale = 0, minScale = 0, speed = 0;

        boolean calcSpeed = false;
        // Runs on the first call and on each zoom change: recomputes the bounds and speed and
        // pushes them into every animation.
        if(facteurZoomMGActuel != moteurGraphique.getFacteurZoom())
        {
            facteurZoomMGActuel = moteurGraphique.getFacteurZoom();

            maxScale = getEchelleMaxSprite(moteurGraphique) / moteurGraphique.getFacteurZoom();
            minScale = getEchelleMinSprite(moteurGraphique) / moteurGraphique.getFacteurZoom();
            speed = moteurGraphique.stepAnim(maxScale-minScale, DUREE_ANIM_ZOOM_DEZOOM_MS);

            calcSpeed = true;

            // Recycled sprites are updated too, so a reused one starts with the current bounds.
            for(InfosInfobulle infosInfobulle : listeInfobullesRecyclees)
            {
                ((SZoomAnimationCentree)infosInfobulle.spriteInfobulle.getFixedAnimation(
                        ANIM_ZOOM_DEZZOM_NAME)).updateFromToSpeed(maxScale, minScale, speed);
            }
        }

        if(spriteAvecAnim != null)
        {
            // The lead is positioned and its animation advanced one step before its scale is read.
            spriteAvecAnim.calculerPositionALEcran(moteurGraphique.getReadOnlyBgScroll().getX(),
                    moteurGraphique.getReadOnlyBgScroll().getY(), moteurGraphique.getFacteurZoom());

            if(calcSpeed)
            {
                ((SZoomAnimationCentree)spriteAvecAnim.getFixedAnimation(
                        ANIM_ZOOM_DEZZOM_NAME)).updateFromToSpeed(maxScale, minScale, speed);
            }

            spriteAvecAnim.fixedAnimation(ANIM_ZOOM_DEZZOM_NAME);
            spriteAvecAnim.setDisplayed(true);

            currentScale = spriteAvecAnim.getScale().x;
        }

        for(List<InfosInfobulle> liste : mapInfobullesAffichees.values())
        {
            for(InfosInfobulle infosInfobulle : liste)
            {
                SpriteSurPlateau spriteInfobulle = infosInfobulle.spriteInfobulle;
                // The lead was already handled above.
                if(spriteInfobulle.equals(spriteAvecAnim))
                    continue;

                spriteInfobulle.calculerPositionALEcran(moteurGraphique.getReadOnlyBgScroll().getX(),
                        moteurGraphique.getReadOnlyBgScroll().getY(), moteurGraphique.getFacteurZoom());

                if(calcSpeed)
                {
                    ((SZoomAnimationCentree)spriteInfobulle.getFixedAnimation(
                            ANIM_ZOOM_DEZZOM_NAME)).updateFromToSpeed(maxScale, minScale, speed);
                }

                // Copying the lead's scale keeps every bubble pulsing in step.
                spriteInfobulle.setScale(currentScale);
                spriteInfobulle.setDisplayed(true);
            }
        }
    }

    private static GameTexture getTexture(TypeInfobulle typeInfobulle, boolean orientee_droite)
    {
        if(orientee_droite)
            return mapTexturesInfobulles.get(typeInfobulle);
        else
            return mapTexturesInfobullesReverse.get(typeInfobulle);
    }

    private void chargerLesTexture()
    {
        for (TypeInfobulle typeInfobulle : TypeInfobulle.values())
        {
            GameTexture gameTexture = new GameTexture(moteurGraphique);
            // Each type loads a right-facing and a left-facing image from the images folder; a
            // failed load calls fatalError.
            if (!gameTexture.loadFromAsset("images/" + typeInfobulle.getTypeSprite(true).getImgAssociee()))
                moteurGraphique.fatalError("Error loading sprite");

            mapTexturesInfobulles.put(typeInfobulle, gameTexture);

            gameTexture = new GameTexture(moteurGraphique);
            if (!gameTexture.loadFromAsset("images/" + typeInfobulle.getTypeSprite(false).getImgAssociee()))
                moteurGraphique.fatalError("Error loading sprite");
            mapTexturesInfobullesReverse.put(typeInfobulle, gameTexture);
        }
    }
}
