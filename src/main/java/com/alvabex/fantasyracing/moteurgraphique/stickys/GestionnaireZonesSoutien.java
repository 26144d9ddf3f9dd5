/*
 * Draws and maintains a highlighted "support zone" around one player's board cell. The zone is a
 * ring of edge sprites at distance tailleZoneSoutien plus the two diagonals through the player.
 * Textures are loaded once per team into static maps that all instances share. Zones are built
 * lazily per player and kept in a map, and only one zone is shown at a time.
 * calculerPositionsDesSpritesALEcran must run each frame. On each call it advances a pulsing
 * alpha, hides a zone while its player sprite animates, shifts the zone by the player's
 * displacement once the animation stops, and recomputes screen position, scale and alpha of
 * visible zones.
 */
package com.alvabex.fantasyracing.moteurgraphique.stickys;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteJoueur;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpriteSurPlateau;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.NeverEndingAlphaAnimation;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The public show paths hide every other player's zone before showing one, so at most one zone has
 * its displayed flag set. Sprites can still be hidden with that flag true while their player is
 * moving.
 */
public class GestionnaireZonesSoutien {
    private static final String LOG_TAG = "GestionnaireZonesSoutien";

    private MoteurGraphique moteurGraphique;
    /**
     * One entry per player id, created the first time that player's zone is shown. Later calls
     * reuse the entry instead of rebuilding its sprites.
     */
    private Map<Long, SpritesZoneSoutien> mapSpritesZoneSoutien;

    //Textures partagées entre toutes les instances, indexées par équipe
    private static final String imgTextureGauche = "zoneSoutien/surbrillance_gauche_eq";
    /**
     * Each asset path is "images/" + prefix + team id + ".png". For team 2 and this prefix, that
     * gives images/zoneSoutien/surbrillance_droite_eq2.png.
     */
    private static final String imgTextureDroite = "zoneSoutien/surbrillance_droite_eq";
    private static final String imgTextureHaut = "zoneSoutien/surbrillance_haut_eq";
    private static final String imgTextureBas = "zoneSoutien/surbrillance_bas_eq";
    private static final String imgTextureDiag1 = "zoneSoutien/surbrillance_diag1_eq";
    private static final String imgTextureDiag2 = "zoneSoutien/surbrillance_diag2_eq";

    /**
     * These maps are keyed by team id and filled together by
     * chargerTexturesZoneEquipeSiNecessaire. Because they are static, a team's textures are loaded
     * once and reused by every instance, built with the MoteurGraphique of whichever instance
     * loaded them first.
     */
    private static final Map<Long, GameTexture> mapTexturesZoneGauche = new HashMap<>();
    private static final Map<Long, GameTexture> mapTexturesZoneDroite = new HashMap<>();
    private static final Map<Long, GameTexture> mapTexturesZoneHaut = new HashMap<>();
    private static final Map<Long, GameTexture> mapTexturesZoneBas = new HashMap<>();
    private static final Map<Long, GameTexture> mapTexturesZoneDiag1 = new HashMap<>();
    private static final Map<Long, GameTexture> mapTexturesZoneDiag2 = new HashMap<>();

    /**
     * Starts fully opaque (255). The alpha animation then replaces it on each frame, and new
     * sprites copy it at creation so they join the current pulse.
     */
    private int currentAlpha;

    /**
     * Stays null until the first zone is built, and calculerPositionsDesSpritesALEcran leaves
     * currentAlpha unchanged until then.
     */
    private NeverEndingAlphaAnimation neverEndingAlphaAnimation;

    //derniere fois ou les ips ont été mesurées pour prendre les mesures
    private long derniereMesureFPS = 0;
    //Derniers ips, afin de voir si on doit changer de vitesse
    private int dernierFPS = 0;

    public GestionnaireZonesSoutien(MoteurGraphique moteurGraphique) {
        this.moteurGraphique = moteurGraphique;
        mapSpritesZoneSoutien = new HashMap<>();
        currentAlpha = 255;
    }

