/*
 * Shows a prompt recommending another app, built from the host fragment injected by newInstance,
 * with three buttons whose choices are written to a private preferences file named after the
 * package. The "no" button stores a dontshow flag and the "later" button stores the time it was
 * pressed; both then close the dialog. The "yes" button opens the other app's store page, and the
 * link in the message opens the same page. Neither touches outside the dialog nor the back key
 * dismiss it, so a button is the way out.
 */
package es.melvono.busmadridclassic.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.melvono.busmadridclassic.apk.R;

import java.io.Serializable;

import app.navigation.AppResources;
import app.priribex.util.AppLog;

public class DialogFragmentRecommendOtherApp extends DialogFragment implements Serializable {

    private static final long serialVersionUID = 3234643655430755594L;

    private FragmentBase baseFragment = null;
    private View dialogView;

    /*
     * newInstance
     * Instance a new fragment by injecting dependencies
     */
    public static DialogFragment newInstance(FragmentBase baseFragment) {

        DialogFragmentRecommendOtherApp recommendDialogFragment = new DialogFragmentRecommendOtherApp();
        // onCreateDialog builds the dialog from the host fragment's context and inflater.
        recommendDialogFragment.baseFragment = baseFragment;
        recommendDialogFragment.setArguments(new Bundle());
        return recommendDialogFragment;
    }

    /*
     * onCreateDialog
     * Create dialog to show
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.logInfo("DialogFragmentAlertForm - onCreateDialog");

        // The file name is the package name plus a fixed suffix, so a package p gives
        // p.appRecommend. It is opened in private mode through this dialog's own context.
        String PREFS_RECOMMEND = getContext().getPackageName() + ".appRecommend";
        // One editor is created up front and shared by the button listeners, each of which commits
        // its own change.
        final SharedPreferences.Editor prefsEditor = getContext().getSharedPreferences(PREFS_RECOMMEND, Context.MODE_PRIVATE).edit();

        //Get context
        AlertDialog.Builder builder = new AlertDialog.Builder(baseFragment.getContext());

        // The parent is null because AlertDialog.setView attaches the view later.
        dialogView = baseFragment.inflater.inflate(R.layout.recommend_other_app, null);
        TextView linkTextView = dialogView.findViewById(R.id.message_link);
        TextView messageTextView = dialogView.findViewById(R.id.message);
        linkTextView.setText(Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=es.melvono.priribex.apk\">" + AppResources.getInstance().getStringByName("recommend_other_app_link") + "</a>"));
        messageTextView.setText(AppResources.getInstance().getStringByName("recommend_other_app_message"));
        // Clicking the link text starts the same store page view as the positive button.
        linkTextView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=es.melvono.priribex.apk"));
                startActivity(intent);
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(Boolean.FALSE);
        // This sets the DialogFragment's own cancelable flag, which it applies to its dialog, so
        // the back key does not dismiss the prompt.
        setCancelable(Boolean.FALSE);

        // The buttons exist only once the dialog is shown, so all three are recoloured here; the
        // neutral one gets a different colour from the other two.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(baseFragment.getContext().getResources().getColor(R.color.colorSecondary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(baseFragment.getContext().getResources().getColor(R.color.colorSecondary));
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(baseFragment.getContext().getResources().getColor(R.color.colorOnSecondary));
            }
        });

        // Zero spacing on every side lets the custom layout fill the content area.
        dialog.setView(dialogView,0,0,0,0);
        dialog.setTitle(AppResources.getInstance().getStringByName("recommend_app_title"));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppResources.getInstance().getStringByName("recommend_other_app_btn_no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null!=prefsEditor) {
                    // commit writes synchronously, so the flag is stored before the dialog is
                    // dismissed.
                    prefsEditor.putBoolean("dontshow", true);
                    prefsEditor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, AppResources.getInstance().getStringByName("recommend_other_app_btn_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // This listener does not call dismiss itself; AlertDialog closes the dialog after
                // a button click anyway.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=es.melvono.priribex.apk"));
                startActivity(intent);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, AppResources.getInstance().getStringByName("recommend_other_app_btn_later"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null!=prefsEditor) {
                    // Stores milliseconds since the epoch, overwriting any earlier press.
                    prefsEditor.putLong("date_reminder_pressed", System.currentTimeMillis());
                    prefsEditor.commit();
                }

                //Close the dialog
                dialog.dismiss();
            }
        });

        //Change dialog size
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /*
     * onCreate
     * Removes the dialog title
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logInfo("DialogFragmentAlertForm - onCreate");
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host fragment reference is dropped once super.onDestroy() has run.
        baseFragment = null;
    }
}
