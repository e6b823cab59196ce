/*
 * Application subclass that, at process start, requests the latest Google Maps renderer and
 * registers a MyLifecycleHandler for all activity lifecycle callbacks. It also installs multidex
 * while the base context is attached. Each read of billingClientLifecycle returns whatever
 * BillingClientLifecycle.getInstance gives for this application.
 */
package com.velsavo.BiggerCity

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.velsavo.BiggerCity.billing.BillingClientLifecycle
import com.velsavo.BiggerCity.utils.MyLifecycleHandler

class BiggerCityApplication : Application(), OnMapsSdkInitializedCallback {

    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)


    override fun onCreate() {
        super.onCreate()

        /*
            Set the delegate. Note that the Application implements MapsInitializer.OnMapsSdkInitializedCallback.
         */
        /*
            Request the latest renderer.
         */
        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)
        // Register the lifecycle handler
        registerActivityLifecycleCallbacks(MyLifecycleHandler(applicationContext))
    }
    /**
     * The renderer actually chosen is ignored.
     */
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {}

    override fun attachBaseContext(base: Context) {
        // attachBaseContext runs before onCreate, so multidex is installed before any code in
        // onCreate executes.
        super.attachBaseContext(base)
        // Enable multidex support
        MultiDex.install(this)
    }
}
