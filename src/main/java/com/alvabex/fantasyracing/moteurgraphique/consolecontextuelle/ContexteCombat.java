/*
 * Shows the details of one combat in a contextual console panel: the win, clover, small-shock and
 * big-shock percentages, the bonuses and maluses, the poison chances, the combat type and the
 * icons for both fighters. afficher passes the new infos to majAffichage, which reads a
 * fixed-index list of Long values into fields and sets sprite visibility and textures. update
 * recomputes the text columns when the console moves, and draw reads those fields and columns to
 * print the numbers beside their icons. A click on an icon stores a ClicATraiter value; the next
 * update turns it into numbered help messages in the informative console.
 */
package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import android.graphics.Canvas;
import android.renderscript.Float2;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.contexte.AbstractContexteConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.contexte.SpriteContexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;

import java.util.List;

public class ContexteCombat extends AbstractContexteConsoleContextuelle {
    /**
     * Screen x where the left column of percentages starts: the right edge of the widest left-side
     * icon, set in init and update and read by draw.
     */
    private int posXTextesGauche;
    /**
     * Screen x where the right column starts (the clover icon's right edge); draw also uses it for
     * the suffered-poison text when the opponent's poison chance is non-zero.
     */
    private int posXTextesDroits;

    /**
     * Last console position seen by update; the (-1,-1) start value makes the first update
     * recompute the columns unless the console is really at (-1,-1).
     */
    Float2 dernierePosConsolecontextuelle;

    /**
     * Set by majAffichage when a bonus suffix will be drawn; draw then stores the base-text widths
     * once and clears the flag.
     */
    private boolean besoinMesureTexte;
    /**
     * x component returned by drawText for the small-shock text, used as the offset of the "
     * (+n%)" suffix drawn after it; it stays 0 until a measuring draw happens.
     */
    float widthTextePetitChoc;
    /**
     * Same offset for the big-shock text and its suffix.
     */
    float widthTexteGrosChocChoc;

    /**
     * Values from majAffichage that draw reads; pctVictoireTrefle is -1 when no clover value
     * applies, and the bonus fields may be negative.
     */
    private long pctVictoire;
    private long pctVictoireTrefle;
    private long pctPetitchoc;
    private long bonusMalusAttaquant;
    private long bonusMalusAttaquantPetitChoc;
    private long bonusAttaquantGrosChoc;
    private long pctChanceEmpoisonnementAttaquant;
    private long pctChanceEmpoisonnementDefenseur;

    /**
     * Icon hit by the last single click, consumed and reset to Aucun by the next update.
     */
    ClicATraiter clicATraiter;

    public ContexteCombat(ConsoleContextuelle consoleContextuelle, Canvas canvas){
        super(consoleContextuelle, canvas);
        // Sentinel position so the first update always refreshes posXTextesGauche and
        // posXTextesDroits.
        dernierePosConsolecontextuelle = new Float2(-1, -1);
        besoinMesureTexte = false;
        widthTextePetitChoc = 0;
        widthTexteGrosChocChoc = 0;
        // Nothing is pending at creation, so update logs nothing until a click lands on an icon.
        clicATraiter = ClicATraiter.Aucun;
    }

    @Override
    public void init(ConsoleContextuelle consoleContextuelle) {
        // The win-percentage icon must exist in spritesContexte, or get returns null and getSprite
        // fails.
        SSprite spritePctVictoire = spritesContexte.get("IconePctVictoire").getSprite();
        // First value for the left column, computed from the console x plus the icon's right edge;
        // update replaces it with the larger icon edge as soon as it runs its position check.
        posXTextesGauche = Math.round(getConsoleContextuelle().getPosition().x + spritePctVictoire.getPosition().x + spritePctVictoire.getWidth());
    }

    @Override
    protected ActionDoubleClic actionDoubleClic() {
        // A double click closes this context instead of being treated as a single click.
        return ActionDoubleClic.FermerContexte;
    }

    @Override
    protected List<String> getListeFichiersJsons(){
        List<String> jsons = super.getListeFichiersJsons();
        // Inserted at index 0 so the combat layout comes before every file listed by the parent
        // class.
        jsons.add(0,"layouts/contexte_combat.json");
        return jsons;
    }

