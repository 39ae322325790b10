/*
 * Binds each DataDay to a forecast row with day name, weather icon and min/max temperatures.
 * Temperatures are shown as stored when useFahrenheit is true, or after WeatherFormatter.toCelsius
 * otherwise, each rounded and zero-padded to two digits when it is a single non-negative digit.
 * When an OnItemClickListener is supplied, the day name is underlined and reports its position on
 * tap; without one it is plain text.
 */
package com.elnerel.weather.radar.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.weather.listener.OnItemClickListener;
import com.elnerel.weather.radar.weather.listener.OnWeatherItemClickListener;

import java.util.ArrayList;

public class DayForecastAdapter extends RecyclerView.Adapter<DayForecastAdapter.ViewHolder> {
    private ArrayList<DataDay> days;
    private OnWeatherItemClickListener weatherCallback;
    /**
     * Optional; null turns off both the underline and the click on the day name.
     */
    private OnItemClickListener callback;
    private String timeZoneId;
    private boolean useFahrenheit;
    protected Context context;

    public DayForecastAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, boolean useFahrenheit, OnWeatherItemClickListener weatherCallback, OnItemClickListener callback) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.useFahrenheit = useFahrenheit;
        this.weatherCallback = weatherCallback;

        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public ImageView iconView;
        public RelativeLayout rowLayout;

        public ViewHolder(View v) {
            super(v);
            dayText = v.findViewById(R.id.tvDayItem);
            minTempText = v.findViewById(R.id.tvMinTemperature);
            maxTempText = v.findViewById(R.id.tvMaxTemperature);
            iconView = v.findViewById(R.id.ivIconDay);
            rowLayout = v.findViewById(R.id.rl_day);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DataDay day = days.get(position);

        // getTime() is passed as stored, and the name is formed in the zone given by timeZoneId.
        String dayText = WeatherFormatter.formatDayName(day.getTime(), timeZoneId, context);

        // Underlining marks the name as tappable. Android N (API 24) and newer take the mode flag,
        // while older versions use the one-argument form.
        if (callback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.dayText.setText(Html.fromHtml("<u>" + dayText + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + dayText + "</u>"));
            }
        } else {
            holder.dayText.setText(dayText);
        }

        int resource = WeatherFormatter.getWeatherIcon(day.getSummary(), day.getIcon(), true);
        holder.iconView.setImageResource(resource);

        // These rounded values only decide whether to pad; the text set below rounds again from
        // the same source values.
        long maxTemp = Math.round(day.getTemperatureMax());
        long minTemp = Math.round(day.getTemperatureMin());

        long convertedMaxTemp = Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax()));
        long convertedMinTemp = Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin()));

        // When useFahrenheit is true, values are shown as given. Otherwise they pass through
        // toCelsius first.
        if (useFahrenheit) {
            // A single-digit non-negative value gets a leading zero: 7.4 rounds to 7 and shows
            // "07", while -3 stays "-3" and 12 stays "12".
            if (minTemp < 10 && minTemp >= 0) {
                holder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            }

            if (maxTemp < 10 && maxTemp >= 0) {
                holder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            }
        } else {
            // The same padding applies after conversion, so a converted 4.6 rounds to 5 and shows
            // "05".
            if (convertedMaxTemp < 10 && convertedMaxTemp >= 0) {
                holder.maxTempText.setText("0" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax())));
            } else {
                holder.maxTempText.setText("" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax())));
            }

            if (convertedMinTemp < 10 && convertedMinTemp >= 0) {
                holder.minTempText.setText("0" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin())));
            } else {
                holder.minTempText.setText("" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin())));
            }
        }

        // A listener is attached only when a callback exists; without one this bind sets no
        // listener.
        if (callback != null) {
            holder.dayText.setOnClickListener(
                    (v) -> onDayClicked(position, v)
            );
        }
    }

    /**
     * Rechecks callback before forwarding, and passes false as the third argument, as the other
     * adapters here do.
     */
    private void onDayClicked(int position, View view) {
        if (callback != null) {
            callback.onItemClick(view, position, false);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

}
