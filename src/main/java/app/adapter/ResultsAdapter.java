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

import app.model.RankedItem;
import app.priribex.util.ViewTracker;
import app.holder.ResultHolder;

/**
 * 
 * ResultsAdapter.java
 * este adaptador interviene en la 
 * generacion del listado de resultados
 * 
 */
public class ResultsAdapter extends BaseAdapter{

	//---------------------------------------------------------------
	//Items del adaptador
	private final ArrayList<RankedItem> items;
	//Context actual
	private final Context context;
	//Layout id para este adaptador
	private final int layoutId;
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	//constructores
	//---------------------------------------------------------------
	public ResultsAdapter(Context pContext, int pLayoutId, ArrayList<RankedItem> pItems){
		// The list is kept by reference, and a null list counts as empty.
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
		ResultHolder holder = new ResultHolder();
		View v = null;
		if(context != null){
			// The context must be an Activity for its inflater. A null context yields no view.
			Activity a = (Activity)context;

			v = createRootLayout();
			// The inflated layout is attached to the horizontal wrapper, and the lookups below
			// search inside it.
			a.getLayoutInflater().inflate(layoutId, (ViewGroup)v);

			holder.label = v.findViewById(R.id.workspace_results_item_lineLabel);
			holder.destination = v.findViewById(R.id.workspace_results_item_lineDestination);
			holder.distance = v.findViewById(R.id.workspace_results_item_lineDistanceLeft);
			holder.timeLeft = v.findViewById(R.id.workspace_results_item_lineTimeLeft);

			// The holder is kept on the row so recycled rows reuse the four lookups.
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
	 * define el contenido de la vista para un resultado concreto
	 * 
	 */
	private void bindView(ResultHolder holder, int position){

		RankedItem item = (RankedItem)getItem(position);
		if(holder != null && item != null){
			holder.label.setText(item.name);
			holder.destination.setText(item.destination);
			
			// The distance column shows the distance field, or "-" when it is null or empty.
			String distanceText = "-";
			
			if(item.distance != null && !item.distance.equals("")){
				distanceText = item.distance; 
			}
			holder.distance.setText(distanceText);
			
			
			// order must be non-null. "0" is shown as ">>", and any other value as is, e.g. "4"
			// stays "4".
			boolean timeEqualsZero = item.order.equals("0");
			holder.timeLeft.setText(timeEqualsZero ? ">>" : item.order);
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
		// Ids are positions, not stable across list changes.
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

		ResultHolder holder = (ResultHolder)convertView.getTag();
		if(holder != null){
			bindView(holder, position);
		}

		// This runs for every row, built or recycled.
		ViewTracker.trackView(position, convertView);

		return convertView;
	}
	//---------------------------------------------------------------
}
