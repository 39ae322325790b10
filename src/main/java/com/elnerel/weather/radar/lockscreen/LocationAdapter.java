/*
 * Lists saved addresses in two modes. Normally each row shows a delete icon that opens a confirm
 * dialog removing that address, and a tap on the row reports its position to callback. In delete
 * mode the icon is hidden and taps toggle the row's formatted address in selected, highlighting
 * it; a confirmed showDeleteDialog then removes every selected address from storage. Either
 * deletion ends by calling changeListener.onDataChanged.
 */
package com.elnerel.weather.radar.lockscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.weather.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationHolder> {
    private boolean deleteMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Keyed by formatted address text, so two saved addresses with the same text are selected and
     * deleted together.
     */
    private List<String> selected = new ArrayList<>();
    private OnItemClickListener callback;
    private OnChangeListener changeListener;
    private Context context;

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean delete, OnItemClickListener callback,
                           OnChangeListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.deleteMode = delete;
        this.callback = callback;
        this.changeListener = changeListener;
    }

    public List<String> getSelected() {
        return selected;
    }

    /**
     * Replaces the list itself, so the caller's list is then the one that toggles edit and deletes
     * clear.
     */
    public void setSelected(List<String> selected) {
        this.selected = selected;
    }

    /**
     * Clears the selection on every switch, so entering delete mode again starts with nothing
     * selected.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new LocationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LocationHolder holder, final int position) {
        // Reset to transparent first, because a recycled holder may still show the highlight of an
        // earlier selected row.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (deleteMode) {
            holder.deleteButton.setVisibility(View.GONE);
            if (selected.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(addresses.get(position).getFormatted_address());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteMode) {
                    toggleSelected(addresses.get(position).getFormatted_address());
                } else {
                    // callback is not null-checked, so a normal-mode tap with a null callback
                    // throws.
                    callback.onItemClick(v, position, false);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds all rows so the highlight follows the new selection.
     */
    private void toggleSelected(String key) {
        if (selected.contains(key)) {
            selected.remove(key);
        } else {
            selected.add(key);
        }
        notifyDataSetChanged();
    }


    public void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        // The branch follows deleteMode at the moment the button is pressed, not when the dialog
        // opened.
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (deleteMode) {
                    deleteSelected();
                } else {
                    deleteAddress(position);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Only storage changes here; the addresses list keeps its rows, and the selection is cleared
     * before the listener is told.
     */
    private void deleteSelected() {
        for (int i = 0; i < selected.size(); i++) {
            Preference.removeAddressInDB(context, selected.get(i));
        }
        selected.clear();
        changeListener.onDataChanged();
    }

    /**
     * The list index is also used as the storage index, so the list must hold the stored entries
     * in the same order.
     */
    private void deleteAddress(int position) {
        addresses.remove(position);
        Preference.removeDataBase(context, position);

        notifyItemRemoved(position);
        // Rows from position onward are rebound so that their click listeners capture the new,
        // shifted indices. Removing index 1 of four rows leaves three, and rows 1 and 2 are
        // rebound.
        notifyItemRangeChanged(position, addresses.size());
        changeListener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class LocationHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tvInfoLocation);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            container = itemView.findViewById(R.id.ll_my_location);

        }
    }

    public interface OnChangeListener {
        void onDataChanged();
    }
}
