/*
 * Binds each DataDay to a row with the weekday name in the given time zone, a weather icon, a
 * precipitation-type icon and the precipitation chance as a whole percentage. Tapping the weekday
 * label reports the position to the optional callback.
 */
package com.elnerel.weather.radar.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.weather.listener.OnItemClickListener;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.ViewHolder> {
    private ArrayList<DataDay> days;
    private OnItemClickListener callback;
    private Context context;
    /**
     * Zone in which each day's timestamp is turned into a weekday name.
     */
    private String timeZone;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timeZone, OnItemClickListener callback) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.item_daily, parent, false);

        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public ImageView summaryIcon;
        public TextView rainProbabilityText;
        public ImageView rainProbabilityIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day_of_week);
            summaryIcon = itemView.findViewById(R.id.iv_summary);
            rainProbabilityText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainProbabilityIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // getTime() is multiplied by 1000 to turn seconds into milliseconds, and "EEE" gives the
        // short weekday name, such as Mon.
        String dayOfTheWeek = WeatherFormatter.formatTime(day.getTime() * 1000L, timeZone, "EEE");

        holder.dayText.setText(dayOfTheWeek);
        holder.summaryIcon.setImageResource(WeatherFormatter.getWeatherIcon(day.getSummary(), day.getIcon(), true));

        StringBuilder rainProbability = new StringBuilder();

        try {
            // The probability string is a fraction, so "0.37" becomes 37 and shows "37%". Null is
            // parsed as "0", and the int cast truncates, so "0.999" shows 99.
            rainProbability.append((int) (Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100));
        } catch (NumberFormatException ex) {
            // Text that does not parse as a number shows 0%.
            rainProbability.append("0");
        }
        rainProbability.append("%");
        holder.rainProbabilityIcon.setImageResource(WeatherFormatter.getPrecipIcon(day.getPrecipType()));
        holder.rainProbabilityText.setText(rainProbability.toString());

        // Only the day label takes clicks, and the position is captured when the row is bound.
        holder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback may be null, and taps are then ignored.
                if (callback != null) {
                    callback.onItemClick(v, position, false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
