/*
 * Shows the incident feed as a list inside the shared base content area. setupContentView shows
 * the progress bar, inflates and attaches the incidents layout, then asks the repository for
 * incidents. The callback hands the result to setIncidents, which stores it and posts populateList
 * to the UI thread while the activity is alive. populateList builds the adapter and then does one
 * of two things: for a non-empty list it wires item clicks that broadcast a showIncidentDetail
 * request, and for an empty or null list it swaps the progress bar for a no-data message.
 */
package es.melvono.busmadridclassic.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapter.IncidentsAdapter;
import app.callback.ResultCallback;
import app.model.ActionRequest;
import app.model.AlertRecord;
import app.model.RssItem;
import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.navigation.BusArriveRepository;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.priribex.util.NetworkUtils;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fragment that shows a list of incidents.
 */
public class FragmentIncidents extends FragmentBase {

    private static final long serialVersionUID = -5860735648421213194L;

    /**
     * Incidents layout inflated in setupContentView and added to the base content container;
     * populateList looks its child views up from it.
     */
    public View contentView;

    public AsyncListView listView;

    /**
     * Starts empty, is replaced wholesale by setIncidents with each fetch result and is nulled in
     * onDestroy.
     */
    public ArrayList<RssItem> incidents = new ArrayList<RssItem>();

    /**
     * Rebuilt on each populateList call; the click listener reads items back from it by position.
     */
    public IncidentsAdapter adapter;

    /**
     * The progress bar shown while the incidents are loading
     */
    public ProgressBar progressBar;

    /**
     * The view that holds the no result screen
     */
    public View noIncidentsView;

    /**
     * The image in top of the no result text
     */
    public ImageView noDataIcon;

    /**
     * The no result text shown
     */
    public TextView noDataText;

    /**
     * Method called when the fragment must load the list of incidents
     */
    private void loadIncidents() {

        // The result arrives through the callback rather than as a return value. On success only a
        // non-null List is passed on; any other payload leaves the screen as it is.
        BusArriveRepository.getInstance().fetchIncidents(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof List) {
                    List incidents = (List) data;
                    setIncidents(incidents);
                }
            }

            @Override
            public void onError(Object error) {
                // A failed fetch is treated as an empty result, so populateList ends in
                // showNoDataMessage.
                setIncidents(new ArrayList<>());
            }
        });
    }

    /**
     * Method used to show the result screen with a no data message when no incidents
     * are found
     */
    private void showNoDataMessage() {
        // Nothing changes unless both the progress bar and the no-data container exist. noDataText
        // and noDataIcon must already have been looked up by populateList before this runs.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);

            if (noIncidentsView != null) {
                noIncidentsView.setVisibility(View.VISIBLE);

                // Two no-data messages are possible. With a network (so EMT has problems), the
                // EMT text is shown with the error icon; otherwise the no-data-connection text is
                // shown with the plain icon.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    noDataText.setText(R.string.noResultsEMTProblemsActivityResults);
                    noDataIcon.setImageResource(R.drawable.ic_nodata_error);
                } else {
                    noDataText.setText(R.string.noResultsNoDataConnectionActivityResults);
                    noDataIcon.setImageResource(R.drawable.ic_nodata);
                }
            }
        }
    }

    @Override
    public String getSubtitle() {
        return AppResources.getInstance().getStringByName("workspace_incidents_subtitle");
    }

    @Override
    public String getTitle() {
        return AppResources.getInstance().getStringByName("workspace_incidents_title");
    }

    @Override
    protected void setupAds() {
        addAdView("YOUR_AD_UNIT_ID_INCIDENTS");
    }

    @Override
    protected void setupContentView() {
        // The progress bar lives in the shared base layout, not in the incidents layout, so it is
        // found through rootView and stays visible until populateList runs.
        progressBar = rootView.findViewById(R.id.workspace_base_content_components_progressBar);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Inflated with no parent; it is attached by addView below.
        contentView = inflater.inflate(R.layout.workspace_incidents, null);

        ViewGroup layout = rootView.findViewById(R.id.workspace_base_content_components);

        if (contentView != null && layout != null) {
            layout.addView(contentView);

            // Loading starts only once the content is attached, because populateList needs
            // contentView to find the list and no-data views.
            loadIncidents();
        }
    }

    /**
     * Stores the list first, then posts populateList to the UI thread because it touches views. If
     * there is no activity, or it is destroyed or finishing, the data is kept but nothing is
     * drawn.
     */
    public void setIncidents(List<RssItem> incidents) {
        this.incidents = (ArrayList<RssItem>) incidents;

        Activity activity = getActivity();

        if (activity != null && (!activity.isDestroyed() && !activity.isFinishing())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    populateList();
                }
            });
        }
    }


    /**
     * Looks up its views again on every call, so each new result finds them. After onDestroy has nulled
     * contentView, this method does nothing.
     */
    public void populateList() {
        if (contentView != null) {
            noIncidentsView = contentView.findViewById(R.id.workspace_incidents_no_incidents);
            noDataIcon = contentView.findViewById(R.id.no_data_icon);
            noDataText = contentView.findViewById(R.id.no_data_text);

            listView = contentView.findViewById(R.id.workspace_incidents_listview);

            if (progressBar != null) {
                // Hidden with INVISIBLE here, while showNoDataMessage uses GONE for the empty
                // case.
                progressBar.setVisibility(View.INVISIBLE);
            }

            if (listView != null) {
                // A new adapter is built on every call, so each fetch replaces the previous rows
                // rather than appending to them.
                adapter = new IncidentsAdapter(getActivity(), R.layout.workspace_incidents_item, incidents);

                listView.setAdapter(adapter);

                // Example: a null list or one of size 0 skips the click wiring and shows the
                // no-data message, while a list of three items gets a click listener.
                if (incidents != null && incidents.size() > 0) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            RssItem item = (RssItem) adapter.getItem(position);

                            if (item != null) {
                                // The RssItem fields are copied into an AlertRecord, which is what
                                // the detail request carries under the key informationIncident.
                                AlertRecord alertRecord = new AlertRecord(item.getTitle(), item.getShortDescription(), item.getContent(), item.getLink(), item.getPubDate(), item.getAfectaDesde(), item.getAfectaHasta(), item.getCategories());

                                Hashtable<String, Object> hashtable = new Hashtable<String, Object>();

                                hashtable.put("informationIncident", alertRecord);

                                ActionRequest actionRequest = new ActionRequest("showIncidentDetail", hashtable);

                                // Navigation happens by broadcasting a showIncidentDetail
                                // ActionRequest, not by opening a screen from here.
                                AppUtils.broadcastMessage(getActivity(), actionRequest);
                            }
                        }
                    });
                } else {
                    showNoDataMessage();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(getClass().getName() + " onCreate");

        // A fresh Bundle is used when none is given, so layoutResId can be written before
        // super.onCreate receives it.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // informationRequest is read from the arguments under the key informationRequest.
            informationRequest = (WorkspaceSection) bundle.getSerializable("informationRequest");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clearing these releases the views and the list; noDataIcon and noDataText are left as
        // they are.
        contentView = null;
        listView = null;
        incidents = null;
        adapter = null;
        progressBar = null;
        noIncidentsView = null;

        super.onDestroy();
    }
}
