package stubs.start;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the app's own services, which Robolectric leaves to the caller:
 * each service of the manifest that gives a binder is created and its binder handed to whoever
 * binds it, and startService intents are delivered as onStartCommand. For the start and for
 * tests that launch the app's activities.
 */
public final class AppServices {
    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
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
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
            services.put(info.name, controller);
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
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
