/*
 * Shows a square clickable icon near the bottom-left of the screen that switches between an "on"
 * and an "off" texture on each click and moves vertically with the informative console. init loads
 * both textures, places the sprite above the console and registers it as that console's movement
 * listener. The constructor then sets the display size. The vertical position is kept twice: as an
 * exact float that collects movement deltas, and as the rounded int actually used for display.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu.sprites;

import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;
import com.alvabex.fantasyracing.moteurgraphique.utils.SClickableSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.SSprite;
import com.alvabex.fantasyracing.moteurgraphique.utils.animations.interfaces.AnimationEnCoursListener;
import com.jalnoza.justweengine.anim.FrameAnimation;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.info.UIdefaultData;

public final class ScrollOnOffSprite extends SClickableSprite implements AnimationEnCoursListener {


    private static final int PADDING =  10;
    private static final int TAILLE_SRC_SCROLL_ONOFF = 700;
    /**
     * Edge length of the displayed icon, computed once when the class loads as 13% of the usable
     * screen height, e.g. 1000 px gives 130 px.
     */
    private static final int tailleIconeSrollOnOff = (int)(UIdefaultData.screenHeightWithoutStatusBar * 0.13f);

    GameTexture textureScrollOn, textureScrollOff;

    boolean isScrollOn;

    int ordonneeAffichageSpriteScrollOnOff;

    /**
     * Holds fractional movement so that many small deltas add up correctly instead of being lost
     * when each step is rounded.
     */
    private float ordonneeExacteScrollOnOff;

    private void init(MoteurGraphique gameEngine) {

        textureScrollOn = new GameTexture(gameEngine);
        if (!textureScrollOn.loadFromAsset("images/iconeScrollOn.png")) {
            gameEngine.fatalError("Error loading sprite");
        }

        textureScrollOff = new GameTexture(gameEngine);
        if (!textureScrollOff.loadFromAsset("images/iconeScrollOff.png")) {
            gameEngine.fatalError("Error loading sprite");
        }

        // The sprite always starts in the "on" state, matching the texture set just below.
        this.isScrollOn = true;


        this.setTexture(textureScrollOn);



        FrameAnimation faInitialisation = new FrameAnimation(0,0,1);
        this.addAnimation(faInitialisation);



        this.setAlive(true);

        // Places the icon so it sits above the console with a padding margin, e.g. 1000 - 130 -
        // 100 (console) - 10 = 760, and stores that ordinate for later moves.
        this.setPosition(PADDING, ordonneeAffichageSpriteScrollOnOff = UIdefaultData.screenHeightWithoutStatusBar - ScrollOnOffSprite.tailleIconeSrollOnOff - gameEngine.getConsoleInformative().getHauteurSpriteConsoleInformative() - PADDING);
        ordonneeExacteScrollOnOff = ordonneeAffichageSpriteScrollOnOff;

        // The source frame covers the whole 700x700 texture, which the constructor then scales
        // down to the icon size.
        this.addRectFrame(0, 0, TAILLE_SRC_SCROLL_ONOFF, TAILLE_SRC_SCROLL_ONOFF);

        this.setZIndex(SSprite.CoucheAffichage.ElementIHMBas);

        // After registration, console movements reach surMouvementSprite.
        gameEngine.getConsoleInformative().enregistrerListener(this);

    }

    public ScrollOnOffSprite(MoteurGraphique gameEngine){

        super(-1,gameEngine, FrameType.COMMON, SpritesUtils.TypeSprites.ScrollOn);

        init(gameEngine);

        // Width and height are set after init, so the ordinate computed there already assumes this
        // final size.
        this.setWidth(ScrollOnOffSprite.tailleIconeSrollOnOff);
        this.setHeight(ScrollOnOffSprite.tailleIconeSrollOnOff);

    }

    public static int getTailleIconeSrollOnOff(){
        return ScrollOnOffSprite.tailleIconeSrollOnOff;
    }

    @Override
    protected boolean onClick() {
        // Each click flips both the texture and the flag, and the click is always reported as
        // handled.
        if (this.isScrollOn){
            this.setTexture(textureScrollOff);
            this.isScrollOn = false;
        }
        else{
            this.setTexture(textureScrollOn);
            this.isScrollOn = true;
        }
        return true;
    }

    @Override
    public void surMouvementSprite(float deltaX, float deltaY) {
        // Only deltaY is used and x stays at PADDING; e.g. 760.0 plus two deltas of 0.4 gives
        // 760.8, which rounds to 761, whereas rounding after each step would stay at 760.
        ordonneeExacteScrollOnOff += deltaY;
        this.setPosition(PADDING, ordonneeAffichageSpriteScrollOnOff = Math.round(ordonneeExacteScrollOnOff));
    }
}
