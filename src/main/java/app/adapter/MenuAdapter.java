package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import es.melvono.busmadridclassic.apk.R;

import java.util.Hashtable;
import java.util.List;

import app.model.ActionRequest;
import app.model.Download;
import app.navigation.AppResources;
import app.priribex.util.AppUtils;
import app.holder.MenuHolder;

/**
 * 
 * MenuAdapter.java
 * este adaptador interviene en la 
 * generacion del listado general del menu de la app
 * 
 */
public class MenuAdapter extends BaseAdapter{

	//Items del adaptador
	private final List<Download> items;
	//Context actual
	private final Context context;
	//Layout id para este adaptador
	private final int layoutId;
	//item seleccionado
	private int selectedPosition;

	//---------------------------------------------------------------
	//constructores
	//---------------------------------------------------------------
	public MenuAdapter(Context pContext, int pLayoutId, List<Download> pItems, int pSelectedPosition){
		// The caller supplies the initial selection. The value -1 means no item is selected.
		this.items = pItems;
		this.context = pContext;
		this.layoutId = pLayoutId;
		this.selectedPosition = pSelectedPosition;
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
		View v = null;
		if(context != null){
			// The context must be an Activity for its inflater. A null context yields a null view.
			Activity a = (Activity)context;
			v = createRootLayout();
			// When a root is given, inflate returns that root, so root and v are the same wrapper
			// here.
			View root = a.getLayoutInflater().inflate(layoutId, (ViewGroup)v);

			MenuHolder holder = new MenuHolder();
			holder.level0Container = root.findViewById(R.id.other_menu_item_level_0_container);
			holder.level1Container = root.findViewById(R.id.other_menu_item_level_1_container);
			holder.level0Label = root.findViewById(R.id.other_menu_item_level_0_label);
			holder.level1Label = root.findViewById(R.id.other_menu_item_level_1_label);
			holder.level1Icon = root.findViewById(R.id.other_menu_item_level_1_icon);
			holder.level1Selected = root.findViewById(R.id.other_menu_item_level_1_selected);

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
	 * isSelected
	 * determina si esta seleccionado el item de una posicion en concreto
	 */
	private boolean isSelected(int position){
		return this.selectedPosition == position;
	}
	
	/**
	 * navigateTo
	 * navega al item especificado
	 */
	private void navigateTo(final Download item){
		// The payload travels under "menuParams" only when present. The request's action is the
		// item's action.
		Hashtable<String, Object> hashRequest = new Hashtable<String, Object>();
		if(item.payload!= null){
			hashRequest.put("menuParams", item.payload);
		}
		
		ActionRequest request = new ActionRequest(item.action, hashRequest);
		AppUtils.broadcastMessage(context, request);
		
	}
	
	
	/**
	 * bindClickListener
	 * asocia el click a un item
	 */
	private void bindClickListener(final View view, final Download item, final int position){
		// action must be non-null. An empty action is treated like an item without a listener.
		if(view != null && item != null){
			// Only clickable items with an action get a click listener. Among them, selectable items
			// also reflect the current selection.
			if(item.clickable && !item.action.equals("")){
				view.setOnClickListener(new android.view.View.OnClickListener() {
	
					public void onClick(View v) {
						navigateTo(item);
						selectItem(view, item, position);
					}
				});
				
				if(item.selectable){
					view.setSelected(isSelected(position));
					
				}else{
					view.setSelected(false);
				}
			}else{
				// Other items lose any earlier listener, are made non-clickable and shown unselected.
				view.setOnClickListener(null);
				view.setClickable(false);
				view.setSelected(false);
			}
		}
	}
	
	/**
	 * bindItem
	 * asocia los datos de un menu a la vista
	 */
	private void bindItem(View itemView, MenuHolder holder, int position){

		if(holder != null && items != null){
			Download item = (Download)getItem(position);
			if(item != null){
				// size picks the menu level. 0 binds the level-0 container, 1 binds the level-1
				// container, and any other value binds nothing.
				switch(item.level){
					case 0:
						bindLevel0(holder, item, position);
						break;
					case 1:
						bindLevel1(holder, item, position);
						break;
					default: break;
				}
			}
		}
		
	}
	
	/**
	 * bindLevel0
	 * asocia los datos de un menu de nivel 0 a la vista
	 */
	private void bindLevel0(MenuHolder holder, final Download item, final int position){
		if(holder != null){
			// Both containers live in one row and are toggled, so a recycled row can switch
			// between levels.
			if(holder.level0Container != null && holder.level1Container != null){
				holder.level0Container.setVisibility(View.VISIBLE);
				holder.level1Container.setVisibility(View.GONE);
				
				if(holder.level0Label != null){
					holder.level0Label.setText(item.label);
					// The level-0 listener is attached only when the label view exists.
					bindClickListener(holder.level0Container, item, position);
				}
				
			}
		}
	}
	/**
	 * bindLevel1
	 * asocia los datos de un menu de nivel 1 a la vista
	 */
	private void bindLevel1(MenuHolder holder, final Download item, final int position){
		if(holder != null){
			if(holder.level0Container != null && holder.level1Container != null){
				holder.level0Container.setVisibility(View.GONE);
				holder.level1Container.setVisibility(View.VISIBLE);
				
				if(holder.level1Label != null){
					holder.level1Label.setText(item.label);
				}
				
				if(holder.level1Icon != null){
					holder.level1Icon.setContentDescription(AppResources.getInstance().getStringByName("menu_icon_descriptor"));
					// The icon is looked up by the name stored in url. When none is found, the
					// previous image stays.
					Drawable drawable = AppResources.getInstance().getDrawableByName(item.icon);
					if(drawable != null){
						holder.level1Icon.setImageDrawable(drawable);
					}
				}
				
				if(holder.level1Selected != null){
					// The marker follows selectedPosition on its own, apart from the container's
					// selected state.
					int visibility = this.selectedPosition == position ? View.VISIBLE : View.INVISIBLE;
					holder.level1Selected.setVisibility(visibility);
				}
				
				bindClickListener(holder.level1Container, item, position);
			}
		}
	}
	
	/**
	 * clearSelection
	 * quita la seleccion de todos los items
	 */
	private void clearSelection(){
		this.selectedPosition = -1;
		// notifyDataSetChanged only schedules rows to be rebound, so they redraw after selectItem
		// has stored the new position.
		notifyDataSetChanged();
	}
	
	/**
	 * selectItem
	 * selecciona el item del menu 
	 * con sombreado acorde al resto
	 */
	public void selectItem(final View view, final Download item, final int position){
		if(view != null && item != null){
			// Clearing, with its refresh, happens for selectable items. Other items move
			// selectedPosition without a refresh or a highlight.
			if((item.selectable)){
				clearSelection();
			}
			
			this.selectedPosition = position;
			if((item.selectable)){
				view.setSelected(true);
			}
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

		MenuHolder holder = (MenuHolder)convertView.getTag();

		// bindItem tolerates a null holder. These rows are not passed to ViewTracker.
		bindItem(convertView, holder, position);

		return convertView;
	}
	//---------------------------------------------------------------
}
