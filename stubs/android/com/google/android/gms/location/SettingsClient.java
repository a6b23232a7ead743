// Stand-in for Google Play services' SettingsClient (stubs/, see README): there is no settings
// dialog to offer here, so the check has nothing to resolve.
package com.google.android.gms.location;

public class SettingsClient {
    public void checkLocationSettings(LocationSettingsRequest request) {
    }
}
