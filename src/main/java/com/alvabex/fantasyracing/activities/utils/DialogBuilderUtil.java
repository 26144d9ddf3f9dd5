package com.alvabex.fantasyracing.activities.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import com.alvabex.fantasyracing.R;

/**
 * Classe mettant Ã  disposition diffÃ©rentes mÃ©thodes de constructions de boites de dialogue
 *
 * Toutes ces mÃ©thodes renvoient un alertBuilder:
 * - pour invoquer la boite de dialogue, il suffit d'appeler la mÃ©thode show()
 * - pour l'enrichir avec d'autres Ã©lÃ©ments, il conviendra d'invoquer les mÃ©thodes du builder
 **/
public final class DialogBuilderUtil {

    /** listener Ã  passer aux boÃ®tes de dialogue si on veut masquer les boutons */
    public static DialogInterface.OnClickListener bdDefaultListener = new DialogInterface.OnClickListener() {
        // No-op. The dialog still closes after a button press, because AlertDialog dismisses
        // itself once the click listener returns.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            return;
        }
    };

    /** listener Ã  passer aux boÃ®tes de dialogue si on veut masquer le bouton annuler */
    public static DialogInterface.OnCancelListener bdDefaultCancelListener = new DialogInterface.OnCancelListener() {
        // No-op. A back press or outside touch still cancels the dialog; nothing extra happens.
        @Override
        public void onCancel(DialogInterface dialog) {
            return;
        }
    };

