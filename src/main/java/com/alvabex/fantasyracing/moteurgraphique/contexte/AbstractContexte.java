package com.alvabex.fantasyracing.moteurgraphique.contexte;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle.TypeSpriteContexte;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTextPrinter;
import com.jalnoza.justweengine.engine.GameTexture;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for a context whose sprites are declared in JSON layouts, grouped by page and browsed with
 * left and right arrows.
 */
public abstract class AbstractContexte {

    boolean clicFlecheGaucheATraiter = false;
    boolean clicFlecheDroiteATraiter = false;
    protected int indexPageAffichee = 1;
    int nbPages = -1; // -1 tant que le premier JSON n'a pas été lu
    /** correspond au nbPages du JSON : un onglet ne peut pas dépasser ce nb de pages*/
    int nbPagesMax = -1;

    /** Chargé à la création puis régulièrement réutilisé.*/
    protected BackgroundContexte backgroundContexte;

    /** Les sprites actuellement affichés.*/
    List<SSprite> listeSpritesAffiches;

    /** Tous les sprites du onglet.*/
    List<SSprite> listeTousLesSprites;

    List<SpriteContexte> listeTousLesSpriteContextes;

    protected Map<String, TypeSpriteContexte> mapTypeSpriteContexte;

    // récup les sprites par leur nom
    protected Map<String, SpriteContexte> spritesContexte;

    // récupère les sprites par les lister par page
    protected Map<Integer, List<SpriteContexte>> mapPageSprite;

    /** grand texte du contexte */
    protected int BIG_TEXT_SIZE_IN_PX;

    /** texte du contexte plus petit*/
    protected int SMALL_TEXT_SIZE_IN_PX;

    protected int VERY_SMALL_TEXT_SIZE_IN_PX;

    protected int SMALL_TEXT_SIZE_IN_PX_15;

    protected int SMALL_TEXT_SIZE_IN_PX_25;

    protected int BIG_TEXT_SIZE_IN_PX_25;

    protected int BIG_TEXT_SIZE_IN_PX_35;

    GameTextPrinter printer, smallTextPrinter, secondPrinter;


