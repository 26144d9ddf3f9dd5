package com.alvabex.fantasyracing.moteurgraphique.jeu.background;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import javax.annotation.Nullable;

/**
 * Sprite ids of a game board and of the grass around it, kept as flat row-major lists where cell
 * (col, ligne) sits at col + nbColonnes * ligne. -1 means not drawn yet, 0 an empty cell, 1 to 8 a
 * sprite.
 */
public class DetailsSpritesPlateau {

    long id;

    /**
     * Ids 1 to 4 and 5 to 8 form twin pairs offset by this value (3 and 7, for example), and the
     * repetition check treats twins as the same design.
     */
    private static final int NB_IDS_SPRITES_SPECIAUX = 4;
    private static final int NB_IDS_SPRITES_SPECIAUX_HERBE = 4;

    /**
     * Percent chance that a draw leaves the cell empty: a draw of 1 to 100 at or below 40 gives 0
     * on the board, at or below 60 on grass.
     */
    private static final int PROBA_SPRITE_PLATEAU_VIDE = 40;
    private static final int PROBA_SPRITE_HERBE_VIDE = 60;

    /**
     * The scan radius is this value minus one: 2 cells on the board, 3 on grass.
     */
    private static final int TAILLE_ZONE_REPETITION = 3;
    private static final int TAILLE_ZONE_REPETITION_SPRITE_HERBE = 4;

    /**
     * Since the check uses >=, a second match in the zone already rejects the id.
     */
    private static final int NB_REPETITIONS_MAX = 2;
    private static final int NB_REPETITIONS_MAX_SPRITES_HERBE = 2;

    String objIdPartie;
    int nbColonnes;
    int nbLigne;
    List<MyInteger> tableauIdsSprites;

    int nbColonnesHerbe;
    int nbLigneHerbe;
    List<MyInteger> tableauIdsSpritesHerbe;

    Random random;
    private static Box<DetailsSpritesPlateau> detailsSpritesPlateauBox;

    /**
     * ObjectBox rebuilds entities through this constructor and fills the fields afterwards; init
     * still sets the random source, which is never stored.
     */
    public DetailsSpritesPlateau() {
        init();
    }

    public DetailsSpritesPlateau(String objIdPartie, int nbColonnes, int nbLigne, int nbLignesHerbeSupplementaires) {

        this.objIdPartie = objIdPartie;
        this.nbColonnes = nbColonnes;
        this.nbLigne = nbLigne;

        // initialiser le plateau à -1 partout (chaque case aura l'id du sprite utilisé pour dessiner cette case)
        this.tableauIdsSprites = new ArrayList<>();
        for(int ligne=0; ligne<nbLigne; ligne++)
            for(int col=0; col<nbColonnes; col++)
                this.tableauIdsSprites.add(new MyInteger(-1));

        // le sol herbe entoure le plateau de jeu : une colonne de chaque côté, une ligne au dessus
        // et les lignes supplémentaires en dessous
        this.nbColonnesHerbe = nbColonnes + 2;
        // Example: 5 columns, 4 rows and 2 extra rows give a 7 by 7 grass grid, whose 20 inner
        // cells under the board stay -1.
        this.nbLigneHerbe = nbLigne + nbLignesHerbeSupplementaires + 1;
        this.tableauIdsSpritesHerbe = new ArrayList<>();

        // initialiser le plateau à -1 partout (chaque case aura l'id du sprite utilisé pour dessiner cette case)
        for(int ligne=0; ligne<nbLigneHerbe; ligne++)
            for(int col=0; col<nbColonnesHerbe; col++)
                this.tableauIdsSpritesHerbe.add(new MyInteger(-1));

        init();
    }

    public DetailsSpritesPlateau(String objIdPartie, int nbColonnes, int nbLigne, String idsSprites, @Nullable String idsSpritesHerbe) {

        this.objIdPartie = objIdPartie;
        this.nbColonnes = nbColonnes;
        this.nbLigne = nbLigne;
        this.tableauIdsSprites = new ArrayList<>();

        // on cree le tableau a partir de la chaine de caractères passée en paramètre, où les id des sprites sont separés par une virgule
        String[] parts = idsSprites.split(",");
        // Each part must parse as an int: "0,3,-1" gives 0, 3 and -1.
        for (String idStr : parts)
            this.tableauIdsSprites.add(new MyInteger(Integer.valueOf(idStr)));

        // With null the grass grid stays absent and getTableauIdsSpritesHerbe returns null.
        if(idsSpritesHerbe != null) {
            this.tableauIdsSpritesHerbe = new ArrayList<>();

            parts = idsSpritesHerbe.split(",");
            for (String idStr : parts)
                this.tableauIdsSpritesHerbe.add(new MyInteger(Integer.valueOf(idStr)));
        } else
            this.tableauIdsSpritesHerbe = null;

        init();
    }

