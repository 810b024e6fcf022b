package com.dorsaria.navratrigarbadownload2016;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
	
	// give your server registration url here
	static final String SERVER_URL = "http://api.example/webservices/app/sms/insert_user_detail.php";
 
	// Google project id
	static final String SENDER_ID = "YOUR_SENDER_ID"; 
	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "AndroidHive GCM";
 
	static final String DISPLAY_MESSAGE_ACTION =
			"com.androidhive.pushnotifications.DISPLAY_MESSAGE";
 
	static final String EXTRA_MESSAGE = "message";
 
	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// A receiver must filter on DISPLAY_MESSAGE_ACTION and read the text from EXTRA_MESSAGE.
		// Changing either string breaks delivery silently.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
