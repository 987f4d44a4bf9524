/*
 * Keeps references to the favourite stops screen's views: the list, the map layouts and the list
 * and map buttons.
 */
package app.holder;

import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melnykov.fab.FloatingActionButton;

/**
 * Views of the favourite stops screen (workspace_favoritestops).
 */
public class FavoritesViewHolder {
    public ListView favoritesList;
    public FloatingActionButton listButton;
    public FloatingActionButton mapButton;
    public RelativeLayout mapLayout;
    public RelativeLayout mapButtonsLayout;
}
