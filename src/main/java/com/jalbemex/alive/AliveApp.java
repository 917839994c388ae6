/*
 * Sets up process-wide state once when the app starts. It installs multidex, enables vector
 * drawables from resources, turns on Firebase offline persistence and gives Glide its own view tag
 * id.
 */
package com.jalbemex.alive;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.database.FirebaseDatabase;

public class AliveApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Firebase throws if persistence is enabled after the database is already in use. The
        // failure is caught and printed so startup continues.
        try { FirebaseDatabase.getInstance().setPersistenceEnabled(true); } catch (Exception e) { com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);}

        // Glide keeps its request under this id, leaving each view's plain tag free for other use.
        ViewTarget.setTagId(R.id.glide_tag);

    }
}
