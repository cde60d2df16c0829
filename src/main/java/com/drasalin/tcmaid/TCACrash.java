/*
 * Application subclass that, when the process starts, starts Crashlytics through Fabric and
 * configures Parse with the app id and server URL from string resources.
 */
package com.drasalin.tcmaid;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.parse.Parse;

import io.fabric.sdk.android.Fabric;

public class TCACrash extends Application {
 
    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics crashlytics = new Crashlytics();
        Fabric.with(this, crashlytics);
        // The shared favorites' backend (FavoriteData, FavoriteSegmentedData, Favorites)
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
