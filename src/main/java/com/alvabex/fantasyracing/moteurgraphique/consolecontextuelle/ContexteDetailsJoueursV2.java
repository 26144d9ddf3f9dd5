/*
 * Shows the detail panel for one player in the contextual console: name, rank with its suffix,
 * score, team and character icons, up to three passive and three active item icons with counts,
 * special-rule icons and a bonus/malus icon. afficher and the periodic refresh in update both call
 * majAffichage, which reads the info list (player id, id of another player on the same cell or -1,
 * then special-rule entries) into fields and sprite states. draw then prints the texts from those
 * fields. Clicks are only recorded in clicCorpsContexte and acted on in the next update.
 * chargerTextures must have loaded a rule's textures before majIconesReglesSpeciales can show it.
 */
package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import android.graphics.Canvas;
import android.renderscript.Float2;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpecialesUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.contexte.AbstractContexteConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.contexte.SpriteContexte;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.jalnoza.justweengine.engine.GameTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ContexteDetailsJoueursV2 extends AbstractContexteConsoleContextuelle {


    private static final String LOG_TAG = "ContexteDetailsJoueursV2";
    /**
     * Number of small special-rule slots, named ReglesSpeciale_1 to ReglesSpeciale_9 in the
     * layout. It is also the slot budget that stops the placing loop in majIconesReglesSpeciales.
     */
    private static final int NB_REGLES_SPE_MAX = 9;
    /**
     * Number of large special-rule slots, named GrdesReglesSpeciale_1 to GrdesReglesSpeciale_7.
     * Large slots are chosen when there are 7 or fewer sprite entries to show.
     */
    private static final int NB_REGLES_SPE_GRDES_ICONES_MAX = 7;
    private long idJoueur;
    /**
     * Second entry of the info list: the id of another player on the same cell, or -1 when there
     * is none. It picks both the double-click icon texture and the target of
     * doubleClicCorpsContexte.
     */
    private long idJoueurSurLaMemeCase;

    private Joueur joueur;
    private String nomJoueur;
    private int scoreJoueur;
    private int classementJoueur;

    /**
     * Localized rank suffixes for ranks 1 to 20. draw reads entry classementJoueur - 1, so rank 1
     * uses entry 0.
     */
    private List<String> listeSuffixesClassement;

    /**
     * Widths of the first small and first large rule slot. They are the unit widths that a rule's
     * slot size multiplies, so a size-2 rule gets twice the width.
     */
    int largeurSpriteRS;
    int largeurSpriteGrdeRS;

    BonusMalusObtentionCadeau bonusMalusObtentionCadeau;

    /**
     * The 9 small slots followed by the 7 large ones, filled in init and emptied in finDePartie.
     * Each update of the icons first hides all of them, and clicks are hit-tested against them.
     */
    private final List<SpriteContexte> listeSpritesReglesSpe = new ArrayList<>();

    /**
     * Passive items keyed by item type id, with the value being the count from compterObjet with
     * true. Several items of one type collapse into one entry. draw walks the same map again to
     * print the counts, so the counts line up with the icons only while the map is not changed
     * between majAffichage and draw.
     */
    private final Map<Integer, Integer> mapObjetsPassifs = new HashMap<>();
    /**
     * Horizontal gap between an item icon and its "xN" count text, set in init.
     */
    private int decalageTexteNbObjets;

    /**
     * Active items keyed by type id with their counts, filled and read in the same way as
     * mapObjetsPassifs.
     */
    private final Map<Integer, Integer> mapObjetsActifs = new HashMap<>();

    /**
     * How many small-slot widths each rule icon takes. Every rule is 1 except Voleur and
     * Renforcement, which are 2.
     */
    private final Map<Integer, Integer> mapIdRegleSpeTaillesSpritesReglesSpe = new HashMap<>();
    /**
     * Textures per special-rule id, in the same order as that rule's getTypesSprites list. Both
     * lists are read with the same position in majIconesReglesSpeciales.
     */
    private final Map<Integer, List<GameTexture>> mapIdTextureRegleSpe = new HashMap<>();

    /**
     * Click flags set by clicCorpsContexte and cleared by update. The actions themselves therefore
     * run in the update loop, not inside the touch handling.
     */
    private boolean clicSurIcJoueurATraiter=false;
    private boolean clicSurIcRSATraiter=false;
    private boolean clicSurIcObjATraiter=false;
    private boolean clicSurIcBonusMalusATraiter=false;
    private long idRegleSpeOuObjClicATraiter=-1; // contient l'id de l'objet ou de la règle spé cliquée, -1 si aucun
    private final List<Joueur> listeJoueurs;
    private final int versionMoteur;

    /**
     * Instantiates a new Contexte details joueurs.
     *
     * @param console the console
     * @param canvas  the canvas
     */
    public ContexteDetailsJoueursV2(ConsoleContextuelle console, Canvas canvas,
                                    List<Joueur> listeJoueurs,
                                    int versionMoteur) {
        // listeJoueurs is only used by chargerTextures to find which special-rule textures to
        // load. The panel data itself comes from the ranked list in majAffichage.
        super(console, canvas);
        this.listeJoueurs = listeJoueurs;
        this.versionMoteur = versionMoteur;
    }

    @Override
    protected ActionDoubleClic actionDoubleClic() {
        // Default double-click action. majAffichage switches the icon texture to SwitchJoueurs
        // when another player shares the cell.
        return ActionDoubleClic.Navigation;
    }

    @Override
    protected List<String> getListeFichiersJsons() {
        // The player layout is inserted before the inherited layouts and the nav bar layout is
        // appended after them, so the list order is player, inherited, nav bar.
        List<String> resultat = super.getListeFichiersJsons();
        resultat.add(0,"layouts/contexte_joueur.json");
        resultat.add("layouts/contexte_nav_bar.json");
        return resultat;
    }

    @Override
    public void init(ConsoleContextuelle console) {
        // Filled only on the first init, since the map stays filled afterwards. All rules get size
        // 1, and then the two wide rules are overwritten with 2.
        if (mapIdRegleSpeTaillesSpritesReglesSpe.isEmpty()) {
            for (ReglesSpeciales regleSpe:ReglesSpeciales.values()) {
                mapIdRegleSpeTaillesSpritesReglesSpe.put(regleSpe.getId(),1);
            }
            mapIdRegleSpeTaillesSpritesReglesSpe.put(ReglesSpeciales.Voleur.getId(),2);
            mapIdRegleSpeTaillesSpritesReglesSpe.put(ReglesSpeciales.Renforcement.getId(),2);
        }

        // Everything below looks sprites up in spritesContexte, so it runs after the parent init.
        super.init(getConsoleContextuelle());
        largeurSpriteRS = spritesContexte.get("ReglesSpeciale_1").getSprite().getWidth();
        largeurSpriteGrdeRS = spritesContexte.get("GrdesReglesSpeciale_1").getSprite().getWidth();
        // Half of the title X offset, rounded. For example, an offset of 15 gives 7.5, which
        // rounds to 8.
        decalageTexteNbObjets = Math.round(getDecalageXTexteTitreInfos()/2f);

        // A new list is built on each init, so calling init again does not stack suffixes.
        listeSuffixesClassement = new ArrayList<>();
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_1er));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_2eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_3eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_4eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_5eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_6eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_7eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_8eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_9eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_10eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_11eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_12eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_13eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_14eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_15eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_16eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_17eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_18eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_19eme));
        listeSuffixesClassement.add(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.suffixe_20eme));

        // Small slots are added first, at positions 0 to 8, and large slots after them, at
        // positions 9 to 15.
        for (int xRS=1; xRS<= NB_REGLES_SPE_MAX; xRS++) {
            listeSpritesReglesSpe.add(spritesContexte.get("ReglesSpeciale_" + xRS));
        }

        for (int xRS=1; xRS<= NB_REGLES_SPE_GRDES_ICONES_MAX; xRS++) {
            listeSpritesReglesSpe.add(spritesContexte.get("GrdesReglesSpeciale_" + xRS));
        }

    }

    @Override
    public void afficher(InfosContextuelles infosContextuelles) {
        // The parent handles the shared display first. Then the player data and sprites are
        // filled, and then the page-dependent sprites are set.
        super.afficher(infosContextuelles);
        majAffichage();
        majSpritesSurChgtPage();
    }

    /**
     * Rebuilds the frame grid of a reused rule slot for this sprite type. The sheet is cut into
     * NbFrameX by NbFrameY cells, numbered row by row. For example, a 256x128 sheet with 4x2
     * frames gives 64x64 cells, and index i*4+j is added only while it is below
     * getNbFramesTotal().
     */
    private void recalculRectFrameSprite(SpritesUtils.TypeSprites typeSprites, SSprite sprite) {
        sprite.clearRectFrameList();
        int largeurCaseSprite = typeSprites.getLargeur() / typeSprites.getNbFrameX();
        int hauteurCaseSprite = typeSprites.getHauteur() / typeSprites.getNbFrameY();
        for (int i= 0; i < typeSprites.getNbFrameY(); i++) {
            for (int j= 0; j < typeSprites.getNbFrameX(); j++) {
                if ((i*typeSprites.getNbFrameX()+j) < typeSprites.getNbFramesTotal()) {
                    sprite.addRectFrame(j * largeurCaseSprite, i * hauteurCaseSprite, largeurCaseSprite, hauteurCaseSprite);
                }
            }
        }
    }

    /**
     * Reads the rule part of the info list, where each header entry of 1000 or more is followed by
     * that rule's sprite frame numbers. Each frame goes into the next free slot, and the rule's
     * texture, frame, width and frame grid are set on that slot. The slot counter moves by the
     * rule's size, so a size-2 rule takes two slots. Placing stops once 9 slot units are used. The
     * bonus/malus icon matches the chosen icon size.
     */
    private void majIconesReglesSpeciales(List<Long> informations) {
        // Les entrées >= 1000 portent l'id de la règle spéciale (id * 1000),
        // les entrées suivantes < 1000 sont les numéros de sprites de cette règle
        int nbEntreesReglesSpeciales = informations.size() - 2;

        // Every slot is hidden first, so slots left over from the previous player stay hidden
        // unless they are filled again below.
        for (int xRegleSpe = 0; xRegleSpe < listeSpritesReglesSpe.size(); xRegleSpe++) {
            listeSpritesReglesSpe.get(xRegleSpe).setAfficheDsContexte(false);
        }

        // Both bonus/malus variants are hidden, and exactly one of them is shown again at the end.
        spritesContexte.get("BonusMalus").setAfficheDsContexte(false);
        spritesContexte.get("GdeBonusMalus").setAfficheDsContexte(false);

        int nbEntreesLigne1 = 0; // les deux premières entrées sont l'id du joueur et celui du joueur sur la même case
        int xIndexRegleSpe = 2;

        // Counts the header entries, each being 1000 or more, from position 2 to the end.
        while (xIndexRegleSpe <= informations.size() - 1) {
            if (informations.get(xIndexRegleSpe) >= 1000) {
                nbEntreesLigne1++;

            }
            xIndexRegleSpe++;
        }

        // Worked from the example list of size 7: nbEntreesReglesSpeciales = 7 - 2 = 5 and there
        // are 2 headers, so this is 5 - 2 = 3. That is 7 or less, so the large icons are used.
        int nbEntreesLigne2 = nbEntreesReglesSpeciales - nbEntreesLigne1;

        boolean estInterrompu = false;
        int xIndexLigne1 = 2; // les deux premières entrées sont l'id du joueur et celui du joueur sur la même case
        // Slot units used so far. Its value + 1 is the number in the name of the next slot to
        // fill.
        int nbReglesSpeAffichees = 0;
        // Each outer pass handles one header at xIndexLigne1 and the frame entries after it.
        while (xIndexLigne1 <= informations.size() - 1) {
            long idReglesSpeXCouranteEtTailleSprite = informations.get(xIndexLigne1);
            // The header is the rule id times 1000, so integer division gives the id back. For
            // example, 5000 gives rule id 5.
            long idReglesSpeXCourante = idReglesSpeXCouranteEtTailleSprite / 1000;
            ReglesSpeciales regleSpeXCourante = ReglesSpeciales.fromId((int) idReglesSpeXCourante);
            // Unboxes the size for this rule id. The map was filled in init for every
            // ReglesSpeciales value.
            int tailleSpriteRegleSpeX = mapIdRegleSpeTaillesSpritesReglesSpe.get((int) idReglesSpeXCourante);
            int nbSpritesRegleSpeX = 0;

            // Si la prochaine entrée n'appartient pas à la même règle spéciale que la variable idReglesSpeXCourante
            // alors on interrompt la boucle
            int xMatricule = 0;
            // Position of the first frame entry after the header. Subtracting xIndexLigne1 + 1
            // from it gives the index into the rule's sprite types.
            int yNbReglesSpeTraitees = xIndexLigne1+1;
            // On s'arrête dès que le nombre maximum d'emplacements est atteint
            while (yNbReglesSpeTraitees < informations.size() && informations.get(yNbReglesSpeTraitees)<1000) {
                long numSprite = informations.get(yNbReglesSpeTraitees);
                // The rule's textures must be in mapIdTextureRegleSpe, which chargerTextures
                // loads. xMatricule is the rank of this frame within the rule, so the first frame
                // uses texture 0.
                GameTexture texture = mapIdTextureRegleSpe.get((int) idReglesSpeXCourante).get(xMatricule);
                SpriteContexte spriteContexteCourant;
                // Large slots are used when there are 7 or fewer frame entries in total. The same
                // test picks the width below and the bonus/malus variant at the end.
                if (nbEntreesLigne2 <= 7) {
                    spriteContexteCourant = spritesContexte.get("GrdesReglesSpeciale_" + (nbReglesSpeAffichees + 1));
                } else {
                    spriteContexteCourant= spritesContexte.get("ReglesSpeciale_" + (nbReglesSpeAffichees + 1));
                }
                spriteContexteCourant.setAfficheDsContexte(true);
                spriteContexteCourant.getSprite().setFrame((int) numSprite);
                spriteContexteCourant.getSprite().setTexture(texture);
                // The slot's sprite id is set to the rule id. clicCorpsContexte reads it back to
                // know which rule was tapped.
                spriteContexteCourant.getSprite().setId(idReglesSpeXCourante);
                // Same position as the texture: the nth frame entry of a rule uses the rule's nth
                // sprite type.
                SpritesUtils.TypeSprites typeSpritesCourant =  regleSpeXCourante.getTypesSprites().get(yNbReglesSpeTraitees-xIndexLigne1-1);
                if (nbEntreesLigne2 <= 7) {
                    spriteContexteCourant.getSprite().setWidth(largeurSpriteGrdeRS * tailleSpriteRegleSpeX);
                } else {
                    spriteContexteCourant.getSprite().setWidth(largeurSpriteRS * tailleSpriteRegleSpeX);
                }
                // Slots are reused across rules, so their frame grid is rebuilt from this rule's
                // sprite type before the set frame is used.
                this.recalculRectFrameSprite(typeSpritesCourant, spriteContexteCourant.getSprite());
                // For example, with sizes 1, 2 and 1 the slots filled are 1, then 2 (taking units
                // 2 and 3), then 4.
                nbReglesSpeAffichees+=tailleSpriteRegleSpeX;
                xMatricule++;
                yNbReglesSpeTraitees++;
                nbSpritesRegleSpeX++;
                // Once the count reaches or passes NB_REGLES_SPE_MAX (9), the remaining entries
                // are not shown. estInterrompu also ends the outer loop.
                if (nbReglesSpeAffichees >= NB_REGLES_SPE_MAX) {
                    estInterrompu = true;
                    break;
                }
            }

            // Jumps past the header and the frames just placed. Example: the list [id, other,
            // 3000, 0, 1, 5000, 2] goes from 2 to 2 + 2 + 1 = 5. Rule 3 fills slots 1 and 2, and
            // rule 5's frame fills slot 3.
            xIndexLigne1 = xIndexLigne1 + nbSpritesRegleSpeX + 1;

            if (estInterrompu) {
               break;
            }
        }

        if (nbEntreesLigne2 <= 7) {
            spritesContexte.get("GdeBonusMalus").setAfficheDsContexte(true);
            // The frame index is the bonus/malus id, so the sheet is laid out in id order.
            spritesContexte.get("GdeBonusMalus").getSprite().setFrame(bonusMalusObtentionCadeau.getId());
        } else {
            spritesContexte.get("BonusMalus").setAfficheDsContexte(true);
            spritesContexte.get("BonusMalus").getSprite().setFrame(bonusMalusObtentionCadeau.getId());
        }

    }

    /**
     * Refreshes all player data from the current info list. It finds the player and the rank, sets
     * the team icon, collects item counts, sets the rule icons, the character icon state and up to
     * three passive and three active item icons. Finally it makes all listed sprites visible.
     */
    private void majAffichage() {
        // Layout: position 0 is the player id, position 1 is the id of a player on the same cell
        // or -1, and then come the rule entries read by majIconesReglesSpeciales.
        List<Long> informations = getInfosContextuelles().getListeInformations();

        // Affichage des informations
        List<Joueur> listeJoueurs = getConsoleContextuelle().moteurGraphique
                .recupererListeJoueursOrdonneeSelonclassement(); // liste des joueurs ordonnée selon leur classement
        Joueur joueurRecherche = null;
        // The rank is the 1-based position in the ranked list: it starts at 1 and grows for each
        // player before the match. The player is read right after the loop, so the id must be in
        // the list.
        int rangJoueurRecherche = 1;
        // Both maps are cleared so that items of the previously shown player do not remain.
        mapObjetsPassifs.clear();
        mapObjetsActifs.clear();
        long idJoueurRecherche = informations.get(0);
        idJoueurSurLaMemeCase = informations.get(1);
        // Picks the double-click icon texture with the same -1 test that doubleClicCorpsContexte
        // uses to choose its action.
        if (idJoueurSurLaMemeCase != -1) {
             spritesContexte.get("IcDoubleClic").getSprite().setTexture(
                     mapTexturesActionsDoubleClic.get(ActionDoubleClic.SwitchJoueurs));
        } else {
            spritesContexte.get("IcDoubleClic").getSprite().setTexture(
                    mapTexturesActionsDoubleClic.get(ActionDoubleClic.Navigation));
        }

        for (Joueur joueur : listeJoueurs) {
            if (joueur.getId() == idJoueurRecherche) {
                joueurRecherche = joueur;
                break;
            } else {
                rangJoueurRecherche = rangJoueurRecherche + 1;
            }
        }

        joueur = joueurRecherche;

        idJoueur = joueurRecherche.getId();
        nomJoueur = joueurRecherche.getNom();
        scoreJoueur = joueurRecherche.getScore();

        // récupérer la sprite d'icone d'équipe pour mettre à jour la texture
        SpriteContexte spriteContexteIconeEquipe = spritesContexte.get("IconeEquipe");
        SSprite spriteIcEquipe = spriteContexteIconeEquipe.getSprite();
        // A team value of -1 means no team: the icon is hidden and taken out of the displayed
        // sprites.
        if (joueurRecherche.getEquipe() != -1) {
            // Added only when missing, so repeated refreshes of a team player do not register the
            // icon twice.
            if (!getListeSpritesAffiches().contains(spriteIcEquipe)) {
                spriteContexteIconeEquipe.setAfficheDsContexte(true);
                this.addSpriteAffiche(spriteIcEquipe);
                this.addSpriteContexte(spritesContexte.get("IconeEquipe"));
            }
            spriteIcEquipe.setTexture(mapSpritesTexturesEquipes.get(joueurRecherche.getEquipe()));
        } else {
            spriteContexteIconeEquipe.setAfficheDsContexte(false);
            spriteIcEquipe.setDisplayed(false);
            this.removeSprite(spriteIcEquipe);
        }

        classementJoueur = rangJoueurRecherche;
        bonusMalusObtentionCadeau = joueurRecherche.getBonusMalusObtentionCadeau();

        List<Objet> objetsDuJoueur = getConsoleContextuelle().moteurGraphique.
                getListeObjetsJoueur(joueurRecherche,true);
        // Special items are skipped. Passive items go to one map and all other kinds to the other,
        // each with the count compterObjet returns with true.
        for (Objet objetDuJoueur : objetsDuJoueur) {
            // les objets spéciaux ne sont pas affichés ici
            if (!objetDuJoueur.getTypeObjet().isSpecial()) {
                if (objetDuJoueur.getTypeObjet().getGenreObjet().equals(Objet.GenreObjet.Passif)) {
                    mapObjetsPassifs.put(objetDuJoueur.getTypeObjet().getId(),
                            getConsoleContextuelle().
                                    moteurGraphique.compterObjet(joueurRecherche, objetDuJoueur.getTypeObjet(),true));
                } else {
                    mapObjetsActifs.put(objetDuJoueur.getTypeObjet().getId(),
                            getConsoleContextuelle().
                                    moteurGraphique.compterObjet(joueurRecherche, objetDuJoueur.getTypeObjet(),true));
                }
            }
        }

        // afficher les icones de règles spéciales
        majIconesReglesSpeciales(informations);

        // récupérer la sprite d'icone de personnage pour mettre à jour la texture
        SSprite sSprite = spritesContexte.get("IconeJoueur").getSprite();
        // Frame 0 is used for NAPasJoue and Unknown, and frame 1 for AJoue.
        sSprite.setTexture(getConsoleContextuelle().getIconePersonage(joueurRecherche.getPersonnage().getId()));

        // mettre à jour l'état du joueur
        switch (joueurRecherche.getEtatDsLeTour()) {
            case NAPasJoue:
                sSprite.setFrame(0);
                break;
            case AJoue:
                sSprite.setFrame(1);
                break;
            case Unknown:
                sSprite.setFrame(0);
                break;
        }

        // Ajout des icones des objets passifs
        Iterator<Integer> itPassif = mapObjetsPassifs.keySet().iterator();

        // Three fixed passive slots, each paired with a teammate-origin marker. Item types after
        // the third are not shown.
        SpriteContexte spriteContexteObjPassif1 = spritesContexte.get("ObjPassif_1");
        SpriteContexte spriteContexteObjPassif2 = spritesContexte.get("ObjPassif_2");
        SpriteContexte spriteContexteObjPassif3 = spritesContexte.get("ObjPassif_3");
        SpriteContexte spriteContexteObjIcCoequipier1 = spritesContexte.get("IcObjCoequipier_1");
        SpriteContexte spriteContexteObjIcCoequipier2 = spritesContexte.get("IcObjCoequipier_2");
        SpriteContexte spriteContexteObjIcCoequipier3 = spritesContexte.get("IcObjCoequipier_3");
        // The nested tests fill the slots in map iteration order. When the types run out, every
        // remaining slot and its marker are hidden.
        if (itPassif.hasNext()) {
            int idType1 = itPassif.next();
            int nbFois1 = mapObjetsPassifs.get(idType1);
            // The count with false is compared to the map count from true to set the teammate
            // marker. For example, counts 2 and 0 show the marker, while 2 and 2 or 0 and 0 hide
            // it.
            int nbFois1PourJoueurCourant = getConsoleContextuelle().
                    moteurGraphique.compterObjet(joueurRecherche, Objet.TypeObjet.fromId(idType1),false);
            spriteContexteObjPassif1.getSprite().setTexture(getConsoleContextuelle().getTextureObjet(idType1));
            // The type id is stored on the sprite so that a click can report which item was
            // tapped.
            spriteContexteObjPassif1.getSprite().setId(idType1);
            spriteContexteObjPassif1.setAfficheDsContexte(true);
            // si le joueur ne possède pas lui-même cet objet mais qu'il est compté avec l'équipe,
            // on affiche l'icone indiquant qu'il vient d'un coéquipier
            if (nbFois1PourJoueurCourant == 0 && nbFois1 != nbFois1PourJoueurCourant) {
                spriteContexteObjIcCoequipier1.setAfficheDsContexte(true);
            } else {
                spriteContexteObjIcCoequipier1.setAfficheDsContexte(false);
            }
            // The second and third slots repeat the first slot's steps for the next type.
            if (itPassif.hasNext()) {
                int idType2 = itPassif.next();
                int nbFois2 = mapObjetsPassifs.get(idType2);
                int nbFois2PourJoueurCourant = getConsoleContextuelle().
                        moteurGraphique.compterObjet(joueurRecherche, Objet.TypeObjet.fromId(idType2),false);
                spriteContexteObjPassif2.getSprite().setTexture(getConsoleContextuelle().getTextureObjet(idType2));
                spriteContexteObjPassif2.getSprite().setId(idType2);
                spriteContexteObjPassif2.setAfficheDsContexte(true);
                if (nbFois2PourJoueurCourant == 0 && nbFois2 != nbFois2PourJoueurCourant) {
                    spriteContexteObjIcCoequipier2.setAfficheDsContexte(true);
                } else {
                    spriteContexteObjIcCoequipier2.setAfficheDsContexte(false);
                }
                if (itPassif.hasNext()) {
                    int idType3 = itPassif.next();
                    int nbFois3 = mapObjetsPassifs.get(idType3);
                    int nbFois3PourJoueurCourant = getConsoleContextuelle().
                            moteurGraphique.compterObjet(joueurRecherche, Objet.TypeObjet.fromId(idType3),false);
                    spriteContexteObjPassif3.getSprite().setTexture(getConsoleContextuelle().getTextureObjet(idType3));
                    spriteContexteObjPassif3.getSprite().setId(idType3);
                    spriteContexteObjPassif3.setAfficheDsContexte(true);
                    if (nbFois3PourJoueurCourant == 0 && nbFois3 != nbFois3PourJoueurCourant) {
                        spriteContexteObjIcCoequipier3.setAfficheDsContexte(true);
                    } else {
                        spriteContexteObjIcCoequipier3.setAfficheDsContexte(false);
                    }
                } else {
                    spriteContexteObjPassif3.setAfficheDsContexte(false);
                    spriteContexteObjIcCoequipier3.setAfficheDsContexte(false);
                }
            } else {
                spriteContexteObjPassif2.setAfficheDsContexte(false);
                spriteContexteObjPassif3.setAfficheDsContexte(false);
                spriteContexteObjIcCoequipier2.setAfficheDsContexte(false);
                spriteContexteObjIcCoequipier3.setAfficheDsContexte(false);
            }
        } else {
            // With no passive items, all three icons and all three markers are hidden.
            spriteContexteObjPassif1.setAfficheDsContexte(false);
            spriteContexteObjPassif2.setAfficheDsContexte(false);
            spriteContexteObjPassif3.setAfficheDsContexte(false);
            spriteContexteObjIcCoequipier1.setAfficheDsContexte(false);
            spriteContexteObjIcCoequipier2.setAfficheDsContexte(false);
            spriteContexteObjIcCoequipier3.setAfficheDsContexte(false);
        }

        // Three active slots, each with a free-use marker and a transport marker. Both markers
        // depend on the character and the engine version.
        SpriteContexte spriteContexteObjActif1 = spritesContexte.get("ObjActif_1");
        SpriteContexte spriteContexteUtilisationObjActif1 = spritesContexte.get("IcUtilObjGratuit_1");
        SpriteContexte spriteContexteTransportObjActif1 = spritesContexte.get("IcTransportObjGratuit_1");
        SpriteContexte spriteContexteObjActif2 = spritesContexte.get("ObjActif_2");
        SpriteContexte spriteContexteUtilisationObjActif2 = spritesContexte.get("IcUtilObjGratuit_2");
        SpriteContexte spriteContexteTransportObjActif2 = spritesContexte.get("IcTransportObjGratuit_2");
        SpriteContexte spriteContexteObjActif3 = spritesContexte.get("ObjActif_3");
        SpriteContexte spriteContexteUtilisationObjActif3 = spritesContexte.get("IcUtilObjGratuit_3");
        SpriteContexte spriteContexteTransportObjActif3 = spritesContexte.get("IcTransportObjGratuit_3");

        // Keys are read as long because the sprite id setter receives them. They are cast back to
        // int for the texture and TypeObjet lookups.
        Iterator<Integer> itActif = mapObjetsActifs.keySet().iterator();
        if (itActif.hasNext()) {
            long idType1 = itActif.next();
            spriteContexteObjActif1.getSprite().setTexture(getConsoleContextuelle().getTextureObjet((int) idType1));
            spriteContexteObjActif1.getSprite().setId(idType1);
            spriteContexteObjActif1.setAfficheDsContexte(true);
            // The free-use marker follows objetActifSUtiliseGratuitement, and the transport marker
            // below follows objetActifEstIgnore, both for this type.
            spriteContexteUtilisationObjActif1.setAfficheDsContexte(
                    joueurRecherche.getPersonnage().objetActifSUtiliseGratuitement(getConsoleContextuelle().
                            moteurGraphique.getVersionMoteurDeJeu(), Objet.TypeObjet.fromId((int) idType1)));
            spriteContexteTransportObjActif1.setAfficheDsContexte(
                    joueurRecherche.getPersonnage().objetActifEstIgnore(getConsoleContextuelle().
                            moteurGraphique.getVersionMoteurDeJeu(), Objet.TypeObjet.fromId((int) idType1)));
            if (itActif.hasNext()) {
                long idType2 = itActif.next();
                spriteContexteObjActif2.getSprite().setTexture(getConsoleContextuelle().getTextureObjet((int) idType2));
                spriteContexteObjActif2.getSprite().setId(idType2);
                spriteContexteObjActif2.setAfficheDsContexte(true);
                spriteContexteUtilisationObjActif2.setAfficheDsContexte(
                        joueurRecherche.getPersonnage().objetActifSUtiliseGratuitement(getConsoleContextuelle().
                                moteurGraphique.getVersionMoteurDeJeu(), Objet.TypeObjet.fromId((int) idType2)));
                spriteContexteTransportObjActif2.setAfficheDsContexte(
                        joueurRecherche.getPersonnage().objetActifEstIgnore(getConsoleContextuelle().
                                moteurGraphique.getVersionMoteurDeJeu(), Objet.TypeObjet.fromId((int) idType2)));
                if (itActif.hasNext()) {
                    long idType3 = itActif.next();
                    spriteContexteObjActif3.getSprite().setTexture(getConsoleContextuelle().getTextureObjet((int) idType3));
                    spriteContexteObjActif3.getSprite().setId(idType3);
                    spriteContexteObjActif3.setAfficheDsContexte(true);
                    spriteContexteUtilisationObjActif3.setAfficheDsContexte(
                            joueurRecherche.getPersonnage().objetActifSUtiliseGratuitement(getConsoleContextuelle().
                                    moteurGraphique.getVersionMoteurDeJeu(), Objet.TypeObjet.fromId((int) idType3)));
                    spriteContexteTransportObjActif3.setAfficheDsContexte(
                            joueurRecherche.getPersonnage().objetActifEstIgnore(getConsoleContextuelle().
                                    moteurGraphique.getVersionMoteurDeJeu(), Objet.TypeObjet.fromId((int) idType3)));
                } else {
                    spriteContexteObjActif3.setAfficheDsContexte(false);
                    spriteContexteUtilisationObjActif3.setAfficheDsContexte(false);
                    spriteContexteTransportObjActif3.setAfficheDsContexte(false);
                }
            } else {
                spriteContexteObjActif2.setAfficheDsContexte(false);
                spriteContexteObjActif3.setAfficheDsContexte(false);
                spriteContexteUtilisationObjActif2.setAfficheDsContexte(false);
                spriteContexteUtilisationObjActif3.setAfficheDsContexte(false);
                spriteContexteTransportObjActif2.setAfficheDsContexte(false);
                spriteContexteTransportObjActif3.setAfficheDsContexte(false);
            }
        } else {
            // With no active items, all three icons and all six markers are hidden.
            spriteContexteObjActif1.setAfficheDsContexte(false);
            spriteContexteObjActif2.setAfficheDsContexte(false);
            spriteContexteObjActif3.setAfficheDsContexte(false);
            spriteContexteUtilisationObjActif1.setAfficheDsContexte(false);
            spriteContexteUtilisationObjActif2.setAfficheDsContexte(false);
            spriteContexteUtilisationObjActif3.setAfficheDsContexte(false);
            spriteContexteTransportObjActif1.setAfficheDsContexte(false);
            spriteContexteTransportObjActif2.setAfficheDsContexte(false);
            spriteContexteTransportObjActif3.setAfficheDsContexte(false);
        }

        // Sets every sprite in the displayed list to visible, including the team icon when it was
        // added above.
        for (SSprite sprite : getListeSpritesAffiches()) {
            sprite.setDisplayed(true);
        }

    }

    @Override
    public void finDePartie() {
        // Empties the slot list, and init fills it again.
        super.finDePartie();
        listeSpritesReglesSpe.clear();
    }

    /**
     * One-shot timer started from update. Its task clears it to null, so a new one is started
     * after each refresh.
     */
    volatile Timer timerMajInfos = null;
    /**
     * Starts true, so the first update after showing the panel refreshes at once. It is volatile
     * because the timer thread sets it and the render thread reads it.
     */
    volatile boolean majNecessaire = true;

    @Override
    public void update() {
        super.update();

        if (getInfosContextuelles() != null) { // sur chaque update, est-ce qu'il n'y aurait pas une maj?
            // mise à jour des informations contenues dans la console : envoi d'une tache tout les 500 miliseconds
            if (timerMajInfos == null ) { // le timer n'a pas été lancé : on le lance
                // Each timer fires once after 500 ms, so refreshes happen about every half second
                // plus the gap until the next update.
                timerMajInfos = new Timer();
                timerMajInfos.schedule(new TacheNouvelleMaj(), 500);
            }
            if (majNecessaire) {
                majNecessaire=false;
                // The player id is read from the current info list before fresh infos for that
                // player are fetched from the engine.
                this.idJoueur = (long) getInfosContextuelles().getListeInformations().get(0);
                InfosContextuelles infosContextuelles = getConsoleContextuelle().
                        moteurGraphique.getInfosContextuellesJoueur(idJoueur);
                // When the engine returns null, the previous infos are kept and majAffichage
                // redraws from them.
                if (infosContextuelles!=null) {
                    setInfosContextuelles(infosContextuelles);
                }
                majAffichage();
            }
        }

        // The player icon click is only recorded in team games. It opens the team view for this
        // player.
        if (clicSurIcJoueurATraiter) {
            clicSurIcJoueurATraiter=false;
            getConsoleContextuelle().moteurGraphique.afficherInfoscontextuellesEquipeDepuisJoueur(idJoueur,true);
        }

        // The id was set from the tapped rule sprite. It is reset to -1 after use so that no stale
        // id remains.
        if (clicSurIcRSATraiter) {
            clicSurIcRSATraiter=false;
            this.demanderAffichageDetailsReglesSpe();
            idRegleSpeOuObjClicATraiter=-1;
        }

        // For an item, the stored id is the item type id. It is passed with the current player and
        // engine version.
        if (clicSurIcObjATraiter) {
            clicSurIcObjATraiter=false;

            demanderAffichageDetailsObjet((int)idRegleSpeOuObjClicATraiter, joueur, versionMoteur);
            idRegleSpeOuObjClicATraiter=-1;
        }

        if (clicSurIcBonusMalusATraiter) {
            clicSurIcBonusMalusATraiter=false;
            demanderAffichageResumeBonusMalus();
        }

    }

    /**
     * Passes the id of the clicked rule, which is still set because update resets it only after
     * this call returns.
     */
    private void demanderAffichageDetailsReglesSpe() {
        ReglesSpecialesUtils.afficherDetailsRegleSpeDansConsole(getConsoleContextuelle().moteurGraphique,
                (int)idRegleSpeOuObjClicATraiter, joueur);
    }

    /**
     * Picks the two localized summary lines for the player's bonus/malus and writes both to the
     * information console in order. Values other than the four named cases use the "aucun" pair.
     */
    private void demanderAffichageResumeBonusMalus() {
        String chaine1, chaine2;

        switch (bonusMalusObtentionCadeau) {
            case Malus1:
                chaine1 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_malus1_resume_1);
                chaine2 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_malus1_resume_2);
                break;
            case Malus2:
                chaine1 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_malus2_resume_1);
                chaine2 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_malus2_resume_2);
                break;
            case Bonus1:
                chaine1 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_bonus1_resume_1);
                chaine2 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_bonus1_resume_2);
                break;
            case Bonus2:
                chaine1 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_bonus2_resume_1);
                chaine2 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_bonus2_resume_2);
                break;
            default:
                chaine1 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_aucun_resume_1);
                chaine2 = getConsoleContextuelle().
                        moteurGraphique.getString(R.string.bonus_malus_objs_aucun_resume_2);
                break;
        }
        getConsoleContextuelle().moteurGraphique.logDansConsoleInformative(
                chaine1, false);
        getConsoleContextuelle().moteurGraphique.logDansConsoleInformative(
                chaine2, false);
    }

    /**
     * Records what was tapped and returns whether the tap was used. A player icon tap in a team
     * game or a rule icon tap returns at once. Otherwise every shown item and bonus/malus icon is
     * tested, and a later match overwrites the stored id of an earlier one.
     */
    @Override
    protected boolean clicCorpsContexte(SPoint position) {
        SpriteContexte spriteContexteIcJoueur = spritesContexte.get("IconeJoueur");
        SpriteContexte spriteContexteObjPassif1 = spritesContexte.get("ObjPassif_1");
        SpriteContexte spriteContexteObjPassif2 = spritesContexte.get("ObjPassif_2");
        SpriteContexte spriteContexteObjPassif3 = spritesContexte.get("ObjPassif_3");
        SpriteContexte spriteContexteObjActif1 = spritesContexte.get("ObjActif_1");
        SpriteContexte spriteContexteObjActif2 = spritesContexte.get("ObjActif_2");
        SpriteContexte spriteContexteObjActif3 = spritesContexte.get("ObjActif_3");
        SpriteContexte spriteContexteBonusMalus = spritesContexte.get("BonusMalus");
        SpriteContexte spriteContexteGdeBonusMalus = spritesContexte.get("GdeBonusMalus");

        if (spriteContexteIcJoueur.getSprite().contientPoint(position)
                && getConsoleContextuelle().moteurGraphique.isPartieCouranteEstEnEquipe()) {
            clicSurIcJoueurATraiter=true;
            return true;
        }
        // A rule slot counts only when it is both flagged for the context and displayed, since
        // hidden slots keep their old position and size.
        for (SpriteContexte spriteContexteRegleSpe : listeSpritesReglesSpe) {
            if (spriteContexteRegleSpe.isAfficheDsContexte()
                    && spriteContexteRegleSpe.getSprite().getDisplayed()
                    && spriteContexteRegleSpe.getSprite().contientPoint(position)) {
                clicSurIcRSATraiter=true;
                idRegleSpeOuObjClicATraiter=spriteContexteRegleSpe.getSprite().getId();
                return true;
            }
        }
        // Item tests do not return early. When icons overlap, the last matching one gives the id.
        if (spriteContexteObjPassif1.isAfficheDsContexte() && spriteContexteObjPassif1.getSprite().contientPoint(position)) {
            clicSurIcObjATraiter = true;
            idRegleSpeOuObjClicATraiter = spriteContexteObjPassif1.getSprite().getId();
        }
        if (spriteContexteObjPassif2.isAfficheDsContexte() && spriteContexteObjPassif2.getSprite().contientPoint(position)) {
            clicSurIcObjATraiter = true;
            idRegleSpeOuObjClicATraiter = spriteContexteObjPassif2.getSprite().getId();
        }
        if (spriteContexteObjPassif3.isAfficheDsContexte() && spriteContexteObjPassif3.getSprite().contientPoint(position)) {
            clicSurIcObjATraiter = true;
            idRegleSpeOuObjClicATraiter = spriteContexteObjPassif3.getSprite().getId();
        }
        if (spriteContexteObjActif1.isAfficheDsContexte() && spriteContexteObjActif1.getSprite().contientPoint(position)) {
            clicSurIcObjATraiter = true;
            idRegleSpeOuObjClicATraiter = spriteContexteObjActif1.getSprite().getId();
        }
        if (spriteContexteObjActif2.isAfficheDsContexte() && spriteContexteObjActif2.getSprite().contientPoint(position)) {
            clicSurIcObjATraiter = true;
            idRegleSpeOuObjClicATraiter = spriteContexteObjActif2.getSprite().getId();
        }
        if (spriteContexteObjActif3.isAfficheDsContexte() && spriteContexteObjActif3.getSprite().contientPoint(position)) {
            clicSurIcObjATraiter = true;
            idRegleSpeOuObjClicATraiter = spriteContexteObjActif3.getSprite().getId();
        }
        // Both bonus/malus variants are tested, and only the one flagged in
        // majIconesReglesSpeciales can match.
        if (spriteContexteBonusMalus.isAfficheDsContexte() && spriteContexteBonusMalus.getSprite().contientPoint(position)) {
            clicSurIcBonusMalusATraiter = true;
        }
        if (spriteContexteGdeBonusMalus.isAfficheDsContexte() && spriteContexteGdeBonusMalus.getSprite().contientPoint(position)) {
            clicSurIcBonusMalusATraiter = true;
        }

        // Rule and player clicks have already returned true. Here true means an item or
        // bonus/malus icon was hit.
        return clicSurIcObjATraiter || clicSurIcBonusMalusATraiter;
    };

    /**
     * Draws the header texts to the right of the player icon, then the item counts when page 1 is
     * shown. Each text starts after the widths that the previous drawText calls returned.
     */
    @Override
    public void draw() {
        super.draw();
        SpriteContexte spriteContexteIcJoueur = spritesContexte.get("IconeJoueur");
        SpriteContexte spriteContexteObjPassif1 = spritesContexte.get("ObjPassif_1");
        SpriteContexte spriteContexteObjPassif2 = spritesContexte.get("ObjPassif_2");
        SpriteContexte spriteContexteObjPassif3 = spritesContexte.get("ObjPassif_3");
        SpriteContexte spriteContexteObjActif1 = spritesContexte.get("ObjActif_1");
        SpriteContexte spriteContexteObjActif2 = spritesContexte.get("ObjActif_2");
        SpriteContexte spriteContexteObjActif3 = spritesContexte.get("ObjActif_3");
        // Top line of the header text block. The rank and the score line sit one big-text height
        // below it.
        float hauteurYTexte = this.backgroundContexte.getPosition().y + getDecalageYTexteTitreInfos();
        getPrinter().drawText(nomJoueur,
                spriteContexteIcJoueur.getSprite().getPosition().x + spriteContexteIcJoueur.getSprite().getWidth() +
                        getDecalageXTexteTitreInfos() ,
                hauteurYTexte,
                getTitreInfosMaxWidth(), false);
        Float2 dimensionsTexteChiffreClassement;
        // The returned width moves the suffix, score and "pts" to the right. For example, icon x
        // 10, width 64 and offset 12 put the rank at 86. A rank width of 20 puts the suffix at
        // 106.
        dimensionsTexteChiffreClassement = getPrinter().drawText(String.valueOf(classementJoueur),
                spriteContexteIcJoueur.getSprite().getPosition().x + spriteContexteIcJoueur.getSprite().getWidth() +
                        getDecalageXTexteTitreInfos(),
                hauteurYTexte + BIG_TEXT_SIZE_IN_PX,
                getTitreInfosMaxWidth(), true);
        Float2 dimensionsTexteSuffixeClassement;
        // The suffix is drawn smaller, with its y shifted by BIG minus SMALL within the rank line.
        // The rank must be from 1 to 20 to index the suffix list.
        dimensionsTexteSuffixeClassement = getSmallTextPrinter().drawText(listeSuffixesClassement.get(classementJoueur - 1),
                spriteContexteIcJoueur.getSprite().getPosition().x + spriteContexteIcJoueur.getSprite().getWidth() +
                        getDecalageXTexteTitreInfos() + dimensionsTexteChiffreClassement.x,
                hauteurYTexte + BIG_TEXT_SIZE_IN_PX * 2 - SMALL_TEXT_SIZE_IN_PX,
                getTitreInfosMaxWidth(), true);
        Float2 dimensionsTexteScore;
        // The offset is added twice here, once before the name block and once as a gap. Continuing
        // the example with a suffix width of 14: 10 + 64 + 24 + 20 + 14 = 132.
        dimensionsTexteScore = getPrinter().drawText(String.valueOf(scoreJoueur),
                spriteContexteIcJoueur.getSprite().getPosition().x + spriteContexteIcJoueur.getSprite().getWidth() +
                        getDecalageXTexteTitreInfos() * 2 + dimensionsTexteChiffreClassement.x +
                        dimensionsTexteSuffixeClassement.x,
                hauteurYTexte + BIG_TEXT_SIZE_IN_PX,
                getTitreInfosMaxWidth(), true);
        // "pts" follows the score width, with the same small-text y as the suffix.
        getSmallTextPrinter().drawText("pts",
                spriteContexteIcJoueur.getSprite().getPosition().x + spriteContexteIcJoueur.getSprite().getWidth() +
                        getDecalageXTexteTitreInfos() * 2 + dimensionsTexteChiffreClassement.x + dimensionsTexteSuffixeClassement.x +
                        dimensionsTexteScore.x,
                hauteurYTexte + BIG_TEXT_SIZE_IN_PX * 2 - SMALL_TEXT_SIZE_IN_PX,
                getTitreInfosMaxWidth(), false);

        // The counts are drawn only on page 1, where the item icons are placed.
        if (indexPageAffichee == 1) {
            // Iterates the same map that placed the icons, so each "xN" goes next to the icon of
            // its type.
            Iterator<Integer> it = mapObjetsPassifs.keySet().iterator();
            Integer idType;
            Integer nombreFois;
            if (it.hasNext()) {
                idType = it.next();
                nombreFois = mapObjetsPassifs.get(idType);
                getPrinter().drawText("x" + nombreFois,
                        spriteContexteObjPassif1.getSprite().getPosition().x + spriteContexteObjPassif1.getSprite().getWidth() +
                                decalageTexteNbObjets,
                        spriteContexteObjPassif1.getSprite().getPosition().y,
                        getTitreInfosMaxWidth(), false);
            }
            if (it.hasNext()) {
                idType = it.next();
                nombreFois = mapObjetsPassifs.get(idType);
                getPrinter().drawText("x" + nombreFois,
                        spriteContexteObjPassif2.getSprite().getPosition().x + spriteContexteObjPassif2.getSprite().getWidth() +
                                decalageTexteNbObjets,
                        spriteContexteObjPassif2.getSprite().getPosition().y,
                        getTitreInfosMaxWidth(), false);
            }
            if (it.hasNext()) {
                idType = it.next();
                nombreFois = mapObjetsPassifs.get(idType);
                getPrinter().drawText("x" + nombreFois,
                        spriteContexteObjPassif3.getSprite().getPosition().x + spriteContexteObjPassif3.getSprite().getWidth() +
                                decalageTexteNbObjets,
                        spriteContexteObjPassif3.getSprite().getPosition().y,
                        getTitreInfosMaxWidth(), false);
            }
            // The iterator is reused for the active map, following the same slot order as
            // majAffichage.
            it = mapObjetsActifs.keySet().iterator();
            if (it.hasNext()) {
                idType = it.next();
                nombreFois = mapObjetsActifs.get(idType);
                getPrinter().drawText("x" + nombreFois,
                        spriteContexteObjActif1.getSprite().getPosition().x + spriteContexteObjActif1.getSprite().getWidth() +
                                decalageTexteNbObjets,
                        spriteContexteObjActif1.getSprite().getPosition().y,
                        getTitreInfosMaxWidth(), false);
            }
            if (it.hasNext()) {
                idType = it.next();
                nombreFois = mapObjetsActifs.get(idType);
                getPrinter().drawText("x" + nombreFois,
                        spriteContexteObjActif2.getSprite().getPosition().x + spriteContexteObjActif2.getSprite().getWidth() +
                                decalageTexteNbObjets,
                        spriteContexteObjActif2.getSprite().getPosition().y,
                        getTitreInfosMaxWidth(), false);
            }
            if (it.hasNext()) {
                idType = it.next();
                nombreFois = mapObjetsActifs.get(idType);
                getPrinter().drawText("x" + nombreFois,
                        spriteContexteObjActif3.getSprite().getPosition().x + spriteContexteObjActif3.getSprite().getWidth() +
                                decalageTexteNbObjets,
                        spriteContexteObjActif3.getSprite().getPosition().y,
                        getTitreInfosMaxWidth(), false);
            }
        }

    }

    /**
     * Marks this context as the one for player details.
     */
    @Override
    public InfosContextuelles.TypeInformationsContextuelle getTypeContenu() {
        return InfosContextuelles.TypeInformationsContextuelle.DetailsJoueurs;
    }

    /**
     * Loads, once per rule id, one texture per sprite type for every special rule of every
     * player's character for this engine version. The list order matches getTypesSprites. Rules
     * with a null type list get no entry.
     */
    @Override
    protected void chargerTextures() {

        // chargement des textures des règles spéciales des personnages de tous les joueurs
        for (Joueur joueurCourant : listeJoueurs) {
            for (ReglesSpeciales regleSpeXCourante : joueurCourant.getPersonnage().getListeReglesSpeciales(versionMoteur)) {
                // Several players may share a rule, so the containsKey check loads its textures
                // only once.
                if (!mapIdTextureRegleSpe.containsKey(regleSpeXCourante.getId())) {
                    List<SpritesUtils.TypeSprites> listeTypesSprites = regleSpeXCourante.getTypesSprites();
                    if (listeTypesSprites != null) {
                        List<GameTexture> listeTextures = new ArrayList<>();
                        for (SpritesUtils.TypeSprites typeSpritesCourant : listeTypesSprites) {
                            GameTexture gameTexture = new GameTexture(getConsoleContextuelle().moteurGraphique);
                            // A failed load reports a fatal error, and the texture is still added,
                            // which keeps list positions aligned with the sprite types.
                            if (!gameTexture.loadFromAsset("images/" + typeSpritesCourant.getImgAssociee())) {
                                getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
                            }
                            listeTextures.add(gameTexture);
                        }
                        mapIdTextureRegleSpe.put(regleSpeXCourante.getId(), listeTextures);
                    }
                }
            }
            if (joueurCourant.getPersonnage().getId() == 10) { // le personnage 10 utilise aussi les icônes d'initiative et d'attaque dans le dos
                    List<ReglesSpeciales> listeRSACharger = new ArrayList<>();
                    listeRSACharger.add(ReglesSpeciales.Initiative);
                    listeRSACharger.add(ReglesSpeciales.AttaqueDansLeDos);
                // Same loading steps as above for the two extra rules, each skipped when it is
                // already loaded.
                for (ReglesSpeciales reglesSpeciales : listeRSACharger) {
                    if (!mapIdTextureRegleSpe.containsKey(reglesSpeciales.getId())) {
                        List<SpritesUtils.TypeSprites>  listeTypesSprites = reglesSpeciales.getTypesSprites();
                        if (listeTypesSprites != null) {
                            List<GameTexture> listeTextures = new ArrayList<>();
                            for (SpritesUtils.TypeSprites typeSpritesCourant : listeTypesSprites) {
                                GameTexture gameTexture = new GameTexture(getConsoleContextuelle().moteurGraphique);
                                if (!gameTexture.loadFromAsset("images/" + typeSpritesCourant.getImgAssociee())) {
                                    getConsoleContextuelle().moteurGraphique.fatalError("Error loading sprite");
                                }
                                listeTextures.add(gameTexture);
                            }
                            mapIdTextureRegleSpe.put(reglesSpeciales.getId(), listeTextures);
                        }
                    }
                }
            }
        }
    }

    /**
     * A double-click on the body shows the other player on the same cell with 0 when there is one,
     * and otherwise this player again with -1. It always reports the double-click as handled.
     */
    @Override
    protected boolean doubleClicCorpsContexte(SPoint position) {
        if (idJoueurSurLaMemeCase != -1) { // Y a-t'il un autre joueur sur la même case ?
            this.getConsoleContextuelle().getMoteurGraphique().afficherInfoscontextuellesJoueur(idJoueurSurLaMemeCase, 0,true);
        } else {
            this.getConsoleContextuelle().getMoteurGraphique().afficherInfoscontextuellesJoueur(idJoueur, -1,true);
        }
        return true;
    }


    /**
     * Runs on the Timer thread: it flags a refresh, stops this timer and clears the field so that
     * update starts a new one.
     */
    private class TacheNouvelleMaj extends TimerTask {
        @Override
        public void run() {
            majNecessaire=true;
            // Cancelling ends the timer's thread. A Timer cannot be rescheduled after cancel,
            // which is why update creates a new one.
            timerMajInfos.cancel();
            timerMajInfos=null;
        }
    }
}
