/*
 * Keeps a connected flag from the system connectivity service and posts a ConnectivityChangeEvent
 * whenever it flips. A broadcast receiver, registered only between setListening(true) and
 * setListening(false), rereads the active network on each connectivity broadcast. A future
 * completes the first time a connection is seen and stays done afterwards.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.util.concurrent.SettableFuture;
import com.jallebex.richtigtanken.Application;

public final class ConnectivityMonitor {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case ConnectivityManager.CONNECTIVITY_ACTION: {
					final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					// No active network counts as disconnected.
					setConnected(networkInfo != null && networkInfo.isConnected());
				}
			}
		}
	};
	private final ConnectivityManager connectivityManager;
	private boolean connected, receiverRegistered;
	/**
	 * Set once, on the first change to connected; later disconnects leave it done.
	 */
	private final SettableFuture<Void> connectedFuture;

	public ConnectivityMonitor() {
		connectivityManager = (ConnectivityManager) Application.getInstance(Application.class).getSystemService(Context.CONNECTIVITY_SERVICE);
		connectedFuture = SettableFuture.create();
	}

	private synchronized void setConnected(boolean connected) {
		// Events fire only on a change, so repeated broadcasts with the same state post nothing.
		if (this.connected != connected) {
			this.connected = connected;
			if (this.connected && !connectedFuture.isDone())
				connectedFuture.set(null);
			Application.post(new ConnectivityChangeEvent());
		}
	}

	/**
	 * Via this method, the receiver can be registered & unregistered
	 */
	public void setListening(boolean isActive) {
		if (isActive) {
			if (!receiverRegistered) {
				IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				Application.getInstance(Application.class).registerReceiver(this.receiver, intentFilter);
				// Reads the current state right away so the flag is up to date before any
				// broadcast arrives.
				final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				setConnected(networkInfo != null && networkInfo.isConnected());
			}
		} else {
			if (receiverRegistered)
				Application.getInstance(Application.class).unregisterReceiver(this.receiver);
		}
		// Records the requested state so repeated calls with the same value neither register nor
		// unregister a second time.
		receiverRegistered = isActive;
	}

	/**
	 * Whether the app is currently connected to the internet.
	 *
	 * @return true if the app is connected to the internet
	 */
	public boolean isConnected() {
		return connected;
	}

}
