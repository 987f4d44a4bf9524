/*
 * Feeds a sectioned list of bus lines to AmazingAdapter, taking the items, section titles and two
 * position/section maps from a StopsData. getAmazingView reuses or inflates a row and binds its
 * label, origin and destination. bindSectionHeader and configurePinnedHeader write the title of
 * the section found through getSectionForPosition. A null StopsData leaves empty tables and so no
 * rows, and lookup failures are logged and mapped to index 0 instead of thrown.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.melvono.busmadridclassic.apk.R;

import app.priribex.util.AppLog;
import app.priribex.util.ViewTracker;
import app.model.LineItem;
import data.StopsData;
import app.holder.LineHolder;

import java.util.Hashtable;

public class SectionLinesAdapter extends com.foound.widget.AmazingAdapter
{
  private final Context context;
  /**
   * Maps a list position to its section index; read by getSectionForPosition.
   */
  private final Hashtable<Integer, Integer> positionSections;
  /**
   * Maps a section index to a list position; read by getPositionForSection.
   */
  private final Hashtable<Integer, Integer> sectionPositions;
  private final String[] sectionTitles;
  /**
   * Line items keyed by list position; its size is the row count.
   */
  private final Hashtable<Integer, LineItem> itemsByPosition;
  private final int layoutResId;

  /**
   * Takes the tables from data as returned, or empty ones when data is null; the early return
   * keeps each final field assigned exactly once.
   */
  public SectionLinesAdapter(Context context, int layoutResId, StopsData data)
  {
    this.context = context;
    this.layoutResId = layoutResId;
    if (data != null)
    {
      this.itemsByPosition = data.getItems();
      this.sectionPositions = data.getSectionPositions();
      this.positionSections = data.getPositionSections();
      this.sectionTitles = data.getSectionTitles();
      return;
    }
    this.itemsByPosition = new Hashtable<Integer, LineItem>();
    this.sectionPositions = new Hashtable<Integer, Integer>();
    this.positionSections = new Hashtable<Integer, Integer>();
    this.sectionTitles = new String[0];
  }

  private View createView()
  {
    LineHolder holder = new LineHolder();
    View v = null;
    if (this.context != null)
    {
      v = createRootLayout();
      ((Activity)this.context).getLayoutInflater().inflate(this.layoutResId, (ViewGroup)v);
      holder.label = v.findViewById(R.id.workspace_lines_item_lineLabel);
      holder.to = v.findViewById(R.id.workspace_lines_item_lineTo);
      holder.from = v.findViewById(R.id.workspace_lines_item_lineFrom);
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
   * Any exception while setting the texts is logged with the position and sent to Crashlytics, so
   * one bad item leaves its row partly filled instead of breaking the list.
   */
  private void bindLineItem(LineHolder lineHolder, int position)
  {
    LineItem lineItem = getItem(position);

    if ((lineHolder != null) && (lineItem != null))
    {
      try
      {
        lineHolder.label.setText(lineItem.label);
        lineHolder.from.setText(lineItem.from);
        lineHolder.to.setText(lineItem.to);
      }
      catch (Exception e)
      {
        AppLog.logError("setDataView " + e.getMessage() + ". Position: " + position);
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.getMessage());
      }
    }
  }

  /**
   * With displaySectionHeader true, shows the title and separator and writes the title of the
   * position's section; otherwise hides both. A layout without the title view is left unchanged,
   * and the separator is assumed present whenever the title is.
   */
  @Override
  protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
  {
    TextView headerTitle = view.findViewById(R.id.workspace_alllines_item_header_title);
    View headerSeparator = view.findViewById(R.id.workspace_alllines_item_header_separator);

    if (headerTitle != null)
    {
      if (displaySectionHeader)
      {
        headerTitle.setVisibility(View.VISIBLE);
        headerSeparator.setVisibility(View.VISIBLE);

        headerTitle.setText(getSections()[getSectionForPosition(position)]);
      }
      else
      {
        headerTitle.setVisibility(View.GONE);
        headerSeparator.setVisibility(View.GONE);
      }
    }
  }

  /**
   * For the colour below, alpha 0x80 with colorOnPrimary 0xFF112233 keeps 0x112233 and gives
   * 0x80112233, a half-transparent title.
   */
  @Override
  public void configurePinnedHeader(View header, int position, int alpha)
  {
    TextView headerTitle = header.findViewById(R.id.workspace_alllines_item_header_title);

    headerTitle.setText(getSections()[getSectionForPosition(position)]);

    // The header alpha is placed in the colour's top byte in place of the colour's own
    headerTitle.setTextColor(alpha << 24 | (this.context.getResources().getColor(R.color.colorOnPrimary) & 0x00FFFFFF));
  }

  /**
   * Recycles the given view when there is one, binds only if it carries a LineHolder, and reports
   * the view with its position to ViewTracker.
   */
  @Override
  public View getAmazingView(int position, View view, ViewGroup parent)
  {
    if (view == null)
      view = createView();

    LineHolder holder = (LineHolder)view.getTag();
    if (holder != null)
      bindLineItem(holder, position);

    ViewTracker.trackView(position, view);

    return view;
  }

  @Override
  protected void onNextPageRequested(int page)
  {
  }

  @Override
  public int getCount()
  {
    return this.itemsByPosition.size();
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  /**
   * A section missing from sectionPositions makes get return null, whose intValue throws; the
   * catch logs that and returns 0.
   */
  @Override
  public int getPositionForSection(int section)
  {
    int i;
    try
    {
      i = this.sectionPositions.get(section).intValue();
    }
    catch (Exception e)
    {
      // Unknown sections fall back to the first position
      AppLog.logError(e.getMessage());
      com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.getMessage());
      i = 0;
    }

    return i;
  }

  /**
   * A position missing from positionSections throws on intValue of null; the catch logs it and
   * returns section 0, so headers then show the first title.
   */
  @Override
  public int getSectionForPosition(int position)
  {
    int i;
    try
    {
      i = this.positionSections.get(position).intValue();
    }
    catch (Exception e)
    {
      // Unknown positions fall back to the first section
      AppLog.logError(e.getMessage());
      com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.getMessage());
      i = 0;
    }
    return i;
  }

  /**
   * Returns null for a position with no entry; bindLineItem then leaves the row unchanged.
   */
  @Override
  public LineItem getItem(int position)
  {
    return this.itemsByPosition.get(position);
  }

  @Override
  public String[] getSections()
  {
    return this.sectionTitles;
  }
}
