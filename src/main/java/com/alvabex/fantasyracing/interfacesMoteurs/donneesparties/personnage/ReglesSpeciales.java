/*
 * Catalogue of every special rule, each constant bundling the rule's numeric id with the string
 * resources and sprite types used to show it. PersonnageInformations uses it in three ways.
 * RacePersonnage lists constants as native rules. detailsPersonnage appends the texts of
 * getResDetails to a race's description. peutUtiliserParchemin checks a scroll's required and
 * bonus rules by list membership of constants. fromId turns a stored id back into a constant by
 * scanning values(). All values are fixed when the class loads: the constructor only stores them
 * and the getters hand them back unchanged.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Special rules a character can have, natively (PersonnageInformations.RacePersonnage), as the
 * versatile rule of a Humain, as a role, or through a scroll. The ids are the ones of
 * ReglesSpecialesUtils, which the server and the saved players use; constants are declared in id
 * order, which is the order the details console lists them in.
 * <ul>
 * <li>resDetails: name (HTML) then description,</li>
 * <li>resDetailsResume: the lines written in the game console,</li>
 * <li>typesSprites: icons of the player details console, one per value that
 * ReglesSpecialesUtils.calculerInfosReglesSpeJoueur gives after the rule's header.</li>
 * </ul>
 */
