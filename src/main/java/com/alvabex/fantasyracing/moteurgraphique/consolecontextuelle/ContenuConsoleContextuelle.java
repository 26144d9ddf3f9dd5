package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;

/**
 * A content of the contextual console: one per kind of contextual information, shown in the
 * console and driven by it.
 */
public interface ContenuConsoleContextuelle {

    /** Kind of contextual information this content shows. */
    InfosContextuelles.TypeInformationsContextuelle getTypeContenu();

    void init(ConsoleContextuelle consoleContextuelle);

    void afficher(InfosContextuelles infosContextuelles);

    void masquer();

    void switchTransparence(int transparence);

    void update();

    void draw();

    boolean clic(SPoint point);

    boolean doubleClic(SPoint point);

    void finDePartie();
}
