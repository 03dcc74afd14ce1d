// Stand-in for the Intercom SDK (a hosted messaging service that can't be reached here; the served versions lack
// updateUser(Map), setupGCM and openGCMMessage): records the user, attributes and events in memory, no network.
package io.intercom.android.sdk;

import android.app.Application;
import android.net.Uri;

import io.intercom.android.sdk.identity.Registration;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Intercom {
    private static Intercom client;
    private final String apiKey;
    private final String appId;
    private Registration user;
    private boolean unidentifiedUser;
    private final Map<String, Object> userAttributes = new HashMap<>();
    private final List<Map.Entry<String, Map<String, ?>>> events = new ArrayList<>();
    private String gcmRegistrationId;
    private int gcmIcon;
    private final List<Uri> openedPushes = new ArrayList<>();

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize must be called before Intercom.client()");
        }
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        user = registration;
        unidentifiedUser = false;
    }

    public synchronized void registerUnidentifiedUser() {
        user = null;
        unidentifiedUser = true;
    }

    public synchronized void updateUser(Map<String, ?> attributes) {
        userAttributes.putAll(attributes);
    }

    public synchronized void logEvent(String name, Map<String, ?> metaData) {
        events.add(new AbstractMap.SimpleEntry<String, Map<String, ?>>(name, new HashMap<>(metaData)));
    }

    /** Forgets the user and their attributes, as on log out. */
    public synchronized void reset() {
        user = null;
        unidentifiedUser = false;
        userAttributes.clear();
    }

    public synchronized void setupGCM(String registrationId, int iconRes) {
        gcmRegistrationId = registrationId;
        gcmIcon = iconRes;
    }

    /** Records a push the app was opened from; a launch without a Uri is none. */
    public synchronized void openGCMMessage(Uri uri) {
        if (uri != null) {
            openedPushes.add(uri);
        }
    }
}
