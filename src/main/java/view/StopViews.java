package view;

import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melnykov.fab.FloatingActionButton;

/**
 * Views of a stops screen (workspace_line_stops_route, workspace_searcher_stops): the list, its
 * three buttons and the map with its buttons.
 */
public class StopViews {
    public ListView listView;
    public FloatingActionButton listButton;
    public FloatingActionButton mapButton;
    public FloatingActionButton informationButton;
    public RelativeLayout mapContainer;
    public RelativeLayout mapButtons;
}
