// Stand-in for the runtime's Timer: a small working replacement with only the members this program calls.
// Ticks raise <EventName>_Tick on a shared timer thread.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timer {
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "timers");
		t.setDaemon(true);
		return t;
	});
	private BA ba;
	private String eventName;
	private long interval;
	private ScheduledFuture<?> task;

	public void Initialize(BA ba, String eventName, long interval) {
		this.ba = ba;
		this.eventName = eventName.toLowerCase() + "_tick";
		this.interval = interval;
	}

	public synchronized void setEnabled(boolean enabled) {
		if (task != null)
			task.cancel(false);
		task = enabled ? scheduler.scheduleAtFixedRate(() -> {
			try {
				ba.raiseEvent2(this, false, eventName, false);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, interval, interval, TimeUnit.MILLISECONDS) : null;
	}
}
