/*
 * Turns a fixed set of app screens into analytics hits. Each public method takes one screen's name
 * from string resources. It logs that name as the "activity" parameter of a Firebase
 * "select_content" event. It then hands the same trimmed name to sendScreenView, which records a
 * Google Analytics screen view only when the context can reach the application's default Tracker.
 * So each call can produce two hits, one per analytics service.
 */
package app.priribex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.application.MyApplication;

/**
 * Stateless; all members are static and each call needs only the Context and the FirebaseAnalytics
 * instance the caller passes in.
 */
public class AnalyticsLogger {

	/**
	 * Every log method returns quietly for a null context, so nothing is sent to either service.
	 * The seven methods differ only in the string resource they read.
	 */
	public static void logIncidentsDetail(Context ctx, FirebaseAnalytics firebaseAnalytics) {
		if (ctx != null) {
			String str = "" + ctx.getString(R.string.analytics_activity_incidents_detail);
			Bundle params = new Bundle();
			// "activity" is the parameter key shared by every event this class logs, so reports
			// can group all screens under one event name.
			params.putString("activity", str.trim());
			firebaseAnalytics.logEvent("select_content", params);
			// The trimmed name goes both to Firebase and to the Tracker, so the two services see
			// the same screen label.
			sendScreenView(ctx, str.trim());
		}
	}

	public static void logLineDirection(Context ctx, FirebaseAnalytics firebaseAnalytics) {
		if (ctx != null) {
			String str = "" + ctx.getString(R.string.analytics_activity_line_direction);
			Bundle params = new Bundle();
			params.putString("activity", str.trim());
			firebaseAnalytics.logEvent("select_content", params);
			sendScreenView(ctx, str.trim());
		}
	}

	public static void logLineStop(Context ctx, FirebaseAnalytics firebaseAnalytics) {
		if (ctx != null) {
			String str = "" + ctx.getString(R.string.analytics_activity_line_stop);
			Bundle params = new Bundle();
			params.putString("activity", str.trim());
			firebaseAnalytics.logEvent("select_content", params);
			sendScreenView(ctx, str.trim());
		}
	}

	public static void logLineStopSchedule(Context ctx, FirebaseAnalytics firebaseAnalytics) {
		if (ctx != null) {
			String str = "" + ctx.getString(R.string.analytics_activity_line_stop_schedule);
			Bundle params = new Bundle();
			params.putString("activity", str.trim());
			firebaseAnalytics.logEvent("select_content", params);
			sendScreenView(ctx, str.trim());
		}
	}

	public static void logSearch(Context ctx, FirebaseAnalytics firebaseAnalytics) {
		if (ctx != null) {
			String str = "" + ctx.getString(R.string.analytics_activity_search);
			Bundle params = new Bundle();
			params.putString("activity", str.trim());
			firebaseAnalytics.logEvent("select_content", params);
			sendScreenView(ctx, str.trim());
		}
	}

	public static void logStopArrival(Context ctx, FirebaseAnalytics firebaseAnalytics) {
		if (ctx != null) {
			String str = "" + ctx.getString(R.string.analytics_activity_stop_arrival);
			Bundle params = new Bundle();
			params.putString("activity", str.trim());
			firebaseAnalytics.logEvent("select_content", params);
			sendScreenView(ctx, str.trim());
		}
	}

	public static void logStopMap(Context ctx, FirebaseAnalytics firebaseAnalytics) {
		if (ctx != null) {
			String str = "" + ctx.getString(R.string.analytics_activity_stop_map);
			Bundle params = new Bundle();
			params.putString("activity", str.trim());
			firebaseAnalytics.logEvent("select_content", params);
			sendScreenView(ctx, str.trim());
		}
	}

	/**
	 * A screen view is sent only when context is an ActivityBase, its application is a
	 * MyApplication, getDefaultTracker() is non-null and className is non-empty. Otherwise the call is
	 * silently skipped.
	 */
	private static void sendScreenView(Context context, String className) {
		if (context != null && context instanceof ActivityBase) {
			// The cast to the platform Activity is enough here because only getApplication() is
			// needed.
			Activity activity = (ActivityBase) context;
			if (activity.getApplication() instanceof MyApplication) {
				MyApplication app = (MyApplication) activity.getApplication();
				if (app != null) {
					Tracker tracker = app.getDefaultTracker();
					// A blank resource string ends up here as "" after trim, so such a screen gets
					// the Firebase event but no Tracker hit.
					if (tracker != null && className != null && !className.equals("")) {
						// The screen name is set on the tracker itself, so it remains as the
						// screen for any later hits sent through the same Tracker.
						tracker.setScreenName(className);
						tracker.send(new HitBuilders.ScreenViewBuilder().build());
					}
				}
			}
		}
	}
}
