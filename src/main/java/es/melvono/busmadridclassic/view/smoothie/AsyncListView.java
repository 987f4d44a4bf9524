package es.melvono.busmadridclassic.view.smoothie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view of the app's screens. The screens call only ListView members on it.
 */
public class AsyncListView extends ListView {

	public AsyncListView(Context context) {
		super(context);
	}

	public AsyncListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
