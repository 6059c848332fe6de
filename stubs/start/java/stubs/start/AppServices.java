package stubs.start;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the app's own services, which Robolectric leaves to the caller:
 * each service of the manifest that gives a binder is created and its own binder handed to whoever
 * binds that service, startService intents are delivered as onStartCommand, and the services
 * created are reported as running (ActivityManager.getRunningServices). For the start and for
 * tests that launch the app's activities.
 */
public final class AppServices {
    /** The services created since the last {@link #stopAll}, by every AppServices. */
    private static final List<ServiceController<? extends Service>> created = new ArrayList<>();

    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    private int startId;

    public AppServices(Application app) throws Exception {
        this.app = app;
        ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
            Class<?> type = Class.forName(info.name);
            if (Modifier.isAbstract(type.getModifiers())) continue;
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> controller = Robolectric.buildService((Class<? extends Service>) type);
            Intent intent = new Intent(app, type);
            IBinder binder = controller.create().get().onBind(intent);
            if (binder == null) {
                controller.destroy();
                continue;
            }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
            put(info.name, controller);
        }
    }

    /** Delivers the services started since the last call (onStartCommand), creating them if needed. */
    public void deliverStarted() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                Class<?> type = Class.forName(name);
                if (Modifier.isAbstract(type.getModifiers())) continue;
                @SuppressWarnings("unchecked")
                ServiceController<? extends Service> created = Robolectric.buildService((Class<? extends Service>) type, intent).create();
                controller = created;
                put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Lets the app run until done holds, for at most millis on its clock: 50 ms of it at a time,
     * each after 20 ms of real time for the network and background threads, with the services
     * started meanwhile delivered.
     */
    public void runUntil(BooleanSupplier done, long millis) throws Exception {
        for (long ran = 0; ran < millis && !done.getAsBoolean(); ran += 50) {
            Thread.sleep(20);
            deliverStarted();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Destroys the services created since the last call, as Android does when the app's process
     * ends: for a test's end, so that nothing they started (chat connections, threads) runs on
     * into the next test.
     */
    public static void stopAll() {
        for (ServiceController<? extends Service> controller : created) controller.destroy();
        created.clear();
    }

    private void put(String name, ServiceController<? extends Service> controller) {
        created.add(controller);
        services.put(name, controller);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, name);
        running.add(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
