/*
 * Shows the schedule list for a line in the offline variant of the line-stops information screen.
 * setupContentView attaches the layout, keeps the schedule list view in a ScheduleViews holder and
 * starts an InformationLoader; setRequest runs the same load for a new request. populateList wraps
 * the current schedules in a new ScheduleAdapter with fast scroll enabled. onDestroy drops the
 * views, the list and the adapter.
 */
package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.adapter.ScheduleAdapter;
import loader.InformationLoader;
import app.model.Schedule;
import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import view.ScheduleViews;

import es.melvono.busmadridclassic.apk.R;

import java.util.ArrayList;

/**
 * Fragment that shows the list of schedules for a selected line when offline
 */
public class FragmentLineStopsInformationOffline extends FragmentLineStopsInformationBase
{
    private static final long serialVersionUID = 6647304508404184686L;

    /**
     * Replaced by each loadSchedules call; earlier loaders are no longer referenced here.
     */
    protected InformationLoader informationTask;

    public View contentView;
    private ScheduleViews scheduleViews;

    /**
     * Starts empty and is nulled in onDestroy; populateList draws whatever it holds at that
     * moment.
     */
    public ArrayList<Schedule> schedules=new ArrayList<Schedule>();

    public ScheduleAdapter adapter;

    private void loadSchedules()
    {
        // The loader receives this fragment, and a new one is made for every load.
        informationTask=new InformationLoader(this);

        AppUtils.executeParallel(informationTask, new String[0]);
    }

    /**
     * Method used to instantiate the fragment for the Line Stops Information when is offline.
     * @param request the section request
     * @return a fragment
     */
    public static FragmentLineStopsInformationOffline newInstance(WorkspaceSection request)
    {
        FragmentLineStopsInformationOffline informationOffline = new FragmentLineStopsInformationOffline();
        Bundle args = new Bundle();
        args.putSerializable("informationRequest", request);
        informationOffline.setArguments(args);
        return informationOffline;
    }

    @Override
    public String getSubtitle()
    {
        // Same rule as the base class: the subtitle is empty unless the request, info and
        // workspace are all set.
        if(informationRequest!=null && informationRequest.info!=null && informationRequest.workspace!=null)
        {
            return AppResources.getInstance().getStringByName("workspace_stops_subtitle")+" "+informationRequest.workspace.value.trim()+" - "+informationRequest.info.value.trim();
        }

        return "";
    }

    @Override
    public String getTitle()
    {
        return AppResources.getInstance().getStringByName("workspace_line_stops_information_title");
    }

    @Override
    protected void setupAds()
    {
        addAdView("YOUR_AD_UNIT_ID_LINE_STOPS");
    }

    @Override
    public void setRequest(WorkspaceSection request)
    {
        // The reload draws through scheduleViews, so setupContentView must already have run.
        this.informationRequest=request;

        loadSchedules();
    }

    @Override
    protected void setupContentView() {
        contentView = inflater.inflate(R.layout.workspace_line_stops_information_offline, null);

        RelativeLayout layout = rootView.findViewById(R.id.workspace_base_content_components);

        if(contentView!=null && layout!=null)
        {
            layout.addView(contentView);

            scheduleViews=new ScheduleViews();
            // The list is found through layout after contentView has been added to it.
            scheduleViews.listView = layout.findViewById(R.id.workspace_line_stops_information_schedules);

            contentView.setTag(scheduleViews);

            loadSchedules();
        }
    }

    /**
     * Method used to show the list of schedules
     */
    public void populateList()
    {
        // contentView is checked first. onDestroy nulls both it and scheduleViews, so the short-circuit
        // keeps scheduleViews from being used after onDestroy.
        if(contentView!=null && scheduleViews.listView!=null)
        {
            // A new adapter per call replaces the previous rows.
            adapter=new ScheduleAdapter(getActivity(), R.layout.workspace_line_stop_schedule_item, schedules);

            scheduleViews.listView.setAdapter(adapter);
            scheduleViews.listView.setFastScrollEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppLog.logDebug(getClass().getName() + " onCreate");

        if (savedInstanceState == null)
        {
            savedInstanceState = new Bundle();
        }

        // layoutResId is always written into the bundle passed to super.onCreate, using a fresh Bundle
        // if none was given.
        savedInstanceState.putInt("layoutResId",R.layout.workspace_base_content);

        Bundle bundle=getArguments();

        if(bundle!=null)
        {
            informationRequest=(WorkspaceSection) bundle.getSerializable("informationRequest");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // Nulling contentView first matters because populateList tests it before touching
        // scheduleViews.
        contentView = null;
        scheduleViews = null;
        schedules = null;
        adapter = null;

        super.onDestroy();
    }
}