    /**
     * The box is static, so it is created once and shared by every instance.
     */
    private void init() {
        if(null == detailsSpritesPlateauBox)
            DetailsSpritesPlateau.creerBox();

        this.random = new Random();
    }

    private static void creerBox() {
        DetailsSpritesPlateau.detailsSpritesPlateauBox = ObjectBox.get().boxFor(DetailsSpritesPlateau.class);
    }

    public static Box<DetailsSpritesPlateau> getBox() {
        if(null == DetailsSpritesPlateau.detailsSpritesPlateauBox)
            DetailsSpritesPlateau.creerBox();

        return DetailsSpritesPlateau.detailsSpritesPlateauBox;
    }

    /**
     * Deletes the stored board of this game, matching the id case-sensitively; nothing happens
     * when no board matches. findUnique expects at most one board per game.
     */
    public static void supprimerPartie(String objIdPartie) {
        QueryBuilder<DetailsSpritesPlateau> query = getBox().query();
        query.equal(DetailsSpritesPlateau_.objIdPartie, objIdPartie, QueryBuilder.StringOrder.CASE_SENSITIVE);

        Query<DetailsSpritesPlateau> detailsSpritesPlateauQuery = query.build();
        DetailsSpritesPlateau detailsSpritesPlateau;
        try {
            detailsSpritesPlateau = detailsSpritesPlateauQuery.findUnique();
        } finally {
            detailsSpritesPlateauQuery.close();
        }

        if(null != detailsSpritesPlateau)
            getBox().remove(detailsSpritesPlateau.id);
    }

    /**
     * The view blocks adding or removing cells, but the MyInteger elements are shared, so setValue
     * still changes the grid.
     */
    public List<MyInteger> getTableauIdsSprites() {
        return Collections.unmodifiableList(this.tableauIdsSprites);
    }

    /**
     * Inverse of the string constructor: cells 0, 3, -1 give "0,3,-1".
     */
    public String getStringTableauIdsSprites() {
        StringBuilder strIds = new StringBuilder();
        for(MyInteger idSp : this.tableauIdsSprites)
            strIds.append(idSp.getValue()).append(",");

        // retirer la dernière virgule
        if(this.tableauIdsSprites.size() > 0) {
            strIds.setLength(strIds.length() - 1);
        }

        return strIds.toString();
    }

    @Nullable
    public List<MyInteger> getTableauIdsSpritesHerbe() {
        if(null != this.tableauIdsSpritesHerbe) {
            return Collections.unmodifiableList(this.tableauIdsSpritesHerbe);
        }
        return null;
    }

    @Nullable
    public String getStringTableauIdsSpritesHerbe() {
        if(null == this.tableauIdsSpritesHerbe)
            return null;
        StringBuilder strIds = new StringBuilder();
        for(MyInteger idSp : this.tableauIdsSpritesHerbe)
            strIds.append(idSp.getValue()).append(",");

        // retirer la dernière virgule
        if(this.tableauIdsSpritesHerbe.size() > 0) {
            strIds.setLength(strIds.length() - 1);
        }

        return strIds.toString();
    }