    /**
     * On charge les layouts des sprites une fois pour toutes.
     */
    public AbstractContexte(BackgroundContexte bg, int spriteWidth, Canvas canvas)
    {
        this.backgroundContexte = bg;
        this.listeSpritesAffiches = new ArrayList<>();
        this.listeTousLesSprites = new ArrayList<>();
        this.listeTousLesSpriteContextes = new ArrayList<>();
        this.mapTypeSpriteContexte = new HashMap<>();
        this.spritesContexte = new HashMap<>();
        this.mapPageSprite = new HashMap<>();

        // Sizes derive from the sprite width. Example: 40 gives small 32, very small 24, 48, 80,
        // 100 and 140 for the scaled variants.
        BIG_TEXT_SIZE_IN_PX = spriteWidth;
        SMALL_TEXT_SIZE_IN_PX = Math.round(BIG_TEXT_SIZE_IN_PX * 0.8f);
        VERY_SMALL_TEXT_SIZE_IN_PX = Math.round(SMALL_TEXT_SIZE_IN_PX * 0.75f);
        SMALL_TEXT_SIZE_IN_PX_15 =  Math.round(SMALL_TEXT_SIZE_IN_PX * 1.5f);
        SMALL_TEXT_SIZE_IN_PX_25 =  Math.round(SMALL_TEXT_SIZE_IN_PX * 2.5f);
        BIG_TEXT_SIZE_IN_PX_25 = Math.round(BIG_TEXT_SIZE_IN_PX * 2.5f);
        BIG_TEXT_SIZE_IN_PX_35 = Math.round(BIG_TEXT_SIZE_IN_PX * 3.5f);

        printer = new GameTextPrinter();
        printer.setCanvas(canvas);
        printer.setTextColor(Color.BLACK);
        printer.setTextSize(BIG_TEXT_SIZE_IN_PX);

        smallTextPrinter = new GameTextPrinter();
        smallTextPrinter.setCanvas(canvas);
        smallTextPrinter.setTextColor(Color.BLACK);
        smallTextPrinter.setTextSize(SMALL_TEXT_SIZE_IN_PX);


        secondPrinter = new GameTextPrinter();
        secondPrinter.setCanvas(canvas);
        secondPrinter.setTextColor(Color.BLACK);
        secondPrinter.setTextSize(BIG_TEXT_SIZE_IN_PX);

        // This runs from the superclass constructor, before any subclass field is initialised, so
        // an override of getListeFichiersJsons must not depend on subclass state. A JSONException
        // stops only the file being read; sprites already created from it are kept.
        for(String file : getListeFichiersJsons()) {
            try {
                instancierLayoutsDepuisJSON(chargerLayoutJSON(file));
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    private void instancierLayoutsDepuisJSON(JSONObject json) throws  JSONException
    {
        // récupère le nombre de pages une fois pour tout s'il n'a pas été déjà initialisés
        if (nbPages == -1) {
            // Only the first file read sets the page count. Every later "a" page or "p" count uses
            // that value, and nbPages in later files is ignored.
            nbPages = json.getInt("nbPages");
            nbPagesMax = nbPages;
        }

        JSONObject jsonTypes = json.getJSONObject("typesSprite");
        Iterator<String> iterator = jsonTypes.keys();
        String cle;
        while(iterator.hasNext())
        {
            cle = iterator.next();
            JSONObject jo = jsonTypes.getJSONObject(cle); // aller chercher le JSONObject correspondant à chaque clé
            float pctLargeur = Float.parseFloat(jo.getString("pctLargeur"));
            float rapportHL = Float.parseFloat(jo.getString("rapportHL"));

            TypeSpriteContexte t = new TypeSpriteContexte(pctLargeur, rapportHL);
            mapTypeSpriteContexte.put(cle, t);
        }

        JSONObject jsonSprites = json.getJSONObject("sprites");
        iterator = jsonSprites.keys();
        while(iterator.hasNext())
        {
            cle = iterator.next();
            JSONObject jsonSprite = jsonSprites.getJSONObject(cle);

            // infos du sprite
            int parLigne = Integer.MAX_VALUE;
            int nb = 1;
            SpritesUtils.TypeSprites t = SpritesUtils.TypeSprites.fromId(jsonSprite.getInt("id"));

            List<Integer> pages = new ArrayList<>();
            boolean tjsAffiche = true;

            // si pas définie alors est réputé de le page 1
            pages.add(1);

            if(jsonSprite.has("tjsAffiche"))
            {
                tjsAffiche = jsonSprite.getBoolean("tjsAffiche");
            }

            if(jsonSprite.has("page"))
            {
                pages.clear();
                // Any string other than "a" leaves the list empty, so the sprite belongs to no
                // page and page changes never show it.
                if(jsonSprite.get("page") instanceof String)
                {
                    if(jsonSprite.getString("page").equals("a")) // si a alors toujours afficher
                        //cad mettre toutes les pages
                        for(int i = 1; i <= nbPages; i++)
                            pages.add(i);
                }
                else
                {
                    JSONArray arrayPages = jsonSprite.getJSONArray("page");

                    // on remplit les pages
                    int indice = 0;
                    while(indice < arrayPages.length())
                    {
                        // Entries must be JSON integers; the cast unboxes an Integer.
                        pages.add((int) arrayPages.get(indice));
                        ++indice;
                    }
                }
            }

            String type = jsonSprite.getString("type");

            // The type must be declared under typesSprite in this file or an earlier one.
            TypeSpriteContexte typeSpriteContexte = mapTypeSpriteContexte.get(type);

            // on ne calcule qu'une seule fois par type
            if(typeSpriteContexte.getLargeurCalculee() == -1)
            {
                int largeur = Math.round(backgroundContexte.getLargeurBackground() * typeSpriteContexte.getPctLargeurConsoleContextuelle());
                int hauteur = Math.round(largeur * typeSpriteContexte.getRapportHL());
                // set la largeur et la hauteur pour tout le type
                typeSpriteContexte.setLargeurCalculee(largeur);
                typeSpriteContexte.setHauteurcalculee(hauteur);
            }

            float pasHoriz=0, pasVert=0;
            if(jsonSprite.has("nb"))
            {
                if(jsonSprite.get("nb") instanceof String)
                {
                    String nbStr = jsonSprite.getString("nb");
                    // si "nb" a p alors nb de sprites = nb de pages
                    // sinon 1 seul sprite
                    if(nbStr.equals("p"))
                    {
                        // With "p" there is one copy per page, and every copy is added to pages
                        // 2..nbPages on top of the pages already listed.
                        nb = nbPages;

                        // on ajoute le sprite à chaque page
                        for(int i = 2; i <= nbPages; i++)
                            pages.add(i);
                    }
                    else
                    {
                        nb = 1;
                    }
                }
                else
                    nb = jsonSprite.getInt("nb");

                if (jsonSprite.has("parLigne")) {
                    parLigne = jsonSprite.getInt("parLigne");
                }

                // pasHoriz and pasVert are required as soon as "nb" is present, even when nb is 1.
                pasHoriz = Float.parseFloat(jsonSprite.getString("pasHoriz"));
                pasVert = Float.parseFloat(jsonSprite.getString("pasVert"));
            }

            // centerHoriz, checked afterwards, overrides this value.
            float posHoriz = 0; // ci-dessous c'est bien `if` et pas `else if`

            if(jsonSprite.has("posHoriz"))
                posHoriz = Float.parseFloat(jsonSprite.getString("posHoriz"));

            boolean center = false;
            if(jsonSprite.has("centerHoriz"))
                center = jsonSprite.getBoolean("centerHoriz");

            // Centring lays out nbPages sprites, not nb, and replaces any posHoriz given above.
            if(center)
                posHoriz = calculerPosHorizGauchePourCentrageSprites(typeSpriteContexte, pasHoriz);

            float posVert = Float.parseFloat(jsonSprite.getString("posVert"));

            int posX = Math.round(backgroundContexte.getLargeurBackground() * posHoriz);
            int posY = Math.round(backgroundContexte.getHauteurBackground() * posVert);

            // "lieA", donc ajout à la liste des sprites liés
            List<String> liens = new ArrayList<>();

            int posXLieA = 0;
            int posYLieA = 0;

            if(jsonSprite.has("lieA"))
            {
                JSONObject joSprites = jsonSprite.getJSONObject("lieA");
                JSONArray spritesLies = joSprites.getJSONArray("sprites");

                int indice = 0;
                while(indice < spritesLies.length())
                {
                    liens.add(spritesLies.getString(indice));
                    ++indice;
                }

                // These values give the linked position; the row and column steps below still
                // start from posHoriz and posVert.
                float posHorizLieA = Float.parseFloat(joSprites.getString("posHorizSiPresent"));
                float posVertLieA = Float.parseFloat(joSprites.getString("posVertSiPresent"));
                posXLieA = Math.round(backgroundContexte.getLargeurBackground() * posHorizLieA);
                posYLieA = Math.round(backgroundContexte.getHauteurBackground() * posVertLieA);
            }

            boolean coucheAffichSup = false;

            if(jsonSprite.has("coucheAffichSup"))
                coucheAffichSup = jsonSprite.getBoolean("coucheAffichSup");

            // position horizontale du sprite courant, posHoriz reste l'origine de chaque ligne
            float posHorizCourante = posHoriz;
            int indicePage = 1;
            int compteur = 0;

            // indicePage is the column within the current row. Example: nb 5, parLigne 3, posHoriz
            // 0.2, pasHoriz 0.1 gives x fractions 0.2, 0.3, 0.4, then 0.2, 0.3 on the next row,
            // pasVert lower.
            while(compteur < nb)
            {
                // ligne pleine : on passe à la ligne suivante
                if(indicePage > parLigne) {
                    posVert += pasVert;
                    // on recommence depuis l'origine
                    posX = Math.round(backgroundContexte.getLargeurBackground() * posHoriz);
                    posY = Math.round(backgroundContexte.getHauteurBackground() * posVert);
                    posHorizCourante = posHoriz;
                    indicePage = 1;
                }

                // décalage horizontal à partir du deuxième sprite de la ligne
                if(indicePage > 1) {
                    posHorizCourante += pasHoriz;
                    posX = Math.round(backgroundContexte.getLargeurBackground() * posHorizCourante);
                }

                GameTexture texture = new GameTexture(backgroundContexte.getMoteurGraphique());
                // Abstract types get no image loaded, so their texture has no bitmap, and
                // majSpritesSurChgtPage never shows them through a page change.
                if (!t.isAbstract() && !texture.loadFromAsset("images/" + t.getImgAssociee()))
                {
                    //If loading the sprite failed, it's best to terminate the game
                    backgroundContexte.getMoteurGraphique().fatalError("Error loading sprite");
                }

                SSprite sprite = backgroundContexte.getMoteurGraphique().creerStickySSprite(
                        -1L,
                        typeSpriteContexte.getLargeurCalculee(),
                        typeSpriteContexte.getHauteurcalculee(),
                        FrameType.COMMON,
                        t,
                        texture,
                        !coucheAffichSup ? SSprite.CoucheAffichage.ElementIHMHaut : SSprite.CoucheAffichage.ElementIHMHautHaut);

                // position relative à celle du BackgroundContexte
                sprite.setPosition(backgroundContexte.getPosition().x + posX, backgroundContexte.getPosition().y + posY);

                SpriteContexte spriteContexte = new SpriteContexte(sprite, posX, posY, tjsAffiche, liens, posXLieA, posYLieA, pasHoriz, pasVert, typeSpriteContexte);

                // masquer au début
                sprite.setDisplayed(false);

                listeTousLesSprites.add(sprite);
                listeTousLesSpriteContextes.add(spriteContexte);

                // on ajoute le sprite aux listes de ses pages
                for (int numPage : pages) {
                    // on crée la liste de la page si elle n'existe pas encore
                    List<SpriteContexte> spritesPage = mapPageSprite.get(numPage);

                    if (spritesPage == null) {
                        spritesPage = new ArrayList<>();
                        mapPageSprite.put(numPage, spritesPage);
                    }
                    // ajout du sprite à la liste de la page
                    spritesPage.add(spriteContexte);
                }

                // sert pour l'accès à ce sprite précis, par exemple pour indiquer les pages
                String cleSprite;
                // Keys are cle_1 to cle_nb when nb > 1, else just cle. majNbPages relies on this:
                // IndicPage must be declared with nb > 1, and FlecheGche, FlecheDrte and SepVert
                // with nb = 1. A key repeated in a later file replaces the map entry, but the
                // earlier sprite stays in the lists and pages.
                if (nb > 1)
                    // indice à partir de 1 pour le nommage
                    cleSprite = cle + "_" + (compteur + 1);
                else
                    cleSprite = cle;

                spritesContexte.put(cleSprite, spriteContexte);
                indicePage++;
                compteur++;
            }
        }
    }

    /**
     * Returns null when the asset cannot be read or parsed; the error is only printed.
     */
    private JSONObject chargerLayoutJSON(String nomFichier)
    {
        JSONObject json = null;

        try (InputStream is = backgroundContexte.getMoteurGraphique().getAssets().open(nomFichier);
             Reader in = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            final int BUFFER_SIZE = 1024;
            char[] buffer = new char[BUFFER_SIZE];
            StringBuilder out = new StringBuilder();
            // read returns -1 at end of stream, which ends the loop; numRead chars are appended
            // each time.
            for (int numRead; (numRead = in.read(buffer, 0, buffer.length)) > 0; ) {
                out.append(buffer, 0, numRead);
            }

            String contenuFichier = out.toString();

            json = new JSONObject(contenuFichier);
        }
        catch (IOException|JSONException e) { e.printStackTrace(); }
        return json;
    }

    /**
     * The default loads no layout, so nbPages stays -1 and no page lists exist.
     */
    protected List<String> getListeFichiersJsons() { return Collections.emptyList(); }

    public void finDePartie() {

        // Sprites are marked not alive before the lists are cleared, since afterwards this context
        // holds no reference to them. mapPageSprite and mapTypeSpriteContexte keep their entries.
        for(SSprite sprite : listeTousLesSprites)
            sprite.setAlive(false);

        spritesContexte.clear();
        listeSpritesAffiches.clear(); // = liste des sprites affichés par le contexte (dans le ouglet)
        listeTousLesSprites.clear(); // = liste de tous les sprites du contexte (même non affichés, utilisé à la fin du contexte)
        listeTousLesSpriteContextes.clear();
    }

    public void draw()
    {
        // Printers are rebound to the engine's current canvas each frame; when it is null, they
        // keep the previous one.
        if (backgroundContexte.getMoteurGraphique().getCanvas() != null) {
            printer.setCanvas(backgroundContexte.getMoteurGraphique().getCanvas());
            smallTextPrinter.setCanvas(backgroundContexte.getMoteurGraphique().getCanvas());
            secondPrinter.setCanvas(backgroundContexte.getMoteurGraphique().getCanvas());
        }
    }

    protected void majSpritesSurChgtPage() {

        for (int page : mapPageSprite.keySet()) {
            // Pages above nbPages, including the index when it exceeds nbPages, take the hiding
            // branch.
            if (page == indexPageAffichee && page <= nbPages) {
                List<SpriteContexte> spriteContextes = mapPageSprite.get(page);

                for(SpriteContexte spriteContexte : spriteContextes) {

                    // ce qui permet de faire apparaître dynamiquement certains sprites basés sur une condition
                    if (spriteContexte.isAfficheDsContexte() && spriteContexte.sprite.getTexture() != null && spriteContexte.sprite.getTexture().getBitmap() != null) {
                        spriteContexte.sprite.setDisplayed(true);

                        // The visible page is walked again on every page change; this check keeps
                        // the sprite from being listed twice.
                        if (!listeSpritesAffiches.contains(spriteContexte.sprite))
                            listeSpritesAffiches.add(spriteContexte.sprite);
                    }

                    else if (!spriteContexte.isAfficheDsContexte())
                    {
                        spriteContexte.sprite.setDisplayed(false);
                        listeSpritesAffiches.remove(spriteContexte.sprite);
                    }
                }

            } else {
                // pas la bonne page alors on supprime les sprites de la liste des sprites
                // affichés par onglet
                List<SpriteContexte> spriteContextes = mapPageSprite.get(page);
                for(SpriteContexte spriteContexte : spriteContextes) {

                    // sauf si le sprite est aussi sur la page affichée
                    if(!mapPageSprite.get(indexPageAffichee).contains(spriteContexte)) {
                        spriteContexte.sprite.setDisplayed(false);
                        // on enlève le sprite de la liste des sprites affichés
                        listeSpritesAffiches.remove(spriteContexte.sprite);
                    }
                }
            }
        }
    }

    protected void clicFlecheGauche() {
        // Wraps around. Example with nbPages 3: left from 1 goes to 3, right from 3 goes to 1.
        // majNbPages does not reset indexPageAffichee.
        if (indexPageAffichee > 1)
            indexPageAffichee--;
        else // si on fieche avant la première page alors on se positionne depuis la dernière
            indexPageAffichee = nbPages;
        majSpritesSurChgtPage();
    }

    protected void clicFlecheDroite() {
        if (indexPageAffichee < nbPages)
            indexPageAffichee++;
        else // si on fieche après la dernière page alors on se positionne à la première
            indexPageAffichee = 1;
        majSpritesSurChgtPage();
    }



    /**
     * Calcule la position horizontale du premier sprite pour que les nbPages sprites
     * soient centrés sur la page.
     */
    private float calculerPosHorizGauchePourCentrageSprites(TypeSpriteContexte typeSpriteContexte, float pasHoriz)
    {
        // nbPages is read at call time, so majNbPages calls this only after clamping it. Example
        // (odd case): nbPages 3, pct 0.1, pas 0.05 give 0.5 - 0.05 - 1 * 0.15 = 0.3.
        float positionHorizontalePremierSpriteFantasy;

        if(nbPages % 2 == 0)
        {
            positionHorizontalePremierSpriteFantasy = 0.5f - (typeSpriteContexte.getPctLargeurConsoleContextuelle() / 2)
                    - ((typeSpriteContexte.getPctLargeurConsoleContextuelle() + pasHoriz) / 2)
                    - (((nbPages / 2f) - 1) * pasHoriz);
        }
        else
            positionHorizontalePremierSpriteFantasy = (float)(0.5f - typeSpriteContexte.getPctLargeurConsoleContextuelle() / 2
                    - Math.floor(nbPages / 2f) * (pasHoriz + typeSpriteContexte.getPctLargeurConsoleContextuelle()));
        return positionHorizontalePremierSpriteFantasy;
    }

    /**
     * Méthode pour mettre à jour le nombre de pages et MaJ la position des sprites qui associés, donc indicPage_x etc.
     * Les autres sprites (flèches, séparateurs) sont masqués si {@code nombrePages} vaut 1
     * @param nombrePages le nombre de pages qu'on veut faire apparaître
     */
    protected void majNbPages(int nombrePages) {

        // nombre de pages borné entre 1 et nbPagesMax
        nbPages = Math.min(nombrePages, nbPagesMax);
        nbPages = Math.max(nbPages, 1);

        // la position la plus à gauche
        float posHorizGauche = 0;

        // le premier sprite d'affichage des pages
        SpriteContexte ind = spritesContexte.get("IndicPage_" + 1);

        // position du premier indicateur pour centrer l'ensemble
        posHorizGauche = calculerPosHorizGauchePourCentrageSprites(ind.typeSpriteContexte, ind.pasX);


        int posXGauche = Math.round(backgroundContexte.getLargeurBackground() * posHorizGauche);
        // The step is rounded once, so indicators are evenly spaced in pixels. Example: background
        // 1000 px, left 0.3 and step 0.05 give x = 300, 350, 400.
        int pasX = Math.round(backgroundContexte.getLargeurBackground() * ind.pasX);

        // une seule page : pas d'indicateurs à placer
        if(nbPages > 1) {
            // On indexe les sprites pour faire apparaître le bon nombre de pages
            int indicePage = 1;

            while (indicePage <= nbPages) {
                // récupérer le sprite de la page indiquée
                SpriteContexte indicPage = spritesContexte.get("IndicPage_" + indicePage);

                if (indicPage != null) {
                    // chaque indicateur est décalé d'un pas vers la droite
                    int posX = (int) (indicePage - 1) * pasX + posXGauche;

                    indicPage.setPosXRelative(posX);
                    indicPage.getSprite().setPositionX(backgroundContexte.getPosition().x + posX);

                    indicPage.setAfficheDsContexte(true);
                    indicPage.getSprite().setDisplayed(true);

                }

                indicePage++;
            }
        }

        // on masque tous les indicPages qui ne sont pas nécessaires
        // si une seule page, tous les indicateurs sont masqués
        int numPage = nbPages == 1 ? 1 : nbPages + 1;

        SpriteContexte indicPage = spritesContexte.get("IndicPage_" + numPage);
        while(indicPage != null) {
            indicPage.setAfficheDsContexte(false);
            indicPage.getSprite().setDisplayed(false);
            numPage++;
            indicPage = spritesContexte.get("IndicPage_" + numPage);
        }

        // il est inutile de faire apparaître le reste si nbPages == 1
        SpriteContexte fleche = spritesContexte.get("FlecheGche");
        // Arrows and separator are only useful when there is more than one page to browse.
        fleche.setAfficheDsContexte(nbPages != 1);
        fleche.getSprite().setDisplayed(nbPages != 1);

        fleche = spritesContexte.get("FlecheDrte");
        fleche.setAfficheDsContexte(nbPages != 1);
        fleche.getSprite().setDisplayed(nbPages != 1);

        SpriteContexte sep = spritesContexte.get("SepVert");
        sep.setAfficheDsContexte(nbPages != 1);
        sep.getSprite().setDisplayed(nbPages != 1);

    }

    private boolean flechesDeNavigationActivees = true;

    /**
     * A surcharger pour afficher ou pas les flèches de navigation.
     * @return vrai si les flèches sont activées et que le layout de navigation est chargé
     */
    protected boolean flechesDeNavigation()
    {
        // Navigation needs both the flag and this exact asset path in the file list.
        return flechesDeNavigationActivees && getListeFichiersJsons().contains("layouts/contexte_nav_bar.json");
    }

    /**
     * Masque les flèches de navigation.
     */
    protected void masquerFlechesDeNavigation()
    {
        flechesDeNavigationActivees = false;
    }

    /**
     * Affiche les flèches de navigation.
     */
    protected void afficherFlechesDeNavigation()
    {
        flechesDeNavigationActivees = true;
    }

    abstract void update();

    /**
     * Ajoutes le sprite aux deux listes.
     */
    public void addSpriteAffiche(SSprite sprite) {
        // No duplicate check on the displayed list, unlike the full list.
        listeSpritesAffiches.add(sprite);

        // ajouté à la liste de tous les sprites s'il n'y est pas déjà
        if(!listeTousLesSprites.contains(sprite))
            listeTousLesSprites.add(sprite);
    }

    public void addSpriteContexte(SpriteContexte sprite) {
        // The context is not added to any page, so page changes do not show or hide it.
        listeTousLesSpriteContextes.add(sprite);
    }

    public void removeSpriteAffiche(SSprite sprite) {
        listeSpritesAffiches.remove(sprite);
    }

    public void removeSprite(SSprite sprite) {
        listeTousLesSprites.remove(sprite);
        listeSpritesAffiches.remove(sprite);
    }

    public void addSprites(List<SSprite> sprites) {
        // No duplicate check here, unlike addSpriteAffiche.
        listeTousLesSprites.addAll(sprites);
    }

    protected List<SSprite> getListeSpritesAffiches() {return listeSpritesAffiches;}

    public List<SSprite> getListeTousLesSprites() {return listeTousLesSprites;}

    public GameTextPrinter getPrinter() {
        return printer;
    }
    public GameTextPrinter getSmallTextPrinter() {
        return smallTextPrinter;
    }

    protected void setSecondPrinterDetails(int couleurTexte, Typeface fonte)
    {
        secondPrinter.setTextColor(couleurTexte);
        // A null font keeps the previous typeface; only the colour changes.
        if(fonte != null)
            secondPrinter.setTypeface(fonte);
    }


    protected void setPrinterDetails(int couleurTexte, Typeface fonte)
    {
        printer.setTextColor(couleurTexte);
        if(fonte != null)
            printer.setTypeface(fonte);
    }

    protected void setSmallTextPrinterDetails(int couleurTexte, Typeface fonte)
    {
        smallTextPrinter.setTextColor(couleurTexte);
        if(fonte != null)
            smallTextPrinter.setTypeface(fonte);
    }

    /**
     * Changes the shared small printer, so the size stays in effect until
     * setSmallTextPrinterSmallSize is called.
     */
    protected void setSmallTextPrinterVerySmallSize()
    {
        smallTextPrinter.setTextSize(VERY_SMALL_TEXT_SIZE_IN_PX);
    }

    protected void setSmallTextPrinterSmallSize()
    {
        smallTextPrinter.setTextSize(SMALL_TEXT_SIZE_IN_PX);
    }

    public GameTextPrinter getSecondPrinter() {
        return secondPrinter;
    }

    /**
     * Prend un sprite d'une page pour l'associer à une autre page
     * @param identifiantDuSprite l'identifiant unique du sprite
     * @param pageSource la page source (celle par défaut) où le sprite était mapé
     * @param pageCible la page cible où on va mapper le sprite
     */
    protected void changerSpriteDePage(long identifiantDuSprite, int pageSource, int pageCible)
    {
        List<SpriteContexte> sprites1 = mapPageSprite.get(pageSource);
        List<SpriteContexte> sprites2 = mapPageSprite.get(pageCible);

        for(SpriteContexte s : sprites1)
        {
            if(s.getSprite().getIdentifier() == identifiantDuSprite)
            {
                // Breaking right after the removal is required: continuing the for-each over a
                // list just modified would throw ConcurrentModificationException. Only the first
                // sprite with that identifier moves. Both pages must already have a list in
                // mapPageSprite, and nothing is shown or hidden until majSpritesSurChgtPage runs.
                sprites1.remove(s);
                sprites2.add(s);
                break;
            }
        }
    }
}
