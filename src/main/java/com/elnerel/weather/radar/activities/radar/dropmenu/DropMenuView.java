/*
 * A drop-down panel that shows the available radar types in a two-column grid and keeps the chosen
 * type in preferences. Construction inflates the layout, reads the types and the saved choice, and
 * then builds the RecyclerView with a RadarTypeAdapter that shares the same radarTypes list. Taps
 * come back from the adapter to onRadarTypeSelected here. That method saves the choice, moves the
 * highlight and passes the type on to the listener given to the constructor.
 */
package com.elnerel.weather.radar.activities.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.activities.radar.RadarTypeListener;
import com.elnerel.weather.radar.activities.radar.typeadapter.RadarTypeAdapter;
import com.elnerel.weather.radar.base.BaseWidget;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.radar.RadarType;
import com.elnerel.weather.radar.helper.radarlayers.RadarTypeSelector;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseWidget implements RadarTypeListener {

    private Context context;
    private View root;

    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";
    private RadarTypeListener listener;

    public DropMenuView(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        inflateView();

    }

    public void inflateView() {
        root = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(root);
        loadRadarTypes();
        setupView();
    }

    private void loadRadarTypes() {
        // The list is cleared and refilled in place rather than replaced, so an adapter holding it
        // sees the new contents.
        radarTypes.clear();
        radarTypes.addAll(RadarTypeSelector.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // With no saved choice, the first type becomes the default and is saved at once; this
        // needs RadarTypeSelector to return at least one type, or get(0) throws.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setupView() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Without a network the pick is turned down with a toast, and the preference, the
        // highlight and the outer listener are all left unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = radarType.type;
        // Saved before the outer listener runs, so the stored type already matches the new choice
        // when it is told.
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        listener.onRadarTypeSelected(radarType);
    }
}
