/*
 * A board sprite that wraps the screen-position calculation so it can log, under the DEBUG_CAM
 * tag, the sprite's position before and after each recalculation.
 */
package com.alvabex.fantasyracing.moteurgraphique.sprites;

import android.util.Log;

import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils.TypeSprites;
import com.jalnoza.justweengine.drawable.Sprite.FrameType;

public class DebugSprite extends SpriteSurPlateau
{

    public DebugSprite(int id, MoteurGraphique graphique, int x, int y, FrameType type, TypeSprites sprites)
    {
        super(id, graphique, type, sprites);
    }

    public DebugSprite(int id, MoteurGraphique graphique, FrameType type, TypeSprites sprites)
    {
        super(id, graphique, type, sprites);
    }

    @Override
    public void calculerPositionALEcran(int positionCameraX, int positionCameraY, float facteurEchelle) {

        // Snapshots s_position before the superclass recomputes it, so the old and new positions
        // can be compared afterwards.
        float initialX = s_position.x;
        float initialY = s_position.y;

        super.calculerPositionALEcran(positionCameraX, positionCameraY, facteurEchelle);

        float newX = s_position.x;
        float newY = s_position.y;

        // Logs only for displayed sprites whose position actually changed, so a still camera
        // produces no output.
        if(getDisplayed() && (initialX != newX || initialY != newY))
        {
            Log.d("DEBUG_CAM", "-> pos init : " + initialX + ", " + initialY);
            Log.d("DEBUG_CAM", "-> pos apres : ***** " + newX + ", " + newY + " *****");
        }
    }
}
