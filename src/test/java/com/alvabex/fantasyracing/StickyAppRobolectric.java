package com.alvabex.fantasyracing;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * StickyApp as Robolectric hosts it (robolectric.properties). Android creates the manifest's
 * content providers (Firebase, WorkManager and lifecycle start-up) before Application.onCreate;
 * Robolectric creates them only after it, so they are created here first, as on a device.
 * Robolectric's media player plays only the media it is told of: the home screen's music.
 */
public class StickyAppRobolectric extends StickyApp {

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/" + R.raw.accueil),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
    }
}
