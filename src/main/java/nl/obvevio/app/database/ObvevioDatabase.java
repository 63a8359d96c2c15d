package nl.obvevio.app.database;

import android.content.Context;

import nl.renmelix.util.BaseCouchDatabase;
import nl.obvevio.app.Config;
import nl.obvevio.app.SharedPreference_;

public class ObvevioDatabase extends BaseCouchDatabase {
    private static String TAG = ObvevioDatabase.class.getSimpleName();

    /**
     * These fields are set by ObvevioDatabase_.init_ before init() runs.
     */
    SharedPreference_ sharedPrefs;
    
    Context context;

    Config config;


    protected void init() {
        // Opens the local database "obvevio" at version 1. context must already be set.
        super.init(context, config.DB_NAME, 1L);
    }
}
