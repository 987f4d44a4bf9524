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

import app.model.LineItem;
import app.priribex.util.ViewTracker;
import app.holder.LineHolder;

/**
 * 
 * LinesAdapter.java
 * este adaptador interviene en la 
 * generacion del listado de lineas
 * 
 */
public class LinesAdapter extends BaseAdapter{

	//Items del adaptador
	private final ArrayList<LineItem> items;
	//Context actual
	private final Context context;
	//Layout id para este adaptador
	private final int layoutId;

	//---------------------------------------------------------------
	//constructores
	//---------------------------------------------------------------
	public LinesAdapter(Context pContext, int pLayoutId, ArrayList<LineItem> pItems){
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
		LineHolder holder = new LineHolder();
		View v = null;
		if(context != null){
			// The context must be an Activity because its inflater is used. A null context leaves
			// the row view null.
			Activity a = (Activity)context;


			// Each row is wrapped in a horizontal LinearLayout that carries
			// AbsListView.LayoutParams, so the list accepts the row whatever root the layout file
			// declares.
			v = createRootLayout();
			// Passing the wrapper as root attaches the inflated layout to it, so the lookups below
			// search inside the wrapper.
			a.getLayoutInflater().inflate(layoutId, (ViewGroup)v);

			holder.label = v.findViewById(R.id.workspace_lines_item_lineLabel);
			holder.to = v.findViewById(R.id.workspace_lines_item_lineTo);
			holder.from = v.findViewById(R.id.workspace_lines_item_lineFrom);

			// The holder is stored on the row so a recycled row is rebound without repeating the
			// lookups.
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
	 * define el contenido de la vista para una linea concreta
	 * 
	 */
	private void bindView(LineHolder holder, int position){

		LineItem item = (LineItem)getItem(position);
		if(holder != null && item != null){
			holder.label.setText(item.label);
			holder.from.setText(item.from);
			holder.to.setText(item.to);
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
		// The list asks only for positions below getCount, so get receives valid indexes.
		return items != null ? items.get(position) : null;
	}

	/**
	 * getItemId
	 * obtiene el id de un item de una posicion determinada
	 */
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list contents change.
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

		LineHolder holder = (LineHolder)convertView.getTag();
		if(holder != null){
			bindView(holder, position);
		}

		// This runs for every row, whether it was just built or recycled.
		ViewTracker.trackView(position, convertView);

		return convertView;
	}
	//---------------------------------------------------------------
}
