package viewholder;

import android.view.View;
import android.widget.TextView;

/**
 * The views of an incident: a list row uses title, date and category; the detail also
 * description and link.
 */
public class IncidentViewHolder {
    public TextView title;
    public TextView date;
    public TextView category;
    public TextView description;
    public View link;
}
