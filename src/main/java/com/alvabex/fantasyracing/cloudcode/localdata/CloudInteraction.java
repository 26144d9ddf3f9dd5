/*
 * Stores one game interaction as an ObjectBox entity that can also travel between Android
 * components as a Parcelable. One constructor builds interactions created on this device (origin
 * Locale, server timestamp -1, post and play flags false), and another builds interactions
 * received from the server (origin Distante, post flags null, synchronisation flag true for
 * FinDInteraction). Both constructors open the shared static box and compute a per-game index from
 * rows already stored, so the object store must be ready before either runs. Enum and JSON fields
 * reach the database through the nested converters, and putInBoxIfNotPresent stores a row only
 * when neither duplicate check finds a match.
 */
package com.alvabex.fantasyracing.cloudcode.localdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.Calendar;

/**
 * Fields are package-private so that CloudInteractionCursor, in the same package, can read the
 * Boolean fields directly and keep null distinct from false.
 */
public final class CloudInteraction implements Parcelable {

    // Constantes
    private final static String LOG_TAG = CloudInteraction.class.getSimpleName();
    /**
     * Shared by every instance and static method; it is built on first use by init() or getBox()
     * and then reused.
     */
    private static Box<CloudInteraction> cloudInteractionBox = null;

    /**
     * Store id: 0 until the object is put, then overwritten by the cursor with the id the store
     * assigned; the parcel carries it as well.
     */
    long id;

    /**
     * Server id: not set by the local constructor and filled later through setObjectId; step 2 of
     * putInBoxIfNotPresent matches on it.
     */
    String objectId;

    // ID de la partie online associée
    String stickyPartieOnlineId;

    // ID du joueur associé
    String idJoueur;

    // Timestamp serveur (-1 tant qu'elle n'est pas connue)
    long timestampServeur;

    // Heure locale de création
    long timestamp;

    /**
     * Persisted as an int through TypeCloudInteractionConverter and parcelled as getId().
     */
    TypeCloudInteraction typeInteraction;
    public enum TypeCloudInteraction {

        /**
         * The ids are what the database and the parcel store, not the declaration order
         * (FinDInteraction is 2 but declared after the value with 3), so changing an id changes
         * the meaning of rows already saved.
         */
        Inconnue(0),
        InteractionIntermediaire(1),
        InteractionDeDelegation(3),
        FinDInteraction(2);

        int id;
        TypeCloudInteraction(int valeurPassee) { id = valeurPassee; }
        public int getId() { return id; }
    }

    public static class TypeCloudInteractionConverter implements PropertyConverter<TypeCloudInteraction, Integer> {

        @Override
        public TypeCloudInteraction convertToEntityProperty(Integer databaseValue) {
            // A null column stays null rather than becoming Inconnue.
            if(databaseValue == null) {return null;}
            for(TypeCloudInteraction interaction: TypeCloudInteraction.values()) {
                if(interaction.getId() == databaseValue) {
                    return interaction;
                }
            }
            // An int that no constant carries, for example 7, falls back to Inconnue instead of
            // failing the read.
            return(TypeCloudInteraction.Inconnue);
        }

        @Override
        public Integer convertToDatabaseValue(TypeCloudInteraction entityProperty) {
            // Stores the enum's id, e.g. FinDInteraction becomes 2; null is kept as null.
            return entityProperty == null ? null : entityProperty.getId();
        }
    }

    // L'origine indique si la cloudInteraction a été créée localement ou récupérée depuis le serveur.
    OrigineCloudInteraction origineInteraction;
    /**
     * Persisted through OrigineCloudInteractionConverter; interactionDistanteNonJoueeExiste
     * filters on Distante's id.
     */
    public enum OrigineCloudInteraction {

        // Valeur par défaut si l'origine est inconnue.
        Inconnue(0),
        Locale(1),
        Distante(2);

