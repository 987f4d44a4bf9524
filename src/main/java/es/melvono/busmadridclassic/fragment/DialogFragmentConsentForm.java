/*
 * Builds a consent dialog whose context and inflater come from a host fragment passed to
 * newInstance. The dialog shows a message, a link that opens the privacy page in a browser, and
 * one positive button. Pressing that button asks the hosting activity, when it is an ActivityBase
 * that is neither destroyed nor finishing, to load its consent form with true. The host is held in
 * a plain field rather than in the arguments bundle, so it must be set through newInstance, and it
 * is cleared in onDestroy.
 */
package es.melvono.busmadridclassic.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;

import java.io.Serializable;

import app.navigation.AppResources;
import app.priribex.util.AppLog;

public class DialogFragmentConsentForm extends DialogFragment implements Serializable {

    private static final long serialVersionUID = 3234643655430755594L;

    //Injected by method
    private FragmentBase baseFragment = null;
    private View dialogView = null;

    /*
     * newInstance
     * Instance a new fragment by injecting dependencies
     */
    public static DialogFragment newInstance(FragmentBase baseFragment) {

        DialogFragmentConsentForm alertDialogFragment = new DialogFragmentConsentForm();
        // onCreateDialog dereferences baseFragment, so this field must be set before the dialog is
        // created.
        alertDialogFragment.baseFragment = baseFragment;
        alertDialogFragment.setArguments(new Bundle());
        return alertDialogFragment;
    }

    /*
     * onCreateDialog
     * Create dialog to show
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.logInfo("DialogFragmentAlertForm - onCreateDialog");

        //Get context
        AlertDialog.Builder builder = new AlertDialog.Builder(baseFragment.getContext());

        // The parent is null because AlertDialog.setView attaches the view later; the host
        // fragment's inflater is used.
        dialogView = baseFragment.inflater.inflate(R.layout.cookiechoice, null);
        TextView linkTextView = dialogView.findViewById(R.id.cookies_message_link);
        TextView messageTextView = dialogView.findViewById(R.id.cookies_message);
        linkTextView.setText(Html.fromHtml("<a href=\"https://app-team.example/privacy/\">" + AppResources.getInstance().getStringByName("cookie_message_link") + "</a>"));
        messageTextView.setText(AppResources.getInstance().getStringByName("cookie_message"));
        linkTextView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app-team.example/privacy/"));
                startActivity(intent);
            }
        });

        // The positive button exists only once the dialog is shown, so its colour is set in the
        // show listener rather than here.
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(baseFragment.getContext().getResources().getColor(R.color.colorSecondary));
            }
        });

        // Zero spacing on all four sides lets the custom layout fill the dialog's content area.
        dialog.setView(dialogView,0,0,0,0);
        dialog.setTitle(AppResources.getInstance().getStringByName("cookie_title"));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, AppResources.getInstance().getStringByName("settings_privacy_btn_grpd"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = baseFragment.getActivity();

                // The activity is checked for null, destroyed and finishing before use, because
                // the click may arrive after the host has detached or while its activity is
                // closing.
                if ((null!=activity)&&((!activity.isDestroyed())&&(!activity.isFinishing()))) {
                    if (activity instanceof ActivityBase) {
                        ((ActivityBase) activity).loadConsentForm(true);
                    }
                }
            }
        });

        // A touch outside the window does not close the dialog.
        dialog.setCanceledOnTouchOutside(Boolean.FALSE);
        dialog.setCancelable(Boolean.FALSE);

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
        // After super.onDestroy() the host fragment reference is cleared, so this dialog no longer holds
        // it.
        baseFragment = null;
    }
}
