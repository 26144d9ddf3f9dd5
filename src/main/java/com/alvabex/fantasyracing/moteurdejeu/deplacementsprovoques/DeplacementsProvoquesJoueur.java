/*
 * Keeps, for one player in one game, the list of forced moves (DeplacementProvoque) stored with
 * ObjectBox, and decides which of them are active or held "en sursis". New moves come in through
 * the add methods, which set the hold flags and give each move the next priority. The turn logic
 * then takes the active move with the smallest priority, and either deletes or restores the held
 * ones. The query-based methods read what is stored in the DeplacementProvoque box, while the
 * others walk the in-memory ToMany list, so a flag changed in memory but not yet put is seen only
 * by the latter.
 */
package com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques;

import android.util.Log;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.Comparator;
import java.util.List;

/*
Pourquoi le mot clé transient pour cette variable ?
Tel que défini dans Java.io.serializable, le mot clé transient indique au Java serialization runtime
que cette propriété doit être exclut de l'état persisant de l'objet.
Quand java standard serialization runtime traite un objet qui possède une de ses propriétés de type
transient, il
considère cette propriété comme null.
 */
@Entity
public final class DeplacementsProvoquesJoueur
{
private final static String LOG_TAG = DeplacementsProvoquesJoueur.class.getSimpleName();

/**
 * Priority given to the first move of a new holder; each move added later gets the last priority
 * plus one, so the second move gets 1.
 */
public final static int PRIORITE_INITIALE = 0;
/**
 * Renseigné automatiquement par ObjectBox lors du put().
 */
@Transient
transient BoxStore __boxStore;

// tableau des DeplacementsProvoques du joueur
ToMany<DeplacementProvoque> listeDeplacementsProvoques = new ToMany<>(this, DeplacementsProvoquesJoueur_.listeDeplacementsProvoques);
public ToOne<StickyPartie> stickyPartie = new ToOne<>(this, DeplacementsProvoquesJoueur_.stickyPartie);
ToOne<Joueur> joueur = new ToOne<>(this, DeplacementsProvoquesJoueur_.joueur);

@Id
    long id;
/**
 * Priority of this holder itself, separate from its moves' priorities; the constructor without a
 * priority sets Long.MIN_VALUE, and the id-only and no-argument constructors leave it at 0.
 */
long priorite;
/**
 * Backing ids for the joueur and stickyPartie relations; every constructor that sets one also sets
 * its relation target so both stay in step.
 */
long joueurId;
long stickyPartieId;

private static Box<DeplacementsProvoquesJoueur>    deplacementsProvoquesJoueurBox;
/**
 * Creates the box from the shared ObjectBox store on first use and returns the same box on every
 * later call.
 */
public static Box<DeplacementsProvoquesJoueur>    getBox() { if (deplacementsProvoquesJoueurBox == null) creerBox(); return deplacementsProvoquesJoueurBox;}
private static void creerBox() { deplacementsProvoquesJoueurBox = ObjectBox.get().boxFor(DeplacementsProvoquesJoueur.class);}

public DeplacementsProvoquesJoueur () { init();}
/**
 * Rebuilds a holder from known ids, setting only target ids on the relations, so the Joueur and
 * StickyPartie are read from the store when first asked for.
 */
public DeplacementsProvoquesJoueur (long id, long joueurId, long stickyPartieId)
{
    init();
    this.id = id;
    this.joueurId = joueurId;
    joueur.setTargetId(joueurId);
    this.stickyPartieId = stickyPartieId;
    stickyPartie.setTargetId(stickyPartieId);
}
/**
 *
 * Constructeur avec le premier deplacement provoque à fournir
 * @param stickyPartie
 * @param joueur
 * @param premierDeplacementProvoque
 * @param priorite
 */
public DeplacementsProvoquesJoueur(
        StickyPartie stickyPartie,
        Joueur joueur,
        DeplacementProvoque premierDeplacementProvoque,
        long priorite)
{
    init();

    this.stickyPartie.setTarget(stickyPartie);
    this.stickyPartieId = stickyPartie.getId();
    this.joueur.setTarget(joueur);
    this.joueurId = joueur.getId();

    this.listeDeplacementsProvoques.add(premierDeplacementProvoque);
    this.priorite = priorite;

    // The first move is forced to priority 0 whatever it held, so later moves count up from it.
    premierDeplacementProvoque.setPriorite(PRIORITE_INITIALE);

    DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(premierDeplacementProvoque);

}
public DeplacementsProvoquesJoueur(
        StickyPartie stickyPartie,
        Joueur joueur,
        DeplacementProvoque premierDeplacementProvoque)
{
    init();

    this.stickyPartie.setTarget(stickyPartie);
    this.stickyPartieId = stickyPartie.getId();
    this.joueur.setTarget(joueur);
    this.joueurId = joueur.getId();

    this.listeDeplacementsProvoques.add(premierDeplacementProvoque);
    // With no priority given, the holder takes the lowest possible long value.
    this.priorite = Long.MIN_VALUE;

    premierDeplacementProvoque.setPriorite(PRIORITE_INITIALE);

    DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(premierDeplacementProvoque);

}

/**
 * Called by every constructor, so the box exists and the list has its removal flag and comparator
 * before any other method runs.
 */
private void init()
{
    if (deplacementsProvoquesJoueurBox == null)
        creerBox();

    // With this flag, a move removed from the list is also deleted from its own box when this
    // holder is put, not just unlinked.
    this.listeDeplacementsProvoques.setRemoveFromTargetBox(true);

    Log.d(LOG_TAG,"init(), setComparator() pour listeDeplacementsProvoques");
    // Sorts moves by ascending priority, e.g. priorities 4, 0, 2 become 0, 2, 4; equal priorities
    // compare as 0 and keep no set order.
    listeDeplacementsProvoques.setComparator(new Comparator<DeplacementProvoque>() {
                @Override
                public int compare(DeplacementProvoque depProv1, DeplacementProvoque depProv2) {
                    {
                /*
                Tri par priorité croissante.
                 */
                        if ( (depProv1.getPriorite() < depProv2.getPriorite()) )
                        {
                            return -1;
                        } else if ((depProv1.getPriorite() > depProv2.getPriorite())) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
    );
}
    public long getPriorite() { return priorite; }
    public void setPriorite(long priorite) { this.priorite = priorite; }

    public long getIdJoueur() { return this.joueurId; }
    public Joueur getJoueur() { return this.joueur.getTarget(); }

    /**
     * Ajoute un deplacement provoque. Un bénéfique passe en sursis s'il existe déjà un
     * non bénéfique ; un non bénéfique met en sursis tous les bénéfiques existants.
     * @param deplacementProvoque
     */
    @Deprecated
    public void ajouterDeplacementProvoque(DeplacementProvoque deplacementProvoque)
    {
        if (deplacementProvoque.getTypeDeplacementProvoque().estBenefique)
        {
            boolean il_y_a_un_non_benefique = false;

            // The search also counts moves already held, so even a held non-beneficial move puts a
            // new beneficial one on hold.
            for (DeplacementProvoque dp : this.listeDeplacementsProvoques) {

                if (!dp.getTypeDeplacementProvoque().estBenefique) {
                    il_y_a_un_non_benefique = true;
                    break;
                }
            }

            if (il_y_a_un_non_benefique == true)
            {
            deplacementProvoque.estEnSursis = true;
            }
        }
        else // sinon deplacementProvoque n'est pas benefique. De fait, il faut mettre en sursis les préexistants bénéfiques
        {
            for (DeplacementProvoque dp : this.listeDeplacementsProvoques) {
                if (dp.getTypeDeplacementProvoque().estBenefique)
                {
                    /*
                    Tous les bénéfiques passent en sursis immédiatement
                     */
                    dp.estEnSursis = true;
                    DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(dp);
                }
            }
        }

        // Priority is the last list entry's priority plus one, e.g. last at 3 gives 4; the list
        // must hold at least one move, which the constructors taking a first move ensure.
        deplacementProvoque.setPriorite(
            this.listeDeplacementsProvoques.get(this.listeDeplacementsProvoques.size()-1).getPriorite()+1);

        // ajout du deplacement Provoque à la liste des deplacementsProvoques du Joueur
        this.listeDeplacementsProvoques.add(deplacementProvoque);

        // sauvegarde du deplacementProvoque (état de sursis et priorité)
        DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(deplacementProvoque);
    }

    public void ajouterDeplacementProvoque_V19Plus(DeplacementProvoque dp)
    {
        TypesDeplacementsProvoques typeDeplProvAJouter = dp.getTypeDeplacementProvoque();
        DeplacementProvoque dpExistant = null;
        boolean il_y_a_un_dp_similaire = false;

        // Types that allow duplicates skip the search, so they always take the new-move path
        // below.
        if (typeDeplProvAJouter.doublonPossible) {
            // rien
        } else {
            for (DeplacementProvoque d : this.listeDeplacementsProvoques) {
                if (d.getTypeDeplacementProvoque() == typeDeplProvAJouter) {
                    dpExistant = d;
                    il_y_a_un_dp_similaire = true;
                    break;
                }
            }
        }

        if (il_y_a_un_dp_similaire == false)
        {
            boolean il_y_a_un_non_benefique = false;
            // Highest force among all listed non-beneficial moves, held or not; it stays 0 when
            // there are none.
            int forceDepPlusFortQueBouclier = 0;

            for (DeplacementProvoque d : this.listeDeplacementsProvoques) {

                TypesDeplacementsProvoques type = d.getTypeDeplacementProvoque();

                    if (!type.estBenefique) {
                        forceDepPlusFortQueBouclier = Math.max(forceDepPlusFortQueBouclier, type.forceDeplacement);
                        il_y_a_un_non_benefique = true;
                    }
                }
            // A beneficial move is held whenever any non-beneficial move is listed, held or not;
            // otherwise it goes in active.
            if (typeDeplProvAJouter.estBenefique) {
                if (il_y_a_un_non_benefique == true) {
                    dp.estEnSursis = true;
                }
            } else {
                // A non-beneficial move no stronger than the strongest existing one is held: with
                // an existing force 2, a new force-2 move is held and a force-3 move goes through.
                // With no non-beneficial move listed, any force above 0 goes through.
                if ( forceDepPlusFortQueBouclier >= typeDeplProvAJouter.forceDeplacement) {
                    dp.estEnSursis = true;
                } else { // force du deplacement de l'ajout plus fort que celui existants

                    // The stronger new move holds every move still active, beneficial ones and
                    // weaker non-beneficial ones alike, and records each changed move for saving.
                    for (DeplacementProvoque d : this.listeDeplacementsProvoques) {
                        if (d.estEnSursis == false)
                        {
                            d.estEnSursis = true;
                            DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(d);
                        }
                    }
                }
            }
            // Same priority rule as the older method: last entry plus one, so the list must not be
            // empty.
            dp.setPriorite(
                    this.listeDeplacementsProvoques.get(this.listeDeplacementsProvoques.size() - 1).getPriorite() + 1);
            this.listeDeplacementsProvoques.add(dp);
            DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(dp);
        } else {
            // A repeat of a type that forbids duplicates is never added: its inflicting player id
            // is appended to the existing move when the type allows several inflicting players,
            // otherwise the new move is dropped and nothing is recorded.
            if (typeDeplProvAJouter.multiplesJoueursInfligeantsPossibles)
            {
                // on rajoute l'idJoueurInfligeant à la suite du dp déjà posé
                dpExistant.ajouterIdJoueurInfligeant(dp.idJoueurInfligeant);
            } else {
                // on ne fait rien
            }
        }

    }

    public boolean supprimerLesDeplacementsEnSursis()
    {
        boolean deplacementsEnSursis = true;
        // Queries the box rather than the list, so only moves stored with this holder's id and a
        // stored hold flag are found.
        QueryBuilder<DeplacementProvoque> queryBuilder = DeplacementProvoque.getBox().query();

        queryBuilder.equal(DeplacementProvoque_.deplacementsProvoquesAssocieId, this.id)
                .equal(DeplacementProvoque_.estEnSursis, true);

        List<DeplacementProvoque> lsDeplProvEnSursis = queryBuilder.build().find();

        if (lsDeplProvEnSursis.size() <= 0)
        {
            deplacementsEnSursis = false;
        }

        for (DeplacementProvoque dep : lsDeplProvEnSursis)
        {
            // Each held move leaves the list and is recorded as deleted; the method returns false
            // only when the query found none.
            this.listeDeplacementsProvoques.remove(dep);
            DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueSupprime(dep);
        }
        return deplacementsEnSursis;
    }

    /**
     * @return true s'il y avait des deplacements en sursis
     */
    @Deprecated
    public boolean retablirLesDeplacementsEnSursis()
    {
        boolean deplacementsEnSursis = true;
        // Clears the hold on every stored held move at once, whatever its type or force.
        QueryBuilder<DeplacementProvoque> queryBuilder = DeplacementProvoque.getBox().query();

        queryBuilder.equal(DeplacementProvoque_.deplacementsProvoquesAssocieId, this.id)
                .equal(DeplacementProvoque_.estEnSursis, true);

        List<DeplacementProvoque> lsDeplProvEnSursis = queryBuilder.build().find();

        if (lsDeplProvEnSursis.size() <= 0)
        {
            deplacementsEnSursis = false;
        }

        for (DeplacementProvoque dep : lsDeplProvEnSursis)
        {
            dep.estEnSursis = false;
            DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(dep);
        }
        return deplacementsEnSursis;
    }

    /**
     * Rétablit le non bénéfique en sursis le plus fort, ou tous les deplacements en sursis
     * s'il n'y a aucun non bénéfique parmi eux
     * @return true s'il y avait des deplacements en sursis
     */
    public boolean retablirLesDeplacementsEnSursis_V19Plus()
    {
        boolean deplacementsEnSursis = true;
        QueryBuilder<DeplacementProvoque> queryBuilder = DeplacementProvoque.getBox().query();

        // Ordering by id means that, among held non-beneficial moves of equal force, the strict
        // comparison below keeps the one with the smallest id.
        queryBuilder.equal(DeplacementProvoque_.deplacementsProvoquesAssocieId, this.id)
                .equal(DeplacementProvoque_.estEnSursis, true)
                .order(DeplacementProvoque_.id);

        List<DeplacementProvoque> lsDepProvEnSursis = queryBuilder.build().find();

        if (lsDepProvEnSursis.size() <= 0)
        {
            deplacementsEnSursis = false;
        }

        TypesDeplacementsProvoques typeDepProvAginfliger;

        DeplacementProvoque dpProvNonBenefiqueLePlusFort = null;
        boolean ilYaUnDepProvNonBenefique = false;

        // E.g. held moves: a beneficial one, a force-1 non-beneficial with id 5 and a force-3
        // non-beneficial with id 7; only id 7 is restored and the other two stay held.
        for (DeplacementProvoque dp : lsDepProvEnSursis)
        {
            typeDepProvAginfliger = dp.getTypeDeplacementProvoque();

            if (!typeDepProvAginfliger.estBenefique)
            {
                if (
                        (dpProvNonBenefiqueLePlusFort == null)
                        ||
                        (typeDepProvAginfliger.forceDeplacement > dpProvNonBenefiqueLePlusFort.getTypeDeplacementProvoque().forceDeplacement)
                    )
                {
                    ilYaUnDepProvNonBenefique = true;
                    dpProvNonBenefiqueLePlusFort = dp;
                }
            }
        }

        // With no non-beneficial move held, every held move is restored; an empty result restores
        // nothing and the method returns false.
        if (ilYaUnDepProvNonBenefique == false)
        {
            for (DeplacementProvoque d : lsDepProvEnSursis)
            {
                d.estEnSursis = false;
                DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(d);
            }
        } else {
            dpProvNonBenefiqueLePlusFort.estEnSursis = false;
            DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueCreeOuModifie(dpProvNonBenefiqueLePlusFort);
        }

        return deplacementsEnSursis;
    }

    /**
     * Counts the whole list, held moves included.
     */
    public int getNbDeplacementsProvoquesEtEnSursis() { return this.listeDeplacementsProvoques.size(); }

    /**
     * retire et retourne le prochain deplacement provoque non en sursis, dans l'ordre des priorités
     * @return le deplacement provoque retiré
     */
    public DeplacementProvoque recupererEtRetirerDeplacementProvoque()
    {
        QueryBuilder<DeplacementProvoque> queryBuilder = DeplacementProvoque.getBox().query();

        // Only stored active moves, in ascending priority, so the first has the smallest priority
        // value; at least one active move must be stored, otherwise get(0) throws
        // IndexOutOfBoundsException.
        queryBuilder.equal(DeplacementProvoque_.deplacementsProvoquesAssocieId, this.id)
                .equal(DeplacementProvoque_.estEnSursis, false)
                .order(DeplacementProvoque_.priorite);

        List<DeplacementProvoque> lsDePEnSursis = queryBuilder.build().find();

        DeplacementProvoque dpAdepAs = lsDePEnSursis.get(0);

        // Removal matches the list entry by the queried move's id, and the move is then recorded
        // as deleted.
        this.listeDeplacementsProvoques.removeById(dpAdepAs.id);
        DonneesASauvegarder.getInstance().ajouterDeplacementProvoqueSupprime(dpAdepAs);

        return dpAdepAs;
    }

    public void supprimerDesBoxTousLesDeplacementsProvoques()
    {
        // Unlike the other removals, this deletes each move from its box immediately rather than
        // recording it with DonneesASauvegarder, then empties the list.
        Box<DeplacementProvoque> deplProvBox = DeplacementProvoque.getBox();
        for ( DeplacementProvoque dp : this.listeDeplacementsProvoques)
            deplProvBox.remove(dp);

        this.listeDeplacementsProvoques.clear();
    }

    public boolean auMoinsUnDepProvNonBenefique()
    {
        boolean res = false;
        // Reads the in-memory list, so held non-beneficial moves count too; an empty list gives
        // false.
        for ( DeplacementProvoque dp : this.listeDeplacementsProvoques)
            if (!dp.typeDeplacementProvoque.estBenefique)
            {
                res = true;
                break;
            }

        return res;

    }

    public TypesDeplacementsProvoques typeDepProvNonBenefique()
    {
        TypesDeplacementsProvoques res = null;
        // Keeps the non-beneficial type with the highest type priority; on a tie the first one met
        // stays, and null means no non-beneficial move is listed.
        for ( DeplacementProvoque dp : this.listeDeplacementsProvoques)
            if (!dp.typeDeplacementProvoque.estBenefique)
                if ( (res == null) || res.priorite < dp.typeDeplacementProvoque.priorite)
            {
                res = dp.typeDeplacementProvoque;
            }

        return res;

    }

    public boolean auMoinsUnChocAvecBouclierUtilisable()
    {
        boolean res = false;
        // True as soon as one PetitChoc or GrosChoc move still allows the shield, held or not.
        for ( DeplacementProvoque dp : this.listeDeplacementsProvoques)
            if (  (
                        (dp.typeDeplacementProvoque.equals(TypesDeplacementsProvoques.PetitChoc))
                        ||
                        (dp.typeDeplacementProvoque.equals(TypesDeplacementsProvoques.GrosChoc))
                            )
                    &&
                    (dp.utilisationBouclierPossible)
                    )
            {
                res = true;
                break;
            }

        return res;
    }

    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder();
        // Reading the player's name needs the joueur relation to resolve to a stored Joueur.
        sb.append( "DeplacementsProvoquesJoueur : " + "id " + this.id + ", priorite : " + this.priorite + ", " + "joueur id : " + this.joueurId + "(" +joueur.getTarget().getNom()  + "), SPid : " + this.stickyPartieId+ ", liste dep prov : \n");

        for (DeplacementProvoque dp : this.listeDeplacementsProvoques)
        {
            sb.append( "                             " + dp.toString());
        }

        return sb.toString();
    }
}
