/*
 * Sets up process-wide services once when the app process starts: the ObjectBox store, the Parse
 * client and its push channel subscriptions, the notification channels, emoji fonts and the
 * periodic active-player check worker. It then watches the whole process lifecycle. Going to the
 * foreground registers the network callback, cancels the background interactions worker and starts
 * the sound engine. Going to the background unregisters that callback, schedules the worker
 * according to user preferences and stops the sound engine. A static context and static helpers
 * for logging, toasts, version lookup and intent JSON parsing are shared with the rest of the
 * program.
 */
package com.alvabex.fantasyracing;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.alvabex.fantasyracing.cloudcode.interfaces.work.RecupererCloudInteractionsWorker;
import com.alvabex.fantasyracing.cloudcode.interfaces.work.VerificationTourDeJeuWorker;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdeson.MoteurDeSon;
import com.alvabex.fantasyracing.moteurdeson.MoteurDeSonHandler;
import com.alvabex.fantasyracing.notifications.NotificationBase;
import com.alvabex.fantasyracing.notifications.NotificationTourDeJeu;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Added in onCreate as a ProcessLifecycleOwner observer, so the annotated methods fire for the app
 * as a whole rather than for each activity.
 */
public class StickyApp extends Application implements LifecycleObserver {

	private static final String LOG_TAG = "StickyApp";
	/**
	 * Static and -1 until onCreate reads the package info, so getStaticVersionCode can serve code
	 * that has no Application instance; it stays -1 if that lookup fails.
	 */
	private static long versionCode = -1;
	/**
	 * Null until onCreate reads the package info, and stays null if the lookup fails.
	 */
	private String versionName;
	/**
	 * Starts as Inconnue in onCreate and changes only through setAppEstAJour or
	 * setAppMiseAJourDispo.
	 */
	private VersionApp appEstAJour;
	/**
	 * Application context, kept from onCreate on, from which ParseUtils reads the server settings.
	 */
	private static Context contexte;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before initializeParse so the ParseUtils getters it calls can find the context.
		contexte = getApplicationContext();
		// Tags crash reports with the current time in milliseconds followed by " - release" for
		// this build type.
		FirebaseCrashlytics.getInstance().setCustomKey("buildType", Calendar.getInstance().getTimeInMillis() + " - " + BuildConfig.BUILD_TYPE);
		appEstAJour = VersionApp.Inconnue;

		ObjectBox.init(this);

		// Parse must be initialized before the push step, because that step reads
		// ParseUser.getCurrentUser and ParseInstallation.
		initializeParse(this);
		initializeParsePushNotification(this);

		LiveQueryReceiver.setContext(this);

		logLocalEtFirebase(LOG_TAG, "App - ", BuildConfig.BUILD_TYPE + " mode, connexion au serveur " + ParseUtils.getServerName());

		// From here on, onEnterForeground and onEnterBackground are called for process-level start
		// and stop events.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		// Channels are created before NotificationTourDeJeu receives CHANNEL_ID, so notifications
		// posted through it have a registered channel on API 26+.
		createNotificationChannel();

		NotificationTourDeJeu.initialize(this, getString(R.string.CHANNEL_ID));
		NotificationBase.initialize(this);