    /**
     * Fills every board cell, then every grass cell outside the board, row by row from the top
     * left, so the check only ever sees cells above or to the left already drawn.
     */
    public void genererPlateau() {

        // tirage aléatoire d'un id de sprite par case du plateau de jeu, puis par case d'herbe autour du plateau

        List<MyInteger> ids = new ArrayList<>();
        List<MyInteger> tousLesIds = new ArrayList<>();

        // on commence par remplir les identifiants de tous les sprites de la map (1 à 8)
        for(int id = 1; id <= 8; id++)
            tousLesIds.add(new MyInteger(id));

        // tirage aléatoire d'un id de sprite par case
        for(int ligne=0; ligne < this.nbLigne; ligne++) {
            for(int col=0; col<this.nbColonnes; col++) {

                // choisir un id au hasard parmi les restants et vérifier s'il n'est pas en conflit avec un voisin
                // si c'est le cas, le supprimer de la liste et recommencer
                // quand la liste est vide, le tirage renvoie la case vide
                boolean idValide = false;
                int idSprite = 0;

                MyInteger idTirage = new MyInteger(0);
                ids.clear();
                // Each cell starts again from all 8 ids. Each rejection removes one, so after at
                // most 8 rejections the draw can only give 0 and the loop ends.
                ids.addAll(tousLesIds);

                while(!idValide) {

                    // puis un tirage aléatoire dans la liste restante
                    idTirage = tirageAleatoireIdSprite(ids, PROBA_SPRITE_PLATEAU_VIDE);

                    // si c'est la case vide (id de sprite égal à 0) on valide d'office ce tirage
                    if(idTirage.getValue() == 0)
                        idValide = true;
                    else {

                        idSprite = idTirage.getValue();

                        // pour voir si cet id de sprite est valide ou pas, on regarde s'il n'est pas présent trop
                        // souvent ou trop près autour de cette case
                        idValide = isCaseValidePourIdTuile(idSprite, col, ligne, TAILLE_ZONE_REPETITION, NB_REPETITIONS_MAX,
                                NB_IDS_SPRITES_SPECIAUX, this.nbColonnes, this.tableauIdsSprites);

                        // remove relies on MyInteger.equals by value; the drawn object is one of
                        // the list's own elements.
                        if(!idValide)
                            ids.remove(idTirage);
                    }
                }

                // Only the value is copied, because the drawn MyInteger belongs to tousLesIds and
                // is reused for later cells.
                this.tableauIdsSprites.get(col + (this.nbColonnes * ligne)).setValue(idTirage.getValue());
            }
        }

        //
        // même procédé pour générer l'herbe de la map, autour du plateau du jeu
        //
        ids.clear();
        tousLesIds.clear();

        // on commence par remplir les identifiants de tous les sprites de la map (1 à 8)
        for(int id = 1; id <= 8; id++)
            tousLesIds.add(new MyInteger(id));

        // tirage aléatoire d'un id de sprite par case
        for(int ligne=0; ligne < this.nbLigneHerbe; ligne++) {
            for(int col=0; col<this.nbColonnesHerbe; col++) {

                // ne traiter que les cases qui ne sont pas en plein milieu du plateau
                // (on s'est occupé des cases dessus dans la première boucle)
                if(caseContientHerbe(col, ligne)) {

                    // choisir un id au hasard parmi les restants et vérifier s'il n'est pas en conflit avec un voisin
                    // si c'est le cas, le supprimer de la liste et recommencer
                    // quand la liste est vide, le tirage renvoie la case vide
                    boolean idValide = false;
                    int idSprite;

                    MyInteger idTirage = new MyInteger(0);
                    ids.clear();
                    ids.addAll(tousLesIds);

                    while (!idValide) {

                        // puis un tirage aléatoire dans la liste restante
                        idTirage = tirageAleatoireIdSprite(ids, PROBA_SPRITE_HERBE_VIDE);

                        // si c'est la case vide (id de sprite égal à 0) on valide d'office ce tirage
                        if(idTirage.getValue() == 0)
                            idValide = true;
                        else {

                            idSprite = idTirage.getValue();

                            // pour voir si cet id de sprite est valide ou pas, on regarde s'il n'est pas présent trop
                            // souvent ou trop près autour de cette case
                            idValide = isCaseValidePourIdTuile(idSprite, col, ligne, TAILLE_ZONE_REPETITION_SPRITE_HERBE,
                                    NB_REPETITIONS_MAX_SPRITES_HERBE, NB_IDS_SPRITES_SPECIAUX_HERBE, this.nbColonnesHerbe,
                                    this.tableauIdsSpritesHerbe);

                            if (!idValide)
                                ids.remove(idTirage);
                        }
                    }

                    this.tableauIdsSpritesHerbe.get(col + (this.nbColonnesHerbe * ligne)).setValue(idTirage.getValue());
                }
            }
        }
    }

    /**
     * True for row 0, columns 0 and nbColonnes + 1, and rows below the board.
     */
    private boolean caseContientHerbe(int col, int ligne) {
        return (ligne == 0 || ligne > this.nbLigne || col == 0 || col > this.nbColonnes);
    }

