package com.pelneto;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.webkit.WebSettings;

import com.evernote.android.job.JobManager;
import com.pelneto.analytics.AnalyticsLifecycleHandler;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.AppConstants;
import com.pelneto.jobs.JobFactory;
import com.pelneto.language.LanguageInfoModel;
import com.pelneto.network.NetworkManager;
import com.pelneto.utils.MyPreferences;

import java.util.Locale;

/**
 * The app's process: keeps the application context behind the static accessors that the rest of
 * the code uses, and sets up the process-wide models. init may be called again from jobs,
 * receivers and activities; only the first call creates anything.
 */
public class Application extends android.app.Application {

    private static Application instance;
    private static Context context;
    private static AnalyticsLifecycleHandler lifecycleHandler;
    private static String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        init(this);
        lifecycleHandler = new AnalyticsLifecycleHandler();
        registerActivityLifecycleCallbacks(lifecycleHandler);
        JobManager.create(this).addJobCreator(new JobFactory());
        JobFactory.scheduleJobs();
    }

    /**
     * Keeps the application context and creates the models that are read through getInstance:
     * the language list first, since the settings read their default language from it.
     */
    public static void init(Context ctx) {
        if (context == null)
            context = ctx.getApplicationContext();
        LanguageInfoModel.initialize(context);
        DeviceProfile.init(context);
        SettingsModel.init(context);
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static MyPreferences getPreferences() {
        return MyPreferences.getInstance(context);
    }

    public static NetworkManager getNetworkState() {
        return NetworkManager.getInstance();
    }

    /**
     * The system's web user agent with the app's own product token appended, e.g.
     * "Mozilla/5.0 (Linux; Android 10) ... Pelneto/3.9". Built once.
     */
    public static String getUserAgent() {
        if (userAgent == null)
            userAgent = WebSettings.getDefaultUserAgent(context) + " " + AppConstants.PELNETO_VERSION;
        return userAgent;
    }

    /**
     * True while an activity of the app is visible, as the lifecycle handler counts it.
     */
    public static boolean isInForeground() {
        return lifecycleHandler != null && lifecycleHandler.isAppForeGround();
    }

    /**
     * Points the resources of ctx at the language chosen in the settings, so strings read from
     * them afterwards come in that language.
     */
    public static void updateConfig(Context ctx) {
        Resources resources = ctx.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(new Locale(SettingsModel.getInstance().getSettings().getCountryCode()));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void updateLanguageResource() {
        updateConfig(context);
    }
}
