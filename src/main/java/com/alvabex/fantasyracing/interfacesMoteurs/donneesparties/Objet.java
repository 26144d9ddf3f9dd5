/*
 * Defines a database-stored game item owned by a player (Joueur), along with the TypeObjet
 * catalogue that describes every kind of item: display priority, range, rarity, the dice totals
 * that award it, and the string resources for its summary and messages. Every Objet instance
 * shares one ObjectBox Box, created lazily on first construction or on getBox(). The item type is
 * stored as its integer id through TypeObjetConverter. TypeObjet's static helpers look an entry up
 * by dice total, JSON key or id, and print its localized summary to the game console.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import android.content.Context;

import androidx.annotation.StringRes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * ObjectBox entity. The owner is kept both as a ToOne relation and as copied name, id and
 * online-id fields, which only the constructors set.
 */
@Entity
public final class Objet implements Comparable<Objet>  {

    /**
     * When the id is 0, as after the two-argument constructor, ObjectBox assigns a new id on put.
     */
    @Id long id;
    /**
     * Stored as TypeObjet.id. On read, an id that matches no entry (for example 99) comes back as
     * TypeObjet.Unknown, and a null column stays null.
     */
    @Convert(converter = TypeObjetConverter.class, dbType = Integer.class)
    TypeObjet typeObjet;
    /**
     * Copy of the owner's name, taken once from Joueur.getNom() at construction.
     */
    String nomProprietaire;
    long proprietaireId;
    /**
     * Copy of the owner's online id, from Joueur.getOnlineId().
     */
    String objIdProprietaire;

    /**
     * Copied from the owner's getStickyPartieId(); toString prints it as "SPid".
     */
    long stickyPartieId;
    /**
     * Relation to the owning Joueur. Both owner-taking constructors set its target to the player
     * passed in.
     */
    ToOne<Joueur> proprietaire = new ToOne<>(this, Objet_.proprietaire);

    /**
     * Only the two-argument constructor sets this, from getPositionPremierTourDeJeu(). The
     * no-argument and three-argument constructors leave it at 0, so a loaded item keeps 0 until
     * setIndexPersonnageProprietaire is called.
     */
    @Transient // Dépend de la position d'un joueur dans la liste, ne peux donc pas exister dans la database
    int indexPersonnageProprietaire;

    @Override
    public int compareTo(Objet autreObjet) {
        // Higher display priority sorts first. Example: Piege (100) against Etoile (10) returns
        // -1, so a sorted list runs Piege, CarapaceVerte (90), CarapaceRouge (80), down to Crotte
        // and Unknown (0). If either typeObjet is null, this throws a NullPointerException.
        if (this.typeObjet.getPrioriteOrdreAffichage() < autreObjet.typeObjet.getPrioriteOrdreAffichage())
            return 1;
        else if (this.typeObjet.getPrioriteOrdreAffichage() > autreObjet.typeObjet.getPrioriteOrdreAffichage())
            return -1;
        else
            return 0;
    }

    /**
     * ObjectBox entities need a no-argument constructor. This one only makes sure the shared box
     * exists and leaves every field at its default.
     */
    public Objet() { init(); }

    /**
     * Builds a new item for a player, with id 0. The owner must be non-null, since its getters are
     * called right away.
     */
    public Objet(TypeObjet typeObjet, Joueur proprietaire) {
        init();
        this.typeObjet = typeObjet;
        this.proprietaire.setTarget(proprietaire);
        this.proprietaireId = proprietaire.getId();
        this.nomProprietaire = proprietaire.getNom();
        this.objIdProprietaire = proprietaire.getOnlineId();
        this.stickyPartieId = proprietaire.getStickyPartieId();
        this.indexPersonnageProprietaire = proprietaire.getPositionPremierTourDeJeu();
    }

