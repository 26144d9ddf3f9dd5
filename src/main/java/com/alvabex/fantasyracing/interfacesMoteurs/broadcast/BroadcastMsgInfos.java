package com.alvabex.fantasyracing.interfacesMoteurs.broadcast;

/**
 * Actions and extras of the local broadcasts that drive the game screen's indicators: the
 * server-link indicator and the do-not-kill-the-app indicator. Each extra is a boolean, true to
 * show the indicator and false to hide it.
 */
public final class BroadcastMsgInfos {

    public static final String INTENT_LIAISON_SERVEUR = BroadcastMsgInfos.class.getName() + "_LIAISON_SERVEUR";
    public static final String INTENT_LIAISON_SERVEUR_EXTRA_ONOFF = BroadcastMsgInfos.class.getName() + "_LIAISON_SERVEUR_EXTRA_ONOFF";

    public static final String INTENT_NE_PAS_TUER_LAPP = BroadcastMsgInfos.class.getName() + "_NE_PAS_TUER_LAPP";
    public static final String INTENT_NE_PAS_TUER_LAPP_EXTRA_ONOFF = BroadcastMsgInfos.class.getName() + "_NE_PAS_TUER_LAPP_EXTRA_ONOFF";

    private BroadcastMsgInfos() {
    }
}