    /**
     * Toggles a zone that already exists, or builds and shows one on the first call for this
     * player.
     */
    public void switchAffichageZoneSoutien(SpriteJoueur spriteJoueur) {
        long idJoueur = spriteJoueur.getIdJoueur();

        if (mapSpritesZoneSoutien.containsKey(idJoueur)) {
            // Only when the zone is about to become visible are the other zones hidden, which
            // keeps a single zone on screen. Hiding an already visible zone leaves the others
            // untouched.
            if (!mapSpritesZoneSoutien.get(idJoueur).isZoneAffichee()) {
                masquerAutresZonesDeSoutien(idJoueur);
            }
            mapSpritesZoneSoutien.get(idJoueur).switchAffichageZone();
        } else {
            afficherZoneSoutien(spriteJoueur);
        }
    }

    /**
     * Presence in the left-texture map stands for all six, since the six maps are filled in the
     * same call. The six textures are loaded in sequence, and each failure goes to
     * moteurGraphique.fatalError.
     */
    private void chargerTexturesZoneEquipeSiNecessaire(long idEquipe) {
        if (!mapTexturesZoneGauche.containsKey(idEquipe)) {
            GameTexture tHaut = new GameTexture(moteurGraphique);
            if (!tHaut.loadFromAsset("images/" + imgTextureHaut + idEquipe + ".png")) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapTexturesZoneHaut.put(idEquipe, tHaut);

            GameTexture tBas = new GameTexture(moteurGraphique);
            if (!tBas.loadFromAsset("images/" + imgTextureBas + idEquipe + ".png")) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapTexturesZoneBas.put(idEquipe, tBas);

            GameTexture tDroite = new GameTexture(moteurGraphique);
            if (!tDroite.loadFromAsset("images/" + imgTextureDroite + idEquipe + ".png")) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapTexturesZoneDroite.put(idEquipe, tDroite);

            GameTexture tGauche = new GameTexture(moteurGraphique);
            if (!tGauche.loadFromAsset("images/" + imgTextureGauche + idEquipe + ".png")) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapTexturesZoneGauche.put(idEquipe, tGauche);

            GameTexture tDiag1 = new GameTexture(moteurGraphique);
            if (!tDiag1.loadFromAsset("images/" + imgTextureDiag1 + idEquipe + ".png")) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapTexturesZoneDiag1.put(idEquipe, tDiag1);

            GameTexture tDiag2 = new GameTexture(moteurGraphique);
            if (!tDiag2.loadFromAsset("images/" + imgTextureDiag2 + idEquipe + ".png")) {
                moteurGraphique.fatalError("Error loading sprite");
            }
            mapTexturesZoneDiag2.put(idEquipe, tDiag2);
        }
    }

    /**
     * Hides every displayed zone except the one belonging to idJoueur, which keeps its current
     * state.
     */
    private void masquerAutresZonesDeSoutien(long idJoueur) {
        for (SpritesZoneSoutien spritesZoneSoutien : mapSpritesZoneSoutien.values()) {
            if (spritesZoneSoutien.idJoueur != idJoueur) {
                if (spritesZoneSoutien.isZoneAffichee()) {
                    spritesZoneSoutien.masquerLaZone();
                }
            }
        }
    }

    /**
     * Holds one player's zone sprites together with its displayed flag. positionJoueurCourante is
     * the player cell the sprites were last placed around, and recalculPositionSpritesZoneSoutien
     * uses it as the origin for shifting them. spriteJoueurEnDeplacement tracks whether the
     * player's animation was running at the last frame.
     */
    private class SpritesZoneSoutien {
        long idEquipe;
        long idJoueur;
        ArrayList<SpriteSurPlateau> sprites;
        SpriteJoueur spriteJoueur;
        boolean zoneAffichee;
        SPoint positionJoueurCourante;
        boolean spriteJoueurEnDeplacement = false;

        /**
         * The sprites go into the zone's own list, so later changes to spritesParam do not affect
         * the zone. The constructor ends by showing the zone.
         */
        SpritesZoneSoutien(SpriteJoueur spriteJoueur, List<SpriteSurPlateau> spritesParam) {
            sprites = new ArrayList<>();
            sprites.addAll(spritesParam);
            this.spriteJoueur = spriteJoueur;
            this.idEquipe = spriteJoueur.getIdEquipeJoueur();
            this.idJoueur = spriteJoueur.getIdJoueur();
            // Snapshot of the player's cell when the zone is built. Shifts are computed relative
            // to it, so it must describe where the sprites were built.
            positionJoueurCourante = new SPoint(spriteJoueur.getPositionSurPlateau());
            afficherLaZone();
        }

