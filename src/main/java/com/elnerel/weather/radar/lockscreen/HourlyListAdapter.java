/*
 * Fills RecyclerView rows inflated from item_hourly with an hour label, a weather icon and a
 * precipitation chance for each entry of a shared hourly list. Each bind also resizes the hour
 * label to suit the clock format: 50 dp for 24-hour labels and
 * HomeWeatherFragment.adapterItemWidthDp for 12-hour ones. 12-hour labels are also turned to lower
 * case with their dots removed. The clock, unit and time-zone choices are fixed at construction.
 */
package com.elnerel.weather.radar.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.fragments.HomeWeatherFragment;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.weather.listener.OnWeatherItemClickListener;
import com.elnerel.weather.radar.weather.listener.WeatherListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyListAdapter extends RecyclerView.Adapter<HourlyListAdapter.HourlyItemViewHolder> {

    private ArrayList<DataHour> hours;
    protected Context context;
    private boolean use12HourClock;
    private boolean useFahrenheit;
    private OnWeatherItemClickListener listener;
    private WeatherListener secondaryListener;
    private int timeZoneOffset = 0;
    public int selectedPosition = 0;

    public HourlyListAdapter(Context context, ArrayList<DataHour> hours,
                             int timeZoneOffset, boolean useFahrenheit,
                             boolean use12HourClock,
                             OnWeatherItemClickListener listener,
                             WeatherListener secondaryListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.useFahrenheit = useFahrenheit;
        this.listener = listener;
        this.secondaryListener = secondaryListener;
    }

    @Override
    public HourlyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly, parent, false);
        return new HourlyItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HourlyItemViewHolder holder, int position) {
        DataHour dataHour = this.hours.get(position);
        // The cast assumes the hour label's parent is a LinearLayout; any other parent makes it
        // throw ClassCastException. The params object is edited in place and set back on the view
        // further down so the new width takes effect.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.hourLabel.getLayoutParams();
        int resourceIcon = WeatherFormatter.getWeatherIcon(dataHour.getSummary(), dataHour.getIcon(), true);
        holder.icon.setImageResource(resourceIcon);
        if (!use12HourClock) {
            // The width is recomputed on every bind, so a recycled row always gets the width that
            // matches this adapter's clock choice.
            param.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.hourLabel.setText(DateFormatter.formatDateLocalized(context, dataHour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            param.width = UtilsLib.convertDPtoPixel(context, HomeWeatherFragment.adapterItemWidthDp);
            // Lower-casing and stripping dots turns a localized marker such as "P.M." into "pm".
            // The dot is escaped because replaceAll takes a regular expression, where a bare dot
            // would match every character and blank the label.
            holder.hourLabel.setText(DateFormatter.formatDateLocalized(context, dataHour.getTime() * 1000L, timeZoneOffset, "hh:mm a")
                    .toLowerCase()
                    .replaceAll("\\.", ""));
        }
        holder.hourLabel.setLayoutParams(param);
        StringBuilder sb = new StringBuilder();

        // A null probability becomes "0" since Float.parseFloat rejects null. "0.5" shows "50%",
        // and an unparsable string is caught and shows "0%".
        String p = dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability();
        try {
            sb.append(((int) (Float.parseFloat(p) * 100.0f)));
        } catch (NumberFormatException e) {
            sb.append("0");
        }
        sb.append("%");

        holder.rainIcon.setImageResource(WeatherFormatter.getPrecipIcon(dataHour.getPrecipType()));
        holder.rainLabel.setText(sb.toString());
    }

    @Override
    public int getItemCount() {
        return this.hours.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class HourlyItemViewHolder extends RecyclerView.ViewHolder {
        public TextView hourLabel;
        public TextView rainLabel;
        public ImageView icon;
        public ImageView rainIcon;
        private LinearLayout hourLayout;
        public HourlyItemViewHolder(View itemView) {
            super(itemView);

            hourLabel = itemView.findViewById(R.id.tvHourItem);
            icon = itemView.findViewById(R.id.ivIconHourly);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            rainLabel = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
        }
    }

}