public enum ReglesSpeciales {
    /**
     * Each constant takes four arguments: an id from ReglesSpecialesUtils, a two-entry resDetails
     * list (HTML name, then description), a resDetailsResume list with the plain-text name first
     * and one or more console lines after it, and the icon list. A new rule should keep this
     * shape, because detailsPersonnage prints resDetails entries in list order, so the name comes
     * out above the description.
     */
    PorteurDeBaguetteDeTp(ReglesSpecialesUtils.ID_REGLE_SPE_PORTEUR_BAG_TP,
            Arrays.asList(R.string.regle_spe_porteur_de_baguette_de_tp_nom, R.string.regle_spe_porteur_de_baguette_de_tp_details),
            Arrays.asList(R.string.regle_spe_porteur_de_baguette_de_tp_nom_nohtml, R.string.regle_spe_porteur_de_baguette_de_tp_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePorteurDeBaguetteDeTp)),
    /**
     * Magicien lists this rule before PorteurDeBaguetteDeTp among its native rules, while the enum
     * declares it second. detailsPersonnage follows the order of the race's list in
     * RacePersonnage, not the declaration order here.
     */
    PorteurDeBaguetteDeFeu(ReglesSpecialesUtils.ID_REGLE_SPE_PORTEUR_BAG_FEU,
            Arrays.asList(R.string.regle_spe_porteur_de_baguette_de_feu_nom, R.string.regle_spe_porteur_de_baguette_de_feu_details),
            Arrays.asList(R.string.regle_spe_porteur_de_baguette_de_feu_nom_nohtml, R.string.regle_spe_porteur_de_baguette_de_feu_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePorteurDeBaguetteDeFeu)),
    /**
     * Only rule with more than one icon. With four sprites, the class comment implies
     * calculerInfosReglesSpeJoueur gives four values after this rule's header, matched to these
     * icons in this order.
     */
    Bebe(ReglesSpecialesUtils.ID_REGLE_SPE_BEBE,
            Arrays.asList(R.string.regle_spe_bebe_nom, R.string.regle_spe_bebe_details),
            Arrays.asList(R.string.regle_spe_bebe_nom_nohtml, R.string.regle_spe_bebe_resume_1),
            Arrays.asList(TypeSprites.RegleSpeBebeBiberon, TypeSprites.RegleSpeBebeCrotte, TypeSprites.RegleSpeBebeDodo, TypeSprites.RegleSpeBebePleurs)),
    Initiative(ReglesSpecialesUtils.ID_REGLE_SPE_INIT,
            Arrays.asList(R.string.regle_spe_initiative_nom, R.string.regle_spe_initiative_details),
            Arrays.asList(R.string.regle_spe_initiative_nom_nohtml, R.string.regle_spe_initiative_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeInitiative)),
    Rapide(ReglesSpecialesUtils.ID_REGLE_SPE_RAPIDE,
            Arrays.asList(R.string.regle_spe_rapide_nom, R.string.regle_spe_rapide_details),
            Arrays.asList(R.string.regle_spe_rapide_nom_nohtml, R.string.regle_spe_rapide_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeRapide)),
    CapacitesCerebrales(ReglesSpecialesUtils.ID_REGLE_SPE_CAPA_CEREBRALES,
            Arrays.asList(R.string.regle_spe_capacites_cerebrales_nom, R.string.regle_spe_capacites_cerebrales_details),
            Arrays.asList(R.string.regle_spe_capacites_cerebrales_nom_nohtml, R.string.regle_spe_capacites_cerebrales_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeCapacitesCerebrales)),
    /**
     * Shares its name with RacePersonnage.Voleur and the imported Voleur implementation class.
     * Code that sees both refers to it qualified, as PersonnageInformations does with
     * ReglesSpeciales.Voleur.
     */
    Voleur(ReglesSpecialesUtils.ID_REGLE_SPE_VOLEUR,
            Arrays.asList(R.string.regle_spe_voleur_nom, R.string.regle_spe_voleur_details),
            Arrays.asList(R.string.regle_spe_voleur_nom_nohtml, R.string.regle_spe_voleur_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeVoleur)),
    Desamorcage(ReglesSpecialesUtils.ID_REGLE_SPE_DESAMORCAGE,
            Arrays.asList(R.string.regle_spe_desamorcage_nom, R.string.regle_spe_desamorcage_details),
            Arrays.asList(R.string.regle_spe_desamorcage_nom_nohtml, R.string.regle_spe_desamorcage_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeDesamorcage)),
    AttaqueDansLeDos(ReglesSpecialesUtils.ID_REGLE_SPE_ATT_DS_LE_DOS,
            Arrays.asList(R.string.regle_spe_attaque_dans_le_dos_nom, R.string.regle_spe_attaque_dans_le_dos_details),
            Arrays.asList(R.string.regle_spe_attaque_dans_le_dos_nom_nohtml, R.string.regle_spe_attaque_dans_le_dos_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeAttaqueDansLeDos)),
    PrefereTaperAAvancer(ReglesSpecialesUtils.ID_REGLE_SPE_PREFERE_TAPER,
            Arrays.asList(R.string.regle_spe_prefere_taper_a_avancer_nom, R.string.regle_spe_prefere_taper_a_avancer_details),
            Arrays.asList(R.string.regle_spe_prefere_taper_a_avancer_nom_nohtml, R.string.regle_spe_prefere_taper_a_avancer_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePrefereTaperAAvancer)),
    AttaqueEmpoisonnee(ReglesSpecialesUtils.ID_REGLE_SPE_ATT_POISON,
            Arrays.asList(R.string.regle_spe_attaque_empoisonnee_nom, R.string.regle_spe_attaque_empoisonnee_details),
            Arrays.asList(R.string.regle_spe_attaque_empoisonnee_nom_nohtml, R.string.regle_spe_attaque_empoisonnee_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeAttaqueEmpoisonnee)),
    AttaqueDeMorsure(ReglesSpecialesUtils.ID_REGLE_SPE_ATT_MORSURE,
            Arrays.asList(R.string.regle_spe_attaque_de_morsure_nom, R.string.regle_spe_attaque_de_morsure_details),
            Arrays.asList(R.string.regle_spe_attaque_de_morsure_nom_nohtml, R.string.regle_spe_attaque_de_morsure_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeAttaqueDeMorsure)),
    Pestifere(ReglesSpecialesUtils.ID_REGLE_SPE_PESTIFERE,
            Arrays.asList(R.string.regle_spe_pestifere_nom, R.string.regle_spe_pestifere_details),
            Arrays.asList(R.string.regle_spe_pestifere_nom_nohtml, R.string.regle_spe_pestifere_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePestifere)),
    Infecte(ReglesSpecialesUtils.ID_REGLE_SPE_INFECTE,
            Arrays.asList(R.string.regle_spe_infecte_nom, R.string.regle_spe_infecte_details),
            Arrays.asList(R.string.regle_spe_infecte_nom_nohtml, R.string.regle_spe_infecte_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeInfecte)),
    Renforcement(ReglesSpecialesUtils.ID_REGLE_SPE_RENFORCEMENT,
            Arrays.asList(R.string.regle_spe_renforcement_nom, R.string.regle_spe_renforcement_details),
            Arrays.asList(R.string.regle_spe_renforcement_nom_nohtml, R.string.regle_spe_renforcement_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeRenforcement)),
    AimeLesCadeaux(ReglesSpecialesUtils.ID_REGLE_SPE_AIME_LES_KDOS,
            Arrays.asList(R.string.regle_spe_aime_les_kdos_nom, R.string.regle_spe_aime_les_kdos_details),
            Arrays.asList(R.string.regle_spe_aime_les_kdos_nom_nohtml, R.string.regle_spe_aime_les_kdos_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeAimeLesCadeaux)),
    /**
     * No race in RacePersonnage lists this rule natively, and the same holds for ProfilSprinteur,
     * ProfilMixte, ProfilCogneur and MaitriseDeLAerodynamisme. For a scroll whose bonus is one of
     * these five, peutUtiliserParchemin can never return RegleSpePossedeParLePersonnage; it can
     * still return RegleSpeGagneeParBonus when the rule is among the chosen ones.
     */
    PiegesADoubleDetente(ReglesSpecialesUtils.ID_REGLE_SPE_PIEGES_DOUBLE_DETENTE,
            Arrays.asList(R.string.regle_spe_pieges_a_double_detente_nom, R.string.regle_spe_pieges_a_double_detente_details),
            Arrays.asList(R.string.regle_spe_pieges_a_double_detente_nom_nohtml, R.string.regle_spe_pieges_a_double_detente_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePiegesADoubleDetente)),
    Lourd(ReglesSpecialesUtils.ID_REGLE_SPE_LOURD,
            Arrays.asList(R.string.regle_spe_lourd_nom, R.string.regle_spe_lourd_details),
            Arrays.asList(R.string.regle_spe_lourd_nom_nohtml, R.string.regle_spe_lourd_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeLourd)),
    Costaud(ReglesSpecialesUtils.ID_REGLE_SPE_COSTAUD,
            Arrays.asList(R.string.regle_spe_costaud_nom, R.string.regle_spe_costaud_details),
            Arrays.asList(R.string.regle_spe_costaud_nom_nohtml, R.string.regle_spe_costaud_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeCostaud)),
    /**
     * The console summary has two lines after the name, three entries in all, where most rules
     * have one line. Code that reads only index 1 of resDetailsResume would drop resume_2 here.
     */
    VitPourCogner(ReglesSpecialesUtils.ID_REGLE_SPE_VIT_POUR_COGNER,
            Arrays.asList(R.string.regle_spe_vit_pour_cogner_nom, R.string.regle_spe_vit_pour_cogner_details),
            Arrays.asList(R.string.regle_spe_vit_pour_cogner_nom_nohtml, R.string.regle_spe_vit_pour_cogner_resume_1, R.string.regle_spe_vit_pour_cogner_resume_2),
            Collections.singletonList(TypeSprites.RegleSpeVitPourCogner)),
    /**
     * HommeBete holds this rule and HommeLezard holds CognerCaSurmotive. They are separate
     * constants with separate ids, and no race in RacePersonnage lists both.
     */
    CognerCaMotive(ReglesSpecialesUtils.ID_REGLE_SPE_COGNER_CA_MOTIVE,
            Arrays.asList(R.string.regle_spe_cogner_ca_motive_nom, R.string.regle_spe_cogner_ca_motive_details),
            Arrays.asList(R.string.regle_spe_cogner_ca_motive_nom_nohtml, R.string.regle_spe_cogner_ca_motive_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeCognerCaMotive)),
    CognerCaSurmotive(ReglesSpecialesUtils.ID_REGLE_SPE_COGNER_CA_SURMOTIVE,
            Arrays.asList(R.string.regle_spe_cogner_ca_surmotive_nom, R.string.regle_spe_cogner_ca_surmotive_details),
            Arrays.asList(R.string.regle_spe_cogner_ca_surmotive_nom_nohtml, R.string.regle_spe_cogner_ca_surmotive_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeCognerCaSurmotive)),
    Peureux(ReglesSpecialesUtils.ID_REGLE_SPE_PEUREUX,
            Arrays.asList(R.string.regle_spe_peureux_nom, R.string.regle_spe_peureux_details),
            Arrays.asList(R.string.regle_spe_peureux_nom_nohtml, R.string.regle_spe_peureux_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePeureux)),
    Leger(ReglesSpecialesUtils.ID_REGLE_SPE_LEGER,
            Arrays.asList(R.string.regle_spe_leger_nom, R.string.regle_spe_leger_details),
            Arrays.asList(R.string.regle_spe_leger_nom_nohtml, R.string.regle_spe_leger_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeLeger)),
    AffiniteAvecLesLances(ReglesSpecialesUtils.ID_REGLE_SPE_AFFINITE_AVEC_LES_LANCES,
            Arrays.asList(R.string.regle_spe_affinite_avec_les_lances_nom, R.string.regle_spe_affinite_avec_les_lances_details),
            Arrays.asList(R.string.regle_spe_affinite_avec_les_lances_nom_nohtml, R.string.regle_spe_affinite_avec_les_lances_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeAffiniteAvecLesLances)),
    Agile(ReglesSpecialesUtils.ID_REGLE_SPE_AGILE,
            Arrays.asList(R.string.regle_spe_agile_nom, R.string.regle_spe_agile_details),
            Arrays.asList(R.string.regle_spe_agile_nom_nohtml, R.string.regle_spe_agile_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeAgile)),
    AffiniteAvecLesPieges(ReglesSpecialesUtils.ID_REGLE_SPE_AFFINITE_AVEC_LES_PIEGES,
            Arrays.asList(R.string.regle_spe_affinite_avec_les_pieges_nom, R.string.regle_spe_affinite_avec_les_pieges_details),
            Arrays.asList(R.string.regle_spe_affinite_avec_les_pieges_nom_nohtml, R.string.regle_spe_affinite_avec_les_pieges_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeAffiniteAvecLesPieges)),
    VicieuxGobelin(ReglesSpecialesUtils.ID_REGLE_SPE_VICIEUX_GOBELIN,
            Arrays.asList(R.string.regle_spe_vicieux_gobelin_nom, R.string.regle_spe_vicieux_gobelin_details),
            Arrays.asList(R.string.regle_spe_vicieux_gobelin_nom_nohtml, R.string.regle_spe_vicieux_gobelin_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeVicieuxGobelin)),
    PeauEcailleuse(ReglesSpecialesUtils.ID_REGLE_SPE_PEAU_ECAILLEUSE,
            Arrays.asList(R.string.regle_spe_peau_ecailleuse_nom, R.string.regle_spe_peau_ecailleuse_details),
            Arrays.asList(R.string.regle_spe_peau_ecailleuse_nom_nohtml, R.string.regle_spe_peau_ecailleuse_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePeauEcailleuse)),
    VicieuxHommeBete(ReglesSpecialesUtils.ID_REGLE_SPE_VICIEUX_HOMME_BETE,
            Arrays.asList(R.string.regle_spe_vicieux_homme_bete_nom, R.string.regle_spe_vicieux_homme_bete_details),
            Arrays.asList(R.string.regle_spe_vicieux_homme_bete_nom_nohtml, R.string.regle_spe_vicieux_homme_bete_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeVicieuxHommeBete)),
    SacAPieges(ReglesSpecialesUtils.ID_REGLE_SPE_SAC_A_PIEGES,
            Arrays.asList(R.string.regle_spe_sac_a_pieges_nom, R.string.regle_spe_sac_a_pieges_details),
            Arrays.asList(R.string.regle_spe_sac_a_pieges_nom_nohtml, R.string.regle_spe_sac_a_pieges_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeSacAPieges)),
    ProfilSprinteur(ReglesSpecialesUtils.ID_REGLE_SPE_PROFIL_SPRINTEUR,
            Arrays.asList(R.string.regle_spe_profil_sprinteur_nom, R.string.regle_spe_profil_sprinteur_details),
            Arrays.asList(R.string.regle_spe_profil_sprinteur_nom_nohtml, R.string.regle_spe_profil_sprinteur_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeProfilSprinteur)),
    ProfilMixte(ReglesSpecialesUtils.ID_REGLE_SPE_PROFIL_MIXTE,
            Arrays.asList(R.string.regle_spe_profil_mixte_nom, R.string.regle_spe_profil_mixte_details),
            Arrays.asList(R.string.regle_spe_profil_mixte_nom_nohtml, R.string.regle_spe_profil_mixte_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeProfilMixte)),
    ProfilCogneur(ReglesSpecialesUtils.ID_REGLE_SPE_PROFIL_COGNEUR,
            Arrays.asList(R.string.regle_spe_profil_cogneur_nom, R.string.regle_spe_profil_cogneur_details),
            Arrays.asList(R.string.regle_spe_profil_cogneur_nom_nohtml, R.string.regle_spe_profil_cogneur_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeProfilCogneur)),
    MaitriseDeLAerodynamisme(ReglesSpecialesUtils.ID_REGLE_SPE_MAITRISE_DE_LAERODYNAMISME,
            Arrays.asList(R.string.regle_spe_maitrise_de_laerodynamisme_nom, R.string.regle_spe_maitrise_de_laerodynamisme_details),
            Arrays.asList(R.string.regle_spe_maitrise_de_laerodynamisme_nom_nohtml, R.string.regle_spe_maitrise_de_laerodynamisme_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeMaitriseDeLAerodynamisme)),
    PorteurDeCaliceDeSang(ReglesSpecialesUtils.ID_REGLE_SPE_PORTEUR_DE_CALICE_DE_SANG,
            Arrays.asList(R.string.regle_spe_porteur_de_calice_de_sang_nom, R.string.regle_spe_porteur_de_calice_de_sang_details),
            Arrays.asList(R.string.regle_spe_porteur_de_calice_de_sang_nom_nohtml, R.string.regle_spe_porteur_de_calice_de_sang_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePorteurDeCaliceDeSang)),
    PoignardDeSang(ReglesSpecialesUtils.ID_REGLE_SPE_POIGNARD_DE_SANG,
            Arrays.asList(R.string.regle_spe_poignard_de_sang_nom, R.string.regle_spe_poignard_de_sang_details),
            Arrays.asList(R.string.regle_spe_poignard_de_sang_nom_nohtml, R.string.regle_spe_poignard_de_sang_resume_1),
            Collections.singletonList(TypeSprites.RegleSpePoignardDeSang)),
    /**
     * Nine summary entries. Index 0 is the plain name and 1 the first line. Indexes 2 to 6 are the
     * level 1 to 5 lines, so level n sits at index n + 1 and level 3 at index 4. Index 7 is the
     * no-level line and 8 the closing line. Inserting or reordering entries shifts these positions
     * for any code that picks them by index.
     */
    DeblocageCaliceDeSang(ReglesSpecialesUtils.ID_REGLE_SPE_DEBLOCAGE_CALICE_DE_SANG,
            Arrays.asList(R.string.regle_spe_deblocage_calice_de_sang_nom, R.string.regle_spe_deblocage_calice_de_sang_details),
            Arrays.asList(R.string.regle_spe_deblocage_calice_de_sang_nom_nohtml, R.string.regle_spe_deblocage_calice_de_sang_resume_1,
                R.string.regle_spe_deblocage_calice_de_sang_resume_niv_1, R.string.regle_spe_deblocage_calice_de_sang_resume_niv_2, R.string.regle_spe_deblocage_calice_de_sang_resume_niv_3, R.string.regle_spe_deblocage_calice_de_sang_resume_niv_4, R.string.regle_spe_deblocage_calice_de_sang_resume_niv_5,
                R.string.regle_spe_deblocage_calice_de_sang_resume_aucun_niveau, R.string.regle_spe_deblocage_calice_de_sang_resume_2),
            Collections.singletonList(TypeSprites.RegleSpeDeblocageCaliceDeSang)),
    MaitriseDesRaccourcis(ReglesSpecialesUtils.ID_REGLE_SPE_MAITRISE_DES_RACCOURCIS,
            Arrays.asList(R.string.regle_spe_maitrise_des_raccourcis_nom, R.string.regle_spe_maitrise_des_raccourcis_details),
            Arrays.asList(R.string.regle_spe_maitrise_des_raccourcis_nom_nohtml, R.string.regle_spe_maitrise_des_raccourcis_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeMaitriseDesRaccourcis)),
    BuveurDePotionMagique(ReglesSpecialesUtils.ID_REGLE_SPE_BUVEUR_DE_POTION_MAGIQUE,
            Arrays.asList(R.string.regle_spe_buveur_de_potion_magique_nom, R.string.regle_spe_buveur_de_potion_magique_details),
            Arrays.asList(R.string.regle_spe_buveur_de_potion_magique_nom_nohtml, R.string.regle_spe_buveur_de_potion_magique_resume_1),
            Collections.singletonList(TypeSprites.RegleSpeBuveurDePotionMagique));

