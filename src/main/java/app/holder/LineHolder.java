package app.holder;

import android.widget.TextView;

/**
 * Views of a line row (workspace_lines_item, workspace_alllines_item).
 */
public class LineHolder {
    public TextView label;
    public TextView to;
    public TextView from;
}
