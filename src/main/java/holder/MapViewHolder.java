package holder;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Views of a map screen.
 */
public class MapViewHolder {
    public RelativeLayout mapLayout;
    public ProgressBar progressBar;
}
