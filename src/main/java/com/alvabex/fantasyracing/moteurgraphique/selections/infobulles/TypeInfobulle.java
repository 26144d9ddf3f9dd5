/*
 * Catalogues the tooltip kinds as enum constants, each holding a numeric id, a normal and a
 * reversed sprite, and flags marking it as a positive or negative effect. A kind is identified by
 * its id, not its declaration order: fromId maps an integer back to its constant by scanning
 * values(), and getTypeSprite picks one of the two sprites for the display orientation. Coin and
 * trap kinds have both flags false, so the two flags split the kinds into three groups.
 */
package com.alvabex.fantasyracing.moteurgraphique.selections.infobulles;

import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;

/**
 * The 32 constants use each id from 0 to 31 exactly once, and ordinal() does not match id. For
 * example, Encrottage is declared last among the positives yet has id 5, so any lookup by number
 * must go through fromId.
 */
public enum TypeInfobulle
{
    // Les types 0 à 4 sont les valeurs de l'objet pièce (attention, ne pas changer les ID)

    Piece_x1(0,
            TypeSprites.InfobullePiecex1,
            TypeSprites.InfobulleReversePiecex1,
            false,
            false),

    Piece_x2(1,
            TypeSprites.InfobullePiecex2,
            TypeSprites.InfobulleReversePiecex2,
            false,
            false),

    Piece_x3(2,
            TypeSprites.InfobullePiecex3,
            TypeSprites.InfobulleReversePiecex3,
            false,
            false),

    Piece_x4(3,
            TypeSprites.InfobullePiecex4,
            TypeSprites.InfobulleReversePiecex4,
            false,
            false),

    Piece_x5(4,
            TypeSprites.InfobullePiecex5,
            TypeSprites.InfobulleReversePiecex5,
            false,
            false),

    // Les types 25 et 28 à 31 sont les valeurs des piéges. (attention, ne pas changer les ID)
    SonProprePiege(25,
            TypeSprites.InfobulleSonPreprePiege,
            TypeSprites.InfobulleReverseSonPreprePiege,
            false,
            false),

    /**
     * Ids 26 and 27 sit among the negative shock kinds below, which is why the trap ids jump from
     * 25 to 28.
     */
    VerglasBas(28,
            TypeSprites.InfobulleVerglasBas,
            TypeSprites.InfobulleReverseVerglasBas,
            false,
            false),

    VerglasHaut(29,
            TypeSprites.InfobulleVerglasHaut,
            TypeSprites.InfobulleReverseVerglasHaut,
            false,
            false),

    VerglasDrte(30,
            TypeSprites.InfobulleVerglasDrte,
            TypeSprites.InfobulleReverseVerglasDrte,
            false,
            false),

    VerglasGche(31,
            TypeSprites.InfobulleVerglasGche,
            TypeSprites.InfobulleReverseVerglasGche,
            false,
            false),

    //Les types 5 à 13 sont les valeurs des effets positifs. (attention, ne pas changer les ID)
    PestiferationPositif(6,
            TypeSprites.InfobullePestePositif,
            TypeSprites.InfobulleReversePestePositif,
            true,
            false),

    AimesLesCadeaux(7,
            TypeSprites.InfobulleAimeLesCadeaux,
            TypeSprites.InfobulleReverseAimeLesCadeaux,
            true,
            false),

    AttDeMorsurePositif(8,
            TypeSprites.InfobulleAttDeMorsurePositif,
            TypeSprites.InfobulleReverseAttDeMorsurePositif,
            true,
            false),

    AttDsLeDosPositif(9,
            TypeSprites.InfobulleAttDsLeDosPositif,
            TypeSprites.InfobulleReverseAttDsLeDosPositif,
            true,
            false),

    CombatPositif(10,
            TypeSprites.InfobulleCombatPositif,
            TypeSprites.InfobulleReverseCombatPositif,
            true,
            false),

    PriseRaccourci(11,
            TypeSprites.InfobulleRaccourci,
            TypeSprites.InfobulleReverseRaccourci,
            true,
            false),

    DesamorcagePositif(12,
            TypeSprites.InfobulleDesamorcagePositif,
            TypeSprites.InfobulleReverseDesamorcagePositif,
            true,
            false),

    Biberon(13,
            TypeSprites.InfobulleBiberon,
            TypeSprites.InfobulleReverseBiberon,
            true,
            false),

