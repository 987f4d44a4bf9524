/*
 * Feeds a list of favourite bus stops: the row order comes from the keys FavoriteStops returns for
 * each position, and each key looks up an ItemGroup in the hashtable passed to the constructor.
 * getView reuses or builds a row whose FavoriteViewHolder is kept in the view tag. bindFavorite
 * then fills that row with the stop number, name, address, alias, line list and colour strip.
 * Tapping a row's star toggles the stop in FavoriteStops, with a toast on removal and a detail
 * dialog on addition. The context must be an Activity for inflation and an ActivityBase for the
 * removal toast.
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

import app.priribex.util.ViewTracker;
import app.model.ItemGroup;
import app.navigation.AppResources;
import app.navigation.FavoriteStops;
import viewholders.FavoriteViewHolder;

import java.util.Hashtable;

public class FavoritesAdapter extends BaseAdapter
{
  private final Context context;
  /**
   * Stop data keyed by the stop id string; it gives the row count and the ItemGroup for each key,
   * while the order of rows comes from FavoriteStops.
   */
  private final Hashtable<String, ItemGroup> favorites;
  private final int layoutResId;

  public FavoritesAdapter(Context context, int layoutResId, Hashtable<String, ItemGroup> favorites)
  {
    this.favorites = favorites;
    this.context = context;
    this.layoutResId = layoutResId;
  }

  /**
   * Builds a row as a horizontal LinearLayout with the item layout inflated into it, and stores a
   * holder of its child views as the tag; with a null context it returns null.
   */
  private View createView()
  {
    FavoriteViewHolder holder = new FavoriteViewHolder();
    View v = null;
    if (this.context != null)
    {
      v = createRootLayout();
      ((Activity)this.context).getLayoutInflater().inflate(this.layoutResId, (ViewGroup)v);
      holder.number = v.findViewById(R.id.workspace_favorites_item_number);
      holder.name = v.findViewById(R.id.workspace_favorites_item_name);
      holder.address = v.findViewById(R.id.workspace_favorites_item_address);
      holder.icon = v.findViewById(R.id.workspace_favorites_item_iconFavorite);
      holder.iconContainer = v.findViewById(R.id.workspace_favorites_item_iconFavorite_container);
      holder.lines = v.findViewById(R.id.workspace_favorites_item_lines);
      holder.noAlias = v.findViewById(R.id.workspace_favorites_item_noalias);
      holder.alias = v.findViewById(R.id.workspace_favorites_item_alias);
      holder.aliasName = v.findViewById(R.id.workspace_favorites_item_alias_name);
      holder.aliasLines = v.findViewById(R.id.workspace_favorites_item_alias_lines);
      holder.colorView = v.findViewById(R.id.workspace_favorites_item_color);
      v.setTag(holder);
    }
    return v;
  }

  /**
   * AbsListView.LayoutParams are used because the row becomes a direct child of a list view; both
   * dimensions fill the parent.
   */
  private ViewGroup createRootLayout()
  {
    LinearLayout layout = new LinearLayout(this.context);

    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    return layout;
  }

  /**
   * Shows exactly one of two blocks: the alias block when visible is true, otherwise the plain
   * block. Only noAlias is null-checked, so the alias view is assumed present whenever noAlias is.
   */
  private void setAliasVisible(FavoriteViewHolder holder, boolean visible)
  {
    if (holder.noAlias != null)
    {
      if (visible)
      {
        holder.noAlias.setVisibility(View.GONE);
        holder.alias.setVisibility(View.VISIBLE);
      }
      else
      {
        holder.noAlias.setVisibility(View.VISIBLE);
        holder.alias.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Resolves the group through getItem, so the row at a position shows the stop FavoriteStops
   * lists at that index; a null holder or missing group leaves the row's previous content in
   * place.
   */
  private void bindFavorite(FavoriteViewHolder favoriteHolder, int position)
  {
    ItemGroup itemGroup = (ItemGroup)getItem(position);

    if ((favoriteHolder != null) && (itemGroup != null))
    {
      // itemGroup.stopId is used as the stop number throughout: as the alias key, the displayed
      // number and the FavoriteStops key.
      final String alias = FavoriteStops.getAlias(itemGroup.stopId);
      favoriteHolder.aliasName.setText(alias);
      favoriteHolder.number.setText(String.valueOf(itemGroup.stopId));
      favoriteHolder.name.setText(itemGroup.label);
      favoriteHolder.address.setText(itemGroup.address);

      // A null or empty alias shows the plain name block; any other alias, e.g. "Home", hides
      // noAlias and shows the alias block.
      setAliasVisible(favoriteHolder, (alias != null) && (!alias.equals("")));

      // Line lists are written for groups that have tags, and cleared for the others.
      if (!itemGroup.isTagless())
      {
        favoriteHolder.lines.setText(AppResources.getInstance().getStringByName("workspace_stops_subtitle_lines") + " " + itemGroup.getNames());
        favoriteHolder.aliasLines.setText(AppResources.getInstance().getStringByName("workspace_stops_subtitle_lines") + " " + itemGroup.getNames());
      }
      else
      {
        favoriteHolder.lines.setText("");
        favoriteHolder.aliasLines.setText("");
      }

      // The icon shows whether the stop is currently a favourite
      if (FavoriteStops.contains(String.valueOf(itemGroup.stopId)))
        favoriteHolder.icon.setImageResource(R.drawable.ic_favorite_on);
      else
        favoriteHolder.icon.setImageResource(R.drawable.ic_favorite_off);

      // The stored colour string for the stop is turned into an int by FavoriteStops.colorOf and
      // painted on the colour strip.
      final String color = FavoriteStops.getColor(itemGroup.stopId);
      favoriteHolder.colorView.setBackgroundColor(FavoriteStops.colorOf(color));

      // A new listener is set on every bind, capturing this row's holder and group, so on a
      // recycled row a tap acts on the stop now shown. Removing shows a toast and adding opens
      // FavoriteStopDetailDialog; in both cases the icon is switched at once without rebinding the
      // list.
      favoriteHolder.iconContainer.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (FavoriteStops.contains(String.valueOf(itemGroup.stopId)))
          {
            String str = String.valueOf(itemGroup.stopId);
            FavoriteStops.remove(str);
            ((ActivityBase)FavoritesAdapter.this.context).showToast(AppResources.getInstance().getStringByName("message_favorite_delete"), Toast.LENGTH_SHORT);
            favoriteHolder.icon.setImageResource(R.drawable.ic_favorite_off);
          }
          else
          {
            String str = String.valueOf(itemGroup.stopId);
            FavoriteStops.add(str);
            favoriteHolder.icon.setImageResource(R.drawable.ic_favorite_on);
            new FavoriteStopDetailDialog(FavoritesAdapter.this.context, itemGroup, null).show();
          }
        }
      });
    }
  }

  /**
   * Inserts the stop's id string into FavoriteStops at the given index; a null group does nothing,
   * and the adapter is not notified here.
   */
  public void addFavoriteAt(ItemGroup itemGroup, int position)
  {
    if (itemGroup != null)
      FavoriteStops.addAt(String.valueOf(itemGroup.stopId), position);
  }

  /**
   * Removes the stop's id string from FavoriteStops; a null group does nothing, and the
   * getInstance result is discarded.
   */
  public void resetFavorite(ItemGroup itemGroup)
  {
    if (itemGroup != null)
    {
      FavoriteStops.getInstance();
      String str = String.valueOf(itemGroup.stopId);
      FavoriteStops.remove(str);
    }
  }

  @Override
  public int getCount()
  {
    if (this.favorites != null)
      return this.favorites.size();
    return 0;
  }

  /**
   * Maps a position to a key through FavoriteStops.getAt, then looks the key up in favorites; a
   * null or empty key, a null table or a key absent from the table yields null, and bindFavorite
   * then skips the row.
   */
  @Override
  public Object getItem(int position)
  {
    String str = FavoriteStops.getAt(position);
    if ((str != null) && (!str.equals("")) && (this.favorites != null))
      return this.favorites.get(str);
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  /**
   * Reuses convertView when the list supplies one, otherwise builds a row; a view without a holder
   * tag is returned unbound. Every returned view is passed with its position to ViewTracker.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
      convertView = createView();

    FavoriteViewHolder holder = (FavoriteViewHolder)convertView.getTag();
    if (holder != null)
      bindFavorite(holder, position);

    ViewTracker.trackView(position, convertView);

    return convertView;
  }
}
