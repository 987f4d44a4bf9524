/*
 * A plain holder with no behaviour: each public field refers to one view of the stop arrivals
 * screen and is set and read by other code.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnykov.fab.FloatingActionButton;

import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

/**
 * The views of the stop arrivals screen (workspace_stop_arrives).
 */
public class StopArrivesViews {
    public SwipeRefreshLayout swipeRefresh;
    public View noArrivesView;
    public TextView noDataText;
    public ImageView noDataIcon;
    /**
     * An AsyncListView, which acts as a plain ListView.
     */
    public AsyncListView listView;
    public View titlesHeader;
    public ProgressBar progressBar;
    public FloatingActionButton refreshButton;
    public View mapButton;
    public View header;
}
