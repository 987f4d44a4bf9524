/*
 * Shared base for the line-stops information screens. It supplies the title, the ad unit and a
 * subtitle built from informationRequest's workspace and info values. Its onCreate passes the base
 * content layout to FragmentBase and reads informationRequest from the arguments. Subclasses must
 * supply setRequest to react to a new request.
 */
package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;

import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.priribex.util.AppLog;

import es.melvono.busmadridclassic.apk.R;

public abstract class FragmentLineStopsInformationBase extends FragmentBase
{
    private static final long serialVersionUID = 6647304508404184686L;

    @Override
    public String getSubtitle()
    {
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

    /**
     * Each subclass decides what a new request triggers; the offline one stores it and reloads the
     * schedules.
     */
    public abstract void setRequest(WorkspaceSection request);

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
}