    /**
     * Same as the constructor above but with a known id. It does not set
     * indexPersonnageProprietaire, which stays 0.
     */
    public Objet(long id, TypeObjet typeObjet, Joueur proprietaire) {
        init();
        this.id = id;
        this.typeObjet = typeObjet;
        this.proprietaire.setTarget(proprietaire);
        this.nomProprietaire = proprietaire.getNom();
        this.proprietaireId = proprietaire.getId();
        this.objIdProprietaire = proprietaire.getOnlineId();
        this.stickyPartieId = proprietaire.getStickyPartieId();
    }

    /**
     * Every constructor calls this, so the static box exists before any instance can be saved
     * through getBox().
     */
    private void init() {
        if (objetBox == null)
            creerBox();
    }

    // Extérieures à l'objet
    private static Box<Objet> objetBox;

    @Transient
    transient BoxStore __boxStore;

    /**
     * ObjectBox.get() must already hold an open store. If the first Objet is built, or getBox() is
     * called, before that store exists, the box cannot be created.
     */
    private static void creerBox() {
        objetBox = ObjectBox.get().boxFor(Objet.class);
    }

    /**
     * Takes the same lazy path as init(). Later calls return the same cached Box.
     */
    public static Box<Objet> getBox() {
        if (objetBox == null)
            creerBox();
        return objetBox;
    }

    // Getter

    public long getId() {
        return id;
    }

    public long getProprietaireId() {
        return proprietaireId;
    }

    public String getNomProprietaire() {
        return nomProprietaire;
    }

    public int getIndexPersonnageProprietaire() {
        return indexPersonnageProprietaire;
    }

    /**
     * The index is not persisted, so callers re-apply it here after loading items or reordering
     * players.
     */
    public void setIndexPersonnageProprietaire(int indexPersonnageProprietaire) {
        this.indexPersonnageProprietaire = indexPersonnageProprietaire;
    }

    public TypeObjet getTypeObjet() {
        return typeObjet;
    }

    public String getObjIdProprietaire() {
        return objIdProprietaire;
    }

    // Affichage
    public String toString() {
        String retour = "";
        // Produces, for example, "Objet : id 5, Type objet : 2, genre Actif, id prop : 3, SPid :
        // 7". It relies on a non-null typeObjet.
        retour += "Objet : id " + id + ", " + typeObjet.toString() + ", id prop : " + proprietaireId + ", SPid : " + stickyPartieId;
        return retour;
    }

