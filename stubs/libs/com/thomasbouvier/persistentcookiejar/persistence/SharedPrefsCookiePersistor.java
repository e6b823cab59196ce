// Stand-in for the persistent cookie jar library (not served by any registry here): the store where cookies persist, a
// SharedPreferences file of encoded cookies; clear empties it.
package com.thomasbouvier.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsCookiePersistor {
    private static final String PREFS_NAME = "CookiePersistence";

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void clear() {
        sharedPreferences.edit().clear().commit();
    }
}