    @Override
    public void update() {
        // The parent update runs before the pending click is handled, so any state it refreshes is
        // current.
        super.update();
        String keyStringResource = null;
        // Each case resets clicATraiter to Aucun, so one click produces one burst of messages; the
        // case only picks the key prefix.
        switch(clicATraiter){
            case IconePctCombat:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_info_pct_victoire_";
                break;
            case IconePctCombatTrefle:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_info_pct_trefle_";
                break;
            case IconePctCombatPetitChoc:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_info_pct_petit_choc_";
                break;
            case IconePctCombatGrosChoc:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_info_pct_gros_choc_";
                break;
            case IconePctCombatEmpAdv:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_info_pct_infliger_poison_";
                break;
            case IconePctCombatEmpSubi:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_info_pct_subir_poison_";
                break;
            case IconeBotte:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_info_botte_";
                break;
            case IconeBouclier:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_info_nv_comb_si_bouclier_";
                break;
            case IconeAttDsLeDos:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_type_combat_att_ds_le_dos_";
                break;
            case IconeInitiative:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_type_combat_initiative_";
                break;
            case IconeAttDeMorsure:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_type_combat_att_de_morsure_";
                break;
            case IconeAttEmpoisonnee:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_type_combat_att_empoisonnee_";
                break;
            case IconeCombatStandard:
                clicATraiter = ClicATraiter.Aucun;
                keyStringResource = "contexte_details_combat_type_combat_standard_";
                break;
            default:
                // Aucun and any value without a case only reset the field and log nothing.
                clicATraiter = ClicATraiter.Aucun;
                break;
        }

        // Messages are numbered from 1: for prefix "..._botte_" the loop asks for "..._botte_1",
        // "..._botte_2", and so on, logging each one, and stops at the first name for which
        // getStringResourceByName returns null.
        if (keyStringResource != null){
            int i = 1;
            // If the "1" resource is missing, nothing is logged for this click.
            String msg = getStringResourceByName(keyStringResource + i);
            while(msg != null){
                // Logged with false as the second argument, one call per resource string.
                getConsoleContextuelle().getMoteurGraphique().logDansConsoleInformative(msg, false);
                i++;
                msg = getStringResourceByName(keyStringResource + i);
            }
        }

        // Columns are recomputed only when the console has moved since the last check, so a still
        // console costs nothing per frame.
        if (dernierePosConsolecontextuelle.x != getConsoleContextuelle().getPosition().x
        || dernierePosConsolecontextuelle.y != getConsoleContextuelle().getPosition().y){
            // Au premier tour ou si la position de la console contextuelle a changée
            dernierePosConsolecontextuelle.x = getConsoleContextuelle().getPosition().x;
            dernierePosConsolecontextuelle.y = getConsoleContextuelle().getPosition().y;
            // These three icons must be present in spritesContexte for the columns to be computed.
            SSprite spritePctVictoire = spritesContexte.get("IconePctVictoire").getSprite();
            SSprite spritePctPetitChoc = spritesContexte.get("IconePctPetitChoc").getSprite();
            SSprite spritePctVictoireTrefle = spritesContexte.get("IconePctVictoireTrefle").getSprite();

            // The left column starts after whichever of the win and small-shock icons ends further
            // right; for example, win icon at x=20 with width 32 ends at 52, small-shock icon at
            // x=10 with width 48 ends at 58, so posXTextesGauche is 58.
            posXTextesGauche = (int) Math.max(spritePctVictoire.getPosition().x + spritePctVictoire.getWidth(),
                    spritePctPetitChoc.getPosition().x + spritePctPetitChoc.getWidth());
            // Truncated to int, so a fractional right edge such as 120.7 gives 120.
            posXTextesDroits =(int) (spritePctVictoireTrefle.getPosition().x + spritePctVictoireTrefle.getWidth());
        }
    }