        void switchAffichageZone() {
            if (zoneAffichee) {
                masquerLaZone();
            } else {
                afficherLaZone();
            }
        }

        /**
         * Sets the displayed flag and the visibility of every sprite together, so the flag and the
         * sprites agree outside a move.
         */
        void afficherLaZone() {
            zoneAffichee = true;
            for (SpriteSurPlateau spriteSurPlateau : sprites) {
                spriteSurPlateau.setDisplayed(true);
            }
        }

        /**
         * Clearing the flag also stops the per-frame screen updates and the re-show that follows
         * the end of a move.
         */
        void masquerLaZone() {
            zoneAffichee = false;
            for (SpriteSurPlateau spriteSurPlateau : sprites) {
                spriteSurPlateau.setDisplayed(false);
            }
        }

        public long getIdEquipe() {
            return idEquipe;
        }

        public long getIdJoueur() {
            return idJoueur;
        }

        public boolean isZoneAffichee() {
            return zoneAffichee;
        }

        /**
         * Written only by calculerPositionsDesSpritesALEcran when it detects the start or the end
         * of the player sprite's animation.
         */
        public boolean isSpriteJoueurEnDeplacement() {
            return spriteJoueurEnDeplacement;
        }

        public void setSpriteJoueurEnDeplacement(boolean spriteJoueurEnDeplacement) {
            this.spriteJoueurEnDeplacement = spriteJoueurEnDeplacement;
        }
    }

