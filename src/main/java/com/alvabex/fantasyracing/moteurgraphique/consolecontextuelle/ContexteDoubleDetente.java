/*
 * Shows the contextual-console panel for the PiegeADoubleDetente content type: a trap title beside
 * the iconePiege sprite and a red detail line placed relative to the console itself. The strings
 * and the vertical offset are fixed once in init, and afficher adds nothing to the superclass. A
 * tap inside the detailsPestiferation sprite, while it is shown, sets a flag that the next update
 * consumes by logging numbered detail strings to the informative console. A double tap hides the
 * context.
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

public class ContexteDoubleDetente extends AbstractContexteConsoleContextuelle {

    /**
     * Raised by clicCorpsContexte and cleared by update, which does the logging on its next call.
     */
    private boolean clicATraiter = false;
    public ContexteDoubleDetente(ConsoleContextuelle p_console, Canvas p_utilisePourMesuresUniquement){
        super(p_console, p_utilisePourMesuresUniquement);
    }

    @Override
    protected void chargerTextures() {
    }

    private String titre;

    private String details;

    private int decalageVertTexteImpact;

    //region Méthodes

    @Override
    public void init(ConsoleContextuelle p_console) {
        super.init(p_console);

        titre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.piege);

        details = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.double_detente);

        // 60% of the console sprite height, rounded; for example, a height of 200 gives 120.
        decalageVertTexteImpact = Math.round(getConsoleContextuelle().getHauteurSpriteConsole() * 0.6f);
    }

    @Override
    protected ActionDoubleClic actionDoubleClic(){
        return ActionDoubleClic.FermerContexte;
    }


    @Override
    protected List<String> getListeFichiersJsons(){
        List<String> liste = super.getListeFichiersJsons();

        // Index 0 puts this layout ahead of every entry the superclass returned.
        liste.add(0,"layouts/contexte_double_detente.json");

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
            String strDetails = getStringResourceByName("contexte_details_double_detente_" + 1);
            // i starts at 2 because _1 was read just above; the loop ends at the first name for
            // which getStringResourceByName returns null.
            int i = 2;
            while (strDetails != null) {
                getConsoleContextuelle().getMoteurGraphique().logDansConsoleInformative(strDetails, false);
                strDetails = getStringResourceByName("contexte_details_double_detente_" + i++);
            }
        }
    }

    @Override
    public void draw()
    {
        super.draw();

        SpriteContexte iconePiege = spritesContexte.get("iconePiege");

        // The title's y sits two title offsets below the top of the background sprite.
        float finalPosY = backgroundContexte.getPosition().y + 2 * getDecalageYTexteTitreInfos();

        // Affichage du titre à côté de l'icône.
        getPrinter().drawText(
                titre,
                iconePiege.getSprite().getPosition().x + iconePiege.getSprite().getWidth() + getDecalageXTexteTitreInfos(),
                finalPosY, getTitreInfosMaxWidth(), false);

        // The detail line is drawn in red, offset from the console's own position rather than from
        // a sprite, and capped at the console text width.
        setPrinterDetails(COLOR_RED, null);

        // Affichage des détails en rouge.
        getPrinter().drawText(
                details,
                getConsoleContextuelle().getPosition().x + getDixPctLargeurConsole(),
                getConsoleContextuelle().getPosition().y + decalageVertTexteImpact,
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

        SpriteContexte details = spritesContexte.get("detailsPestiferation");

        // Affichage des infos supplémentaires sur le contexte lorsque le joueur clic sur l'icône.
        if(details.isAfficheDsContexte()){
            // Only tested while the sprite is shown in the context.
            if(details.getSprite().contientPoint(p_pos)){
                clicATraiter = true;
            }
        }

        // Returns the pending flag, so an unhandled earlier click keeps this true even if this tap
        // missed.
        return clicATraiter;
    }

    @Override
    protected boolean doubleClicCorpsContexte(SPoint p_pos){
        // Hides this context's information through the console and marks the double tap as
        // handled.
        getConsoleContextuelle().masquerInfosContextuelles(getInfosContextuelles());
        return true;
    }

    @Override
    public InfosContextuelles.TypeInformationsContextuelle getTypeContenu() {
        return InfosContextuelles.TypeInformationsContextuelle.PiegeADoubleDetente;
    }


    //endregion Méthodes

}
