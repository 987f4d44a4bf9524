/*
 * Feeds a list of incident RSS items, one row per list element in list order. getView reuses or
 * inflates a row whose IncidentViewHolder is kept in the view tag, and bindIncident writes the
 * title, a date line and a prefixed category line. The context must be an Activity for inflation.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import es.melvono.busmadridclassic.apk.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.priribex.util.ViewTracker;
import app.model.RssItem;
import app.navigation.AppResources;
import viewholder.IncidentViewHolder;

public class IncidentsAdapter extends BaseAdapter
{
  private final Context context;
  private final ArrayList<RssItem> incidents;
  private final int layoutResId;

  public IncidentsAdapter(Context context, int layoutResId, ArrayList<RssItem> incidents)
  {
    this.incidents = incidents;
    this.context = context;
    this.layoutResId = layoutResId;
  }

  /**
   * Wraps the inflated item layout in a horizontal LinearLayout and stores the holder as its tag;
   * with a null context it returns null.
   */
  private View createView()
  {
    IncidentViewHolder holder = new IncidentViewHolder();
    View v = null;
    if (this.context != null)
    {
      v = createRootLayout();
      ((Activity)this.context).getLayoutInflater().inflate(this.layoutResId, (ViewGroup)v);
      holder.title = v.findViewById(R.id.workspace_incidents_item_title);
      holder.date = v.findViewById(R.id.workspace_incidents_item_date);
      holder.category = v.findViewById(R.id.workspace_incidents_item_category);
      v.setTag(holder);
    }
    return v;
  }

  private ViewGroup createRootLayout()
  {
    LinearLayout layout = new LinearLayout(this.context);

    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    return layout;
  }

  /**
   * A new SimpleDateFormat is made per bind, using the default locale and time zone. The date line
   * shows "from - to" in dd/MM/yyyy form when both affected dates are set, else the publication
   * date when that is set, else blank; an item with a publication date but only one affected date
   * therefore shows the publication date.
   */
  private void bindIncident(IncidentViewHolder viewHolder, int position)
  {
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    RssItem item = (RssItem)getItem(position);

    if ((viewHolder != null) && (item != null))
    {
      viewHolder.title.setText(item.getTitle());

      Date fromDate = item.getPubDate();
      Date affectedFromDate = item.getAfectaDesde();
      Date affectedToDate = item.getAfectaHasta();

      // Prefer the affected date range; otherwise show the publication date
      if ((affectedFromDate != null) && (!affectedFromDate.equals("")) && (affectedToDate != null) && (!affectedToDate.equals("")))
        viewHolder.date.setText(dateFormat.format(affectedFromDate) + " - " + dateFormat.format(affectedToDate));
      else if ((fromDate != null) && (!fromDate.equals("")))
        viewHolder.date.setText(dateFormat.format(fromDate));
      else
        viewHolder.date.setText("");

      String categories = item.getCategories();

      // Non-empty categories follow the localized incident_category label and a space; null or
      // empty categories blank the field so a recycled row keeps no old text.
      if ((categories != null) && (!categories.equals("")))
        viewHolder.category.setText(AppResources.getInstance().getStringByName("incident_category") + " " + item.getCategories());
      else
        viewHolder.category.setText("");
    }
  }

  @Override
  public int getCount()
  {
    if (this.incidents != null)
      return this.incidents.size();
    return 0;
  }

  @Override
  public Object getItem(int position)
  {
    // The position goes straight to ArrayList.get, so an index outside 0..size-1 throws
    // IndexOutOfBoundsException; a null list yields null.
    if (this.incidents != null)
      return this.incidents.get(position);
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  /**
   * Reuses or builds the row, binds it only when a holder tag is present, and reports the view
   * with its position to ViewTracker.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
      convertView = createView();

    IncidentViewHolder holder = (IncidentViewHolder)convertView.getTag();
    if (holder != null)
      bindIncident(holder, position);

    ViewTracker.trackView(position, convertView);

    return convertView;
  }
}
