package app.holder;

import android.widget.TextView;

/**
 * Views of a timetable row (workspace_line_stop_schedule_item).
 */
public class ScheduleHolder {
    public TextView title;
    public TextView time;
    public TextView frequency;
}
