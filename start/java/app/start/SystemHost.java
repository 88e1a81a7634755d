package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The system's part that Robolectric leaves to the run, shared by the start and the tests: a service the app starts
 * is created and started, and destroyed once stopped; a permission request is answered, granted unless the run
 * refuses that permission, and so does the system's VPN consent screen.
 */
public final class SystemHost {
    /** The screen VpnService.prepare sends the user to while the VPN permission is not granted. */
    public static final ComponentName VPN_DIALOG = new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");

    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Set<String> refused = new HashSet<>();
    private final Consumer<String> log;
    private ShadowActivity.PermissionsRequest answered;
    private int startId;

    public SystemHost(Consumer<String> log) {
        this.log = log;
        // Notifications are allowed, as on a device where the user allowed them before; refuse() takes that back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowVpnService.setPrepareResult(null);
        // As on a device, the active network has internet: Robolectric's networks come without that capability.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** From now on the user refuses this permission: "vpn", or an Android permission such as POST_NOTIFICATIONS. */
    public void refuse(String permission) {
        refused.add(permission);
        if (permission.equals("vpn")) ShadowVpnService.setPrepareResult(new Intent().setComponent(VPN_DIALOG));
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
    }

    /** Does what the system would for the app's pending service and permission requests; true when it did something. */
    public boolean step(Activity front) {
        boolean changed = false;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A service that stopped itself is gone before a new start creates a new one, as on a device.
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                destroy(name);
                changed = true;
            }
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; changed = true) destroy(intent.getComponent().getClassName());
        for (Intent intent; (intent = app.getNextStartedService()) != null; changed = true) start(intent);
        ShadowActivity.IntentForResult started = shadowOf(front).peekNextStartedActivityForResult();
        if (started != null && VPN_DIALOG.equals(started.intent.getComponent())) {
            // The system's VPN consent screen answers as the user would.
            shadowOf(front).getNextStartedActivityForResult();
            boolean granted = !refused.contains("vpn");
            log.accept("VPN permission " + (granted ? "granted" : "refused"));
            shadowOf(front).receiveResult(started.intent, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            changed = true;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                boolean granted = !refused.contains(request.requestedPermissions[i]);
                results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                log.accept("permission " + request.requestedPermissions[i] + (granted ? " granted" : " refused"));
            }
            front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            changed = true;
        }
        return changed;
    }

    /** The running instance of a service class, or null. */
    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : controller.get();
    }

    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                log.accept("no such service: " + name);
                return;
            }
            services.put(name, controller);
            log.accept("service created: " + name);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private void destroy(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller == null) return;
        controller.destroy();
        log.accept("service destroyed: " + name);
    }
}
