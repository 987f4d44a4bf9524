package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one drawer menu row (workspace_menu_item): a level-0 header and a level-1 entry.
 */
public class MenuHolder {
	public RelativeLayout level0Container;
	public RelativeLayout level1Container;
	public TextView level0Label;
	public TextView level1Label;
	public ImageView level1Icon;
	public View level1Selected;
}