    /**
     * Hides the other zones first. It then either builds the sprites for a player seen for the
     * first time or simply re-shows the stored ones.
     */
    public void afficherZoneSoutien(SpriteJoueur spriteJoueur) {
        long idJoueur = spriteJoueur.getIdJoueur();

        masquerAutresZonesDeSoutien(idJoueur);

        if (!mapSpritesZoneSoutien.containsKey(idJoueur)) {
            // The step spreads 150 alpha units over about 1.5 seconds of frames. At 60 fps:
            // round(60 × 1.5) = 90, 150 / 90 ≈ 1.67, rounded to 2 per frame. At 120 fps: 150 / 180
            // ≈ 0.83, rounded to 1. The measured rate is stored in dernierFPS at the same time.
            if (neverEndingAlphaAnimation == null) {
                int changeAlpha = Math.round((150f / Math.round((dernierFPS = moteurGraphique.getCurrentFrameRate()) * 1.5f)));
                neverEndingAlphaAnimation = new NeverEndingAlphaAnimation(200, 50, changeAlpha);
            } else {
                //On regarde le FPS actuel: si on est +- une valeur X par rapport au dernier
                //FPS mesuré -> on renouvelle les calculs
                //Sinon inutile de tout recalculer
                long tempsActuel = Calendar.getInstance().getTimeInMillis();
                // This runs only when a new zone is built. It checks at most once every 2000 ms,
                // and the first check passes because derniereMesureFPS starts at 0. With
                // dernierFPS = 60, a rate of 57 (difference 3) keeps the step, and 52 (difference
                // 8) recomputes it.
                if (tempsActuel - derniereMesureFPS > 2000) {
                    derniereMesureFPS = tempsActuel;
                    if (Math.abs(moteurGraphique.getCurrentFrameRate() - dernierFPS) > 5) {
                        int changeAlpha = Math.round((150f / Math.round((dernierFPS = moteurGraphique.getCurrentFrameRate()) * 1.5f)));
                        neverEndingAlphaAnimation.setChangeAlpha(changeAlpha);
                    }
                }
            }

            long idEquipe = spriteJoueur.getIdEquipeJoueur();
            // Must come before the texture map lookups below, which would otherwise find no entry
            // for this team.
            chargerTexturesZoneEquipeSiNecessaire(idEquipe);

            // The zone is the square ring whose edges lie tailleZoneSoutien cells from the player.
            // Each edge loop runs from −t to t, which gives 2t + 1 positions per edge.
            int tailleZoneSoutienJoueur = spriteJoueur.tailleZoneSoutien();
            SPoint positionJoueur = spriteJoueur.getPositionSurPlateau();
            List<SpriteSurPlateau> sprites = new ArrayList<>();

            List<SPoint> pointsZonesLateralesAffichees = new ArrayList<>();
            List<SPoint> pointsZonesHautBasAffichees = new ArrayList<>();
            List<SPoint> pointsZonesDiag1Affichees = new ArrayList<>();
            List<SPoint> pointsZonesDiag2Affichees = new ArrayList<>();

            SPoint posFondEcran = moteurGraphique.getReadOnlyBgScroll();
            float inverseZoom = 1.0f/moteurGraphique.getFacteurZoom();

            //On parcourt les bords haut et bas horizontalement,
            //et les bords gauche et droit verticalement
            for (int gaucheDroite = -tailleZoneSoutienJoueur; gaucheDroite < tailleZoneSoutienJoueur + 1; gaucheDroite++) {
                // The top and bottom edges both move along X, at fixed row offsets −t and +t. addX
                // and addY receive the board's bounds as their last two arguments.
                SPoint spZoneSoutienHaut = new SPoint(positionJoueur);
                spZoneSoutienHaut.addX(gaucheDroite, 0, MoteurGraphique.NB_COLONNES - 1);
                spZoneSoutienHaut.addY(-tailleZoneSoutienJoueur, 0, MoteurGraphique.NB_LIGNES - 1);

                // The contains check relies on SPoint.equals and skips a cell already holding a
                // top or bottom sprite. With t = 0, top and bottom are both the player's cell, so
                // only the top sprite is made.
                if (!pointsZonesHautBasAffichees.contains(spZoneSoutienHaut)) {
                    SpriteSurPlateau spriteZoneSoutienHaut = moteurGraphique.creerSpriteSurPlateau(
                            -1L, FrameType.COMMON, SpritesUtils.TypeSprites.ZoneSoutienHaut_Eq1,
                            mapTexturesZoneHaut.get(idEquipe), SSprite.CoucheAffichage.HautIntermediaire);
                    spriteZoneSoutienHaut.teleporter(spZoneSoutienHaut);
                    spriteZoneSoutienHaut.calculerPositionALEcran(
                            posFondEcran.getX(), posFondEcran.getY(), moteurGraphique.getFacteurZoom());
                    spriteZoneSoutienHaut.setScale(inverseZoom);
                    spriteZoneSoutienHaut.setAlpha(currentAlpha);
                    sprites.add(spriteZoneSoutienHaut);
                    pointsZonesHautBasAffichees.add(spZoneSoutienHaut);
                }

                SPoint spZoneSoutienBas = new SPoint(positionJoueur);
                spZoneSoutienBas.addX(gaucheDroite, 0, MoteurGraphique.NB_COLONNES - 1);
                spZoneSoutienBas.addY(tailleZoneSoutienJoueur, 0, MoteurGraphique.NB_LIGNES - 1);

                if (!pointsZonesHautBasAffichees.contains(spZoneSoutienBas)) {
                    SpriteSurPlateau spriteZoneSoutienBas = moteurGraphique.creerSpriteSurPlateau(
                            -1L, FrameType.COMMON, SpritesUtils.TypeSprites.ZoneSoutienBas_Eq1,
                            mapTexturesZoneBas.get(idEquipe), SSprite.CoucheAffichage.HautIntermediaire);
                    spriteZoneSoutienBas.teleporter(spZoneSoutienBas);
                    spriteZoneSoutienBas.calculerPositionALEcran(
                            posFondEcran.getX(), posFondEcran.getY(), moteurGraphique.getFacteurZoom());
                    spriteZoneSoutienBas.setScale(inverseZoom);
                    spriteZoneSoutienBas.setAlpha(currentAlpha);
                    sprites.add(spriteZoneSoutienBas);
                    pointsZonesHautBasAffichees.add(spZoneSoutienBas);
                }

                //Evite des comportements bizarres si la taille du plateau est trop petite
                if (MoteurGraphique.NB_COLONNES > tailleZoneSoutienJoueur * 2) {
                    //Puis on parcourt les bords gauche et droit de la zone
                    SPoint spZoneSoutienGauche = new SPoint(positionJoueur);
                    spZoneSoutienGauche.addY(gaucheDroite, 0, MoteurGraphique.NB_LIGNES - 1);
                    spZoneSoutienGauche.addX(-tailleZoneSoutienJoueur, 0, MoteurGraphique.NB_COLONNES - 1);

                    if (!pointsZonesLateralesAffichees.contains(spZoneSoutienGauche)) {
                        SpriteSurPlateau spriteZoneSoutienGauche = moteurGraphique.creerSpriteSurPlateau(
                                -1L, FrameType.COMMON, SpritesUtils.TypeSprites.ZoneSoutienGauche_Eq1,
                                mapTexturesZoneGauche.get(idEquipe), SSprite.CoucheAffichage.HautIntermediaire);
                        spriteZoneSoutienGauche.teleporter(spZoneSoutienGauche);
                        spriteZoneSoutienGauche.calculerPositionALEcran(
                                posFondEcran.getX(), posFondEcran.getY(), moteurGraphique.getFacteurZoom());
                        spriteZoneSoutienGauche.setScale(inverseZoom);
                        spriteZoneSoutienGauche.setAlpha(currentAlpha);
                        sprites.add(spriteZoneSoutienGauche);
                        pointsZonesLateralesAffichees.add(spZoneSoutienGauche);
                    }

                    SPoint spZoneSoutienDroite = new SPoint(positionJoueur);
                    spZoneSoutienDroite.addY(gaucheDroite, 0, MoteurGraphique.NB_LIGNES - 1);
                    spZoneSoutienDroite.addX(tailleZoneSoutienJoueur, 0, MoteurGraphique.NB_COLONNES - 1);
                    if (!pointsZonesLateralesAffichees.contains(spZoneSoutienDroite)) {
                        SpriteSurPlateau spriteZoneSoutienDroite = moteurGraphique.creerSpriteSurPlateau(
                                -1L, FrameType.COMMON, SpritesUtils.TypeSprites.ZoneSoutienDroite_Eq1,
                                mapTexturesZoneDroite.get(idEquipe), SSprite.CoucheAffichage.HautIntermediaire);
                        spriteZoneSoutienDroite.teleporter(spZoneSoutienDroite);
                        spriteZoneSoutienDroite.calculerPositionALEcran(
                                posFondEcran.getX(), posFondEcran.getY(), moteurGraphique.getFacteurZoom());
                        spriteZoneSoutienDroite.setScale(inverseZoom);
                        spriteZoneSoutienDroite.setAlpha(currentAlpha);
                        sprites.add(spriteZoneSoutienDroite);
                        pointsZonesLateralesAffichees.add(spZoneSoutienDroite);
                    }
                }
            }


            // Diagonal 1 uses offset (i, i) and diagonal 2 uses (i, −i), with i running from −t to
            // t. Their ends land on the ring's corners. With t = 1 this adds 4 sprites, for 16 in
            // all. With t = 2 it adds 8, including (±1, ±1) inside the ring.
            for (int i = -tailleZoneSoutienJoueur; i < tailleZoneSoutienJoueur + 1; i++) {
                //Diagonale 1: décalage identique en X et en Y
                SPoint spZoneSoutienDiag1 = new SPoint(positionJoueur);
                spZoneSoutienDiag1.addX(i, 0, MoteurGraphique.NB_COLONNES - 1);
                spZoneSoutienDiag1.addY(i, 0, MoteurGraphique.NB_LIGNES - 1);

                //Hors de la case du joueur, pas encore ajoutée, et placée selon la diagonale
                if (!spZoneSoutienDiag1.equals(positionJoueur)
                        && !pointsZonesDiag1Affichees.contains(spZoneSoutienDiag1)
                        && (((spZoneSoutienDiag1.getY() > positionJoueur.getY()
                                || spZoneSoutienDiag1.getY() < positionJoueur.getY() - tailleZoneSoutienJoueur)
                                && (spZoneSoutienDiag1.getX() > positionJoueur.getX()
                                || spZoneSoutienDiag1.getX() <= positionJoueur.getX() - tailleZoneSoutienJoueur))
                        || ((spZoneSoutienDiag1.getY() < positionJoueur.getY()
                                || spZoneSoutienDiag1.getY() > positionJoueur.getY() + tailleZoneSoutienJoueur)
                                && (spZoneSoutienDiag1.getX() < positionJoueur.getX()
                                || spZoneSoutienDiag1.getX() >= positionJoueur.getX() + tailleZoneSoutienJoueur)))) {
                    SpriteSurPlateau spriteZoneSoutienDiag1 = moteurGraphique.creerSpriteSurPlateau(
                            -1L, FrameType.COMMON, SpritesUtils.TypeSprites.ZoneSoutienHaut_Eq1,
                            mapTexturesZoneDiag1.get(idEquipe), SSprite.CoucheAffichage.HautIntermediaire);
                    spriteZoneSoutienDiag1.teleporter(spZoneSoutienDiag1);
                    spriteZoneSoutienDiag1.calculerPositionALEcran(
                            posFondEcran.getX(), posFondEcran.getY(), moteurGraphique.getFacteurZoom());
                    spriteZoneSoutienDiag1.setScale(inverseZoom);
                    spriteZoneSoutienDiag1.setAlpha(currentAlpha);
                    sprites.add(spriteZoneSoutienDiag1);
                    pointsZonesDiag1Affichees.add(spZoneSoutienDiag1);
                }

                //Diagonale 2: décalage opposé en X et en Y
                SPoint spZoneSoutienDiag2 = new SPoint(positionJoueur);
                spZoneSoutienDiag2.addX(i, 0, MoteurGraphique.NB_COLONNES - 1);
                spZoneSoutienDiag2.addY(-i, 0, MoteurGraphique.NB_LIGNES - 1);
                // This is the mirror of the diagonal-1 test. With offset (i, −i), i < 0 satisfies
                // the first branch and i > 0 the second. An offset such as (0, 1) with t = 1 fails
                // both branches.
                if (!spZoneSoutienDiag2.equals(positionJoueur)
                        && !pointsZonesDiag2Affichees.contains(spZoneSoutienDiag2)
                        && (((spZoneSoutienDiag2.getY() > positionJoueur.getY()
                                || spZoneSoutienDiag2.getY() < positionJoueur.getY() - tailleZoneSoutienJoueur)
                                && (spZoneSoutienDiag2.getX() < positionJoueur.getX()
                                || spZoneSoutienDiag2.getX() >= positionJoueur.getX() + tailleZoneSoutienJoueur))
                        || ((spZoneSoutienDiag2.getY() < positionJoueur.getY()
                                || spZoneSoutienDiag2.getY() > positionJoueur.getY() + tailleZoneSoutienJoueur)
                                && (spZoneSoutienDiag2.getX() > positionJoueur.getX()
                                || spZoneSoutienDiag2.getX() <= positionJoueur.getX() - tailleZoneSoutienJoueur)))) {
                    SpriteSurPlateau spriteZoneSoutienDiag2 = moteurGraphique.creerSpriteSurPlateau(
                            -1L, FrameType.COMMON, SpritesUtils.TypeSprites.ZoneSoutienHaut_Eq1,
                            mapTexturesZoneDiag2.get(idEquipe), SSprite.CoucheAffichage.HautIntermediaire);
                    spriteZoneSoutienDiag2.teleporter(spZoneSoutienDiag2);
                    spriteZoneSoutienDiag2.calculerPositionALEcran(
                            posFondEcran.getX(), posFondEcran.getY(), moteurGraphique.getFacteurZoom());
                    spriteZoneSoutienDiag2.setScale(inverseZoom);
                    spriteZoneSoutienDiag2.setAlpha(currentAlpha);
                    sprites.add(spriteZoneSoutienDiag2);
                    pointsZonesDiag2Affichees.add(spZoneSoutienDiag2);
                }
            }

            // The new entry snapshots the player's current cell, which the sprites were just built
            // around. The constructor already shows the zone, and the next line sets the same
            // state again.
            SpritesZoneSoutien spritesZoneSoutien = new SpritesZoneSoutien(spriteJoueur, sprites);
            mapSpritesZoneSoutien.put(idJoueur, spritesZoneSoutien);
            spritesZoneSoutien.afficherLaZone();
        } else {
            // Stored sprites keep the position of their last shift. The frame-rate check above
            // runs only on the building path, not here.
            mapSpritesZoneSoutien.get(idJoueur).afficherLaZone();
        }
    }


