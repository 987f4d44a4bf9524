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

import app.model.LabelInfo;
import app.priribex.util.ViewTracker;
import app.holder.DirectionHolder;

/**
 * 
 * DirectionsAdapter.java
 * este adaptador interviene en la 
 * generacion del listado de direcciones para una linea
 * 
 */
public class DirectionsAdapter extends BaseAdapter{

	//Items del adaptador
	private final ArrayList<LabelInfo> items;
	//Context actual
	private final Context context;
	//Layout id para este adaptador
	private final int layoutId;

	//---------------------------------------------------------------
	//constructores
	//---------------------------------------------------------------
	public DirectionsAdapter(Context pContext, int pLayoutId, ArrayList<LabelInfo> pItems){
		// The list is kept by reference. A null list shows as empty.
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
		DirectionHolder holder = new DirectionHolder();
		View v = null;
		if(context != null){
			// The context must be an Activity for its inflater. A null context leaves the view
			// null.
			Activity a = (Activity)context;


			// A horizontal wrapper with AbsListView.LayoutParams lets the list accept the row
			// regardless of the layout file's root.
			v = createRootLayout();
			a.getLayoutInflater().inflate(layoutId, (ViewGroup)v);

			holder.icon = v.findViewById(R.id.workspace_directions_item_icon);
			holder.label = v.findViewById(R.id.workspace_directions_item_directionLabel);

			// The holder rides on the row so recycled rows skip the lookups.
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
	 * define el contenido de la vista para una direccion concreta
	 * 
	 */
	private void bindView(DirectionHolder holder, int position){

		// Label and icon are both rewritten on every bind, because a recycled row keeps what its
		// previous position showed. Only position 0 gets the distinct icon.
		LabelInfo item = (LabelInfo)getItem(position);
		if(holder != null && items != null){
			holder.label.setText(item.value);
			//el primer item lleva un icono distinto al resto
			holder.icon.setImageResource(position == 0 ? R.drawable.ic_direction_first : R.drawable.ic_direction_other);
		}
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
		// Ids are positions and are not stable across list changes.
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

		DirectionHolder holder = (DirectionHolder)convertView.getTag();
		if(holder != null){
			bindView(holder, position);
		}

		// This runs for every row, built or recycled.
		ViewTracker.trackView(position, convertView);

		return convertView;
	}
	//---------------------------------------------------------------
}