		// forceUpdate false means KEEP, so a check already scheduled by an earlier launch keeps
		// its timing instead of being restarted on every launch.
		gererEtatWorkerVerifJoueurActif(this, false);
		// Get package info
		PackageManager pm = getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(getPackageName(), 0);
			// The int versionCode field is widened into the static long that both getters return.
			versionCode = pInfo.versionCode;
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure versionCode stays -1 and versionName stays null; startup continues.
			e.printStackTrace();
		}

		initEmojiCompat();
	}

	/**
	 * maxRetries(0) stops the Parse SDK from retrying failed requests, so errors reach the callers
	 * at once. This method is static so it can run with any context, not only from onCreate.
	 */
	public static void initializeParse(Context context) {
		Parse.initialize(new Parse.Configuration.Builder(context)
				.applicationId(ParseUtils.getApplicationId())
				.clientKey(ParseUtils.getClientKey())
				.server(ParseUtils.getHttpServerUrl())
				.maxRetries(0)
				.build()
		);
	}

	/**
	 * Schedules, replaces or cancels the periodic VerificationTourDeJeuWorker according to
	 * preferences. Pass forceUpdate true after a preference change, so the new battery constraint
	 * replaces the existing schedule.
	 */
	public static void gererEtatWorkerVerifJoueurActif(Context context, boolean forceUpdate) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The enable preference defaults to true, so the worker runs until the user turns it off.
		if (pref.getBoolean(context.getResources().getString(R.string.preference_worker_verif_joueur_activer_key), true)) {
			//activé
			logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "Vérif joueur actif via Worker activée.");

			Constraints.Builder builder = new Constraints.Builder();
			builder.setRequiresBatteryNotLow(
					pref.getBoolean(
							context.getResources().getString(R.string.preference_worker_verif_joueur_batterie_faible_key),
							true));

			Constraints constraints = builder.build();
			// 900000 ms is a 15-minute repeat period and 300000 ms a 5-minute flex window, so each
			// run may start anywhere in the last 5 minutes of each period. 15 minutes is
			// WorkManager's minimum period.
			PeriodicWorkRequest checkServiceRequest = new PeriodicWorkRequest.Builder(
					VerificationTourDeJeuWorker.class,
					900000,
					TimeUnit.MILLISECONDS,
					300000,
					TimeUnit.MILLISECONDS)
					.setConstraints(constraints)
					.build();
			// KEEP leaves an existing schedule untouched. REPLACE cancels it and enqueues this
			// request, so changed constraints take effect.
			if (!forceUpdate) {
				WorkManager.getInstance(context)
						.enqueueUniquePeriodicWork(
								VerificationTourDeJeuWorker.WORK_NAME,
								ExistingPeriodicWorkPolicy.KEEP,
								checkServiceRequest);
			} else {
				WorkManager.getInstance(context)
						.enqueueUniquePeriodicWork(
								VerificationTourDeJeuWorker.WORK_NAME,
								ExistingPeriodicWorkPolicy.REPLACE,
								checkServiceRequest
						);
			}
		} else {
			// Cancelling by unique name does nothing when no such work is scheduled.
			WorkManager
					.getInstance(context)
					.cancelUniqueWork(VerificationTourDeJeuWorker.WORK_NAME);
			logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "Vérif joueur actif via Worker désactivée.");

			//réinitialise la préférence « ne plus voir » du message de problème de notification
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getResources().getString(R.string.preference_ne_plus_voir_bd_probleme_notif_key), false);
			// apply writes the preference asynchronously; the in-memory value changes at once.
			editor.apply();
		}
	}

	/**
	 * Every installation subscribes to this channel, whether or not a user is logged in.
	 */
	public static final String PUSH_NOTIFICATION_NEWS_CHANNEL = "StickyNews";

	/**
	 * The emoji font is fetched through the downloadable fonts provider, whose certificates come
	 * from the array resource. EmojiCompat must be initialized before emoji-aware widgets render
	 * text.
	 */
	private void initEmojiCompat() {
		FontRequest fontRequest = new FontRequest(
				"com.google.android.gms.fonts",
				"com.google.android.gms",
				"Noto Color Emoji Compat",
				R.array.com_google_android_gms_fonts_certs);
		EmojiCompat.Config config = new FontRequestEmojiCompatConfig(getApplicationContext(), fontRequest);
		EmojiCompat.init(config);
	}

	/**
	 * With texteErreur true the message goes through logLocalEtFirebase, to Crashlytics and
	 * possibly logcat. With false it goes only to logcat, and only for the debug user; it never
	 * reaches Crashlytics.
	 */
	public static void log(String tag, String message, String messageSuite, boolean texteErreur) {
		if (texteErreur) {
			logLocalEtFirebase(tag, message, messageSuite);
		} else {
			StringBuilder messageApayer = new StringBuilder(message).append(messageSuite);
			if (utilisateurDeDebug())
				Log.d(tag, messageApayer.toString());
		}
	}

	/**
	 * The Crashlytics line is prefixed with the tag. Tag "StickyApp", message "App - " and suite
	 * "release mode…" give "StickyApp - App - release mode…" in Crashlytics, but "App - release
	 * mode…" in logcat under the tag.
	 */
	public static void logLocalEtFirebase(String tag, String message, String messageSuite) {
		StringBuilder messageApayerLocale = new StringBuilder(message);
		StringBuilder messageApayerFirebase = new StringBuilder(tag).append(" - ").append(message);

		messageApayerLocale.append(messageSuite);
		messageApayerFirebase.append(messageSuite);
		FirebaseCrashlytics.getInstance().log(messageApayerFirebase.toString());
		if (utilisateurDeDebug()) {
			Log.d(tag, messageApayerLocale.toString());
		}
	}

	/**
	 * True only when a Parse user is logged in and their username equals the literal checked here.
	 * A NullPointerException, for example from a null username, counts as false.
	 */
	private static boolean utilisateurDeDebug() {
		try {
			return (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getUsername().equals("Testeur"));
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Reads the same static field as getStaticVersionCode.
	 */
	public long getVersionCode() {
		return versionCode;
	}

	/**
	 * Null if called before onCreate has run.
	 */
	public static Context getContexte() {
		return contexte;
	}

	public static long getStaticVersionCode() {
		return versionCode;
	}

	/**
	 * Queries the package manager on every call instead of using the cached field; returns -1 if
	 * the package is not found.
	 */
	public static long getVersionCode (Context context) {
		long currentVersionCode = -1;

		try {
			currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return currentVersionCode;
	}

	public static String getDeviceDetails() {
		// Gives "maker / model", with the two Build fields joined by " / ".
		return Build.MANUFACTURER + " / " + Build.MODEL;
	}

	/**
	 * The extra named by the key must hold a JSON object string. Returns null when there are no
	 * extras, the key is absent or the text is not valid JSON. The intent itself must not be null.
	 */
	public static JSONObject getDataFromIntent(Intent intent, String nomVariableEtJSONsideString) {
		JSONObject trameJSON = null;
		try {
			if (intent.getExtras() != null) {
				String donneesBruteDansIntent = intent.getExtras().getString(nomVariableEtJSONsideString);
				if (donneesBruteDansIntent != null) {
					trameJSON = new JSONObject(donneesBruteDansIntent);
				}
			}
		} catch (JSONException ignored) {
		}
		return trameJSON;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setAppEstAJour() {
		appEstAJour = VersionApp.AJour;
	}

	public void setAppMiseAJourDispo() {
		appEstAJour = VersionApp.MiseAJourDispo;
	}

	public VersionApp getAppEstAJour() {
		return appEstAJour;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onEnterForeground() {
		Log.d("AppController", "Foreground");

		// Paired with unregisterNetworkCallback in onEnterBackground, so the callback is
		// registered only while the app is visible.
		StickyAppConnectivityManager.getInstance(this).registerNetworkCallback();

		//annulation du worker au cas où ce worker soit planifié
		WorkManager
				.getInstance(this)
				.cancelUniqueWork(RecupererCloudInteractionsWorker.WORK_NAME);

		// onEnterBackground tells the engine to stop and finish, so it is started again here only
		// when it is not already running.
		MoteurDeSon moteurDeSon = MoteurDeSon.getInstance(this);
		if (!moteurDeSon.isAlive())
			moteurDeSon.start();

		// Play is sent only if the engine reports Stopped and the sounds preference, which
		// defaults to true, is on. Music already playing is not restarted, and a user who turned
		// sounds off hears nothing.
		if (moteurDeSon.getPlayingMusicState().equals(MoteurDeSonHandler.PlayingMusicState.Stopped)
				&&
				PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.preference_sons_actives), true)
		) {
			moteurDeSon.sendNewCommand(MoteurDeSonHandler.MoteurDeSonCommand.Play);
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onEnterBackground() {
		Log.d("AppController", "Background");

		StickyAppConnectivityManager.getInstance(this).unregisterNetworkCallback();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The enable preference defaults to true.
		if (pref.getBoolean(getResources().getString(R.string.preference_worker_recup_CIs_activer_key), true)) {
			//activé

			int identifiantFreq = Integer.parseInt(pref.getString(getResources().getString(R.string.preference_worker_recup_CIs_freq_key), "2"));
			// The preference stores a frequency index as a string, defaulting to "2", which
			// getFreqFromIndex maps to minutes. A non-numeric value would make parseInt throw.
			logLocalEtFirebase(LOG_TAG, "CloudInteraction - Worker - ", "Récupération des CIs via Worker activée. Frequence : "
					+ RecupererCloudInteractionsWorker.getFreqFromIndex(identifiantFreq));

			Constraints.Builder builder = new Constraints.Builder();
			// The Wi-Fi preference defaults to false; when it is on, the worker waits for an
			// unmetered network.
			if (pref.getBoolean(getResources().getString(R.string.preference_worker_recup_CIs_wifi_key), false)) {
				builder.setRequiredNetworkType(NetworkType.UNMETERED);
			}
			builder.setRequiresBatteryNotLow(
					pref.getBoolean(
							getResources().getString(R.string.preference_worker_recup_CIs_lowbattery_key),
							true));

			Constraints constraints = builder.build();

			// The period is in minutes from the mapped index, with a 15-minute flex window.
			PeriodicWorkRequest postParseNotificationRequest = new PeriodicWorkRequest.Builder(
					RecupererCloudInteractionsWorker.class,
					RecupererCloudInteractionsWorker.getFreqFromIndex(identifiantFreq),
					TimeUnit.MINUTES,
					15,
					TimeUnit.MINUTES)
					.setConstraints(constraints)
					.build();
			// KEEP means repeated background transitions do not reset an already scheduled fetch.
			WorkManager.getInstance(this)
					.enqueueUniquePeriodicWork(RecupererCloudInteractionsWorker.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, postParseNotificationRequest);
		} else {
			logLocalEtFirebase(LOG_TAG, "CloudInteraction - ", "Récupération des CIs via Worker désactivée.");
		}

		// Stopping here is what lets the isAlive check in onEnterForeground start a fresh engine.
		MoteurDeSon.getInstance(this).sendNewCommand(MoteurDeSonHandler.MoteurDeSonCommand.StopAndFinish);
	}

	/**
	 * With a logged-in user, the installation subscribes to the news channel plus a per-device
	 * channel made by joining the user objectId and the Firebase installation id: "abc" and "xyz"
	 * give "abcxyz". Without a user, only the news channel is added, synchronously.
	 */
	public static void initializeParsePushNotification(Context context) {
		final ParseUser parseUser = ParseUser.getCurrentUser();
		if (parseUser != null) {
			FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (task.isSuccessful()) {
						String installationID = task.getResult();
						List<String> channelsSouhaites = new ArrayList<>();
						channelsSouhaites.add(PUSH_NOTIFICATION_NEWS_CHANNEL);
						channelsSouhaites.add(parseUser.getObjectId() + installationID);

						addGCMSenderIdAndChannelsToParseInstallation(channelsSouhaites);
					} else {
						// When the installation id cannot be fetched, nothing is subscribed; a
						// long toast at the bottom reports the failure.
						afficherMessageParToast(context, context.getResources().getString(R.string.act_accueil_erreur_abt_notif_id_firebase), Toast.LENGTH_LONG, Gravity.BOTTOM);
					}
				}
			});

		} else {
			List<String> channelsSouhaites = new ArrayList<>();
			channelsSouhaites.add(PUSH_NOTIFICATION_NEWS_CHANNEL);

			addGCMSenderIdAndChannelsToParseInstallation(channelsSouhaites);
		}
	}

	/**
	 * Removes the per-device channel built the same way as in initializeParsePushNotification and
	 * saves it in the background without a callback. A null player id throws at once rather than
	 * in the callback.
	 */
	public static void desabonnerPushNotificationJoueur(String objectIdJoueur, Context context) {
		if (objectIdJoueur != null) {
			FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (task.isSuccessful()) {
						String installationID = task.getResult();
						ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
						List<String> channelsSouhaites = currentInstallation.getList("channels");
						channelsSouhaites.remove(objectIdJoueur + installationID);
						currentInstallation.put("channels", channelsSouhaites);
						currentInstallation.saveInBackground();
					} else {
						afficherMessageParToast(context, context.getResources().getString(R.string.act_accueil_erreur_abt_notif_id_firebase), Toast.LENGTH_LONG, Gravity.BOTTOM);
					}
				}
			});

		} else {
			throw new RuntimeException("Demande de desabt aux push notifications pour utilisateur null");
		}
	}

	/**
	 * Merges the requested channels into the installation's list without duplicates, and saves
	 * only when something changed. Existing [news] plus requested [news, abcxyz] adds abcxyz and
	 * saves; requesting [news] when it is already present skips the save.
	 */
	private static void addGCMSenderIdAndChannelsToParseInstallation(List<String> channels) {
		ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
		List<String> channelsSouhaites = currentInstallation.getList("channels");

		boolean channelActueliementSouhaites = false;
		// The GCMSenderId key is written only once, and its absence alone is enough to force a
		// save.
		if (!currentInstallation.containsKey("GCMSenderId")) {
			currentInstallation.put("GCMSenderId", "GCM_SENDER_ID_PLACEHOLDER");
			channelActueliementSouhaites = true;
		}

		if (channelsSouhaites != null) {
			for (String channelAAjouter : channels) {
				if (!channelsSouhaites.contains(channelAAjouter)) {
					channelsSouhaites.add(channelAAjouter);
					channelActueliementSouhaites = true;
				}
			}
		} else {
			// With no existing list, every requested channel is copied and a save always follows.
			channelsSouhaites = new ArrayList<>();
			for (String channelAAjouter : channels) {
				channelsSouhaites.add(channelAAjouter);
			}
			channelActueliementSouhaites = true;
		}
		currentInstallation.put("channels", channelsSouhaites);

		if (channelActueliementSouhaites) {
			currentInstallation.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException exeption) {
					Log.d(LOG_TAG, "Installation saved in background, exception: " + (exeption != null ? exeption.getMessage() : "NONE"));
				}
			});
		}
	}

	/**
	 * Update status of the app: unknown until other code calls one of the two setters.
	 */
	public enum VersionApp {
		AJour, MiseAJourDispo, Inconnue
	}

	/**
	 * Each constant carries an int id and a long delay, read back through the getters.
	 */
	public enum AppNotificationsInfos {
		JoueurActif(3, 108_00_000L), /* DEBUG */DEBUGNotif(4, 0), DEBUGNotif2(5, 0);

		@SuppressWarnings({"unused", "RedundantSuppression"})
		AppNotificationsInfos(int id, long delai) {
			this.id = id;
			this.delai = delai;
		}

		int id;
		long delai;

		public int getId() {
			return id;
		}

		public long getDelai() {
			return delai;
		}
	}

	/**
	 * Fixed job ids; each constant's number must stay distinct so jobs do not collide.
	 */
	public enum JobIds {
		ServicePublicationInteractionJobId(1000),
		ServicePublicationNotificationJoueurJobId(1001),
		ServiceVerificationCloudInteractionExisteJobId(1002),
		ServiceVerificationTourDeJeuJobId(1003),
		ForegroundServiceVerificationTourDeJeuJobId(1100);

		int id;

		public int getId() {
			return id;
		}

		JobIds(int id) {
			this.id = id;
		}
	}

	/**
	 * Registers five channels. Running this on every start does not duplicate them, because
	 * creating a channel with an existing id does not add a second one.
	 */
	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.channel_name);
			String description = getString(R.string.channel_description);

			NotificationChannel channel = new NotificationChannel(getString(R.string.CHANNEL_ID), name, NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);


			// Create the NotificationChannel
			name = getString(R.string.channel_parties_non_demarrees_name);
			description = getString(R.string.channel_parties_non_demarrees_description);

			channel = new NotificationChannel(getResources().getString(R.string.CHANNEL_PARTIE_NON_DEMARREES_ID), name, NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription(description);
			// Register the channel with the system
			notificationManager.createNotificationChannel(channel);


			name = getString(R.string.channel_fgd_sv_notif_tour_de_jeu_name);
			description = getString(R.string.channel_fgd_sv_notif_tour_de_jeu_description);

			// The foreground-service channel uses IMPORTANCE_LOW so its ongoing notification makes
			// no sound, unlike the other four channels.
			channel = new NotificationChannel(getResources().getString(R.string.CHANNEL_FOREGROUND_SERVICE_VERIF_TOUR_DE_JEU_ID), name, NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(description);
			// Register the channel with the system
			notificationManager.createNotificationChannel(channel);


			name = getString(R.string.channel_parties_terminees_name);
			description = getString(R.string.channel_parties_terminees_description);

			channel = new NotificationChannel(getResources().getString(R.string.CHANNEL_PARTIE_TERMINEES_ID), name, NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription(description);
			// Register the channel with the system
			notificationManager.createNotificationChannel(channel);


			// Create the NotificationChannel: Récupération des interactions
			name = getString(R.string.channel_worker_recup_CI_name);
			description = getString(R.string.channel_worker_recup_CI_description);

			channel = new NotificationChannel(getResources().getString(R.string.CHANNEL_WORKER_RECUP_CI_ID), name, NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription(description);
			// Register the channel with the system
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Short toast shown on the calling thread, which must have a Looper, normally the main thread.
	 */
	public static void afficherMessageParToast(Context context, String message) {
		int duree = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, message, duree);
		toast.show();
	}

	public static void afficherMessageParToastOnUIThread (final Activity activte, final String message){
		// runOnUiThread runs the toast at once when already on the UI thread, and otherwise posts
		// it there.
		activte.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int duree = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(activte, message, duree);
				toast.show();
			}
		});
	}

	public static void afficherMessageParToastOnUIThread (final Context context, final String message, final int duree){
		// Posting to the main Looper works from any thread with only a context, but always defers
		// the toast, even when called from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, message, duree);
				toast.show();
			}
		});
	}

	public static void afficherMessageParToastOnUIThread (final Activity activity, final String message, final int duree, final int gravite){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, message, duree);
				// The gravity is applied with zero x and y offsets.
				toast.setGravity(gravite, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Shows the toast directly, so callers must already be on the main thread. The push callbacks
	 * above meet this, since Task listeners added without an executor run on the main thread.
	 */
	public static void afficherMessageParToast(Context context, String message, int duree, int gravite) {
		Toast toast = Toast.makeText(context, message, duree);
		toast.setGravity(gravite, 0, 0);
		toast.show();
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus();
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null) {
			view = new View(activity);
		}
		// A flags value of 0 hides the keyboard without conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
