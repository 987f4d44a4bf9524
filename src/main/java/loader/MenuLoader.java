package loader;

import android.os.AsyncTask;

import java.util.List;

import app.model.Download;
import app.navigation.AppResources;
import es.melvono.busmadridclassic.fragment.FragmentMenu;

/**
 * Loads the drawer menu rows (parsed from raw/menu by AppResources) into FragmentMenu.items and
 * then lets the fragment build its list.
 */
public class MenuLoader extends AsyncTask<String, Void, List<Download>> {

	private final FragmentMenu fragment;

	public MenuLoader(FragmentMenu fragment) {
		this.fragment = fragment;
	}

	@Override
	protected List<Download> doInBackground(String... params) {
		return AppResources.getInstance().getMenuEntries();
	}

	@Override
	protected void onPostExecute(List<Download> menu) {
		fragment.items.clear();
		if (menu != null) {
			fragment.items.addAll(menu);
		}
		fragment.setupListView();
	}
}
