package app.holder;

import android.widget.TextView;

/**
 * Views of a home workspace row (workspace_settings_initial_workspace_item).
 */
public class SettingsHolder {
    public TextView label;
}
