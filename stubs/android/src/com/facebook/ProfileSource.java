// Part of the stand-in for the Facebook SDK, which can't be had here (sign-in service): a plain
// stand-in written from the app's calls. Not an SDK class: it is where the stand-in's sign-in and
// Graph requests find the signed-in person.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The person who signs in is the Graph /me object (JSON) in the file named by the system property
 * {@link #PROPERTY}, so that a run brings its own person.
 */
public final class ProfileSource {
    public static final String PROPERTY = "cingle.facebook.profile";

    private ProfileSource() {
    }

    /**
     * Reads the profile; throws a FacebookException when the property is unset, the file is
     * missing or it holds no JSON object with an id.
     */
    public static JSONObject readProfile() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.trim().isEmpty()) {
            throw new FacebookException("Facebook sign-in is not available: no profile is set ("
                    + PROPERTY + ")");
        }
        File file = new File(path.trim());
        if (!file.isFile()) {
            throw new FacebookException("Facebook sign-in is not available: profile file not found");
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject profile = new JSONObject(text);
            if (profile.optString("id").isEmpty()) {
                throw new FacebookException("Facebook profile has no id");
            }
            return profile;
        } catch (IOException | JSONException e) {
            throw new FacebookException("Facebook profile can't be read: " + e.getMessage(), e);
        }
    }
}
