/*
 * Shows addresses as one text row each in a ListView-style adapter, and reports a tap on a row's
 * container to the supplied OnItemClickListener with that row's position. Rows are recycled
 * through the ViewHolder kept in each view's tag.
 */
package com.elnerel.weather.radar.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.weather.listener.OnItemClickListener;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {
    private ArrayList<Address> addresses;
    private OnItemClickListener callback;
    private Context context;

    public AddressListAdapter(Context context, ArrayList<Address> addresses, OnItemClickListener callback) {
        this.context = context;
        this.addresses = addresses;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an address's id changes when rows before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered; the holder goes into the
        // tag so that reuse skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_search_location, null);

            holder.addressText = convertView.findViewById(R.id.tv_info_location_search);
            holder.container = convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());

        // The listener is set again on every bind, so a recycled row reports its current position
        // rather than the one it was built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback is not null-checked here, so a null callback throws on the first tap.
                callback.onItemClick(v, position, false);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        TextView addressText;
        LinearLayout container;
    }

}
