/*
 * Shows a menu as a list of Download items inside the base menu layout, and passes the initial
 * position from newInstance on to the adapter. onCreate reads that position from the arguments
 * before the base class's onCreate runs. setupContentView inflates the layout and starts a
 * MenuLoader that receives the fragment. setupListView builds the adapter only once layoutView
 * exists. No ad unit is added.
 */
package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

import app.adapter.MenuAdapter;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.model.Download;
import app.navigation.AppResources;

import loader.MenuLoader;

import java.util.ArrayList;
import java.util.List;

public class FragmentMenu extends FragmentBase
{
	private static final long serialVersionUID = 8440115427231549769L;
	private MenuLoader menuLoader;

	public List<Download> items = new ArrayList<Download>();
	public MenuAdapter adapter;

	public AsyncListView listView;
	public View layoutView;

	/**
	 * The value stays -1 only when there are no arguments. With arguments, Bundle.getInt returns 0
	 * for a missing key, so a missing key gives 0.
	 */
	int initialPosition = -1;

    public static FragmentMenu newInstance(int initialPosition)
    {
    	FragmentMenu fragment = new FragmentMenu();
        Bundle args = new Bundle();
        args.putInt("menuInitialPosition", initialPosition);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	protected void setupAds()
	{
		// Deshabilitamos los anuncios en el menú.
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppLog.logDebug(getClass().getName() + " onCreate");

		Bundle args = getArguments();
		if (args != null) initialPosition = args.getInt("menuInitialPosition");

		if (savedInstanceState == null) savedInstanceState = new Bundle();
		// The menu uses its own base layout, workspace_base_menu, rather than the
		// workspace_base_content layout of the other fragments.
		savedInstanceState.putInt("layoutResId", R.layout.workspace_base_menu);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// items is left as it is. Only the views and the adapter are dropped before super.onDestroy.
		layoutView = null;
		listView = null;
		adapter = null;
		super.onDestroy();
	}

	@Override
	public String getTitle()
	{
		return AppResources.getInstance().getStringByName("workspace_menu_title");
	}

    @Override
    public String getSubtitle()
    {
        return AppResources.getInstance().getStringByName("workspace_menu_subtitle");
    }

	@Override
	protected void setupContentView()
	{
		layoutView = inflater.inflate(R.layout.workspace_menu, null);

		// The container id matches the menu base layout set in onCreate. With a different layout
		// it would be null, and nothing would be added or loaded.
		RelativeLayout container = rootView.findViewById(R.id.workspace_base_menu_components);

		if ((layoutView != null) && (container != null))
		{
			container.addView(layoutView);
			loadMenu();
		}
	}

	public void setupListView()
	{
		if (layoutView != null)
		{
			listView = layoutView.findViewById(R.id.workspace_menu_listview);
			if (listView != null)
			{
				// The adapter is rebuilt on every call, over the current items list and
				// initialPosition.
				adapter = new MenuAdapter(getActivity(), R.layout.workspace_menu_item, items, initialPosition);

				listView.setAdapter(adapter);
				listView.setFastScrollEnabled(true);
			}
		}
	}

	private void loadMenu()
	{
		menuLoader = new MenuLoader(this);
		// The loader gets the fragment itself and runs through executeParallel with an empty
		// argument array.
		AppUtils.executeParallel(menuLoader, new String[0]);
	}

}
