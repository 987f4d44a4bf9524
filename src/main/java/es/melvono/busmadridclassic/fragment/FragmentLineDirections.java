package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import app.adapter.DirectionsAdapter;
import loader.DirectionsLoader;
import app.model.ActionRequest;
import app.model.LabelInfo;
import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class para visualizar la lista de direcciones a partir de las líneas seleccionadas
 * previamente.
 *
 */
public class FragmentLineDirections extends FragmentBase {

    private static final long serialVersionUID = -4130538019957793608L;

    /**
     * El contenedor principal
     */
    public View contentView;

    /**
     * El componente para visualizar la lista de direcciones
     */
    private AsyncListView listView;

    /**
     * La lista de direcciones a mostrar
     */
    public ArrayList<LabelInfo> directions = new ArrayList<LabelInfo>();

    /**
     * Adaptador para pintar las direcciones
     */
    public DirectionsAdapter adapter;

    /**
     * The task which load the list of directions
     */
    public DirectionsLoader directionsTask;

    /**
     * Método para crear el fragment de direcciones a partir de la sección de información
     *
     * @param informationRequest información
     * @return el fragment de direcciones
     */
    public static FragmentLineDirections newInstance(WorkspaceSection informationRequest) {
        // The request travels under the key "informationRequest", the same key onCreate reads it back
        // from.
        FragmentLineDirections fragment = new FragmentLineDirections();
        Bundle args = new Bundle();
        args.putSerializable("informationRequest", informationRequest);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Método para cargar la lista de direcciones
     */
    private void loadDirections() {
        directionsTask = new DirectionsLoader(this);

        // The loader is handed this fragment and started with an empty argument array.
        AppUtils.executeParallel(directionsTask, new String[0]);
    }

    @Override
    public String getSubtitle() {
        // Example: a line value of " 27 " gives the subtitle string, a space, then "27".
        if (informationRequest != null) {
            return AppResources.getInstance().getStringByName("workspace_directions_subtitle") + " " + informationRequest.workspace.value.trim();
        }

        return "";
    }

    @Override
    public String getTitle() {
        return AppResources.getInstance().getStringByName("workspace_directions_title");
    }

    @Override
    protected void setupAds() {
        addAdView("YOUR_AD_UNIT_ID_LINE_DIRECTIONS");
    }

    @Override
    protected void setupContentView() {
        contentView = inflater.inflate(R.layout.workspace_line_directions, null);

        RelativeLayout layout = rootView.findViewById(R.id.workspace_base_content_components);

        if (contentView != null && layout != null) {
            layout.addView(contentView);

            // Loading starts only once contentView is attached, because populateList finds the
            // list inside contentView.
            loadDirections();
        }
    }

    /**
     * Método para construir la lista de la información a mostrar
     */
    public void populateList() {
        if (contentView != null) {
            listView = contentView.findViewById(R.id.workspace_directions_listview);

            if (listView != null) {
                adapter = new DirectionsAdapter(getActivity(), R.layout.workspace_line_directions_item, directions);

                listView.setAdapter(adapter);
                listView.setFastScrollEnabled(true);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        LabelInfo item = (LabelInfo) adapter.getItem(position);

                        if (item != null) {
                            Hashtable<String, Object> hashtable = new Hashtable<String, Object>();

                            // The chosen direction is written into this fragment's own request
                            // object before the broadcast, so the request passed on carries it as
                            // info. FragmentLineStops builds its subtitle from that info.
                            informationRequest.info = item;

                            hashtable.put("informationRequest", informationRequest);

                            ActionRequest actionRequest = new ActionRequest("showLineStops", hashtable);

                            AppUtils.broadcastMessage(getActivity(), actionRequest);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(getClass().getName() + " onCreate");

        // A fresh Bundle stands in when none is passed, so layoutResId can always be written
        // before super.onCreate receives the bundle.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Reads the request under the same key that newInstance stores it.
            informationRequest = (WorkspaceSection) bundle.getSerializable("informationRequest");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // With contentView null, a later populateList does nothing.
        contentView = null;
        listView = null;
        directions = null;
        adapter = null;

        super.onDestroy();
    }
}