    /**
     * Returns false when the id or its twin sits directly above the cell, right beside it on its
     * row, or appears nbRepetitionsMax times in the zone. nbColonnes must be the width of tableau,
     * as it sets the index.
     */
    private boolean isCaseValidePourIdTuile(int idTuileAVerifier, int col, int ligne, int tailleZone, int nbRepetitionsMax, int nbIdsSpritesSpeciaux, int nbColonnes, List<MyInteger> tableau) {

        // on examine la ligne de la case actuelle et les lignes au dessus, dans un rayon de tailleZone - 1
        // autour de cette case ; si la tuile (ou sa jumelle) y figure trop souvent ou juste à côté,
        // on la refuse en renvoyant false

        // déterminer les colonnes et lignes extrêmes du rectangle à parcourir
        int rayon = tailleZone - 1;
        // Clamped to the grid: col 1 with radius 2 starts at column 0, so the scan never wraps
        // onto another row.
        int indBasGauche = Math.max(0, col - rayon);
        int indHautDroite = Math.min(nbColonnes - 1, col + rayon);
        int ligneMin = Math.max(0, ligne - rayon);
        // Rows below are not drawn yet, so only the current row and those above are scanned.
        int ligneMax = ligne;

        // déterminer aussi l'id de la tuile jumelle, dont l'id est décalé de nbIdsSpritesSpeciaux
        int idTuileAlternative = (idTuileAVerifier > nbIdsSpritesSpeciaux ? idTuileAVerifier - nbIdsSpritesSpeciaux : idTuileAVerifier + nbIdsSpritesSpeciaux);


        boolean valide = true;
        int nbRepetition = 0;

        // parcourir tout le rectangle et compter le nombre de fois où cette même tuile ou sa jumelle est déjà présente
        for (int l = ligneMin; l <= ligneMax; l++) {
            for (int c = indBasGauche; c <= indHautDroite; c++) {

                // est-ce bien la même tuile ou une autre tuile au même design
                if (tableau.get(c + (l * nbColonnes)).getValue() == idTuileAVerifier
                        || tableau.get(c + (l * nbColonnes)).getValue() == idTuileAlternative) {

                    nbRepetition++;

                    // refuser la tuile si elle est trop répétée, juste au dessus de la case
                    // ou juste à côté sur la même ligne
                    if (nbRepetition >= nbRepetitionsMax || (col == c && l == ligneMax - 1)
                            || (l == ligneMax && Math.abs(c - col) == 1)) {

                        valide = false;
                        // break leaves only the column loop; later rows are still scanned but
                        // valide cannot become true again.
                        break;
                    }
                }
            }
        }

        return valide;
    }

    private MyInteger tirageAleatoireIdSprite(List<MyInteger> ids, int probaSpriteVide) {

        // un tirage sur 100 pour savoir si on met un sprite sur cette case ou si on laisse la case vide
        int tirage = this.random.nextInt(100) + 1;
        MyInteger id = new MyInteger(0);

        // ne tirer les sprites au sort que s'il reste des tuiles à placer dans la liste
        if(ids.size() > 0 && tirage > probaSpriteVide) {
            int idTirage = this.random.nextInt(ids.size());
            // Returns the list's own element, not a copy, so the caller can remove it.
            id = ids.get(idTirage);
        }

        return id;
    }

    /**
     * Stores a list of cells as one JSON string column through Gson and reads it back with the
     * same type token.
     */
    public static class MyIntegerConverter implements PropertyConverter<List<MyInteger>, String> {
        @Override
        public List<MyInteger> convertToEntityProperty(String databaseValue){

            Type type = new TypeToken<List<MyInteger>>(){}.getType();
            List<MyInteger> valeur = new Gson().fromJson(databaseValue, type);
            return valeur;
        }

        @Override
        public String convertToDatabaseValue(List<MyInteger> entityProperty){

            Type type = new TypeToken<List<MyInteger>>(){}.getType();
            return new Gson().toJson(entityProperty, type);
        }
    }

    public class MyInteger {

        int value;

        public MyInteger(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Equality by value lets List.remove find the drawn id.
         */
        @Override
        public boolean equals(@Nullable Object o) {

            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MyInteger myInteger = (MyInteger) o;
            return value == myInteger.value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }
}
