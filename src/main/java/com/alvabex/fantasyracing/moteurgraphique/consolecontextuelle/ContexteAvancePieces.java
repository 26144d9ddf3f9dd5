/*
 * Shows the contextual-console panel on coins needed to move forward: a title beside the coin
 * icon, a line with coins held and used, and a centred line on the cost of advancing. That last
 * line turns red on a warning background when text about the maximum advance is present. init
 * derives text anchors and width limits from the size of the detailsPiece sprite, and afficher
 * reads five numbers from the InfosContextuelles list, builds the strings and picks the
 * background. draw lays the strings out, caching a centring offset between frames. A tap on
 * detailsPiece sets a flag that the next update consumes by logging the numbered detail strings,
 * and a double tap hides the context.
 */
package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Float2;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.moteurgraphique.contexte.AbstractContexteConsoleContextuelle;
import com.alvabex.fantasyracing.moteurgraphique.contexte.SpriteContexte;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;

import java.util.List;

public class ContexteAvancePieces extends AbstractContexteConsoleContextuelle {


    //region Champs

    private String titre;

    private String details;

    /**
     * Set in init to 60% of the console sprite height, rounded.
     */
    private int decalageVertTexteDetails;

    private boolean clicATraiter = false;

    String detailsNbPiecesUtiliseesEtPossedees;

    /**
     * Width limit for the held/used line; it stays 0 until init runs.
     */
    int maxWidthTxtPiecesUtils = 0;

    /**
     * The three Float2 fields are offsets from the top-left corner of the detailsPiece sprite,
     * filled in init as fractions of its size.
     */
    Float2 posTxtPiecesUtils = new Float2(0f, 0f);

    int maxWidthTxtNbCases = 0;

    Float2 posTxtNbCases = new Float2(0f, 0f);

    int maxWidthTxtNbCasesWarning = 0;

    Float2 posTxtNbCasesWarning = new Float2(0f, 0f);

    /**
     * Both strings start empty, not null, so the length comparison in the first afficher call can
     * read them.
     */
    String detailsAvance = "";

    String detailsAvanceMax = "";

    int xPosTexteDetail;

    // Décalage horizontal permettant de centrer le texte des détails.
    private int widthTxtDetails = 0;
    //endregion Champs

    //region Constructeur
    public ContexteAvancePieces(ConsoleContextuelle p_console, Canvas p_utilisePourMesuresUniquement){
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

        titre = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_util_pieces_titre);

