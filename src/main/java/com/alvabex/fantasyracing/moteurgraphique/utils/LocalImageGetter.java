/*
 * Resolves image names found in HTML text to bundled drawable resources, so that text rendered
 * through Android's Html class can show inline game icons. When Html asks for an image,
 * getDrawable looks up the source name in a fixed static table, loads that resource through the
 * Context given at construction, and sizes it to 40% of its intrinsic dimensions. Names absent
 * from the table produce no drawable. A static helper also converts a fixed dp height into screen
 * pixels using the engine's display density, caching the result after the first non-zero
 * computation.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.alvabex.fantasyracing.R;
import com.jalnoza.justweengine.info.UIdefaultData;

import java.util.HashMap;
import java.util.Map;

/**
 * Html calls getDrawable once per img tag, passing the tag's src attribute unchanged, so the keys
 * below must match that text exactly.
 */
public class LocalImageGetter implements Html.ImageGetter {

    /**
     * Lookup table from src text to resource id, filled once when the class loads and shared by
     * every instance. Keys are case-sensitive and include the .png extension, so "alice" or
     * "Alice.png" would not match "alice.png". To make a new icon usable in HTML text, add an
     * entry here and the matching drawable resource.
     */
    private static Map<String, Integer> mapDrawable = new HashMap<String, Integer>() {{
        put("alice.png", R.drawable.alice);
        put("bob.png", R.drawable.bob);
        put("fight_left.png", R.drawable.fight_left);
        put("fight_right.png", R.drawable.fight_right);
        put("rs_pestifere.png", R.drawable.rs_pestifere);
        put("rs_bag_tp.png", R.drawable.rs_bag_tp);
        put("rs_bag_feu.png", R.drawable.rs_bag_feu);
        put("rs_att_ds_le_dos.png", R.drawable.rs_att_ds_le_dos);
        put("rs_att_morsure.png", R.drawable.rs_att_morsure);
        put("rs_att_poison.png", R.drawable.rs_att_poison);
        put("rs_capa_cerebrales.png", R.drawable.rs_capa_cerebrales);
        put("rs_desamorcage.png", R.drawable.rs_desamorcage);
        put("rs_init.png", R.drawable.rs_init);
        put("rs_piege_double_detente.png", R.drawable.rs_piege_double_detente);
        put("rs_rapide.png", R.drawable.rs_rapide);
        put("rs_prefere_taper.png", R.drawable.rs_prefere_taper);
        put("rs_infecte.png", R.drawable.rs_infecte);
        put("rs_renforcement.png", R.drawable.rs_renforcement);
        put("rs_aime_les_kdos.png", R.drawable.rs_aime_les_kdos);
        put("rs_bebe.png", R.drawable.rs_bebe);
        put("rs_bebe_bib.png", R.drawable.rs_bebe_bib);
        put("rs_bebe_crotte.png", R.drawable.rs_bebe_crotte);
        put("rs_bebe_dodo.png", R.drawable.rs_bebe_dodo);
        put("rs_bebe_pleurs.png", R.drawable.rs_bebe_pleurs);
        put("rs_vit_pour_cogner.png", R.drawable.rs_vit_pour_cogner);
        put("rs_costaud.png", R.drawable.rs_costaud);
        put("rs_lourd.png", R.drawable.rs_lourd);
        put("rs_cogner_ca_motive.png", R.drawable.rs_cogner_ca_motive);
        put("rs_cogner_ca_surmotive.png", R.drawable.rs_cogner_ca_surmotive);
        put("rs_peureux.png", R.drawable.rs_peureux);
        put("rs_voleur.png", R.drawable.rs_voleur);
        put("rs_leger.png", R.drawable.rs_leger);
        put("rs_affinite_avec_les_lances.png", R.drawable.rs_affinite_avec_les_lances);
        put("rs_agile.png", R.drawable.rs_agile);
        put("rs_affinite_avec_les_pieges.png", R.drawable.rs_affinite_avec_les_pieges);
        put("rs_sac_a_pieges.png", R.drawable.rs_sac_a_pieges);
        put("rs_vicieux.png", R.drawable.rs_vicieux);
        put("rs_vicieux_hb.png", R.drawable.rs_vicieux_hb);
        put("rs_peau_ecailleuse.png", R.drawable.rs_peau_ecailleuse);
        put("rs_profil_cogneur.png", R.drawable.rs_profil_cogneur);
        put("rs_profil_mixte.png", R.drawable.rs_profil_mixte);
        put("rs_profil_sprinteur.png", R.drawable.rs_profil_sprinteur);
        put("rs_maitrise_aerodynamisme.png", R.drawable.rs_maitrise_aerodynamisme);
        // This key and rs_deblocage_calice_de_sang.png both map to the same drawable, so the two
        // names render the same image.
        put("rs_porteur_de_calice_de_sang.png", R.drawable.rs_calice_de_sang);
        put("rs_poignard_de_sang.png", R.drawable.rs_poignard_de_sang);
        put("rs_deblocage_calice_de_sang.png", R.drawable.rs_calice_de_sang);
        put("rs_maitrise_des_raccourcis.png", R.drawable.rs_maitrise_des_raccourcis);
        put("rs_buveur_de_potion_magique.png", R.drawable.rs_buveur_de_potion_magique);

        put("obj_anneau_feu.png", R.drawable.obj_anneau_feu);
        put("obj_anneau_foudre.png", R.drawable.obj_anneau_foudre);
        put("obj_hache.png", R.drawable.obj_hache);
        put("obj_lance.png", R.drawable.obj_lance);
        put("obj_piege.png", R.drawable.obj_piege);
        put("obj_trefle.png", R.drawable.obj_trefle);
        put("obj_bouclier.png", R.drawable.obj_bouclier);
        put("obj_piece.png", R.drawable.obj_piece);
        put("obj_bouteille.png", R.drawable.obj_bouteille);
        put("obj_seringue.png", R.drawable.obj_seringue);
        put("obj_bag_feu.png", R.drawable.obj_bag_feu);
        put("obj_bag_tp.png", R.drawable.obj_bag_tp);
        put("obj_crotte.png", R.drawable.obj_crotte);
        put("obj_etoile_lancer.png", R.drawable.obj_etoile_lancer);
        put("obj_calice_niv1.png", R.drawable.obj_calice_niv1);
        put("obj_calice_niv2.png", R.drawable.obj_calice_niv2);
        put("obj_calice_niv3.png", R.drawable.obj_calice_niv3);
        put("obj_calice_niv4.png", R.drawable.obj_calice_niv4);
        put("obj_calice_niv5.png", R.drawable.obj_calice_niv5);
        put("obj_potion_de_recharge.png", R.drawable.obj_potion_de_recharge);

        put("ic_transport_gratuit.png", R.drawable.ic_transport_gratuit);
        put("ic_util_gratuite.png", R.drawable.ic_util_gratuite);

        put("de_comb_defaite.png", R.drawable.de_comb_defaite);
        put("de_comb_vict_simple.png", R.drawable.de_comb_vict_simple);
        put("de_comb_vict_ecra.png", R.drawable.de_comb_vict_ecra);

        put("de_vol_icone.png", R.drawable.de_vol_icone);
        put("de_vol_echec.png", R.drawable.de_vol_echec);
        put("de_vol_reussite.png", R.drawable.de_vol_reussite);
        put("ic_parch_buccolique.png", R.drawable.ic_parch_buccolique);
        put("ic_parch_cerebral.png", R.drawable.ic_parch_cerebral);
        put("ic_parch_ingenierie.png", R.drawable.ic_parch_ingenierie);
        put("ic_parch_pleutres.png", R.drawable.ic_parch_pleutres);
        put("ic_parch_pointu.png", R.drawable.ic_parch_pointu);
        put("ic_parch_triche.png", R.drawable.ic_parch_triche);
        put("ic_parch_investissement.png", R.drawable.ic_parch_investissement);
        put("ic_parch_aerodynamique.png", R.drawable.ic_parch_aerodynamique);
        put("ic_parch_a_boire.png", R.drawable.ic_parch_a_boire);
        put("ic_bonusmlaus_aucun.png", R.drawable.ic_bonusmlaus_aucun);
        put("ic_bonusmlaus_malus_1.png", R.drawable.ic_bonusmlaus_malus_1);
        put("ic_bonusmlaus_malus_2.png", R.drawable.ic_bonusmlaus_malus_2);
        put("ic_bonusmlaus_bonus_1.png", R.drawable.ic_bonusmlaus_bonus_1);
        put("ic_bonusmlaus_bonus_2.png", R.drawable.ic_bonusmlaus_bonus_2);

        put("ic_combat.png", R.drawable.ic_combat);
        put("ic_petit_choc.png", R.drawable.ic_petit_choc);
        put("ic_gros_choc.png", R.drawable.ic_gros_choc);
        put("combat_empoisonnement_subi.png", R.drawable.combat_empoisonnement_subi);
        put("combat_empoisonnement_reussi.png", R.drawable.combat_empoisonnement_reussi);
        put("ic_util_bouclier.png", R.drawable.ic_util_bouclier);
        put("combat_init.png", R.drawable.combat_init);
        put("combat_epees.png", R.drawable.combat_epees);
        put("combat_att_morsure.png", R.drawable.combat_att_morsure);
        put("combat_att_empoisonnee.png", R.drawable.combat_att_empoisonnee);
        put("combat_att_ds_le_dos.png", R.drawable.combat_att_ds_le_dos);
        put("botte.png", R.drawable.botte);

        put("ic_trefle.png", R.drawable.ic_trefle);

        put("icone_bas.png", R.drawable.icone_bas);
        put("icone_droite.png", R.drawable.icone_droite);
        put("icone_gauche.png", R.drawable.icone_gauche);
        put("icone_haut.png", R.drawable.icone_haut);
        put("icone_crotte.png", R.drawable.icone_crotte);
        put("icone_piege.png", R.drawable.icone_piege);
        put("icone_piege_infecte.png", R.drawable.icone_piege_infecte);
        put("icone_raccourci.png", R.drawable.icone_raccourci);
        put("icone_rocher.png", R.drawable.icone_rocher);
        put("icone_trou.png", R.drawable.icone_trou);
        put("icone_mur.png", R.drawable.icone_mur);
        put("icone_piege_desamorcable.png", R.drawable.icone_piege_desamorcable);
        put("icone_piece.png", R.drawable.icone_piece);
        put("icone_aime_les_cadeaux.png", R.drawable.icone_aime_les_cadeaux);

        put("ic_couronne.png", R.drawable.ic_couronne);

        put("empty.png", R.drawable.empty);
        put("empty_big.png", R.drawable.empty_big);
        put("ic_fleche_promo.png", R.drawable.ic_fleche_promo);
    }};

