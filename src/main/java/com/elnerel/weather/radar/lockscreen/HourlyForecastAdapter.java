/*
 * Binds a list of hourly forecast entries to RecyclerView rows inflated from item_hour_view. Each
 * row shows an hour label, a weather icon, a rounded temperature and a precipitation chance with
 * its type icon. The clock format, temperature unit and time-zone offset are fixed in the
 * constructor, and each bind reads the entry at its position from the shared list.
 * onCreateViewHolder and onBindViewHolder hand off to public helpers. onBindViewHolder casts the
 * generic holder to HourForecastViewHolder, so it may only receive holders made by
 * createHourViewHolder.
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
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.weather.listener.OnWeatherItemClickListener;
import com.elnerel.weather.radar.weather.listener.WeatherListener;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter {

    /**
     * The list is stored by reference, so getItemCount and binding see any later changes a caller
     * makes to it.
     */
    private ArrayList<DataHour> hours;
    protected Context context;
    private boolean use12HourClock;
    private boolean useFahrenheit;
    private OnWeatherItemClickListener listener;
    private WeatherListener secondaryListener;
    private int timeZoneOffset = 0;

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours,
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHourView((HourForecastViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourViewHolder(parent, viewType);
    }

    public HourForecastViewHolder createHourViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // parent only supplies layout parameters.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour_view, parent, false);
        return new HourForecastViewHolder(v);
    }

    public void bindHourView(HourForecastViewHolder holder, int position) {
        DataHour dataHour = this.hours.get(position);
        int resourceIcon = WeatherFormatter.getWeatherIcon(dataHour.getSummary(), dataHour.getIcon(), true);
        holder.summaryIcon.setImageResource(resourceIcon);
        // The raw temperature is shown when useFahrenheit is set; otherwise the value goes through
        // WeatherFormatter.toCelsius. Either way it is rounded to a whole number, so 71.6 becomes
        // 72.
        if (this.useFahrenheit) {
            holder.temperatureLabel.setText(String.valueOf(Math.round(dataHour.getTemperature())));
        } else {
            holder.temperatureLabel.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataHour.getTemperature()))));
        }
        if (!use12HourClock) {
            // getTime() is treated as seconds and scaled by 1000L to milliseconds in long
            // arithmetic. It is then formatted with the 24-hour pattern, or with the 12-hour
            // pattern plus its AM/PM marker below.
            holder.hourLabel.setText(DateFormatter.formatDateWithOffset(dataHour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            holder.hourLabel.setText(DateFormatter.formatDateWithOffset(dataHour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
        }
        StringBuilder sb = new StringBuilder();

        // A missing probability falls back to "0" because Float.parseFloat throws on null.
        String p = dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability();
        try {
            // The fraction becomes a whole percentage by multiplying by 100 and truncating, so
            // "0.25" gives "25%". A non-numeric string is caught here and shows "0%".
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
     * Looks up the row's views once per inflated row, so rebinding a recycled row needs no
     * findViewById calls.
     */
    public class HourForecastViewHolder extends RecyclerView.ViewHolder {

        public TextView hourLabel;
        public TextView temperatureLabel;
        public TextView rainLabel;
        public ImageView summaryIcon;
        public ImageView rainIcon;
        private LinearLayout hourLayout;

        public HourForecastViewHolder(View itemView) {
            super(itemView);
            hourLabel = itemView.findViewById(R.id.tvHourItem);
            temperatureLabel = itemView.findViewById(R.id.tvTemperature);
            summaryIcon = itemView.findViewById(R.id.iv_hourly_summary);
            rainLabel = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
            hourLayout = itemView.findViewById(R.id.ll_hour);
        }
    }

}
