// Stand-in for Google Cloud Messaging registration (Play Services gcm, not on Maven Central):
// it records the handler class; no network, no token. Test hook: deliver (a received message).
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class GcmRegistrar
{
	private static Class<? extends GcmMessageHandler> handlerClass;

	private GcmRegistrar()
	{
	}

	public static synchronized void register( Context context, String senderId, Class<? extends GcmMessageHandler> handlerClass )
	{
		GcmRegistrar.handlerClass = handlerClass;
		Log.i( "GcmRegistrar", "push messages for " + senderId + " go to " + handlerClass.getName() );
	}

	private static synchronized Class<? extends GcmMessageHandler> getHandlerClass()
	{
		return handlerClass;
	}

	/**
	 * Hands a push message to a new instance of the registered handler, as a received message
	 * would be; does nothing before registration.
	 */
	public static void deliver( Context context, Bundle data )
	{
		Class<? extends GcmMessageHandler> type = getHandlerClass();
		if ( type == null )
			return;
		try
		{
			type.getDeclaredConstructor().newInstance().onMessageReceived( context, data );
		}
		catch ( ReflectiveOperationException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
