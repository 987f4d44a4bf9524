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

import app.model.Schedule;
import app.navigation.AppResources;
import app.priribex.util.ViewTracker;
import app.holder.ScheduleHolder;

/**
 * 
 * ScheduleAdapter.java
 * este adaptador interviene en la 
 * generacion del listado de horarios para una direccion de una linea
 * 
 */
public class ScheduleAdapter extends BaseAdapter{

	//---------------------------------------------------------------
	//Items del adaptador
	private final ArrayList<Schedule> items;
	//Context actual
	private final Context context;
	//Layout id para este adaptador
	private final int layoutId;

	//---------------------------------------------------------------
	//constructores
	//---------------------------------------------------------------
	public ScheduleAdapter(Context pContext, int pLayoutId, ArrayList<Schedule> pItems){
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
		ScheduleHolder holder = new ScheduleHolder();
		View v = null;
		if(context != null){
			// The context must be an Activity because its inflater builds the row. A null context
			// yields no view.
			Activity a = (Activity)context;

			// The wrapper carries AbsListView.LayoutParams so the list accepts the row as its
			// child.
			v = createRootLayout();
			// With the wrapper as root, the inflated layout is attached to it and found through it
			// below.
			a.getLayoutInflater().inflate(layoutId, (ViewGroup)v);

			holder.title = v.findViewById(R.id.workspace_lines_schedule_title);
			holder.time = v.findViewById(R.id.workspace_lines_schedule_item_time);
			holder.frequency = v.findViewById(R.id.workspace_lines_schedule_item_frequency);

			// The holder is kept on the row so recycled rows reuse the lookups.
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
	 * define el contenido de la vista para un horario concreto
	 * 
	 */
	private void bindView(ScheduleHolder holder, int position){

		Schedule item = (Schedule)getItem(position);
		if(holder != null && item != null){
			holder.title.setText(item.dayType);
			// The text is built as label, start and end, e.g. "<label> 06:00 - 23:30". The label
			// is a localized string fetched by name.
			holder.time.setText(AppResources.getInstance().getStringByName("workspace_line_schedule_time") + " " + item.startTime + " - " +  item.stopTime);
			// Frequency reads label, range and suffix. For example, minimumFrequency 5 and
			// maximumFrequency 12 give "<label> 5 - 12 <suffix>".
			holder.frequency.setText(AppResources.getInstance().getStringByName("workspace_line_schedule_frequency") + " " + item.minimumFrequency + " - " + item.maximumFrequency + " " + AppResources.getInstance().getStringByName("workspace_line_schedule_frequency_suffix"));
			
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

		ScheduleHolder holder = (ScheduleHolder)convertView.getTag();
		if(holder != null){
			bindView(holder, position);
		}

		// This runs for every row, built or recycled.
		ViewTracker.trackView(position, convertView);

		return convertView;
	}
	//---------------------------------------------------------------
}
