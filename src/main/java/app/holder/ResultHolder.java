package app.holder;

import android.widget.TextView;

/**
 * The views of one arrival row (workspace_stop_arrives_item).
 */
public class ResultHolder {
    public TextView label;
    public TextView destination;
    public TextView distance;
    public TextView timeLeft;
}
