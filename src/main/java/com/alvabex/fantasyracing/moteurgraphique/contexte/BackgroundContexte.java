package com.alvabex.fantasyracing.moteurgraphique.contexte;

import android.renderscript.Float2;

import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

/**
 * The surface a context lays its sprites on: positions and sizes of a JSON layout are relative
 * to it.
 */
public interface BackgroundContexte {

    MoteurGraphique getMoteurGraphique();

    Float2 getPosition();

    int getLargeurBackground();

    int getHauteurBackground();
}
