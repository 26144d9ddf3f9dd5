package com.alvabex.fantasyracing.moteurgraphique.utils;

import android.renderscript.Float2;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.jalnoza.justweengine.drawable.Sprite.BaseSprite;
import com.jalnoza.justweengine.drawable.Sprite.BaseSub;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.info.UIdefaultData;

/**
 * Sprite personnalisé
 */
public class SSprite extends BaseSprite {

    //variables statiques

    /**
     * Compteur d'objet de type SSprite permettant de créer un identifiant interne unique automatiquement
     */
    private static int internalIdCpt;

    //variables d'instance

    /**
     * Identifiant unique d'instanciation créé automatiquement permettant de comparer les objets d'un même type sans passer par une redéfinition du hashcode
     */
    private int internalId;

    /**
     * Identifiant unique du sprite
     */
    protected long id;

    protected SpritesUtils.TypeSprites typeSprites;

    /**
     * Couche du sprite : affichage sur le 0 par défaut
     */
    private CoucheAffichage zIndex = CoucheAffichage.MilieuBas;

    /**
     * Constructeur à utiliser pour les sprites à une frame
     * @param id identifiant unique
     * @param moteurGraphique moteur via lequel le sprite va être créé
     * @param typeSprites pour l'image sous jacente à utiliser
     */
    public SSprite(long id, MoteurGraphique moteurGraphique, SpritesUtils.TypeSprites typeSprites) {
        super(moteurGraphique);
        init(id, typeSprites);
    }

    /**
     * Constructeur à utiliser pour les sprites animés
     * @param id identifiant unique
     * @param moteurGraphique moteur via lequel le sprite va être créé
     * @param frameType type d'animation
     * @param typeSprites pour l'image sous jacente à utiliser
     */
    public SSprite(long id, MoteurGraphique moteurGraphique, FrameType frameType, SpritesUtils.TypeSprites typeSprites) {
        // Frame size is the sheet size divided by the frame grid, in integer arithmetic. A 400 x
        // 100 sheet with 4 x 1 frames gives 100 x 100 frames, and any remainder is dropped.
        super(moteurGraphique, typeSprites.getLargeur()/typeSprites.getNbFrameX(), typeSprites.getHauteur()/typeSprites.getNbFrameY(), frameType);
        init(id, typeSprites);
    }

    /**
     * Constructeur à utiliser pour les sprites à une frame définie
     */
    public SSprite(long id, MoteurGraphique moteurGraphique, int frameRang, SpritesUtils.TypeSprites typeSprites) {
        super(moteurGraphique, typeSprites.getLargeur()/typeSprites.getNbFrameX(), typeSprites.getHauteur()/typeSprites.getNbFrameY(), frameRang);
        init(id, typeSprites);
    }

    /**
     * Constructeur avec dimensions de frame explicites
     */
    public SSprite(long id, int frameW, int frameH, MoteurGraphique moteurGraphique, FrameType frameType, SpritesUtils.TypeSprites typeSprites) {
        super(moteurGraphique, frameW, frameH, frameType);
        init(id, typeSprites);
    }

