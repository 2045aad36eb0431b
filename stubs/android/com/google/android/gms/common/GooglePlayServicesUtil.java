/*
 * Stand-in for Google Play services' utility class: the notification the SDK asks for is not
 * shown, as there are no Play services to repair.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static void showErrorNotification(int errorCode, Context context) {
    }
}