    @Override
    public void draw() {
        // Both printers are pointed at the engine's current canvas on every draw, so text goes to
        // whichever canvas the engine holds at that time.
        getPrinter().setCanvas(getConsoleContextuelle().moteurGraphique.getCanvas());
        getSecondPrinter().setCanvas(getConsoleContextuelle().moteurGraphique.getCanvas());

        SSprite spritePctVictoire = spritesContexte.get("IconePctVictoire").getSprite();
        SSprite spritePctVictoireTrefle = spritesContexte.get("IconePctVictoireTrefle").getSprite();
        SSprite spritePctPetitChoc = spritesContexte.get("IconePctPetitChoc").getSprite();
        SSprite spritePctGrosChoc = spritesContexte.get("IconePctGrosChoc").getSprite();
        SSprite spriteEmpoisonnementSubi = spritesContexte.get("IconeEmpoisonnementSubi").getSprite();
        SSprite spriteEmpoisonnementAdv = spritesContexte.get("IconeEmpoisonnementAdv").getSprite();


        // Victoire
        if (bonusMalusAttaquant == 0) {
            // With no net bonus the win value uses the main printer in its default style.
            getPrinter().drawText(pctVictoire + "%",
                    posXTextesGauche + getDecalageXTexteTitreInfos(),
                    spritePctVictoire.getPosition().y,
                    Integer.MAX_VALUE, false, false);
        }
        else{
            // A positive net bonus draws the win value in green; a negative one draws with the
            // second printer's current colour, which this method leaves red after each coloured
            // draw.
            if (bonusMalusAttaquant> 0){
                setSecondPrinterDetails(COLOR_GREEN, null);
            }
            getSecondPrinter().drawText(pctVictoire + "%",
                    posXTextesGauche + getDecalageXTexteTitreInfos(),
                    spritePctVictoire.getPosition().y,
                    Integer.MAX_VALUE, false, false);

            // The second printer is set back to red so the next coloured draw starts from red.
            setSecondPrinterDetails(COLOR_RED, null);
        }
        // Trèfle
        if (pctVictoireTrefle != -1) {
            // A clover value of -1 means none; majAffichage hides its icon too.
            getPrinter().drawText(pctVictoireTrefle + "%",
                    posXTextesDroits + getDecalageXTexteTitreInfos(),
                    spritePctVictoireTrefle.getPosition().y, Integer.MAX_VALUE, false, false);
        }

        // Petit Choc
                if (besoinMesureTexte){
                    // When a suffix will follow, this call gets the console width and true and its
                    // returned x is kept as the text width; otherwise the stored width from an
                    // earlier measure is reused.
                    widthTextePetitChoc = getPrinter().drawText(pctPetitchoc + "%",
                            posXTextesGauche + getDecalageXTexteTitreInfos(),
                            spritePctPetitChoc.getPosition().y,
                            getConsoleContextuelle().getLargeurConsole(), true, false).x;
                }
                else{
                    getPrinter().drawText(pctPetitchoc + "%",
                            posXTextesGauche + getDecalageXTexteTitreInfos(),
                            spritePctPetitChoc.getPosition().y,
                            Integer.MAX_VALUE, false, false);
                }
                // The suffix is printed only for a non-zero small-shock bonus, placed just after
                // the base text by adding widthTextePetitChoc.
                if (bonusMalusAttaquantPetitChoc != 0){
                    String normal = "";
                    if (bonusMalusAttaquantPetitChoc > 0){
                        setSecondPrinterDetails(COLOR_GREEN, null);
                        // Negative values already carry their own minus sign, so only positive
                        // ones get "+": 3 prints " (+3%)" in green, -2 prints " (-2%)" in red.
                        normal = "+";
                    }
                    getSecondPrinter().drawText(" (" + normal + bonusMalusAttaquantPetitChoc + "%)" ,
                            posXTextesGauche + getDecalageXTexteTitreInfos() + widthTextePetitChoc ,
                            spritePctPetitChoc.getPosition().y,
                            Integer.MAX_VALUE, false, false);
                    setSecondPrinterDetails(COLOR_RED, null);
                }

        // Gros Choc
        if (besoinMesureTexte) {
            besoinMesureTexte = false;
            // Big-shock chance is derived as win minus small shock: pctVictoire 60 and
            // pctPetitchoc 25 print "35%".
            widthTexteGrosChocChoc = getPrinter().drawText(pctVictoire - pctPetitchoc + "%",
                    posXTextesGauche + getDecalageXTexteTitreInfos(),
                    spritePctGrosChoc.getPosition().y,
                    getConsoleContextuelle().getLargeurConsole(), true, false).x;
        }
        else {
            getPrinter().drawText(pctVictoire - pctPetitchoc+ "%",
                    posXTextesGauche + getDecalageXTexteTitreInfos(),
                    spritePctGrosChoc.getPosition().y,
                    Integer.MAX_VALUE, false, false);
        }
        // Same suffix rule as for the small shock, using the big-shock bonus alone.
        if (bonusAttaquantGrosChoc != 0){
            String normal = "";
            if (bonusAttaquantGrosChoc > 0){
                setSecondPrinterDetails(COLOR_GREEN, null);
                normal = "+";
            }
            getSecondPrinter().drawText(" (" + normal + bonusAttaquantGrosChoc + "%)" ,
                    posXTextesGauche + getDecalageXTexteTitreInfos() + widthTexteGrosChocChoc,
                    spritePctGrosChoc.getPosition().y,
                    Integer.MAX_VALUE, false, false);
            setSecondPrinterDetails(COLOR_RED, null);
        }

        // Empoisonnement subi
        if (pctChanceEmpoisonnementAttaquant > 0) {
            // Suffered-poison text goes in the right column, but moves to the left column when the
            // opponent's poison chance is 0 and that row is empty; chances 15 and 0 put "15%" at
            // posXTextesGauche.
            int posXTexte = posXTextesDroits;
            if (pctChanceEmpoisonnementDefenseur == 0) {
                posXTexte = posXTextesGauche;
            }
            // Drawn with the second printer, which is left red by the blocks above.
            getSecondPrinter().drawText(pctChanceEmpoisonnementAttaquant + "%",
                    posXTexte + getDecalageXTexteTitreInfos(),
                    spriteEmpoisonnementSubi.getPosition().y, Integer.MAX_VALUE, false, false);
        }

        //Empoisonnement d'essence vegetale
        if (pctChanceEmpoisonnementDefenseur > 0) {
            // Drawn only for a positive chance; majAffichage hides this icon when the chance is 0.
            getPrinter().drawText(pctChanceEmpoisonnementDefenseur + "%",
                    posXTextesGauche + getDecalageXTexteTitreInfos(),
                    spriteEmpoisonnementAdv.getPosition().y, Integer.MAX_VALUE, false, false);
        }
    }

