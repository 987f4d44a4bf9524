/*
 * Shows the live arrivals at one bus stop in a list, with swipe-to-refresh, a floating refresh
 * button and a map button. setupContentView builds the view holder and starts loadArrivals, which
 * asks BusArriveRepository first. An empty or failed answer goes through updateList to
 * fetchArrivals, which tries ArrivalsService and ends in showList or showNoResults. The arrivals
 * field drives this path: null means nothing has loaded yet, and a non-empty list is what the
 * adapter shows. Tapping an arrival broadcasts a request to show that line's stops, and every
 * second refresh from the third on can show an interstitial ad until one has been dismissed.
 */
package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ResultsAdapter;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.priribex.util.NetworkUtils;
import app.model.ActionRequest;
import app.model.ItemGroup;
import app.model.LabelInfo;
import app.model.LineItem;
import app.model.RankedItem;
import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.navigation.BusArriveRepository;
import app.navigation.ConsentManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;


import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import service.ArrivalsService;
import app.callback.ResultCallback;

import holder.StopArrivesViews;

import com.melnykov.fab.ScrollDirectionListener;

public class FragmentStopArrives extends FragmentBase {

    private static final String LOG_TAG = "FragmentStopArrives";

    private static final long serialVersionUID = -2487447018727502031L;

    public View contentView;

    public StopArrivesViews viewHolder;

    /**
     * Null until a load finishes and again after onDestroy. loadArrivals uses null to choose the
     * full-screen loading state over the swipe spinner, and setupList builds the ResultsAdapter
     * over this same list.
     */
    public ArrayList<RankedItem> arrivals = null;

    public boolean initialLoad = true;

    /**
     * Counts calls to refresh. It is read there before it is incremented, to pace interstitial
     * ads.
     */
    public int refreshCount = 0;

    /**
     * Incremented when an interstitial is dismissed; refresh stops offering ads once it reaches 1.
     */
    public int adDismissCount = 0;

    /**
     * Set by loadInterstitialAd once an ad has loaded, and shown from refresh through
     * showInterstitialAd.
     */
    public InterstitialAd interstitialAd;

    /**
     * Rebuilt by setupList on every showList call, so the click listener always reads items from
     * the current list.
     */
    public ResultsAdapter arrivesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(this.getClass().getName() + " onCreate");

        // Whether or not state was saved, super.onCreate always receives a bundle carrying layoutResId.
        Bundle state = savedInstanceState;
        if (state == null) {
            state = new Bundle();
        }
        state.putInt("layoutResId", R.layout.workspace_base_content);

