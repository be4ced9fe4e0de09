/*
 * Checks whether the device has a network connection and shows the two alert dialogs used when it
 * does not. The plain dialog only informs, while the second offers a way to open a browser or skip
 * the update. Both dialogs are built from the given context and shown at once, so they must be
 * called on the UI thread.
 */
package com.galdelin.apps.tapandsay.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

public class ConnectionHelper {
	public static boolean isOnline(Context c)  {
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports offline when there is no active network at all; otherwise it counts a network
		// that is still connecting as online.
		return (cm.getActiveNetworkInfo() != null)?cm.getActiveNetworkInfo().isConnectedOrConnecting():false;
	}
	
	public static void checkInternetConnectionDialog(final Context c){
		String Message = "please check your internet connection and try again";
		// The dialog has no buttons, so it can only be dismissed by back or by touching outside
		// it.
		AlertDialog.Builder builderInternet = new AlertDialog.Builder(c);
		builderInternet.setMessage(Message)
		       .setTitle("Unable to connect to Internet");
		AlertDialog alert = builderInternet.create();
		alert.show();
	}
	
	public static void unableToConnectToInternetDialog(final Context c){
		String Message = "CHECK IF:" +
				"your internet connection uses proxy, if yes please follow these steps:\n " +
				"1 Open default Internet Browser\n " +
				"2 Open any webpage requiring authentication\n " +
				"3 Provide the authentication\n " +
				"4 Resume this application"; 
		AlertDialog.Builder builderInternet = new AlertDialog.Builder(c);
		// Not cancelable, so the user must pick one of the two buttons.
		builderInternet.setMessage(Message).setTitle("Unable to connect to Internet").setCancelable(false)
		        .setPositiveButton("Open Browser", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   String url = "http://www.google.com";
		        	   Intent i = new Intent(Intent.ACTION_VIEW);
		        	   i.setData(Uri.parse(url));
		        	   ((Activity) c).startActivity(i);
		           }
		       })
		       .setNegativeButton("Skip Update", new DialogInterface.OnClickListener() {
		           // Does nothing beyond closing the dialog; the caller carries on as though the
		           // update was skipped.
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		AlertDialog alert = builderInternet.create();
		alert.show();
	}
}
