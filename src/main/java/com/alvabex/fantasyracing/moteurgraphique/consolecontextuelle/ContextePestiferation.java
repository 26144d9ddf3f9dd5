/*
 * Shows the Pestiferation rule in a panel of the contextual console, along with how many opponents
 * and teammates it affects. init loads the title and the shared format strings. afficher turns the
 * first four entries of the information list into two optional detail lines. draw paints the
 * title, then a green opponents block and a red teammates block for whichever lines are non-null.
 * A tap on the details sprite only sets a flag; the next update call consumes it and writes the
 * numbered detail strings to the informative console.
 */
package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import android.graphics.Canvas;
import android.graphics.Color;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.contexte.AbstractContexteConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.contexte.SpriteContexte;

import java.util.List;

public class ContextePestiferation extends AbstractContexteConsoleContextuelle {

    /**
     * Static, so every instance shares them; the first init to run fills them and later instances
     * reuse the same strings.
     */
    private static String TXT_ADV_IMPACTES, TXT_ADV_IMPACTES_DETAILS, TXT_COEQ_IMPACTES, TXT_COEQ_IMPACTES_DETAILS;

    private String titre, txtAdvsImpactesDetails, txtCoequipiersImpactesDetails;
    private boolean clicATraiter;
    private int decalageVertTexteImpact;

    public ContextePestiferation(ConsoleContextuelle consoleContextuelle, Canvas window) {
        super(consoleContextuelle, window);
        clicATraiter = false;
    }

