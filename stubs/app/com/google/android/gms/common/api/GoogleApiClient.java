// Stand-in for Play Services' GoogleApiClient (not on Maven Central): connecting always succeeds,
// because the backend of these stand-ins is the platform LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect posts one runnable to the main looper that turns connecting into connected and calls
 * each registered onConnected, and disconnect cancels that post if it is still pending. Unlike
 * Play Services, addApi ignores its argument, and onConnectionSuspended is never called.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected( Bundle connectionHint );

		void onConnectionSuspended( int cause );
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed( ConnectionResult result );
	}

	private final Handler mainHandler = new Handler( Looper.getMainLooper() );
	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connecting, connected;
	private final Runnable onConnected = new Runnable()
	{
		@Override
		public void run()
		{
			connecting = false;
			connected = true;
			for ( ConnectionCallbacks callback : callbacks )
				callback.onConnected( null );
		}
	};

	private GoogleApiClient( Context context, List<ConnectionCallbacks> callbacks )
	{
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext()
	{
		return context;
	}

	/** Reports onConnected( null ) on the main looper. */
	public void connect()
	{
		if ( connecting || connected )
			return;
		connecting = true;
		mainHandler.post( onConnected );
	}

	public void disconnect()
	{
		mainHandler.removeCallbacks( onConnected );
		connecting = false;
		connected = false;
	}

	public boolean isConnecting()
	{
		return connecting;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public static class Builder
	{
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder( Context context )
		{
			this.context = context;
		}

		public Builder addApi( Api api )
		{
			return this;
		}

		public Builder addConnectionCallbacks( ConnectionCallbacks callback )
		{
			callbacks.add( callback );
			return this;
		}

		/** Kept for the caller's sake: connecting never fails here. */
		public Builder addOnConnectionFailedListener( OnConnectionFailedListener listener )
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient( context, callbacks );
		}
	}
}
