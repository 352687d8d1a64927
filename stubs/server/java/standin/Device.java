/*
 * Stand-in for the device around the app: Robolectric runs the app's own code but leaves the
 * host's part undone. This plays that part for the start command and the tests: a network
 * connection, the sticky battery broadcast, passing time, and started IntentServices.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public final class Device {

	private Device() {
	}

	/** Sets the active network: wifi when online, none when offline. */
	public static void network(boolean online) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Sends the sticky ACTION_BATTERY_CHANGED that a device always has. */
	public static void battery(int percent, boolean plugged) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, percent);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
	}

	/** Lets time pass until the main looper, the AsyncTasks and the started services are idle. */
	public static void settle() {
		settle(() -> true, 60000);
	}

	/** Lets time pass until done holds and all is idle, or the timeout (ms) has passed. */
	public static void settle(BooleanSupplier done, long timeoutMs) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + timeoutMs;
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean ranService = runStartedServices();
			if (!ranService && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle() && done.getAsBoolean()) {
				if (++quiet >= 3) {
					return;
				}
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Runs each IntentService that the app has started, as the system would. */
	private static boolean runStartedServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean ran = false;
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends IntentService> type = (Class<? extends IntentService>) Class
						.forName(intent.getComponent().getClassName());
				IntentService service = Robolectric.buildService(type, intent).create().get();
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
				service.onDestroy();
				ran = true;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return ran;
	}
}
