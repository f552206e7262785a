/*
 * Application object that builds the app-wide dependencies during onCreate and serves them through
 * the AppDependenciesProvider methods. onCreate publishes itself in the companion, starts the
 * session store, loads fonts from assets, creates the web client, copies the stored user into
 * crash-report keys and records the launch date. Each provide method returns a lateinit field, so
 * calling it before onCreate has set that field throws.
 */
package com.daldadex

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.StrictMode
import androidx.multidex.MultiDexApplication
import com.daldadex.repository.KLWebClient
import cache.AppCache
import core.AppDependenciesProvider
import androidx.multidex.MultiDex
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.android.volley.VolleyLog
import app.session.SessionStore
import java.util.Date

class DaldaDex : MultiDexApplication(), AppDependenciesProvider {

    lateinit var context: Context
    lateinit var kLWebClient: KLWebClient

    lateinit var fontMontserratRegular: Typeface
    lateinit var fontMontserratBold: Typeface
    lateinit var fontMontserratLight: Typeface
    lateinit var fontWorkSansSemiBold: Typeface
    lateinit var fontWorkSansRegular: Typeface
    lateinit var fontIonIcons: Typeface

    /**
     * Returns the application itself, set in onCreate.
     */
    override fun provideContext(): Context { return context }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Loads the secondary dex files right after the base context exists, before onCreate runs.
        MultiDex.install(this)
    }

    override fun provideWebClient(): KLWebClient { return kLWebClient }

    override fun provideFontMontserratBold(): Typeface { return fontMontserratBold }

    override fun provideFontIonIcons(): Typeface { return fontIonIcons }

    override fun provideFontWorkSansSemiBold(): Typeface { return fontWorkSansSemiBold }

    override fun provideFontWorkSansRegular(): Typeface { return fontWorkSansRegular }

    override fun provideFontMontserratRegular(): Typeface { return fontMontserratRegular }

    override fun provideFontMontserratLight(): Typeface { return fontMontserratLight }

    fun initWebClient() {
        // Uses the application context, so the client does not hold an activity.
        kLWebClient = KLWebClient(applicationContext)
    }

    fun initFonts() {
        val regular = "montserrat_regular.ttf"
        val assets = assets
        assets.apply {
            Typeface.createFromAsset(this, "permanent_marker.ttf")
            fontMontserratRegular = Typeface.createFromAsset(this, regular)
            Typeface.createFromAsset(this, "montserrat_italic.ttf")
            fontMontserratBold = Typeface.createFromAsset(this, "montserrat_bold.ttf")
            fontMontserratLight = Typeface.createFromAsset(this, "montserrat_light.ttf")
            Typeface.createFromAsset(this, "sigN_painter_house_script.ttf")
            fontWorkSansSemiBold = Typeface.createFromAsset(this, "WorkSans-SemiBold.otf")
            fontWorkSansRegular = Typeface.createFromAsset(this, "WorkSans-Regular.otf")
            fontIonIcons = Typeface.createFromAsset(this, "ionicons.ttf")
        }
    }

    /**
     * Sets nothing when no user is stored; with a user, a null business or business name throws.
     */
    fun setAnalyticsUser() {
        val analytics = FirebaseCrashlytics.getInstance()
        val userData = SessionStore.requireInstance().getUserData()
        userData?.let {
            analytics.setCustomKey("email", userData.email)
            analytics.setCustomKey("business", userData.business!!.name!!)
            analytics.setCustomKey("name", userData.name)
            analytics.setCustomKey("usertype", userData.userType)
            analytics.setUserId(userData.mid)
            analytics.setCustomKey("isAdmin", userData.isAdmin)
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = this

        // Set first so code reached from the later steps can already use the companion provider.
        appDependenciesProvider = this
        // Must precede setAnalyticsUser, which reads the user through requireInstance.
        SessionStore.init(this)
        initFonts()
        initWebClient()
        setAnalyticsUser()
        // Turns off Volley's debug logging for every request.
        VolleyLog.DEBUG = false

        // The StrictMode method is called by reflection; any failure is printed and startup
        // continues.
        if(Build.VERSION.SDK_INT >= 24) {
            try {
                val builder = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                builder.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        AppCache.launchDate = Date()
    }

    override fun onTerminate() {
        super.onTerminate()
        // AppCache is shut down when the process gets onTerminate.
        AppCache.shutdown()
    }

    companion object {
        /**
         * Set in onCreate; reading it earlier throws.
         */
        lateinit var appDependenciesProvider: AppDependenciesProvider
    }
}
