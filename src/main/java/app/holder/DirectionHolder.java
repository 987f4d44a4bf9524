package app.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a direction row (workspace_line_directions_item).
 */
public class DirectionHolder {
    public ImageView icon;
    public TextView label;
}
