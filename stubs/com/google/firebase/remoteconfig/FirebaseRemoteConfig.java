// Stand-in for Firebase Remote Config (a Google server), not the real library. What the server
// would serve is read from the JSON file of keys and values that the system property
// firebase.remoteconfig.file names; without one, fetchAndActivate fails. See README.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String SOURCE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are ignored and the task is already complete, whereas Firebase applies them,
     * such as the minimum fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Fetches the served values and activates them; the result is true where they differ from the
     * active ones.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        try {
            String path = System.getProperty(SOURCE_PROPERTY);
            if (path == null) {
                throw new FileNotFoundException("no remote config source set in " + SOURCE_PROPERTY);
            }
            JSONObject served = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = served.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, served.optString(key));
            }
            boolean updated = !fetched.equals(active);
            active = fetched;
            source.setResult(updated);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * Values are plain strings here, whereas Firebase's getAll maps each key to a
     * FirebaseRemoteConfigValue.
     */
    public Map<String, String> getAll() {
        return new HashMap<>(active);
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