    /**
     * Does nothing when the player has never had a zone built.
     */
    public void masquerZoneSoutien(SpriteJoueur spriteJoueur) {
        long idJoueur = spriteJoueur.getIdJoueur();

        if (mapSpritesZoneSoutien.containsKey(idJoueur)) {
            mapSpritesZoneSoutien.get(idJoueur).masquerLaZone();
        }
    }

    /**
     * Moves every sprite by the player's displacement since the last snapshot instead of
     * rebuilding the shape. For example, a move from (4,4) to (6,3) gives a difference of (2,−1),
     * and a sprite at (3,3) goes to (5,2). Each coordinate is passed the board's bounds.
     */
    private void recalculPositionSpritesZoneSoutien(SpritesZoneSoutien spritesZoneSoutien, SPoint spPosJoueur) {
        int diffX = spPosJoueur.getX() - spritesZoneSoutien.positionJoueurCourante.getX();
        int diffY = spPosJoueur.getY() - spritesZoneSoutien.positionJoueurCourante.getY();
        for (SpriteSurPlateau spriteSurPlateau : spritesZoneSoutien.sprites) {
            SPoint newPos = new SPoint(spriteSurPlateau.getPositionSurPlateau());

            newPos.addX(diffX, 0, MoteurGraphique.NB_COLONNES - 1);
            newPos.addY(diffY, 0, MoteurGraphique.NB_LIGNES - 1);

            spriteSurPlateau.teleporter(newPos);
        }

        // Without this update, the next move would be measured from the old cell and the zone
        // would drift by the earlier displacement again.
        spritesZoneSoutien.positionJoueurCourante = new SPoint(spPosJoueur);
    }

