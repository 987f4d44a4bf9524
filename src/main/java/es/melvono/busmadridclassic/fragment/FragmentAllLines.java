package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.foound.widget.AmazingListView;

import es.melvono.busmadridclassic.apk.R;

import java.util.Hashtable;

import app.adapter.SectionLinesAdapter;
import data.StopsData;
import app.model.ActionRequest;
import app.model.LineItem;
import app.model.WorkspaceSection;
import app.navigation.AppResources;
import task.AllLinesLoadTask;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;

/*
 *	A fragment that lists all the lines
 */
public class FragmentAllLines extends FragmentBase {

	private static final long serialVersionUID = -2461157670086378543L;
	
	//Variables of class
	public StopsData lines;
	
	//UI component of class
	public View allLinesView;
	public AmazingListView listView;
	public SectionLinesAdapter adapter;
	
	//Calls 
	private AllLinesLoadTask loadTask;
	
	@Override
	public String getSubtitle() {
		return AppResources.getInstance().getStringByName("workspace_alllines_subtitle");
	}
	
	@Override
	public String getTitle() {
		return AppResources.getInstance().getStringByName("workspace_lines_title");
	}

    @Override
    protected void setupAds() {
        addAdView("YOUR_ALL_LINES_AD_UNIT_ID");
    }


	@Override
	protected void setupContentView() {

		// Inflated with no parent, and attached to the base content container just below.
		allLinesView = inflater.inflate(R.layout.workspace_alllines, null);

		//Add input view to content
		RelativeLayout contentDynamic = rootView.findViewById(R.id.workspace_base_content_components);

		if ((allLinesView != null)&&(contentDynamic!=null)) {
			contentDynamic.addView(allLinesView);
			
			// Loading starts only after the layout is attached, because setupListView finds the
			// list inside allLinesView.
			loadLines();
		}
	}
	
	/*
	 * loadLines
	 * Starts the task that loads all the lines
	 */
	private void loadLines() {

        loadTask = new AllLinesLoadTask(this);
        // An empty argument array is passed, and the task takes its input from this fragment.
        AppUtils.executeParallel(loadTask, new String[0]);
	}
	
	
	/*
	 * setupListView
	 * Shows the loaded lines in a sectioned list
	 */
	public void setupListView() {
		
		if (this.allLinesView!=null) {
			
			this.listView = this.allLinesView.findViewById(R.id.workspace_alllines_listview);
			
			if (this.listView!=null) {
				// The adapter is built from lines as it stands when this runs, so lines has to be
				// set first.
				this.adapter = new SectionLinesAdapter(this.getActivity(), R.layout.workspace_alllines_item, this.lines);
				
			 	LayoutInflater inflater = LayoutInflater.from(this.getActivity());
			    // false only borrows the list's layout params without attaching the header. The
			    // list pins the header itself.
			    View header = inflater.inflate(R.layout.workspace_alllines_item_header, listView, false);
			    listView.setPinnedHeaderView(header);
				
				listView.setAdapter(this.adapter);
				listView.setFastScrollEnabled(true);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View currentView,int position, long id) {


						LineItem item = FragmentAllLines.this.adapter.getItem(position);
						
						// A null item is skipped, so nothing is broadcast.
						if (item!=null) {


							//Create a information request
							Hashtable<String, Object> parameters = new Hashtable<String, Object>();
							
							//Store item on hashtable
							FragmentAllLines.this.informationRequest = new WorkspaceSection();
							
							// The new request is also kept in this fragment's informationRequest
							// field, replacing the previous one.
							FragmentAllLines.this.informationRequest.workspace = item;
							FragmentAllLines.this.informationRequest.type = item.type;
							FragmentAllLines.this.informationRequest.enabled=Boolean.TRUE;
							
							parameters.put("informationRequest", FragmentAllLines.this.informationRequest);
							
							// The action name must match the receiver that handles it, and the
							// request is sent under the "informationRequest" key.
							ActionRequest actionRequest = new ActionRequest("showLineDirections",parameters);			
							
							//Launch broadcast to request to show the line directions
							AppUtils.broadcastMessage(FragmentAllLines.this.getActivity(), actionRequest);
						}
					}
				});				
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
        // References are dropped before the base teardown in super.onDestroy().
        allLinesView = null;
        listView=null;
        lines=null;
        adapter=null;
        super.onDestroy();

    }
}
