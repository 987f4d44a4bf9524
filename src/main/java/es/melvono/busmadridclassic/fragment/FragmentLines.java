/*
 * Lists bus lines in a list view inside the base content layout. When a line is tapped, it
 * broadcasts a "showLineDirections" action carrying a request for that line. onCreate reads the
 * request from the arguments before the base class's onCreate runs. setupContentView inflates the
 * layout and starts a LineLoader, which receives the fragment itself. setupListView binds an
 * adapter over the public lines list and acts only once layoutView exists. The request's type
 * picks the ad unit, and onDestroy drops the views, the adapter and the list.
 */
package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

import app.adapter.LinesAdapter;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.model.ActionRequest;
import app.model.LineItem;
import app.model.WorkspaceSection;
import app.navigation.AppResources;

import loader.LineLoader;

import java.util.ArrayList;
import java.util.Hashtable;

public class FragmentLines extends FragmentBase
{

	private static final long serialVersionUID = -137776403596381455L;

	public ArrayList<LineItem> lines = new ArrayList<LineItem>();
	public LinesAdapter adapter;

	public AsyncListView listView;
	public View layoutView;

	@Override
	protected void setupAds()
	{
		// This default unit is used when type is null or matches none of the codes below. Only
		// exact string matches count, and the first match in order wins.
		String adUnitId = "ca-app-pub-0000000000000000/0000000007";
		if (informationRequest.type != null)
		{
			if (informationRequest.type.equals("110"))
				adUnitId = "ca-app-pub-0000000000000000/0000000002";
			else if (informationRequest.type.equals("320"))
				adUnitId = "ca-app-pub-0000000000000000/0000000003";
			else if (informationRequest.type.equals("***"))
				adUnitId = "ca-app-pub-0000000000000000/0000000004";
			else if (informationRequest.type.equals("+++"))
				adUnitId = "ca-app-pub-0000000000000000/0000000005";
			else if (informationRequest.type.equals("---"))
				adUnitId = "ca-app-pub-0000000000000000/0000000006";
		}
		addAdView(adUnitId);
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
		// The caller must put the request into the arguments under "informationRequest" for it to
		// be picked up here.
		if (args != null) informationRequest = (WorkspaceSection) args.getSerializable("informationRequest");

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// lines becomes null here, so anything that fills it after onDestroy has to check for null first.
		layoutView = null;
		listView = null;
		lines = null;
		adapter = null;
		super.onDestroy();
	}

	@Override
	public String getTitle()
	{
		return AppResources.getInstance().getStringByName("workspace_lines_title");
	}

    @Override
    public String getSubtitle()
    {
        return (informationRequest != null) ? informationRequest.getSubtitle() : "";
    }

	@Override
	protected void setupContentView()
	{
		layoutView = inflater.inflate(R.layout.workspace_lines, null);

		RelativeLayout container = rootView.findViewById(R.id.workspace_base_content_components);

		if ((layoutView != null) && (container != null))
		{
			container.addView(layoutView);
			// Loading starts only after the layout is attached to the container, so the list view
			// can be found by the time setupListView runs.
			loadLines();
		}
	}

	public void setupListView()
	{
		if (layoutView != null)
		{
			listView = layoutView.findViewById(R.id.workspace_lines_listview);
			if (listView != null)
			{
				// A new adapter is built over the current lines list on every call, with the item
				// layout workspace_lines_item.
				adapter = new LinesAdapter(getActivity(), R.layout.workspace_lines_item, lines);

				listView.setAdapter(adapter);
				listView.setFastScrollEnabled(true);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// The item is taken from the adapter rather than from lines, using the
						// tapped position.
						LineItem line = (LineItem) adapter.getItem(position);
						if (line != null)
						{
							Hashtable<String, Object> parameters = new Hashtable<String, Object>();

							// A new request for the tapped line, with type set to the line code
							// and enabled false. It is a local one: the fragment keeps its own
							// request, whose type tells RootViewController which section is shown.
							WorkspaceSection informationRequest = new WorkspaceSection();
							informationRequest.workspace = line;
							informationRequest.type = line.code;
							informationRequest.enabled= false;

							parameters.put("informationRequest", informationRequest);

							// The action name together with the parameter key "informationRequest"
							// is what a receiver of this broadcast has to match.
							ActionRequest action = new ActionRequest("showLineDirections", parameters);
							AppUtils.broadcastMessage(getActivity(), action);
						}
					}
				});
			}
		}
	}

	private LineLoader lineLoader;

	private void loadLines()
	{
		// The loader gets the fragment itself, and the reference is kept in lineLoader. It runs
		// through executeParallel with an empty argument array, so it needs no input beyond the
		// fragment.
		lineLoader = new LineLoader(this);
		AppUtils.executeParallel(lineLoader, new String[0]);
	}

}