    // Types et effets des objets
    public enum TypeObjet {
        /**
         * Fallback entry, returned by the converter for ids it does not know. Its dice-total list
         * is empty, so typeObjetDepuisResultatDes never picks it, and its empty summary prints no
         * lines.
         */
        Unknown(0, 0, 0, "Unknown", GenreObjet.Unknown, ProfilObjet.Unknown, -1, 0, 0, true, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList()),
        // Id  Type Globale J° Prio Json Genre Profil Portée Nom         Rarete Spécial  Sommes           Résume
        Piege(1, 1, 100, "Banane",             GenreObjet.Actif,   ProfilObjet.Offensif,  -1,  R.string.nom_objet_banane,           10,  false,  Arrays.asList(6, 8),
                Arrays.asList(R.string.obj_piege_resume_1,  R.string.obj_piege_resume_2, R.string.obj_piege_resume_3, R.string.obj_piege_resume_4, R.string.obj_piege_resume_5, R.string.obj_piege_resume_6),
                Collections.singletonList(R.string.partie_en_cours_recuperation_banane),
                Arrays.asList(R.string.partie_en_cours_recuperation_banane_surplus_m, R.string.partie_en_cours_recuperation_banane_surplus_f)
        ),
        /**
         * Arguments follow the constructor order: id, global type, display priority, JSON key,
         * genre, profile, range (-1 means none), name resource, rarity, special flag, dice totals,
         * summary lines, pickup messages, surplus messages. Here +10 is the base range, inserted
         * into the second summary line.
         */
        CarapaceRouge(2, 2, 80, "CarapaceRouge",   GenreObjet.Actif,   ProfilObjet.Offensif,  +10, R.string.nom_objet_carapace_rouge,  40,  false,  Collections.singletonList(4),
                Arrays.asList(R.string.obj_hache_resume_1,  R.string.obj_hache_resume_2, R.string.obj_hache_resume_3, R.string.obj_hache_resume_4, R.string.obj_hache_resume_5, R.string.obj_hache_resume_6),
                Arrays.asList(R.string.partie_en_cours_recuperation_carapaceRouge_m, R.string.partie_en_cours_recuperation_carapaceRouge_f),
                Collections.singletonList(R.string.partie_en_cours_recuperation_carapaceRouge_surplus)
        ),
        /**
         * With range 6, getResumeObjet formats its second summary line with 6, or with 8 for a
         * character holding MaitriseDeLAerodynamisme.
         */
        CarapaceVerte(3, 3, 90, "CarapaceVerte",   GenreObjet.Actif,   ProfilObjet.Offensif,  +6,  R.string.nom_objet_carapace_verte,  30,  false,  Collections.singletonList(5),
                Arrays.asList(R.string.obj_lance_resume_1,  R.string.obj_lance_resume_2, R.string.obj_lance_resume_3, R.string.obj_lance_resume_4, R.string.obj_lance_resume_5, R.string.obj_lance_resume_6, R.string.obj_lance_resume_7),
                Collections.singletonList(R.string.partie_en_cours_recuperation_carapaceVerte),
                Collections.singletonList(R.string.partie_en_cours_recuperation_carapaceVerte_surplus)
        ),
        /**
         * Dice total 2, the lowest in the table. The pickup and surplus lists each hold two
         * resources, one ending in _m and one in _f.
         */
        CarapaceBleue(4, 4, 70, "CarapaceBleue",   GenreObjet.Actif,   ProfilObjet.Offensif,  +25, R.string.nom_objet_carapace_bleue,  60,  false,  Collections.singletonList(2),
                Arrays.asList(R.string.obj_anneau_feu_resume_1, R.string.obj_anneau_feu_resume_2, R.string.obj_anneau_feu_resume_3, R.string.obj_anneau_feu_resume_4, R.string.obj_anneau_feu_resume_5),
                Arrays.asList(R.string.partie_en_cours_recuperation_carapaceBleue_m, R.string.partie_en_cours_recuperation_carapaceBleue_f),
                Arrays.asList(R.string.partie_en_cours_recuperation_carapaceBleue_surplus_m, R.string.partie_en_cours_recuperation_carapaceBleue_surplus_f)
        ),
        /**
         * Defensive, but still active and with a range (6), so its second summary line is
         * formatted like the offensive ones.
         */
        Champi(5, 5, 50, "Champi",                 GenreObjet.Actif,   ProfilObjet.Defensif,  +6,  R.string.nom_objet_champi,           50,  false,  Collections.singletonList(11),
                Arrays.asList(R.string.obj_bouteille_resume_1,  R.string.obj_bouteille_resume_2),
                Collections.singletonList(R.string.partie_en_cours_recuperation_champi),
                Arrays.asList(R.string.partie_en_cours_recuperation_champi_surplus_m, R.string.partie_en_cours_recuperation_champi_surplus_f)
        ),
        ChampiDore(6, 6, 40, "ChampiDore",         GenreObjet.Actif,   ProfilObjet.Defensif,  +10, R.string.nom_objet_champi_dore,      60,  false,  Collections.singletonList(12),
                Arrays.asList(R.string.obj_seringue_resume_1, R.string.obj_seringue_resume_2),
                Collections.singletonList(R.string.partie_en_cours_recuperation_champiDore),
                Arrays.asList(R.string.partie_en_cours_recuperation_champiDore_surplus_m, R.string.partie_en_cours_recuperation_champiDore_surplus_f)
        ),
        /**
         * Range -1, so none of its summary lines are passed through String.format.
         */
        Eclair(7, 7, 60, "Eclair",                 GenreObjet.Actif,   ProfilObjet.Offensif,  -1,  R.string.nom_objet_eclair,            50,  false,  Collections.singletonList(3),
                Arrays.asList(R.string.obj_anneau_foudre_resume_1, R.string.obj_anneau_foudre_resume_2,R.string.obj_anneau_foudre_resume_3,R.string.obj_anneau_foudre_resume_4),
                Collections.singletonList(R.string.partie_en_cours_recuperation_eclair),
                Collections.singletonList(R.string.partie_en_cours_recuperation_eclair_surplus)
        ),
        /**
         * Passive entry, awarded on a total of 7. Its surplus list is empty, like those of Klaxon
         * and Piece.
         */
        Etoile(8, 8, 10, "Etoile",                 GenreObjet.Passif,  ProfilObjet.Defensif,  -1,  R.string.nom_objet_etoile,            20,  false,  Collections.singletonList(7),
                Arrays.asList(R.string.obj_trefle_resume_1,  R.string.obj_trefle_resume_2, R.string.obj_trefle_resume_3, R.string.obj_trefle_resume_4),
                Arrays.asList(R.string.partie_en_cours_recuperation_etoile_m, R.string.partie_en_cours_recuperation_etoile_f),
                Collections.emptyList()
        ),
        Klaxon(9, 9, 20, "Klaxon",                 GenreObjet.Passif,  ProfilObjet.Defensif,  -1,  R.string.nom_objet_klaxon,            30,  false,  Collections.singletonList(9),
                Arrays.asList(R.string.obj_bouclier_resume_1, R.string.obj_bouclier_resume_2,R.string.obj_bouclier_resume_3),
                Collections.singletonList(R.string.partie_en_cours_recuperation_klaxon),
                Collections.emptyList()
        ),
        /**
         * The ten entries from Piege to Piece share out every dice total from 2 to 12 exactly
         * once, with Piege holding both 6 and 8.
         */
        Piece(10, 10, 30, "Piece",                 GenreObjet.Passif,  ProfilObjet.Defensif,  -1,  R.string.nom_objet_piece,            40,  false,  Collections.singletonList(10),
                Arrays.asList(R.string.obj_piece_resume_1, R.string.obj_piece_resume_2,R.string.obj_piece_resume_3, R.string.obj_piece_resume_4, R.string.obj_piece_resume_5),
                Collections.singletonList(R.string.partie_en_cours_recuperation_piece),
                Collections.emptyList()
        ),
        /**
         * Special entry with rarity 1000 and no dice totals, so it can never come from a roll.
         * Global type 11 is shared with BaguetteDeTeleportation.
         */
        BaguetteDeFeu(11, 11, 1, "BagFeu",         GenreObjet.Actif,   ProfilObjet.Offensif,  +8,  R.string.nom_objet_baguette_de_feu,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_bag_feu_resume_1, R.string.obj_bag_feu_resume_2, R.string.obj_bag_feu_resume_3, R.string.obj_bag_feu_resume_4, R.string.obj_bag_feu_resume_5, R.string.obj_bag_feu_resume_6, R.string.obj_bag_feu_resume_7, R.string.obj_bag_feu_resume_8),
                Collections.emptyList(), Collections.emptyList()
        ),
        BaguetteDeTeleportation(12, 11, 1, "BagTp",  GenreObjet.Actif,   ProfilObjet.Defensif,  -1,  R.string.nom_objet_baguette_de_teleportation,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_bag_tp_resume_1, R.string.obj_bag_tp_resume_2, R.string.obj_bag_tp_resume_3, R.string.obj_bag_tp_resume_4, R.string.obj_bag_tp_resume_5, R.string.obj_bag_tp_resume_6),
                Collections.emptyList(), Collections.emptyList()
        ),
        /**
         * Every list is empty: no roll gives it, its summary prints nothing, and with priority 0
         * it sorts with Unknown at the end.
         */
        Crotte(13, 12, 0, "Crot",                  GenreObjet.Actif,   ProfilObjet.Offensif,  -1,  R.string.nom_objet_crotte,            1000,  true,  Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList()
        ),
        /**
         * Range 4, shown in its second summary line and raised to 6 by the aerodynamics rule.
         */
        EtoileDeLancer(14, 13, 11, "EtoileLancer", GenreObjet.Actif,   ProfilObjet.Offensif,  +4,  R.string.nom_objet_etoile_de_lancer,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_etoile_lancer_resume_1, R.string.obj_etoile_lancer_resume_2, R.string.obj_etoile_lancer_resume_3, R.string.obj_etoile_lancer_resume_4, R.string.obj_etoile_lancer_resume_5, R.string.obj_etoile_lancer_resume_6, R.string.obj_etoile_lancer_resume_7),
                Collections.emptyList(), Collections.emptyList()
        ),
        /**
         * The five chalice levels share global type 14 and one name resource. They differ only in
         * id, JSON key and summary lines.
         */
        CaliceDeSangNiv1(15, 14, 11, "CaliceSangNiv1", GenreObjet.Actif,   ProfilObjet.Offensif,  -1,  R.string.nom_objet_calice_de_sang,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_calice_de_sang_niv1_resume_1, R.string.obj_calice_de_sang_niv1_resume_2, R.string.obj_calice_de_sang_niv1_resume_3),
                Collections.emptyList(), Collections.emptyList()
        ),
        CaliceDeSangNiv2(16, 14, 11, "CaliceSangNiv2", GenreObjet.Actif,   ProfilObjet.Offensif,  -1,  R.string.nom_objet_calice_de_sang,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_calice_de_sang_niv2_resume_1, R.string.obj_calice_de_sang_niv2_resume_2, R.string.obj_calice_de_sang_niv2_resume_3),
                Collections.emptyList(), Collections.emptyList()
        ),
        CaliceDeSangNiv3(17, 14, 11, "CaliceSangNiv3", GenreObjet.Actif,   ProfilObjet.Offensif,  -1,  R.string.nom_objet_calice_de_sang,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_calice_de_sang_niv3_resume_1, R.string.obj_calice_de_sang_niv3_resume_2, R.string.obj_calice_de_sang_niv3_resume_3),
                Collections.emptyList(), Collections.emptyList()
        ),
        CaliceDeSangNiv4(18, 14, 11, "CaliceSangNiv4", GenreObjet.Actif,   ProfilObjet.Offensif,  -1,  R.string.nom_objet_calice_de_sang,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_calice_de_sang_niv4_resume_1, R.string.obj_calice_de_sang_niv4_resume_2, R.string.obj_calice_de_sang_niv4_resume_3),
                Collections.emptyList(), Collections.emptyList()
        ),
        CaliceDeSangNiv5(19, 14, 11, "CaliceSangNiv5", GenreObjet.Actif,   ProfilObjet.Offensif,  -1,  R.string.nom_objet_calice_de_sang,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_calice_de_sang_niv5_resume_1, R.string.obj_calice_de_sang_niv5_resume_2, R.string.obj_calice_de_sang_niv5_resume_3),
                Collections.emptyList(), Collections.emptyList()
        ),
        /**
         * Global type 15, used by this entry alone.
         */
        PotionDeRechargeMagique(20, 15, 11, "PotionDeRecharge", GenreObjet.Actif,  ProfilObjet.Defensif,  -1,  R.string.nom_objet_potion_de_recharge,  1000,  true,  Collections.emptyList(),
                Arrays.asList(R.string.obj_potion_de_recharge_resume_1, R.string.obj_potion_de_recharge_resume_2),
                Collections.emptyList(), Collections.emptyList()
        ),
        ;

        int id;
        /**
         * Groups entries that share a family: 11 for both wands and 14 for all chalice levels.
         * Each of the other entries has a value of its own.
         */
        int typeGlobal;
        /**
         * Larger value means shown earlier, through Objet.compareTo.
         */
        int prioriteOrdreAffichage;
        GenreObjet genreObjet;
        int resourceStringsNomObjet;
        String jsonDataKey;
        int rarete;
        /**
         * Base range, or -1 for none. getResumeObjet tests this sentinel before formatting, and
         * getPortee adds character bonuses on top.
         */
        int portee;

        boolean special;
        ProfilObjet profilObjet;
        /**
         * Dice totals that award this type. It is read by typeObjetDepuisResultatDes.
         */
        List<Integer> sommeDesDes;
        List<Integer> resDetailsResume;
        List<Integer> resGaspillageObjet; // Argument du surplus de l'obj pour avoir une description plus détaillée pour le joueur concernant ce qu'il se passe
        /**
         * Resources for the message shown when the item is obtained.
         */
        List<Integer> resObtentionObjet;

        /**
         * The last two parameters come in the order pickup, then surplus, while the fields are
         * declared the other way round. Rows must follow the parameter order, or the two message
         * lists will come back from the wrong getters.
         */
        TypeObjet(int id, int type, int prioAffiche, String dataKey, GenreObjet genreObjet, ProfilObjet profilObjet, int portee, @StringRes int resourceStringsNomObjet, int rarete, boolean special, List<Integer> sommeDesDes, List<Integer> resDetailsResume, List<Integer> resObtentionObjet, List<Integer> resGaspillageObjet) {
            this.id = id;
            this.typeGlobal = type;
            this.prioriteOrdreAffichage = prioAffiche;
            this.genreObjet = genreObjet;
            this.resourceStringsNomObjet = resourceStringsNomObjet;
            this.jsonDataKey = dataKey;
            this.rarete = rarete;
            this.portee = portee;

            this.special = special;
            this.profilObjet = profilObjet;
            // The lists are kept as passed in. Arrays.asList is fixed-size and the Collections
            // singletons and empties are immutable, so callers of the getters cannot add to them.
            this.sommeDesDes = sommeDesDes;
            this.resDetailsResume = resDetailsResume;
            this.resGaspillageObjet = resGaspillageObjet;
            this.resObtentionObjet = resObtentionObjet;
        }

        public int getId() {
            return id;
        }
        public List<Integer> getSommeDesDes() {
            return sommeDesDes;
        }
        public List<Integer> getResDetailsResume() {
            return resDetailsResume;
        }
        public List<Integer> getResGaspillageObjet() {
            return resGaspillageObjet;
        }
        public List<Integer> getResObtentionObjet() {
            return resObtentionObjet;
        }
        public int getPrioriteOrdreAffichage() {
            return prioriteOrdreAffichage;
        }
        public GenreObjet getGenreObjet() {
            return genreObjet;
        }
        public String getJsonDataKey() {
            return jsonDataKey;
        }
        public boolean isSpecial() {
            return special;
        }
        public int getRarete() {
            return rarete;
        }
        public ProfilObjet getProfilObjet() {
            return profilObjet;
        }
        public int getTypeGlobal() {
            return typeGlobal;
        }

        public int getPortee(Personnage personnage, int indexPersonnage) {
            // Adds 2 when the character at this index has MaitriseDeLAerodynamisme. A null
            // character gets no bonus. Example: CarapaceRouge gives 10 + 2 = 12.
            int bonusMaitriseAerodynamisme = personnage != null && personnage.getListeReglesSpeciales(indexPersonnage).contains(ReglesSpeciales.MaitriseDeLAerodynamisme) ? 2 : 0;
            // getResumeObjet only calls this for entries whose base range is not -1.
            return this.portee + bonusMaitriseAerodynamisme;
        }

        public static TypeObjet typeObjetDepuisResultatDes(int resultatDes) {
            // Scans the entries in declaration order and returns the first whose totals contain
            // the result. Example: 8 gives Piege. Any value from 2 to 12 matches exactly one
            // entry.
            for (TypeObjet typeObjet : TypeObjet.values()){
                if (typeObjet.getSommeDesDes().contains(resultatDes))
                    return typeObjet;
            }

            // Reached for totals outside 2 to 12, such as 1 or 13, and for any value no entry
            // lists.
            throw new RuntimeException("TypeObjet::typeObjetDepuisResultatDes() obj inconnu pour résultat : " + resultatDes);
        }

        // Affichage
        public String toString() {
            String retour = "";
            // Example output: "Type objet : 7, genre Actif".
            retour += "Type objet : " + id + ", genre " + genreObjet;
            return retour;
        }

        public static TypeObjet fromJsonDataKey(String jsonDataKeyIn) {
            for (TypeObjet typeObjet : TypeObjet.values()) {
                // Exact, case-sensitive match. A null key matches nothing and ends with null,
                // because equals(null) is false.
                if (typeObjet.getJsonDataKey().equals(jsonDataKeyIn)) {
                    return typeObjet;
                }
            }

            // Callers must handle null here; no fallback to Unknown is made.
            return null;
        }
        /**
         * Unlike TypeObjetConverter, this returns null rather than Unknown when no entry has the
         * id.
         */
        public static TypeObjet fromId(int id) {
            for (TypeObjet typeObjet : TypeObjet.values()) {
                if (typeObjet.id == id) {
                    return typeObjet;
                }
            }

            return null;
        }
        /**
         * Resolves a localized name through its own switch. Unknown, and any id without an entry,
         * fall through to null.
         */
        public static String nameFromId(int id, Context context) {
            TypeObjet obj = fromId(id);
            if (obj != null) {
                switch (obj) {
                    case Piege:
                        return context.getResources().getString(R.string.nom_objet_banane);
                    case CarapaceVerte:
                        return context.getResources().getString(R.string.nom_objet_carapace_verte);
                    case CarapaceRouge:
                        return context.getResources().getString(R.string.nom_objet_carapace_rouge);
                    case CarapaceBleue:
                        return context.getResources().getString(R.string.nom_objet_carapace_bleue);
                    case Eclair:
                        return context.getResources().getString(R.string.nom_objet_eclair);
                    case Etoile:
                        return context.getResources().getString(R.string.nom_objet_etoile);
                    case Klaxon:
                        return context.getResources().getString(R.string.nom_objet_klaxon);
                    case Piece:
                        return context.getResources().getString(R.string.nom_objet_piece);
                    case Champi:
                        return context.getResources().getString(R.string.nom_objet_champi);
                    case ChampiDore:
                        return context.getResources().getString(R.string.nom_objet_champi_dore);
                    case BaguetteDeFeu:
                        return context.getResources().getString(R.string.nom_objet_baguette_de_feu);
                    case BaguetteDeTeleportation:
                        return context.getResources().getString(R.string.nom_objet_baguette_de_teleportation);
                    case Crotte:
                        return context.getResources().getString(R.string.nom_objet_crotte);
                    case EtoileDeLancer:
                        return context.getResources().getString(R.string.nom_objet_etoile_de_lancer);
                    case CaliceDeSangNiv1:
                    case CaliceDeSangNiv2:
                    case CaliceDeSangNiv3:
                    case CaliceDeSangNiv4:
                    case CaliceDeSangNiv5:
                        // All five chalice levels share this single name.
                        return context.getResources().getString(R.string.nom_objet_calice_de_sang);
                }
            }
            return null;
        }


        // -- Etats des objets --

        public static void afficherDetailsObjetDansConsole(MoteurGraphique partie, int idObjetParametreObtention, Personnage persoEquipeAuProportionRecup, int indexPersonnage) {

            // Passes the game as the Context for getResumeObjet, so MoteurGraphique must be a
            // Context. One console line is written per summary line, and an unknown id writes
            // none.
            for (String ligneResume : TypeObjet.getResumeObjet(partie, idObjetParametreObtention, persoEquipeAuProportionRecup, indexPersonnage)) {
                partie.logDansConsoleInformative(ligneResume, false);
            }

            // The free-use and ignored notices need a character to query, so nothing more is
            // printed when none is given.
            if (persoEquipeAuProportionRecup != null) {
                // Notifier à l'utilisateur que son prochain objet actif sera gratuit
                if (persoEquipeAuProportionRecup.objetActifSUtiliseGratuitement(indexPersonnage, TypeObjet.fromId(idObjetParametreObtention))) {
                    // This check and the one below are independent, so both notices can print for
                    // the same item.
                    partie.logDansConsoleInformative(partie.getString(R.string.obj_util_gratuite_resume_1), false);
                    partie.logDansConsoleInformative(partie.getString(R.string.obj_util_gratuite_resume_2), false);
                }

                // Notifier à l'utilisateur que cet objet actif est ignoré
                if (persoEquipeAuProportionRecup.objetActifEstIgnore(indexPersonnage, TypeObjet.fromId(idObjetParametreObtention))) {
                    partie.logDansConsoleInformative(partie.getString(R.string.obj_transp_gratuit_resume_1), false);
                    partie.logDansConsoleInformative(partie.getString(R.string.obj_transp_gratuit_resume_2), false);
                }
            }
        }
        /**
         * Turns the summary resource ids into strings, in order. An unknown id is reported to
         * Crashlytics as a non-fatal exception, and the method returns an empty list instead of
         * throwing.
         */
        private static List<String> getResumeObjet(Context contexte, int idObjet, Personnage persoProportionRecup, int indexPersonnageProportionRecup) {
            List<String> listeString = new ArrayList<>();
            TypeObjet typeObjet = TypeObjet.fromId(idObjet);

            if (typeObjet != null) {
                // -1 is the "no range" sentinel in the table above.
                boolean utilisePortee = typeObjet.portee != -1;

                for (int index = 0; index < typeObjet.getResDetailsResume().size(); index++) {
                    // Example for CarapaceVerte: index 1 has the range 6 (or 8 with the bonus)
                    // substituted. Every other index is used as it stands.
                    String ligne = contexte.getResources().getString(typeObjet.getResDetailsResume().get(index));

                    // La deuxième ligne du résumé contient la portée à formater
                    if (utilisePortee && index == 1)
                        ligne = String.format(ligne, typeObjet.getPortee(persoProportionRecup, indexPersonnageProportionRecup));

                    listeString.add(ligne);
                }
            }
            else
                FirebaseCrashlytics.getInstance().recordException(new Exception("getResumeObjet() obj null pour id : " + idObjet));

            // Never null. It is empty when the id is unknown or the entry has no summary lines.
            return listeString;
        }
    }

    /**
     * ObjectBox calls this on every read and write of Objet.typeObjet, mapping an entry to its id
     * and back.
     */
    public static class TypeObjetConverter implements PropertyConverter<TypeObjet, Integer> {
        @Override
        public TypeObjet convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                // A null column stays null, so typeObjet can be null on a loaded Objet.
                return null;
            }
            for (TypeObjet candidate : TypeObjet.values()) {
                if (candidate.id == databaseValue) {
                    return candidate;
                }
            }
            // Any stored id that matches no entry becomes Unknown rather than null, so such rows
            // still load.
            return TypeObjet.Unknown;
        }

        @Override
        public Integer convertToDatabaseValue(TypeObjet entityProperty) {
            // Writes TypeObjet.id, not the ordinal. Reordering the entries keeps stored rows
            // valid, but changing an id does not.
            return entityProperty == null ? null : entityProperty.id;
        }
    }

    /**
     * Marks an entry as offensive or defensive. Unknown is used only by TypeObjet.Unknown.
     */
    public enum ProfilObjet {
        Unknown(0),
        Offensif(1),
        Defensif(2),
        ;

        int id;

        ProfilObjet(int type) {
            this.id = type;
        }
    }
    /**
     * Splits entries into active and passive items. Unknown is used only by TypeObjet.Unknown.
     */
    public enum GenreObjet {
        Unknown(0),
        Actif(1),
        Passif(2),
        ;

        int id;

        GenreObjet(int type) {
            this.id = type;
        }

    }
}
