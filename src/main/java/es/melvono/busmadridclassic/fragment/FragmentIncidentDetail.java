/*
 * Shows one alert record's title, date or date range, category, description and an optional link
 * inside the shared base-content layout. The record arrives either through the newInstance
 * arguments, which onCreate reads back, or later through setIncident. setupContentView inflates
 * the detail layout into the base container. initViews then collects its text views into an
 * IncidentViewHolder, and bindIncidentData hides the spinner and fills the views. setIncident
 * re-runs initViews, so it only updates the screen once contentView exists.
 */
package es.melvono.busmadridclassic.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.model.AlertRecord;
import app.navigation.AppResources;
import app.priribex.util.AppLog;

import viewholder.IncidentViewHolder;

public class FragmentIncidentDetail extends FragmentBase {

    private static final long serialVersionUID = -5860735648421213194L;

    /**
     * Root View
     */
    public View contentView;

    /**
     * Data Model
     */
    public AlertRecord incident;

    /**
     * UI components
     */
    public ProgressBar progressBar;
    // UI components

    private IncidentViewHolder viewHolder;

    /**
     * The incident travels in the arguments under "informationIncident", the same key onCreate reads
     * back; renaming one breaks the other.
     */
    public static FragmentIncidentDetail newInstance (AlertRecord incident){


        FragmentIncidentDetail fragment = new FragmentIncidentDetail();
        Bundle args = new Bundle();
        args.putSerializable("informationIncident",incident);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return AppResources.getInstance().getStringByName("workspace_incident_detail_title");
    }



    @Override
    public String getSubtitle() {
        return AppResources.getInstance().getStringByName("workspace_incident_detail_subtitle");
    }


    @Override
    protected void setupAds() {
    	addAdView("ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    protected void setupContentView() {

        // Bind View Components
        progressBar = rootView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_base_content_components_progressBar);
        // The spinner is shown until bindIncidentData hides it. If the layout cannot be attached,
        // it stays visible.
        progressBar.setVisibility(View.VISIBLE);

        //We load the content dynamically
        contentView = inflater.inflate(es.melvono.busmadridclassic.apk.R.layout.workspace_incident_detail, null);
        RelativeLayout container = rootView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_base_content_components);
        if (contentView != null && container != null) {
            container.addView(contentView);
            // Views are looked up and bound only after the inflated layout is attached to the base
            // container.
            initViews();
        }
    }


    public void initViews(){

        if( contentView != null){

            viewHolder = new IncidentViewHolder();

            viewHolder.title   =   contentView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_incident_detail_title);
            viewHolder.date    =   contentView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_incident_detail_date);
            viewHolder.category  =  contentView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_incident_detail_category);
            viewHolder.description =  contentView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_incident_detail_description);
            viewHolder.link = contentView.findViewById(es.melvono.busmadridclassic.apk.R.id.workspace_incident_detail_link);

            // Stores the holder on the root view as its tag.
            contentView.setTag(viewHolder);

            bindIncidentData();
        }
    }

    private void bindIncidentData() {

        // Day and month are zero-padded to two digits each, followed by the four-digit year.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        // Nothing runs without a progress bar. The spinner is hidden before the data checks, so a
        // null incident leaves empty views with no spinner.
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
            if(viewHolder != null && incident != null) {

                viewHolder.title.setText(incident.title);
                Date date = incident.date;
                Date startDate = incident.startDate;
                Date endDate = incident.endDate;
                // A range "start - end" is shown only when both bounds exist. Otherwise the single
                // date is shown, or blank text if that is missing too.
                if(startDate == null || startDate.equals("") || endDate == null || endDate.equals("")) {
                    if(date == null || date.equals(""))
                        viewHolder.date.setText("");
                    else {
                        viewHolder.date.setText(formatter.format(date));
                    }
                }else {
                    String startText = formatter.format(startDate);
                    String endText = formatter.format(endDate);
                    viewHolder.date.setText(startText + " - " + endText);

                }
                if(incident.category == null || incident.category.equals("")){
                    viewHolder.category.setText("");
                }else{
                    // Prefixes the category with the "incident_category" string and a space.
                    viewHolder.category.setText(AppResources.getInstance().getStringByName("incident_category") + " " + incident.category);
                }
                if(incident.description == null || incident.description.equals("")){
                    viewHolder.description.setText("");
                }else{
                    viewHolder.description.setText(incident.description);
                }
                // The link row appears only when a non-empty URL exists.
                if(incident.url == null || incident.url.equals("")){
                    viewHolder.link.setVisibility(View.GONE);
                }else{
                    viewHolder.link.setVisibility(View.VISIBLE);
                    viewHolder.link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // incident.url is read when the link is tapped, so the tap opens
                            // whatever record the field holds at that moment.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(incident.url));
                            getActivity().startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Before the layout exists, initViews returns at once and the record is bound later by
     * setupContentView, unless onCreate first replaces it from the arguments.
     */
    public void setIncident(AlertRecord incident) {

        this.incident = incident;
        initViews();
    }

    /**
     * A null bundle is replaced so that layoutResId can be stored before super.onCreate. When there are
     * no arguments, incident keeps its current value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppLog.logDebug(getClass().getName() + " onCreate");
        if (savedInstanceState == null)
            savedInstanceState = new Bundle();
        savedInstanceState.putInt("layoutResId", es.melvono.busmadridclassic.apk.R.layout.workspace_base_content);

        Bundle savedInformation = getArguments();

        if(savedInformation != null) {
            // The key must match the "informationIncident" key used in newInstance.
            incident = (AlertRecord)savedInformation.getSerializable("informationIncident");

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // viewHolder is kept, but with contentView cleared, a later setIncident only stores the
        // record.
        contentView = null;
        incident = null;
        progressBar = null;
        super.onDestroy();
    }
}