    /**
     * Encrottage carries id 5, the lowest of the positive range, even though it is declared after
     * Biberon (13). Moving the declaration does not change its id.
     */
    Encrottage(5,
            TypeSprites.InfobulleCrotte,
            TypeSprites.InfobulleReverseCrotte,
            true,
            false),

    //Les types 14 à 24, 26 et 27 sont les valeurs des effets négatifs. (attention, ne pas changer les ID)
    PestiferationNegatif(14,
            TypeSprites.InfobullePesteNegatif,
            TypeSprites.InfobulleReversePesteNegatif,
            false,
            true),

    Infection(15,
            TypeSprites.InfobulleInfecte,
            TypeSprites.InfobulleReverseInfecte,
            false,
            true),

    GrosChoc(16,
            TypeSprites.InfobulleGrosChoc,
            TypeSprites.InfobulleReverseGrosChoc,
            false,
            true),

    PetitChoc(17,
            TypeSprites.InfobullePetitChoc,
            TypeSprites.InfobulleReversePetitChoc,
            false,
            true),

    GrosChocBouclier(18,
            TypeSprites.InfobulleGrosChocBouclier,
            TypeSprites.InfobulleReverseGrosChocBouclier,
            false,
            true),

    PetitChocBouclier(19,
            TypeSprites.InfobullePetitChocBouclier,
            TypeSprites.InfobulleReversePetitChocBouclier,
            false,
            true),

    GrosChocSansBouclier(26,
            TypeSprites.InfobulleGrosChocSansBouclier,
            TypeSprites.InfobulleReverseGrosChocSansBouclier,
            false,
            true),

    PetitChocSansBouclier(27,
            TypeSprites.InfobullePetitChocSansBouclier,
            TypeSprites.InfobulleReversePetitChocSansBouclier,
            false,
            true),

    CombatNegatif(20,
            TypeSprites.InfobulleCombatNegatif,
            TypeSprites.InfobulleReverseCombatNegatif,
            false,
            true),

    ChuteTrou(21,
            TypeSprites.InfobulleTrou,
            TypeSprites.InfobulleReverseTrou,
            false,
            true),

    DesamorcageNegatif(22,
            TypeSprites.InfobulleDesamorcageNegatif,
            TypeSprites.InfobulleReverseDesamorcageNegatif,
            false,
            true),

    AttDsLeDosNegatif(23,
            TypeSprites.InfobulleAttDsLeDosNegatif,
            TypeSprites.InfobulleReverseAttDsLeDosNegatif,
            false,
            true),

    AttDeMorsureNegatif(24,
            TypeSprites.InfobulleAttDeMorsureNegatif,
            TypeSprites.InfobulleReverseAttDeMorsureNegatif,
            false,
            true);


    /**
     * Each field is set once per constant by the constructor. The id is what fromId matches on, so
     * two constants sharing an id would leave the later one unreachable through that lookup.
     */
    int id;
    TypeSprites typeSprite;
    TypeSprites typeSpriteReverse;
    boolean isNegatif;
    boolean isPositif;


    /**
     * The argument order is the positive flag, then the negative flag, which is the reverse of the
     * field declarations above. Swapping the two literals in a new constant would turn a positive
     * effect into a negative one.
     */
    TypeInfobulle(int id, TypeSprites typeSprite, TypeSprites typeSpriteReverse, boolean isPositif, boolean isNegatif)
    {
        this.id = id;
        this.typeSprite = typeSprite;
        this.typeSpriteReverse = typeSpriteReverse;
        this.isNegatif = isNegatif;
        this.isPositif = isPositif;
    }

    public boolean isPositif() {
        return isPositif;
    }

    public boolean isNegatif() {
        return isNegatif;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Returns typeSprite when normal is true and typeSpriteReverse otherwise; for example,
     * getTypeSprite(false) on Biberon yields InfobulleReverseBiberon.
     */
    public TypeSprites getTypeSprite(boolean normal)
    {
        if(normal)
            return typeSprite;
        else
            return typeSpriteReverse;
    }

    /**
     * Scans values() linearly and returns the first constant whose id equals the argument. Because
     * the ids cover 0 to 31 without gaps, fromId(5) gives Encrottage, while any value outside that
     * range, such as 32 or -1, yields null, which callers must handle.
     */
    public static TypeInfobulle fromId(int identifiant)
    {
        for(TypeInfobulle tmpInf : values())
        {
            if(tmpInf.getId() == identifiant)
            {
                return tmpInf;
            }
        }
        return null;
    }
}