        int id;
        OrigineCloudInteraction(int valeurPassee) {id = valeurPassee; }
        public int getId() {return id; }
    }

    public static class OrigineCloudInteractionConverter implements PropertyConverter<OrigineCloudInteraction, Integer> {

        @Override
        public OrigineCloudInteraction convertToEntityProperty(Integer databaseValue) {
            if(databaseValue == null) {return null;}
            for(OrigineCloudInteraction interaction: OrigineCloudInteraction.values()) {
                if(interaction.getId() == databaseValue) {
                    return interaction;
                }
            }
            // Unmatched stored values read back as Inconnue, the same fallback as the type
            // converter.
            return(OrigineCloudInteraction.Inconnue);
        }

        @Override
        public Integer convertToDatabaseValue(OrigineCloudInteraction entityProperty) {
            return entityProperty == null ? null : entityProperty.getId();
        }
    }

    // Nom Interaction
    String nomInteraction;


    // A aEtePostee ?
    // null --> non local ou info non disponible
    Boolean aEtePostee = false;

    /**
     * Both constructors start it at false; setaEteJouee and resetaEteJouee toggle it, and it is
     * the filter used by interactionDistanteNonJoueeExiste.
     */
    Boolean aEteJouee = false;

    // Post en base débuté ?
    // null --> non local
    Boolean postDebute = false;

    // Contenu de l'interaction sous forme de JSON
    JsonString jsonDonneesAssociees;

    /**
     * Stores the JSON as its raw text and rebuilds a JsonString from that text on read; null
     * passes through unchanged in both directions.
     */
    public static class JsonStringConverter implements PropertyConverter<JsonString, String> {