///////////METHODES DE CONSTUCTION DES BOITES DE DIALOGUE

    /**
     * CrÃ©e une boite de dialogue Ã  partir d'un layout perso.
     * L'icÃ´ne par dÃ©faut (i) est utilisÃ©.
     * @param layoutId id du layout Ã  utiliser
     * @param context context Ã  privilÃ©gier
     * @param titre titre Ã  afficher
     * @param boutonValidation texte du bouton validation positif
     * @param boutonNonValidation texte du bouton non de validation
     * @param listenerValidation listener appelÃ© si l'utilisateur appuie sur le bouton positif
     * @param listenerNonValidation listener appelÃ© si l'utilisteur appuie sur le bouton nÃ©gatif
     * @param listenerAnnuler listener appelÃ© si l'utilisateur appuie sur Annuler
     * @return  un alert builder
     */
    public static AlertDialog.Builder creerBoiteDialogue(int layoutId, Context context, String titre, String boutonValidation, String boutonNonValidation, DialogInterface.OnClickListener listenerValidation, DialogInterface.OnClickListener listenerNonValidation, DialogInterface.OnCancelListener listenerAnnuler) {
        // setView(int) inflates the layout only when the dialog is shown, so its views are reached
        // through the dialog's findViewById after show(). The cancel listener fires on back press
        // or outside touch, never on the buttons.
        return new AlertDialog.Builder(context)
                .setView(layoutId)
                .setTitle(titre)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(boutonValidation, listenerValidation)
                .setNegativeButton(boutonNonValidation, listenerNonValidation)
                .setOnCancelListener(listenerAnnuler);
    }

    /**
     * CrÃ©e une boite de dialogue.
     * L'icÃ´ne par dÃ©faut (i) est utilisÃ©.
     * @param context context Ã  privilÃ©gier
     * @param titre titre Ã  afficher
     * @param message message Ã  afficher
     * @param boutonValidation texte du bouton validation positif
     * @param boutonNonValidation texte du bouton non de validation
     * @param listenerValidation listener appelÃ© si l'utilisteur appuie sur le bouton positif
     * @param listenerNonValidation listener appelÃ© si l'utilisteur appuie sur le bouton nÃ©gatif
     * @param listenerAnnuler listener appelÃ© si l'utilisteur appuie sur Annuler
     * @return un alert buidler
     */
    public static AlertDialog.Builder creerBoiteDialogue(Context context, String titre, String message, String boutonValidation, String boutonNonValidation, DialogInterface.OnClickListener listenerValidation, DialogInterface.OnClickListener listenerNonValidation, DialogInterface.OnCancelListener listenerAnnuler) {
        // Same as the layout variant, with a plain message instead of a custom view.
        return new AlertDialog.Builder(context)
                .setTitle(titre)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(boutonValidation, listenerValidation)
                .setNegativeButton(boutonNonValidation, listenerNonValidation)
                .setOnCancelListener(listenerAnnuler);
    }

    /**
     * CrÃ©e une boite de dialogue avec un texte et un bouton validation seulement
     * L'icÃ´ne par dÃ©faut (i) est utilisÃ©.
     * @param context context Ã  privilÃ©gier
     * @param titre titre Ã  afficher
     * @param message message Ã  afficher
     * @param boutonValidation texte du bouton validation positif
     * @param listenerValidation listener appelÃ© si l'utilisteur appuie sur le bouton positif
     * @param listenerAnnuler listener appelÃ© si l'utilisteur appuie sur Annuler
     * @return un alert buidler
     */
    public static AlertDialog.Builder creerBoiteDialogue(Context context, String titre, String message, String boutonValidation, DialogInterface.OnClickListener listenerValidation, DialogInterface.OnCancelListener listenerAnnuler) {
        // Single positive button. The dialog stays cancelable, so a back press reaches
        // listenerAnnuler instead of listenerValidation.
        return new AlertDialog.Builder(context)
                .setTitle(titre)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(boutonValidation, listenerValidation)
                .setOnCancelListener(listenerAnnuler);
    }

    /**
     * CrÃ©e une boite de dialogue avec un texte et un bouton validation seulement
     * L'icÃ´ne par dÃ©faut (i) est utilisÃ©.
     * L'utilisateur ne peut pas la fermer en cliquant hors de la boite de dialogue ou en appuyant sur la touche retour
     * @param context context Ã  privilÃ©gier
     * @param titre titre Ã  afficher
     * @param message message Ã  afficher
     * @param boutonValidation texte du bouton validation positif
     * @param listenerValidation listener appelÃ© si l'utilisteur appuie sur le bouton positif
     * @return un alert buidler
     */
    public static AlertDialog.Builder creerBoiteDialogue(Context context, String titre, String message, String boutonValidation, DialogInterface.OnClickListener listenerValidation) {
        // Not cancelable, so no cancel listener is set. The positive button is the only way out
        // unless the caller dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(titre)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(boutonValidation, listenerValidation)
                .setCancelable(false);
    }

    /**
     * CrÃ©e une boite de dialogue avec prise en compte du format html dans le texte
     * @param context context Ã  privilÃ©gier
     * @param titre titre en dur Ã  afficher
     * @param message message Ã  afficher
     * @param boutonValidation texte du bouton validation positif
     * @param listenerValidation listener appelÃ© si l'utilisteur appuie sur le bouton positif
     * @param listenerAnnuler listener appelÃ© si l'utilisteur appuie sur Annuler
     * @param imageGetter Html.ImageGetter qui traduira le code html image en spanne
     * @return un alert buidler
     */
    public static AlertDialog.Builder creerBoiteDialogueHTML(Context context, String titre, String message, String boutonValidation, DialogInterface.OnClickListener listenerValidation, DialogInterface.OnCancelListener listenerAnnuler, Html.ImageGetter imageGetter) {
        // FROM_HTML_MODE_COMPACT separates block elements with a single line break. Without an
        // ImageGetter, the two-argument overload is used. Both overloads need API level 24.
        Spanned texteFormate;
        if (imageGetter != null) {
            texteFormate = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
        } else {
            texteFormate = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);
        }
        // Only the message is parsed as HTML here; the title is shown as given.
        return new AlertDialog.Builder(context)
                .setTitle(titre)
                .setMessage(texteFormate)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(boutonValidation, listenerValidation)
                .setOnCancelListener(listenerAnnuler);
    }

    /**
     * CrÃ©e une boite de dialogue avec prise en compte du format html dans le texte
     * @param context context Ã  privilÃ©gier
     * @param titre titre Ã  afficher
     * @param titreFormate titre Ã  formater en html
     * @param message message Ã  afficher
     * @param boutonValidation texte du bouton validation positif
     * @param listenerValidation listener appelÃ© si l'utilisteur appuie sur le bouton positif
     * @param listenerAnnuler listener appelÃ© si l'utilisteur appuie sur Annuler
     * @param imageGetter Html.ImageGetter qui traduira le code html image en spanne
     * @return un alert buidler
     */
    public static AlertDialog.Builder creerBoiteDialogueHTML(Context context, String titre, boolean titreFormate, String message, String boutonValidation, DialogInterface.OnClickListener listenerValidation, DialogInterface.OnCancelListener listenerAnnuler, Html.ImageGetter imageGetter) {
        // Same as the previous overload, plus optional HTML parsing of the title.
        Spanned texteFormate;
        Spanned titreFormateEnHtml = null;

        // texte de la boite
        if (imageGetter != null) {
            texteFormate = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
        } else {
            texteFormate = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);
        }

        // texte du titre
        CharSequence titreFinal = titre; // initialisation par dÃ©faut avec le titre brut

        // si le titre en HTML est demandÃ©
        if (titreFormate) {
            // The title is parsed with the same mode and ImageGetter as the message. When
            // titreFormate is false, tags in titre are shown literally.
            if (imageGetter != null) {
                titreFormateEnHtml = Html.fromHtml(titre, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
            } else {
                titreFormateEnHtml = Html.fromHtml(titre, Html.FROM_HTML_MODE_COMPACT);
            }
            titreFinal = titreFormateEnHtml;
        }

        return new AlertDialog.Builder(context)
                .setTitle(titreFinal)
                .setMessage(texteFormate)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(boutonValidation, listenerValidation)
                .setOnCancelListener(listenerAnnuler);
    }


    /**
     * CrÃ©e une boite de dialogue avec prise en compte du format html dans le texte
     * @param context context Ã  privilÃ©gier
     * @param titre titre Ã  afficher
     * @param titreFormate titre Ã  formater en html
     * @param message message Ã  afficher
     * @param boutonValidation texte du bouton validation positif
     * @param boutonMasquage texte du bouton masquage
     * @param boutonAnnulation texte du bouton annulation
     * @param listenerValidation listener appelÃ© si l'utilisteur appuie sur le bouton positif
     * @param listenerMasquage listener appelÃ© si l'utilisteur appuie sur le bouton masquage
     * @param listenerAnnulation listener appelÃ© si l'utilisteur appuie sur le bouton annulation
     * @param listenerAnnuler listener appelÃ© si l'utilisteur appuie sur Annuler
     * @param imageGetter Html.ImageGetter qui traduira le code html image en spanne
     * @return un alert buidler
     */
    public static AlertDialog.Builder creerBoiteDialogueHTML(Context context, String titre, boolean titreFormate, String message, String boutonValidation, String boutonMasquage, String boutonAnnulation, DialogInterface.OnClickListener listenerValidation, DialogInterface.OnClickListener listenerMasquage, DialogInterface.OnClickListener listenerAnnulation, DialogInterface.OnCancelListener listenerAnnuler, Html.ImageGetter imageGetter) {
        // Three-button HTML variant. Arguments go validation, masquage, annulation, whereas the
        // plain three-button creerBoiteDialogue takes annulation before masquage.
        Spanned texteFormate;
        Spanned titreFormateEnHtml = null;

        // texte de la boite
        if (imageGetter != null) {
            texteFormate = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
        } else {
            texteFormate = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);
        }

        // texte du titre
        CharSequence titreFinal = titre; // initialisation par dÃ©faut avec le titre brut

        // si le titre en HTML est demandÃ©
        if (titreFormate) {
            if (imageGetter != null) {
                titreFormateEnHtml = Html.fromHtml(titre, Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
            } else {
                titreFormateEnHtml = Html.fromHtml(titre, Html.FROM_HTML_MODE_COMPACT);
            }
            titreFinal = titreFormateEnHtml;
        }
        // Masquage is the neutral button and annulation the negative one. listenerAnnuler covers
        // only back press and outside touch.
        return new AlertDialog.Builder(context)
                .setTitle(titreFinal)
                .setMessage(texteFormate)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(boutonValidation, listenerValidation)
                .setNeutralButton(boutonMasquage, listenerMasquage)
                .setNegativeButton(boutonAnnulation, listenerAnnulation)
                .setOnCancelListener(listenerAnnuler);
    }

    /**
     * BoÃ®te de dialogue possÃ©dant les trois boutons
     * @param context context de lâ€™appelant
     * @param titre titre Ã  afficher
     * @param message message Ã  afficher
     * @param boutonValidation : texte bouton valider
     * @param boutonAnnulation : texte bouton annulation
     * @param boutonMasquage   : texte bouton masquage
     * @param listenerValidation : listener bouton valider
     * @param listenerAnnulation : listener bouton annulation
     * @param listenerMasquage : listener bouton masquage
     * @return un alert builder
     */
    public static AlertDialog.Builder creerBoiteDialogue(Context context, String titre, String message, String boutonValidation, String boutonAnnulation, String boutonMasquage, DialogInterface.OnClickListener listenerValidation, DialogInterface.OnClickListener listenerAnnulation, DialogInterface.OnClickListener listenerMasquage) {
        // No cancel listener is set, yet the dialog stays cancelable, so a back press closes it
        // without calling any of the three listeners.
        return new AlertDialog.Builder(context)
                .setTitle(titre)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(boutonValidation, listenerValidation)
                .setNegativeButton(boutonAnnulation, listenerAnnulation)
                .setNeutralButton(boutonMasquage, listenerMasquage);
    }

    /**
     * boite de dialogue qui sert à afficher
     * une attente quand l'utilisateur doit patienter
     * @param context context de lâ€™appelant
     * @return un alert builder
     */
    public static AlertDialog.Builder creerBoiteDialogueChargement(Context context) {
        // Not cancelable and without buttons. The caller must keep the AlertDialog returned by
        // show() and dismiss it itself.
        return new AlertDialog.Builder(context)
                .setView(R.layout.boitedialogue_chargement)
                .setCancelable(false);
    }

    /**
     * boite de dialogue qui sert à afficher
     * une attente quand l'utilisateur doit patienter,
     * avec les détails de la progression
     * @param context context de lâ€™appelant
     * @param cancelable est-ce que la bdd est annulable
     * @param listenerAnnulation listener appelÃ© si l'utilisteur appuie sur Annuler
     * @return un alert builder
     */
    public static AlertDialog.Builder creerBoiteDialogueChargementAvecDetails(Context context, boolean cancelable, DialogInterface.OnCancelListener listenerAnnulation) {
        // With cancelable false, back press and outside touch never reach listenerAnnulation.
        return new AlertDialog.Builder(context)
                .setView(R.layout.boitedialogue_chargement_avec_details)
                .setCancelable(cancelable)
                .setOnCancelListener(listenerAnnulation);
    }

    /**
     * boite de dialogue qui sert à afficher
     * une attente quand l'utilisateur doit patienter
     * pendant le chargement de la partie
     * @param context context de lâ€™appelant
     * @return un alert builder
     */
    public static AlertDialog.Builder creerBoiteDialogueChargementPartie(Context context) {
        // Layout used by ChgtPartieProgressBar, which looks up its text views and progress bar
        // after show(). As with creerBoiteDialogueChargement, only the caller can close it.
        return new AlertDialog.Builder(context)
                .setView(R.layout.boitedialogue_chargement_partie)
                .setCancelable(false);
    }

    /**
     * Détails de la partie
     * @param context context de l'appelant
     * @param texteBouton texte du bouton positif
     * @param listener listener du bouton positif
     * @return un alert builder
     */
    public static AlertDialog.Builder creerBoiteDialogueDetailsPartie(Context context, String texteBouton, DialogInterface.OnClickListener listener) {
        // setCancelable(true) matches the builder default. A back press closes the dialog without
        // calling listener.
        return new AlertDialog.Builder(context)
                .setView(R.layout.boitedialogue_details_partie)
                .setPositiveButton(texteBouton, listener)
                .setCancelable(true);
    }

    /**
     * Classement de la partie
     * @param context context de l'appelant
     * @param texteBouton texte du bouton positif
     * @param listener listener du bouton positif
     * @return un alert builder
     */
    public static AlertDialog.Builder creerBoiteDialogueClassementPartie(Context context, String texteBouton, DialogInterface.OnClickListener listener) {
        // Same pattern as creerBoiteDialogueDetailsPartie, with the ranking layout.
        return new AlertDialog.Builder(context)
                .setView(R.layout.boitedialogue_classement_partie)
                .setPositiveButton(texteBouton, listener)
                .setCancelable(true);
    }

    /**
     * Used by BoiteDialoguePointsJoueur, which reads the title and list views after show(). A back
     * press closes it without calling listener.
     */
    public static AlertDialog.Builder createBoiteDialoguePointsJoueur(Context context, String texteBouton, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setView(R.layout.boitedialogue_points_joueur)
                .setPositiveButton(texteBouton, listener)
                .setCancelable(true);
    }
}