    /**
     * Scale applied to both intrinsic dimensions in getDrawable, keeping the aspect ratio. For
     * example, a 100x80 drawable gets 40x32 bounds.
     */
    private static final float IMG_FACTEUR_ZOOM = 0.4f;
    /**
     * Height in density-independent pixels that getImgHeightOnScreenPx converts into physical
     * pixels.
     */
    private static final int IMG_MIN_HEIGHT_DP = 51;
    /**
     * Cached pixel height. The value 0 means it has not been computed yet, so a computed result of
     * 0 is never kept.
     */
    private static int IMG_HEIGHT_ON_SCREEN_PX = 0;


    /**
     * Computes the pixel height on first use rather than at class load, so UIdefaultData.density
     * can be set before the first call.
     */
    public static int getImgHeightOnScreenPx () {
        if (IMG_HEIGHT_ON_SCREEN_PX == 0) {
            // Rounds dp times density. At density 2.0 this gives 51 * 2.0 = 102 px; at 1.5 it
            // gives 76.5, which rounds to 77 px. If density is still 0, the result is 0 and the
            // next call computes again.
            IMG_HEIGHT_ON_SCREEN_PX = Math.round(IMG_MIN_HEIGHT_DP * UIdefaultData.density);
        }
        return IMG_HEIGHT_ON_SCREEN_PX;
    }

