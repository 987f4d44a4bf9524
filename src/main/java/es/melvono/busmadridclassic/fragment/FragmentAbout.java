/*
 * Shows an about screen inside the base content layout. onCreate puts that layout's id into the
 * bundle under layoutResId before calling the base class. setupContentView shows a progress bar,
 * inflates the about layout into the content container and binds it. Binding writes a localized
 * version label followed by the app's version name, and makes two logos open external pages: the
 * app's own store listing, falling back to the web store when no app handles the market link, and
 * a website. The progress bar is hidden once binding ends.
 */
package es.melvono.busmadridclassic.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.melvono.busmadridclassic.apk.R;

import app.navigation.AppResources;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;

/*
 *	A fragment that shows information about the app
 */
public class FragmentAbout extends FragmentBase {

	private static final long serialVersionUID = -5860735648421213194L;

	//UI component of class
	public View aboutView;

    public ProgressBar progressBar;

	@Override
	public String getSubtitle() {
		return AppResources.getInstance().getStringByName("workspace_about_subtitle");
	}
	
	@Override
	public String getTitle() {
		return AppResources.getInstance().getStringByName("workspace_about_title");
	}

    @Override
    protected void setupAds() {
        addAdView("YOUR_ABOUT_AD_UNIT_ID");
    }


	@Override
	protected void setupContentView() {

        // The bar is looked up in rootView, not in the about layout, so it must exist in the base
        // content layout.
        progressBar = this.rootView.findViewById(R.id.workspace_base_content_components_progressBar);
        progressBar.setVisibility(View.VISIBLE);

		aboutView = inflater.inflate(R.layout.workspace_about, null);

		//Add input view to content
		RelativeLayout contentDynamic = rootView.findViewById(R.id.workspace_base_content_components);

		// When either view is missing, binding is skipped and the progress bar stays visible.
		if ((aboutView != null)&&(contentDynamic!=null)) {
            contentDynamic.addView(aboutView);
            bindAboutView();
		}
	}


	/*
	 * bindAboutView
	 * Shows the app version and adds click events to the logos
	 */
	public void bindAboutView() {

		// bindAboutView is public, so it can run before aboutView exists; in that case nothing is
		// bound and the progress bar is left as it is.
		if (aboutView!=null) {

            View appLogo;
            View EMTLogo;
            TextView versionTextView = aboutView.findViewById(R.id.workspace_about_app_version);
			EMTLogo = aboutView.findViewById(R.id.workspace_about_power_by_emt);
			appLogo = aboutView.findViewById(R.id.workspace_about_app);

			if(versionTextView!=null)
				versionTextView.setText(AppResources.getInstance().getStringByName("workspace_about_app_version") + " " + AppUtils.getVersionName(this.getActivity()));

            if (appLogo!=null) {
                appLogo.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        Intent intent;
                        try {
                            // The market scheme needs an installed store app to handle it; if none
                            // is found, startActivity throws ActivityNotFoundException and the
                            // catch retries with the web page.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.melvono.busmadridclassic.apk"));
                            FragmentAbout.this.getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            //No store app installed, open the store web page
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=es.melvono.busmadridclassic.apk"));
                            FragmentAbout.this.getActivity().startActivity(intent);
                        }
                    }
                });
            }

			if (EMTLogo!=null) {
				EMTLogo.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
	                	Intent intent;
	                	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.emtmadrid.es/"));
	                    FragmentAbout.this.getActivity().startActivity(intent);
	                }
				});				
			}


            if (progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }

		}
	}

    /*
	 * onCreate
	 * Injects the base content layout before creating the fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.logDebug(this.getClass().getName() + " onCreate");

		//Generate a bundle to inject as a dependency
		if (savedInstanceState==null) {
			savedInstanceState = new Bundle();
		}

		//Inject workspace base content view and setup parameters
		savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onDestroy(){
        // Views are released before the base teardown in super.onDestroy().
        aboutView = null;
        progressBar=null;
        super.onDestroy();
    }
}
