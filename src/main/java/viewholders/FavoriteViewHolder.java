/*
 * Public fields only, with no behaviour: a favourite stop row's texts, its icon, icon container
 * and colour view, and two linear layouts, noAlias and alias, for whoever fills the row.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one favourite stop row (workspace_favoritestops_item).
 */
public class FavoriteViewHolder {
    public TextView number;
    public TextView name;
    public TextView address;
    public TextView lines;
    public TextView aliasName;
    public TextView aliasLines;
    public ImageView icon;
    public View iconContainer;
    public View colorView;
    public LinearLayout noAlias;
    public LinearLayout alias;
}