    /**
     * Used only to reach the application resources. It must be non-null before getDrawable finds a
     * known name, otherwise that call fails.
     */
    private Context context;

    public LocalImageGetter(Context context) {
        this.context = context;
    }

    /**
     * Modifier le format de l'image ici !
     */
    @Override
    public Drawable getDrawable(String source) {

        // Checking the key first avoids unboxing a null Integer on the next line, which would
        // throw for an unknown name.
        if(mapDrawable.containsKey(source)){

            int id = mapDrawable.get(source);

            // A new Drawable is loaded on every call, so each img tag gets its own object with its
            // own bounds.
            Drawable d = context.getResources().getDrawable(id);

            // The cast truncates rather than rounds. An intrinsic width of 99 gives 39.6, which
            // becomes 39. Any size under 3 px becomes 0. A drawable with no intrinsic size reports
            // -1, which becomes 0 after scaling.
            int w = (int) (d.getIntrinsicWidth() * IMG_FACTEUR_ZOOM);
            int h = (int) (d.getIntrinsicHeight() * IMG_FACTEUR_ZOOM);
            // Html needs explicit bounds to lay out the image. Without this call the drawable
            // would keep empty bounds and take up no visible space in the text.
            d.setBounds(0, 0, w, h);
            return d;
        }

        // Unknown names return null, so the surrounding text gets no image from this getter for
        // that tag.
        return null;
    }
}
