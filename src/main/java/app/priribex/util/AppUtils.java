/*
 * Small static helpers shared across the app. They run AsyncTasks in parallel or in series and
 * read the app's version name. They look up resource ids by name and read or write string values
 * in the default SharedPreferences. They also post an ActionRequest as an in-process broadcast.
 * Most of them accept null or blank input and return an empty value instead of failing.
 */
package app.priribex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import app.model.ActionRequest;

public class AppUtils {

	public static <T> void executeParallel(AsyncTask<T, ?, ?> task, T... params) {
		// The shared thread pool lets this task run at the same time as other tasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static <T> void executeSerial(AsyncTask<T, ?, ?> task, T... params) {
		// Plain execute() queues the task behind other serially executed tasks.
		task.execute(params);
	}

	public static String getVersionName(Context context) {
		if(context != null) {
			try {
				return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				AppLog.logError("getVersionName - Unable get versionName " + e.getMessage());
			}
		}
		// "" also covers a null context, so callers get an empty string rather than null.
		return "";
	}

	public static int getResourceId(String name, String type, Context ctx) {
		if (name != null && !name.equals("") && ctx != null && type != null) {
			return ctx.getResources().getIdentifier(name.trim(), type, ctx.getPackageName());
		}
		// 0 is also what getIdentifier returns when no resource matches, so callers treat 0 as
		// "not found".
		return 0;
	}

	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getPreference(Context context, String key){
		String value = "";
		if (context != null && key != null && !key.equals("")) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			if(sharedPrefs != null){
				value = sharedPrefs.getString(key, "");
			}
		}
		return value;
	}

	public static void setPreference(Context context, String key, String value){
		if (context != null && key != null && value != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			if(sharedPrefs != null){
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(key, value);
				// commit() writes to disk synchronously before returning, so a getPreference call
				// right after sees the new value.
				editor.commit();
			}
		}
	}

	public static void broadcastMessage(Context context, ActionRequest msg) {
		Bundle data = new Bundle();
		if (context != null) {
			Intent broadcastIntent = new Intent();
			// Receivers must register for ActionRequest.actionName with LocalBroadcastManager,
			// because this broadcast stays within the app's process.
			broadcastIntent.setAction(ActionRequest.actionName);
			// The ActionRequest goes into the extras as a Serializable under the key "msg", where
			// receivers read it back.
			data.putSerializable("msg", msg);
			broadcastIntent.putExtras(data);
			LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
		}
	}
}