    @Override
    public void init(ConsoleContextuelle consoleContextuelle){
        super.init(consoleContextuelle);

        titre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.regle_spe_pestifere_nom_nohtml);
        // Only TXT_ADV_IMPACTES is tested, so the four texts are always loaded together as a
        // group.
        if (TXT_ADV_IMPACTES == null) {
            TXT_ADV_IMPACTES = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_pestiferation_adv_impactes);
            TXT_COEQ_IMPACTES = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_pestiferation_coequipiers_impactes);
            TXT_ADV_IMPACTES_DETAILS = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_pestiferation_adv_impactes_details);
            TXT_COEQ_IMPACTES_DETAILS = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_pestiferation_coequipiers_impactes_details);
        }

        // Vertical gap between the console top and the first impact text, set to 20 percent of the
        // console sprite height: a height of 150 gives round(30.0) = 30 px.
        decalageVertTexteImpact = Math.round(0.2f * getConsoleContextuelle().getHauteurSpriteConsole());
    }

    @Override
    protected ActionDoubleClic actionDoubleClic() {
        return ActionDoubleClic.FermerContexte;
    }

    @Override
    protected List<String> getListeFichiersJsons() {
        List<String> listeFichiersJsons = super.getListeFichiersJsons();
        listeFichiersJsons.add(0, "layouts/contexte_pestiferation.json");
        return listeFichiersJsons;
    }

    @Override
    protected void chargerTextures() {
    }

    @Override
    public void afficher(InfosContextuelles infosContextuelles) {
        super.afficher(infosContextuelles);

        // The list is read by index. Entry 0 counts the opponents hit and entry 2 fills their
        // detail text; entry 1 counts the teammates and entry 3 fills theirs. Each entry must be a
        // Long. A zero or negative count leaves the matching line null so that draw skips that
        // block, and toIntExact throws if a value does not fit in an int.
        if (Math.toIntExact((Long) infosContextuelles.getListeInformations().get(0)) > 0) {
            txtAdvsImpactesDetails = String.format(TXT_ADV_IMPACTES_DETAILS,
                    Math.toIntExact((Long) infosContextuelles.getListeInformations().get(0)),
                    Math.toIntExact((Long) infosContextuelles.getListeInformations().get(2)));
        } else txtAdvsImpactesDetails = null;
        if (Math.toIntExact((Long) infosContextuelles.getListeInformations().get(1)) > 0) {
            txtCoequipiersImpactesDetails = String.format(TXT_COEQ_IMPACTES_DETAILS,
                    Math.toIntExact((Long) infosContextuelles.getListeInformations().get(1)),
                    Math.toIntExact((Long) infosContextuelles.getListeInformations().get(3)));
        } else txtCoequipiersImpactesDetails = null;
    }

    @Override
    public void update() {
        super.update();

        // The flag is reset first, so each tap logs its texts once even though update keeps being
        // called.
        if (clicATraiter) {
            clicATraiter = false;

            // Reads the resource strings suffixed 1, 2, 3 and so on until one is missing. The
            // first pass logs suffix 1 and loads suffix 2, then numClic moves to 3, so the run
            // stops at the first gap in the numbering.
            String key = "contexte_details_pestiferation_" + 1;
            int numClic = 2;
            String value = getStringResourceByName(key);
            while (value != null) {
                getConsoleContextuelle().getMoteurGraphique().logDansConsoleInformative(value, false);
                key = "contexte_details_pestiferation_" + numClic;
                value = getStringResourceByName(key);
                numClic++;
            }
        }
    }

    @Override
    public void draw() {
        super.draw();

        // on affiche le titre de la règle spéciale
        SpriteContexte spriteIcone = spritesContexte.get("iconePestiferation");
        // The title sits two title offsets below the top of the panel background and starts just
        // right of the Pestiferation icon.
        float posYTitreCouranteRegleSpe = backgroundContexte.getPosition().y + 2 * getDecalageYTexteTitreInfos();
        getPrinter().drawText(titre,
                spriteIcone.getSprite().getPosition().x + spriteIcone.getSprite().getWidth() + getDecalageXTexteTitreInfos(),
                posYTitreCouranteRegleSpe,
                getTitreInfosMaxWidth(), false);

        // Extra vertical shift for the teammates block: zero when that block is shown alone, so it
        // takes the first slot, and SMALL_TEXT_SIZE_IN_PX_25 when the opponents block is drawn
        // above it.
        float decaleYTexteSous = 0;
        if (txtAdvsImpactesDetails != null) {
            getPrinter().setTextColor(COLOR_GREEN);
            getSmallTextPrinter().setTextColor(COLOR_GREEN);
            getSmallTextPrinter().drawText(TXT_ADV_IMPACTES,
                    getConsoleContextuelle().getPosition().x + getDixPctLargeurConsole(),
                    getConsoleContextuelle().getPosition().y + decalageVertTexteImpact,
                    getTexteLargeurConsoleMaxWidth(), false);
            getPrinter().drawText(txtAdvsImpactesDetails,
                    getConsoleContextuelle().getPosition().x + 4 * getDixPctLargeurConsole(),
                    getConsoleContextuelle().getPosition().y + decalageVertTexteImpact + SMALL_TEXT_SIZE_IN_PX,
                    getTexteLargeurConsoleMaxWidth(), false);
            decaleYTexteSous += SMALL_TEXT_SIZE_IN_PX_25;
        }
        if (txtCoequipiersImpactesDetails != null) {
            getPrinter().setTextColor(COLOR_RED);
            getSmallTextPrinter().setTextColor(COLOR_RED);
            getSmallTextPrinter().drawText(TXT_COEQ_IMPACTES,
                    getConsoleContextuelle().getPosition().x + getDixPctLargeurConsole(),
                    getConsoleContextuelle().getPosition().y + decalageVertTexteImpact + decaleYTexteSous,
                    getTexteLargeurConsoleMaxWidth(), false);
            getPrinter().drawText(txtCoequipiersImpactesDetails,
                    getConsoleContextuelle().getPosition().x + 4 * getDixPctLargeurConsole(),
                    getConsoleContextuelle().getPosition().y + decalageVertTexteImpact + SMALL_TEXT_SIZE_IN_PX + decaleYTexteSous,
                    getTexteLargeurConsoleMaxWidth(), false);
        }
        getPrinter().setTextColor(Color.BLACK);
    }

    @Override
    public void finDePartie() {
        super.finDePartie();
    }

    @Override
    public InfosContextuelles.TypeInformationsContextuelle getTypeContenu() {
        return InfosContextuelles.TypeInformationsContextuelle.Pestiferation;
    }

    @Override
    protected boolean clicCorpsContexte(SPoint posTouch) {
        // The tap counts only while the details sprite is shown and contains the touch point. The
        // method returns the flag itself, so a tap that update has not yet consumed still reports
        // true.
        SpriteContexte spriteIcone = spritesContexte.get("detailsPestiferation");
        if (spriteIcone.isAfficheDsContexte()) {
            if (spriteIcone.getSprite().contientPoint(posTouch)) {
                clicATraiter = true;
            }
        }
        return clicATraiter;
    }

    /**
     * Returns true to mark the double tap as handled once this panel's information is hidden in
     * the console.
     */
    @Override
    protected boolean doubleClicCorpsContexte(SPoint posTouch) {
        // un double clic masque les informations contextuelles
        getConsoleContextuelle().masquerInfosContextuelles(getInfosContextuelles());
        return true;
    }
}
