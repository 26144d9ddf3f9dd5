/*
 * Holds the catalogue of the game screen's images as the TypeSprites enum, plus static lookups
 * that turn game values into one of its constants or back. Each constant carries its group
 * identifier, asset path and sheet layout; fromId finds a constant by identifier through a map
 * filled once when the enum is loaded. The arrays below are indexed by texture id, character id or
 * team number, so those lookups are plain array reads that throw on an index out of range. The
 * switch-based lookups map object, obstacle, bonus, die and phase values to images, and two of
 * them map images back to game values.
 */
package com.alvabex.fantasyracing.moteurgraphique.sprites;

import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.des.InfosTourCourant;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet.TypeObjet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle.NomObstacle;
import com.jalnoza.justweengine.drawable.Sprite.BaseSub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue of the game screen's images (TypeSprites) and the lookups that pick one from a game
 * value (cell texture id, character, team, object, obstacle, die type...).
 */
public final class SpritesUtils {

    /**
     * There are no instances; every member is static.
     */
    private SpritesUtils() {
    }

    /**
     * One image of the game screen: its group identifier (also used by the JSON layouts of the
     * contextual console), its path under assets/images, and its sheet. largeur and hauteur are the
     * size of the whole sheet, cut into nbFrameX columns and nbFrameY rows read row by row, of
     * which the first nbFramesTotal are used; dureeAnimMs is the length of one loop of the frames.
     * A type without image (imgAssociee null) only gives the frame layout for textures chosen at
     * run time.
     */
    public enum TypeSprites {
        // Board cells, grass ring, barriers and flags (textures loaded by DessinateurPlateau in three sizes)
        CasePlateau1(1, "background/cases/case_1.jpg", 100, 100, 1, 1, 1, 0, true),
        /**
         * Textures 6 to 9 are the mirrored files of textures 2 to 5. CasePlateauN sits at index
         * N-1 of CASES, so texture id 5 gives CasePlateau6 and the file case_2miroir.jpg.
         */
        CasePlateau2(2, "background/cases/case_2.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateau3(3, "background/cases/case_3.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateau4(4, "background/cases/case_4.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateau5(5, "background/cases/case_5.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateau6(6, "background/cases/case_2miroir.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateau7(7, "background/cases/case_3miroir.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateau8(8, "background/cases/case_4miroir.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateau9(9, "background/cases/case_5miroir.jpg", 100, 100, 1, 1, 1, 0, true),
        /**
         * First-row variants, picked by recupererSpriteCaseDepuisId when premiereLigne is true.
         * They are listed in the same texture order as the plain cells, so one texture id works
         * for all three arrays.
         */
        CasePlateauArrHaut1(10, "background/cases/case_1_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrHaut2(11, "background/cases/case_2_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrHaut3(12, "background/cases/case_3_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrHaut4(13, "background/cases/case_4_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrHaut5(14, "background/cases/case_5_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrHaut6(15, "background/cases/case_2miroir_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrHaut7(16, "background/cases/case_3miroir_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrHaut8(17, "background/cases/case_4miroir_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrHaut9(18, "background/cases/case_5miroir_arr_haut.jpg", 100, 100, 1, 1, 1, 0, true),
        /**
         * Last-row variants, used only when the cell is not also in the first row.
         */
        CasePlateauArrBas1(19, "background/cases/case_1_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrBas2(20, "background/cases/case_2_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrBas3(21, "background/cases/case_3_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrBas4(22, "background/cases/case_4_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrBas5(23, "background/cases/case_5_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrBas6(24, "background/cases/case_2miroir_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrBas7(25, "background/cases/case_3miroir_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrBas8(26, "background/cases/case_4miroir_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        CasePlateauArrBas9(27, "background/cases/case_5miroir_arr_bas.jpg", 100, 100, 1, 1, 1, 0, true),
        /**
         * Grass ring around the board, indexed by recupererSpriteCaseHerbeDepuisId with the same 0
         * to 8 texture ids as the cells.
         */
        CaseHerbe1(28, "background/cases_herbe/herbe1.jpg", 100, 100, 1, 1, 1, 0, true),
        CaseHerbe2(29, "background/cases_herbe/herbe2.jpg", 100, 100, 1, 1, 1, 0, true),
        CaseHerbe3(30, "background/cases_herbe/herbe3.jpg", 100, 100, 1, 1, 1, 0, true),
        CaseHerbe4(31, "background/cases_herbe/herbe4.jpg", 100, 100, 1, 1, 1, 0, true),
        CaseHerbe5(32, "background/cases_herbe/herbe5.jpg", 100, 100, 1, 1, 1, 0, true),
        CaseHerbe6(33, "background/cases_herbe/herbe2miroir.jpg", 100, 100, 1, 1, 1, 0, true),
        CaseHerbe7(34, "background/cases_herbe/herbe3miroir.jpg", 100, 100, 1, 1, 1, 0, true),
        CaseHerbe8(35, "background/cases_herbe/herbe4miroir.jpg", 100, 100, 1, 1, 1, 0, true),
        CaseHerbe9(36, "background/cases_herbe/herbe5miroir.jpg", 100, 100, 1, 1, 1, 0, true),
        /**
         * Two-frame sheet: 200 wide split into 2 columns gives frames of 100x100, looping in 800
         * ms. Because troisTailles is true, getBitmapLargeur gives 200/3 = 66 and getBitmapHauteur
         * gives 100/3 = 33, so base frames are 33x33.
         */
        CaseBarriereG(37, "background/cases_herbe/barrieres/barriere_gauche1.png", 200, 100, 2, 1, 2, 800, true),
        CaseBarriereD(38, "background/cases_herbe/barrieres/barriere_droit1.png", 200, 100, 2, 1, 2, 800, true),
        CaseBarriereH(39, "background/cases_herbe/barrieres/barriere_haut1.png", 200, 100, 2, 1, 2, 800, true),
        CaseBarriereB(40, "background/cases_herbe/barrieres/barriere_bas1.png", 200, 100, 2, 1, 2, 800, true),
        /**
         * Same 2-frame, three-size layout as the barriers, but with a 600 ms loop.
         */
        CaseDrapeauHG(41, "background/cases_herbe/drapeaux/haut_gauche.png", 200, 100, 2, 1, 2, 600, true),
        CaseDrapeauHD(42, "background/cases_herbe/drapeaux/haut_droit.png", 200, 100, 2, 1, 2, 600, true),
        CaseDrapeauBG(43, "background/cases_herbe/drapeaux/bas_gauche.png", 200, 100, 2, 1, 2, 600, true),
        CaseDrapeauBD(44, "background/cases_herbe/drapeaux/bas_droit.png", 200, 100, 2, 1, 2, 600, true),

        // Players
        Sticky(45, null, 90, 90, 1, 1, 1, 0, true),

        // Cell highlights and selection marks
        SurbrillanceCase(46, "jeu/plateau/surbrillance_case.png", 100, 100),
        /**
         * The 4-argument constructor gives one static frame covering the whole 100x100 image, a
         * duration of 0 and a single size.
         */
        SurbrillanceCasePointilles(47, "jeu/plateau/surbrillance_case_pointilles.png", 100, 100),
        SurbrillanceCaseVerte(48, "jeu/plateau/surbrillance_case_verte.png", 100, 100),
        SurbrillanceCaseRouge(49, "jeu/plateau/surbrillance_case_rouge.png", 100, 100),
        CasePreselectionnee(50, "jeu/plateau/case_preselectionnee.png", 100, 100),
        CasePreselectionneePleine(51, "jeu/plateau/case_preselectionnee_pleine.png", 100, 100),
        /**
         * Two 100x100 frames looping every 800 ms. The four sticky highlights differ only by
         * image, not by layout.
         */
        SurbrillanceCaseSticky(52, "jeu/plateau/surbrillance_sticky_local.png", 200, 100, 2, 1, 2, 800),
        SurbrillanceCaseStickyJoueurDistant(53, "jeu/plateau/surbrillance_sticky_distant.png", 200, 100, 2, 1, 2, 800),
        SurbrillanceCaseStickyInteractionPourJoueurDistant(54, "jeu/plateau/surbrillance_sticky_interaction_distant.png", 200, 100, 2, 1, 2, 800),
        SurbrillanceCaseStickyPourJoueurLocalDistant(55, "jeu/plateau/surbrillance_sticky_local_distant.png", 200, 100, 2, 1, 2, 800),
        IndicateurJoueurSelectionne(56, "jeu/plateau/indicateur_joueur_selectionne.png", 200, 100, 2, 1, 2, 800),
        DirectionMvtHaut(57, "jeu/plateau/direction_mvt_haut.png", 100, 100),
        DirectionMvtHautNonSelec(58, "jeu/plateau/direction_mvt_haut_non_selec.png", 100, 100),
        DirectionMvtBas(59, "jeu/plateau/direction_mvt_bas.png", 100, 100),
        DirectionMvtBasNonSelec(60, "jeu/plateau/direction_mvt_bas_non_selec.png", 100, 100),
        DirectionMvtGauche(61, "jeu/plateau/direction_mvt_gauche.png", 100, 100),
        DirectionMvtGaucheNonSelec(62, "jeu/plateau/direction_mvt_gauche_non_selec.png", 100, 100),
        DirectionMvtDroite(63, "jeu/plateau/direction_mvt_droite.png", 100, 100),
        DirectionMvtDroiteNonSelec(64, "jeu/plateau/direction_mvt_droite_non_selec.png", 100, 100),
        /**
         * Animated markers are two 100x100 frames at 800 ms; the four direction arrows above them
         * are single images.
         */
        DirectionMvtCible(65, "jeu/plateau/direction_mvt_cible.png", 200, 100, 2, 1, 2, 800),
        DirectionMvtCibleCombat(66, "jeu/plateau/direction_mvt_cible_combat.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminCible(67, "jeu/plateau/direction_chemin_cible.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminBasCentre(68, "jeu/plateau/direction_chemin_bascentre.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminHautCentre(69, "jeu/plateau/direction_chemin_hautcentre.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminDroiteCentre(70, "jeu/plateau/direction_chemin_droitecentre.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminGaucheCentre(71, "jeu/plateau/direction_chemin_gauchecentre.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminHautDroite(72, "jeu/plateau/direction_chemin_hautdroite.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminHautGauche(73, "jeu/plateau/direction_chemin_hautgauche.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminGaucheBas(74, "jeu/plateau/direction_chemin_gauchebas.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminDroiteBas(75, "jeu/plateau/direction_chemin_droitebas.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminHorizontal(76, "jeu/plateau/direction_chemin_horizontal.png", 200, 100, 2, 1, 2, 800),
        DirectionCheminVertical(77, "jeu/plateau/direction_chemin_vertical.png", 200, 100, 2, 1, 2, 800),
        /**
         * 128x64 split into 2 columns gives two 64x64 frames, with a duration of 0.
         */
        IconeValiderCible(78, "jeu/plateau/icone_valider_cible.png", 128, 64, 2, 1, 2, 0),
        ZoneSoutienHaut_Eq1(79, "zoneSoutien/surbrillance_haut_eq1.png", 100, 100),
        ZoneSoutienBas_Eq1(80, "zoneSoutien/surbrillance_bas_eq1.png", 100, 100),
        ZoneSoutienGauche_Eq1(81, "zoneSoutien/surbrillance_gauche_eq1.png", 100, 100),
        ZoneSoutienDroite_Eq1(82, "zoneSoutien/surbrillance_droite_eq1.png", 100, 100),

        // Objects, gifts and obstacles on the board
        Objet_Cadeau(83, "jeu/plateau/cadeau.png", 128, 64, 2, 1, 2, 0),
        /**
         * Gift images share IconeValiderCible's layout: two 64x64 frames.
         */
        Objet_PieceSurPlateau(84, "jeu/plateau/cadeau_piece.png", 128, 64, 2, 1, 2, 0),
        Objet_TrefleSurPlateau(85, "jeu/plateau/cadeau_trefle.png", 128, 64, 2, 1, 2, 0),
        Objet_BouclierSurPlateau(86, "jeu/plateau/cadeau_bouclier.png", 128, 64, 2, 1, 2, 0),
        /**
         * 320x80 over 4 columns gives 80x80 frames looping in 600 ms. getImgAssociee(2) on this
         * type gives jeu/plateau/obstacle_mur_2.png.
         */
        ObstacleMur(87, "jeu/plateau/obstacle_mur.png", 320, 80, 4, 1, 4, 600),
        /**
         * Single 80x80 image, unlike the animated obstacles around it.
         */
        ObstacleTrou(88, "jeu/plateau/obstacle_trou.png", 80, 80),
        ObstacleRocher(89, "jeu/plateau/obstacle_rocher.png", 160, 80, 2, 1, 2, 800),
        ObstacleVerglasHaut(90, "jeu/plateau/obstacle_verglas_haut.png", 160, 80, 2, 1, 2, 800),
        ObstacleVerglasBas(91, "jeu/plateau/obstacle_verglas_bas.png", 160, 80, 2, 1, 2, 800),
        ObstacleVerglasGauche(92, "jeu/plateau/obstacle_verglas_gauche.png", 160, 80, 2, 1, 2, 800),
        ObstacleVerglasDroite(93, "jeu/plateau/obstacle_verglas_droite.png", 160, 80, 2, 1, 2, 800),
        Raccourci(94, "jeu/plateau/raccourci.png", 160, 80, 2, 1, 2, 800),
        RaccourciInfecte(95, "jeu/plateau/raccourci_infecte.png", 160, 80, 2, 1, 2, 800),
        /**
         * 256x64 over 4 columns gives four 64x64 frames. recupererSpriteDepuisTypeObjetPoseAuSol
         * returns this type or its infected twin for every object laid on the board except
         * droppings.
         */
        PiegeSurPlateau(96, "jeu/plateau/piege.png", 256, 64, 4, 1, 4, 800),
        PiegeSurPlateauInfecte(97, "jeu/plateau/piege_infecte.png", 256, 64, 4, 1, 4, 800),
        CrotteSurPlateau(98, "jeu/plateau/crotte.png", 256, 64, 4, 1, 4, 800),

        // Objects thrown along a path
        LanceDirHaut(99, "jeu/plateau/lance_haut.png", 64, 64),
        LanceDirBas(100, "jeu/plateau/lance_bas.png", 64, 64),
        LanceDirGche(101, "jeu/plateau/lance_gche.png", 64, 64),
        LanceDirDrte(102, "jeu/plateau/lance_drte.png", 64, 64),
        /**
         * Two 64x64 frames looping every 300 ms; the fire balls and the throwing star below use
         * 48x48 frames.
         */
        HacheSurPlateau(103, "jeu/plateau/hache.png", 128, 64, 2, 1, 2, 300),
        BouleDeFeuSurPlateau(104, "jeu/plateau/boule_de_feu.png", 128, 64, 2, 1, 2, 300),
        MiniBouleDeFeuSurPlateau(105, "jeu/plateau/mini_boule_de_feu.png", 96, 48, 2, 1, 2, 300),
        EtoileDeLancerSurPlateau(106, "jeu/plateau/etoile_de_lancer.png", 96, 48, 2, 1, 2, 300),

        // Shock animations
        AnimationChoc(107, "jeu/chocs/anim_gros_choc.png", 400, 100, 4, 1, 4, 800),
        /**
         * 400x100 over 4 columns gives 100x100 frames looping in 800 ms. The directional
         * pestiferation variants have the same layout.
         */
        AnimationPetitChoc(108, "jeu/chocs/anim_petit_choc.png", 400, 100, 4, 1, 4, 800),
        AnimationPestiferation(109, "jeu/chocs/anim_pestiferation.png", 400, 100, 4, 1, 4, 800),
        AnimationPestiferationHaut(110, "jeu/chocs/anim_pestiferation_haut.png", 400, 100, 4, 1, 4, 800),
        AnimationPestiferationBas(111, "jeu/chocs/anim_pestiferation_bas.png", 400, 100, 4, 1, 4, 800),
        AnimationPestiferationDroite(112, "jeu/chocs/anim_pestiferation_droite.png", 400, 100, 4, 1, 4, 800),
        AnimationPestiferationGauche(113, "jeu/chocs/anim_pestiferation_gauche.png", 400, 100, 4, 1, 4, 800),
        AnimationFoudre(114, "jeu/chocs/anim_foudre.png", 400, 100, 4, 1, 4, 800),
        AnimationOrage(115, "jeu/chocs/anim_orage.png", 128, 64, 2, 1, 2, 800),
        /**
         * 240x80 over 3 columns gives 80x80 frames; 480 ms covers all three.
         */
        AnimationPoussiereDepart(116, "jeu/plateau/poussiere_depart.png", 240, 80, 3, 1, 3, 480),
        AnimationPoussiereArrivee(117, "jeu/plateau/poussiere_arrivee.png", 240, 80, 3, 1, 3, 480),

        // Icons over the players (IconeChoc and the three after it share one frame layout)
        IconeChoc(118, "jeu/icones/ic_choc.png", 96, 48, 2, 1, 2, 600, true),
        /**
         * 96x48 with troisTailles. Base bitmap 32x16 gives 16x16 frames, the "_small" image gives
         * 24x24 and the main image gives 48x48.
         */
        IconeDeplacement(119, "jeu/icones/ic_deplacement.png", 96, 48, 2, 1, 2, 600, true),
        IconeFoudroiement(120, "jeu/icones/ic_foudroiement.png", 96, 48, 2, 1, 2, 600, true),
        IconePestiferation(121, "jeu/icones/ic_pestiferation.png", 96, 48, 2, 1, 2, 600, true),
        IconePoison(122, "jeu/icones/ic_poison.png", 96, 48, 2, 1, 2, 600, true),
        BullesPoison(123, "jeu/icones/bulles_poison.png", 96, 48, 2, 1, 2, 600, true),
        /**
         * Small held-object icons, 24x24 single frames, returned by
         * recupererSpriteIconeObjetDepuisTypeObjet.
         */
        Icone_Objet_Banane(124, "jeu/icones/objet_banane.png", 24, 24),
        Icone_Objet_CarapaceRouge(125, "jeu/icones/objet_carapace_rouge.png", 24, 24),
        Icone_Objet_CarapaceVerte(126, "jeu/icones/objet_carapace_verte.png", 24, 24),
        Icone_Objet_CarapaceBleue(127, "jeu/icones/objet_carapace_bleue.png", 24, 24),
        Icone_Objet_Champi(128, "jeu/icones/objet_champi.png", 24, 24),
        Icone_Objet_ChampiDore(129, "jeu/icones/objet_champi_dore.png", 24, 24),
        Icone_Objet_Eclair(130, "jeu/icones/objet_eclair.png", 24, 24),
        Icone_Objet_Etoile(131, "jeu/icones/objet_etoile.png", 24, 24),
        Icone_Objet_Klaxon(132, "jeu/icones/objet_klaxon.png", 24, 24),
        Icone_Objet_Piece(133, "jeu/icones/objet_piece.png", 24, 24),
        Icone_Objet_BaguetteDeFeu(134, "jeu/icones/objet_baguette_feu.png", 24, 24),
        Icone_Objet_BaguetteDeTp(135, "jeu/icones/objet_baguette_tp.png", 24, 24),
        Icone_Objet_Crotte(136, "jeu/icones/objet_crotte.png", 24, 24),
        Icone_Objet_EtoileDeLancer(137, "jeu/icones/objet_etoile_lancer.png", 24, 24),
        Icone_Objet_PotionDeRecharge(138, "jeu/icones/objet_potion.png", 24, 24),
        /**
         * These ids sit outside the surrounding run of numbers. fromId still finds them because
         * the map is keyed by id, not by declaration order.
         */
        Icone_Objet_CaliceDeSangNiv1(575, "jeu/icones/objet_calice_sang_niv1.png", 24, 24),
        Icone_Objet_CaliceDeSangNiv2(576, "jeu/icones/objet_calice_sang_niv2.png", 24, 24),
        Icone_Objet_CaliceDeSangNiv3(577, "jeu/icones/objet_calice_sang_niv3.png", 24, 24),
        Icone_Objet_CaliceDeSangNiv4(578, "jeu/icones/objet_calice_sang_niv4.png", 24, 24),
        Icone_Objet_CaliceDeSangNiv5(579, "jeu/icones/objet_calice_sang_niv5.png", 24, 24),
        /**
         * Picked by recupererSpriteIconeCoffreDepuisBonusMalus; IconeCoffre_Aucun is its fallback
         * for any other value.
         */
        IconeCoffre_Malus2(139, "jeu/icones/coffre_malus2.png", 24, 24),
        IconeCoffre_Malus1(140, "jeu/icones/coffre_malus1.png", 24, 24),
        IconeCoffre_Bonus1(141, "jeu/icones/coffre_bonus1.png", 24, 24),
        IconeCoffre_Bonus2(142, "jeu/icones/coffre_bonus2.png", 24, 24),
        IconeCoffre_Aucun(143, "jeu/icones/coffre_aucun.png", 24, 24),
        /**
         * Banner halves are 120x40 over 3 columns, giving 40x40 frames in a 900 ms loop. The icon
         * halves are single 40x40 images. Team n is found at index n-1 of the arrays below.
         */
        BanniereEquipeHaut_1(144, "jeu/equipes/banniere_haut_eq1.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_1(145, "jeu/equipes/banniere_bas_eq1.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_1(146, "jeu/equipes/icone_haut_eq1.png", 40, 40),
        IconeBanniereEquipeBas_1(147, "jeu/equipes/icone_bas_eq1.png", 40, 40),
        BanniereEquipeHaut_2(148, "jeu/equipes/banniere_haut_eq2.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_2(149, "jeu/equipes/banniere_bas_eq2.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_2(150, "jeu/equipes/icone_haut_eq2.png", 40, 40),
        IconeBanniereEquipeBas_2(151, "jeu/equipes/icone_bas_eq2.png", 40, 40),
        BanniereEquipeHaut_3(152, "jeu/equipes/banniere_haut_eq3.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_3(153, "jeu/equipes/banniere_bas_eq3.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_3(154, "jeu/equipes/icone_haut_eq3.png", 40, 40),
        IconeBanniereEquipeBas_3(155, "jeu/equipes/icone_bas_eq3.png", 40, 40),
        BanniereEquipeHaut_4(156, "jeu/equipes/banniere_haut_eq4.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_4(157, "jeu/equipes/banniere_bas_eq4.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_4(158, "jeu/equipes/icone_haut_eq4.png", 40, 40),
        IconeBanniereEquipeBas_4(159, "jeu/equipes/icone_bas_eq4.png", 40, 40),
        BanniereEquipeHaut_5(160, "jeu/equipes/banniere_haut_eq5.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_5(161, "jeu/equipes/banniere_bas_eq5.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_5(162, "jeu/equipes/icone_haut_eq5.png", 40, 40),
        IconeBanniereEquipeBas_5(163, "jeu/equipes/icone_bas_eq5.png", 40, 40),
        BanniereEquipeHaut_6(164, "jeu/equipes/banniere_haut_eq6.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_6(165, "jeu/equipes/banniere_bas_eq6.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_6(166, "jeu/equipes/icone_haut_eq6.png", 40, 40),
        IconeBanniereEquipeBas_6(167, "jeu/equipes/icone_bas_eq6.png", 40, 40),
        BanniereEquipeHaut_7(168, "jeu/equipes/banniere_haut_eq7.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_7(169, "jeu/equipes/banniere_bas_eq7.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_7(170, "jeu/equipes/icone_haut_eq7.png", 40, 40),
        IconeBanniereEquipeBas_7(171, "jeu/equipes/icone_bas_eq7.png", 40, 40),
        BanniereEquipeHaut_8(172, "jeu/equipes/banniere_haut_eq8.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_8(173, "jeu/equipes/banniere_bas_eq8.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_8(174, "jeu/equipes/icone_haut_eq8.png", 40, 40),
        IconeBanniereEquipeBas_8(175, "jeu/equipes/icone_bas_eq8.png", 40, 40),
        BanniereEquipeHaut_9(176, "jeu/equipes/banniere_haut_eq9.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_9(177, "jeu/equipes/banniere_bas_eq9.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_9(178, "jeu/equipes/icone_haut_eq9.png", 40, 40),
        IconeBanniereEquipeBas_9(179, "jeu/equipes/icone_bas_eq9.png", 40, 40),
        BanniereEquipeHaut_10(180, "jeu/equipes/banniere_haut_eq10.png", 120, 40, 3, 1, 3, 900),
        BanniereEquipeBas_10(181, "jeu/equipes/banniere_bas_eq10.png", 120, 40, 3, 1, 3, 900),
        IconeBanniereEquipeHaut_10(182, "jeu/equipes/icone_haut_eq10.png", 40, 40),
        IconeBanniereEquipeBas_10(183, "jeu/equipes/icone_bas_eq10.png", 40, 40),
        /**
         * The checkered and gold-checkered halves and the crown share the banner layout, but no
         * lookup in this class returns them.
         */
        IconeDamierBanniereEquipe(184, "jeu/equipes/damier_haut.png", 120, 40, 3, 1, 3, 900),
        IconeDamierBanniereEquipeBas(185, "jeu/equipes/damier_bas.png", 120, 40, 3, 1, 3, 900),
        IconeDamierOrBanniereEquipe(186, "jeu/equipes/damier_or_haut.png", 120, 40, 3, 1, 3, 900),
        IconeDamierOrBanniereEquipeBas(187, "jeu/equipes/damier_or_bas.png", 120, 40, 3, 1, 3, 900),
        SpriteCouronne(188, "jeu/equipes/couronne.png", 120, 40, 3, 1, 3, 900),

        // Info bubbles shown on cells (normal and reverse)
        InfobullePiecex1(189, "jeu/infobulles/piecex1.png", 60, 40),
        InfobulleReversePiecex1(190, "jeu/infobulles/piecex1_reverse.png", 60, 40),
        InfobullePiecex2(191, "jeu/infobulles/piecex2.png", 60, 40),
        InfobulleReversePiecex2(192, "jeu/infobulles/piecex2_reverse.png", 60, 40),
        InfobullePiecex3(193, "jeu/infobulles/piecex3.png", 60, 40),
        InfobulleReversePiecex3(194, "jeu/infobulles/piecex3_reverse.png", 60, 40),
        InfobullePiecex4(195, "jeu/infobulles/piecex4.png", 60, 40),
        InfobulleReversePiecex4(196, "jeu/infobulles/piecex4_reverse.png", 60, 40),
        InfobullePiecex5(197, "jeu/infobulles/piecex5.png", 60, 40),
        InfobulleReversePiecex5(198, "jeu/infobulles/piecex5_reverse.png", 60, 40),
        InfobulleSonPreprePiege(199, "jeu/infobulles/sonpreprepiege.png", 60, 40),
        InfobulleReverseSonPreprePiege(200, "jeu/infobulles/sonpreprepiege_reverse.png", 60, 40),
        InfobulleVerglasBas(201, "jeu/infobulles/verglasbas.png", 60, 40),
        InfobulleReverseVerglasBas(202, "jeu/infobulles/verglasbas_reverse.png", 60, 40),
        InfobulleVerglasHaut(203, "jeu/infobulles/verglashaut.png", 60, 40),
        InfobulleReverseVerglasHaut(204, "jeu/infobulles/verglashaut_reverse.png", 60, 40),
        InfobulleVerglasDrte(205, "jeu/infobulles/verglasdrte.png", 60, 40),
        InfobulleReverseVerglasDrte(206, "jeu/infobulles/verglasdrte_reverse.png", 60, 40),
        InfobulleVerglasGche(207, "jeu/infobulles/verglasgche.png", 60, 40),
        InfobulleReverseVerglasGche(208, "jeu/infobulles/verglasgche_reverse.png", 60, 40),
        InfobullePestePositif(209, "jeu/infobulles/pestepositif.png", 60, 40),
        InfobulleReversePestePositif(210, "jeu/infobulles/pestepositif_reverse.png", 60, 40),
        InfobullePesteNegatif(211, "jeu/infobulles/pestenegatif.png", 60, 40),
        InfobulleReversePesteNegatif(212, "jeu/infobulles/pestenegatif_reverse.png", 60, 40),
        InfobulleCombatPositif(213, "jeu/infobulles/combatpositif.png", 60, 40),
        InfobulleReverseCombatPositif(214, "jeu/infobulles/combatpositif_reverse.png", 60, 40),
        InfobulleCombatNegatif(215, "jeu/infobulles/combatnegatif.png", 60, 40),
        InfobulleReverseCombatNegatif(216, "jeu/infobulles/combatnegatif_reverse.png", 60, 40),
        InfobulleAttDsLeDosPositif(217, "jeu/infobulles/attdsledospositif.png", 60, 40),
        InfobulleReverseAttDsLeDosPositif(218, "jeu/infobulles/attdsledospositif_reverse.png", 60, 40),
        InfobulleAttDsLeDosNegatif(219, "jeu/infobulles/attdsledosnegatif.png", 60, 40),
        InfobulleReverseAttDsLeDosNegatif(220, "jeu/infobulles/attdsledosnegatif_reverse.png", 60, 40),
        InfobulleAttDeMorsurePositif(221, "jeu/infobulles/attdemorsurepositif.png", 60, 40),
        InfobulleReverseAttDeMorsurePositif(222, "jeu/infobulles/attdemorsurepositif_reverse.png", 60, 40),
        InfobulleAttDeMorsureNegatif(223, "jeu/infobulles/attdemorsurenegatif.png", 60, 40),
        InfobulleReverseAttDeMorsureNegatif(224, "jeu/infobulles/attdemorsurenegatif_reverse.png", 60, 40),
        InfobulleDesamorcagePositif(225, "jeu/infobulles/desamorcagepositif.png", 60, 40),
        InfobulleReverseDesamorcagePositif(226, "jeu/infobulles/desamorcagepositif_reverse.png", 60, 40),
        InfobulleDesamorcageNegatif(227, "jeu/infobulles/desamorcagenegatif.png", 60, 40),
        InfobulleReverseDesamorcageNegatif(228, "jeu/infobulles/desamorcagenegatif_reverse.png", 60, 40),
        InfobulleGrosChoc(229, "jeu/infobulles/groschoc.png", 60, 40),
        InfobulleReverseGrosChoc(230, "jeu/infobulles/groschoc_reverse.png", 60, 40),
        InfobulleGrosChocBouclier(231, "jeu/infobulles/groschocbouclier.png", 60, 40),
        InfobulleReverseGrosChocBouclier(232, "jeu/infobulles/groschocbouclier_reverse.png", 60, 40),
        InfobulleGrosChocSansBouclier(233, "jeu/infobulles/groschocsansbouclier.png", 60, 40),
        InfobulleReverseGrosChocSansBouclier(234, "jeu/infobulles/groschocsansbouclier_reverse.png", 60, 40),
        InfobullePetitChoc(235, "jeu/infobulles/petitchoc.png", 60, 40),
        InfobulleReversePetitChoc(236, "jeu/infobulles/petitchoc_reverse.png", 60, 40),
        InfobullePetitChocBouclier(237, "jeu/infobulles/petitchocbouclier.png", 60, 40),
        InfobulleReversePetitChocBouclier(238, "jeu/infobulles/petitchocbouclier_reverse.png", 60, 40),
        InfobullePetitChocSansBouclier(541, "jeu/infobulles/petitchocsansbouclier.png", 60, 40),
        InfobulleReversePetitChocSansBouclier(240, "jeu/infobulles/petitchocsansbouclier_reverse.png", 60, 40),
        InfobulleRaccourci(241, "jeu/infobulles/raccourci.png", 60, 40),
        InfobulleReverseRaccourci(242, "jeu/infobulles/raccourci_reverse.png", 60, 40),
        InfobulleTrou(243, "jeu/infobulles/trou.png", 60, 40),
        InfobulleReverseTrou(244, "jeu/infobulles/trou_reverse.png", 60, 40),
        InfobulleCrotte(245, "jeu/infobulles/crotte.png", 60, 40),
        InfobulleReverseCrotte(246, "jeu/infobulles/crotte_reverse.png", 60, 40),
        InfobulleInfecte(247, "jeu/infobulles/infecte.png", 60, 40),
        InfobulleReverseInfecte(248, "jeu/infobulles/infecte_reverse.png", 60, 40),
        InfobulleBiberon(249, "jeu/infobulles/biberon.png", 60, 40),
        InfobulleReverseBiberon(250, "jeu/infobulles/biberon_reverse.png", 60, 40),
        InfobulleAimeLesCadeaux(251, "jeu/infobulles/aimelescadeaux.png", 60, 40),
        InfobulleReverseAimeLesCadeaux(252, "jeu/infobulles/aimelescadeaux_reverse.png", 60, 40),

        // Shock strength marks, by die result and strength
        IndicationChoc1_Faible(253, "jeu/chocs/indication_1_faible.png", 64, 64),
        IndicationChoc1_Intermediaire(254, "jeu/chocs/indication_1_intermediaire.png", 64, 64),
        IndicationChoc1_Important(255, "jeu/chocs/indication_1_important.png", 64, 64),
        IndicationChoc1_Maximal(256, "jeu/chocs/indication_1_maximal.png", 64, 64),
        IndicationChoc2_Faible(257, "jeu/chocs/indication_2_faible.png", 64, 64),
        IndicationChoc2_Intermediaire(258, "jeu/chocs/indication_2_intermediaire.png", 64, 64),
        IndicationChoc2_Important(259, "jeu/chocs/indication_2_important.png", 64, 64),
        IndicationChoc2_Maximal(260, "jeu/chocs/indication_2_maximal.png", 64, 64),
        IndicationChoc3_Faible(261, "jeu/chocs/indication_3_faible.png", 64, 64),
        IndicationChoc3_Intermediaire(262, "jeu/chocs/indication_3_intermediaire.png", 64, 64),
        IndicationChoc3_Important(263, "jeu/chocs/indication_3_important.png", 64, 64),
        IndicationChoc3_Maximal(264, "jeu/chocs/indication_3_maximal.png", 64, 64),
        IndicationChoc4_Faible(265, "jeu/chocs/indication_4_faible.png", 64, 64),
        IndicationChoc4_Intermediaire(266, "jeu/chocs/indication_4_intermediaire.png", 64, 64),
        IndicationChoc4_Important(267, "jeu/chocs/indication_4_important.png", 64, 64),
        IndicationChoc4_Maximal(268, "jeu/chocs/indication_4_maximal.png", 64, 64),
        IndicationChoc5_Faible(269, "jeu/chocs/indication_5_faible.png", 64, 64),
        IndicationChoc5_Intermediaire(270, "jeu/chocs/indication_5_intermediaire.png", 64, 64),
        IndicationChoc5_Important(271, "jeu/chocs/indication_5_important.png", 64, 64),
        IndicationChoc5_Maximal(272, "jeu/chocs/indication_5_maximal.png", 64, 64),
        IndicationChoc6_Faible(273, "jeu/chocs/indication_6_faible.png", 64, 64),
        IndicationChoc6_Intermediaire(274, "jeu/chocs/indication_6_intermediaire.png", 64, 64),
        IndicationChoc6_Important(275, "jeu/chocs/indication_6_important.png", 64, 64),
        IndicationChoc6_Maximal(276, "jeu/chocs/indication_6_maximal.png", 64, 64),
        IndicationChoc7_Faible(277, "jeu/chocs/indication_7_faible.png", 64, 64),
        IndicationChoc7_Intermediaire(278, "jeu/chocs/indication_7_intermediaire.png", 64, 64),
        IndicationChoc7_Important(279, "jeu/chocs/indication_7_important.png", 64, 64),
        IndicationChoc7_Maximal(280, "jeu/chocs/indication_7_maximal.png", 64, 64),
        IndicationChoc8_Faible(281, "jeu/chocs/indication_8_faible.png", 64, 64),
        IndicationChoc8_Intermediaire(282, "jeu/chocs/indication_8_intermediaire.png", 64, 64),
        IndicationChoc8_Important(283, "jeu/chocs/indication_8_important.png", 64, 64),
        IndicationChoc8_Maximal(284, "jeu/chocs/indication_8_maximal.png", 64, 64),
        IndicationChoc9_Faible(285, "jeu/chocs/indication_9_faible.png", 64, 64),
        IndicationChoc9_Intermediaire(286, "jeu/chocs/indication_9_intermediaire.png", 64, 64),
        IndicationChoc9_Important(287, "jeu/chocs/indication_9_important.png", 64, 64),
        IndicationChoc9_Maximal(288, "jeu/chocs/indication_9_maximal.png", 64, 64),
        IndicationChoc10_Faible(289, "jeu/chocs/indication_10_faible.png", 64, 64),
        IndicationChoc10_Intermediaire(290, "jeu/chocs/indication_10_intermediaire.png", 64, 64),
        IndicationChoc10_Important(291, "jeu/chocs/indication_10_important.png", 64, 64),
        IndicationChoc10_Maximal(292, "jeu/chocs/indication_10_maximal.png", 64, 64),

        // Action choice buttons (on = preselected, off = available, desactivee = unavailable)
        ActionDepOn(293, "jeu/ihm/action_dep_on.png", 128, 64),
        ActionDepOff(294, "jeu/ihm/action_dep_off.png", 128, 64),
        ActionDepDesactivee(295, "jeu/ihm/action_dep_desactivee.png", 128, 64),
        ActionObjetOn(296, "jeu/ihm/action_objet_on.png", 128, 64),
        ActionObjetOff(297, "jeu/ihm/action_objet_off.png", 128, 64),
        ActionObjetDesactivee(298, "jeu/ihm/action_objet_desactivee.png", 128, 64),
        ActionPieceOn(299, "jeu/ihm/action_piece_on.png", 128, 64),
        ActionPieceOff(300, "jeu/ihm/action_piece_off.png", 128, 64),
        ActionPieceDesactivee(301, "jeu/ihm/action_piece_desactivee.png", 128, 64),
        ActionDormirOn(302, "jeu/ihm/action_dormir_on.png", 128, 64),
        ActionDormirOff(303, "jeu/ihm/action_dormir_off.png", 128, 64),
        ActionDormirDesactivee(304, "jeu/ihm/action_dormir_desactivee.png", 128, 64),

        // Horn choice buttons and icons
        UtiliserKlaxonOn(305, "jeu/ihm/klaxon_on.png", 128, 64),
        UtiliserKlaxonOff(306, "jeu/ihm/klaxon_off.png", 128, 64),
        PasUtiliserKlaxonGrosChocOn(307, "jeu/ihm/gros_choc_on.png", 128, 64),
        PasUtiliserKlaxonGrosChocOff(308, "jeu/ihm/gros_choc_off.png", 128, 64),
        PasUtiliserKlaxonPetitChocOn(309, "jeu/ihm/petit_choc_on.png", 128, 64),
        PasUtiliserKlaxonPetitChocOff(310, "jeu/ihm/petit_choc_off.png", 128, 64),
        /**
         * 192x32 over 6 columns gives six 32x32 frames, one per horn count shown.
         */
        UtilKlaxonIcNbKlaxons(311, "jeu/ihm/klaxon_nb.png", 192, 32, 6, 1, 6, 0),
        UtilKlaxonIcEquipe(312, "jeu/ihm/klaxon_equipe.png", 32, 40),

        // Dice: one frame per face, in the five states of a die on the dice track
        D3(313, "jeu/des/d3.png", 144, 48, 3, 1, 3, 0),
        D3_ABANDONNE(314, "jeu/des/d3_abandonne.png", 144, 48, 3, 1, 3, 0),
        D3_MODIFIABLE(315, "jeu/des/d3_modifiable.png", 144, 48, 3, 1, 3, 0),
        D3_NONMODIFIE(316, "jeu/des/d3_nonmodifie.png", 144, 48, 3, 1, 3, 0),
        D3_PRESELECTIONNE(317, "jeu/des/d3_preselectionne.png", 144, 48, 3, 1, 3, 0),
        D6(318, "jeu/des/d6.png", 288, 48, 6, 1, 6, 0),
        D6_ABANDONNE(319, "jeu/des/d6_abandonne.png", 288, 48, 6, 1, 6, 0),
        D6_MODIFIABLE(320, "jeu/des/d6_modifiable.png", 288, 48, 6, 1, 6, 0),
        D6_NONMODIFIE(321, "jeu/des/d6_nonmodifie.png", 288, 48, 6, 1, 6, 0),
        D6_PRESELECTIONNE(322, "jeu/des/d6_preselectionne.png", 288, 48, 6, 1, 6, 0),
        D6_BIERE(323, "jeu/des/d6_biere.png", 288, 48, 6, 1, 6, 0),
        D6_BIERE_ABANDONNE(324, "jeu/des/d6_biere_abandonne.png", 288, 48, 6, 1, 6, 0),
        D6_BIERE_MODIFIABLE(325, "jeu/des/d6_biere_modifiable.png", 288, 48, 6, 1, 6, 0),
        D6_BIERE_NONMODIFIE(326, "jeu/des/d6_biere_nonmodifie.png", 288, 48, 6, 1, 6, 0),
        D6_BIERE_PRESELECTIONNE(327, "jeu/des/d6_biere_preselectionne.png", 288, 48, 6, 1, 6, 0),
        D10(328, "jeu/des/d10.png", 480, 48, 10, 1, 10, 0),
        D10_ABANDONNE(329, "jeu/des/d10_abandonne.png", 480, 48, 10, 1, 10, 0),
        D10_MODIFIABLE(330, "jeu/des/d10_modifiable.png", 480, 48, 10, 1, 10, 0),
        D10_NONMODIFIE(331, "jeu/des/d10_nonmodifie.png", 480, 48, 10, 1, 10, 0),
        D10_PRESELECTIONNE(332, "jeu/des/d10_preselectionne.png", 480, 48, 10, 1, 10, 0),
        DKDO(333, "jeu/des/dkdo.png", 576, 48, 12, 1, 12, 0),
        DKDO_ABANDONNE(334, "jeu/des/dkdo_abandonne.png", 576, 48, 12, 1, 12, 0),
        DKDO_MODIFIABLE(335, "jeu/des/dkdo_modifiable.png", 576, 48, 12, 1, 12, 0),
        DKDO_NONMODIFIE(336, "jeu/des/dkdo_nonmodifie.png", 576, 48, 12, 1, 12, 0),
        DKDO_PRESELECTIONNE(337, "jeu/des/dkdo_preselectionne.png", 576, 48, 12, 1, 12, 0),
        DCOMBAT(338, "jeu/des/dcombat.png", 192, 48, 4, 1, 4, 0),
        DCOMBAT_ABANDONNE(339, "jeu/des/dcombat_abandonne.png", 192, 48, 4, 1, 4, 0),
        DCOMBAT_MODIFIABLE(340, "jeu/des/dcombat_modifiable.png", 192, 48, 4, 1, 4, 0),
        DCOMBAT_NONMODIFIE(341, "jeu/des/dcombat_nonmodifie.png", 192, 48, 4, 1, 4, 0),
        DCOMBAT_PRESELECTIONNE(342, "jeu/des/dcombat_preselectionne.png", 192, 48, 4, 1, 4, 0),
        DVOL(343, "jeu/des/dvol.png", 144, 48, 3, 1, 3, 0),
        DVOL_ABANDONNE(344, "jeu/des/dvol_abandonne.png", 144, 48, 3, 1, 3, 0),
        DVOL_MODIFIABLE(345, "jeu/des/dvol_modifiable.png", 144, 48, 3, 1, 3, 0),
        DVOL_NONMODIFIE(346, "jeu/des/dvol_nonmodifie.png", 144, 48, 3, 1, 3, 0),
        DVOL_PRESELECTIONNE(347, "jeu/des/dvol_preselectionne.png", 144, 48, 3, 1, 3, 0),
        DRAPID(348, "jeu/des/drapid.png", 240, 48, 5, 1, 5, 0),
        DRAPID_ABANDONNE(349, "jeu/des/drapid_abandonne.png", 240, 48, 5, 1, 5, 0),
        DRAPID_MODIFIABLE(350, "jeu/des/drapid_modifiable.png", 240, 48, 5, 1, 5, 0),
        DRAPID_NONMODIFIE(351, "jeu/des/drapid_nonmodifie.png", 240, 48, 5, 1, 5, 0),
        DRAPID_PRESELECTIONNE(352, "jeu/des/drapid_preselectionne.png", 240, 48, 5, 1, 5, 0),
        /**
         * 360x60 over 6 columns gives 60x60 frames, so recupererFacteurSurbrillanceDeDepuisType
         * returns 60/48 = 1.25 for D6.
         */
        Surbrillance_D6(353, "jeu/des/surbrillance_d6.png", 360, 60, 6, 1, 6, 0),
        FlecheModificationDe(354, "jeu/des/fleche.png", 32, 48),
        FlecheModificationDe_Preselectionnee(355, "jeu/des/fleche_preselectionnee.png", 32, 48),
        FlecheModificationDe_Desactivee(356, "jeu/des/fleche_desactivee.png", 32, 48),
        PisteDeDes(357, "jeu/des/piste.png", 128, 64),
        PisteDeDesMiroir(358, "jeu/des/piste_miroir.png", 128, 64),
        /**
         * The path is at the root of assets/images, not under jeu/.
         */
        ValidationLancerDes(359, "valider.png", 64, 64),
        IndicationNbEtoilesRestantes(360, "jeu/des/nb_etoiles.png", 48, 48),

        // Object selection panel
        PlancheSelectionObjet(361, "jeu/ihm/planche_objets.png", 128, 48),
        PlancheSelectionObjetMiroir(362, "jeu/ihm/planche_objets_miroir.png", 128, 48),
        Retour(363, "jeu/ihm/retour.png", 48, 48),
        /**
         * 48x48 over 2 columns gives frames 24 wide and 48 high.
         */
        IndicateurObjetFlecheDrte(364, "jeu/ihm/objets_fleche_droite.png", 48, 48, 2, 1, 2, 0),
        IndicateurObjetFlecheGche(365, "jeu/ihm/objets_fleche_gauche.png", 48, 48, 2, 1, 2, 0),
        IndicateurProprietaireObjet(366, "jeu/ihm/objets_proprietaire.png", 64, 16),
        IconeIndicateurNbObjetsX2(367, "jeu/ihm/objets_nb_x2.png", 24, 24),
        IconeIndicateurNbObjetsX3(368, "jeu/ihm/objets_nb_x3.png", 24, 24),
        IconeIndicateurNbObjetsX4(369, "jeu/ihm/objets_nb_x4.png", 24, 24),
        IconeIndicateurNbObjets5P(370, "jeu/ihm/objets_nb_5p.png", 24, 24),
        /**
         * Panel images are 48x48, twice the size of the matching board icons.
         * recupererSpriteDepuisTypeObjet and recupererObjetDepuisTypeSprite convert between these
         * and TypeObjet.
         */
        Objet_Banane(371, "jeu/objets/banane.png", 48, 48),
        Objet_CarapaceRouge(372, "jeu/objets/carapace_rouge.png", 48, 48),
        Objet_CarapaceVerte(373, "jeu/objets/carapace_verte.png", 48, 48),
        Objet_CarapaceBleue(374, "jeu/objets/carapace_bleue.png", 48, 48),
        Objet_Champi(375, "jeu/objets/champi.png", 48, 48),
        Objet_ChampiDore(376, "jeu/objets/champi_dore.png", 48, 48),
        Objet_Eclair(377, "jeu/objets/eclair.png", 48, 48),
        Objet_Etoile(378, "jeu/objets/etoile.png", 48, 48),
        Objet_Klaxon(379, "jeu/objets/klaxon.png", 48, 48),
        Objet_Piece(380, "jeu/objets/piece.png", 48, 48),
        Objet_BaguetteDeFeu(381, "jeu/objets/baguette_feu.png", 48, 48),
        Objet_BaguetteDeTp(382, "jeu/objets/baguette_tp.png", 48, 48),
        Objet_Crotte(383, "jeu/objets/crotte.png", 48, 48),
        Objet_EtoileDeLancer(384, "jeu/objets/etoile_lancer.png", 48, 48),
        Objet_PotionDeRecharge(385, "jeu/objets/potion.png", 48, 48),
        /**
         * These ids are out of sequence too; they are reached through fromId or the object
         * switches.
         */
        Objet_CaliceDeSangNiv1(580, "jeu/objets/calice_sang_niv1.png", 48, 48),
        Objet_CaliceDeSangNiv2(581, "jeu/objets/calice_sang_niv2.png", 48, 48),
        Objet_CaliceDeSangNiv3(582, "jeu/objets/calice_sang_niv3.png", 48, 48),
        Objet_CaliceDeSangNiv4(583, "jeu/objets/calice_sang_niv4.png", 48, 48),
        Objet_CaliceDeSangNiv5(584, "jeu/objets/calice_sang_niv5.png", 48, 48),

        // Top banner
        BackgroundMenuHaut(386, "jeu/menuhaut/fond.png", 128, 40),
        BackgroundMenuHautInverted(387, "jeu/menuhaut/fond_inverse.png", 128, 40),
        BackgroundMenuHautTablette(388, "jeu/menuhaut/fond_tablette.png", 128, 20),
        BackgroundMenuHautTabletteInverted(389, "jeu/menuhaut/fond_tablette_inverse.png", 128, 20),
        LierreMenuHaut(390, "jeu/menuhaut/lierre.png", 128, 16),
        LierreMenuHautTablette(391, "jeu/menuhaut/lierre_tablette.png", 128, 8),
        /**
         * 72x24 over 3 columns gives 24x24 frames looping in 900 ms; the flag uses 32x32 frames.
         */
        Feuille_1_MenuHaut(392, "jeu/menuhaut/feuille_1.png", 72, 24, 3, 1, 3, 900),
        Feuille_2_MenuHaut(393, "jeu/menuhaut/feuille_2.png", 72, 24, 3, 1, 3, 900),
        Feuille_3_MenuHaut(394, "jeu/menuhaut/feuille_3.png", 72, 24, 3, 1, 3, 900),
        DrapeauSupMenuHaut(395, "jeu/menuhaut/drapeau.png", 96, 32, 3, 1, 3, 900),
        FondNbToursMenuHaut(396, "jeu/menuhaut/fond_nb_tours.png", 64, 32),
        PancarteJoueurActifMenuHaut(397, "jeu/menuhaut/pancarte_joueur_actif.png", 96, 32),
        PancarteJoueurLocalMenuHaut(398, "jeu/menuhaut/pancarte_joueur_local.png", 96, 32),
        PancarteProchainJoueur1MenuHaut(399, "jeu/menuhaut/pancarte_prochain_1.png", 96, 32),
        PancarteProchainJoueur2MenuHaut(400, "jeu/menuhaut/pancarte_prochain_2.png", 96, 32),
        /**
         * No image of its own, so isAbstract() is true and the caller supplies the texture. Its
         * size still gives the frame.
         */
        BackgroundPseudo(401, null, 96, 32),
        BulleClassementBleuMenuHaut(402, "jeu/menuhaut/bulle_bleue.png", 32, 32),
        BulleClassementRougeMenuHaut(403, "jeu/menuhaut/bulle_rouge.png", 32, 32),
        BulleClassementVertMenuHaut(404, "jeu/menuhaut/bulle_verte.png", 32, 32),
        FlecheDrteMenuHaut(405, "jeu/menuhaut/fleche_droite.png", 32, 32, 2, 1, 2, 0),
        FlecheGcheMenuHaut(406, "jeu/menuhaut/fleche_gauche.png", 32, 32, 2, 1, 2, 0),
        /**
         * 128x32 over 4 columns gives four 32x32 frames, chosen by indexFramePhaseDuTour (0 to 3).
         */
        IconePhasesTour(407, "jeu/menuhaut/phases_tour.png", 128, 32, 4, 1, 4, 0),

        // Character and team icons (icon sheets: frame 0 = has not played, frame 1 = has played)
        AbstractIconeJoueur(408, null, 96, 48, 2, 1, 2, 0),
        /**
         * The order of these constants is the order of ICONES_PERSOS, so character id 0 gives
         * IconePerso_Nain and id 10 gives IconePerso_ElfeNoir.
         */
        IconePerso_Nain(409, "jeu/persos/icone_nain.png", 96, 48, 2, 1, 2, 0),
        IconePerso_Orc(410, "jeu/persos/icone_orc.png", 96, 48, 2, 1, 2, 0),
        IconePerso_Humain(411, "jeu/persos/icone_humain.png", 96, 48, 2, 1, 2, 0),
        IconePerso_HommeBete(412, "jeu/persos/icone_hommebete.png", 96, 48, 2, 1, 2, 0),
        IconePerso_Elfe(413, "jeu/persos/icone_elfe.png", 96, 48, 2, 1, 2, 0),
        IconePerso_Gobelin(414, "jeu/persos/icone_gobelin.png", 96, 48, 2, 1, 2, 0),
        IconePerso_Magicien(415, "jeu/persos/icone_magicien.png", 96, 48, 2, 1, 2, 0),
        IconePerso_BebeHybride(416, "jeu/persos/icone_bebehybride.png", 96, 48, 2, 1, 2, 0),
        IconePerso_Voleur(417, "jeu/persos/icone_voleur.png", 96, 48, 2, 1, 2, 0),
        IconePerso_HommeLezard(418, "jeu/persos/icone_hommelezard.png", 96, 48, 2, 1, 2, 0),
        IconePerso_ElfeNoir(419, "jeu/persos/icone_elfenoir.png", 96, 48, 2, 1, 2, 0),
        /**
         * Abstract counterpart of the menu icons: the same 192x48 sheet of four 48x48 frames at
         * 800 ms.
         */
        AbstractIconeJoueurMenuHaut(542, null, 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_Nain(421, "jeu/persos/icone_menu_nain.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_Orc(422, "jeu/persos/icone_menu_orc.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_Humain(423, "jeu/persos/icone_menu_humain.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_HommeBete(424, "jeu/persos/icone_menu_hommebete.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_Elfe(425, "jeu/persos/icone_menu_elfe.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_Gobelin(426, "jeu/persos/icone_menu_gobelin.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_Magicien(427, "jeu/persos/icone_menu_magicien.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_BebeHybride(428, "jeu/persos/icone_menu_bebehybride.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_Voleur(429, "jeu/persos/icone_menu_voleur.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_HommeLezard(430, "jeu/persos/icone_menu_hommelezard.png", 192, 48, 4, 1, 4, 800),
        IconePersoMenuHaut_ElfeNoir(431, "jeu/persos/icone_menu_elfenoir.png", 192, 48, 4, 1, 4, 800),
        /**
         * The end-of-turn and end-of-game icons share the menu icon layout.
         */
        IconeFinDeTour(432, "jeu/menuhaut/fin_de_tour.png", 192, 48, 4, 1, 4, 800),
        IconeFinDePartie(433, "jeu/menuhaut/fin_de_partie.png", 192, 48, 4, 1, 4, 800),
        /**
         * No image; its single 48x48 frame fits the IconeEquipe*ConsoleContextuelle images that
         * follow.
         */
        AbstractIconeEquipe(434, null, 48, 48),
        IconeEquipe1ConsoleContextuelle(435, "jeu/equipes/icone_console_eq1.png", 48, 48),
        IconeEquipe2ConsoleContextuelle(436, "jeu/equipes/icone_console_eq2.png", 48, 48),
        IconeEquipe3ConsoleContextuelle(437, "jeu/equipes/icone_console_eq3.png", 48, 48),
        IconeEquipe4ConsoleContextuelle(438, "jeu/equipes/icone_console_eq4.png", 48, 48),
        IconeEquipe5ConsoleContextuelle(439, "jeu/equipes/icone_console_eq5.png", 48, 48),
        IconeEquipe6ConsoleContextuelle(440, "jeu/equipes/icone_console_eq6.png", 48, 48),
        IconeEquipe7ConsoleContextuelle(441, "jeu/equipes/icone_console_eq7.png", 48, 48),
        IconeEquipe8ConsoleContextuelle(442, "jeu/equipes/icone_console_eq8.png", 48, 48),
        IconeEquipe9ConsoleContextuelle(443, "jeu/equipes/icone_console_eq9.png", 48, 48),
        IconeEquipe10ConsoleContextuelle(444, "jeu/equipes/icone_console_eq10.png", 48, 48),
        /**
         * These carry an image, so isAbstract() is false for them.
         */
        AbstractIconeEquipe_1_ConsoleContextuelle(445, "jeu/equipes/icone_details_eq1.png", 48, 48),
        AbstractIconeEquipe_2_ConsoleContextuelle(446, "jeu/equipes/icone_details_eq2.png", 48, 48),
        AbstractIconeEquipe_3_ConsoleContextuelle(447, "jeu/equipes/icone_details_eq3.png", 48, 48),
        AbstractIconeEquipe_4_ConsoleContextuelle(448, "jeu/equipes/icone_details_eq4.png", 48, 48),
        AbstractIconeEquipe_5_ConsoleContextuelle(449, "jeu/equipes/icone_details_eq5.png", 48, 48),
        AbstractIconeEquipe_6_ConsoleContextuelle(450, "jeu/equipes/icone_details_eq6.png", 48, 48),
        AbstractIconeEquipe_7_ConsoleContextuelle(451, "jeu/equipes/icone_details_eq7.png", 48, 48),
        AbstractIconeEquipe_8_ConsoleContextuelle(452, "jeu/equipes/icone_details_eq8.png", 48, 48),
        AbstractIconeEquipe_9_ConsoleContextuelle(453, "jeu/equipes/icone_details_eq9.png", 48, 48),
        AbstractIconeEquipe_10_ConsoleContextuelle(454, "jeu/equipes/icone_details_eq10.png", 48, 48),

        // Ranking indicator
        IndicateurClassementBackground(455, "jeu/classement/fond.png", 48, 128),
        /**
         * 48x24 over 2 columns gives two 24x24 frames.
         */
        IconeCadenas(456, "jeu/classement/cadenas.png", 48, 24, 2, 1, 2, 0),
        IndicateurClassementScoreMax(457, "jeu/classement/score_max.png", 48, 24),
        IndicateurClassementScoreMin(458, "jeu/classement/score_min.png", 48, 24),
        IndicateurClassement_IconeD6(459, "jeu/classement/ic_d6.png", 24, 24),
        IndicateurClassement_IconeSmartphone(460, "jeu/classement/ic_smartphone.png", 24, 24),
        IndicateurClassement_IconeSmartphoneD6(461, "jeu/classement/ic_smartphone_d6.png", 24, 24),

        // Informative and contextual consoles
        ConsoleInformative(462, "jeu/console/console_informative.png", 128, 48),
        MainSousConsoleInformative(463, "jeu/console/main.png", 48, 48),
        BackConsoleContextuelle(464, "jeu/console/console_contextuelle.png", 128, 96),
        BackConsoleContextuelleMiniature(465, "jeu/console/console_contextuelle_miniature.png", 48, 48),
        IcConsoleContextuelleClose(466, "jeu/console/ic_fermer.png", 32, 32),
        IcConsoleContextuelleSwitch(467, "jeu/console/ic_switch.png", 32, 32),
        IcConsoleContextuelleNav(468, "jeu/console/ic_nav.png", 32, 32),
        /**
         * Tabs are 96x32 over 2 columns, giving two 48x32 frames each.
         */
        OngletFermer(469, "jeu/console/onglet_fermer.png", 96, 32, 2, 1, 2, 0),
        OngletPerso(470, "jeu/console/onglet_perso.png", 96, 32, 2, 1, 2, 0),
        OngletEquipe(471, "jeu/console/onglet_equipe.png", 96, 32, 2, 1, 2, 0),
        OngletCombat(472, "jeu/console/onglet_combat.png", 96, 32, 2, 1, 2, 0),
        OngletObstacle(473, "jeu/console/onglet_obstacle.png", 96, 32, 2, 1, 2, 0),
        OngletPiege(474, "jeu/console/onglet_piege.png", 96, 32, 2, 1, 2, 0),
        OngletPiece(475, "jeu/console/onglet_piece.png", 96, 32, 2, 1, 2, 0),
        OngletPestiferation(476, "jeu/console/onglet_pestiferation.png", 96, 32, 2, 1, 2, 0),
        OngletInfecte(477, "jeu/console/onglet_infecte.png", 96, 32, 2, 1, 2, 0),
        OngletAimeLesCadeaux(478, "jeu/console/onglet_aimelescadeaux.png", 96, 32, 2, 1, 2, 0),
        IconeObsFenContext_Piege(479, "jeu/console/obstacle_piege.png", 64, 64),
        IconeObsFenContext_PiegeInfecte(480, "jeu/console/obstacle_piegeinfecte.png", 64, 64),
        IconeObsFenContext_Crotte(481, "jeu/console/obstacle_crotte.png", 64, 64),
        IconeObsFenContext_Mur(482, "jeu/console/obstacle_mur.png", 64, 64),
        IconeObsFenContext_Rocher(483, "jeu/console/obstacle_rocher.png", 64, 64),
        IconeObsFenContext_Trou(484, "jeu/console/obstacle_trou.png", 64, 64),
        IconeObsFenContext_VerglasBas(485, "jeu/console/obstacle_verglasbas.png", 64, 64),
        IconeObsFenContext_VerglasHaut(486, "jeu/console/obstacle_verglashaut.png", 64, 64),
        IconeObsFenContext_VerglasGche(487, "jeu/console/obstacle_verglasgche.png", 64, 64),
        IconeObsFenContext_VerglasDrte(488, "jeu/console/obstacle_verglasdrte.png", 64, 64),
        IconeObsFenContext_Raccourci(489, "jeu/console/obstacle_raccourci.png", 64, 64),
        DetailsDesamorcage(490, "jeu/console/desamorcage.png", 64, 64),
        DetailsDesamorcageNegatif(491, "jeu/console/desamorcage_negatif.png", 64, 64),
        DetailsPiegeInfecte(492, "jeu/console/piege_infecte.png", 64, 64),
        DetailsPiegeInfecteNonSubi(493, "jeu/console/piege_infecte_non_subi.png", 64, 64),

        // Server link, keep-alive and scroll indicators
        IndicateurLiaisonServeur(494, "jeu/ihm/liaison_serveur.png", 32, 32),
        IndicateurLiaisonServeurBackground(495, "jeu/ihm/liaison_serveur_fond.png", 128, 32),
        IndicateurNePasTuerLApp(496, "jeu/ihm/ne_pas_tuer_app.png", 128, 48),
        /**
         * Also at the root of assets/images, and a single 700x700 frame.
         */
        ScrollOn(497, "iconeScrollOn.png", 700, 700),

        // Special rule icons of the player details console (one frame per value the rule reports)
        RegleSpePorteurDeBaguetteDeTp(498, "jeu/reglesspe/porteurdebaguettedetp.png", 192, 32, 6, 1, 6, 0),
        RegleSpePorteurDeBaguetteDeFeu(499, "jeu/reglesspe/porteurdebaguettedefeu.png", 192, 32, 6, 1, 6, 0),
        /**
         * The baby rules use 256x32 over 8 columns: eight 32x32 frames.
         */
        RegleSpeBebeBiberon(500, "jeu/reglesspe/bebebiberon.png", 256, 32, 8, 1, 8, 0),
        RegleSpeBebeCrotte(501, "jeu/reglesspe/bebecrotte.png", 256, 32, 8, 1, 8, 0),
        RegleSpeBebeDodo(502, "jeu/reglesspe/bebedodo.png", 256, 32, 8, 1, 8, 0),
        RegleSpeBebePleurs(503, "jeu/reglesspe/bebepleurs.png", 256, 32, 8, 1, 8, 0),
        RegleSpeInitiative(504, "jeu/reglesspe/initiative.png", 32, 32),
        RegleSpeRapide(505, "jeu/reglesspe/rapide.png", 32, 32),
        RegleSpeCapacitesCerebrales(506, "jeu/reglesspe/capacitescerebrales.png", 32, 32),
        /**
         * 640x32 over 10 columns gives frames 64 wide and 32 high.
         */
        RegleSpeVoleur(507, "jeu/reglesspe/voleur.png", 640, 32, 10, 1, 10, 0),
        RegleSpeDesamorcage(508, "jeu/reglesspe/desamorcage.png", 32, 32),
        RegleSpeAttaqueDansLeDos(509, "jeu/reglesspe/attaquedansledos.png", 32, 32),
        RegleSpeAffiniteAvecLesLances(510, "jeu/reglesspe/affiniteavecleslances.png", 32, 32),
        RegleSpeAffiniteAvecLesPieges(511, "jeu/reglesspe/affiniteaveclespieges.png", 32, 32),
        RegleSpeAgile(512, "jeu/reglesspe/agile.png", 32, 32),
        /**
         * Two 32x32 frames, and the only two-frame rule sheet.
         */
        RegleSpeAimeLesCadeaux(513, "jeu/reglesspe/aimelescadeaux.png", 64, 32, 2, 1, 2, 0),
        RegleSpeAttaqueDeMorsure(514, "jeu/reglesspe/attaquedemorsure.png", 32, 32),
        RegleSpeAttaqueEmpoisonnee(515, "jeu/reglesspe/attaqueempoisonnee.png", 32, 32),
        RegleSpeBuveurDePotionMagique(516, "jeu/reglesspe/buveurdepotionmagique.png", 32, 32),
        RegleSpeCognerCaMotive(517, "jeu/reglesspe/cognercamotive.png", 32, 32),
        RegleSpeCognerCaSurmotive(518, "jeu/reglesspe/cognercasurmotive.png", 32, 32),
        RegleSpeCostaud(519, "jeu/reglesspe/costaud.png", 32, 32),
        /**
         * The only sheet with several rows. It is 8 columns by 4 rows of 32x32 frames, read row by
         * row, so frame k sits at column k % 8 and row k / 8; frame 10 is column 2 of row 1. All
         * 32 frames are used.
         */
        RegleSpeDeblocageCaliceDeSang(520, "jeu/reglesspe/deblocagecalicedesang.png", 256, 128, 8, 4, 32, 0),
        RegleSpeInfecte(521, "jeu/reglesspe/infecte.png", 32, 32),
        RegleSpeLeger(522, "jeu/reglesspe/leger.png", 32, 32),
        RegleSpeLourd(523, "jeu/reglesspe/lourd.png", 32, 32),
        RegleSpeMaitriseDeLAerodynamisme(524, "jeu/reglesspe/maitrisedelaerodynamisme.png", 32, 32),
        RegleSpeMaitriseDesRaccourcis(525, "jeu/reglesspe/maitrisedesraccourcis.png", 32, 32),
        RegleSpePeauEcailleuse(526, "jeu/reglesspe/peauecailleuse.png", 32, 32),
        RegleSpePestifere(527, "jeu/reglesspe/pestifere.png", 32, 32),
        RegleSpePeureux(528, "jeu/reglesspe/peureux.png", 32, 32),
        RegleSpePiegesADoubleDetente(529, "jeu/reglesspe/piegesadoubledetente.png", 32, 32),
        RegleSpePoignardDeSang(530, "jeu/reglesspe/poignarddesang.png", 32, 32),
        RegleSpePorteurDeCaliceDeSang(531, "jeu/reglesspe/porteurdecalicedesang.png", 192, 32, 6, 1, 6, 0),
        RegleSpePrefereTaperAAvancer(532, "jeu/reglesspe/preferetaperaavancer.png", 32, 32),
        RegleSpeProfilCogneur(533, "jeu/reglesspe/profilcogneur.png", 32, 32),
        RegleSpeProfilMixte(534, "jeu/reglesspe/profilmixte.png", 32, 32),
        RegleSpeProfilSprinteur(535, "jeu/reglesspe/profilsprinteur.png", 32, 32),
        /**
         * 384x32 over 6 columns gives frames 64 wide.
         */
        RegleSpeRenforcement(536, "jeu/reglesspe/renforcement.png", 384, 32, 6, 1, 6, 0),
        RegleSpeSacAPieges(537, "jeu/reglesspe/sacapieges.png", 32, 32),
        RegleSpeVicieuxGobelin(538, "jeu/reglesspe/vicieuxgobelin.png", 32, 32),
        RegleSpeVicieuxHommeBete(539, "jeu/reglesspe/vicieuxhommebete.png", 32, 32),
        RegleSpeVitPourCogner(540, "jeu/reglesspe/vitpourcogner.png", 32, 32),

        // Sprites of the contextual console's JSON layouts (assets/layouts/contexte_*.json); the trap
        // pages keep the ids that ContexteDetailsObstacle moves from page to page (239, 420, 574)
        PageDetailsPiege(239, "jeu/console/page_piege.png", 180, 100),
        PageDetailsPiegeInfecte(420, "jeu/console/piege_infecte.png", 64, 64),
        PageDetailsPiegeDetenteur(574, "jeu/console/page_piege_detenteur.png", 180, 24),
        PageDetailsObstacle(543, "jeu/console/page_obstacle.png", 180, 100),
        /**
         * 32x16 over 2 columns gives two 16x16 frames.
         */
        IndicPageConsoleContextuelle(544, "jeu/console/indic_page.png", 32, 16, 2, 1, 2, 0),
        SeparateurConsoleContextuelle(545, "jeu/console/separateur.png", 128, 2),
        CombatVictoire(546, "jeu/console/combat_victoire.png", 32, 32),
        CombatTrefle(547, "jeu/console/combat_trefle.png", 32, 32),
        CombatPetitChoc(548, "jeu/console/combat_petit_choc.png", 32, 32),
        CombatGrosChoc(549, "jeu/console/combat_gros_choc.png", 32, 32),
        CombatEmpoisonnement(550, "jeu/console/combat_empoisonnement.png", 32, 32),
        CombatBouclier(551, "jeu/console/combat_bouclier.png", 32, 32),
        CombatBotte(552, "jeu/console/combat_botte.png", 32, 32),
        CombatStandard(553, "jeu/console/combat_standard.png", 32, 32),
        DetailsAimeLesCadeaux(554, "jeu/console/details_aimelescadeaux.png", 128, 48),
        DetailsDoubleDetente(555, "jeu/console/details_double_detente.png", 128, 48),
        DetailsPestiferation(556, "jeu/console/details_pestiferation.png", 128, 48),
        DetailsPiecesFond(557, "jeu/console/details_pieces_fond.png", 128, 64),
        DetailsPiecesFondAlerte(558, "jeu/console/details_pieces_fond_alerte.png", 128, 64),
        /**
         * The last three abstract types have no image. JSON layouts can reference them by id while
         * the texture is set at run time.
         */
        AbstractZoneContexte(559, null, 128, 64),
        AbstractIconeRegleSpe(560, null, 32, 32),
        AbstractIconeObjet(561, null, 48, 48),
        /**
         * 160x32 over 5 columns gives five 32x32 frames.
         */
        BonusMalusCadeauConsole(562, "jeu/console/bonus_malus.png", 160, 32, 5, 1, 5, 0),
        IcObjetCoequipier(563, "jeu/console/ic_obj_coequipier.png", 16, 16),
        IcUtilisationObjetGratuite(564, "jeu/console/ic_util_obj_gratuit.png", 16, 16),
        IcTransportObjetGratuit(565, "jeu/console/ic_transport_obj_gratuit.png", 16, 16),
        IcDrapeauConsole(566, "jeu/console/ic_drapeau.png", 32, 32),
        FondNomJoueurConsole(567, "jeu/console/fond_nom_joueur.png", 128, 24);

        /**
         * Filled by the static block below from values(). If two constants ever shared an id, put
         * would keep the one declared later.
         */
        private static final Map<Integer, TypeSprites> TYPES_PAR_ID = new HashMap<>();

        static {
            // This runs after every constant has been built, because enum constants are
            // initialised before the class's other static fields. The constructor cannot register
            // itself here, since the map is still null while the constants are built.
            for (TypeSprites typeSprites : values()) {
                TYPES_PAR_ID.put(typeSprites.id, typeSprites);
            }
        }

        /**
         * Compared with BaseSub.getIdentifier() in estUnObstaclePoseAuSol and
         * estUnObjetEnMouvement, and used as the key of TYPES_PAR_ID.
         */
        final int id;
        final String imgAssociee;
        /**
         * Width of the whole sheet: the main image for three-size types, else the only image.
         */
        final int largeur;
        final int hauteur;
        final int nbFrameX;
        final int nbFrameY;
        /**
         * Number of frames used, counted row by row from the top left. For
         * RegleSpeDeblocageCaliceDeSang, 8 columns by 4 rows gives 32.
         */
        final int nbFramesTotal;
        final int dureeAnimMs;
        /**
         * Drawn from three images (main, "_small" and "_xsmall"), the main one at the sheet size
         * and the others at a half and a third of it.
         */
        final boolean troisTailles;

        /**
         * One static frame covering the whole image, a duration of 0 and a single size.
         */
        TypeSprites(int id, String imgAssociee, int largeur, int hauteur) {
            this(id, imgAssociee, largeur, hauteur, 1, 1, 1, 0);
        }

        /**
         * An animated or multi-frame sheet, drawn in one size only.
         */
        TypeSprites(int id, String imgAssociee, int largeur, int hauteur, int nbFrameX, int nbFrameY, int nbFramesTotal, int dureeAnimMs) {
            this(id, imgAssociee, largeur, hauteur, nbFrameX, nbFrameY, nbFramesTotal, dureeAnimMs, false);
        }

        /**
         * Only the constants that pass true here get a third of their size from getBitmapLargeur
         * and getBitmapHauteur.
         */
        TypeSprites(int id, String imgAssociee, int largeur, int hauteur, int nbFrameX, int nbFrameY, int nbFramesTotal, int dureeAnimMs, boolean troisTailles) {
            this.id = id;
            this.imgAssociee = imgAssociee;
            this.largeur = largeur;
            this.hauteur = hauteur;
            this.nbFrameX = nbFrameX;
            this.nbFrameY = nbFrameY;
            this.nbFramesTotal = nbFramesTotal;
            this.dureeAnimMs = dureeAnimMs;
            this.troisTailles = troisTailles;
        }

        /**
         * @return the type with this group identifier, or null if none has it
         */
        public static TypeSprites fromId(int id) {
            // A HashMap lookup, so unknown ids such as 0 give null rather than throwing.
            return TYPES_PAR_ID.get(id);
        }

        public int getSpriteGroupIdentifier() {
            return id;
        }

        public String getImgAssociee() {
            return imgAssociee;
        }

        /**
         * Obstacles come in numbered looks: look 0 is the base image, look n the same name with
         * "_n" before the extension ("obstacle_mur.png" gives "obstacle_mur_2.png").
         */
        public String getImgAssociee(int numImage) {
            // Zero or any negative number gives the base image unchanged.
            if (numImage <= 0) {
                return imgAssociee;
            }
            // The last dot is used, so dots in directory names are ignored. Example:
            // jeu/plateau/obstacle_rocher.png with 3 gives jeu/plateau/obstacle_rocher_3.png.
            int point = imgAssociee.lastIndexOf('.');
            return imgAssociee.substring(0, point) + "_" + numImage + imgAssociee.substring(point);
        }

        public int getLargeur() {
            return largeur;
        }

        public int getHauteur() {
            return hauteur;
        }

        /**
         * Size of the sheet in its base image, the one the frames are first cut from: the
         * "_xsmall" image, a third of the sheet, for types drawn in three sizes (whose "_small"
         * and main frames are cut 1.5 and 3 times larger), else the image itself.
         */
        public int getBitmapLargeur() {
            // Integer division: Sticky at 90 gives 30, CasePlateau1 at 100 gives 33 and
            // CaseBarriereG at 200 gives 66.
            return troisTailles ? largeur / 3 : largeur;
        }

        /**
         * Same rule for height: CaseBarriereG at 100 gives 33.
         */
        public int getBitmapHauteur() {
            return troisTailles ? hauteur / 3 : hauteur;
        }

        public int getNbFrameX() {
            return nbFrameX;
        }

        public int getNbFrameY() {
            return nbFrameY;
        }

        public int getNbFramesTotal() {
            return nbFramesTotal;
        }

        public int getDureeAnimMs() {
            return dureeAnimMs;
        }

        /**
         * @return true when the type has no image of its own, its texture being set by the caller
         */
        public boolean isAbstract() {
            // True for the eight null-path types, such as Sticky and BackgroundPseudo.
            return imgAssociee == null;
        }
    }

    /**
     * Nine entries, so the valid texture ids are 0 to 8; any other id throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final TypeSprites[] CASES = {TypeSprites.CasePlateau1, TypeSprites.CasePlateau2,
            TypeSprites.CasePlateau3, TypeSprites.CasePlateau4, TypeSprites.CasePlateau5, TypeSprites.CasePlateau6,
            TypeSprites.CasePlateau7, TypeSprites.CasePlateau8, TypeSprites.CasePlateau9};
    private static final TypeSprites[] CASES_ARR_HAUT = {TypeSprites.CasePlateauArrHaut1, TypeSprites.CasePlateauArrHaut2,
            TypeSprites.CasePlateauArrHaut3, TypeSprites.CasePlateauArrHaut4, TypeSprites.CasePlateauArrHaut5,
            TypeSprites.CasePlateauArrHaut6, TypeSprites.CasePlateauArrHaut7, TypeSprites.CasePlateauArrHaut8,
            TypeSprites.CasePlateauArrHaut9};
    private static final TypeSprites[] CASES_ARR_BAS = {TypeSprites.CasePlateauArrBas1, TypeSprites.CasePlateauArrBas2,
            TypeSprites.CasePlateauArrBas3, TypeSprites.CasePlateauArrBas4, TypeSprites.CasePlateauArrBas5,
            TypeSprites.CasePlateauArrBas6, TypeSprites.CasePlateauArrBas7, TypeSprites.CasePlateauArrBas8,
            TypeSprites.CasePlateauArrBas9};
    private static final TypeSprites[] CASES_HERBE = {TypeSprites.CaseHerbe1, TypeSprites.CaseHerbe2,
            TypeSprites.CaseHerbe3, TypeSprites.CaseHerbe4, TypeSprites.CaseHerbe5, TypeSprites.CaseHerbe6,
            TypeSprites.CaseHerbe7, TypeSprites.CaseHerbe8, TypeSprites.CaseHerbe9};

    /** Indexed by character id (PersonnageInformations.RacePersonnage). */
    private static final TypeSprites[] ICONES_PERSOS = {TypeSprites.IconePerso_Nain, TypeSprites.IconePerso_Orc,
            TypeSprites.IconePerso_Humain, TypeSprites.IconePerso_HommeBete, TypeSprites.IconePerso_Elfe,
            TypeSprites.IconePerso_Gobelin, TypeSprites.IconePerso_Magicien, TypeSprites.IconePerso_BebeHybride,
            TypeSprites.IconePerso_Voleur, TypeSprites.IconePerso_HommeLezard, TypeSprites.IconePerso_ElfeNoir};
    /**
     * Same character order as ICONES_PERSOS, so one character id indexes both arrays.
     */
    private static final TypeSprites[] ICONES_PERSOS_MENU_HAUT = {TypeSprites.IconePersoMenuHaut_Nain,
            TypeSprites.IconePersoMenuHaut_Orc, TypeSprites.IconePersoMenuHaut_Humain,
            TypeSprites.IconePersoMenuHaut_HommeBete, TypeSprites.IconePersoMenuHaut_Elfe,
            TypeSprites.IconePersoMenuHaut_Gobelin, TypeSprites.IconePersoMenuHaut_Magicien,
            TypeSprites.IconePersoMenuHaut_BebeHybride, TypeSprites.IconePersoMenuHaut_Voleur,
            TypeSprites.IconePersoMenuHaut_HommeLezard, TypeSprites.IconePersoMenuHaut_ElfeNoir};

    /** Indexed by team number minus one (teams 1 to 10). */
    private static final TypeSprites[] ICONES_EQUIPES = {TypeSprites.IconeEquipe1ConsoleContextuelle,
            TypeSprites.IconeEquipe2ConsoleContextuelle, TypeSprites.IconeEquipe3ConsoleContextuelle,
            TypeSprites.IconeEquipe4ConsoleContextuelle, TypeSprites.IconeEquipe5ConsoleContextuelle,
            TypeSprites.IconeEquipe6ConsoleContextuelle, TypeSprites.IconeEquipe7ConsoleContextuelle,
            TypeSprites.IconeEquipe8ConsoleContextuelle, TypeSprites.IconeEquipe9ConsoleContextuelle,
            TypeSprites.IconeEquipe10ConsoleContextuelle};
    /**
     * Banner top halves; team n is at index n-1, and the three arrays below follow the same rule.
     */
    private static final TypeSprites[] BANNIERES_HAUT = {TypeSprites.BanniereEquipeHaut_1, TypeSprites.BanniereEquipeHaut_2,
            TypeSprites.BanniereEquipeHaut_3, TypeSprites.BanniereEquipeHaut_4, TypeSprites.BanniereEquipeHaut_5,
            TypeSprites.BanniereEquipeHaut_6, TypeSprites.BanniereEquipeHaut_7, TypeSprites.BanniereEquipeHaut_8,
            TypeSprites.BanniereEquipeHaut_9, TypeSprites.BanniereEquipeHaut_10};
    private static final TypeSprites[] BANNIERES_BAS = {TypeSprites.BanniereEquipeBas_1, TypeSprites.BanniereEquipeBas_2,
            TypeSprites.BanniereEquipeBas_3, TypeSprites.BanniereEquipeBas_4, TypeSprites.BanniereEquipeBas_5,
            TypeSprites.BanniereEquipeBas_6, TypeSprites.BanniereEquipeBas_7, TypeSprites.BanniereEquipeBas_8,
            TypeSprites.BanniereEquipeBas_9, TypeSprites.BanniereEquipeBas_10};
    private static final TypeSprites[] ICONES_BANNIERES_HAUT = {TypeSprites.IconeBanniereEquipeHaut_1,
            TypeSprites.IconeBanniereEquipeHaut_2, TypeSprites.IconeBanniereEquipeHaut_3,
            TypeSprites.IconeBanniereEquipeHaut_4, TypeSprites.IconeBanniereEquipeHaut_5,
            TypeSprites.IconeBanniereEquipeHaut_6, TypeSprites.IconeBanniereEquipeHaut_7,
            TypeSprites.IconeBanniereEquipeHaut_8, TypeSprites.IconeBanniereEquipeHaut_9,
            TypeSprites.IconeBanniereEquipeHaut_10};
    private static final TypeSprites[] ICONES_BANNIERES_BAS = {TypeSprites.IconeBanniereEquipeBas_1,
            TypeSprites.IconeBanniereEquipeBas_2, TypeSprites.IconeBanniereEquipeBas_3,
            TypeSprites.IconeBanniereEquipeBas_4, TypeSprites.IconeBanniereEquipeBas_5,
            TypeSprites.IconeBanniereEquipeBas_6, TypeSprites.IconeBanniereEquipeBas_7,
            TypeSprites.IconeBanniereEquipeBas_8, TypeSprites.IconeBanniereEquipeBas_9,
            TypeSprites.IconeBanniereEquipeBas_10};

    /**
     * Cell of the board for a texture id (0 to 8); the first and last rows have their own
     * variants, the first row winning on a one-row board.
     */
    public static TypeSprites recupererSpriteCaseDepuisId(int idTexture, boolean premiereLigne, boolean derniereLigne) {
        // The first row is checked first, so a cell in both the first and the last row gets the
        // top variant.
        if (premiereLigne) {
            return CASES_ARR_HAUT[idTexture];
        } else if (derniereLigne) {
            return CASES_ARR_BAS[idTexture];
        }
        // Middle rows: texture id 5 gives CasePlateau6 (case_2miroir.jpg).
        return CASES[idTexture];
    }

    /** Grass cell around the board for a texture id (0 to 8). */
    public static TypeSprites recupererSpriteCaseHerbeDepuisId(int idTexture) {
        // Texture id 0 gives CaseHerbe1; an id outside 0 to 8 throws.
        return CASES_HERBE[idTexture];
    }

    public static TypeSprites iconePersonnageDepuisIdPersonnage(int idPersonnage) {
        // Eleven entries: character ids 0 to 10 are valid, and any other id throws.
        return ICONES_PERSOS[idPersonnage];
    }

    public static TypeSprites iconePersonnagePourMenuProchJoueurDepuisIdPersonnage(int idPersonnage) {
        // Returns the animated 192x48 menu icon rather than the 96x48 board icon.
        return ICONES_PERSOS_MENU_HAUT[idPersonnage];
    }

    public static TypeSprites iconeEquipeDepuisIdEquipe(int idEquipe) {
        // Teams are numbered from 1: team 1 reads index 0, and team 0 or team 11 throws
        // ArrayIndexOutOfBoundsException.
        return ICONES_EQUIPES[idEquipe - 1];
    }

    public static TypeSprites iconeEquipeDepuisId(int idEquipe) {
        // Delegates to iconeEquipeDepuisIdEquipe, so the two return the same result.
        return iconeEquipeDepuisIdEquipe(idEquipe);
    }

    public static TypeSprites partieHauteBanniereEquipeDepuisId(int idEquipe) {
        return BANNIERES_HAUT[idEquipe - 1];
    }

    public static TypeSprites partieBasseBanniereEquipeDepuisId(int idEquipe) {
        return BANNIERES_BAS[idEquipe - 1];
    }

    public static TypeSprites partieHauteIconeEquipeDepuisId(int idEquipe) {
        return ICONES_BANNIERES_HAUT[idEquipe - 1];
    }

    public static TypeSprites partieBasseIconeEquipeDepuisId(int idEquipe) {
        return ICONES_BANNIERES_BAS[idEquipe - 1];
    }

    public static TypeSprites recupererSpriteIconeCoffreDepuisBonusMalus(BonusMalusObtentionCadeau bonusMalus) {
        // A null value makes the switch throw NullPointerException. Any value other than the four
        // listed falls to the default and gives IconeCoffre_Aucun.
        switch (bonusMalus) {
            case Malus2:
                return TypeSprites.IconeCoffre_Malus2;
            case Malus1:
                return TypeSprites.IconeCoffre_Malus1;
            case Bonus1:
                return TypeSprites.IconeCoffre_Bonus1;
            case Bonus2:
                return TypeSprites.IconeCoffre_Bonus2;
            default:
                return TypeSprites.IconeCoffre_Aucun;
        }
    }

    /** Image of an object in the object selection panel and the consoles; null for Unknown. */
    public static TypeSprites recupererSpriteDepuisTypeObjet(TypeObjet typeObjet) {
        // The trap object is drawn with the banana image. A null type throws NullPointerException,
        // as in every enum switch here.
        switch (typeObjet) {
            case Piege:
                return TypeSprites.Objet_Banane;
            case CarapaceRouge:
                return TypeSprites.Objet_CarapaceRouge;
            case CarapaceVerte:
                return TypeSprites.Objet_CarapaceVerte;
            case CarapaceBleue:
                return TypeSprites.Objet_CarapaceBleue;
            case Champi:
                return TypeSprites.Objet_Champi;
            case ChampiDore:
                return TypeSprites.Objet_ChampiDore;
            case Eclair:
                return TypeSprites.Objet_Eclair;
            case Etoile:
                return TypeSprites.Objet_Etoile;
            case Klaxon:
                return TypeSprites.Objet_Klaxon;
            case Piece:
                return TypeSprites.Objet_Piece;
            case BaguetteDeFeu:
                return TypeSprites.Objet_BaguetteDeFeu;
            case BaguetteDeTeleportation:
                return TypeSprites.Objet_BaguetteDeTp;
            case Crotte:
                return TypeSprites.Objet_Crotte;
            case EtoileDeLancer:
                return TypeSprites.Objet_EtoileDeLancer;
            case PotionDeRechargeMagique:
                return TypeSprites.Objet_PotionDeRecharge;
            case CaliceDeSangNiv1:
                return TypeSprites.Objet_CaliceDeSangNiv1;
            case CaliceDeSangNiv2:
                return TypeSprites.Objet_CaliceDeSangNiv2;
            case CaliceDeSangNiv3:
                return TypeSprites.Objet_CaliceDeSangNiv3;
            case CaliceDeSangNiv4:
                return TypeSprites.Objet_CaliceDeSangNiv4;
            case CaliceDeSangNiv5:
                return TypeSprites.Objet_CaliceDeSangNiv5;
            default:
                return null;
        }
    }

    /** Small icon of an object held by a player, drawn next to the player on the board. */
    public static TypeSprites recupererSpriteIconeObjetDepuisTypeObjet(TypeObjet typeObjet) {
        // The same cases as recupererSpriteDepuisTypeObjet, returning the 24x24 icon instead of
        // the 48x48 panel image.
        switch (typeObjet) {
            case Piege:
                return TypeSprites.Icone_Objet_Banane;
            case CarapaceRouge:
                return TypeSprites.Icone_Objet_CarapaceRouge;
            case CarapaceVerte:
                return TypeSprites.Icone_Objet_CarapaceVerte;
            case CarapaceBleue:
                return TypeSprites.Icone_Objet_CarapaceBleue;
            case Champi:
                return TypeSprites.Icone_Objet_Champi;
            case ChampiDore:
                return TypeSprites.Icone_Objet_ChampiDore;
            case Eclair:
                return TypeSprites.Icone_Objet_Eclair;
            case Etoile:
                return TypeSprites.Icone_Objet_Etoile;
            case Klaxon:
                return TypeSprites.Icone_Objet_Klaxon;
            case Piece:
                return TypeSprites.Icone_Objet_Piece;
            case BaguetteDeFeu:
                return TypeSprites.Icone_Objet_BaguetteDeFeu;
            case BaguetteDeTeleportation:
                return TypeSprites.Icone_Objet_BaguetteDeTp;
            case Crotte:
                return TypeSprites.Icone_Objet_Crotte;
            case EtoileDeLancer:
                return TypeSprites.Icone_Objet_EtoileDeLancer;
            case PotionDeRechargeMagique:
                return TypeSprites.Icone_Objet_PotionDeRecharge;
            case CaliceDeSangNiv1:
                return TypeSprites.Icone_Objet_CaliceDeSangNiv1;
            case CaliceDeSangNiv2:
                return TypeSprites.Icone_Objet_CaliceDeSangNiv2;
            case CaliceDeSangNiv3:
                return TypeSprites.Icone_Objet_CaliceDeSangNiv3;
            case CaliceDeSangNiv4:
                return TypeSprites.Icone_Objet_CaliceDeSangNiv4;
            case CaliceDeSangNiv5:
                return TypeSprites.Icone_Objet_CaliceDeSangNiv5;
            default:
                return null;
        }
    }

    /**
     * Object shown by an image of the object panel, or by an object laid on the board (trap,
     * dropping); null for any other image.
     */
    public static TypeObjet recupererObjetDepuisTypeSprite(TypeSprites typeSprites) {
        // Three images lead to Piege: the panel image and both trap images on the board. Two lead
        // to Crotte. For every type listed in recupererSpriteDepuisTypeObjet, passing its result
        // back here returns the same type.
        switch (typeSprites) {
            case Objet_Banane:
            case PiegeSurPlateau:
            case PiegeSurPlateauInfecte:
                return TypeObjet.Piege;
            case Objet_CarapaceRouge:
                return TypeObjet.CarapaceRouge;
            case Objet_CarapaceVerte:
                return TypeObjet.CarapaceVerte;
            case Objet_CarapaceBleue:
                return TypeObjet.CarapaceBleue;
            case Objet_Champi:
                return TypeObjet.Champi;
            case Objet_ChampiDore:
                return TypeObjet.ChampiDore;
            case Objet_Eclair:
                return TypeObjet.Eclair;
            case Objet_Etoile:
                return TypeObjet.Etoile;
            case Objet_Klaxon:
                return TypeObjet.Klaxon;
            case Objet_Piece:
                return TypeObjet.Piece;
            case Objet_BaguetteDeFeu:
                return TypeObjet.BaguetteDeFeu;
            case Objet_BaguetteDeTp:
                return TypeObjet.BaguetteDeTeleportation;
            case Objet_Crotte:
            case CrotteSurPlateau:
                return TypeObjet.Crotte;
            case Objet_EtoileDeLancer:
                return TypeObjet.EtoileDeLancer;
            case Objet_PotionDeRecharge:
                return TypeObjet.PotionDeRechargeMagique;
            case Objet_CaliceDeSangNiv1:
                return TypeObjet.CaliceDeSangNiv1;
            case Objet_CaliceDeSangNiv2:
                return TypeObjet.CaliceDeSangNiv2;
            case Objet_CaliceDeSangNiv3:
                return TypeObjet.CaliceDeSangNiv3;
            case Objet_CaliceDeSangNiv4:
                return TypeObjet.CaliceDeSangNiv4;
            case Objet_CaliceDeSangNiv5:
                return TypeObjet.CaliceDeSangNiv5;
            default:
                return null;
        }
    }

    /**
     * Image of an object laid on the board (trap or dropping). A trap that is or was a double
     * trap keeps the same sheet: its frames 2 and 3 show that state.
     */
    public static TypeSprites recupererSpriteDepuisTypeObjetPoseAuSol(TypeObjet typeObjet, boolean estInfecte, boolean estADoubleDetente) {
        // Droppings are checked first; any other type gives a trap image, chosen only by
        // estInfecte.
        if (typeObjet == TypeObjet.Crotte) {
            return TypeSprites.CrotteSurPlateau;
        }
        return estInfecte ? TypeSprites.PiegeSurPlateauInfecte : TypeSprites.PiegeSurPlateau;
    }

    /** Image of an obstacle of the board; an infected shortcut has its own image. */
    public static TypeSprites recupererSpriteDepuisTypeObstacle(NomObstacle nomObstacle, boolean estInfecte) {
        // The default case covers Piege and every name not listed here, giving the plain or
        // infected trap image.
        switch (nomObstacle) {
            case Mur:
                return TypeSprites.ObstacleMur;
            case Trou:
                return TypeSprites.ObstacleTrou;
            case Raccourci:
                return estInfecte ? TypeSprites.RaccourciInfecte : TypeSprites.Raccourci;
            case Rocher:
                return TypeSprites.ObstacleRocher;
            case VerglasHaut:
                return TypeSprites.ObstacleVerglasHaut;
            case VerglasBas:
                return TypeSprites.ObstacleVerglasBas;
            case VerglasGauche:
                return TypeSprites.ObstacleVerglasGauche;
            case VerglasDroite:
                return TypeSprites.ObstacleVerglasDroite;
            case Crotte:
                return TypeSprites.CrotteSurPlateau;
            default:
                return estInfecte ? TypeSprites.PiegeSurPlateauInfecte : TypeSprites.PiegeSurPlateau;
        }
    }

    /** Obstacle shown by an image of the board; Inconnu for an image that is no obstacle. */
    public static NomObstacle recupererObstacleDepuisTypeSprite(TypeSprites typeSprites) {
        // Reverse of recupererSpriteDepuisTypeObstacle: both shortcut images give Raccourci and
        // both trap images give Piege, so the infected state is lost.
        switch (typeSprites) {
            case ObstacleMur:
                return NomObstacle.Mur;
            case ObstacleTrou:
                return NomObstacle.Trou;
            case Raccourci:
            case RaccourciInfecte:
                return NomObstacle.Raccourci;
            case ObstacleRocher:
                return NomObstacle.Rocher;
            case ObstacleVerglasHaut:
                return NomObstacle.VerglasHaut;
            case ObstacleVerglasBas:
                return NomObstacle.VerglasBas;
            case ObstacleVerglasGauche:
                return NomObstacle.VerglasGauche;
            case ObstacleVerglasDroite:
                return NomObstacle.VerglasDroite;
            case PiegeSurPlateau:
            case PiegeSurPlateauInfecte:
                return NomObstacle.Piege;
            case CrotteSurPlateau:
                return NomObstacle.Crotte;
            default:
                return NomObstacle.Inconnu;
        }
    }

    /** True for a trap or a dropping laid on the board. */
    public static boolean estUnObstaclePoseAuSol(BaseSub sprite) {
        // Compares the sprite's identifier with the group identifiers, so any sprite created with
        // one of these three ids matches whatever texture it shows.
        int id = sprite.getIdentifier();
        return id == TypeSprites.PiegeSurPlateau.id || id == TypeSprites.PiegeSurPlateauInfecte.id
                || id == TypeSprites.CrotteSurPlateau.id;
    }

    /** True for an object thrown along a path (spear, axe, fire balls, throwing star). */
    public static boolean estUnObjetEnMouvement(BaseSub sprite) {
        // The eight thrown-object ids: four spear directions, axe, fire ball, mini fire ball and
        // throwing star.
        int id = sprite.getIdentifier();
        return id == TypeSprites.LanceDirHaut.id || id == TypeSprites.LanceDirBas.id
                || id == TypeSprites.LanceDirGche.id || id == TypeSprites.LanceDirDrte.id
                || id == TypeSprites.HacheSurPlateau.id || id == TypeSprites.BouleDeFeuSurPlateau.id
                || id == TypeSprites.MiniBouleDeFeuSurPlateau.id || id == TypeSprites.EtoileDeLancerSurPlateau.id;
    }

    /** Die as rolled, one frame per face. */
    public static TypeSprites recupererSpriteDeDepuisType(TypeDes typeDes) {
        // Takes element 0 of the list, the rolled-die sheet.
        return recupererTousLesSpritesDeDepuisType(typeDes).get(0);
    }

    /**
     * The six images of a die type, in this order: rolled, not modified, abandoned, modifiable,
     * modifiable preselected, highlight (null when the type has none).
     */
    public static List<TypeSprites> recupererTousLesSpritesDeDepuisType(TypeDes typeDes) {
        // The default case covers DRAPID and any other TypeDes. Index 5 is null for every type
        // except D6, so callers must check it before use.
        switch (typeDes) {
            case D3:
                return Arrays.asList(TypeSprites.D3, TypeSprites.D3_NONMODIFIE, TypeSprites.D3_ABANDONNE,
                        TypeSprites.D3_MODIFIABLE, TypeSprites.D3_PRESELECTIONNE, null);
            case D6:
                return Arrays.asList(TypeSprites.D6, TypeSprites.D6_NONMODIFIE, TypeSprites.D6_ABANDONNE,
                        TypeSprites.D6_MODIFIABLE, TypeSprites.D6_PRESELECTIONNE, TypeSprites.Surbrillance_D6);
            case D6BIERE:
                return Arrays.asList(TypeSprites.D6_BIERE, TypeSprites.D6_BIERE_NONMODIFIE, TypeSprites.D6_BIERE_ABANDONNE,
                        TypeSprites.D6_BIERE_MODIFIABLE, TypeSprites.D6_BIERE_PRESELECTIONNE, null);
            case D10:
                return Arrays.asList(TypeSprites.D10, TypeSprites.D10_NONMODIFIE, TypeSprites.D10_ABANDONNE,
                        TypeSprites.D10_MODIFIABLE, TypeSprites.D10_PRESELECTIONNE, null);
            case DKDO:
                return Arrays.asList(TypeSprites.DKDO, TypeSprites.DKDO_NONMODIFIE, TypeSprites.DKDO_ABANDONNE,
                        TypeSprites.DKDO_MODIFIABLE, TypeSprites.DKDO_PRESELECTIONNE, null);
            case DCOMBAT:
                return Arrays.asList(TypeSprites.DCOMBAT, TypeSprites.DCOMBAT_NONMODIFIE, TypeSprites.DCOMBAT_ABANDONNE,
                        TypeSprites.DCOMBAT_MODIFIABLE, TypeSprites.DCOMBAT_PRESELECTIONNE, null);
            case DVOL:
                return Arrays.asList(TypeSprites.DVOL, TypeSprites.DVOL_NONMODIFIE, TypeSprites.DVOL_ABANDONNE,
                        TypeSprites.DVOL_MODIFIABLE, TypeSprites.DVOL_PRESELECTIONNE, null);
            default:
                return Arrays.asList(TypeSprites.DRAPID, TypeSprites.DRAPID_NONMODIFIE, TypeSprites.DRAPID_ABANDONNE,
                        TypeSprites.DRAPID_MODIFIABLE, TypeSprites.DRAPID_PRESELECTIONNE, null);
        }
    }

    /** Height of the die highlight over the height of the die; 1 for types without highlight. */
    public static float recupererFacteurSurbrillanceDeDepuisType(TypeDes typeDes) {
        if (typeDes == TypeDes.D6) {
            // Casting before dividing keeps the fraction: 60 / 48 gives 1.25, whereas integer
            // division would give 1.
            return (float) TypeSprites.Surbrillance_D6.hauteur / TypeSprites.D6.hauteur;
        }
        return 1f;
    }

    /** Frame of IconePhasesTour for a phase of the turn: move, skid, action, then out of phase. */
    public static int indexFramePhaseDuTour(InfosTourCourant.InfoPhaseTour phase) {
        // The order of the frames in IconePhasesTour: 0 for moving, 1 for skidding, 2 for action,
        // and 3 for every other phase.
        switch (phase) {
            case PhaseDeDeplacement:
                return 0;
            case PhaseDeDerapage:
                return 1;
            case PhaseDAction:
                return 2;
            default:
                return 3;
        }
    }
}
