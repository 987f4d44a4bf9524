/*
 * Shows a line's route as an image loaded into a WebView inside the shared base content layout,
 * with a no-data panel that takes its place when loading fails. The request arrives through
 * newInstance's arguments, is read in onCreate, and can later be replaced by setRequest.
 * setupContentView inflates the layout and calls updateWebView, which looks up the views, installs
 * a WebViewClient and starts loadRouteImage. The client then switches between WebView, panel and
 * progress bar as the page finishes or fails. updateWebView does nothing until setupContentView
 * has set layoutView, and again once onDestroy has cleared it.
 */
package es.melvono.busmadridclassic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.melvono.busmadridclassic.apk.R;

import app.priribex.util.AppLog;
import app.priribex.util.NetworkUtils;
import app.model.WorkspaceSection;
import app.navigation.AppResources;

public class FragmentLineStopsInformationOnline extends FragmentLineStopsInformationBase
{
	private static final long serialVersionUID = -5952022179486649257L;

	public TextView noDataText;
	private ProgressBar progressBar;
	private WebView webView;
	private View onLineStopsInformationOnlineNoDataLayer;
	public View layoutView;
	public ImageView noDataIcon;

	/**
	 * The request is stored under "informationRequest", the same key onCreate reads it back from,
	 * so the request has to be Serializable.
	 */
	public static FragmentLineStopsInformationOnline newInstance(WorkspaceSection request)
	{
		FragmentLineStopsInformationOnline fragment = new FragmentLineStopsInformationOnline();
		Bundle args = new Bundle();
		args.putSerializable("informationRequest", request);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppLog.logDebug(getClass().getName() + " onCreate");

		// A null bundle is replaced so the layout id can always be put in before the bundle is
		// passed to super.onCreate.
		if (savedInstanceState == null) savedInstanceState = new Bundle();
		savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);

		Bundle args = getArguments();
		// The request is read back from the arguments written by newInstance, and this happens
		// before super.onCreate runs.
		if (args != null) informationRequest = (WorkspaceSection) args.getSerializable("informationRequest");

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// Both are cleared before super.onDestroy. The WebViewClient callbacks check webView for null, so
		// they skip it once the view is gone.
		layoutView = null;
		webView = null;
		super.onDestroy();
	}

	@Override
	public String getTitle()
	{
		return AppResources.getInstance().getStringByName("workspace_line_stops_information_route_title");
	}

	@Override
	public String getSubtitle()
	{
	    // Example: with extra " 27 " and value "Plaza " the result is the
	    // "workspace_routes_subtitle" text followed by " 27 - Plaza". With no info the result is
	    // an empty string.
	    return informationRequest.info != null ? AppResources.getInstance().getStringByName("workspace_routes_subtitle") + " " + informationRequest.info.extra.trim() + " - " + informationRequest.info.value.trim() : "";
	}

	@Override
	protected void setupAds()
	{
		addAdView("ca-app-pub-0000000000000000/0000000001");
	}

	@Override
	protected void setupContentView()
	{
	    // The progress bar is shown before anything is inflated. Only onPageFinished hides it
	    // again.
	    progressBar = rootView.findViewById(R.id.workspace_base_content_components_progressBar);
	    progressBar.setVisibility(View.VISIBLE);

		// The layout is inflated with a null parent and then added to the container by hand.
		layoutView = inflater.inflate(R.layout.workspace_line_stops_information_online, null);

		RelativeLayout container = rootView.findViewById(R.id.workspace_base_content_components);

		if ((layoutView != null) && (container != null))
		{
			container.addView(layoutView);
			// This is reached only when both the inflated layout and the container exist;
			// otherwise no load starts.
			updateWebView();
		}

	}

	@Override
	public void setRequest(WorkspaceSection request)
	{
		// Swapping the request and calling updateWebView reloads the image for the new line.
		// Before setupContentView or after onDestroy, only the field changes.
		informationRequest = request;
		updateWebView();
	}

	public void updateWebView()
	{
		if (layoutView != null)
		{
			webView = layoutView.findViewById(R.id.workspace_routes_webview);
			onLineStopsInformationOnlineNoDataLayer = layoutView.findViewById(R.id.workspace_routes_noRoutes);

			noDataIcon = layoutView.findViewById(R.id.no_data_icon);
			noDataText = layoutView.findViewById(R.id.no_data_text);
	
			if ((webView != null) && (onLineStopsInformationOnlineNoDataLayer != null))
			{
				// Each call installs a new client, which replaces the one set by an earlier call.
				webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageFinished(WebView view, String url)
					{
						// The panel is in view only when this load failed; then the WebView stays
						// hidden.
						if (webView != null && onLineStopsInformationOnlineNoDataLayer.getVisibility() != View.VISIBLE)
						{
							webView.setVisibility(View.VISIBLE);
						}
						progressBar.setVisibility(View.GONE);
					}
	
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
						// Drawable resource ids for the no-data icon
						if (NetworkUtils.isNetworkAvailable(FragmentLineStopsInformationOnline.this.getActivity()))
						{
							// The network is up but the load still failed, so the message and icon
							// point to the data source rather than to the connection.
							noDataText.setText(R.string.noImageEMTProblemsActivityRoute);
							noDataIcon.setImageResource(R.drawable.ic_noroute_emt);
						}
						else
						{
							noDataText.setText(R.string.noImageNoDataConnectionActivityRoute);
							noDataIcon.setImageResource(R.drawable.ic_noroute_noconnection);
						}
	
						onLineStopsInformationOnlineNoDataLayer.setVisibility(View.VISIBLE);
	
						if (webView != null)
						{
							webView.setVisibility(View.GONE);
						}
	
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
				});
	
				// Overview mode together with a wide viewport lets the WebView zoom out so the
				// whole image fits the view's width.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
	
				// A new load hides the panel an earlier failed load showed.
				onLineStopsInformationOnlineNoDataLayer.setVisibility(View.GONE);
				loadRouteImage();
			}
		}
	}

	private void loadRouteImage()
	{
		if (webView != null)
		{
			webView.setBackgroundColor(Color.WHITE);
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		    // Nothing is loaded when the request, its info or extra is missing, or when extra is
		    // exactly empty. The check uses extra untrimmed, but the URL uses it trimmed. Example:
		    // extra " 27 " and label "1" give an image named "Linea27a.png".
		    if ((informationRequest != null) && (informationRequest.info != null) && !informationRequest.info.extra.equals("")) webView.loadUrl("https://www.emtmadrid.es/data/mapasLineas/Linea" + informationRequest.info.extra.trim() + getImageSuffix(informationRequest.info.label) + ".png");
		}
	}

	/**
	 * Only a label that trims to "1" gives "a". A null, empty or any other label, such as "2",
	 * gives "b".
	 */
	private String getImageSuffix(String label)
	{
		if ((label != null) && label.trim().equals("1")) return "a";
		return "b";
	}

}