    /**
     * Numeric key that stands for the rule when it is stored or exchanged, turned back into a
     * constant by fromId. Taking it from ReglesSpecialesUtils keeps one value per rule shared by
     * both classes.
     */
    final int id;
    /**
     * Two string resource ids, HTML name then HTML description. detailsPersonnage appends each
     * text followed by "<br/><br/>", so a rule adds its name, a blank line, its description and
     * another blank line.
     */
    final List<Integer> resDetails;
    /**
     * Plain-text name followed by the console lines. The length varies by rule: two entries for
     * most, three for VitPourCogner, nine for DeblocageCaliceDeSang.
     */
    final List<Integer> resDetailsResume;
    /**
     * One icon per value the details console shows for the rule. Its size must match what
     * calculerInfosReglesSpeJoueur produces after the rule's header.
     */
    final List<TypeSprites> typesSprites;

    /**
     * Stores the lists as given, without copying. The Arrays.asList lists are fixed in size but
     * their entries can be replaced; the singletonList ones cannot change at all.
     */
    ReglesSpeciales(int id, List<Integer> resDetails, List<Integer> resDetailsResume, List<TypeSprites> typesSprites) {
        this.id = id;
        this.resDetails = resDetails;
        this.resDetailsResume = resDetailsResume;
        this.typesSprites = typesSprites;
    }

