// Stand-in for the push-message handler base of Google Cloud Messaging (Play Services gcm, not
// on Maven Central): a plain base class; GcmRegistrar.deliver hands it a message.
package unnamed;

import android.content.Context;
import android.os.Bundle;

public abstract class GcmMessageHandler
{
	public GcmMessageHandler()
	{
	}

	public abstract void onMessageReceived( Context context, Bundle data );
}
