/*
 * Holds a static snapshot of the display: width, height, density and the raw screen layout and
 * orientation values. setMetrics fills the snapshot from an activity and must run before the
 * getters are useful; until then numbers read 0 and getMetrics returns null. The string getters
 * turn the stored values into readable labels, and getStatusBarHeight derives a fixed height from
 * the density bucket picked by getZoomDensity.
 */
package com.galdelin.apps.tapandsay.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

public class ScreenHelper 
{
	private static DisplayMetrics metrics;	      
	private static int screenWidthPX 	= 0;
	private static int screenHeightPX 	= 0;
	private static int densityDpi 		= 0;
	
	
	private static int screenSize 		= 0;
	private static int orientation = 0;
	public static void setMetrics(Activity activity) {
		
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenWidthPX = metrics.widthPixels;
		screenHeightPX = metrics.heightPixels;
		densityDpi = metrics.densityDpi;
		
		// The raw layout bit field is stored; getScreenSize masks out the size bits.
		screenSize = activity.getResources().getConfiguration().screenLayout;
		orientation = activity.getResources().getConfiguration().orientation;
	}
	public static int getScreenWidthPX() {
		return screenWidthPX;
	}
	/**
	 * Overrides the captured value only until setMetrics runs again.
	 */
	public static void setScreenWidthPX(int screenWidthPX) {
		ScreenHelper.screenWidthPX = screenWidthPX;
	}
	public static int getScreenHeightPX() {
		return screenHeightPX;
	}
	public static void setScreenHeightPX(int screenHeightPX) {
		ScreenHelper.screenHeightPX = screenHeightPX;
	}
	public static String getDensityDpi() {
		String res;
		
		if (densityDpi == DisplayMetrics.DENSITY_HIGH){
			res = "High";
		}else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM){
			res = "Medium";
		}else if (densityDpi == DisplayMetrics.DENSITY_LOW){
			res = "Low";
		}else{
			// Densities other than the three named buckets, such as 320, fall through to this
			// message with the raw number.
			res = "Density is neither HIGH, MEDIUM OR LOW.  Density is "+String.valueOf(densityDpi);
		}
		return res;
	}
	public static void setDensityDpi(int densityDpi) {
		ScreenHelper.densityDpi = densityDpi;
	}
	public static DisplayMetrics getMetrics() {
		return metrics;
	}
	
	
	public static WebSettings.ZoomDensity getZoomDensity() {
		
		//DENSITY_HIGH (240), DENSITY_MEDIUM (160), or DENSITY_LOW (120)
        return (densityDpi < 140) ? WebSettings.ZoomDensity.CLOSE /* LDPI */ : 
        	(densityDpi < 210) ? WebSettings.ZoomDensity.MEDIUM /* MDPI */ : 
        		WebSettings.ZoomDensity.FAR /* HDPI */;
	}
	
	public static int getStatusBarHeight(){
		int res = 0;
		
		
		// Depends on the stored density, so the result follows setMetrics or setDensityDpi.
		WebSettings.ZoomDensity zd = getZoomDensity();
		
		if (zd == WebSettings.ZoomDensity.CLOSE){
			//low
			res = 19;
		}else if (zd == WebSettings.ZoomDensity.MEDIUM){
			res = 25;
		}else {
			// Density 240 falls in FAR, so the result is 38.
			res = 38;
		}
		
		return res;
	}
	
	public static String getScreenSize() {
		String res;
		
		// Each branch compares only the masked size bits, so other layout flags in the stored
		// value do not affect the label.
		if ((screenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			res = "Large";
		}else if ((screenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			res = "Normal";
		}else if ((screenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			res = "Small";
		}else if ((screenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			res = "XLarge";
		}else{
			res = "Screen size is neither large, normal or small";
		}
		return res;
	}
	
	public static String getOrientation() {
		String res;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			res = "Landscape";
		}else{
			// Any value other than landscape, including 0 before setMetrics, is reported as
			// Portrait.
			res = "Portrait";
		}
		return res;
	}
	
	public static int getRealOrientation() {
		// Returns the raw configuration constant, unlike getOrientation's label.
		return orientation;
	}
}
