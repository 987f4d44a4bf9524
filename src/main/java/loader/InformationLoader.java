/*
 * Reads a line's timetable on a background thread and returns it to the fragment. The application
 * context and the request are captured in the constructor, on the main thread, so doInBackground
 * does not touch the fragment. onPostExecute then stores the schedules and asks the fragment to
 * fill its list.
 */
package loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.Schedule;
import app.model.WorkspaceSection;
import dravinia.LineScheduleRepository;
import es.melvono.busmadridclassic.fragment.FragmentLineStopsInformationOffline;

/**
 * Loads the timetable of the fragment's line (informationRequest.workspace) in the chosen
 * direction (informationRequest.info.label) from table lineschedule.
 */
public class InformationLoader extends AsyncTask<String, Void, ArrayList<Schedule>> {

    private final FragmentLineStopsInformationOffline fragment;
    private final Context context;
    private final WorkspaceSection request;

    public InformationLoader(FragmentLineStopsInformationOffline fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity().getApplicationContext();
        this.request = fragment.informationRequest;
    }

    @Override
    protected ArrayList<Schedule> doInBackground(String... params) {
        // If any part of the request is missing, an empty list is returned and no query is made.
        if (request == null || request.workspace == null || request.info == null) {
            return new ArrayList<Schedule>();
        }
        // The direction label is trimmed before it is passed on with the line code.
        return new LineScheduleRepository().loadLineSchedules(context, request.workspace.code, request.info.label.trim());
    }

    @Override
    protected void onPostExecute(ArrayList<Schedule> result) {
        // Results that arrive after the fragment's view is released are discarded.
        if (fragment.contentView != null) {
            fragment.schedules = result;
            fragment.populateList();
        }
    }
}
