/*
 * Describes one selectable board cell as an ObjectBox entity: its coordinates, the point the
 * selection started from, the kind of selection, the moves that may reach it, the move actually
 * chosen, an optional required object and attached contextual infos. Each constructor first makes
 * sure the shared static Box exists, then builds the relation holders before any target id is set
 * on them. The nested converters turn the move pair, the move list and the selection kind into
 * integer or string columns that ObjectBox can store. toJSON flattens the same data, including
 * relation targets, into an org.json object.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.PairIntegerConverter;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class CaseSelectionnableInformations
{
    @Id
    long         id;
    /**
     * Plain copy of the game id. Only the second and fourth constructors and the copy constructor
     * write it, while the stickyPartie relation carries the same id for the database.
     */
    long         stickyPartieId;
    SPoint       coordonneesCase;
    SPoint       origineSelection;


    /**
     * Stored as a single integer: type id plus a thousand times the direction's database value,
     * see TypeEtDirectionMouvementConverter.
     */
    @Convert(converter = TypeEtDirectionMouvementConverter.class, dbType = Integer.class)
    Pair<TypeMouvement, DirectionMouvement> mouvementSelectionne;


    /**
     * Persisted through the enum's own id rather than its ordinal, so the stored integers stay
     * stable if constants are reordered.
     */
    @Convert(converter = TypeSelectionConverter.class, dbType = Integer.class)
    TypeSelection typeSelection;


    /**
     * Whole list is serialised to one JSON string column by Gson, so ObjectBox cannot query
     * individual moves.
     */
    @Convert(converter = ListeTypeEtDirectionMouvementConverter.class, dbType = String.class)
    List<Pair<TypeMouvement, DirectionMouvement>> listeMouvementsAutorises;


    /**
     * Holds the object type id and a count, not the enum itself; getObjetNecessaire rebuilds the
     * enum on read.
     */
    @Convert(converter = PairIntegerConverter.class, dbType = Integer.class)
    Pair<Integer, Integer> objetNecessaire;


    /**
     * ToMany changes made through addInfosContextuelles are only written when this entity is put
     * into its Box.
     */
    ToMany<InfosContextuelles> listeInfosContextuelles;
    public ToOne<StickyPartie> stickyPartie_CaseArretPourCadeauRelation;
    public void setStickyPartie_CaseArretPourCadeauRelation(StickyPartie stickyPartie_CaseArretPourCadeauRelation) {
        // Relies on the relation holder having been created in a constructor; calling this on an
        // instance whose holder is null fails.
        this.stickyPartie_CaseArretPourCadeauRelation.setTarget(stickyPartie_CaseArretPourCadeauRelation);
    }

    public ToOne<ResultatStepJeu> resultatStepJeu;

    public ToOne<StickyPartie> stickyPartie;

    /**
     * ObjectBox sets this when the entity is put or read so the ToOne and ToMany holders can load
     * their targets lazily.
     */
    transient BoxStore __boxStore;


    // Pour des raisons d'optimisation (ex : liste cases sélectionnables),
    // on garde une seule référence de Box.
    private static Box<CaseSelectionnableInformations> caseSelectionnableInformationsBox;




    /**
     * Kind of click a cell represents; the id values are what the database holds, so changing one
     * makes existing rows unreadable by TypeSelectionConverter.
     */
    public enum TypeSelection
    {
        DestinationMouvement(0),
        DestinationDerapage(1),
        TraceChemin(2),
        DesignationCible(3);


        int id;


        TypeSelection(int id)
        {
            this.id = id;
        }
    }




    // ----------------------------------------- Constructeurs ---------------------------------------------------------
    public CaseSelectionnableInformations()
    {
        // The no-argument form is what ObjectBox uses when reading rows back, so it must build
        // every relation holder before fields are filled in.
        init();

        listeInfosContextuelles      = new ToMany<>(this, CaseSelectionnableInformations_.listeInfosContextuelles);
        stickyPartie_CaseArretPourCadeauRelation = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie_CaseArretPourCadeauRelation);

        resultatStepJeu          = new ToOne<>(this, CaseSelectionnableInformations_.resultatStepJeu);
        stickyPartie          = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie);
    }


    /**
     * Builds a movement destination reached by exactly one move, which becomes the only entry in
     * the allowed list.
     */
    public CaseSelectionnableInformations(long stickyPartieId,
                                          SPoint coordonneesCase,
                                          SPoint origineSelection,
                                          DirectionMouvement directionMouvement,
                                          TypeMouvement typeMouvement)
    {
        init();

        listeInfosContextuelles      = new ToMany<>(this, CaseSelectionnableInformations_.listeInfosContextuelles);
        stickyPartie_CaseArretPourCadeauRelation = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie_CaseArretPourCadeauRelation);

        resultatStepJeu          = new ToOne<>(this, CaseSelectionnableInformations_.resultatStepJeu);
        stickyPartie          = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie);

        // Only the relation gets the game id here; stickyPartieId stays at zero in this form.
        this.stickyPartie.setTargetId(stickyPartieId);

        this.coordonneesCase    = coordonneesCase;
        this.typeSelection      = TypeSelection.DestinationMouvement;
        this.origineSelection   = origineSelection;

        listeMouvementsAutorises = new ArrayList<>();
        listeMouvementsAutorises.add(new Pair<>(typeMouvement, directionMouvement));
    }


    /**
     * Builds a target designation cell with no origin and an empty allowed-move list, ready for
     * ajouterMouvementAutorise if needed.
     */
    public CaseSelectionnableInformations(long stickyPartieId, SPoint coordonneesCase)
    {
        init();

        listeInfosContextuelles      = new ToMany<>(this, CaseSelectionnableInformations_.listeInfosContextuelles);
        stickyPartie_CaseArretPourCadeauRelation = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie_CaseArretPourCadeauRelation);

        resultatStepJeu          = new ToOne<>(this, CaseSelectionnableInformations_.resultatStepJeu);
        stickyPartie          = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie);

        this.stickyPartieId = stickyPartieId;
        this.stickyPartie.setTargetId(stickyPartieId);

        this.coordonneesCase    = coordonneesCase;
        this.typeSelection      = TypeSelection.DesignationCible;

        listeMouvementsAutorises = new ArrayList<>();
    }




    /**
     * Restores an instance from explicit values, for example when rebuilding from stored data; the
     * allowed-move list starts empty whatever the source held.
     */
    public CaseSelectionnableInformations(long                                   id,
                                          long                                   stickyPartieId,
                                          SPoint                                 coordonneesCase,
                                          SPoint                                 origineSelection,
                                          Pair<TypeMouvement, DirectionMouvement> mouvementSelectionne,
                                          TypeSelection                         typeSelection)
    {
        init();
        // Setting id to a nonzero value makes a later put update that row instead of inserting a
        // new one.
        this.id                 = id;
        this.stickyPartieId      = stickyPartieId;


        listeInfosContextuelles      = new ToMany<>(this, CaseSelectionnableInformations_.listeInfosContextuelles);
        stickyPartie_CaseArretPourCadeauRelation = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie_CaseArretPourCadeauRelation);

        resultatStepJeu          = new ToOne<>(this, CaseSelectionnableInformations_.resultatStepJeu);
        stickyPartie          = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie);


        // /!\ BESOIN de mettre ces 2 instructions,
        // l'un pour la BDD, l'autre pour en disposer tout de suite.
        this.stickyPartie.setTargetId(stickyPartieId);


        this.coordonneesCase    = coordonneesCase;
        this.origineSelection   = origineSelection;
        this.mouvementSelectionne = mouvementSelectionne;
        this.typeSelection      = typeSelection;


        listeMouvementsAutorises = new ArrayList<>();
    }


    /**
     * Deep copy for a new row: points and pairs are recreated so later edits to the copy do not
     * reach the source, and relation links are copied by target id only.
     */
    public CaseSelectionnableInformations(CaseSelectionnableInformations infosCase)
    {
        init();
        // Ne pas reprendre objectbox ID

        listeInfosContextuelles      = new ToMany<>(this, CaseSelectionnableInformations_.listeInfosContextuelles);
        stickyPartie_CaseArretPourCadeauRelation = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie_CaseArretPourCadeauRelation);

        resultatStepJeu          = new ToOne<>(this, CaseSelectionnableInformations_.resultatStepJeu);
        stickyPartie          = new ToOne<>(this, CaseSelectionnableInformations_.stickyPartie);

        // typeSelection is an enum value, so sharing the reference is enough.
        this.typeSelection = infosCase.typeSelection;
        if (infosCase.origineSelection != null)
            this.origineSelection = new SPoint(infosCase.origineSelection);

        // The source must have an allowed-moves list, otherwise this constructor throws.
        if (infosCase.mouvementSelectionne != null)
            this.mouvementSelectionne = new Pair<>(infosCase.mouvementSelectionne.first, infosCase.mouvementSelectionne.second);
        this.listeMouvementsAutorises = new ArrayList<>();
        // Each pair is rebuilt, but TypeMouvement and DirectionMouvement instances inside are
        // shared with the source.
        for (Pair<TypeMouvement, DirectionMouvement> mouvement : infosCase.listeMouvementsAutorises)
            this.listeMouvementsAutorises.add(new Pair<>(mouvement.first, mouvement.second));

        // Unlike origineSelection there is no null check, so the source must have coordinates.
        this.coordonneesCase = new SPoint(infosCase.coordonneesCase);


        this.stickyPartieId = infosCase.stickyPartieId;
        // Copying target ids avoids loading the targets from the database; a zero id simply leaves
        // the relation empty.
        this.resultatStepJeu.setTargetId(infosCase.resultatStepJeu.getTargetId());
        this.stickyPartie_CaseArretPourCadeauRelation.setTargetId(infosCase.stickyPartie_CaseArretPourCadeauRelation.getTargetId());

        // getObjetNecessaire returns the enum, so its id is taken again to match the stored form;
        // the count is copied as is.
        if (infosCase.getObjetNecessaire() != null)
            this.objetNecessaire = new Pair<>(infosCase.getObjetNecessaire().first.getId(), infosCase.getObjetNecessaire().second);

        // Ne pas reprendre les infos contextuelles.
    }


    /**
     * Called by every constructor so that the static Box is available before any instance is used
     * with it.
     */
    private void init()
    {
        if (caseSelectionnableInformationsBox == null)
            creerBox();
    }


    private static void creerBox()
    {
        // The box is taken from the store returned by ObjectBox.get(), so that store must be set
        // up before the first instance is created.
        caseSelectionnableInformationsBox = ObjectBox.get().boxFor(CaseSelectionnableInformations.class);
    }


    /**
     * Static entry point used outside instances; lazily creates the same shared Box that init
     * fills.
     */
    public static Box<CaseSelectionnableInformations> getBox()
    {
        if (caseSelectionnableInformationsBox == null)
            creerBox();

        return caseSelectionnableInformationsBox;
    }




    // ----------------------------------------- Getters / setters -----------------------------------------------------
    public long     getId()                                     {   return id;                  }
    public long     getStickyPartieId()                         {   return stickyPartieId;      }
    public SPoint   getCoordonneesCase()                        {   return coordonneesCase;     }
    public SPoint   getOrigineSelection()                       {   return origineSelection;    }


    /**
     * Replaces any earlier requirement, so a cell can ask for only one object type at a time.
     */
    public void ajouterObjetUtilisable(Objet.TypeObjet objet, int nbObjetUtilisable)
    {
        objetNecessaire = new Pair<>(objet.getId(), nbObjetUtilisable);
    }


    @Nullable
    public Pair<Objet.TypeObjet, Integer> getObjetNecessaire()
    {
        if (objetNecessaire != null)
        {
            // Returns a fresh pair each call; editing it does not change the stored requirement.
            return new Pair<>(Objet.TypeObjet.fromId(objetNecessaire.first), objetNecessaire.second);
        }
        return null;
    }


    /**
     * Adds a move unless an equal type and direction pair is already present, compared with each
     * part's equals.
     */
    public void      ajouterMouvementAutorise(TypeMouvement typeMouvement, DirectionMouvement directionMouvement)
    {
        // Vérification que le mouvement n'existe pas
        boolean mouvementTrouve = false;

        // Linear scan over the list; it is expected to stay short, one entry per way of reaching
        // the cell.
        for (Pair<TypeMouvement, DirectionMouvement> mouvement : listeMouvementsAutorises)
        {
            if (mouvement.first.equals(typeMouvement) && mouvement.second.equals(directionMouvement))
            {
                mouvementTrouve = true;
                break;
            }
        }

        if (!mouvementTrouve)
            listeMouvementsAutorises.add(new Pair<>(typeMouvement, directionMouvement));
    }


    public void                 addInfosContextuelles(InfosContextuelles infosContextuelles)
    {
        // Duplicate check uses the ToMany's contains, so the same contextual info object is linked
        // only once.
        if (!listeInfosContextuelles.contains(infosContextuelles))
            listeInfosContextuelles.add(infosContextuelles);
    }


    public List<InfosContextuelles> getListeInfosContextuelles()
    {
        return listeInfosContextuelles;
    }


    public boolean                  possedeInfosContextuelles()
    {
        return !listeInfosContextuelles.isEmpty();
    }


    /**
     * Returns true on the first info whose type matches; false for an empty list.
     */
    public boolean                  possedeInfosContextuellesDeType(InfosContextuelles.TypeInformationsContextuelle typeContextuelle)
    {
        for (InfosContextuelles infosContextuelle : listeInfosContextuelles)
        {
            if (infosContextuelle.getTypeInformations().equals(typeContextuelle))
                return true;
        }


        return false;
    }


    public List<Pair<TypeMouvement, DirectionMouvement>>    getListeMouvementsAutorises()
    {
        if (listeMouvementsAutorises == null)
            return null;

        // Read-only view so callers cannot bypass the duplicate check in ajouterMouvementAutorise.
        return Collections.unmodifiableList(listeMouvementsAutorises);
    }


    /**
     * Requires a selected move to have been set; returns a new pair so callers cannot replace its
     * parts in place.
     */
    public Pair<TypeMouvement, DirectionMouvement> getMouvementSelectionne()        {   return new Pair<>(mouvementSelectionne.first, mouvementSelectionne.second);    }
    /**
     * Stores the given pair as is, without copying it.
     */
    public void                                 setMouvementSelectionne(Pair<TypeMouvement, DirectionMouvement> mouvement)    {   this.mouvementSelectionne = mouvement;                                                        }


    public TypeSelection getTypeSelection()
    {
        return typeSelection;
    }




    // ------------------------------------------ toString ---------------------------------------------------------
    @Override
    public String toString()
    {
        // Expects coordonneesCase and listeMouvementsAutorises to be non-null; origin, type and
        // selected move are optional.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CaseSelectionnableInformations");

        stringBuilder.append(" - id : " + id);
        stringBuilder.append(" - id stickypartie : " + stickyPartieId);
        stringBuilder.append(" - coordonnées case : " + coordonneesCase.toString());

        if (origineSelection != null)
            stringBuilder.append(" - origine sélection : " + origineSelection.toString());

        if (typeSelection != null)
            stringBuilder.append(" - type sélection : " + typeSelection);

        // -- Mouvements
        int numero = 1;
        stringBuilder.append(" - liste mvt autorises : [");
        // Entries are numbered from 1 and appended without separator, so two moves give "[1 : type
        // / dir2 : type / dir]".
        for (Pair<TypeMouvement, DirectionMouvement> mouvement : listeMouvementsAutorises)
        {
            stringBuilder.append(numero + " : " + mouvement.first + " / " + mouvement.second);
            numero += 1;
        }
        stringBuilder.append("]");


        if (mouvementSelectionne != null) stringBuilder.append(" - mvt selectionne " + mouvementSelectionne.first + " / " + mouvementSelectionne.second);
        else                              stringBuilder.append(" - mvt selectionne null");




        return stringBuilder.toString();
    }


    @Override
    public boolean equals(Object obj)
    {
        // Identity here is only the cell, its origin and the selection kind; id, moves, required
        // object and infos are ignored.
        if (obj == null)    return false;

        if (obj instanceof CaseSelectionnableInformations)
        {
            CaseSelectionnableInformations autreCase =
                    (CaseSelectionnableInformations)obj;


            // Two origins that are both null count as equal; the other case's selection type must
            // not be null.
            if (autreCase.getCoordonneesCase().equals(coordonneesCase) &&
                (autreCase.getOrigineSelection() == null ? origineSelection == null : autreCase.getOrigineSelection().equals(origineSelection)) &&
                autreCase.getTypeSelection().equals(typeSelection))
            {
                return true;
            }


        }

        return false;
    }



    // ---------------------------------------------- JSON ---------------------------------------------------------
    public JSONObject toJSON()
    {
        // Fields are added in a fixed order; if any put throws, the catch below returns the object
        // filled up to that point.
        JSONObject infos = new JSONObject();
        try {
            infos.put("id", id);

            infos.put("stickyPartieId", stickyPartieId);

            // getTarget may load the game from the database; the key stores its online id, not the
            // local one.
            if (stickyPartie_CaseArretPourCadeauRelation.getTarget() != null) {
                infos.put("stickyPartie_CaseArretPourCadeauRelation", stickyPartie_CaseArretPourCadeauRelation.getTarget().getOnlineId());
            }

            if (resultatStepJeu.getTarget() != null) {
                infos.put("resultatStepJeuId", resultatStepJeu.getTarget().getId());
            }


            // Uses SPoint's short text form rather than toString.
            infos.put("coordonneesCase", coordonneesCase.toStringLight());
            if (origineSelection != null) {
                infos.put("origineSelection", origineSelection.toStringLight());
            }


            // Moves become keys mvtAutorise_0, mvtAutorise_1 and so on, each holding "TYPE -
            // direction".
            JSONObject jsonListeMvtAutorises = new JSONObject();
            if (listeMouvementsAutorises != null) {
                for (int i=0; i<listeMouvementsAutorises.size(); i++) {
                    Pair<TypeMouvement, DirectionMouvement> mvtAutorise = listeMouvementsAutorises.get(i);
                    jsonListeMvtAutorises.put("mvtAutorise_" + i, mvtAutorise.first.name() + " - " + mvtAutorise.second.toString());
                }
            }
            infos.put("listeMvtAutorises", jsonListeMvtAutorises);


            if (mouvementSelectionne != null) {
                infos.put("mvtSelec", mouvementSelectionne.first.name() + " - " + mouvementSelectionne.second.toString());
            }

            infos.put("typeSelec", typeSelection);


            // Exported as the raw stored id and count, not as the enum.
            if (objetNecessaire != null)
            {
                infos.put("objetNecessaire_id", objetNecessaire.first);
                infos.put("objetNecessaire_nb", objetNecessaire.second);
            }



            // Each info is written with its own toJSON under keys infosContex_0, infosContex_1 and
            // so on.
            JSONObject jsonListeInfosContextuelles = new JSONObject();
            if (listeInfosContextuelles != null) {
                for (int i=0; i<listeInfosContextuelles.size(); i++) {
                    InfosContextuelles infosContextuelle = listeInfosContextuelles.get(i);
                    jsonListeInfosContextuelles.put("infosContex_" + i, infosContextuelle.toJSON());
                }
            }
            infos.put("infosContex", jsonListeInfosContextuelles);



        } catch (JSONException e) {
            e.printStackTrace();
        }

        return infos;
    }


    // ----------------------------------------- Convertisseurs --------------------------------------------
    public static class TypeEtDirectionMouvementConverter implements PropertyConverter<Pair<TypeMouvement, DirectionMouvement>, Integer>
    {
        @Override
        public Pair<TypeMouvement, DirectionMouvement> convertToEntityProperty(Integer databaseValue)
        {
            if (databaseValue == null)
                return null;


            // Decoding example: 5003 gives direction 5 from integer division and type 3 from the
            // remainder; this only round-trips when the type id lies between 0 and 999.
            int tempDirection = databaseValue / 1000;
            int tempValeurTypeMouvement = databaseValue - tempDirection * 1000;

            DirectionMouvement directionMouvement = new DirectionMouvement(tempDirection);

            TypeMouvement typeMouvement = null;
            // If no type has the decoded id, the returned pair holds a null type rather than
            // throwing.
            for (TypeMouvement type : TypeMouvement.values())
            {
                if (type.getId() == tempValeurTypeMouvement)
                {
                    typeMouvement = type;
                    break;
                }
            }


            return new Pair<>(typeMouvement, directionMouvement);
        }

        @Override
        public Integer convertToDatabaseValue(Pair<TypeMouvement, DirectionMouvement> infos)
        {
            if (infos == null)
                return null;


            // Encoding example: type id 3 with direction value 5 gives 3 + 5 * 1000 = 5003; both
            // parts of the pair must be non-null.
            return new Integer(infos.first.getId() + infos.second.getValeurPourBDD() * 1000);
        }
    }



    public static class ListeTypeEtDirectionMouvementConverter implements PropertyConverter<List<Pair<TypeMouvement, DirectionMouvement>>, String>
    {
        @Override
        public List<Pair<TypeMouvement, DirectionMouvement>> convertToEntityProperty(String databaseValue)
        {
            // The TypeToken keeps the generic element type so Gson rebuilds typed pairs instead of
            // generic maps; a null column value gives a null list.
            Type             listType   = new TypeToken<List<Pair<TypeMouvement, DirectionMouvement>>>(){}.getType();
            final Gson       gson       = new Gson();
            return            gson.fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<Pair<TypeMouvement, DirectionMouvement>> entityProperty)
        {
            Type listType = new TypeToken<List<Pair<TypeMouvement, DirectionMouvement>>>(){}.getType();

            final Gson gson = new Gson();
            // A null list is written as the JSON text null, which convertToEntityProperty reads
            // back as null.
            return gson.toJson(entityProperty, listType);
        }
    }



    public static class TypeSelectionConverter implements PropertyConverter<TypeSelection, Integer>
    {
        @Override
        public TypeSelection convertToEntityProperty(Integer databaseValue)
        {
            if (databaseValue == null)
                return null;


            // Matches on the declared id, so a stored 2 returns TraceChemin whatever the enum
            // order.
            for (TypeSelection type : TypeSelection.values())
            {
                if (type.id == databaseValue)
                    return type;
            }

            // Any value outside the declared ids stops loading of the row with an exception
            // instead of returning null.
            throw new RuntimeException("TypeSelectionConverter : databasevalue " + databaseValue + " non trouvee dans TypeSelection.");
        }

        @Override
        public Integer convertToDatabaseValue(TypeSelection entityProperty)
        {
            // Null stays null in the column; otherwise the enum's id is boxed.
            return entityProperty == null ? null : new Integer(entityProperty.id);
        }
    }
}
