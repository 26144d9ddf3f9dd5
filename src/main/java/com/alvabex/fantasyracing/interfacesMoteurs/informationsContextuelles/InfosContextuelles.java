/*
 * Holds one contextual-information record for a game, stored with ObjectBox. The record is a type
 * from TypeInformationsContextuelle plus a flat list of longs whose layout depends on which
 * constructor built it, linked to a StickyPartie by id. It can also hold tooltips as two parallel
 * lists, one of positions and one of type ids. Every constructor first creates the shared static
 * box if needed, then fills the list in a fixed order and sets the type. Records sort by the
 * priority of their type, compare equal on list and type, and export to JSON. Lists are persisted
 * as strings and the type as its integer id, through converters.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.TypeInfobulle;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class InfosContextuelles implements Comparable<InfosContextuelles> {

    // Enums contenant les informations transmises dans les colonnes
    public enum TypeInformationsContextuelle {
        /**
         * Each constant takes three values: the id that is persisted through
         * TypeInformationsContextuelleConverter, the priority used by compareTo, and a flag. Ids
         * must stay unique because the converter returns the first match; for example, a stored 3
         * reads back as DetailsEquipe.
         */
        Combat(0, 100, true),
        DetailsJoueurs(1, 90, false),
        DetailsObstacle(2, 25, true),
        DetailsEquipe(3, 5, false),
        PiecesNecessairesPourAvancer(4, 15, true),
        PiegeADoubleDetente(5, 35, true),
        ActionBiberonBiere(6, 15, true),
        Pestiferation(7, 30, true),
        Infection(8, 30, true),
        AimeLesCadeaux(9, 30, true),
        ActionCrotte(10, 15, true),
        DetailsPiegeOuCrotte(11, 30, true);


        private final int id;
        private final int priorite;
        private final boolean peutEtreMasquee;

        TypeInformationsContextuelle(int id, int priorite, boolean peutEtreMasquee) {
            this.id = id;
            this.priorite = priorite;
            this.peutEtreMasquee = peutEtreMasquee;
        }

        public int getId() {
            return this.id;
        }

        public int getPriorite() {
            return this.priorite;
        }

        public boolean isPeutEtreMasquee() {
            return this.peutEtreMasquee;
        }
    }

    public enum TypesCombats {
        Standard(0),
        AttaqueDsLeDos(1),
        AttaqueDeMorsure(2),
        AttaqueEmpoisonnee(3),
        AttaqueInit(4);

        private final int id;
        TypesCombats(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
        /**
         * Maps 0 to 4 back to the constants, using the same values that getId returns. Any other
         * id throws a RuntimeException.
         */
        public static TypesCombats fromId(int id) {
            switch (id) {
                case 0:
                    return Standard;
                case 1:
                    return AttaqueDsLeDos;
                case 2:
                    return AttaqueDeMorsure;
                case 3:
                    return AttaqueEmpoisonnee;
                case 4:
                    return AttaqueInit;
                default:
                    throw new RuntimeException("InfosContextuelles.TypesCombats::fromId() - id inconnu : " + id);
            }
        }
    }

    /**
     * Filled in by the cursor with the id assigned on put.
     */
    @Id public long id;

    /**
     * Set by InfosContextuellesCursor.attachEntity after a put. It is transient, so it is never
     * persisted.
     */
    @Transient transient BoxStore __boxStore;


    /**
     * Stored column behind the stickyPartie ToOne. The constructors link the record through
     * setTargetId rather than by writing here.
     */
    long stickyPartieId;
    ToOne<StickyPartie> stickyPartie = new ToOne<>(this, InfosContextuelles_.stickyPartie);
    public ToOne<CaseSelectionnableInformations> caseSelectionnableInformations = new ToOne<>(this, InfosContextuelles_.caseSelectionnableInformations);

    @Convert(converter = ListLongConverter.class, dbType = String.class)
    List<Long> listeInformations;

    @Convert(converter = TypeInformationsContextuelleConverter.class, dbType = Integer.class)
    TypeInformationsContextuelle typeInformations;

    /**
     * Parallel to listePositionsInfobulle: index i holds the TypeInfobulle id of the tooltip at
     * position i. Both lists stay null until the first addInfobulles call.
     */
    @Convert(converter = ListLongConverter.class, dbType = String.class)
    List<Long> listeTypeInfobulle;

    @Convert(converter = ResultatStepJeu.ListSPointPropertyConverter.class, dbType = String.class)
    List<SPoint> listePositionsInfobulle;

    // ==============================================================================================


    private static Box<InfosContextuelles> infosContextuellesBox;

    /**
     * Creates the shared box on first use, so any constructed instance guarantees that getBox has
     * a box ready.
     */
    private void init() {
        if (infosContextuellesBox == null) {
            creerBox();
        }
    }

    private static void creerBox() {
        infosContextuellesBox = ObjectBox.get().boxFor(InfosContextuelles.class);
    }

    public static Box<InfosContextuelles> getBox() {
        if (infosContextuellesBox == null) {
            creerBox();
        }

        return infosContextuellesBox;
    }

    /**
     * Leaves typeInformations null and listeInformations empty. compareTo, equals-based sorting
     * and toJSON all read typeInformations, so it must be set before they are used.
     */
    public InfosContextuelles() {
        super();
        init();
        this.listeInformations = new ArrayList<>();
    }

    // Création de l'objet pour le cas des combats
    public InfosContextuelles(long idStickyPartie, long idVieJoueur, long idVieJoueurSurligne, long idVieMaxJoueur, long idPmJoueur, long idVieEnnemi, long idVieEnnemiSurligne, long idVieMaxEnnemi, TypesCombats typesCombats, long idJetMagieJoueurATK, long idJetMagieEnnemiDEF, long jetATKProjectile, long jetDEFProjectile, long puissanceProjectile) {
        super();
        init();

        stickyPartie.setTargetId(idStickyPartie);

        // The combat layout has 13 entries: joueur life, highlighted life, max life and PM at 0 to
        // 3, ennemi life, highlighted life and max life at 4 to 6, the combat type at 7, then the
        // magic and projectile values at 8 to 12.
        listeInformations = new ArrayList<>();
        listeInformations.add(idVieJoueur);
        listeInformations.add(idVieJoueurSurligne);
        listeInformations.add(idVieMaxJoueur);
        listeInformations.add(idPmJoueur);
        listeInformations.add(idVieEnnemi);
        listeInformations.add(idVieEnnemiSurligne);
        listeInformations.add(idVieMaxEnnemi);
        // Stored as the TypesCombats id so that fromId can read it back; for example,
        // AttaqueDeMorsure becomes 2L.
        listeInformations.add((long)typesCombats.getId());
        listeInformations.add(idJetMagieJoueurATK);
        listeInformations.add(idJetMagieEnnemiDEF);
        listeInformations.add(jetATKProjectile);
        listeInformations.add(jetDEFProjectile);
        listeInformations.add(puissanceProjectile);

        typeInformations = TypeInformationsContextuelle.Combat;
    }

    // Création de l'objet pour le cas des détails des joueurs
    public InfosContextuelles(long idStickyPartie, long idPartie, List<Long> idJoueurs) {
        super();
        init();

        stickyPartie.setTargetId(idStickyPartie);

        listeInformations = new ArrayList<>();
        // Index 0 holds the partie id, followed by the joueur ids in the given order, so the size
        // is 1 + idJoueurs.size().
        listeInformations.add(idPartie);
        listeInformations.addAll(idJoueurs);

        typeInformations = TypeInformationsContextuelle.DetailsJoueurs;
    }

    // Création de l'objet pour le cas des détails de l'équipe
    public InfosContextuelles(long idStickyPartie, long idJoueur, long idPointsDeVie, long idPointsActionNetPartie, long idPointsDeForce, long idPointsDeMagie, long idIncantations, long idTalents) {
        super();
        init();

        stickyPartie.setTargetId(idStickyPartie);

        listeInformations = new ArrayList<>();
        // This 7-entry layout and the 9-entry one in the next constructor are both tagged
        // DetailsEquipe. Only the list size tells them apart.
        listeInformations.add(idJoueur);
        listeInformations.add(idPointsDeVie);
        listeInformations.add(idPointsActionNetPartie);
        listeInformations.add(idPointsDeForce);
        listeInformations.add(idPointsDeMagie);
        listeInformations.add(idIncantations);
        listeInformations.add(idTalents);

        typeInformations = TypeInformationsContextuelle.DetailsEquipe;
    }

    public InfosContextuelles(long idStickyPartie, long idJoueur, long idPointsDeVie, long idPointsActionNetPartie, long idPointsDeForce, long idPointsDeMagie, long maxInfection, long infection, long maitriseVenins, long maitriseIncant) {
        super();
        init();

        stickyPartie.setTargetId(idStickyPartie);

        listeInformations = new ArrayList<>();
        // The first five entries match the 7-entry layout, and indexes 5 to 8 hold the infection
        // and mastery values.
        listeInformations.add(idJoueur);
        listeInformations.add(idPointsDeVie);
        listeInformations.add(idPointsActionNetPartie);
        listeInformations.add(idPointsDeForce);
        listeInformations.add(idPointsDeMagie);
        listeInformations.add(maxInfection);
        listeInformations.add(infection);
        listeInformations.add(maitriseVenins);
        listeInformations.add(maitriseIncant);

        typeInformations = TypeInformationsContextuelle.DetailsEquipe;
    }

    // Création de l'objet pour un type d'informations donné
    public InfosContextuelles(long idStickyPartie, TypeInformationsContextuelle typeInformations, List<Long> idsInfos) {
        super();
        init();

        stickyPartie.setTargetId(idStickyPartie);

        listeInformations = new ArrayList<>();
        // The caller's ids are copied into a new list, so later changes to idsInfos do not affect
        // this record. The type is whatever the caller passes.
        listeInformations.addAll(idsInfos);

        this.typeInformations = typeInformations;
    }

    // Création de l'objet pour le cas des obstacles
    public InfosContextuelles(long idStickyPartie, long idObstacle, SPoint positionCaseObjet) {
        super();
        init();

        stickyPartie.setTargetId(idStickyPartie);

        listeInformations = new ArrayList<>();
        // The obstacle layout is the id, a fixed 0 at index 1, then the case x and y at indexes 2
        // and 3.
        listeInformations.add(idObstacle);
        listeInformations.add(0L);
        listeInformations.add((long)positionCaseObjet.getX());
        listeInformations.add((long)positionCaseObjet.getY());

        typeInformations = TypeInformationsContextuelle.DetailsObstacle;
    }

    // Crée l'objet de type pestiféré
    public InfosContextuelles(long idStickyPartie, long idType, long idNbTours, long idNbTourContamination, long idMsgAligner) {
        super();
        init();

        stickyPartie.setTargetId(idStickyPartie);

        listeInformations = new ArrayList<>();
        // The Pestiferation layout has 4 entries, in parameter order.
        listeInformations.add(idType);
        listeInformations.add(idNbTours);
        listeInformations.add(idNbTourContamination);
        listeInformations.add(idMsgAligner);

        typeInformations = TypeInformationsContextuelle.Pestiferation;
    }

    // Crée l'objet de type piège ou crotte
    public InfosContextuelles(long idStickyPartie, long idType, SPoint positionCaseCentre, long phase, long degats, boolean enSuspension, boolean declenche, boolean estVisible, boolean encerclement, boolean encerclementEnCours, long force, long puissance, boolean destructible) {
        super();
        init();

        stickyPartie.setTargetId(idStickyPartie);

        listeInformations = new ArrayList<>();
        listeInformations.add(idType);
        // Index 1 is 2 whenever encerclementEnCours is true, whatever enSuspension is. Otherwise
        // it is 1 or 0 from enSuspension. For example, enSuspension true with encerclementEnCours
        // false gives 1.
        if (encerclementEnCours) {
            listeInformations.add(2L);
        }
        else {
            // Vrai : actif
            // Faux : inactif
            listeInformations.add(enSuspension ? 1L : 0L);
        }

        // The remaining indexes are centre x and y at 2 and 3, phase at 4, degats at 5, four flags
        // at 6 to 9, force at 10 and puissance at 11, for 14 entries in total.
        listeInformations.add((long)positionCaseCentre.getX());
        listeInformations.add((long)positionCaseCentre.getY());
        listeInformations.add(phase);
        listeInformations.add(degats);

        // Vrai : déclenché
        // Faux : pas encore déclenché
        listeInformations.add(declenche ? 1L : 0L);
        // Vrai : visible
        // Faux : invisible
        listeInformations.add(estVisible ? 1L : 0L);
        // Vrai : ouvert
        // Faux : fermé
        listeInformations.add(encerclement ? 1L : 0L);
        // Vrai : en cours
        // Faux : pas en cours
        listeInformations.add(encerclementEnCours ? 1L : 0L);

        listeInformations.add(force);
        listeInformations.add(puissance);


        // enSuspension is written again at index 12, so its value is still readable when index 1
        // holds 2.
        listeInformations.add(enSuspension ? 1L : 0L);
        // Vrai : destructible
        // Faux : non destructible
        listeInformations.add(destructible ? 1L : 0L);

        typeInformations = TypeInformationsContextuelle.DetailsPiegeOuCrotte;
    }

    public TypeInformationsContextuelle getTypeInformations() {
        return typeInformations;
    }

    /**
     * Returns the live list rather than a copy. Changing it changes the entity and its equals and
     * hashCode.
     */
    public List<Long> getListeInformations() {
        return listeInformations;
    }

    public ToOne<CaseSelectionnableInformations> getCaseSelectionnableInformations() {
        return caseSelectionnableInformations;
    }


    /**
     * Both lists are created together and appended in step, which keeps them the same length for
     * getListeInfobulles. An empty argument still creates the two empty lists.
     */
    public void addInfobulles(List<Pair<SPoint, TypeInfobulle>> listeInfobulles) {
        if (listePositionsInfobulle == null) {
            listePositionsInfobulle = new ArrayList<>();
            listeTypeInfobulle = new ArrayList<>();
        }

        for (Pair<SPoint, TypeInfobulle> p : listeInfobulles) {
            listePositionsInfobulle.add(p.first);
            listeTypeInfobulle.add((long)p.second.getId());
        }
    }

    public void addInfobulles(SPoint position, TypeInfobulle type) {
        if (listePositionsInfobulle == null) {
            listePositionsInfobulle = new ArrayList<>();
            listeTypeInfobulle = new ArrayList<>();
        }

        listePositionsInfobulle.add(position);
        listeTypeInfobulle.add((long)type.getId());
    }

    /**
     * Rebuilds the pairs by index. Math.toIntExact throws ArithmeticException if a stored type id
     * is outside the int range. The result is empty when no tooltip was ever added.
     */
    public List<Pair<SPoint, TypeInfobulle>> getListeInfobulles() {
        List<Pair<SPoint, TypeInfobulle>> listeInfobulles = new ArrayList<>();

        if (listePositionsInfobulle != null) {
            for (int i = 0; i < listePositionsInfobulle.size(); i++) {
                SPoint position = listePositionsInfobulle.get(i);
                Long indexType = listeTypeInfobulle.get(i);
                listeInfobulles.add(new Pair<>(position, TypeInfobulle.fromId(Math.toIntExact(indexType))));
            }
        }

        return listeInfobulles;
    }

    @Override
    public int compareTo(InfosContextuelles o) {
        if (o == null) {
            return 1;
        }

        // Ordering uses only the type priority. Combat (100) ranks above DetailsEquipe (5), so an
        // ascending sort puts DetailsEquipe first. Types with equal priority, such as
        // ActionBiberonBiere and PiecesNecessairesPourAvancer at 15, compare as 0 even when equals
        // is false.
        if (this.typeInformations.priorite > o.typeInformations.priorite) {
            return 1;
        }
        else if (this.typeInformations.priorite < o.typeInformations.priorite) {
            return -1;
        }
        else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InfosContextuelles that = (InfosContextuelles) o;
        // Ignores the id, the relations and the tooltips. hashCode uses the same two values, which
        // keeps the two methods consistent.
        return getListeInformations().equals(that.getListeInformations()) && getTypeInformations() == that.getTypeInformations();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getListeInformations(), getTypeInformations());
    }

    /**
     * Writes typeInfos as the enum name and info_i for each list entry; an obstacle gives info_0
     * to info_3. Tooltip keys appear only when listeTypeInfobulle is non-null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("typeInfos", typeInformations.name());

            for (int i = 0; i < listeInformations.size(); i++) {
                long info = listeInformations.get(i);
                json.put("info_" + i, info);
            }

            if (listeTypeInfobulle != null) {
                for (int i = 0; i < listeTypeInfobulle.size(); i++) {
                    long info = listeTypeInfobulle.get(i);
                    json.put("infobulle_" + i, info);
                }

                if (listePositionsInfobulle != null) {
                    for (int i = 0; i < listePositionsInfobulle.size(); i++) {
                        SPoint position = listePositionsInfobulle.get(i);
                        json.put("posinfobulle_" + i, position.toStringLight());
                    }
                }
            }
        }
        catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return json;
    }


    public static class TypeInformationsContextuelleConverter implements PropertyConverter<TypeInformationsContextuelle, Integer> {
        @Override
        public TypeInformationsContextuelle convertToEntityProperty(Integer databaseValue) {
            TypeInformationsContextuelle typeInfos = null;
            // Linear scan over the constants. An id that matches none of them falls through to the
            // exception.
            for (TypeInformationsContextuelle ti : TypeInformationsContextuelle.values()) {
                if (ti.getId() == databaseValue) {
                    typeInfos = ti;
                    break;
                }
            }

            if (typeInfos != null) {
                return typeInfos;
            }
            else {
                throw new RuntimeException("TypeInformationsContextuelleConverter : id extrait de la base de données inconnu : " + databaseValue);
            }
        }

        @Override
        public Integer convertToDatabaseValue(TypeInformationsContextuelle entityProperty) {
            // A null type is stored as -1, which no constant uses, so reading that row back
            // throws.
            return (entityProperty != null) ? entityProperty.getId() : -1;
        }
    }
}