        @Override
        public JsonString convertToEntityProperty(String databaseValue) {
            if(databaseValue == null) {return null;}
            return new JsonString(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(JsonString entityProperty) {
            return entityProperty == null ? null : entityProperty.getJson();
        }
    }

    // Interaction de synchronisation ?
    // true --> interaction de synchronisation (FinDInteraction distante)
    Boolean interactionDeSynchronisation = false;

    // True si l'interaction a été créée automatiquement
    boolean estUneInteractionAutomatique;

    // Identifiant local sur le smartphone
    long idLocalSurSmartphone;

    // Index dans une liste qui peut contenir toutes les interactions d'une partie
    long index;

    // Version de l'app associée
    long versionCode;


    // Getter du champ 'index'
    public long getIndex() {
        return(index);
    }

    // Calcul de l'index en fonction de l'index de la dernière interaction connue.
    private void calculerIndex() {

        // On vérifie s'il y a des CI déjà enregistrées pour cette partie
        QueryBuilder<CloudInteraction> cloudInteractionQueryBuilder = CloudInteraction.getBox().query();
        // Only interactions of the same game count, compared case-sensitively.
        cloudInteractionQueryBuilder.equal(CloudInteraction_.stickyPartieOnlineId, stickyPartieOnlineId, QueryBuilder.StringOrder.CASE_SENSITIVE);
        // Descending order makes findFirst return the row with the highest index.
        cloudInteractionQueryBuilder.order(CloudInteraction_.index, QueryBuilder.DESCENDING);
        Query<CloudInteraction> cloudInteractionQuery = cloudInteractionQueryBuilder.build();
        // The fetched row serves only as an emptiness test and for the log message.
        CloudInteraction cloudInteractionAvecPlusPetitIndex = cloudInteractionQuery.findFirst();

        // Si non, index à 1
        if(cloudInteractionAvecPlusPetitIndex == null) {
            // The first interaction stored for a game gets index 1.
            index = 1L;
            StickyApp.log(LOG_TAG, "CloudInteraction - ", "calculerIndex() pour " + objectId + " - ci null, index = " + index, false);
        }
        else {

            QueryBuilder<CloudInteraction> cloudInteractionQb = CloudInteraction.getBox().query();
            cloudInteractionQb.equal(CloudInteraction_.stickyPartieOnlineId, stickyPartieOnlineId, QueryBuilder.StringOrder.CASE_SENSITIVE);
            // The index is the number of stored rows for this game plus one: with 3 rows already
            // saved the new object gets 4. The count is taken when the object is built, not when
            // it is stored.
            long nCI = cloudInteractionQb.build().count();
            index = nCI + 1L;

            StickyApp.log(LOG_TAG, "CloudInteraction - ", "calculerIndex() pour " + objectId + " - ci index = " + cloudInteractionAvecPlusPetitIndex.index + ", calcul index = " + index, false);
        }
    }

    // Constructeurs (explicites et Parcelable)
    public CloudInteraction() {}
    /**
     * Makes sure the static box exists before a constructor touches the store.
     */
    private void init()
    {
        if(cloudInteractionBox == null) {creerBox();}
    }

    /**
     * Builds an interaction to be posted from this device.
     */
    public CloudInteraction(String stickyPartieOnlineId, String idJoueur, TypeCloudInteraction typeInteraction, String nomInteraction, JsonString jsonDonneesAssociees) {

        // Initialisation
        init();
        aEtePostee = false;
        aEteJouee = false;
        postDebute = false;
        interactionDeSynchronisation = false;

        // Constructeur utilisé pour créer une CI lorsqu'on veut poster une nouvelle CI
        // On n'initialise pas la objectId car on ne la connait pas
        // La timestampServeur est à -1
        this.stickyPartieOnlineId = stickyPartieOnlineId;
        this.idJoueur = idJoueur;
        // Local device time in milliseconds, independent of the server timestamp.
        timestamp = Calendar.getInstance().getTimeInMillis();
        // -1 marks the server time as unknown until setTimestampServeur is called.
        timestampServeur = -1;

        this.typeInteraction = typeInteraction;
        origineInteraction = OrigineCloudInteraction.Locale;
        this.nomInteraction = nomInteraction;
        this.jsonDonneesAssociees = jsonDonneesAssociees;
        this.estUneInteractionAutomatique = false;
        this.idLocalSurSmartphone = 0;
        // Has to run after stickyPartieOnlineId is assigned, since the index query filters on that
        // field.
        calculerIndex();
        versionCode = StickyApp.getStaticVersionCode();
    }

    /**
     * Builds an interaction received from the server, with its ids and both timestamps already
     * known.
     */
    public CloudInteraction(String objectId, String stickyPartieOnlineId, String idJoueur, TypeCloudInteraction typeInteraction, long timestampServeur, long timestamp, String nomInteraction, JsonString jsonDonneesAssociees, boolean estUneInteractionAutomatique, long idLocalSurSmartphone) {

        // Initialisation
        init();

        this.objectId = objectId;

        this.stickyPartieOnlineId = stickyPartieOnlineId;

        this.idJoueur = idJoueur;

        this.timestampServeur = timestampServeur;
        this.timestamp = timestamp;
        this.typeInteraction = typeInteraction;
        origineInteraction = OrigineCloudInteraction.Distante;

        // Non géré pour les CI importées depuis le serveur
        aEtePostee = null;
        postDebute = null;
        aEteJouee = false;

        this.nomInteraction = nomInteraction;

        // A remote FinDInteraction is flagged as a synchronisation interaction; any other type is
        // not.
        if(typeInteraction == TypeCloudInteraction.FinDInteraction) {
            interactionDeSynchronisation = true;
        }
        else {
            interactionDeSynchronisation = false;
        }

        // JSON généré (si utilisé)
        this.jsonDonneesAssociees = jsonDonneesAssociees;

        // Indique s'il s'agit d'une interaction générée par le système
        this.estUneInteractionAutomatique = estUneInteractionAutomatique;

        this.idLocalSurSmartphone = idLocalSurSmartphone;

        // Calcul de l'index
        calculerIndex();

        versionCode = StickyApp.getStaticVersionCode();
    }

    public static final Creator<CloudInteraction> CREATOR = new Creator<CloudInteraction>() {
        @Override
        public CloudInteraction createFromParcel(Parcel in) {
            // Rebuilds an instance from a parcel produced by writeToParcel.
            return new CloudInteraction(in);
        }

        @Override
        public CloudInteraction[] newArray(int size) {
            return new CloudInteraction[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them; changing the order on one side
     * only shifts every later read.
     */
    public CloudInteraction(Parcel in) {

        // Initialisation
        init();
        // Defaults are set first and then replaced by the parcelled values below.
        aEtePostee = false;
        aEteJouee = false;
        postDebute = false;
        interactionDeSynchronisation = false;

        // Récupération des informations du parcel
        id = in.readLong();

        objectId = in.readString();

        stickyPartieOnlineId = in.readString();

        idJoueur = in.readString();

        timestampServeur = in.readLong();
        timestamp = in.readLong();

        int typeValeur = in.readInt();
        // The int is matched against each constant's id, the same mapping the database converter
        // uses.
        for (TypeCloudInteraction typeInteraction : TypeCloudInteraction.values()) {
            if (typeInteraction.getId() == typeValeur) {
                this.typeInteraction = typeInteraction;
                break;
            }
        }

        int origineValeur = in.readInt();
        for (OrigineCloudInteraction origineInteraction : OrigineCloudInteraction.values()) {
            if (origineInteraction.getId() == origineValeur) {
                this.origineInteraction = origineInteraction;
                break;
            }
        }

        // Tri-state decoding: -1 restores null, 1 gives true and any other value gives false.
        int aEtePosteeTmp = in.readInt();
        if(aEtePosteeTmp == -1) {this.aEtePostee = null;}
        else {this.aEtePostee = (aEtePosteeTmp == 1);}

        int aEteJoueeTmp = in.readInt();
        if(aEteJoueeTmp == -1) {this.aEteJouee = null;}
        else {this.aEteJouee = (aEteJoueeTmp == 1);}

        int interactionDeSynchronisationTmp = in.readInt();
        if(interactionDeSynchronisationTmp == -1) {interactionDeSynchronisation = null;}
        else {interactionDeSynchronisation = (interactionDeSynchronisationTmp == 1);}

        int aPostDebuteTmp = in.readInt();
        if(aPostDebuteTmp == -1) {postDebute = null;}
        else {postDebute = (aPostDebuteTmp == 1);}

        nomInteraction = in.readString();

        // JsonString's class loader is needed to rebuild the nested parcelable.
        jsonDonneesAssociees = in.readParcelable(JsonString.class.getClassLoader());

        // Written as 1 or 0; any non-zero value reads as true.
        estUneInteractionAutomatique = (in.readInt() != 0);

        idLocalSurSmartphone = in.readLong();

        index = in.readLong();

        versionCode = in.readLong();
    }

    @Override
    public int describeContents() {
        return(0);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(objectId);
        dest.writeString(stickyPartieOnlineId);
        dest.writeString(idJoueur);
        dest.writeLong(timestampServeur);
        dest.writeLong(timestamp);
        // Enums are written as their ids, matching the reading loops in the parcel constructor.
        dest.writeInt(typeInteraction.getId());
        dest.writeInt(origineInteraction.getId());

        // Each nullable Boolean is written as 1, 0, or -1 for null, so null survives the round
        // trip.
        if(aEtePostee != null) {dest.writeInt(aEtePostee ? 1 : 0);}
        else {dest.writeInt(-1);}

        if(aEteJouee != null) {dest.writeInt(aEteJouee ? 1 : 0);}
        else {dest.writeInt(-1);}

        if(interactionDeSynchronisation != null) {dest.writeInt(interactionDeSynchronisation ? 1 : 0);}
        else {dest.writeInt(-1);}

        if(postDebute != null) {dest.writeInt(postDebute ? 1 : 0);}
        else {dest.writeInt(-1);}

        dest.writeString(nomInteraction);
        // The JSON content is nested as its own parcelable with the return-value write flag.
        dest.writeParcelable(jsonDonneesAssociees, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt((estUneInteractionAutomatique ? 1 : 0));
        dest.writeLong(idLocalSurSmartphone);
        dest.writeLong(index);
        dest.writeLong(versionCode);
    }


    public long getId() {return id;}

    public String getStickyPartieOnlineId() {return stickyPartieOnlineId;}

    public void setEstUneInteractionAutomatique(boolean estUneInteractionAutomatique) {
        this.estUneInteractionAutomatique = estUneInteractionAutomatique;
    }

    public boolean getEstUneInteractionAutomatique() {return(estUneInteractionAutomatique);}

    public String getIdJoueur() {return idJoueur;}

    public long getIdLocalSurSmartphone() {return idLocalSurSmartphone;}

    public long getVersionCode() {return versionCode;}

    // La timestamp serveur peut être déterminée plus tard
    public long getTimestampServeur() {return timestampServeur;}
    public void setTimestampServeur(long timestampServeur) {
        this.timestampServeur = timestampServeur;
    }

    // Son typeInteraction, contenu du jsonDonneesAssociees, etc sont positionnés dès la création d'une ci donc non gérés ici.

    // Accesseurs sur les autres champs
    public long getTimestamp() {return(timestamp);}
    public TypeCloudInteraction getTypeInteraction() {return(typeInteraction);}
    public OrigineCloudInteraction getOrigineInteraction() {return(origineInteraction);}
    /**
     * A null flag, as on remote interactions, is reported as false.
     */
    public Boolean getaEtePostee() {

        if(aEtePostee != null) {
            return aEtePostee;
        }
        else {
            return(false); // A décider
        }
    }
    /**
     * Only ever sets the flag to true; no setter here clears it.
     */
    public void setaEtePostee() { aEtePostee = true; }

    public void setaEteJouee() {aEteJouee = true;}
    public void resetaEteJouee() {aEteJouee = false;}
    public Boolean getaEteJouee() {
        if(aEteJouee != null) {
            return aEteJouee;
        }
        else {
            return(false); // A décider
        }
    }
    public String getNomInteraction() {return nomInteraction;}
    public JsonString getJsonDonneesAssociees() {return jsonDonneesAssociees;}
    public void setObjectId(String objectId) {this.objectId = objectId;}
    public String getObjectId() {return objectId;}
    /**
     * Like the other Boolean getters, a null value is reported as false.
     */
    public Boolean getInteractionDeSynchronisation() {if(interactionDeSynchronisation != null) {return interactionDeSynchronisation;} else {return(false);}} // A décider

    public void setInteractionDeSynchronisation(Boolean interactionDeSynchronistation) {this.interactionDeSynchronisation = interactionDeSynchronistation;}
    public Boolean getPostDebute() {if(postDebute != null) {return postDebute;} else {return(false);}} // A décider
    public void setPostDebute(Boolean postDebute) {this.postDebute = postDebute;}


    // -- Gestion de la "cloudInteraction box"

    // Création
    private static void creerBox() {
        // Needs ObjectBox.get() to return an initialised store when this is first called.
        cloudInteractionBox = ObjectBox.get().boxFor(CloudInteraction.class);

    }

    // Accès depuis d'autres classes ; crée la box si nécessaire
    public static Box<CloudInteraction> getBox() {

        if(cloudInteractionBox == null) {
            creerBox();
        }
        return cloudInteractionBox;
    }


    // Ajout si la cloud interaction n'est pas déjà présente.
    // On identifie le doublon par idLocalSurSmartphone, idJoueur et timestamp,
    // puis par objectId.
    public static synchronized void putInBoxIfNotPresent(CloudInteraction cloudInteractionParam)
    {
        // Etape 1 : vérification de idLocalSurSmartphone, idJoueur et timestamp
        Query<CloudInteraction> cloudInteractionQuery = CloudInteraction.getBox().query()
                .equal(CloudInteraction_.idLocalSurSmartphone, cloudInteractionParam.getIdLocalSurSmartphone())
                .equal(CloudInteraction_.idJoueur, cloudInteractionParam.getIdJoueur(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                .equal(CloudInteraction_.timestamp, cloudInteractionParam.getTimestamp()).build();
        // ObjectBox's findUnique returns null when nothing matches and throws when more than one
        // row matches.
        CloudInteraction cloudInteractionFiltreSMSId = cloudInteractionQuery.findUnique();

        if( cloudInteractionFiltreSMSId == null ) {

            if(cloudInteractionBox == null) {
                creerBox();
            }

            // Etape 2 : on vérifie que l'ObjId n'existe pas déjà
            Query<CloudInteraction> cloudInteractionQueryObjId = CloudInteraction.getBox().query()
                    .equal(CloudInteraction_.objectId, cloudInteractionParam.getObjectId(), QueryBuilder.StringOrder.CASE_SENSITIVE).build();
            // Step 2 catches the same server interaction arriving twice with the same objectId.
            CloudInteraction cloudInteractionX = cloudInteractionQueryObjId.findUnique();

            // Stores the row only if both checks found nothing; put also assigns the parameter's
            // id through the cursor.
            if(cloudInteractionX == null) {

                // Ajoute la cloudInteraction en base
                cloudInteractionBox.put(cloudInteractionParam);
            }
            else {
                StickyApp.logLocalEtFirebase(
                        LOG_TAG,
                        "LiveQuery - ",
                        "CloudInteraction : putCIIfNotPresent. CI " + cloudInteractionParam.getObjectId() + " déjà présente en base : on ignore."
                );
            }
        }
        else {
            // The log shows both objectIds, since the match was made on the local fields and not
            // on the server id.
            StickyApp.logLocalEtFirebase(
                    LOG_TAG,
                    "LiveQuery - ",
                    "CloudInteraction : putCIIfNotPresent. CI " + cloudInteractionParam.getObjectId() + " déjà présente en base sous un autre ObjId (" + cloudInteractionFiltreSMSId.getObjectId() + ") : on ignore."
            );
        }
    }



    // --------------------
    // Fonctions utilitaires
    // --------------------

    // Existe-il une CI distante de cette partie qui n'a pas été jouée ?
    public static boolean interactionDistanteNonJoueeExiste(String stickyPartieOnlineId) {

        QueryBuilder<CloudInteraction> cloudInteractionQueryBuilder = getBox().query();
        cloudInteractionQueryBuilder.equal(CloudInteraction_.stickyPartieOnlineId, stickyPartieOnlineId, QueryBuilder.StringOrder.CASE_SENSITIVE);
        // Only rows whose stored flag is false match this filter.
        cloudInteractionQueryBuilder.equal(CloudInteraction_.aEteJouee, false);

        // The origin column holds the enum id, so the filter compares against Distante's int.
        cloudInteractionQueryBuilder.equal(CloudInteraction_.origineInteraction, OrigineCloudInteraction.Distante.getId());
        // Sorting by server time only decides which row findFirst fetches; the result is just a
        // null test.
        cloudInteractionQueryBuilder.order(CloudInteraction_.timestampServeur);
        Query<CloudInteraction> cloudInteractionQuery = cloudInteractionQueryBuilder.build();
        CloudInteraction cloudInteractionAvecPlusPetitTimestamp = cloudInteractionQuery.findFirst();

        return(cloudInteractionAvecPlusPetitTimestamp!= null);
    }
    // --------------------------
    // FIN Fonctions utilitaires
    // --------------------------

}
