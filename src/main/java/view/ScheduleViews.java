package view;

import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

/**
 * Views of the offline line information screen (workspace_line_stops_information_offline).
 */
public class ScheduleViews {
    public AsyncListView listView;
}