    @Override
    public void afficher(InfosContextuelles nouvellesInfosContextuelles) {
        super.afficher(nouvellesInfosContextuelles);
        // majAffichage reads getInfosContextuelles, so it runs after super.afficher has been given
        // the new infos.
        majAffichage();

        // Called after the visibility flags and textures are set by majAffichage.
        majSpritesSurChgtPage();
    }

    @Override
    public void masquer() {
        // On masque les sprites affichés
        for (SSprite sprite : getListeSpritesAffiches()
        ) {
            // Only sprites from getListeSpritesAffiches are hidden; their afficheDsContexte flags
            // are kept for the next display.
            sprite.setDisplayed(false);
        }
    }

    @Override
    public void switchTransparence(int alpha) {
        // Sprites
        for (SSprite sprite : getListeTousLesSprites()
        ) {
            // Alpha goes to every sprite, hidden ones included, so a sprite shown later already
            // has the same transparency.
            sprite.setAlpha(alpha);
        }
        // Texte
        getPrinter().setAlpha(alpha);
        // Both printers get the alpha, since draw uses each of them for different values.
        getSecondPrinter().setAlpha(alpha);
    }

    @Override
    public InfosContextuelles.TypeInformationsContextuelle getTypeContenu() {
        // Identifies this context as the one for combat information.
        return InfosContextuelles.TypeInformationsContextuelle.Combat;
    }

    @Override
    protected void chargerTextures() {

    }

