/*
 * Drives a one-time dialog that promotes another app on the store. It keeps a launch count, the
 * first-launch time and an "asked" flag in the private preferences file "pirate_fuel". Callers
 * call incrementLaunchCount on each launch, then call maybeShowPrompt. That method shows the
 * dialog only when the count condition holds, the dialog has not yet been answered, five days have
 * passed since the first launch and a store app can open the listing. Either button in the dialog
 * sets "asked", so the prompt does not appear again.
 */
package app.priribex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import es.melvono.busmadridclassic.apk.R;

import java.util.concurrent.TimeUnit;

public final class FuelPromotion {

    /**
     * Minimum wait after the first recorded launch before the prompt may appear.
     */
    private static final long DEFAULT_DELAY_MILLIS = TimeUnit.DAYS.toMillis(5);

    private final Context context;

    private final SharedPreferences prefs;

    private final CharSequence titleText;
    private final CharSequence messageText;
    private final CharSequence positiveText;
    private final CharSequence cancelText;

    /**
     * The launch count at which the prompt becomes due; the other check in the count condition
     * uses 3 * 5 = 15.
     */
    private final int launchThreshold = 3;
    private final long delayMillis = DEFAULT_DELAY_MILLIS;

    public FuelPromotion(Context context) {

        this.context = context;
        // All launch and answer state lives in this file, shared by incrementLaunchCount and
        // maybeShowPrompt.
        prefs = context.getSharedPreferences("pirate_fuel", Context.MODE_PRIVATE);

        titleText =  context.getString(R.string.app_fuel_promotion_title);
        messageText = context.getString(R.string.app_fuel_promotion_message);
        positiveText = context.getString(R.string.app_fuel_promotion_btn_positive);
        cancelText = context.getString(R.string.app_fuel_promotion_btn_cancel);
    }

    private boolean canHandleIntent(Intent intent) {
        // Any matching activity counts, so the prompt needs at least one installed app that can
        // open the market URI.
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    private boolean hasMarketApp() {
        return canHandleIntent(buildMarketIntent());
    }

    private Intent buildMarketIntent() {
        Uri uri = Uri.parse("market://details?id=es.melvono.fuel");
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private void openMarket() {
        Intent intent = buildMarketIntent();
        if (!(context instanceof AppCompatActivity)) {
            // Any context that is not an AppCompatActivity gets FLAG_ACTIVITY_NEW_TASK, since
            // starting an activity from outside an activity needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final boolean enabled = true;

    private void markAsked() {
        prefs.edit().putBoolean("asked", true).apply();
    }

    private void showPrompt() {
        showDialog();
    }

    @SuppressWarnings("UnusedReturnValue")
    public FuelPromotion incrementLaunchCount() {
        SharedPreferences.Editor ed = prefs.edit();

        int launchCount = prefs.getInt("launch_count", 0);
        // The count is rewritten unchanged once it equals the threshold. From 0 it goes 1, 2, 3 on
        // successive launches and then stays at 3. At 0, (0 - 3) % 15 is -3, so it still
        // increments.
        if (launchCount == launchThreshold || (launchCount - launchThreshold) % (launchThreshold * 5) == 0) {
            ed.putInt("launch_count", launchCount);
        } else {
            ed.putInt("launch_count", launchCount + 1);
        }
        ed.apply();
        // The first-launch time is recorded only once; the second apply() saves it.
        if (prefs.getLong("first_launch", -1) == -1) {
            ed.putLong("first_launch", System.currentTimeMillis());
        }

        ed.apply();

        return this;
    }

    public void showDialog() {
		// Not cancelable, so Back and outside taps do nothing; only the two buttons close it.
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setMessage(messageText)
			.setTitle(titleText)
			.setCancelable(false)
			.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openMarket();
					// Both buttons set "asked", so after either choice maybeShowPrompt returns
					// false from then on.
					markAsked();
					dialog.dismiss();
				}
			})
			.setNeutralButton(cancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					markAsked();
					dialog.dismiss();
				}
			})
			.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dArg) {
				// The buttons are recolored only once the dialog is on screen, after its button
				// views exist.
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				btn.setTextColor(context.getResources().getColor(R.color.colorSecondary));
				Button btnN = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				btnN.setTextColor(context.getResources().getColor(R.color.colorSecondary));
			}
		});
        dialog.show();
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean maybeShowPrompt() {
        int launchCount = prefs.getInt("launch_count", 0);
        boolean asked = prefs.getBoolean("asked", false);
        long firstLaunchTime = prefs.getLong("first_launch", 0);

        // For example, count 3, "asked" false and a first launch six days ago make show true. The
        // same values with a first launch two days ago make it false, because five days have not
        // yet passed.
        boolean show = (launchCount == launchThreshold || (launchCount - launchThreshold) % (launchThreshold * 5) == 0)
            && !asked
            && System.currentTimeMillis() > firstLaunchTime + delayMillis;
        // The returned flag reports whether the conditions held, even when no store app could show
        // the listing and no dialog appeared.
        if (show && hasMarketApp()) {
            showPrompt();
        }

        return show;
    }
}
