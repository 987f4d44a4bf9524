/*
 * Supplies the rows of a stop list to an Android list view. getView reuses a recycled row or has
 * buildView make one, wrapping the inflated layout in a horizontal LinearLayout and caching its
 * child views in a StopHolder stored as the row's tag. bindView then fills number, name, address
 * and lines text from the ItemGroup at that position and sets the favorite icon and its click
 * handling through FavoriteStops. The context must be an Activity, and an ActivityBase for the
 * toast, since both casts are made on it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FavoriteStopDetailDialog;

import java.util.ArrayList;

import app.model.ItemGroup;
import app.navigation.AppResources;
import app.navigation.FavoriteStops;
import app.priribex.util.ViewTracker;
import app.holder.StopHolder;

/**
 * 
 * StopsAdapter.java
 * este adaptador interviene en la 
 * generacion del listado de paradas
 * 
 */
public class StopsAdapter extends BaseAdapter{

	//Items del adaptador
	private final ArrayList<ItemGroup> items;
	//Context actual
	private final Context context;
	//Layout id para este adaptador
	private final int layoutId;

	//---------------------------------------------------------------
	//constructores
	//---------------------------------------------------------------
	public StopsAdapter(Context pContext, int pLayoutId, ArrayList<ItemGroup> pItems){
		// Only the reference is kept, so getCount and getItem read the caller's list as it is at
		// each call.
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
		StopHolder holder = new StopHolder();
		View v = null;
		if(context != null){
			// The cast makes an Activity context a precondition, because the Activity's layout
			// inflater is used.
			Activity a = (Activity)context;


			v = createRootLayout();
			// Passing the wrapper as root attaches the inflated layout to it, so the lookups below
			// search inside the wrapper.
			a.getLayoutInflater().inflate(layoutId, (ViewGroup)v);

			holder.number = v.findViewById(R.id.workspace_stops_item_number);
			holder.name = v.findViewById(R.id.workspace_stops_item_name);
			holder.address = v.findViewById(R.id.workspace_stops_item_address);
			holder.favoriteIcon = v.findViewById(R.id.workspace_stops_item_iconFavorite);
			holder.favoriteContainer = v.findViewById(R.id.workspace_stops_item_iconFavorite_container);
			holder.lines = v.findViewById(R.id.workspace_stops_item_lines);

			// The holder in the tag lets a recycled row skip the findViewById lookups.
			v.setTag(holder);
		}

		return v;
	}
	private ViewGroup createRootLayout(){
		LinearLayout lnRoot = new LinearLayout(context);
		lnRoot.setOrientation(LinearLayout.HORIZONTAL);
		// AbsListView.LayoutParams is used because the row becomes a direct child of the list
		// view.
		lnRoot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		return lnRoot;
	}
	
	
	/**
	 * bindView
	 * define el contenido de la vista para una parada concreta
	 * 
	 */
	private void bindView(final StopHolder holder, int position){

		final ItemGroup group = (ItemGroup)getItem(position);
		if(holder != null && group != null){
			holder.number.setText(String.valueOf(group.stopId));
			holder.name.setText(group.label);
			holder.address.setText(group.address);
			// A tagless group clears the lines text, so a recycled row does not keep the previous
			// stop's lines.
			if(!group.isTagless()){
				holder.lines.setText(AppResources.getInstance().getStringByName("workspace_stops_subtitle_lines") + " " + group.getNames());
			}else{
				holder.lines.setText("");
			}

			//asigna el icono y click respectivo
			if(FavoriteStops.contains(String.valueOf(group.stopId))){
				holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_on);
			}else{
				holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_off);
			}
			// A new listener is set on every bind so that it captures this row's group and holder;
			// a recycled row therefore never toggles the stop it showed before.
			holder.favoriteContainer.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					// Membership is checked again at click time, not taken from bind time.
					// Removing shows a toast and switches the icon off. Adding switches it on and
					// opens the detail dialog for the group.
					if(FavoriteStops.contains(String.valueOf(group.stopId))){
						FavoriteStops.remove(String.valueOf(group.stopId));
						((ActivityBase)context).showToast(AppResources.getInstance().getStringByName("message_favorite_delete"), Toast.LENGTH_SHORT);
						holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_off);
					}else{
						FavoriteStops.add(String.valueOf(group.stopId));
						holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_on);

						FavoriteStopDetailDialog dialog = new FavoriteStopDetailDialog(context, group, null);
						dialog.show();
					}
				}
			});
		}
	}

	/**
	 * getCount
	 * obtiene la cantidad de items en la lista
	 */
	public int getCount() {
		// A null list gives zero rows.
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
		// The id is the position, so it changes when the list order changes.
		return position;
	}

	/**
	 * getView
	 * obtiene la vista para un item en concreto en una posicion
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// buildView runs only when there is no recycled row; otherwise the holder already stored
		// in the tag is bound again.
		if(convertView == null){
			convertView = buildView();
		}

		StopHolder holder = (StopHolder)convertView.getTag();
		if(holder != null){
			bindView(holder, position);
		}

		ViewTracker.trackView(position, convertView);

		return convertView;
	}
	//---------------------------------------------------------------
}
