/*
 * Application object that starts crash reporting, error listeners and the image loader, and fans
 * network updates out to registered screens. notifyUpdateListeners reloads every network from the
 * data provider and hands each listener its own network, while updateSelectedNetwork pushes one
 * network to all of them. Activity lifecycle callbacks pause and resume image loading and keep a
 * count of resumed activities, which decides whether the loader is stopped when an activity is
 * destroyed.
 */
package nl.obvevio.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.renmelix.util.ExceptionHandler;
import nl.obvevio.app.auth.ObvevioAccountManager;
import nl.obvevio.app.data.DataProvider;
import nl.obvevio.app.data.DbDataProvider;
import nl.obvevio.app.data.NetworkUpdater;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.ui.ExceptionHandlers;

@EApplication
public class Main extends Application implements Application.ActivityLifecycleCallbacks, NetworkUpdater {
    @Bean(DbDataProvider.class)
    DataProvider dataProvider;
    @Bean(ObvevioAccountManager.class)
    ObvevioAccountManager accountManager;
    @Bean(ExceptionHandler.class)
    ExceptionHandler exceptionHandler;
    /**
     * Resumed minus paused activities: it rises in onActivityResumed and falls in
     * onActivityPaused, so it is zero when no activity is between resume and pause.
     */
    private int activityCount = 0;
    // Screens register on the UI thread while syncs notify from background threads: a
    // copy-on-write list lets a notification run over the listeners as they were when it began.
    private List<UpdateListener> networkUpdateListeners = new CopyOnWriteArrayList<UpdateListener>();

    /**
     * Returns the instance that Main_ stores in its onCreate, so this yields null before the
     * application has been created.
     */
    public static Main get() {
        return Main_.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics.start(this);

        registerActivityLifecycleCallbacks(this);
        ExceptionHandlers.registerListeners(exceptionHandler, accountManager);

        initImageLoader();
    }

    private void initImageLoader() {
        // LIFO ordering runs the most recently queued image loads before older ones.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getDefaultDisplayImageOptionsBuilder().build())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Returned unbuilt so callers can change single options before building. Images are cached in
     * memory and on disk, EXIF orientation is applied, and views keep their old content while
     * loading.
     */
    public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(false);
    }

    /**
     * Listeners without a network id are skipped. Example: with networks [A, B] and two listeners
     * holding an id no longer stored, both get A and one toast is shown. If the store is empty,
     * such listeners get null. A duplicated id keeps the later network in the map.
     */
    public void notifyUpdateListeners() {
        List<Network> networks = dataProvider.getNetworks();
        Map<String, Network> indexedNetworks = new HashMap<String, Network>();
        for (Network network : networks) {
            indexedNetworks.put(network.getId(), network);
        }

        boolean informed = false;
        for (UpdateListener updateListener : networkUpdateListeners) {
            if (updateListener.getNetworkId() != null) {
                Network selectedNetwork = indexedNetworks.get(updateListener.getNetworkId());
                if (selectedNetwork == null && !networks.isEmpty()) {
                    //pick the first network in the store's order, and inform user once
                    selectedNetwork = networks.get(0);
                    if (!informed) {
                        showToast(R.string.dialog_msg_selected_network_deleted);
                        informed = true;
                    }
                }
                updateListener.onUpdate(selectedNetwork);
            }
        }
    }

    /**
     * Main_ overrides this to post the toast onto the main looper, so it can be called from any
     * thread.
     */
    @UiThread
    void showToast(final int resourceId) {
        Toast.makeText(Main.this, resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike notifyUpdateListeners, every listener gets the same network, including listeners
     * whose network id is null.
     */
    public void updateSelectedNetwork(Network network) {
        for (UpdateListener updateListener : networkUpdateListeners) {
            updateListener.onUpdate(network);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ImageLoader.getInstance().resume();
        activityCount++;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        ImageLoader.getInstance().pause();
        activityCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The image loader is stopped only when no activity is between resume and pause. A destroy
        // while another activity is resumed leaves loading running.
        if (activityCount <= 0) {
            onDestroy();
        }
    }

    private void onDestroy() {
        ImageLoader.getInstance().stop();
    }

    public int getActivityCount() {
        return activityCount;
    }

    @Override
    public void registerListener(UpdateListener updateListener) {
        // The contains check keeps a listener from being added twice and so being notified twice
        // per update.
        if (!networkUpdateListeners.contains(updateListener)) {
            networkUpdateListeners.add(updateListener);
        }
    }

    @Override
    public void unregisterListener(UpdateListener updateListener) {
        networkUpdateListeners.remove(updateListener);
    }

}
