/*
 * Shows a contextual-console panel for the AimeLesCadeaux content type. It draws a localized title
 * to the right of its icon, over a layout loaded from its own JSON file. A tap on the
 * detailsAimeLesCadeaux sprite, while that sprite is shown, only raises a flag in
 * clicCorpsContexte. The next update call clears that flag and writes the numbered detail strings
 * to the informative console. A double tap hides this context's information through the console.
 */
package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import android.graphics.Canvas;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.contexte.AbstractContexteConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.contexte.SpriteContexte;

import java.util.List;

public class ContexteAimeLesCadeaux extends AbstractContexteConsoleContextuelle {

    /**
     * Set by clicCorpsContexte and cleared by update, so the logging runs on the next update call
     * and not inside the click handler.
     */
    boolean clicATraiter = false;
    public ContexteAimeLesCadeaux(ConsoleContextuelle p_console, Canvas p_utilisePourMesuresUniquement){
        super(p_console, p_utilisePourMesuresUniquement);
    }

    @Override
    protected void chargerTextures() {
    }

    private String titre;

    //region Méthodes

    @Override
    public void init(ConsoleContextuelle p_console) {
        super.init(p_console);

        // Resolved once in init, so draw reuses the same string every frame.
        titre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.regle_spe_aime_les_kdos_nom_nohtml);

    }

    @Override
    protected ActionDoubleClic actionDoubleClic(){
        return ActionDoubleClic.FermerContexte;
    }


    @Override
    protected List<String> getListeFichiersJsons(){
        List<String> liste = super.getListeFichiersJsons();

        // Inserting at index 0 puts this context's layout ahead of every entry the superclass
        // returned.
        liste.add(0,"layouts/contexte_aime_les_cadeaux.json");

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
            String strDetails = getStringResourceByName("contexte_details_aime_les_kdos_" + 1);
            // i starts at 2 because the _1 string was fetched just above, and the post-increment
            // then moves on to _3, _4 and so on. The loop stops at the first name for which
            // getStringResourceByName returns null, so with _1 and _2 defined and _3 absent, two
            // lines are logged.
            int i = 2;
            while (strDetails != null) {
                getConsoleContextuelle().getMoteurGraphique().logDansConsoleInformative(strDetails, false);
                strDetails = getStringResourceByName("contexte_details_aime_les_kdos_" + i++);
            }
        }
    }

    @Override
    public void draw()
    {
        super.draw();

        SpriteContexte iconeAimeLesCadeaux = spritesContexte.get("iconeAimeLesCadeaux");

        // The title's y sits two title offsets below the top of the background sprite.
        float finalPosY = backgroundContexte.getPosition().y + 2 * getDecalageYTexteTitreInfos();

        // Affichage du titre à côté de l'icône.
        getPrinter().drawText(
                titre,
                iconeAimeLesCadeaux.getSprite().getPosition().x + iconeAimeLesCadeaux.getSprite().getWidth() + getDecalageXTexteTitreInfos(),
                finalPosY, getTitreInfosMaxWidth(), false);

    }


    @Override
    public void finDePartie() {
        super.finDePartie();
    }

    @Override
    protected boolean clicCorpsContexte(SPoint p_pos){

        SpriteContexte details = spritesContexte.get("detailsAimeLesCadeaux");

        // Affichage des infos supplémentaires sur le contexte lorsque le joueur clic sur l'icône.
        if(details.isAfficheDsContexte()){
            if(details.getSprite().contientPoint(p_pos)){
                clicATraiter = true;
            }
        }

        // A tap outside the sprite leaves the flag unchanged, so this returns true whenever a
        // click is still waiting for update, not only when this tap hit.
        return clicATraiter;
    }

    @Override
    protected boolean doubleClicCorpsContexte(SPoint p_pos){
        getConsoleContextuelle().masquerInfosContextuelles(getInfosContextuelles());
        return true;
    }

    @Override
    public InfosContextuelles.TypeInformationsContextuelle getTypeContenu() {
        return InfosContextuelles.TypeInformationsContextuelle.AimeLesCadeaux;
    }


    //endregion Méthodes

}
