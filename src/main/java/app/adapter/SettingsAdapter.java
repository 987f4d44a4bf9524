package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import es.melvono.busmadridclassic.apk.R;

import java.util.ArrayList;

import app.model.Notice;
import app.navigation.WorkspaceSettings;
import app.priribex.util.ViewTracker;
import app.holder.SettingsHolder;

/**
 * 
 * SettingsAdapter.java
 * este adaptador interviene en la 
 * generacion del listado de opciones de workspace para el usuario
 * 
 */
public class SettingsAdapter extends BaseAdapter{

	//Items del adaptador
	private final ArrayList<Notice> items;
	//Context actual
	private final Context context;
	//Layout id para este adaptador
	private final int layoutId;

	//---------------------------------------------------------------
	//constructores
	//---------------------------------------------------------------
	public SettingsAdapter(Context pContext, int pLayoutId, ArrayList<Notice> pItems){
		// The list is kept by reference. A null list shows as empty, but findSelectedPosition
		// requires it non-null.
		this.items = pItems;
		this.context = pContext;
		this.layoutId = pLayoutId;
	}
	//---------------------------------------------------------------
	

	//---------------------------------------------------------------
	//metodos del adaptador
	//---------------------------------------------------------------
	
	/**
	 * build view
	 * construye la vista para el row
	 */
	private View buildView(){
		SettingsHolder holder = new SettingsHolder();
		View v = null;
		if(context != null){
			// The context must be an Activity because its inflater builds the row. A null context
			// leaves the view null.
			Activity a = (Activity)context;


			v = createRootLayout();
			// The layout is attached to a wrapper carrying AbsListView.LayoutParams, so the list
			// accepts it.
			a.getLayoutInflater().inflate(layoutId, (ViewGroup)v);

			holder.label = v.findViewById(R.id.workspace_settings_item_Label);

			// Storing the holder lets recycled rows skip the lookup.
			v.setTag(holder);
		}

		return v;
	}
	private ViewGroup createRootLayout(){
		LinearLayout lnRoot = new LinearLayout(context);
		lnRoot.setOrientation(LinearLayout.HORIZONTAL);
		lnRoot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		return lnRoot;
	}
	
	
	/**
	 * bindView
	 * define el contenido de la vista para una opcion concreta
	 * 
	 */
	private void bindView(SettingsHolder holder, int position){

		Notice item = (Notice)getItem(position);
		if(holder != null && items != null){
			holder.label.setText(item.label);
		}
	}
	
	
	/**
	 * findSelectedPosition
	 * encuentra una posicion seleccionada para el workspace
	 */
	public int findSelectedPosition(){
		// This returns the index of the first item whose count equals the initial workspace, or 0
		// when none matches or the list is empty. For example, counts 3, 1, 2 with workspace 1
		// give 1, and with workspace 5 give 0.
		int workspace = WorkspaceSettings.getInitialWorkspace();
		int i = 0;
		int selectedPosition = 0;
		
		for(i=0; i < items.size(); i++){
			if(items.get(i).id == workspace){
				selectedPosition = i;
				break;
			}
		}
		
		return selectedPosition;
	}

	/**
	 * getCount
	 * obtiene la cantidad de items en la lista
	 */
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * getItem
	 * obtiene el item de una posicion determinada
	 */
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	/**
	 * getItemId
	 * obtiene el id de un item de una posicion determinada
	 */
	public long getItemId(int position) {
		// Ids are positions and change when the list changes.
		return position;
	}

	/**
	 * getView
	 * obtiene la vista para un item en concreto en una posicion
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = buildView();
		}

		SettingsHolder holder = (SettingsHolder)convertView.getTag();
		if(holder != null){
			bindView(holder, position);
		}

		// This runs for every row, built or recycled.
		ViewTracker.trackView(position, convertView);

		return convertView;
	}
	//---------------------------------------------------------------
}
