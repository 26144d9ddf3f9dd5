package com.alvabex.fantasyracing;

import com.alvabex.fantasyracing.standin.ServeurParse;
import com.parse.ParseUser;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/**
 * Runs the stand-in Parse server (stubs/server) for one test, on the port that the app's
 * settings (R.string.parse_server_url) name. Parse keeps its current user for the whole JVM: each
 * test starts and ends logged out.
 */
public class ServeurParseRule extends ExternalResource {

    public final ServeurParse serveur = new ServeurParse();

    @Override
    protected void before() throws Throwable {
        ParseUser.logOut();
        serveur.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url)).getPort());
    }

    @Override
    protected void after() {
        ParseUser.logOut();
        serveur.stop();
    }
}