    /**
     * Reads the fixed-index info list and fills the fields used by draw, then sets every
     * conditional icon's visibility and texture and finally displays the shown sprites.
     */
    private void majAffichage() {
        SpriteContexte spritePctVictoireTrefle = spritesContexte.get("IconePctVictoireTrefle");
        SpriteContexte spriteIconeCombatSiBouclierGauche = spritesContexte.get("IconeCombatSiBouclierGauche");
        SpriteContexte spriteIconeCombatSiBouclierDroite = spritesContexte.get("IconeCombatSiBouclierDroite");
        SpriteContexte spriteIconeBotteGauche = spritesContexte.get("IconeBotteGauche");
        SpriteContexte spriteIconeBotteDroite = spritesContexte.get("IconeBotteDroite");

        SpriteContexte spriteIconeEquipeAtt = spritesContexte.get("IconeEquipeAtt");
        SpriteContexte spriteIconeEquipeDef = spritesContexte.get("IconeEquipeDef");
        SpriteContexte spriteIconeEmpoisonnementAdv = spritesContexte.get("IconeEmpoisonnementAdv");
        SpriteContexte spriteIconeEmpoisonnementSubi = spritesContexte.get("IconeEmpoisonnementSubi");

        // Layout of the list: 0 current player, 1 attacker, 2 defender, 3 win %, 4 clover % (-1 if
        // none), 5 small shock %, 6 acting player (-1 if none), 7 combat type id, 8 artifice
        // malus, 9 and 10 poison chances, 11 small-shock bonus, 12 big-shock bonus.
        List<Long> listeInformations = getInfosContextuelles().getListeInformations();

        List<Joueur> listeJoueurs = getConsoleContextuelle().moteurGraphique.recupererListeJoueurs();

        // Attraper les infos
        int indexInfo = 0;
        // The index counter only serves the first three reads and indices 3 to 5 below; later
        // values are read at fixed indices.
        long idJoueurCourant = listeInformations.get(indexInfo++);
        long idJoueurAttaquant = listeInformations.get(indexInfo++);
        long idJoueurDefenseur = listeInformations.get(indexInfo++);

        Joueur.EtatDsLeTour etatAttaquant = Joueur.EtatDsLeTour.Unknown;
        Joueur.EtatDsLeTour etatDefenseur = Joueur.EtatDsLeTour.Unknown;
        long IDpersoAttaquant = 0;
        long IDpersoDefenseur = 0;
        Joueur attaquant = null;
        Joueur defenseur = null;

        // Finds both fighters among the engine's players; if no player matches an id, its
        // character id stays 0 and its state stays Unknown. With equal ids, only the attacker
        // branch runs because of the else-if.
        for (Joueur joueur:listeJoueurs) {
            if (joueur.getId() == idJoueurAttaquant){
                IDpersoAttaquant = joueur.getPersonnage().getId();
                etatAttaquant = joueur.getEtatDsLeTour();
                attaquant = joueur;
            }
            else if (joueur.getId() == idJoueurDefenseur){
                IDpersoDefenseur = joueur.getPersonnage().getId();
                etatDefenseur = joueur.getEtatDsLeTour();
                defenseur = joueur;
            }
        }

        pctVictoire = listeInformations.get(indexInfo++);
        pctVictoireTrefle = listeInformations.get(indexInfo++);
        pctPetitchoc = listeInformations.get(indexInfo++);

        // Stored positive and negated here so that it lowers the attacker's totals.
        long malusArtifices = -listeInformations.get(8);
        long pctChanceEmp = listeInformations.get(9);
        long pctChanceSubirEmp = listeInformations.get(10);
        long bonusMalusPetitChoc = listeInformations.get(11);
        long bonusGrosChoc = listeInformations.get(12);

        // Calcul du bonusMalus
        bonusMalusAttaquant = malusArtifices + bonusMalusPetitChoc + bonusGrosChoc;
        bonusMalusAttaquantPetitChoc = malusArtifices + bonusMalusPetitChoc;
        bonusAttaquantGrosChoc = bonusGrosChoc;

        // Empoisonnement d'essence vegetale
        pctChanceEmpoisonnementAttaquant = pctChanceEmp;
        pctChanceEmpoisonnementDefenseur = pctChanceSubirEmp;
        if (pctChanceEmpoisonnementAttaquant == 0){
            spriteIconeEmpoisonnementSubi.setAfficheDsContexte(false);
        }
        else{
            spriteIconeEmpoisonnementSubi.setAfficheDsContexte(true);
        }
        if (pctChanceEmpoisonnementDefenseur == 0){
            spriteIconeEmpoisonnementAdv.setAfficheDsContexte(false);
        }
        else{
            spriteIconeEmpoisonnementAdv.setAfficheDsContexte(true);
        }

        // Recalcul de la position x des textes
        if (bonusMalusAttaquantPetitChoc != 0 || bonusGrosChoc != 0){
            besoinMesureTexte = true;
        }

        // Team icons are shown only in a team game, and their textures come from each fighter's
        // team in mapSpritesTexturesEquipes.
        if (!getConsoleContextuelle().getMoteurGraphique().isPartieCouranteEstEnEquipe()){
            spriteIconeEquipeAtt.setAfficheDsContexte(false);
            spriteIconeEquipeDef.setAfficheDsContexte(false);
        }
        else{

            spriteIconeEquipeAtt.setAfficheDsContexte(true);
            spriteIconeEquipeDef.setAfficheDsContexte(true);

            spriteIconeEquipeAtt.getSprite().setTexture(mapSpritesTexturesEquipes.get(attaquant.getEquipe()));
            spriteIconeEquipeDef.getSprite().setTexture(mapSpritesTexturesEquipes.get(defenseur.getEquipe()));
        }

        // Combat sur bouclier
        long idJoueurCourantQuiAgit = listeInformations.get(6);
        // True whenever the acting player differs from the current player, including when index 6
        // is -1.
        boolean bottesInversees =idJoueurCourantQuiAgit != idJoueurCourant;

        // Type de combat
        InfosContextuelles.TypesCombats typeCombat = InfosContextuelles.TypesCombats.fromId(Math.toIntExact(listeInformations.get(7)));

        SpriteContexte spriteIconeTypeCombat = spritesContexte.get("IconeTypeCombat");
        SpriteContexte spriteIconeTypeCombatAttDsLeDos = spritesContexte.get("IconeTypeCombatAttDsLeDos");
        SpriteContexte spriteIconeTypeCombatAttDsMorsure = spritesContexte.get("IconeTypeCombatAttDsMorsure");
        SpriteContexte spriteIconeTypeCombatAttEmpoisonnee = spritesContexte.get("IconeTypeCombatAttEmpoisonnee");
        SpriteContexte spriteIconeTypeCombatAttInit = spritesContexte.get("IconeTypeCombatAttInit");

        // Each known type shows exactly one type icon and hides the other four; the default case
        // leaves all five as they were.
        switch (typeCombat) {
            case Standard:
                spriteIconeTypeCombat.setAfficheDsContexte(true);
                spriteIconeTypeCombatAttDsLeDos.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttDsMorsure.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttEmpoisonnee.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttInit.setAfficheDsContexte(false);
                break;
            case AttaqueDsLeDos:
                spriteIconeTypeCombat.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttDsLeDos.setAfficheDsContexte(true);
                spriteIconeTypeCombatAttDsMorsure.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttEmpoisonnee.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttInit.setAfficheDsContexte(false);
                break;
            case AttaqueDeMorsure:
                spriteIconeTypeCombat.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttDsLeDos.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttDsMorsure.setAfficheDsContexte(true);
                spriteIconeTypeCombatAttEmpoisonnee.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttInit.setAfficheDsContexte(false);
                break;
            case AttaqueEmpoisonnee:
                spriteIconeTypeCombat.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttDsLeDos.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttDsMorsure.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttEmpoisonnee.setAfficheDsContexte(true);
                spriteIconeTypeCombatAttInit.setAfficheDsContexte(false);
                break;
            case AttaqueInit:
                spriteIconeTypeCombat.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttDsLeDos.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttDsMorsure.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttEmpoisonnee.setAfficheDsContexte(false);
                spriteIconeTypeCombatAttInit.setAfficheDsContexte(true);
                break;
            default:
                break;
        }

        // On affiche ou masque les trèfles
        if (pctVictoireTrefle == -1) {
            spritePctVictoireTrefle.setAfficheDsContexte(false);
        } else {
            spritePctVictoireTrefle.setAfficheDsContexte(true);
        }


        // No acting player hides both shield icons; otherwise the left one is shown when the
        // acting player is the attacker and the right one in every other case.
        if (idJoueurCourantQuiAgit == -1){
            spriteIconeCombatSiBouclierGauche.setAfficheDsContexte(false);
            spriteIconeCombatSiBouclierDroite.setAfficheDsContexte(false);
        }
        else{
            if (idJoueurCourantQuiAgit == idJoueurAttaquant) {
                spriteIconeCombatSiBouclierGauche.setAfficheDsContexte(true);
                spriteIconeCombatSiBouclierDroite.setAfficheDsContexte(false);
            } else {
                spriteIconeCombatSiBouclierGauche.setAfficheDsContexte(false);
                spriteIconeCombatSiBouclierDroite.setAfficheDsContexte(true);
            }
        }

        // Mettre à jour les textures des personnages
        SpriteContexte spriteIconeAttaquant = spritesContexte.get("IconeAttaquant");
        SpriteContexte spriteIconeDefenseur = spritesContexte.get("IconeDefenseur");
        spriteIconeAttaquant.getSprite().setTexture(getConsoleContextuelle().getIconePersonage(IDpersoAttaquant));
        // Frame 0 for a fighter who has not played or whose state is unknown, frame 1 once played;
        // any other state keeps the current frame.
        switch (etatAttaquant){
            case NAPasJoue:
            case Unknown:
                spriteIconeAttaquant.getSprite().setFrame(0);
                break;
            case AJoue:
                spriteIconeAttaquant.getSprite().setFrame(1);
                break;
        }

        spriteIconeDefenseur.getSprite().setTexture(getConsoleContextuelle().getIconePersonage(IDpersoDefenseur));

        switch (etatDefenseur){
            case NAPasJoue:
            case Unknown:
                spriteIconeDefenseur.getSprite().setFrame(0);
                break;
            case AJoue:
                spriteIconeDefenseur.getSprite().setFrame(1);
                break;
        }

        // Bottes
        if (idJoueurCourant == idJoueurAttaquant) {

            if (bottesInversees){
                // Botte gauche
                spriteIconeBotteGauche.setAfficheDsContexte(true);
                spriteIconeBotteDroite.setAfficheDsContexte(false);
            }
            else{
                // Botte droite
                spriteIconeBotteGauche.setAfficheDsContexte(false);
                spriteIconeBotteDroite.setAfficheDsContexte(true);
            }
        } else {

            if (bottesInversees){
                // Botte droite
                spriteIconeBotteGauche.setAfficheDsContexte(false);
                spriteIconeBotteDroite.setAfficheDsContexte(true);
            }
            else {
                // Botte gauche
                spriteIconeBotteGauche.setAfficheDsContexte(true);
                spriteIconeBotteDroite.setAfficheDsContexte(false);
            }
        }

        // On affiche les sprites activés
        for (SSprite sprite : getListeSpritesAffiches()) {
            sprite.setDisplayed(true);
        }
    }

