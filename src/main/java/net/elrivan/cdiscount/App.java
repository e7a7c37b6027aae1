/*
 * Stores the application context in a static field at startup and initializes the UserManager
 * singleton before any screen runs.
 */
package net.elrivan.cdiscount;

import android.app.Application;
import android.content.Context;

import net.elrivan.cdiscount.manager.UserManager;

/**
 * The application: keeps its context for the enums' labels and creates the UserManager.
 */
public class App extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run. The application context, unlike an
        // activity, lives as long as the process.
        sContext = getApplicationContext();
        UserManager.initInstance(this);
    }

    public static Context getContext() {
        return sContext;
    }
}
