/*
 * Shows the contextual-console panel for the Infection content type: a title beside the iconePiege
 * sprite and a red, horizontally offset detail line. init resolves both strings and the vertical
 * offset. The first draw measures the detail text once and caches a centring offset that later
 * frames reuse. A tap inside detailsInfection, while it is shown, sets a flag that the next update
 * turns into numbered detail lines in the informative console. A double tap hides the context
 * through the console.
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

public class ContexteInfection extends AbstractContexteConsoleContextuelle {


    //region Champs

    private String titre;

    private String details;

    /**
     * Set in init to 60% of the console sprite height, rounded, and used as the detail line's y
     * offset from the console.
     */
    private int decalageVertTexteDetails;

    /**
     * Raised by clicCorpsContexte and cleared by update on its next call.
     */
    private boolean clicATraiter = false;

    // Décalage horizontal permettant de centrer le texte des détails.
    private int widthTxtDetails = 0;
    //endregion Champs

    //region Constructeur
    public ContexteInfection(ConsoleContextuelle p_console, Canvas p_utilisePourMesuresUniquement){
        super(p_console, p_utilisePourMesuresUniquement);
    }
    //endregion Constructeur

    @Override
    protected void chargerTextures() {
    }

    //region Méthodes

    @Override
    public void init(ConsoleContextuelle p_console) {
        super.init(p_console);

        titre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.regle_spe_infecte_nom_nohtml);

        details = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.piege_infecte);

        // Example: a console sprite height of 250 gives round(150.0) = 150.
        decalageVertTexteDetails = Math.round(getConsoleContextuelle().getHauteurSpriteConsole() * 0.6f);
    }

    @Override
    protected ActionDoubleClic actionDoubleClic(){
        return ActionDoubleClic.FermerContexte;
    }


    @Override
    protected List<String> getListeFichiersJsons(){
        List<String> liste = super.getListeFichiersJsons();

        // Index 0 puts this layout ahead of every entry the superclass returned.
        liste.add(0,"layouts/contexte_piege_infecte.json");

        return liste;
    }

    @Override
    public void afficher(InfosContextuelles p_infos) {
        super.afficher(p_infos);
    }

    @Override
    public void update() {
        super.update();

        if(clicATraiter) {
            clicATraiter = false;
            // On log dans la console informative le détail de ce contexte.
            String strDetails = getStringResourceByName("contexte_details_piege_infecte_" + 1);
            // i starts at 2 because _1 was read just above; the loop stops at the first name for
            // which getStringResourceByName returns null.
            int i = 2;
            while (strDetails != null) {
                getConsoleContextuelle().getMoteurGraphique().logDansConsoleInformative(strDetails, false);
                strDetails = getStringResourceByName("contexte_details_piege_infecte_" + i++);
            }
        }
    }

    @Override
    public void draw()
    {
        super.draw();

        SpriteContexte iconePieces = spritesContexte.get("iconePiege");

        SpriteContexte details = spritesContexte.get("detailsInfection");

        // The title's y sits two title offsets below the top of the background sprite.
        float finalPosY = backgroundContexte.getPosition().y + 2 * getDecalageYTexteTitreInfos();

        // Affichage du titre à côté de l'icône.
        getPrinter().drawText(
                titre,
                iconePieces.getSprite().getPosition().x + iconePieces.getSprite().getWidth() + getDecalageXTexteTitreInfos(),
                finalPosY, getTitreInfosMaxWidth(), false);

        // Détermination du x du texte pour le centrer (une seule fois).
        if(widthTxtDetails == 0){
            // offset = round((detailsInfection width − text width) / 2), where the text width is
            // the x returned by the drawText call with the two extra flags. For example, 400 and
            // 250 give 75. The offset is added to the console's x below. A result of exactly 0 is
            // measured again on each frame.
            widthTxtDetails = Math.round((details.getSprite().getWidth() -
                    getPrinter().drawText(
                        this.details,
                        getConsoleContextuelle().getPosition().x + getDixPctLargeurConsole(),
                        getConsoleContextuelle().getPosition().y + decalageVertTexteDetails,
                        getTexteLargeurConsoleMaxWidth(),
                        true, false).x) / 2.0f);
        }

        // Red is set only around the detail line.
        setPrinterDetails(COLOR_RED, null);

        // Affichage des détails en rouge.
        getPrinter().drawText(
                this.details,
                getConsoleContextuelle().getPosition().x + widthTxtDetails,
                getConsoleContextuelle().getPosition().y + decalageVertTexteDetails,
                getTexteLargeurConsoleMaxWidth(),
                false);

        // Restores black so text drawn later through the same printer is not red.
        setPrinterDetails(Color.BLACK, null);
    }

    @Override
    public void finDePartie() {
        super.finDePartie();
    }

    @Override
    protected boolean clicCorpsContexte(SPoint p_pos){

        SpriteContexte details = spritesContexte.get("detailsInfection");

        // Affichage des infos supplémentaires sur le contexte lorsque le joueur clic sur l'icône.
        if(details.isAfficheDsContexte()){
            // Hit-testing happens only while the sprite is shown in the context.
            if(details.getSprite().contientPoint(p_pos)){
                clicATraiter = true;
            }
        }

        // Returns the pending flag, so an earlier click not yet handled by update keeps this true
        // even if this tap missed.
        return clicATraiter;
    }

    @Override
    protected boolean doubleClicCorpsContexte(SPoint p_pos){
        // Hides this context's information through the console and reports the double tap as
        // handled.
        getConsoleContextuelle().masquerInfosContextuelles(getInfosContextuelles());
        return true;
    }

    @Override
    public InfosContextuelles.TypeInformationsContextuelle getTypeContenu() {
        return InfosContextuelles.TypeInformationsContextuelle.Infection;
    }


    //endregion Méthodes

}