    @Override
    protected boolean clicCorpsContexte(SPoint posAbsoluteDuClic) {
        // Reset first so that a click hitting no icon returns false.
        clicATraiter = ClicATraiter.Aucun;

        SpriteContexte spritePctVictoire = spritesContexte.get("IconePctVictoire");
        SpriteContexte spritePctVictoireTrefle = spritesContexte.get("IconePctVictoireTrefle");
        SpriteContexte spritePctPetitChoc = spritesContexte.get("IconePctPetitChoc");
        SpriteContexte spritePctGrosChoc = spritesContexte.get("IconePctGrosChoc");
        SpriteContexte spriteIconeCombatSiBouclierGauche = spritesContexte.get("IconeCombatSiBouclierGauche");
        SpriteContexte spriteIconeCombatSiBouclierDroite = spritesContexte.get("IconeCombatSiBouclierDroite");
        SpriteContexte spriteIconeBotteGauche = spritesContexte.get("IconeBotteGauche");
        SpriteContexte spriteIconeBotteDroite = spritesContexte.get("IconeBotteDroite");
        SpriteContexte spriteIconeEmpoisonnementAdv = spritesContexte.get("IconeEmpoisonnementAdv");
        SpriteContexte spriteIconeEmpoisonnementSubi = spritesContexte.get("IconeEmpoisonnementSubi");

        SpriteContexte spriteIconeTypeCombat = spritesContexte.get("IconeTypeCombat");
        SpriteContexte spriteIconeTypeCombatAttDsLeDos = spritesContexte.get("IconeTypeCombatAttDsLeDos");
        SpriteContexte spriteIconeTypeCombatAttDsMorsure = spritesContexte.get("IconeTypeCombatAttDsMorsure");
        SpriteContexte spriteIconeTypeCombatAttEmpoisonnee = spritesContexte.get("IconeTypeCombatAttEmpoisonnee");
        SpriteContexte spriteIconeTypeCombatAttInit = spritesContexte.get("IconeTypeCombatAttInit");

        // Icons are tested in a fixed order and the first visible one containing the point wins;
        // hidden icons are skipped even under the point.
        if (spritePctVictoire.isAfficheDsContexte() && spritePctVictoire.getSprite().contientPoint(posAbsoluteDuClic)) {
            // The win-percentage icon maps to IconePctCombat, whose help key prefix is the
            // win-percentage one.
            clicATraiter = ClicATraiter.IconePctCombat;
        }
        else if (spritePctVictoireTrefle.isAfficheDsContexte() && spritePctVictoireTrefle.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconePctCombatTrefle;
        }
        else if (spritePctPetitChoc.isAfficheDsContexte() && spritePctPetitChoc.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconePctCombatPetitChoc;
        }
        else if (spritePctGrosChoc.isAfficheDsContexte() && spritePctGrosChoc.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconePctCombatGrosChoc;
        }
        else if (spriteIconeEmpoisonnementAdv.isAfficheDsContexte() && spriteIconeEmpoisonnementAdv.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconePctCombatEmpAdv;
        }
        else if (spriteIconeEmpoisonnementSubi.isAfficheDsContexte() && spriteIconeEmpoisonnementSubi.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconePctCombatEmpSubi;
        }
        else if ((spriteIconeCombatSiBouclierGauche.isAfficheDsContexte() && spriteIconeCombatSiBouclierGauche.getSprite().contientPoint(posAbsoluteDuClic))
            || (spriteIconeCombatSiBouclierDroite.isAfficheDsContexte() && spriteIconeCombatSiBouclierDroite.getSprite().contientPoint(posAbsoluteDuClic))) {
            clicATraiter = ClicATraiter.IconeBouclier;
        }
        else if ((spriteIconeBotteGauche.isAfficheDsContexte() && spriteIconeBotteGauche.getSprite().contientPoint(posAbsoluteDuClic))
                || (spriteIconeBotteDroite.isAfficheDsContexte() && spriteIconeBotteDroite.getSprite().contientPoint(posAbsoluteDuClic))) {
            clicATraiter = ClicATraiter.IconeBotte;
        }

        else if (spriteIconeTypeCombat.isAfficheDsContexte() && spriteIconeTypeCombat.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconeCombatStandard;
        }
        else if (spriteIconeTypeCombatAttDsLeDos.isAfficheDsContexte() && spriteIconeTypeCombatAttDsLeDos.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconeAttDsLeDos;
        }
        else if (spriteIconeTypeCombatAttDsMorsure.isAfficheDsContexte() && spriteIconeTypeCombatAttDsMorsure.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconeAttDeMorsure;
        }
        else if (spriteIconeTypeCombatAttEmpoisonnee.isAfficheDsContexte() && spriteIconeTypeCombatAttEmpoisonnee.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconeAttEmpoisonnee;
        }
        else if (spriteIconeTypeCombatAttInit.isAfficheDsContexte() && spriteIconeTypeCombatAttInit.getSprite().contientPoint(posAbsoluteDuClic)) {
            clicATraiter = ClicATraiter.IconeInitiative;
        }

        // True only when an icon was hit; the messages themselves are logged by the next update.
        return !clicATraiter.equals(ClicATraiter.Aucun);
    }

    @Override
    protected boolean doubleClicCorpsContexte(SPoint posAbsoluteDuClic) {
        // Hides this context's infos through the console and always reports the double click as
        // handled.
        getConsoleContextuelle().masquerInfosContextuelles(getInfosContextuelles());
        return true;
    }

    /**
     * Icons whose single click is waiting for update; Aucun means nothing to handle.
     */
    private enum ClicATraiter{
        Aucun,
        IconePctCombat,
        IconePctCombatTrefle,
        IconePctCombatPetitChoc,
        IconePctCombatGrosChoc,
        IconePctCombatEmpAdv,
        IconePctCombatEmpSubi,
        IconeBouclier,
        IconeBotte,
        IconeCombatStandard,
        IconeAttDsLeDos,
        IconeAttDeMorsure,
        IconeInitiative,
        IconeAttEmpoisonnee
    }
}
