/*
 * Connects a GoogleApiClient to the fused location provider between onStart and onStop and
 * forwards each received location to the shared LocationTracker. On connect it passes on the last
 * known location and requests updates at high or balanced accuracy, as AppSettings chooses. A
 * connection failure shows an error dialog or starts a resolution activity, with inResolution
 * stopping a second resolution while one is pending. At start, a location settings check can offer
 * a settings dialog; if the user cancels it, settingsResolutionDone stops the check, and both
 * flags survive recreation through the saved instance state.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.jallebex.richtigtanken.Application;

public abstract class PlayServicesActivity extends ActionBarHost implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Both requests ask for updates every 20 s, at most every 10 s, and differ only in priority;
     * they are built once when the class loads and shared by all instances.
     */
    private static final LocationRequest highAccuracyRequest;
    private static final LocationRequest balancedPowerRequest;
    /**
     * Fetched in the static block, so Application must be able to supply the tracker when this
     * class first loads.
     */
    private static final LocationTracker locationReceiver;

    private GoogleApiClient googleApiClient;
    /**
     * True while a resolution activity started by onConnectionFailed is pending; reconnect clears
     * it.
     */
    private boolean inResolution;
    /**
     * True once the user has cancelled the location settings dialog; onStart then skips the
     * settings check.
     */
    private boolean settingsResolutionDone;

    static {
        highAccuracyRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(20000L)
                .setFastestInterval(10000L);

        balancedPowerRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(20000L)
                .setFastestInterval(10000L);

        locationReceiver = Application.getInstance(LocationTracker.class);
    }

    /**
     * Clears the resolution flag and starts a connection unless one is already in progress, so
     * repeated calls from suspension, dialog cancel or resolution results start no second attempt.
     */
    private void reconnect() {
        inResolution = false;
        if (!googleApiClient.isConnecting()) googleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The suspension cause is not checked; every suspension leads to reconnect.
        Log.i("PlayServicesActivity", "GoogleApiClient connection suspended");
        reconnect();
    }

    @Override
    public void onLocationChanged(Location location) {
        locationReceiver.updateGpsLocation(location);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("PlayServicesActivity", "GoogleApiClient connected");

        // The last known location can be null, so it is passed on only when present; later fixes
        // arrive through onLocationChanged on this activity.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (location != null) locationReceiver.updateGpsLocation(location);

        // The accuracy setting is read on each connect, so a changed setting applies from the next
        // connection.
        final LocationRequest request = AppSettings.isHighAccuracy() ? highAccuracyRequest : balancedPowerRequest;

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("PlayServicesActivity", "GoogleApiClient connection failed: " + result.toString());

        // With location messages turned off, a failure shows nothing and no reconnect is
        // attempted.
        if (AppSettings.isNoLocationMessage()) {
            return;
        }

        // Without a resolution an error dialog is shown, and only cancelling that dialog leads to
        // reconnect.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil
                    .getErrorDialog(result.getErrorCode(), this, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface di) {
                            reconnect();
                        }
                    })
                    .show();

            return;
        }

        // A failure during a pending resolution starts no second one; request code 1 brings the
        // result back to onActivityResult, which reconnects.
        if (inResolution) return;

        inResolution = true;

        try {
            result.startResolutionForResult(this, 1);
        } catch (IntentSender.SendIntentException ex) {
            // If the resolution activity cannot start, reconnect clears the flag and tries again.
            Log.e("PlayServicesActivity", "Exception while starting resolution activity", ex);
            reconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1: connection failure resolution, 2: location settings resolution
        switch (requestCode) {
            case 1:
                reconnect();
                break;
            case 2:
                // RESULT_OK clears the flag, so the check runs again on the next start;
                // RESULT_CANCELED sets it, so the dialog is not offered again. Other result codes
                // leave the flag unchanged.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        settingsResolutionDone = false;
                        break;
                    case Activity.RESULT_CANCELED:
                        settingsResolutionDone = true;
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start, where both flags keep their false defaults.
        if (savedInstanceState != null) {
            inResolution = savedInstanceState.getBoolean("is_in_resolution", false);
            settingsResolutionDone = savedInstanceState.getBoolean("settings_resolution_done", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("is_in_resolution", inResolution);
        outState.putBoolean("settings_resolution_done", settingsResolutionDone);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The client is built once per activity instance and reused across stop and start, while
        // connect is called on every start.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        googleApiClient.connect();

        // Runs on each start until the user cancels the settings dialog, and never while location
        // messages are off; both requests are included so the check covers either priority.
        if (!settingsResolutionDone && !AppSettings.isNoLocationMessage()) {
            final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(highAccuracyRequest)
                    .addLocationRequest(balancedPowerRequest);

            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        // RESOLUTION_REQUIRED opens the settings dialog under request code 2 and
                        // then falls through to the break; a failure to start it is ignored, and
                        // any other status code does nothing.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(PlayServicesActivity.this, 2);
                            } catch (IntentSender.SendIntentException ignored) {
                            }
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        if (googleApiClient != null) {
            // Updates are removed before disconnecting, because removal needs the client that
            // registered them; a client that is still connecting or failed has registered none.
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }

        super.onStop();
    }
}
