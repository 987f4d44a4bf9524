/*
 * Keeps the views of a stop row: its number, name, address, lines and favourite icon with
 * container.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a stop row (workspace_line_stops_route_item).
 */
public class StopHolder {
    public TextView number;
    public TextView name;
    public TextView address;
    public TextView lines;
    public ImageView favoriteIcon;
    public View favoriteContainer;
}
