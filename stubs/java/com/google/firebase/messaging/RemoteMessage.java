// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a push built from its Bundle ("from" and the data keys).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.equals("from") && !key.startsWith("google.")) data.put(key, bundle.getString(key));
        }
        return data;
    }
}