        details = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.piege_infecte);

        // This local sprite named details hides the String field of the same name for the rest of
        // init; the assignment just above still targets the field.
        SSprite details = spritesContexte.get("detailsPiece").getSprite();

        // Example: for a 300×400 sprite this gives x = 133.98, y = 97.32 and a maximum width of
        // round(162.0) = 162.
        posTxtPiecesUtils.x = details.getWidth() * 0.4466f;
        posTxtPiecesUtils.y = details.getHeight() * 0.2433f;
        maxWidthTxtPiecesUtils = Math.round(details.getWidth() * 0.54f);

        posTxtNbCases.x = details.getWidth() * 0.3267f;
        posTxtNbCases.y = details.getHeight() * 0.66f;
        maxWidthTxtNbCases = Math.round(details.getWidth() * 0.4033f);

        posTxtNbCasesWarning.x = details.getWidth() * 0.1833f;
        posTxtNbCasesWarning.y = details.getHeight() * 0.64f;
        maxWidthTxtNbCasesWarning = Math.round(details.getWidth() * 0.7366f);


        // Example: a console sprite height of 200 gives round(120.0) = 120.
        decalageVertTexteDetails = Math.round(getConsoleContextuelle().getHauteurSpriteConsole() * 0.6f);
    }

    @Override
    protected ActionDoubleClic actionDoubleClic(){
        return ActionDoubleClic.FermerContexte;
    }


    @Override
    protected List<String> getListeFichiersJsons(){
        List<String> liste = super.getListeFichiersJsons();

        liste.add(0,"layouts/contexte_pieces.json");

        return liste;
    }

    @Override
    public void afficher(InfosContextuelles p_infos) {
        super.afficher(p_infos);

        SpriteContexte detailsPieceBack = spritesContexte.get("detailsPieceBack");
        SpriteContexte detailsPieceBackWarning = spritesContexte.get("detailsPieceBackWarning");

        // Each entry is cast to long, so indices 0 to 4 must hold Long values; an Integer there
        // would throw ClassCastException. At index 2, the value 1 means the maximum advance is
        // reached.
        long nbPiecesDispo = (long) p_infos.getListeInformations().get(0);
        long nbPiecesPourAvancer = (long) p_infos.getListeInformations().get(1);
        boolean estAvanceeMax = ((long) p_infos.getListeInformations().get(2) == 1);
        long nbPiecesUtils = (long) p_infos.getListeInformations().get(3);
        long avanceMax = (long) p_infos.getListeInformations().get(4);

        detailsNbPiecesUtiliseesEtPossedees = String.format(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_util_pieces_nb_pieces),
                nbPiecesDispo,
                nbPiecesUtils);

        // The previous strings are kept so the code below can tell whether the cached centring
        // offset still fits.
        String oldDetailsAvance = detailsAvance;
        String oldDetailsAvanceMax = detailsAvanceMax;

        // Only a count of exactly 1 picks the singular string. Any other count, including 0, is
        // formatted into the plural one; for example, 3 yields the plural text with 3.
        if(nbPiecesPourAvancer == 1){
            detailsAvance = getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_util_pieces_singulier);
        }
        else {
            detailsAvance = String.format(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_util_pieces_pluriel),
                    nbPiecesPourAvancer);
        }

        // An empty detailsAvanceMax is what later makes draw use the plain layout. Otherwise the
        // warning background shows, and the red line joins detailsAvance, a space and the
        // formatted maximum.
        if(estAvanceeMax){
            detailsPieceBack.setAfficheDsContexte(true);
            detailsPieceBackWarning.setAfficheDsContexte(false);
            detailsAvanceMax = "";
        }else{
            detailsPieceBack.setAfficheDsContexte(false);
            detailsPieceBackWarning.setAfficheDsContexte(true);
            detailsAvanceMax = detailsAvance + " " + String.format(getConsoleContextuelle().moteurGraphique.getResources().getString(R.string.contexte_details_util_pieces_avancee_max),
                    avanceMax);
        }

        // On réinitialise le 'widthTxtDetails' si le nombre de caractères des détails à changé.
        if(detailsAvance.length() != oldDetailsAvance.length() ||
                detailsAvanceMax.length() != oldDetailsAvanceMax.length()){
            // Zero means "not yet measured", so the next draw recomputes the offset. Only lengths
            // are compared, so a new text of the same length keeps the old offset.
            widthTxtDetails = 0;
        }

        // Called after the visibility flags above change; then every sprite in the displayed list
        // is marked displayed.
        majSpritesSurChgtPage();

        for(SSprite s : getListeSpritesAffiches()){
            s.setDisplayed(true);
        }
    }

    @Override
    public void update() {
        super.update();

        if(clicATraiter) {
            clicATraiter = false;
            // On log dans la console informative le détail de ce contexte.
            String strDetails = getStringResourceByName("contexte_details_pieces_" + 1);
            int i = 2;
            // Logs _1, _2, … in order and stops at the first name for which
            // getStringResourceByName returns null.
            while (strDetails != null) {
                getConsoleContextuelle().getMoteurGraphique().logDansConsoleInformative(strDetails, false);
                strDetails = getStringResourceByName("contexte_details_pieces_" + i++);
            }
        }
    }

    @Override
    public void draw()
    {
        super.draw();

        SpriteContexte iconePieces = spritesContexte.get("iconePiece");

        SpriteContexte details = spritesContexte.get("detailsPiece");

        // The title's y sits two title offsets below the top of the background sprite.
        float finalPosY = backgroundContexte.getPosition().y + 2 * getDecalageYTexteTitreInfos();

        // Affichage du titre à côté de l'icône.
        getPrinter().drawText(
                titre,
                iconePieces.getSprite().getPosition().x + iconePieces.getSprite().getWidth() + getDecalageXTexteTitreInfos(),
                finalPosY, getTitreInfosMaxWidth(), false);

        // Affichage du nombre de pièces utilisées et possédées.
        getPrinter().drawText(detailsNbPiecesUtiliseesEtPossedees,
                details.getSprite().getPosition().x + posTxtPiecesUtils.x,
                details.getSprite().getPosition().y + posTxtPiecesUtils.y,
                maxWidthTxtPiecesUtils, false);

        // Détermination du x du texte des détails pour avoir un texte centré (une seule fois).
        if(detailsAvanceMax.isEmpty()){
            // offset = round((sprite width − text width) / 2), where the text width is the x of
            // the drawText call with the extra boolean flags. For example, a sprite of 300 and a
            // text of 180 give 60. A result of exactly 0 looks the same as "not measured", so it
            // is measured again on each frame.
            if(widthTxtDetails == 0){
                widthTxtDetails = Math.round((details.getSprite().getWidth() -
                        getPrinter().drawText(detailsAvance, details.getSprite().getPosition().x, details.getSprite().getPosition().y, maxWidthTxtPiecesUtils, true, false, false).x) / 2.0f);
            }

            // Affichage des détails.
            getPrinter().drawText(detailsAvance,
                    details.getSprite().getPosition().x + widthTxtDetails,
                    details.getSprite().getPosition().y + posTxtNbCases.y,
                    maxWidthTxtNbCases, false);

        }else{
            // Détermination du x du texte des détails pour avoir un texte centré (une seule fois).
            if(widthTxtDetails == 0){
                // Measured on detailsAvanceMax, the string this branch draws, which starts with
                // detailsAvance and so is at least as long.
                widthTxtDetails = Math.round((details.getSprite().getWidth() -
                        getPrinter().drawText(detailsAvanceMax, details.getSprite().getPosition().x, details.getSprite().getPosition().y, maxWidthTxtPiecesUtils, true, false, false).x) / 2.0f);
            }

            // Switches the printer to red only for the warning line.
            setPrinterDetails(COLOR_RED, null);

            // Affichage des détails.
            getPrinter().drawText(detailsAvanceMax,
                    details.getSprite().getPosition().x + widthTxtDetails,
                    details.getSprite().getPosition().y + posTxtNbCasesWarning.y,
                    maxWidthTxtNbCasesWarning, false);

            // Restores black so text drawn later through the same printer is not red.
            setPrinterDetails(Color.BLACK, null);
        }

    }

    @Override
    public void finDePartie() {
        super.finDePartie();
    }

    @Override
    protected boolean clicCorpsContexte(SPoint p_pos){

        SpriteContexte details = spritesContexte.get("detailsPiece");

        // Affichage des infos supplémentaires sur le contexte lorsque le joueur clic sur l'icône.
        if(details.isAfficheDsContexte()){
            // Hit-testing only happens while the sprite is shown in the context.
            if(details.getSprite().contientPoint(p_pos)){
                clicATraiter = true;
            }
        }

        // Returns the pending flag, so a click not yet handled by update keeps this true even if
        // this tap missed.
        return clicATraiter;
    }

    @Override
    protected boolean doubleClicCorpsContexte(SPoint p_pos){
        // Hides this context's own information through the console and reports the double tap as
        // handled.
        getConsoleContextuelle().masquerInfosContextuelles(getInfosContextuelles());
        return true;
    }

    @Override
    public InfosContextuelles.TypeInformationsContextuelle getTypeContenu() {
        return InfosContextuelles.TypeInformationsContextuelle.PiecesNecessairesPourAvancer;
    }


    //endregion Méthodes

}
