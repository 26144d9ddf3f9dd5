/*
 * Persists one player of a race game as an ObjectBox entity and holds its game state: team, lap
 * count, board position, per-action counters, owned objects, object-use counts, bonus special
 * rules, scrolls and the blood chalice level. The full constructor resolves the Personnage from
 * the race id and engine version, caches its sprite names and stores the player at once. The
 * no-argument constructor skips both steps, so getPersonnage rebuilds the character on first use.
 * Game code bumps the counters, detailsSousScore turns them into (count, points) pairs, getScore
 * sums the pairs the character is entitled to, and compareTo ranks players from them. Object reads
 * and writes lock listeObjetsMutex, and in team games ownership checks, counts and removals can
 * reach team-mates' objects.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import android.content.Context;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.achats.InfosParchemins;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeauConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurgraphique.utils.SpritePathUtils;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Backlink;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordered ascending by compareTo, so after sorting the best-ranked player comes last.
 */
@Entity
public class Joueur implements Comparable<Joueur> {

    private static final String LOG_TAG = "Joueur";
    /**
     * Shared by all instances and created lazily by init or getBox from the global ObjectBox
     * store, so the constructor's put works without any prior setup.
     */
    private static Box<Joueur> joueurBox;
    /**
     * ObjectBox sets this when the entity is attached to a store; the ToOne and ToMany fields need
     * it to load their targets.
     */
    transient BoxStore __boxStore;
    /**
     * Database key. ObjectBox assigns it on the first put, and equals and the team-mate lookups
     * compare players by it alone.
     */
    @Id
    long id;
    /**
     * Holds the same value as the stickyPartie relation's target id; setStickyPartieId writes both
     * so they stay in step.
     */
    long stickyPartieId;
    String nom;
    /**
     * The int carried by each constant is the value SexeConverter stores, so changing an existing
     * number changes how saved players load.
     */
    public enum Sexe {
        Unknown(0),
        Masculin(1),
        Feminin(2);
        int id;
        Sexe(int _id) {
            id = _id;
        }
    }
    /**
     * Stored as its int id through SexeConverter instead of an ordinal, so reordering the
     * constants does not corrupt saved rows.
     */
    @Convert(converter = Joueur.SexeConverter.class, dbType = Integer.class)
    Sexe sexe;

    /**
     * Maps the stored integer back to a constant by comparing ids. Null stays null, and an
     * unmatched value, for example 7, loads as Unknown rather than failing.
     */
    public static class SexeConverter implements PropertyConverter<Joueur.Sexe, Integer> {
        @Override
        public Joueur.Sexe convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }

            // Linear scan over the three constants; the first whose id matches the stored value
            // wins.
            for (Joueur.Sexe type : Joueur.Sexe.values()) {
                if (type.id == databaseValue) {
                    return type;
                }
            }

