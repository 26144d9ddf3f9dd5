/*
 * Reports an uncaught exception before handing it on to the wrapped handler. If the graphics
 * engine is still reachable, it builds a crash id and caches it in PublicationInfosDebug together
 * with a text stack trace. It also sends an UncaughtException message to the graphics engine's
 * handler. The exception is then recorded in Crashlytics, and the wrapped handler always runs
 * last.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import android.os.Message;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.PublicationInfosDebug;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurDeJeuMoteurGraphiqueMsgs;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import io.objectbox.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class StickyMoteurExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final String LOG_TAG = "StickyMoteurExceptionHandler";
    /**
     * The finally block always passes the exception on to this handler, even when reporting fails.
     */
    Thread.UncaughtExceptionHandler firebaseUncaughtExceptionHandler;
    /**
     * Held weakly, so installing this handler does not keep the graphics engine alive; once it is
     * collected, only recording and delegation happen.
     */
    private WeakReference<MoteurGraphique> moteurGraphique;

    public StickyMoteurExceptionHandler(MoteurGraphique moteurGraphique, Thread.UncaughtExceptionHandler firebaseUncaughtExceptionHandler) {
        this.moteurGraphique = new WeakReference<>(moteurGraphique);
        this.firebaseUncaughtExceptionHandler = firebaseUncaughtExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            MoteurGraphique graphique = moteurGraphique.get();
            if(graphique != null){
                QueryBuilder<StickyPartie> queryBuilder = StickyPartie.getBox().query();
                queryBuilder.equal(StickyPartie_.onlineId, graphique.getIdPartieCouranteEnLigne(), QueryBuilder.StringOrder.CASE_SENSITIVE);
                StickyPartie stickyPartie = queryBuilder.build().findFirst();
                // Example: a random UUID plus a stored game whose online id is abc gives UUID_abc;
                // with no matching game the bare UUID is used.
                String crashUniqueId = UUID.randomUUID().toString();
                if(stickyPartie != null){
                    crashUniqueId += "_" + stickyPartie.getOnlineId();
                }

                FirebaseCrashlytics.getInstance().setCustomKey("crashUniqueId", crashUniqueId);
                PublicationInfosDebug.setCacheCrashUniqueId(crashUniqueId);
                // Slots 0 and 1 hold the cause and the message, the frames follow
                String[] stackTrace = new String[e.getStackTrace().length + 2];
                // A throwable with 3 frames gives an array of 5, with the frames in slots 2 to 4.
                for(int i = 0; i < e.getStackTrace().length; i++){
                    stackTrace[i+2] = e.getStackTrace()[i].toString();
                }
                stackTrace[0] = e.getCause() != null ? e.getCause().toString() : "-- cause is null --";
                stackTrace[1] = e.getMessage() != null ? e.getMessage() : "-- no message --";
                PublicationInfosDebug.setCacheStackTrace(stackTrace);

                Message message = moteurGraphique.get().getHandler().obtainMessage();
                message.what = MoteurDeJeuMoteurGraphiqueMsgs.UncaughtException.getMsgId();
                moteurGraphique.get().getHandler().sendMessage(message);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }catch(Throwable t){
            // Any failure while reporting is only logged, so the finally block still reaches the
            // wrapped handler.
            Log.w(LOG_TAG, t.getLocalizedMessage());
        }finally {
            firebaseUncaughtExceptionHandler.uncaughtException(thread, e);
        }
    }
}
