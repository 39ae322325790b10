/*
 * Binds a list of RadarType entries to menu tiles and marks the one whose type matches
 * selectedType. The list is held by reference, so it reflects changes its owner makes to it. A tap
 * on a tile is not acted on here but passed to the listener, which decides whether to call
 * setSelectedType; only then does the highlight move.
 */
package com.elnerel.weather.radar.activities.radar.typeadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.activities.radar.RadarTypeListener;
import com.elnerel.weather.radar.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {

    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String type) {
        this.selectedType = type;
        // Every row is rebound, because both the old and the new selected tile change their look.
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {

        final RadarType radarType = radarTypes.get(position);
        holder.title.setText(radarType.title);
        // The match ignores case. The active tile gets iconActive, the active background and black
        // text, and every other tile the plain icon, background and white text.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.icon.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.icon.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new click listener is set on each bind so it carries the RadarType now in this row,
        // since holders are reused for other positions.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        ViewGroup container;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            icon = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