            return Joueur.Sexe.Unknown;
        }

        @Override
        public Integer convertToDatabaseValue(Joueur.Sexe entityProperty) {
            // Null passes through so an unset sex is saved as a database null.
            return entityProperty == null ? null : entityProperty.id;
        }
    }

    /**
     * Counter raised each time an object is added or removed through ajouterObjet, retirerObjet or
     * the removal-after-use methods. Comparing two readings shows whether the object list changed
     * in between.
     */
    private int idVersionListeObjet;

    /**
     * -1 means the player is in no team. setEquipe accepts only one team, and elsewhere -1 makes a
     * missing object an error and makes the score use the evaluation sub-scores.
     */
    int equipe = -1;
    /**
     * Used only as the last tie-break in compareTo once every other criterion is equal.
     */
    int positionPremierTourDeJeu;

    /**
     * Completed laps. They feed the CasesParcourues and BonusToursDePiste sub-scores, the
     * remaining laps in team games and the second criterion of compareTo.
     */
    int nombreTours;
    int nbVictoiresEnCombat;
    int nbChutesTrous;

    /**
     * Its Y coordinate feeds the CasesParcourues sub-score and the third criterion of compareTo,
     * and it is the reference point for team-mate support range.
     */
    SPoint positionSurPlateau;

    /**
     * Link to the game; its target supplies the engine version, row count, player count and
     * team-mate list.
     */
    public ToOne<StickyPartie> stickyPartie = new ToOne<>(this, Joueur_.stickyPartie);

    /**
     * Filled by ObjectBox from the entries that point to this player, one per object type, each
     * counting uses and the turn of the last use.
     */
    @Backlink
    ToMany<NombreUtilObjetsJoueur> listeNombreUtilObjetsJoueur = new ToMany<>(this, Joueur_.listeNombreUtilObjetsJoueur);

    /**
     * Objects owned by this player, loaded from the Objet entities that point back here. Access
     * goes through listeObjetsMutex.
     */
    @Backlink
    ToMany<Objet> listeObjets = new ToMany<>(this, Joueur_.listeObjets);
    /**
     * Lock for listeObjets. Readers copy or scan under it, and objetsDesCoequipiers takes each
     * team-mate's lock in turn.
     */
    private final Object listeObjetsMutex = new Object();

    String onlineId;

    long timestampCreation;

    /**
     * Added to the real score by getScoreSimule, which compareTo uses instead of getScore while
     * the static compareSurScoresSimules switch is on.
     */
    int bonusMalusScoreSimule;

    /**
     * Stored as an int through its converter, like the other enum fields of this entity.
     */
    @Convert(converter = BonusMalusObtentionCadeauConverter.class, dbType = Integer.class)
    BonusMalusObtentionCadeau bonusMalusObtentionCadeau;

    /**
     * Last kind of movement the player made; starts as Aucun for a new player.
     */
    @Convert(converter = TypesDeplacementConverter.class, dbType = Integer.class)
    TypesDeplacement dernierDeplacement;

    // petits/gros chocs / éclairs
    int nbGrosChocsInfliges;
    /**
     * For a PorteurDeCaliceDeSang these counters also fill the chalice: see the incrementer
     * methods below.
     */
    int nbPetitsChocsInfliges;
    int nbReculsEclairInfliges;

    // combat corps à corps
    int nbPestiferations;
    int nbVolsRates;
    int nbImpactsEtoilesDeLancer;

    // dinosaure
    int nbMorsuresInfligees;
    /**
     * Bites during the current move only. Transient, so it is not saved, and peutEncoreMordre
     * compares it with the character's per-move limit.
     */
    @Transient
    int nbMorsuresEnCours;

    // lutin
    int nbEmpoisonnementsInfliges;
    int nbEncrottagesInfliges;

    // Variables impactées par les EmpoisonneurDePietons
    int empoisonnement;

    // Information utilisée pour les sols pestifères
    boolean aPestifere;

    boolean aUtiliseAimeLesCadeaux;
    boolean aimeLesCadeauxTraite;

    // Variables liées aux parchemins
    List<Integer> listeReglesSpesBonus;
    /**
     * Scroll ids in the order they were added; duplicates and unknown ids are kept.
     */
    List<Integer> listeParchemins;

    // Cases des obstacles déjà subies par le joueur
    List<Long> idsCaseObstaclesSubies;

    /**
     * Engine version of the game, used to pick character rules, sub-score coefficients and the
     * chalice behaviour.
     */
    int versionMoteur;

    /**
     * Stored as an int through EtatDsLeTourConverter; a new player starts at NAPasJoue.
     */
    @Convert(converter = Joueur.EtatDsLeTourConverter.class, dbType = Integer.class)
    EtatDsLeTour etatDsLeTour;

    boolean aDejaJoue;

    /**
     * Static, so it changes how compareTo ranks players in all games at once until it is reset.
     */
    static private boolean compareSurScoresSimules = false;
    /**
     * Animated sprite names per size as (image, off image). This map stays empty unless all six
     * animated names exist.
     */
    Map<Personnage.SPRITE_SIZE, Pair<String, String>> mapSpriteSizeSpriteName = new HashMap<>();
    /**
     * Still sprite names per size as (image, off image), filled by setPersonnage.
     */
    Map<Personnage.SPRITE_SIZE, Pair<String, String>> mapSpriteSizeSpriteNameNoAnim = new HashMap<>();

    /**
     * One flag per chalice level, index level - 1: 0L still locked, 1L unlocked. init always
     * creates the five entries the index-based reads rely on.
     */
    List<Long> deblocageNiveauxCaliceDeSang;
    /**
     * Current chalice fill, kept between 0 and 5. incrementerNiveauCaliceDeSang caps it and
     * debloquerNiveauCaliceDeSang spends it.
     */
    int niveauCaliceDeSang;

    /**
     * No-argument constructor for ObjectBox loading. It neither resolves the Personnage nor saves,
     * and the stored field values replace what init set.
     */
    public Joueur() {
        init();
    }

    /**
     * Builds a fresh player and saves it at once, so its id is assigned before the constructor
     * returns. Throws when the race id has no character for the given version.
     */
    public Joueur(String _nom, Sexe _sexe, PersonnageInformations.RacePersonnage _personnage, int _version) {
        init();
        nom = _nom;
        nombreTours = 0;
        sexe = _sexe;
        equipe = -1;
        idVersionListeObjet = 0;
        nbChutesTrous = 0;
        onlineId = null;
        bonusMalusObtentionCadeau = BonusMalusObtentionCadeau.Aucun;
        dernierDeplacement = TypesDeplacement.Aucun;

        nbGrosChocsInfliges = 0;
        nbPetitsChocsInfliges = 0;
        nbReculsEclairInfliges = 0;

        nbPestiferations = 0;
        nbVolsRates = 0;
        nbImpactsEtoilesDeLancer = 0;

        nbMorsuresInfligees = 0;
        nbMorsuresEnCours = 0;

        nbEmpoisonnementsInfliges = 0;
        nbEncrottagesInfliges = 0;

        empoisonnement = 0;

        aPestifere = false;

        aUtiliseAimeLesCadeaux = false;
        aimeLesCadeauxTraite = false;

        // Both the race id and the version must be set before setPersonnage, which looks the
        // character up from them.
        idPersonnage = _personnage.getId();
        versionMoteur = _version;
        setPersonnage();
        etatDsLeTour = EtatDsLeTour.NAPasJoue;
        aDejaJoue = false;

        niveauCaliceDeSang = 0;

        // First put: ObjectBox assigns the id here.
        joueurBox.put(this);
    }

    /**
     * Common setup for both constructors: the box must exist before the constructor's put, and the
     * relations and lists must exist before any method touches them.
     */
    private void init() {
        if (joueurBox == null) {
            creerBox();
        }
        // With this setting, removing an entry from the relation also deletes that entity from its
        // own box when the change is applied, instead of only unlinking it.
        listeNombreUtilObjetsJoueur.setRemoveFromTargetBox(true);
        listeObjets.setRemoveFromTargetBox(true);

        listeReglesSpesBonus = new ArrayList<>();
        listeParchemins = new ArrayList<>();
        idsCaseObstaclesSubies = new ArrayList<>();

        deblocageNiveauxCaliceDeSang = new ArrayList<>();
        // Five zeros, one per chalice level 1 to 5, all locked at the start.
        deblocageNiveauxCaliceDeSang.add(0L);
        deblocageNiveauxCaliceDeSang.add(0L);
        deblocageNiveauxCaliceDeSang.add(0L);
        deblocageNiveauxCaliceDeSang.add(0L);
        deblocageNiveauxCaliceDeSang.add(0L);
    }

    private static void creerBox() {
        joueurBox = ObjectBox.get().boxFor(Joueur.class);
    }

    /**
     * Same lazy creation as init, for callers that need the box before any player exists.
     */
    static public Box<Joueur> getBox() {
        if (joueurBox == null) {
            creerBox();
        }
        return joueurBox;
    }

    public static void setCompareSurScoresSimules(boolean compareSurScoresSimules) {
        Joueur.compareSurScoresSimules = compareSurScoresSimules;
    }

    public void setPositionPremierTourDeJeu(int positionPremierTourDeJeu) {
        this.positionPremierTourDeJeu = positionPremierTourDeJeu;
    }

    public int getPositionPremierTourDeJeu() {
        return positionPremierTourDeJeu;
    }

    /**
     * Persisted race id from which the transient personnage is rebuilt.
     */
    int idPersonnage;

    @Transient
    Personnage personnage = null;

    /**
     * Resolves the character from idPersonnage and versionMoteur, then caches sprite names for the
     * NORMAL, SMALL and XSMALL sizes. Throws when the lookup fails, so a player is never left with
     * a null character here.
     */
    private void setPersonnage() {
        personnage = PersonnageInformations.getFromRaceId(idPersonnage, versionMoteur);
        if (personnage == null) {
            throw new RuntimeException("Joueur : construction du personnage a échoué. Id : " + idPersonnage);
        }

        // Image et Off Image du mode non animé
        final String subFolder = SpritePathUtils.computeSubFolder(true, false);
        String normalImageName = personnage.getImage(subFolder, Personnage.SPRITE_SIZE.NORMAL);
        String normalImageOffName = personnage.getImageOff(subFolder, Personnage.SPRITE_SIZE.NORMAL);
        String smallImageName = personnage.getImage(subFolder, Personnage.SPRITE_SIZE.SMALL);
        String smallImageOffName = personnage.getImageOff(subFolder, Personnage.SPRITE_SIZE.SMALL);
        String xsmallImageName = personnage.getImage(subFolder, Personnage.SPRITE_SIZE.XSMALL);
        String xsmallImageOffName = personnage.getImageOff(subFolder, Personnage.SPRITE_SIZE.XSMALL);
        mapSpriteSizeSpriteNameNoAnim.put(Personnage.SPRITE_SIZE.NORMAL, new Pair<>(normalImageName, normalImageOffName));
        mapSpriteSizeSpriteNameNoAnim.put(Personnage.SPRITE_SIZE.SMALL, new Pair<>(smallImageName, smallImageOffName));
        mapSpriteSizeSpriteNameNoAnim.put(Personnage.SPRITE_SIZE.XSMALL, new Pair<>(xsmallImageName, xsmallImageOffName));

        // Les sprites animés ne sont enregistrés que si toutes les images existent.
        String normalAnimImageName = personnage.getImageAnime(subFolder, Personnage.SPRITE_SIZE.NORMAL);
        String normalAnimImageOffName = personnage.getImageAnimeOff(subFolder, Personnage.SPRITE_SIZE.NORMAL);
        String smallAnimImageName = personnage.getImageAnime(subFolder, Personnage.SPRITE_SIZE.SMALL);
        String smallAnimImageOffName = personnage.getImageAnimeOff(subFolder, Personnage.SPRITE_SIZE.SMALL);
        String xsmallAnimImageName = personnage.getImageAnime(subFolder, Personnage.SPRITE_SIZE.XSMALL);
        String xsmallAnimImageOffName = personnage.getImageAnimeOff(subFolder, Personnage.SPRITE_SIZE.XSMALL);

        // All or nothing: one missing animated name leaves the animated map empty, so
        // hasAnimatedSprites reports false instead of mixing sizes.
        if (normalAnimImageName != null && normalAnimImageOffName != null &&
            smallAnimImageName != null && smallAnimImageOffName != null &&
            xsmallAnimImageName != null && xsmallAnimImageOffName != null) {
            mapSpriteSizeSpriteName.put(Personnage.SPRITE_SIZE.NORMAL, new Pair<>(normalAnimImageName, normalAnimImageOffName));
            mapSpriteSizeSpriteName.put(Personnage.SPRITE_SIZE.SMALL, new Pair<>(smallAnimImageName, smallAnimImageOffName));
            mapSpriteSizeSpriteName.put(Personnage.SPRITE_SIZE.XSMALL, new Pair<>(xsmallAnimImageName, xsmallAnimImageOffName));
        }
    }

    /**
     * Changes only the stored version. An already built personnage keeps the rules it was resolved
     * with.
     */
    public void setVersionMoteur(int version) {
        versionMoteur = version;
    }
    public int getVersionMoteur() { return versionMoteur; }

    /**
     * After a load the transient personnage is null, so the first call rebuilds it. Bonus rules
     * and scroll rules are not re-applied here; majReglesSpecialesBonusPersonnage and
     * majParcheminsPersonnage must follow.
     */
    public Personnage getPersonnage() {
        if (personnage == null) {
            setPersonnage();
        }

        return personnage;
    }

    /**
     * Ignores an id already listed, otherwise records it and applies it to the live character.
     * Desamorcage also brings CapacitesCerebrales: on an empty list, adding Desamorcage gives
     * [Desamorcage, CapacitesCerebrales], and a second call changes nothing.
     */
    public void ajouterRegleSpeciale(int idRegle) {
        if (!listeReglesSpesBonus.contains(idRegle)) {
            listeReglesSpesBonus.add(idRegle);
            Personnage perso = getPersonnage();
            perso.ajouterRegleSpeciale(ReglesSpeciales.fromId(idRegle));

            // Cas particulier
            if (idRegle == ReglesSpeciales.Desamorcage.getId() &&
                    !listeReglesSpesBonus.contains(ReglesSpeciales.CapacitesCerebrales.getId())) {
                listeReglesSpesBonus.add(ReglesSpeciales.CapacitesCerebrales.getId());
                perso.ajouterRegleSpeciale(ReglesSpeciales.CapacitesCerebrales);
            }
        }
    }

    /**
     * Read-only view over the live list, so later additions show through it.
     */
    public List<Integer> getListeReglesSpesBonus() {
        return Collections.unmodifiableList(listeReglesSpesBonus);
    }

    /**
     * Records the scroll id even when it is unknown, and returns false in that case. A known
     * scroll can grant a new object and a rule; the rule goes to the character only, not to
     * listeReglesSpesBonus, so majParcheminsPersonnage must re-apply it after a reload.
     */
    public boolean ajouterParchemin(int idParchemin) {
        listeParchemins.add(idParchemin);

        InfosParchemins parchemin = InfosParchemins.getFromId(idParchemin);
        if (parchemin != null) {
            // ajout des effets en cours de parties
            if (parchemin.getObjetBonus() != null) {
                ajouterObjet(new Objet(parchemin.getObjetBonus(), this));
            }
            if (parchemin.getRegleSpeBonus() != null) {
                getPersonnage().ajouterRegleSpeciale(parchemin.getRegleSpeBonus());
            }

            return true;
        }

        return false;
    }

    /**
     * Replays the stored bonus rules onto the character, typically after getPersonnage has rebuilt
     * it. The Desamorcage companion rule is already in the list, so it is replayed as well.
     */
    public void majReglesSpecialesBonusPersonnage() {
        if (listeReglesSpesBonus == null) {
            listeReglesSpesBonus = new ArrayList<>();
        }

        for (int idRegle : listeReglesSpesBonus) {
            Personnage perso = getPersonnage();
            perso.ajouterRegleSpeciale(ReglesSpeciales.fromId(idRegle));
        }
    }

    /**
     * Replays only the rules granted by known scrolls. Scroll objects live in listeObjets and are
     * not added again.
     */
    public void majParcheminsPersonnage() {
        if (listeParchemins == null) {
            listeParchemins = new ArrayList<>();
        }

        for (int idParchemin : listeParchemins) {
            InfosParchemins parchemin = InfosParchemins.getFromId(idParchemin);
            if (parchemin != null && parchemin.getRegleSpeBonus() != null) {
                getPersonnage().ajouterRegleSpeciale(parchemin.getRegleSpeBonus());
            }
        }
    }

    public List<Integer> getIdsParchemins() {
        return Collections.unmodifiableList(listeParchemins);
    }

    /**
     * Fills the chalice by one level, capped at 5, and may grant the chalice object of the reached
     * level if that level is not unlocked yet. Up to V56 this happens even at the cap; from later
     * versions only when the level really rose. For example, at level 5 with level 5 locked, V56
     * grants another CaliceDeSangNiv5 while V57 grants nothing.
     */
    public void incrementerNiveauCaliceDeSang() {
        int ancienNiveauCaliceDeSang = niveauCaliceDeSang;
        niveauCaliceDeSang = Math.min(niveauCaliceDeSang + 1, 5);
        if ((getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V56.getId()) ||
                (ancienNiveauCaliceDeSang != niveauCaliceDeSang)) {
            // On ajoute l'objet calice correspondant au niveau atteint
            if (deblocageNiveauxCaliceDeSang.get(niveauCaliceDeSang - 1) == 0L) {
                ajouterObjet(new Objet(objCaliceDepuisNiveau(niveauCaliceDeSang), this));
            }
        }
    }

    /**
     * Returns null for any level outside 1 to 5, including 0.
     */
    private Objet.TypeObjet objCaliceDepuisNiveau(int niveau) {
        switch (niveau) {
            case 1: return Objet.TypeObjet.CaliceDeSangNiv1;
            case 2: return Objet.TypeObjet.CaliceDeSangNiv2;
            case 3: return Objet.TypeObjet.CaliceDeSangNiv3;
            case 4: return Objet.TypeObjet.CaliceDeSangNiv4;
            case 5: return Objet.TypeObjet.CaliceDeSangNiv5;
        }

        return null;
    }

    public int getNiveauCaliceDeSang() {
        return niveauCaliceDeSang;
    }

    /**
     * Expects 1 to 5; other values fall outside the five-entry list and throw.
     */
    public boolean aDebloqueNiveauCaliceDeSang(int niveau) {
        return deblocageNiveauxCaliceDeSang.get(niveau - 1) != 0L;
    }

    public boolean aDebloqueAuMoinsUnNiveauCaliceDeSang() {
        for (int i = 0; i < 5; i++) {
            if (deblocageNiveauxCaliceDeSang.get(i) != 0L) {
                return true;
            }
        }

        return false;
    }

    /**
     * Spends chalice levels to unlock level niveau. It needs 1 ≤ niveau ≤ 5, a current level of at
     * least niveau and the level still locked, and returns false otherwise. Unlocking level 2 adds
     * AttaqueDansLeDos and level 3 adds Initiative; levels 1, 4 and 5 act through getVitesse and
     * getBonusCombat.
     */
    public boolean debloquerNiveauCaliceDeSang(int niveau) {
        boolean debloque = false;
        if ((niveau > 0) && (niveau <= 5) && (niveauCaliceDeSang >= niveau)) {
            if (deblocageNiveauxCaliceDeSang.get(niveau - 1) == 0L) {
                deblocageNiveauxCaliceDeSang.set(niveau - 1, 1L);

                // On supprime les objets liés aux niveaux de la coupe
                for (int i = 0; i < niveau; i++) {
                    Objet.TypeObjet objet = objCaliceDepuisNiveau(niveauCaliceDeSang - i);
                    // Owned-by-self check, so no team-mate object is removed; the game only needs
                    // to be passed through.
                    if (possedeObjet(stickyPartie.getTarget(), objet, false)) {
                        retirerObjet(objet);
                    }
                }
                niveauCaliceDeSang -= niveau;

                // On ajoute les compétences liées aux niveaux de la coupe
                switch (niveau) {
                    case 2: ajouterRegleSpeciale(ReglesSpeciales.AttaqueDansLeDos.getId()); break;
                    case 3: ajouterRegleSpeciale(ReglesSpeciales.Initiative.getId()); break;
                }

                debloque = true;
            }
        }

        return debloque;
    }

    public boolean isaUtiliseAimeLesCadeaux() {
        return aUtiliseAimeLesCadeaux;
    }

    public void setaUtiliseAimeLesCadeaux(boolean aUtiliseAimeLesCadeaux) {
        this.aUtiliseAimeLesCadeaux = aUtiliseAimeLesCadeaux;
    }

    public boolean isAimeLesCadeauxTraite() {
        return aimeLesCadeauxTraite;
    }

    public void setAimeLesCadeauxTraite(boolean aimeLesCadeauxTraite) {
        this.aimeLesCadeauxTraite = aimeLesCadeauxTraite;
    }

    /**
     * Team games last two laps, so the result is 2 minus the laps done, never below 0: 3 laps
     * gives 0. Other games have no limit and return Integer.MAX_VALUE.
     */
    public int nbDeToursDePisteRestant() {
        if (stickyPartie.getTarget().isPartieEnEquipe()) {
            return Math.max(0, 2 - nombreTours);
        }

        return Integer.MAX_VALUE;
    }
    /**
     * A team can be set once: setting the same value again is accepted, and any other value after
     * the first throws.
     */
    public void setEquipe(int _equipe) {
        if ((equipe != -1) && (equipe != _equipe)) {
            throw new RuntimeException("Joueur::setEquipe alors que le joueur fait partie d'une autre équipe : " + equipe + " VS " + _equipe);
        }
        equipe = _equipe;
    }

    /**
     * Adds the character's base bonus to one rule bonus. Renforcement gives one point per
     * pestiferation up to 10 (14 gives 10). Otherwise a PorteurDeCaliceDeSang with level 4
     * unlocked (index 3) gets 10. The two never add up. Uses the field directly, so personnage
     * must already be built.
     */
    public int getBonusCombat() {
        int bonus = 0;

        // On vérifie que tous les bonus de bonus de combat du personnage s'appliquent
        if (personnage.getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.Renforcement)) {
            bonus += Math.min(10, nbPestiferations);
        }
        else if (personnage.getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.PorteurDeCaliceDeSang) && (deblocageNiveauxCaliceDeSang.get(3) == 1L)) {
            bonus += 10;
        }

        return personnage.getBonusCombat(versionMoteur) + bonus;
    }

    /**
     * Adds 20 with PoignardDeSang to the character's own gros choc bonus; rules are read for
     * versionMoteur.
     */
    public int getBonusCombatGrosChoc(int versionCalcBonus) {
        int bonus = 0;

        // On vérifie que tous les bonus de bonus de combat du personnage s'appliquent au gros chocs
        if (personnage.getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.PoignardDeSang)) bonus += 20;

        return personnage.getBonusCombatGrosChoc(versionMoteur) + bonus;
    }

    /**
     * A PorteurDeCaliceDeSang gains one speed step for each of levels 1 and 5 unlocked (indexes 0
     * and 4), so up to two on top of the character's speed for the given version.
     */
    public Personnage.Vitesse getVitesse(int versionCalcVitesse) {
        int bonusVitesseCalice = 0;
        if (getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.PorteurDeCaliceDeSang)) {
            if (deblocageNiveauxCaliceDeSang.get(0) == 1L) {
                bonusVitesseCalice += 1;
            }
            if (deblocageNiveauxCaliceDeSang.get(4) == 1L) {
                bonusVitesseCalice += 1;
            }
        }
        return Personnage.Vitesse.add(getPersonnage().getVitesse(versionCalcVitesse), bonusVitesseCalice);
    }

    /**
     * Returns (shield, dagger) bonuses. For a back attack, total = combat bonus + 60 and grosChoc
     * = gros choc bonus + 20, shield = round((total - grosChoc) / 2) and dagger = round(grosChoc /
     * 2). With a combat bonus of 10 and a gros choc bonus of 0 this gives 70 and 20, so shield 25
     * and dagger 10. Other fights give only the Renforcement shield bonus.
     */
    public android.util.Pair<Integer, Integer> getBonusCombatParCompetences(InfosContextuelles.TypesCombats typeCombat) {
        int bonusBouclier = 0, bonusPoignard = 0;
        if (typeCombat.equals(InfosContextuelles.TypesCombats.AttaqueDsLeDos)) {
            final int bonusCombatTotal = getBonusCombat() + 60,
                    bonusGrosChoc = getBonusCombatGrosChoc(versionMoteur) + 20;
            bonusBouclier = Math.round((bonusCombatTotal - bonusGrosChoc) / 2.f);
            bonusPoignard = Math.round(bonusGrosChoc / 2.f);
        }
        else {
            if (personnage.getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.Renforcement)) {
                bonusBouclier += Math.min(10, nbPestiferations);
            }
        }
        return new android.util.Pair<>(bonusBouclier, bonusPoignard);
    }
    public int getEquipe() { return equipe; }
    /**
     * True only when the character has CapacitesCerebrales for the given version, the obstacle is
     * a Piege and its owner is this player or a team-mate. The player's own id is added first so
     * solo games still recognise their own traps.
     */
    public boolean ignoreObstacle(CaseObstacle obst, int version) {
        List<Joueur> listeCoequipiersJoueur = stickyPartie.getTarget().getListeCoequipiersJoueur(this);
        List<Long> coequipiersId = new ArrayList<>();
        coequipiersId.add(id);
        if (listeCoequipiersJoueur != null) {
            for (Joueur coequipier : listeCoequipiersJoueur) {
                coequipiersId.add(coequipier.getId());
            }
        }
        return getPersonnage().getListeReglesSpeciales(version).contains(ReglesSpeciales.CapacitesCerebrales) &&
            obst.getTypeObstacle().getNomObstacle().equals(TypeObstacle.NomObstacle.Piege) &&
            coequipiersId.contains(obst.getProprietaireId())
            ;
    }

    public String getOnlineId() {
        return onlineId;
    }
    public void setOnlineId(String onlineId) { this.onlineId = onlineId; }

    public void setStickyPartieId(long stickyPartieId) { this.stickyPartieId = stickyPartieId; this.stickyPartie.setTargetId(stickyPartieId); }
    public long getTimestampCreation() { return timestampCreation; }
    public void setTimestampCreation(long timestampCreation) { this.timestampCreation = timestampCreation; }
    public void setBonusMalusScoreSimule(int bonus) { this.bonusMalusScoreSimule = bonus; }
    /**
     * Unknown falls back to the masculine resource. The switch on a null sexe throws.
     */
    public int ressourceSelonSexe(int ressourceMasculin, int ressourceFeminin) {
        int resId = 0;
        switch (sexe) {
            case Masculin: resId = ressourceMasculin;
            break;
            case Feminin: resId = ressourceFeminin;
            break;
            default:
                resId = ressourceMasculin;
        }

        return resId;
    }

    public long getId() {
        return id;
    }
    public long getStickyPartieId() { return stickyPartieId; }
    public String getNom() {
        return nom;
    }
    public void setNom(String nom) {
        this.nom = nom;
    }
    public Sexe getSexe() {
        return sexe;
    }
    /**
     * This and the three getters below return null when no name is cached for that size, and the
     * animated ones always do when the character has no full animated set.
     */
    public String getImage(Personnage.SPRITE_SIZE spriteSize) {
        Pair<String, String> paire = mapSpriteSizeSpriteNameNoAnim.get(spriteSize);
        return paire != null ? paire.first : null;
    }
    public String getImageOff(Personnage.SPRITE_SIZE spriteSize) {
        Pair<String, String> paire = mapSpriteSizeSpriteNameNoAnim.get(spriteSize);
        return paire != null ? paire.second : null;
    }
    public boolean hasAnimatedSprites() { return !mapSpriteSizeSpriteName.isEmpty(); }
    public String getImageAnimee(Personnage.SPRITE_SIZE spriteSize) {
        Pair<String, String> paire = mapSpriteSizeSpriteName.get(spriteSize);
        return paire != null ? paire.first : null;
    }
    public String getImageAnimeeOff(Personnage.SPRITE_SIZE spriteSize) {
        Pair<String, String> paire = mapSpriteSizeSpriteName.get(spriteSize);
        return paire != null ? paire.second : null;
    }
    /**
     * Reads the field directly, so getPersonnage must have built the character first.
     */
    public PersoAnimDetails getAnimDetails() {
        return personnage.getAnimDetails();
    }

    /**
     * A PorteurDeCaliceDeSang gains one chalice level per gros choc, two from V55. The rule check
     * uses the version passed in, while the V55 test uses versionMoteur.
     */
    public void incrementerNbGrosChocsInfliges(int version) {
        nbGrosChocsInfliges++;
        if (getPersonnage().getListeReglesSpeciales(version).contains(ReglesSpeciales.PorteurDeCaliceDeSang)) {
            incrementerNiveauCaliceDeSang();
            if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V55.getId()) {
                incrementerNiveauCaliceDeSang();
            }
        }
    }
    /**
     * Before V55 petits chocs never fill the chalice; from V55 each one adds a level for a
     * PorteurDeCaliceDeSang.
     */
    public void incrementerNbPetitsChocsInfliges() {
        nbPetitsChocsInfliges++;
        if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V55.getId()) {
            if (getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.PorteurDeCaliceDeSang)) {
                incrementerNiveauCaliceDeSang();
            }
        }
    }
    /**
     * Same rule as petits chocs: from V55 each lightning recoil adds a chalice level for a
     * PorteurDeCaliceDeSang.
     */
    public void incrementerNbReculsEclairsInfliges() {
        nbReculsEclairInfliges++;
        if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V55.getId()) {
            if (getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.PorteurDeCaliceDeSang)) {
                incrementerNiveauCaliceDeSang();
            }
        }
    }

    public void incrementerNbPestiferations() {
        this.nbPestiferations ++;
    }

    public void incrementerNbMorsure() { this.nbMorsuresInfligees++; }
    public void incrementerNbEmpoisonnement() { this.nbEmpoisonnementsInfliges++; }
    public void incrementerNbEncrottage() { this.nbEncrottagesInfliges++; }
    public void incrementerNbMorsureEnCours() { this.nbMorsuresEnCours++; }
    public void resetNbMorsureEnCours() { this.nbMorsuresEnCours = 0; }
    public int getNbMorsuresEnCours() { return this.nbMorsuresEnCours; }
    /**
     * True while the bites made in this move stay below the character's limit for that die value.
     * Reads personnage directly.
     */
    public boolean peutEncoreMordre(int valDé) {
        return this.nbMorsuresEnCours < personnage.getNbMorsuresParDeplacement(valDé);
    }

    /**
     * Same capped bonus as the Renforcement part of getBonusCombat: one point per pestiferation,
     * at most 10, and 0 without the rule.
     */
    public int getBonusRenforcement() {
        int bonus = 0;

        if (personnage.getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.Renforcement)) {
            bonus = Math.min(10, nbPestiferations);
        }

        return bonus;
    }

    public void incrementerNbVolsRates() {
        nbVolsRates++;
    }

    public void incrementerNbImpactsEtoilesDeLancer() {
        nbImpactsEtoilesDeLancer++;
    }

    public boolean aPestifere() { return aPestifere; }

    public void setAPestifere() { aPestifere = true; }

    public void resetAPestifere() { aPestifere = false; }

    /**
     * Once set it stays set; the flag is declared further down with bonusFinDePartie.
     */
    public void setBonusFinDePartie() {
        bonusFinDePartie = true;
    }
    public boolean isBonusFinDePartie() {
        return  bonusFinDePartie;
    }
    public void setDernierDeplacement(TypesDeplacement deplacement) { this.dernierDeplacement = deplacement; }
    public TypesDeplacement getDernierDeplacement() { return this.dernierDeplacement; }
    public int getNbVictoiresEnCombat() {
        return nbVictoiresEnCombat;
    }

    public int getIdVersionListeObjet() {
        return idVersionListeObjet;
    }

    /**
     * Copies the player's objects under the lock, then adds shareable team-mate objects outside
     * it, sorts by Objet's natural order and returns a read-only view of that copy, so later
     * changes are not reflected.
     */
    public List<Objet> getListeObjets(StickyPartie partie, boolean avecObjetsCoequipiers) {
        List<Objet> objets;
        synchronized (listeObjetsMutex) {
            objets = new ArrayList<>(listeObjets);
        }
        if (avecObjetsCoequipiers) {
            objets.addAll(objetsDesCoequipiers(partie));
        }
        Collections.sort(objets);
        return Collections.unmodifiableList(objets);
    }
    /**
     * Only in team games. Each partner shares its active non-special objects when this player is
     * within the partner's support range and the partner's character shares actives with this
     * character, and its passive non-special objects when it shares passives. Special objects are
     * never shared.
     */
    private List<Objet> objetsDesCoequipiers(StickyPartie partie) {
        List<Objet> objetsCoequipiers = new ArrayList<>();
        List<Objet.TypeObjet> lTypesObjet = new ArrayList<>();
        Map<Objet.TypeObjet, Long> mapProprioObj = new HashMap<>();
        if (partie.isPartieEnEquipe()) {
            int version = partie.getMoteurVersion();
            List<Joueur> partenaires = partie.getListeCoequipiersJoueur(this);
            for (Joueur joueurCoequipier : partenaires) {
                int ponderationDistance = joueurCoequipier.getPersonnage().porteeZoneSoutien(version);
                SPoint posJoueurCoequipier = joueurCoequipier.getPositionSurPlateau();
                boolean activationCapaciteDeSoutien = positionSurPlateau.estAXCasesOuMoins(posJoueurCoequipier, ponderationDistance, ponderationDistance,
                        partie.getNbLignes(), stickyPartie.getTarget().getNbJoueurs())
                        && joueurCoequipier.getPersonnage().partageObjetsActifs(version, getPersonnage().getId());
                boolean partageObjetsPassifs = joueurCoequipier.getPersonnage().partageObjetsPassifs(version, getPersonnage().getId());
                // Locks the partner's list only for the scan; this player's own lock is not held
                // here.
                synchronized (joueurCoequipier.listeObjetsMutex) {
                    for (Objet obj : joueurCoequipier.listeObjets) {
                        if (obj.getTypeObjet().genreObjet.equals(Objet.GenreObjet.Actif) && !obj.getTypeObjet().special && activationCapaciteDeSoutien) {
                            objetsCoequipiers.add(obj);
                            lTypesObjet.add(obj.getTypeObjet());
                            mapProprioObj.put(obj.getTypeObjet(), joueurCoequipier.id);
                        } else if (obj.getTypeObjet().genreObjet.equals(Objet.GenreObjet.Passif) && !obj.getTypeObjet().special && partageObjetsPassifs) {
                            objetsCoequipiers.add(obj);
                            lTypesObjet.add(obj.getTypeObjet());
                            mapProprioObj.put(obj.getTypeObjet(), joueurCoequipier.id);
                        }
                    }
                }
                // NB : pas besoin de gérer le cas partenaire possédant des objets spéciaux qui ne se partagent jamais
            }
        }
        return objetsCoequipiers;
    }
    /**
     * Checks the player's own objects first and looks at team-mates only when nothing was found
     * and they were asked for; partie may be null when they are not.
     */
    public boolean possedeObjet(StickyPartie partie, Objet.TypeObjet typeObjet, boolean avecObjetsCoequipiers) {
        boolean possedeObjet = false;
        synchronized (listeObjetsMutex) {
            for (Objet objet : listeObjets) {
                if (objet.getTypeObjet().equals(typeObjet)) {
                    possedeObjet = true;
                    break;
                }
            }
        }
        if (!possedeObjet && avecObjetsCoequipiers) {
            for (Objet objet : objetsDesCoequipiers(partie)) {
                if (objet.getTypeObjet().equals(typeObjet)) {
                    possedeObjet = true;
                    break;
                }
            }
        }
        return possedeObjet;
    }
    public BonusMalusObtentionCadeau getBonusMalusObtentionCadeau() { return bonusMalusObtentionCadeau; }
    public void setBonusMalusObtentionCadeau(BonusMalusObtentionCadeau bonus) { bonusMalusObtentionCadeau = bonus; }

    public List<NombreUtilObjetsJoueur> getListeNombreUtilObjetsJoueur() {
        return Collections.unmodifiableList(listeNombreUtilObjetsJoueur);
    }

    /**
     * Adds under the lock and then raises the list version so readers see that the list changed.
     */
    public void ajouterObjet(Objet obj) {
        synchronized (listeObjetsMutex) {
            listeObjets.add(obj);
        }
        idVersionListeObjet++;
    }

    /**
     * Removes the first owned object of that type and raises the list version. Throws, listing the
     * owned types, when there is none.
     */
    public void retirerObjet(Objet.TypeObjet typeObjet) {
        Objet objPossede = null;
        synchronized (listeObjetsMutex) {
            for (Objet obj : listeObjets) {
                if (obj.getTypeObjet() == typeObjet) {
                    objPossede = obj;
                    break;
                }
            }
        }

        if (objPossede == null) {
            String str = "";
            synchronized (listeObjetsMutex) {
                for (Objet obj : listeObjets) {
                    str += obj.getTypeObjet() + ", ";
                }
            }
            throw new RuntimeException("retirerObjetSuiteAUtilisation : obj non possédé. Demande : " + typeObjet + " et obj possédés : " + str);
        }
        synchronized (listeObjetsMutex) {
            listeObjets.remove(objPossede);
        }
        idVersionListeObjet++;
    }

    /**
     * Removes one used object and records the use for idJoueur. When the player lacks it, a solo
     * player throws, while in a team the first team-mate holding one removes it through a
     * recursive call that records the use itself. The iterator throws when no team-mate has it.
     */
    public void retirerObjetSuiteAUtilisation(StickyPartie partie, Objet.TypeObjet objUtilise, int tourUtilisation, long idJoueur) {
        Objet objPossede = null;
        synchronized (listeObjetsMutex) {
            for (Objet obj : listeObjets) {
                if (obj.getTypeObjet() == objUtilise) {
                    objPossede = obj;
                    break;
                }
            }
        }

        if (objPossede == null) {
            if (equipe == -1) {
                String str = "";
                synchronized (listeObjetsMutex) {
                    for (Objet obj : listeObjets) {
                        str += obj.getTypeObjet() + ", ";
                    }
                }
                throw new RuntimeException("retirerObjetSuiteAUtilisation : obj non possédé. Demande : " + objUtilise + " et obj possédés : " + str);
            }
            // On a un coequipier qui l'a
            Iterator<Joueur> itListeCoequipiersJoueur = partie.getListeCoequipiersJoueur(this).iterator();
            boolean dejaUtilise = false;
            while (!dejaUtilise) {
                Joueur coequipier = itListeCoequipiersJoueur.next();
                if (coequipier.compterObjet(partie, objUtilise, false) > 0) {
                    coequipier.retirerObjetSuiteAUtilisation(partie, objUtilise, tourUtilisation, idJoueur);
                    // The team-mate's version rises again on top of the raise made inside its own
                    // call, and the team-mate is queued for saving.
                    coequipier.idVersionListeObjet++;
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(coequipier);
                    dejaUtilise = true;
                }
            }
            // The recursive call already recorded the use, so returning here avoids counting it
            // twice.
            return;
        }
        else {
            synchronized (listeObjetsMutex) {
                listeObjets.remove(objPossede);
            }
            idVersionListeObjet++;
        }

        // On met à jour le nombre d'utilisations de l'objet
        Joueur joueur = this;
        // When the user is not the owner, the use is recorded on the user's entries and the user's
        // list version rises too.
        if (idJoueur != getId()) {
            joueur = partie.joueurDepuisId(idJoueur);
            joueur.idVersionListeObjet++;
        }

        NombreUtilObjetsJoueur noj = null;
        for (NombreUtilObjetsJoueur val : joueur.listeNombreUtilObjetsJoueur) {
            if (val.typeObjet == objUtilise) {
                noj = val;
                break;
            }
        }

        // First use of this type creates an entry; later uses increment it with the turn. The
        // entry is then handed over for saving.
        if (noj == null) {
            noj = new NombreUtilObjetsJoueur(joueur, objUtilise, tourUtilisation);
            joueur.listeNombreUtilObjetsJoueur.add(noj);
        }
        else {
            noj.incrementerNbUtils(tourUtilisation);
        }
        DonneesASauvegarder.getInstance().setListeNombreUtilObjetsJoueur(noj);
    }

    /**
     * Removes nbExemplairesAUtiliser copies, first from this player and the rest from team-mates
     * in list order, each giving min(held, still missing). Needing 3 while holding 1, with A
     * holding 1 and B holding 5: own 1, A 1, B 1. A solo player without enough copies throws.
     */
    public void retirerPlusieursObjetsSuiteAUtilisation(StickyPartie partie, Objet.TypeObjet objUtilise,
                                                        int nbExemplairesAUtiliser, int tourUtilisation, long idJoueur) {
        // On commence par retirer les exemplaires possédés par le joueur
        List<Objet> objPourUtilisation = new ArrayList<>();
        int nbDeclaree;
        synchronized (listeObjetsMutex) {
            nbDeclaree = 0;
            for (Objet obj : listeObjets) {
                if (obj.getTypeObjet() == objUtilise) {
                    objPourUtilisation.add(obj);
                    nbDeclaree++;
                    if (nbExemplairesAUtiliser == nbDeclaree) {
                        break;
                    }
                }
            }
            // Removed together after the scan so the list is not changed while it is being
            // iterated.
            listeObjets.removeAll(objPourUtilisation);
        }
        if (nbDeclaree > 0) {
            idVersionListeObjet++;
        }

        Joueur joueur = null;
        NombreUtilObjetsJoueur noj = null;
        if (nbDeclaree < nbExemplairesAUtiliser) {
            if (equipe == -1) {
                throw new RuntimeException("Joueur::retirerPlusieursObjetsSuiteAUtilisation() mais pas assez en stock. Obj : " + objUtilise + ", nbARetirer : " + nbExemplairesAUtiliser + " et nb retiré : " + nbDeclaree);
            }
            // Si on n'a pas assez d'objets, on prend le reste chez les coéquipiers
            int nbDejaUtilise = 0;
            Iterator<Joueur> itListeCoequipiersJoueur = partie.getListeCoequipiersJoueur(this).iterator();
            // Stops once the shortfall is covered; the iterator throws if team-mates cannot cover
            // it.
            while ((nbExemplairesAUtiliser - nbDeclaree) > nbDejaUtilise) {
                Joueur coequipier = itListeCoequipiersJoueur.next();
                // The game is not needed because team-mate objects are excluded from the count.
                int nbCoequipierPossedeObj = coequipier.compterObjet(null, objUtilise, false);
                if (nbCoequipierPossedeObj > 0) {
                    int nbDeclareCoequipier = Math.min(nbCoequipierPossedeObj, (nbExemplairesAUtiliser - nbDeclaree) - nbDejaUtilise);
                    coequipier.retirerPlusieursObjetsSuiteAUtilisation(partie, objUtilise, nbDeclareCoequipier, tourUtilisation, idJoueur);
                    coequipier.idVersionListeObjet++;
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(coequipier);
                    nbDejaUtilise += nbDeclareCoequipier;
                }
            }
        }

        // On met à jour le nombre d'utilisations de l'objet
        joueur = this;
        if (idJoueur != getId()) {
            joueur = partie.joueurDepuisId(idJoueur);
        }

        for (NombreUtilObjetsJoueur val : joueur.listeNombreUtilObjetsJoueur) {
            if (val.typeObjet == objUtilise) {
                noj = val;
                break;
            }
        }

        // Records only this player's own copies. Team-mates' recursive calls add their parts on
        // the same user, so in the example above the user's count grows by 1 + 1 + 1 = 3.
        if (noj == null) {
            noj = new NombreUtilObjetsJoueur(joueur, objUtilise, nbDeclaree, tourUtilisation);
            joueur.listeNombreUtilObjetsJoueur.add(noj);
        }
        else {
            noj.incrementerNbUtils(nbDeclaree, tourUtilisation);
        }
        DonneesASauvegarder.getInstance().setListeNombreUtilObjetsJoueur(noj);
    }

    /**
     * Turn of the last use of that type, or -1 when it was never used.
     */
    public int tourDerniereUtilisationObjet(Objet.TypeObjet objUtilise) {
        NombreUtilObjetsJoueur noj = null;
        for (NombreUtilObjetsJoueur val : listeNombreUtilObjetsJoueur) {
            if (val.typeObjet == objUtilise) {
                noj = val;
                break;
            }
        }

        if (noj != null) {
            return noj.getNumTourDerniereUtilisation();
        }

        return -1;
    }

    /**
     * Resets the last-use turn without touching the use count, and queues the entry for saving; it
     * does nothing if the type was never used.
     */
    public void resetTourDerniereUtilisationObjet(Objet.TypeObjet objUtilise) {
        NombreUtilObjetsJoueur noj = null;
        for (NombreUtilObjetsJoueur val : listeNombreUtilObjetsJoueur) {
            if (val.typeObjet == objUtilise) {
                noj = val;
                break;
            }
        }

        if (noj != null) {
            noj.resetNumTourDerniereUtilisation();
            DonneesASauvegarder.getInstance().setListeNombreUtilObjetsJoueur(noj);
        }
    }

    public void incrementerNombreChutesTrous() {
        ++nbChutesTrous;
    }

    /**
     * Deletes each object from its box under the lock, then empties the relation. The list version
     * is not raised here.
     */
    public void supprimerTousLesObjetsDuJoueurEtDeLaBox() {
        List<Objet> objASupprimer = new ArrayList<>();
        synchronized (listeObjetsMutex) {
            for (Objet o : listeObjets) {
                objASupprimer.add(o);
                Objet.getBox().remove(o);
            }
            listeObjets.removeAll(objASupprimer);
        }
    }

    /**
     * Deletes the use-count entries from their box and then empties the relation.
     */
    public void supprimerToutesLesNombreUtilObjetJoueurDuJoueurEtDeLaBox() {
        List<NombreUtilObjetsJoueur> nuojASupprimer = new ArrayList<>();
        for (NombreUtilObjetsJoueur nuoj : listeNombreUtilObjetsJoueur) {
            nuojASupprimer.add(nuoj);
            NombreUtilObjetsJoueur.getBox().remove(nuojASupprimer);
        }
        listeNombreUtilObjetsJoueur.removeAll(nuojASupprimer);
    }

    /**
     * Picks an object to give up or keep. The first eligible object is the candidate, and a
     * strictly rarer one replaces it. At equal or lower rarity it is replaced only to swap
     * profile: Offensif and Equilibre profiles move from a Defensif to an Offensif object, Rapide
     * and Offensif_Bon the reverse, and other profiles keep the candidate. Null when nothing is
     * eligible.
     */
    public Objet getObjetStandardLePlusRare(ProfilPersonnage profil, int versionDeJeu) {
        Objet objetLePlusRare = null;
        synchronized (listeObjetsMutex) {
            for (Objet obj : listeObjets) {
                // Les objets spéciaux ne sont ignorés qu'après la V33
                if (obj.getTypeObjet().special && versionDeJeu > VersionsMoteurDeJeu.VersionsMoteur.V33.getId()) {
                    continue;
                }
                boolean garde = true;
                if ((objetLePlusRare != null) && (obj.getTypeObjet().getRarete() <= objetLePlusRare.getTypeObjet().getRarete())) {
                    // A rareté inférieure ou égale, on ne remplace que par un objet plus adapté au profil
                    switch (profil) {
                        case Offensif:
                        case Equilibre: garde = (objetLePlusRare.getTypeObjet().getProfilObjet().equals(Objet.ProfilObjet.Defensif) &&
                                obj.getTypeObjet().getProfilObjet().equals(Objet.ProfilObjet.Offensif)); break;
                        case Rapide:
                        case Offensif_Bon: garde = (objetLePlusRare.getTypeObjet().getProfilObjet().equals(Objet.ProfilObjet.Offensif) &&
                                obj.getTypeObjet().getProfilObjet().equals(Objet.ProfilObjet.Defensif)); break;
                        default: garde = false;
                    }
                }
                if (garde) {
                    objetLePlusRare = obj;
                }
            }
        }

        return objetLePlusRare;
    }
    /**
     * Mirror of getObjetStandardLePlusRare: a strictly more common object replaces the candidate,
     * and at equal or higher rarity only the same profile swaps apply.
     */
    public Objet getObjetStandardLeMoinsRare(ProfilPersonnage profil, int versionDeJeu) {
        Objet objetLePlusCommun = null;
        synchronized (listeObjetsMutex) {
            for (Objet obj : listeObjets) {
                // Les objets spéciaux ne sont ignorés qu'après la V33
                if (obj.getTypeObjet().special && versionDeJeu > VersionsMoteurDeJeu.VersionsMoteur.V33.getId()) {
                    continue;
                }
                boolean garde = true;
                if ((objetLePlusCommun != null) && (obj.getTypeObjet().getRarete() >= objetLePlusCommun.getTypeObjet().getRarete())) {
                    // A rareté supérieure ou égale, on ne remplace que par un objet plus adapté au profil
                    switch (profil) {
                        case Offensif:
                        case Equilibre: garde = (objetLePlusCommun.getTypeObjet().getProfilObjet().equals(Objet.ProfilObjet.Defensif) &&
                                obj.getTypeObjet().getProfilObjet().equals(Objet.ProfilObjet.Offensif)); break;
                        case Rapide:
                        case Offensif_Bon: garde = (objetLePlusCommun.getTypeObjet().getProfilObjet().equals(Objet.ProfilObjet.Offensif) &&
                                obj.getTypeObjet().getProfilObjet().equals(Objet.ProfilObjet.Defensif)); break;
                        default: garde = false;
                    }
                }
                if (garde) {
                    objetLePlusCommun = obj;
                }
            }
        }

        return objetLePlusCommun;
    }
    /**
     * Counts the non-special objects for every version.
     */
    public int compterLesObjetsStandards() {
        int cpt = 0;
        synchronized (listeObjetsMutex) {
            for (Objet obj : listeObjets) {
                if (!obj.getTypeObjet().isSpecial())
                    cpt++;
            }
        }

        return cpt;

    }
    /**
     * Counts active objects. Up to V10 every one counts; later, the ones the character ignores for
     * the game's version are left out.
     */
    public int compterObjetsActifs() {
        int cpt = 0;
        synchronized (listeObjetsMutex) {
            for (Objet obj : listeObjets) {
                if (obj.getTypeObjet().genreObjet == Objet.GenreObjet.Actif &&
                        ((stickyPartie.getTarget().getMoteurVersion() <= VersionsMoteurDeJeu.VersionsMoteur.V10.getId()) ||
                                !getPersonnage().objetActifEstIgnore(stickyPartie.getTarget().getMoteurVersion(), obj.getTypeObjet())))
                cpt++;
            }
        }

        return cpt;
    }

    /**
     * Counts own copies of a type and, if asked, the team-mate copies visible through
     * objetsDesCoequipiers.
     */
    synchronized public int compterObjet(StickyPartie partie, Objet.TypeObjet obj, boolean avecObjetsCoequipiers) {
        int nbObjets = 0;
        synchronized (listeObjetsMutex) {
            for (Objet objet : listeObjets) {
                if (objet.getTypeObjet().equals(obj)) {
                    nbObjets++;
                }
            }
        }
        if (avecObjetsCoequipiers) {
            for (Objet objet : objetsDesCoequipiers(partie)) {
                if (objet.getTypeObjet().equals(obj)) {
                    nbObjets++;
                }
            }
        }
        return nbObjets;
    }

    /**
     * From V55 each combat win also adds a chalice level for a PorteurDeCaliceDeSang.
     */
    public void incrementerNbVictoiresEnCombat() {
        ++nbVictoiresEnCombat;
        if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V55.getId()) {
            if (getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.PorteurDeCaliceDeSang)) {
                incrementerNiveauCaliceDeSang();
            }
        }
    }

    public int getNombreTours() {
        return nombreTours;
    }

    public void incrementerNombresTours(int incr) {
        nombreTours += incr;
    }

    public SPoint getPositionSurPlateau() {
        return positionSurPlateau;
    }

    public void setPositionSurPlateau(SPoint positionSurPlateau) {
        this.positionSurPlateau = positionSurPlateau;
    }

    /**
     * Sums the points of each sub-score the character is entitled to in the game's version; a
     * player without a team is scored with the evaluation set.
     */
    public int getScore() {
        int score = 0;
        int version = stickyPartie.getTarget().getMoteurVersion();
        boolean evaluation = getEquipe() == -1;
        for (SousScoreJoueur sousScore : SousScoreJoueur.values()) {
            if (SousScoreJoueur.joueurPossedeSousScore(sousScore, getPersonnage(), evaluation, version)) {
                android.util.Pair<Integer, Integer> tabDetailsScore = detailsSousScore(sousScore);
                score += tabDetailsScore.second;
            }
        }

        return score;
    }

    /**
     * JSON with one {nb, score} object per entitled sub-score, keyed by the enum name, plus the
     * total under "score".
     */
    public JSONObject getDetailsScore() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        int version = stickyPartie.getTarget().getMoteurVersion();
        boolean evaluation = getEquipe() == -1;
        for (SousScoreJoueur sousScore : SousScoreJoueur.values()) {
            if (SousScoreJoueur.joueurPossedeSousScore(sousScore, getPersonnage(), evaluation, version)) {
                android.util.Pair<Integer, Integer> detailSousScore = detailsSousScore(sousScore);
                JSONObject sjo = new JSONObject();
                sjo.put("nb", detailSousScore.first);
                sjo.put("score", detailSousScore.second);
                jsonObj.put(sousScore.name(), sjo);
            }
        }
        jsonObj.put("score", getScore());

        return jsonObj;
    }

    /**
     * One boolean per chalice level, keys niv_1 to niv_5, true only for the value 1L.
     */
    public JSONObject getDetailsCaliceDeSang() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (int i = 1; i <= deblocageNiveauxCaliceDeSang.size(); i++) {
            Long debloque = deblocageNiveauxCaliceDeSang.get(i - 1);
            jsonObject.put("niv_" + i, debloque == 1L);
        }

        return jsonObject;
    }

    /**
     *
     * @param sousScore : le sousScore à récupérer
     * @return Pair<Integer, Integer> first = nombre, second = score.
     */
    private android.util.Pair<Integer, Integer> detailsSousScore(SousScoreJoueur sousScore) {
        android.util.Pair<Integer, Integer> détailScore = null;
        switch (sousScore) {
            case CasesParcourues: {
                // nombreTours * nbLignes + positionY
                int nbLignes = stickyPartie.getTarget().getNbLignes();
                détailScore = new android.util.Pair<>(nombreTours * nbLignes + getPositionSurPlateau().getY(),
                        nombreTours * nbLignes + getPositionSurPlateau().getY());
            }
            break;
            case BonusToursDePiste: {
                // nombreTours * SousScoreJoueur.getCoefSousScoreJoueur(BonusToursDePiste)
                détailScore = new android.util.Pair<>(nombreTours, nombreTours * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusToursDePiste, versionMoteur));
            }
            break;
            case VictoiresCombat: {
                // nbVictoiresEnCombat
                détailScore = new android.util.Pair<>(nbVictoiresEnCombat, nbVictoiresEnCombat * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.VictoiresCombat, versionMoteur));
            }
            break;
            case MalusBouclier: {
                // nbBoucliersUtilises
                int nbBoucliersUtilises = nbBoucliersUtilises();
                détailScore = new android.util.Pair<>(nbBoucliersUtilises, (nbBoucliersUtilises) * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusBouclier, versionMoteur));
            }
            break;
            case MalusTrous: {
                // nbChutesTrous
                détailScore = new android.util.Pair<>(nbChutesTrous, nbChutesTrous * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusTrous, versionMoteur));
            }
            break;
            case PetitsChocs: {
                // nbPetitsChocsInfliges
                détailScore = new android.util.Pair<>(nbPetitsChocsInfliges, nbPetitsChocsInfliges * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.PetitsChocs, versionMoteur));
            }
            break;
            case GrosChocs: {
                // nbGrosChocsInfliges
                détailScore = new android.util.Pair<>(nbGrosChocsInfliges, nbGrosChocsInfliges * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.GrosChocs, versionMoteur));
            }
            break;
            case Eclairs: {
                // nbReculsEclairInfliges
                détailScore = new android.util.Pair<>(nbReculsEclairInfliges, nbReculsEclairInfliges * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.Eclairs, versionMoteur));
            }
            break;
            case Pestiferation: {
                // nbPestiferations
                détailScore = new android.util.Pair<>(nbPestiferations, nbPestiferations * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.Pestiferation, versionMoteur));
            }
            break;
            case MalusVolsRates: {
                // nbVolsRates
                détailScore = new android.util.Pair<>(nbVolsRates, nbVolsRates * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusVolsRates, versionMoteur));
            }
            break;
            case EtoilesDeLancer: {
                // nbImpactsEtoilesDeLancer
                détailScore = new android.util.Pair<>(nbImpactsEtoilesDeLancer, nbImpactsEtoilesDeLancer * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.EtoilesDeLancer, versionMoteur));
            }
            break;
            case BonusFinDePartie: {
                détailScore = new android.util.Pair<>(bonusFinDePartie ? 1 : 0, bonusFinDePartie ? SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusFinDePartie, versionMoteur) : 0);
            }
            break;
            case Morsure: {
                // nbMorsuresInfligees
                détailScore = new android.util.Pair<>(nbMorsuresInfligees, nbMorsuresInfligees * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.Morsure, versionMoteur));
            }
            break;
            case Empoisonnement: {
                // nbEmpoisonnementsInfliges
                détailScore = new android.util.Pair<>(nbEmpoisonnementsInfliges, nbEmpoisonnementsInfliges * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.Empoisonnement, versionMoteur));
            }
            break;
            case Encrottage: {
                // nbEncrottagesInfliges
                détailScore = new android.util.Pair<>(nbEncrottagesInfliges, nbEncrottagesInfliges* SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.Encrottage, versionMoteur));
            }
            break;
            case RemplissageCaliceDeSang: {
                // niveauCaliceDeSang
                détailScore = new android.util.Pair<>(niveauCaliceDeSang, niveauCaliceDeSang * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.RemplissageCaliceDeSang, versionMoteur));
            }
            break;
            // Sub-scores without a case here count as (0, 0).
            default:
                détailScore = new android.util.Pair<>(0, 0);
                break;
        }
        return détailScore;
    }

    public android.util.Pair<Integer, Integer> getSousScore(SousScoreJoueur sousScore) {
        int version = stickyPartie.getTarget().getMoteurVersion();
        boolean evaluation = getEquipe() == -1;
        if (SousScoreJoueur.joueurPossedeSousScore(sousScore, getPersonnage(), evaluation, version)) {
            return detailsSousScore(sousScore);
        }
        else {
            return new android.util.Pair<Integer, Integer>(0, 0);
        }
    }

    /**
     * True as soon as any sub-score has a nonzero count, whether or not the character is entitled
     * to it.
     */
    private boolean detailsScoreExistent() {
        boolean touchageZero = false;
        for (SousScoreJoueur sousScore : SousScoreJoueur.values()) {
            android.util.Pair<Integer, Integer> details = detailsSousScore(sousScore);
            if (details.first != 0) {
                touchageZero = true;
                break;
            }
        }

        return touchageZero;
    }

    /**
     * Use count of the first Klaxon entry, or 0 when the Klaxon was never used.
     */
    private int nbBoucliersUtilises() {
        int nbBoucliersUtilises = 0;
        for (int i = 0 ; i < listeNombreUtilObjetsJoueur.size() ; i++) {
            NombreUtilObjetsJoueur nouCourant = listeNombreUtilObjetsJoueur.get(i);
            if (nouCourant.typeObjet == Objet.TypeObjet.Klaxon) {
                nbBoucliersUtilises = nouCourant.nombreUtilisations;
                break;
            }
        }

        return nbBoucliersUtilises;
    }

    /**
     * Names the scroll only when exactly one known scroll was used. For several scrolls or one
     * unknown id the result is the empty string.
     */
    public String detailsParchemins(Context context) {
        String details = "";
        if (listeParchemins.isEmpty()) {
            details = String.format(context.getResources().getString(R.string.partie_en_cours_details_parchemin_joueur_aucun_utilise),
                    getNom());
        }
        else if (listeParchemins.size() == 1 && InfosParchemins.getFromId(listeParchemins.get(0)) != null) {
            String parcheminNom = context.getResources().getString(InfosParchemins.getFromId(listeParchemins.get(0)).getResIdNom());
            details = String.format(context.getResources().getString(R.string.partie_en_cours_details_parchemin_joueur),
                    getNom(),
                    parcheminNom);
        }

        return details;
    }

    /**
     * Player header with the total, then one formatted line per entitled sub-score with a nonzero
     * count, or a zero-points line when no count is nonzero. The block always ends with an HTML
     * line break.
     */
    public List<String> detailsScores(Context context) {
        List<String> details = new ArrayList<>();
        if (detailsScoreExistent()) {
            // Header
            details.add(String.format(context.getResources().getString(R.string.partie_en_cours_details_score_joueur),
                    getNom(), getScore()));

            // Détails du score affiché uniquement si le sous score est utilisé dans cette version de moteur de jeu
            boolean evaluation = equipe == -1;
            for (SousScoreJoueur sousScore : SousScoreJoueur.values()) {
                if (SousScoreJoueur.joueurPossedeSousScore(sousScore, getPersonnage(), evaluation, versionMoteur)) {
                    android.util.Pair<Integer, Integer> detailSousScore = detailsSousScore(sousScore);
                    if (detailSousScore.first != 0) {
                        String label = context.getResources().getString(sousScore.getResId());
                        label = String.format(label, detailSousScore.first, detailSousScore.second);
                        details.add(label);
                    }
                }
            }
        }
        else {
            details.add(String.format(context.getResources().getString(R.string.partie_en_cours_details_score_joueur_zero_points),
                    getNom()));
        }

        // Saut de ligne à la fin du bloc joueur
        details.add("<br/>");

        return details;
    }

    /**
     * Same selection as detailsScores as plain text for logging; the result is empty when no count
     * is nonzero.
     */
    public String detailsScoresPourLOG(Context context) {
        String details = "";
        if (detailsScoreExistent()) {
            // Header
            details +=  "total: " + getScore() + ", ";

            // Détails du score affiché uniquement si le sous score est utilisé dans cette version de moteur de jeu
            boolean evaluation = equipe == -1;
            for (SousScoreJoueur sousScore : SousScoreJoueur.values()) {
                if (SousScoreJoueur.joueurPossedeSousScore(sousScore, getPersonnage(), evaluation, versionMoteur)) {
                    android.util.Pair<Integer, Integer> detailSousScore = detailsSousScore(sousScore);
                    if (detailSousScore.first != 0) {
                        details += context.getResources().getString(sousScore.getResId()) + ": ";
                        details += "(" + detailSousScore.first + ") " + detailSousScore.second + ", ";
                    }
                }
            }
        }

        return details;
    }

    public List<String> detailsScoreEquipe(Context context, AbstractScoreEquipe scoreEquipe) {
        return scoreEquipe.detailsScoreEquipe(context, stickyPartie.getTarget(), versionMoteur);
    }

    /**
     * The score that compareTo uses while compareSurScoresSimules is on.
     */
    public int getScoreSimule() {
        return getScore() + bonusMalusScoreSimule;
    }
    public int getBonusMalusScoreSimule() {
        return bonusMalusScoreSimule;
    }

    /**
     * Set only by setBonusFinDePartie; it makes the BonusFinDePartie sub-score count once.
     */
    boolean bonusFinDePartie = false;

    /**
     * Same scheme as SexeConverter: null stays null and an unmatched stored value loads as
     * Unknown.
     */
    public static class EtatDsLeTourConverter implements PropertyConverter<Joueur.EtatDsLeTour, Integer> {
        @Override
        public Joueur.EtatDsLeTour convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }

            for (Joueur.EtatDsLeTour type : Joueur.EtatDsLeTour.values()) {
                if (type.id == databaseValue) {
                    return type;
                }
            }

            return Joueur.EtatDsLeTour.Unknown;
        }

        @Override
        public Integer convertToDatabaseValue(Joueur.EtatDsLeTour entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }

    /**
     * The ints are the stored values, so existing numbers must stay fixed for saved players to
     * load correctly.
     */
    public enum EtatDsLeTour {
        AJoue(0),
        NAPasJoue(1),
        Unknown(2);

        int id;
        EtatDsLeTour(int _id) {
            id = _id;
        }
    }

    public void setEtatDsLeTour(EtatDsLeTour e) { this.etatDsLeTour = e; }
    public EtatDsLeTour getEtatDsLeTour() { return this.etatDsLeTour; }
    public void setaDejaJoue() { this.aDejaJoue = true; }
    public boolean isaDejaJoue() {return this.aDejaJoue; }

    /**
     * Poisoning does not stack: it only applies when the count is 0 and then returns true;
     * otherwise the count is left as it is and the result is false.
     */
    public boolean empoisonner(int empoisonnement) {
        if(this.empoisonnement == 0) {
            this.empoisonnement = empoisonnement;
            return true;
        }
        else return false;
    }

    public boolean peutEtreEmpoisonne() { return this.empoisonnement == 0; }
    public boolean estEmpoisonne() { return this.empoisonnement > 0; }
    public void reduireEmpoisonnement() {
        if(this.empoisonnement > 0) --this.empoisonnement;
    }

    /**
     * The list may be null after a load, so it is created here before the lookup.
     */
    public boolean caseObstacleDejaSubie(CaseObstacle caseObstacle) {
        if (idsCaseObstaclesSubies == null) {
            idsCaseObstaclesSubies = new ArrayList<>();
        }

        return idsCaseObstaclesSubies.contains(caseObstacle.getId());
    }

    /**
     * Records each cell id once, so hitting the same obstacle cell again adds nothing.
     */
    public void caseObstacleSubie(CaseObstacle caseObstacle) {
        if (idsCaseObstaclesSubies == null) {
            idsCaseObstaclesSubies = new ArrayList<>();
        }
        if (!idsCaseObstaclesSubies.contains(caseObstacle.getId())) {
            idsCaseObstaclesSubies.add(caseObstacle.getId());
        }
    }

    public void resetCasesObstaclesSubies() {
        if (idsCaseObstaclesSubies == null) {
            idsCaseObstaclesSubies = new ArrayList<>();
        }
        idsCaseObstaclesSubies.clear();
    }

    public List<Long> getIdsCaseObstaclesSubies() {
        if (idsCaseObstaclesSubies == null) {
            idsCaseObstaclesSubies = new ArrayList<>();
        }

        return Collections.unmodifiableList(idsCaseObstaclesSubies);
    }

    /**
     * Ascending order. From V30: score, laps, Y position, the weighted penalty sum (holes,
     * shields, failed thefts), gros chocs, petits chocs, combat wins, then first-turn position.
     * Before V30: score, then number of owned objects, else 0. Equal scores of 40 with 2 laps
     * against 1 give a positive result, so this player sorts after.
     */
    @Override
    public int compareTo(Joueur joueur) {
        int score1 = !compareSurScoresSimules ? getScore() : getScoreSimule(),
            score2 = !compareSurScoresSimules ? joueur.getScore() : joueur.getScoreSimule();

        if (stickyPartie.getTarget().getMoteurVersion() >= VersionsMoteurDeJeu.VersionsMoteur.V30.getId()) {
            if (score1 != score2) {
                return score1 - score2;
            }

            if (nombreTours != joueur.nombreTours) {
                return nombreTours - joueur.nombreTours;
            }

            if (getPositionSurPlateau().getY() != joueur.getPositionSurPlateau().getY()) {
                // On récupère les positions Y des joueurs à égalité
                return getPositionSurPlateau().getY() - joueur.getPositionSurPlateau().getY();
            }

            // Penalties are weighted with the same coefficients as their sub-scores so the
            // tie-break matches how they count in the score.
            int malus = nbChutesTrous * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusTrous, versionMoteur)
                    + nbBoucliersUtilises() * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusBouclier, versionMoteur)
                    + nbVolsRates * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusVolsRates, versionMoteur);
            int malusJoueur = joueur.nbChutesTrous * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusTrous, versionMoteur)
                    + joueur.nbBoucliersUtilises() * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusBouclier, versionMoteur)
                    + joueur.nbVolsRates * SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.MalusVolsRates, versionMoteur);
            if (malus != malusJoueur) {
                return malus - malusJoueur;
            }

            if (nbGrosChocsInfliges != joueur.nbGrosChocsInfliges) {
                return nbGrosChocsInfliges - joueur.nbGrosChocsInfliges;
            }

            if (nbPetitsChocsInfliges != joueur.nbPetitsChocsInfliges) {
                return nbPetitsChocsInfliges - joueur.nbPetitsChocsInfliges;
            }

            if (nbVictoiresEnCombat != joueur.nbVictoiresEnCombat) {
                return nbVictoiresEnCombat - joueur.nbVictoiresEnCombat;
            }

            return positionPremierTourDeJeu - joueur.positionPremierTourDeJeu;
        }
        else {
            if (score1 > score2) {
                return 1;
            } else if (score1 < score2) {
                return -1;
            } else {
                // On teste le nombre d'objets
                synchronized (listeObjetsMutex) {
                    // Compares own object count with a copy of the other player's list, taken
                    // under the other player's lock while this one's is held.
                    if (listeObjets.size() > joueur.getListeObjets(null, false).size()) {
                        return 1;
                    } else if (listeObjets.size() < joueur.getListeObjets(null, false).size()) {
                        return -1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Identity is the database id alone, so two players not yet put both have id 0 and compare
     * equal.
     */
    @Override
    public boolean equals(Object object)
    {
        return (object instanceof Joueur && ((Joueur) object).getId() == this.getId());
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();

        res.append("Joueur ").append(nom).append(" : id ").append(id).append(" ; SPid : ").append(stickyPartieId).append(" ; sexe : ").append(sexe).append("\n");
        res.append("       Nb tours : ").append(nombreTours).append(" ; nb vict cb : ").append(nbVictoiresEnCombat).append("\n");
        if (positionSurPlateau != null) {
            res.append("       Pos : ").append(positionSurPlateau.toString()).append("\n");
        }
        else {
            res.append("       Pos : null\n");
        }
        res.append("       Obj : ");
        synchronized (listeObjetsMutex) {
            for (Objet obj : listeObjets) {
                res.append("        - ").append(obj.toString()).append("\n");
            }
        }
        res.append("       Util obj : ");
        for (NombreUtilObjetsJoueur nouj : listeNombreUtilObjetsJoueur) {
            res.append("        - ").append(nouj.toString()).append("\n");
        }

        res.append("       Id ver list obj : ").append(idVersionListeObjet).append("\n");
        res.append("\n");

        return res.toString();
    }

    /**
     * Fixed value of 1, independent of the character; the speed used in play comes from
     * getVitesse(int).
     */
    @Deprecated
    public int getVitesse() {
        return 1;
    }
}