    /**
     * Attribution des valeurs aux différents attributs de l'objet
     */
    private void init(long id, SpritesUtils.TypeSprites typeSprites) {
        this.id = id;
        // Post-increment, so the first SSprite gets 0. The counter is shared by SSprite and all
        // its subclasses, and equals relies on each value being distinct.
        this.internalId = SSprite.internalIdCpt++;
        this.typeSprites = typeSprites;
        this.setIdentifier(typeSprites.getSpriteGroupIdentifier());
        this.setCollidable(false);//pas de détection de collision avec le héros par défaut
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SpritesUtils.TypeSprites getTypeSprites() {
        return typeSprites;
    }

    /**
     * @param coucheAffichage la nouvelle couche d'affichage
     */
    public void setZIndex(CoucheAffichage coucheAffichage) {
        zIndex = coucheAffichage;
    }

    /**
     * Calcul si un point est contenu dans le sprite
     * @param touchedPoint le point à tester
     * @return si le point est bien contenu dans le sprite utile pour les boutons, trous, etc
     */
    public boolean contientPoint(SPoint touchedPoint) {
        int spriteWidth = getWidth(); //getWidth() plutôt que this.s_width pour récupérer la valeur ajustée si spécifié en dp
        int spriteHeight = getHeight(); //getHeight() plutôt que this.s_height pour récupérer la valeur ajustée si spécifié en dp

        // The adjustments below act on this copy, so the sprite's own scale is not touched.
        final Float2 scale = new Float2(getScale().x, getScale().y);
        // Single-image sprites use the square root of their scale. A scale of 4 counts as 2, so a
        // 50 px wide sprite then accepts clicks over 100 px.
        if(getFrameType() == FrameType.SIMPLE || getFrameType() == FrameType.FIXED){
            //facteur d'agrandissement sur les frames à une image (pour les bonhommes par exemple) supérieur à 1 si zoom ou inférieur à 1 si dézoom
            scale.x = (float)Math.sqrt(scale.x);
            scale.y = (float)Math.sqrt(scale.y);
        }

        //prendre en compte la restriction de l'élément zoomé ou réduit
        spriteWidth = (int)(spriteWidth*scale.x);
        spriteHeight = (int)(spriteHeight*scale.y);

        // s_position is the top-left corner, and the box grows right and down from it. All four
        // edges count as inside.
        return s_position.x <= touchedPoint.getX() && s_position.x + spriteWidth >= touchedPoint.getX()
                && s_position.y <= touchedPoint.getY() && s_position.y + spriteHeight >= touchedPoint.getY();
    }

    @Override
    public void drawWithFrame() {

        // Stops with the sprite identifier in the message rather than failing later inside the
        // engine's draw.
        if(getTexture() == null){
            throw new RuntimeException("SSprite : id " + getIdentifier() + " a une texture nulle");
        }else if(getTexture().getBitmap() == null){
            throw new RuntimeException("SSprite : id " + getIdentifier() + " a une bitmap nulle");
        }

        //appel à la méthode originale du moteur
        super.drawWithFrame();
    }

    /**
     * Moves the sprite only when it is narrower than the screen. Example: screen 1080 and width
     * 280 give margin 800, so x = 400. Otherwise the position is left as is and 0 is returned.
     */
    public int centrerHorizontalement() {
        int posX = 0;
        int margin = UIdefaultData.screenWidth - s_width;
        if(margin > 0){
            posX = margin/2;
            s_position.x = posX;
        }
        return posX;
    }

    /**
     * Only returns the x for right alignment and does not move the sprite. The value is negative
     * when the sprite is wider than the screen.
     */
    public int alignerADroite() {
        return UIdefaultData.screenWidth - s_width;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the internal instance counter, not id, so two sprites sharing an id are
        // still different.
        if(o instanceof SSprite && internalId == ((SSprite)o).internalId){
            return true;
        }
        return false;
    }

    @Override
    public int compare(BaseSub other) {
        if(other instanceof SSprite){
            // Orders by layer value in ascending order. Anything that is not an SSprite compares
            // as equal.
            return Integer.compare(zIndex.valeur(), ((SSprite)other).zIndex.valeur());
        }
        return 0;
    }

    /**
     * Liste de toutes les couches d'affichage disponibles, par ordre d'affichage décroissant (de haut en bas)
     */
    public static enum CoucheAffichage {
        /**
         * Plus hautes couches : supérieure à la pop up (si la pop up apparaît sur le plateau on sera à cxette hauteur)
         */
        ElementIHMHautHaut(320),
        ElementIHMHaut(310),//pop up
        ElementIHMHautBas(300),

        /**
         * 2eme plus hautes couches, au dessus du plateau en mode paillettes et plein d'autres trucs
         */
        ElementIHMIntermediaireHaut(290),
        ElementIHMIntermediaire(280),
        ElementIHMIntermediaireBas(270),

        /**
         * 3eme plus hautes couches, au dessus du plateau
         */
        ElementIHMMilieuHaut(260),
        ElementIHMMilieu(250),//fleche du mode aide
        ElementIHMMilieuBas(240),

        ElementIHMBasHaut(210),
        ElementIHMBas(200),//fond de pop up
        ElementIHMBasBas(190),

        HautHaut(150),
        HautIntermediaire(100),//possibilité mort

        HautBas(80),

        MilieurHaut_P1(71),
        MilieurHaut(70),//bouton transport gratuit
        MilieurIntermediaire_P1(41),
        MilieuIntermediaire(40),
        MilieurIntermediaire_M1(39),

        MilieuBas_P1(1),
        /**
         * Coucje de base
         */
        MilieuBas(0),//quasiment tout, notamment le héros avec o_moveLayerIndex
        MilieuBas_M1(-1),

        BasHaut(-40),//pont
        BasIntermediaire(-70),
        /**
         * Couches basses (mais tjs au dessus du circuit
         */
        BasBas_P1(-99),
        BasBas(-100);//couches d'herbe intermédiaire entre les pièces (statiques) et le trou

        int valeur;

        CoucheAffichage(int valeur) {
            this.valeur = valeur;
        }

        public int valeur() {
            return valeur;
        }

        /**
         * @return la couche d'affichage supérieure (au dessus dans l'axe z) ou la couche actuelle si c'est la plus haute
         */
        public static CoucheAffichage coucheSuperieure(CoucheAffichage coucheActuelle) {

            // Constants are declared from highest to lowest valeur, and both neighbour lookups
            // walk declaration order. A new layer must therefore be inserted where its value fits.
            // This keeps the constant seen just before the match. The first constant has none
            // before it, so it is returned itself.
            CoucheAffichage precedent = coucheActuelle;

            for(CoucheAffichage couche : CoucheAffichage.values()){

                if(couche.equals(coucheActuelle)){
                    break;
                }

                precedent = couche;
            }
            return precedent;
        }

        /**
         * @return la couche d'affichage inférieure (en dessous dans l'axe z) ou la couche actuelle si c'est la plus basse
         */
        public static CoucheAffichage coucheInferieure(CoucheAffichage coucheActuelle) {

            // Set once the current layer is found, so the next constant declared is returned. For
            // the last constant the loop ends first and the current layer comes back.
            boolean next = false;
            CoucheAffichage toRet = coucheActuelle;

            for(CoucheAffichage couche : CoucheAffichage.values()){
                if(next){
                    toRet = couche;
                    break;
                }
                if(couche.equals(coucheActuelle)){
                    next = true;
                }
            }
            return toRet;
        }
    }
}
