/*
 * Tells whether the active network is a connected Wi-Fi or mobile network, using
 * ConnectivityManager. isOnline is true when either check passes.
 */
package com.belnovex.android;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkInfo {

	private Context context;

	/**
	 * These hold the last computed result. If a check throws NullPointerException, the method
	 * returns this earlier value, which is false before any check has succeeded.
	 */
	private boolean wifiConnected = false;
	private boolean mobileConnected = false;
	
	public NetworkInfo(Context c) {
		context = c;
	}
	
	protected boolean isWifiConnected() {		
		try {
			ConnectivityManager connManager = 
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Wi-Fi 상태 검사
			if ( connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI ) {
				// Both available and connected are required, so an active Wi-Fi network that is
				// not yet connected counts as false.
				if ( connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected() ) {
					// WiFi 연결되었음
					wifiConnected = true;				
				} else {
					wifiConnected = false;
				}
			} else {
				wifiConnected = false;
			}			
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		}
		return wifiConnected;
	}
	
	protected boolean isMobileConnected() {		
		try {
			ConnectivityManager connManager = 
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// mobile(3g, lte) 연결 정보가 있고 연결 상태인 경우 
			if ( connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE ) {
				if ( connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected() ) {
					// mobile 연결되었음
					mobileConnected = true;
				} else {
					mobileConnected = false;
				}
			} else {
				mobileConnected = false;
			}
		} catch ( NullPointerException  e ) {
			e.printStackTrace();
		}
		return mobileConnected;
	}
	
	protected boolean isOnline() {
		// Short-circuits, so the mobile check runs only when Wi-Fi is not connected.
		return (isWifiConnected() || isMobileConnected());
	}
}
