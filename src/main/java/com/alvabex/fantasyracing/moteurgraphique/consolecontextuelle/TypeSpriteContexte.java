package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

/**
 * Size of a kind of sprite of a JSON context layout: its width as a share of the console width
 * and its height over width ratio. The pixel size is computed once, by the first sprite of the
 * kind, and stays -1 until then.
 */
public class TypeSpriteContexte {

    private final float pctLargeurConsoleContextuelle;
    private final float rapportHL;
    private int largeurCalculee = -1;
    private int hauteurcalculee = -1;

    public TypeSpriteContexte(float pctLargeurConsoleContextuelle, float rapportHL) {
        this.pctLargeurConsoleContextuelle = pctLargeurConsoleContextuelle;
        this.rapportHL = rapportHL;
    }

    public float getPctLargeurConsoleContextuelle() {
        return pctLargeurConsoleContextuelle;
    }

    public float getRapportHL() {
        return rapportHL;
    }

    public int getLargeurCalculee() {
        return largeurCalculee;
    }

    public void setLargeurCalculee(int largeurCalculee) {
        this.largeurCalculee = largeurCalculee;
    }

    public int getHauteurcalculee() {
        return hauteurcalculee;
    }

    public void setHauteurcalculee(int hauteurcalculee) {
        this.hauteurcalculee = hauteurcalculee;
    }
}