    public int getId() {
        return id;
    }

    /**
     * Hands out the constant's own list, shared by every caller for the life of the process. A
     * change made through it would show for every character holding this rule, so callers treat it
     * as read-only.
     */
    public List<Integer> getResDetails() {
        return resDetails;
    }

    public List<Integer> getResDetailsResume() {
        return resDetailsResume;
    }

    /**
     * A rule taken as a bonus is described by the same texts as the native rule.
     */
    public List<Integer> getResDetailsRegleBonus() {
        // Returns the very list getResDetails returns, not a separate set of texts. A rule gained
        // as a bonus therefore always shows the same name and description as when it is held
        // natively.
        return resDetails;
    }

    /**
     * Size is one for every rule except Bebe, which has four. Consumers should iterate the list
     * rather than take only its first entry.
     */
    public List<TypeSprites> getTypesSprites() {
        return typesSprites;
    }

    /**
     * Returns null for an id that no rule has.
     */
    public static ReglesSpeciales fromId(int id) {
        // Linear scan over the 40 constants in declaration order; values() builds a fresh array on
        // each call. If two constants ever shared an id, the one declared first would be returned.
        for (ReglesSpeciales regle : values()) {
            if (regle.id == id) {
                return regle;
            }
        }
        // An unknown id yields null rather than an exception. Callers have to test the result
        // before using it, as PersonnageInformations does after RacePersonnage.getFromId.
        return null;
    }
}