    /**
     * Alpha advances once per call, so the pulse speed depends on how often this runs; that is why
     * the step is derived from the frame rate. Each zone then follows a two-state cycle driven by
     * its player's animation, and finally visible, stationary zones get fresh screen coordinates.
     */
    public void calculerPositionsDesSpritesALEcran() {
        SPoint posFondEcran = moteurGraphique.getReadOnlyBgScroll();

        if (neverEndingAlphaAnimation != null) {
            currentAlpha = neverEndingAlphaAnimation.adjustAlpha(currentAlpha);
        }
        for (SpritesZoneSoutien spritesZoneSoutien : mapSpritesZoneSoutien.values()) {
            // On the first frame an animation is seen running, the sprites are hidden without
            // touching zoneAffichee, so the zone's display choice survives the move.
            if (!spritesZoneSoutien.isSpriteJoueurEnDeplacement() && spritesZoneSoutien.spriteJoueur.animationEnCours()) {
                spritesZoneSoutien.setSpriteJoueurEnDeplacement(true);
                //On cache les sprites
                for (SpriteSurPlateau spriteSurPlateau : spritesZoneSoutien.sprites) {
                    spriteSurPlateau.setDisplayed(false);
                }
            } else if (spritesZoneSoutien.isSpriteJoueurEnDeplacement() && !spritesZoneSoutien.spriteJoueur.animationEnCours()) {
                spritesZoneSoutien.setSpriteJoueurEnDeplacement(false);

                //recalcul de la position de la zone de soutien
                SPoint posJoueur = spritesZoneSoutien.spriteJoueur.getPositionSurPlateau();

                recalculPositionSpritesZoneSoutien(spritesZoneSoutien, posJoueur);

                if (spritesZoneSoutien.isZoneAffichee()) {
                    //On réaffiche les sprites
                    for (SpriteSurPlateau spriteSurPlateau : spritesZoneSoutien.sprites) {
                        spriteSurPlateau.setDisplayed(true);
                    }
                }
            }

            // Hidden or moving zones are skipped, so their screen positions update again only once
            // they are visible and stationary.
            if (spritesZoneSoutien.isZoneAffichee() && !spritesZoneSoutien.isSpriteJoueurEnDeplacement()) {
                for (SpriteSurPlateau spriteSurPlateau : spritesZoneSoutien.sprites) {
                    spriteSurPlateau.calculerPositionALEcran(posFondEcran.getX(), posFondEcran.getY(), moteurGraphique.getFacteurZoom());
                    // The scale is the inverse of the zoom, as at creation. A zoom factor of 2
                    // gives a scale of 0.5.
                    spriteSurPlateau.setScale(1.0f / moteurGraphique.getFacteurZoom());
                    spriteSurPlateau.setAlpha(currentAlpha);
                }
            }
        }
    }

}
