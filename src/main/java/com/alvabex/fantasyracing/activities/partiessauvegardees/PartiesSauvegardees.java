/*
 * Screen that lists every StickyPartie stored in ObjectBox and lets the user delete or load one.
 * On each onStart it reads the list again and installs a new adapter. The adapter's buttons call
 * back supprimerPartie or chargerPartie with a game id.
 */
package com.alvabex.fantasyracing.activities.partiessauvegardees;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.jeu.background.DetailsSpritesPlateau;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;

/**
 * Activité listant les parties sauvegardées. Elle permet également de les charger
 * ou de les supprimer.
 */
public class PartiesSauvegardees extends AppCompatActivity {
    private RecyclerView vueListeParties;
    private AdapterPartiesSauvegardees adapterPartiesSauvegardees;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parties_sauvegardees);

        vueListeParties = findViewById(R.id.rv_liste_sauvegardes);
        vueListeParties.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart rather than onCreate means saves that changed while this screen was
        // hidden show up when it returns.
        chargerSauvegardes();
    }

    private void chargerSauvegardes() {
        Box<StickyPartie> boxParties = ObjectBox.get().boxFor(StickyPartie.class);
        List <StickyPartie> savegardes = boxParties.getAll();
        Log.d("OBJECTBOX", "Il existe " + savegardes.size() + " parties svg");

        List<String> nomsPartiesSauvegardees = new ArrayList<String>();
        String detailsPartieGenerique = getResources().getString(R.string.act_parties_svg_nom_partie);

        // The generic details string is passed in so the adapter can format each row with id, turn
        // and player count.
        adapterPartiesSauvegardees = new AdapterPartiesSauvegardees(savegardes, detailsPartieGenerique, this);

        vueListeParties.setAdapter(adapterPartiesSauvegardees);
    }

    void supprimerPartie(long idPartie) {
        Log.d("OBJECTBOX", "PartiesSauvegardees : demande de suppression de la partie " + idPartie + " (index dans la liste : " + adapterPartiesSauvegardees.getPositionDansLaListe_DEBUG(idPartie) + ")");
        // The game may already be gone from the box; get then returns null and nothing is deleted
        // or removed from the list.
        StickyPartie partie = ObjectBox.get().boxFor(StickyPartie.class).get(idPartie);
        if (partie != null) {

            // The game's dependent data and its sprite details, keyed by its unique id, are
            // removed before the StickyPartie entity itself. The adapter row is dropped last, so
            // the list changes only after storage has.
            partie.supprimerDesBoxsToutesLesDonnesDeLaPartie();

            DetailsSpritesPlateau.supprimerPartie(partie.getPartieIdUnique());

            Log.d("OBJECTBOX", "- Suppression de la partie " + partie.getId());
            StickyPartie.getBox().remove(partie);

            adapterPartiesSauvegardees.supprimerPartie(idPartie);
        }
    }

    void chargerPartie(long idPartie) {
        Intent intent = new Intent(this, MoteurGraphique.class);
        intent.putExtra(MoteurGraphique.EXTRA_ID_PARTIE_SVG, idPartie);
        startActivity(intent);
        // finish takes this list off the back stack, so leaving the game does not return to it.
        finish();
    }

}