        Bundle args = getArguments();
        if (args != null) {
            // Assigned before super.onCreate is called, under the key that newInstance writes.
            // Without arguments the field keeps whatever was set before.
            this.informationRequest = (WorkspaceSection) args.getSerializable("informationRequest");

        }
        super.onCreate(state);
    }


    @Override
    protected void setupContentView() {
        // Inflated without a parent, then added by hand into the container from the base layout.
        this.contentView = this.inflater.inflate(R.layout.workspace_stop_arrives, null);

        RelativeLayout mainView = this.rootView.findViewById(R.id.workspace_base_content_components);

        // If either view is missing, no view holder is built and no load starts. Methods that
        // check viewHolder for null then do nothing.
        if (this.contentView == null || mainView == null) {
            return;
        }

        // ViewHolder setup
        mainView.addView(this.contentView);

        this.viewHolder = new StopArrivesViews();
        this.viewHolder.swipeRefresh = this.contentView.findViewById(R.id.workspace_results_swipe_container);
        this.viewHolder.noArrivesView = this.contentView.findViewById(R.id.workspace_results_noArrives);
        this.viewHolder.noDataText = this.contentView.findViewById(R.id.no_data_text);
        this.viewHolder.noDataIcon = this.contentView.findViewById(R.id.no_data_icon);
        this.viewHolder.listView = this.contentView.findViewById(R.id.workspace_results_listview);
        this.viewHolder.titlesHeader = this.contentView.findViewById(R.id.workspace_results_titlesHeader);
        // The progress bar belongs to the base layout, so it is looked up in rootView rather than
        // in contentView.
        this.viewHolder.progressBar = this.rootView.findViewById(R.id.workspace_base_content_components_progressBar);
        this.viewHolder.refreshButton = this.contentView.findViewById(R.id.workspace_results_listview_floatingbutton_refresh);
        this.viewHolder.mapButton = this.contentView.findViewById(R.id.workspace_results_listview_floatingbutton_map);
        this.viewHolder.header = this.contentView.findViewById(R.id.workspace_results_Header);

        this.contentView.setTag(this.viewHolder);

        // All three calls read viewHolder, so they must come after it is filled. The listeners are
        // attached before the first load starts.
        setupSwipeRefresh();
        setupMapButton();
        loadArrivals();
    }

    /**
     * Puts the UI into a loading state, then requests arrivals for the current stop from
     * BusArriveRepository. Both callbacks post their work with runOnUiThread before touching the
     * list, and both end in updateList.
     */
    public void loadArrivals() {
        final ActivityBase activity = (ActivityBase) getActivity();
        final FragmentStopArrives arrivesFragment = this;

        // First load: the list, headers and refresh button are hidden behind the progress bar.
        // Later loads keep the old list on screen and show the swipe spinner instead.
        if (this.arrivals == null) {
            // Initial load
            this.viewHolder.progressBar.setVisibility(View.VISIBLE);
            this.viewHolder.refreshButton.setVisibility(View.INVISIBLE);
            this.viewHolder.listView.setVisibility(View.INVISIBLE);
            this.viewHolder.titlesHeader.setVisibility(View.INVISIBLE);
            this.viewHolder.header.setVisibility(View.INVISIBLE);
        } else {
            this.viewHolder.swipeRefresh.setRefreshing(true);
            this.viewHolder.refreshButton.hide();
        }

        // Without a request or a stop group nothing is fetched.
        if (this.informationRequest != null && this.informationRequest.group != null) {

            BusArriveRepository.getInstance().fetchArrives(this.informationRequest.group.stopId, "", "", new ResultCallback() {
                @Override
                public void onSuccess(final Object result) {
                    // Checks both the activity captured when the load began and the current one,
                    // so a result that arrives for a detached fragment is dropped.
                    if (activity == null || getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result that is not an ArrayList is ignored. An empty list still
                            // reaches updateList, which then tries the second source.
                            if (result != null && result instanceof ArrayList) {
                                arrivesFragment.arrivals = (ArrayList<RankedItem>) result;
                                arrivesFragment.updateList();
                            }
                        }
                    });
                }

                @Override
                public void onError(final Object error) {
                    if (activity == null || getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An error is treated like an empty answer, so updateList falls
                            // through to fetchArrivals.
                            arrivesFragment.arrivals = new ArrayList<>();
                            arrivesFragment.updateList();
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns early once onDestroy has cleared contentView. Without arrivals it tries the second source
     * instead of showing the empty state directly.
     */
    public void updateList() {
        if (this.contentView == null) {
            return;
        }

        if (this.arrivals != null && this.arrivals.size() > 0) {
            showList();
        } else {
            fetchArrivals();
        }
    }

    /**
     * Second source. It shows the error toast first, then asks ArrivalsService for the same stop.
     * A non-empty list ends in showList; null, a non-List result, an empty list or an error all
     * end in showNoResults. It reads informationRequest.group, which loadArrivals checked before
     * this path could be reached.
     */
    public void fetchArrivals() {
        showLoadError();
        ArrivalsService.load(this.informationRequest.group.stopId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null && result instanceof List) {
                    arrivals = (ArrayList<RankedItem>) result;
                    if (arrivals.size() > 0) {
                        showList();
                    } else {
                        showNoResults();
                    }
                } else {
                    showNoResults();
                }
            }

            @Override
            public void onError(Object error) {
                showNoResults();
            }
        });
    }

    /**
     * Switches from the loading or empty state to the list. The old adapter is told its data
     * changed, then setupList replaces it with one over the current arrivals, so arrivals must
     * already hold the list to show.
     */
    public void showList() {
        if (this.viewHolder != null) {
            this.viewHolder.swipeRefresh.setRefreshing(false);
            this.viewHolder.progressBar.setVisibility(View.GONE);
            this.viewHolder.refreshButton.setVisibility(View.VISIBLE);
            this.viewHolder.refreshButton.show();

            this.viewHolder.header.setVisibility(View.VISIBLE);
            this.viewHolder.listView.setVisibility(View.VISIBLE);
            this.viewHolder.titlesHeader.setVisibility(View.VISIBLE);
            this.viewHolder.noArrivesView.setVisibility(View.GONE);

            if (this.arrivesAdapter != null) {
                this.arrivesAdapter.notifyDataSetChanged();
                this.arrivesAdapter.notifyDataSetInvalidated();
            }

            setupList();
        }
    }

    /**
     * Chooses the message and icon from NetworkUtils.isNetworkAvailable at display time. Online means the
     * data source gave nothing; offline means no connection.
     */
    private void showNoResults() {
        if (this.viewHolder == null) {
            return;
        }

        // The refresh button stays visible on the empty state so the user can retry.
        this.viewHolder.swipeRefresh.setRefreshing(false);
        this.viewHolder.refreshButton.setVisibility(View.VISIBLE);
        this.viewHolder.refreshButton.show();

        this.viewHolder.progressBar.setVisibility(View.GONE);
        this.viewHolder.listView.setVisibility(View.GONE);
        this.viewHolder.titlesHeader.setVisibility(View.GONE);
        this.viewHolder.header.setVisibility(View.GONE);

        this.viewHolder.noArrivesView.setVisibility(View.VISIBLE);
        if (getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity())) {
            this.viewHolder.noDataText.setText(R.string.noResultsEMTProblemsActivityResults);
            this.viewHolder.noDataIcon.setImageResource(R.drawable.ic_no_bus);
        } else {
            this.viewHolder.noDataText.setText(R.string.noResultsNoDataConnectionActivityResults);
            this.viewHolder.noDataIcon.setImageResource(R.drawable.ic_no_line);
        }
    }

    /**
     * Creates a new ResultsAdapter over arrivals and an item listener. A tap upper-cases and trims
     * the arrival's name and looks it up among the stop group's lines; if there is no match,
     * nothing happens.
     */
    private void setupList() {
        if (this.viewHolder != null && this.viewHolder.listView != null) {
            this.arrivesAdapter = new ResultsAdapter(this.getActivity(), R.layout.workspace_stop_arrives_item, arrivals);
            this.viewHolder.listView.setAdapter(this.arrivesAdapter);

            this.viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RankedItem item = (RankedItem) arrivesAdapter.getItem(position);
                    Hashtable<String, Object> data = new Hashtable<>();
                    if (item != null) {
                        ItemGroup group = informationRequest.group;
                        if (group != null) {
                            LineItem line = group.findEntry(item.name.toUpperCase().trim());
                            if (line != null) {
                                // Replaces the fragment's own informationRequest with one for the
                                // tapped line but keeps the same stop group, so later getSubtitle
                                // and loadArrivals calls still refer to this stop.
                                informationRequest = new WorkspaceSection();
                                informationRequest.workspace = line;
                                informationRequest.enabled = false;
                                informationRequest.group = group;
                                // A case-insensitive containment test. If the line's start stop
                                // contains the arrival's destination, "2" is used with startStop;
                                // otherwise "1" with endStop.
                                if (line.startStop.trim().toUpperCase().contains(item.destination.toUpperCase().trim())) {
                                    // For example, startStop " Plaza Castilla " and destination
                                    // "plaza castilla" both become "PLAZA CASTILLA", so the label
                                    // gets "2" and "Plaza Castilla".
                                    informationRequest.info = new LabelInfo("2", line.startStop.trim(), line.number);
                                } else {
                                    informationRequest.info = new LabelInfo("1", line.endStop.trim(), line.number);
                                }
                                data.put("informationRequest", informationRequest);
                                ActionRequest message = new ActionRequest("showLineStops", data);
                                // Sent as a broadcast message; this fragment's list is left as it
                                // is.
                                AppUtils.broadcastMessage(getActivity(), message);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Expects viewHolder to exist, which setupContentView ensures before setupSwipeRefresh calls
     * this. attachToListView ties the floating button to list scrolling; the direction callbacks
     * here only log.
     */
    private void setupFabs() {
        if (this.viewHolder.refreshButton != null &&
                this.viewHolder.listView != null) {
            this.viewHolder.refreshButton.attachToListView(this.viewHolder.listView, new ScrollDirectionListener() {
                @Override
                public void onScrollDown() {
                    AppLog.logDebug("onScrollDown()");
                }

                @Override
                public void onScrollUp() {
                    AppLog.logDebug("onScrollUp()");
                }
            });

            // The button and the swipe gesture both go through refresh, so both count toward ad
            // pacing.
            this.viewHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                }
            });
        }
    }

    private void setupSwipeRefresh() {
        setupFabs();
        if (this.viewHolder != null && this.viewHolder.swipeRefresh != null) {
            // Swipe to refresh
            this.viewHolder.swipeRefresh.setColorSchemeResources(R.color.colorSecondary);
            this.viewHolder.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }
    }

    /**
     * Reloads first, then decides on an interstitial using the count from before this call. With
     * no ad dismissed yet, counts 0 and 1 show nothing, count 2 (the third refresh) shows one, 3
     * skips, 4 shows, and so on. After one dismissal adDismissCount is 1 and none are shown.
     * showInterstitialAd does nothing if no ad has loaded.
     */
    private void refresh() {
        loadArrivals();

        if (this.adDismissCount < 1 && this.refreshCount >= 2) {
            if (this.refreshCount % 2 == 0) {
                showInterstitialAd();
            }
        }

        this.refreshCount++;
    }

    private void setupMapButton() {
        if (this.viewHolder.mapButton != null) {
            this.viewHolder.mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLocationMap();
                }
            });
        }
    }

    /**
     * Sends the current request as a "showLocationStop" broadcast, but only while the activity is
     * neither finishing nor destroyed.
     */
    private void openLocationMap() {
        if (this.informationRequest != null && getActivity() != null) {
            if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
                Hashtable<String, Object> data = new Hashtable<>();
                data.put("informationRequest", this.informationRequest);
                ActionRequest message = new ActionRequest("showLocationStop", data);
                AppUtils.broadcastMessage(this.getActivity(), message);
            }
        }
    }

    /**
     * Does nothing until loadInterstitialAd has delivered an ad. interstitialAd goes back to null
     * on a load error and in onDestroy.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show(this.getActivity());
        }
    }

    // region Get

    @Override
    public String getSubtitle() {
        // For stopId 72 and label " Cibeles ", the text is the localized subtitle followed by " 72
        // Cibeles". Without a group it stays empty.
        String text = "";
        if (informationRequest != null) {
            if (informationRequest.group != null) {
                text = AppResources.getInstance().getStringByName("workspace_results_subtitle")
                        + " " + informationRequest.group.stopId
                        + " " + informationRequest.group.label.trim();
            }
        }
        return text;
    }

    @Override
    public String getTitle() {
        return AppResources.getInstance().getStringByName("workspace_results_title");
    }

    // endregion

    // region Set

    public void setInformationRequest(WorkspaceSection informationRequest) {
        // Reloads at once. loadArrivals reads viewHolder, so this needs setupContentView to have
        // run.
        this.informationRequest = informationRequest;
        loadArrivals();
    }

    // endregion

    @Override
    protected void setupAds() {
        // The banner is added here, while the interstitial is only preloaded; refresh decides when
        // to show it.
        addAdView("YOUR_BANNER_AD_UNIT_ID");
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        // A null request from ConsentManager means no interstitial is loaded, so interstitialAd
        // stays null and refresh never shows one.
        AdRequest adRequest = ConsentManager.createAdRequest(getActivity());
        if (adRequest != null) {
            InterstitialAd.load(getActivity(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(LOG_TAG, loadAdError.toString());
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d(LOG_TAG, "Ad dismissed fullscreen content.");
                            // A single dismissal is enough for refresh to stop showing
                            // interstitials.
                            adDismissCount++;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Clearing contentView makes updateList return early, and clearing viewHolder turns
        // showList and showNoResults into no-ops. This covers callbacks that arrive after
        // destruction.
        this.contentView = null;
        if (getActivity() != null) {
            ActivityBase activityBase = (ActivityBase) getActivity();
            activityBase.cancelToast();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
        this.arrivals = null;
        this.arrivesAdapter = null;
        this.viewHolder = null;
        super.onDestroy();
    }

    // region Errors

    private void showLoadError() {
        // Shown at the start of fetchArrivals, whenever the first source returned nothing or
        // failed, even if the second source then succeeds.
        ActivityBase activityBase = (ActivityBase) getActivity();
        activityBase.showToast(
                AppResources.getInstance().getStringByName("workspace_results_message_task_error"),
                Toast.LENGTH_SHORT);
    }

    // endregion

    public static FragmentStopArrives newInstance(WorkspaceSection informationRequest) {
        FragmentStopArrives fragment = new FragmentStopArrives();

        // Supply arguments as an argument.
        Bundle args = new Bundle();
        // Uses the same key that onCreate reads back.
        args.putSerializable("informationRequest", informationRequest);
        fragment.setArguments(args);

        return fragment;
    }
}
