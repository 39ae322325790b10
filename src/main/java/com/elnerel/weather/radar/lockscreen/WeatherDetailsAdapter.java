/*
 * Backs a ListView of detailed forecast rows, switching between an hourly and a daily list by
 * forecastType. getCount, getItem, getView and openDetailsDialog all compare that value against
 * WeatherAds.TYPE_HOURLY and WeatherAds.TYPE_DAILY. getView inflates item_list_details_wethear
 * once per row and caches its views in a WeatherDetailsViewHolder stored as the row's tag. It then
 * fills temperatures, precipitation, wind, pressure, UV, humidity, cloud cover, ozone, moon phase
 * and times, reading the precipitation and pressure units from SharedPreference on each bind. Each
 * bound row hides its details block and posts a check that shows it again when any detail text has
 * content, and the row's details button opens a lazily created WeatherDetailDialogs for that item.
 */
package com.elnerel.weather.radar.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.fragments.WeatherDetailDialogs;
import com.elnerel.weather.radar.models.Precipitation;
import com.elnerel.weather.radar.models.Pressure;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {

    /**
     * Hourly rows; getView casts each element to DataHour, so this list must hold only DataHour
     * objects.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * Daily rows; each element is cast to DataDay in getView and openDetailsDialog.
     */
    private ArrayList<Object> dailyItems;
    private Context context;
    private boolean use12HourClock;
    private boolean useFahrenheit;
    /**
     * Moon phase string used for every hourly row and passed to the details dialog. It is parsed
     * with Double.parseDouble, so it must stay numeric; daily rows use each day's own phase
     * instead.
     */
    private String moonPhase = "0";
    /**
     * Selects which list the adapter exposes. It must not be null, because every method that reads
     * it calls equals on it.
     */
    private String forecastType;
    private int timeZoneOffset = 0;
    /**
     * Zone identifier used for daily day names and passed to the dialog; hour and date labels use
     * timeZoneOffset instead.
     */
    private String timeZoneId = "";
    /**
     * Created on the first details tap and reused for later taps.
     */
    private WeatherDetailDialogs detailDialogs;

    public WeatherDetailsAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems,
                                 String timeZoneId, int timeZoneOffset, String forecastType, boolean useFahrenheit,
                                 boolean use12HourClock){
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZoneId = timeZoneId;
        this.forecastType = forecastType;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Only rows bound after this call pick up the new phase; rows already on screen keep their
     * text until the list rebinds them, for example after notifyDataSetChanged.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // Any forecastType other than the daily constant counts the hourly list, including values
        // that match neither constant.
        if (forecastType.equals(WeatherAds.TYPE_DAILY)) {
            return dailyItems.size();
        } else {
            return hourlyItems.size();
        }
    }

    @Override
    public Object getItem(int i) {

        if (this.forecastType.equals(WeatherAds.TYPE_DAILY)) {
            return dailyItems.get(i);
        } else {
            return hourlyItems.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the item id.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        WeatherDetailsViewHolder holder;
        if (getItemViewType(i) == 1) {
            if (convertView == null) {
                holder = new WeatherDetailsViewHolder();
            } else {
                holder = (WeatherDetailsViewHolder) convertView.getTag();
            }

            holder.container.setBackgroundDrawable(null);
        } else {
            // A null convertView means the ListView has no recycled row to offer. The layout is
            // then inflated and every view looked up once, and the holder is stored as the tag so
            // later reuse can fetch it.
            if (convertView == null) {
                holder = new WeatherDetailsViewHolder();

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_list_details_wethear, viewGroup,
                        false);
                holder.timeHour = convertView.findViewById(R.id.tvTimeHour);
                holder.dateLabel = convertView.findViewById(R.id.tvDateHourly);
                holder.humidity = convertView.findViewById(R.id.tvHumidity);
                holder.chanceOfRain = convertView.findViewById(R.id.tv_chance_of_rain);
                holder.precipitation = convertView.findViewById(R.id.tvPrecipitation);
                holder.windSpeed = convertView.findViewById(R.id.tvWidSpeed);
                holder.windChill = convertView.findViewById(R.id.tvWillChill);
                holder.dewPoint = convertView.findViewById(R.id.tvDewPoint);
                holder.cloudCover = convertView.findViewById(R.id.tvCloudCover);
                holder.ozone = convertView.findViewById(R.id.tv_ozone);
                holder.pressure = convertView.findViewById(R.id.tvPressure);
                holder.weatherIcon = convertView.findViewById(R.id.ivWeather);
                holder.temperature = convertView.findViewById(R.id.tvTemperature);
                holder.minTemperature = convertView.findViewById(R.id.tvMinTemperature);
                holder.maxTemperature = convertView.findViewById(R.id.tvMaxTemperature);
                holder.windDirection = convertView.findViewById(R.id.tvWindDrect);
                holder.day = convertView.findViewById(R.id.tvDay);
                holder.summary = convertView.findViewById(R.id.tv_summary_item);
                holder.typeTemperatureLabel = convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
                holder.minMaxLayout = convertView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndex = convertView.findViewById(R.id.tv_uv_index);
                holder.moonPhases = convertView.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = convertView.findViewById(R.id.img_background);
                holder.blurView = convertView.findViewById(R.id.img_blur);
                holder.detailsLayout = convertView.findViewById(R.id.ll_detail_weather_item);
                holder.detailsButton = convertView.findViewById(R.id.tv_detail_weather_item);

                convertView.setTag(holder);
            } else {
                holder = (WeatherDetailsViewHolder) convertView.getTag();
            }
            // Recycled rows can arrive with any visibility left by earlier binds, so these are
            // reset before filling.
            holder.blurView.setVisibility(View.GONE);
            holder.detailsLayout.setVisibility(View.GONE);
            holder.dateLabel.setVisibility(View.VISIBLE);

            // Prints at most three fraction digits and at least one integer digit: 0.12345 prints
            // as "0.123" and 2.0 as "2".
            DecimalFormat df = new DecimalFormat("#0.###");

            // The listener is replaced on every bind, so a recycled row's button opens the item
            // now at position i rather than the one it showed before.
            holder.detailsButton.setOnClickListener(v -> openDetailsDialog(i, v));

            // Each builder starts with a localized label and a space, and the value is appended by
            // whichever forecast branch runs. The final trim drops the trailing space when no
            // branch appends anything.
            StringBuilder windStr = new StringBuilder();
            windStr.append(this.context.getString(R.string.details_weather_wind_direct));
            windStr.append(" ");

            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain.append(this.context.getString(R.string.lbl_rain_probability));
            chanceOfRain.append(" ");

            StringBuilder moonPhases = new StringBuilder();
            moonPhases.append(this.context.getString(R.string.lbl_moon_phases));
            moonPhases.append(" ");

            // The summary line appears only when the resource locale's language code starts with
            // "en" or "vi". For other languages it is hidden, though it is still filled.
            if (LocaleHelper.getLocale(context.getResources()).getLanguage().startsWith("en")
                    || LocaleHelper.getLocale(context.getResources()).getLanguage().startsWith("vi")) {
                holder.summary.setVisibility(View.VISIBLE);
            } else {
                holder.summary.setVisibility(View.GONE);
            }
            // Default icon, kept when forecastType matches neither branch.
            int resourceId = R.drawable.ic_cloudy_max;
            if (this.forecastType.equals(WeatherAds.TYPE_HOURLY)) {
                DataHour dataHour = (DataHour) this.hourlyItems.get(i);

                holder.day.setVisibility(View.GONE);

                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxLayout.setVisibility(View.GONE);

                // Builds a line of the label, "(type)" and a percentage. The probability string is
                // a fraction scaled by 100 and truncated, so "0.25" gives 25; null falls back to
                // "0", and an unparsable string is caught and gives 0.
                chanceOfRain.append("(");
                chanceOfRain.append(WeatherFormatter.getPrecipTypeLabel(context, dataHour.getPrecipType()));
                chanceOfRain.append(")");

                String preProbability = dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability();
                try {
                    chanceOfRain.append(" ");
                    chanceOfRain.append(((int) (Float.parseFloat(preProbability) * 100.0f)));
                } catch (NumberFormatException e) {
                    chanceOfRain.append(" ").append("0");
                }
                chanceOfRain.append("%");

                holder.summary.setText(WeatherFormatter.translateSummary(dataHour.getSummary(), this.context));

                // Raw values are shown as they are with an F label when useFahrenheit is set.
                // Otherwise they pass through WeatherFormatter.toCelsius with a C label; rounding
                // takes 71.6 to 72. The windChill view shows the apparent temperature.
                if (this.useFahrenheit) {
                    holder.dewPoint.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                    holder.temperature.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                    holder.typeTemperatureLabel.setText("F");
                    holder.windChill.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                } else {
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataHour.getDewPoint()))));
                    holder.temperature.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataHour.getTemperature()))));
                    holder.typeTemperatureLabel.setText("C");
                    holder.windChill.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataHour.getApparentTemperature()))));
                }

                // The stored unit defaults to mm, and only that exact value takes the toMm path.
                // Any other stored value prints the raw intensity with the inch unit.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(String.valueOf(df.format(WeatherFormatter.toMm(dataHour.getPrecipIntensity()))
                            + " " + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitation.setText(df.format(dataHour.getPrecipIntensity())
                            + " " + context.getString(R.string.unit_in));
                }
                String wind = context.getString(R.string.details_weather_wind_speed);
                wind += " " + WeatherFormatter.formatWindSpeed(this.context, dataHour.getWindSpeed());
                holder.windSpeed.setText(wind);
                // The preference is read again for each comparison. mmHg and inHg convert and
                // round, hPa prints the raw value, and mbar or any unrecognised value falls
                // through to the last branch with the mbar unit.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(dataHour.getPressure())))
                            + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(dataHour.getPressure())))
                            + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(dataHour.getPressure()))
                            + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressure.setText(String.valueOf(Math.round(dataHour.getPressure()))
                            + " " + context.getString(R.string.unit_mbar));
                }

                // The cast truncates the number shown, so 6.8 becomes 6, while formatUvIndex
                // receives the unrounded value for its level text.
                int uvIndex = (int) dataHour.getUvIndex();
                String uvLevel = WeatherFormatter.formatUvIndex(this.context, dataHour.getUvIndex());

                holder.uvIndex.setText(uvIndex + " (" + uvLevel + ")");
                // getTime() is treated as seconds and scaled by 1000L to milliseconds;
                // use12HourClock chooses between the 24-hour and 12-hour patterns.
                if (!use12HourClock) {
                    holder.timeHour.setText(DateFormatter.formatDateLocalized(this.context, dataHour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                } else {
                    holder.timeHour.setText(DateFormatter.formatDateLocalized(this.context, dataHour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
                }
                holder.dateLabel.setText(WeatherFormatter.formatDate(this.context, dataHour.getTime() * 1000L));
                // Fractions become whole percentages, so a cloud cover of 0.734 shows "73 %".
                holder.cloudCover.setText((Math.round(dataHour.getCloudCover() * 100.0)) + " %");
                holder.humidity.setText((Math.round(dataHour.getHumidity() * 100.0)) + " %");
                holder.ozone.setText(dataHour.getOzone() + " " + this.context.getString(R.string.unit_dobson));
                resourceId = WeatherFormatter.getWeatherIcon(dataHour.getSummary(), dataHour.getIcon(), true);
                windStr.append(WeatherFormatter.getWindDirection(dataHour.getWindBearing(), this.context));
                // Hourly rows take the phase from the adapter-wide moonPhase field. A non-numeric
                // value throws NumberFormatException here, and nothing in this method catches it.
                moonPhases.append(WeatherFormatter.formatMoonPhase(Double.parseDouble(moonPhase), this.context));

            }

            // This is a separate if rather than an else, so a forecastType matching neither
            // constant skips both blocks. The row then keeps only its prefixes and the default
            // icon.
            if (this.forecastType.equals(WeatherAds.TYPE_DAILY)) {

                DataDay dataDay = (DataDay) this.dailyItems.get(i);

                // Daily rows swap the single temperature block for the min/max block and show the
                // day view.
                holder.day.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxLayout.setVisibility(View.VISIBLE);

                chanceOfRain.append("(");
                chanceOfRain.append(WeatherFormatter.getPrecipTypeLabel(context, dataDay.getPrecipType()));
                chanceOfRain.append(")");

                String p = dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability();
                try {
                    chanceOfRain.append(" ");
                    chanceOfRain.append(((int) (Float.parseFloat(p) * 100.0f)));
                } catch (NumberFormatException e) {
                    chanceOfRain.append(" ").append("0");
                }
                chanceOfRain.append("%");

                holder.summary.setText(WeatherFormatter.translateSummary(dataDay.getSummary(), this.context));

                // windChill shows the day's maximum apparent temperature, converted the same way
                // as the other daily temperatures.
                if (this.useFahrenheit) {
                    holder.windChill.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                    holder.dewPoint.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                    holder.maxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                    holder.minTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                } else {
                    holder.windChill.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataDay.getApparentTemperatureMax()))));
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataDay.getDewPoint()))));
                    holder.maxTemperature.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataDay.getTemperatureMax()))));
                    holder.minTemperature.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dataDay.getTemperatureMin()))));
                }

                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(String.valueOf(df.format(WeatherFormatter.toMm(dataDay.getPrecipIntensity()))
                            + " " + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitation.setText(df.format(dataDay.getPrecipIntensity())
                            + " " + context.getString(R.string.unit_in));
                }
                String wind = context.getString(R.string.details_weather_wind_speed);
                wind += " " + WeatherFormatter.formatWindSpeed(this.context, dataDay.getWindSpeed());
                holder.windSpeed.setText(wind);
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(dataDay.getPressure())))
                            + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(dataDay.getPressure())))
                            + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(dataDay.getPressure()))
                            + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressure.setText(String.valueOf(Math.round(dataDay.getPressure()))
                            + " " + context.getString(R.string.unit_mbar));
                }

                int uvIndex = (int) dataDay.getUvIndex();
                String uvLevel = WeatherFormatter.formatUvIndex(this.context, dataDay.getUvIndex());

                holder.uvIndex.setText(uvIndex + " (" + uvLevel + ")");

                holder.cloudCover.setText((Math.round(dataDay.getCloudCover() * 100.0)) + " %");

                // The day name from formatDayName goes into dateLabel and the day view is blanked.
                // timeHour carries the date from formatDateWithPreference using the offset.
                String day = WeatherFormatter.formatDayName(dataDay.getTime(), timeZoneId, this.context);
                holder.day.setText("");
                holder.dateLabel.setText(day);
                holder.timeHour.setText(DateFormatter.formatDateWithPreference(this.context, dataDay.getTime() * 1000L, timeZoneOffset));
                holder.humidity.setText((Math.round(dataDay.getHumidity() * 100.0)) + " %");
                holder.temperature.setVisibility(View.GONE);
                holder.ozone.setText(dataDay.getOzone() + " " + this.context.getString(R.string.unit_dobson));
                resourceId = WeatherFormatter.getWeatherIcon(dataDay.getSummary(), dataDay.getIcon(), true);
                windStr.append(WeatherFormatter.getWindDirection(dataDay.getWindBearing(), this.context));
                // Daily rows parse each day's own moon-phase string rather than the adapter field.
                moonPhases.append(WeatherFormatter.formatMoonPhase(Double.parseDouble(dataDay.getMoonPhase()), this.context));
            }
            // Written after both branches, so the icon, wind direction, rain chance and moon phase
            // are set once, whichever branch filled them.
            holder.weatherIcon.setImageResource(resourceId);
            holder.windDirection.setText(windStr.toString().trim());
            holder.chanceOfRain.setText(chanceOfRain.toString().trim());
            holder.moonPhases.setText(moonPhases.toString().trim());
        }
        // Runs for every row that getView returns; see refreshDetailsVisibility.
        refreshDetailsVisibility(holder);
        return convertView;
    }

    private void openDetailsDialog(int i, View view) {
        if (detailDialogs == null) {
            detailDialogs = new WeatherDetailDialogs();
        }
        // Only the item for the matching forecastType is set, and both stay null when forecastType
        // matches neither. The dialog receives both along with the shared moonPhase.
        DataHour dataHour = null;
        DataDay dataDay = null;
        if (this.forecastType.equals(WeatherAds.TYPE_HOURLY)) {
            dataHour = (DataHour) this.hourlyItems.get(i);
        } else if (this.forecastType.equals(WeatherAds.TYPE_DAILY)) {
            dataDay = (DataDay) this.dailyItems.get(i);
        }
        detailDialogs.showForecastItemDialog(context, dataDay, dataHour, timeZoneOffset, timeZoneId, moonPhase);
    }

    // Hides the details row now and re-evaluates it on a later pass of the message loop.
    public void refreshDetailsVisibility(WeatherDetailsViewHolder holder) {
        // A null holder is ignored.
        if (holder == null) {
            return;
        }
        holder.detailsLayout.setVisibility(View.GONE);
        // Handler() with no arguments binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the UI thread calling getView. The posted check runs after
        // the current binding has set the row's texts. If the row is rebound first, the check
        // reads the newer texts, because it holds the holder rather than a snapshot.
        new Handler().post(() -> showDetailsIfAvailable(holder));
    }

    /**
     * Only ever shows the details block; refreshDetailsVisibility hides it before posting this
     * check. Content in any one of the thirteen listed views, as judged by
     * WeatherFormatter.hasContent, is enough.
     */
    private static void showDetailsIfAvailable(WeatherDetailsViewHolder holder) {
        if (WeatherFormatter.hasContent(holder.humidity)
                || WeatherFormatter.hasContent(holder.chanceOfRain)
                || WeatherFormatter.hasContent(holder.precipitation)
                || WeatherFormatter.hasContent(holder.windSpeed)
                || WeatherFormatter.hasContent(holder.windChill)
                || WeatherFormatter.hasContent(holder.dewPoint)
                || WeatherFormatter.hasContent(holder.cloudCover)
                || WeatherFormatter.hasContent(holder.pressure)
                || WeatherFormatter.hasContent(holder.ozone)
                || WeatherFormatter.hasContent(holder.summary)
                || WeatherFormatter.hasContent(holder.uvIndex)
                || WeatherFormatter.hasContent(holder.moonPhases)
                || WeatherFormatter.hasContent(holder.windDirection)) {
            holder.detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain holder kept in each row's tag so recycled rows skip the findViewById lookups. Its
     * views are looked up only when getView inflates a new row.
     */
    public class WeatherDetailsViewHolder {

        TextView timeHour;
        TextView dateLabel;
        TextView chanceOfRain;
        View detailsLayout;
        View detailsButton;
        TextView precipitation;
        TextView windSpeed;
        TextView windChill;
        TextView humidity;
        TextView dewPoint;
        TextView cloudCover;
        TextView ozone;
        TextView pressure;
        ImageView weatherIcon;
        TextView temperature;
        TextView minTemperature;
        TextView maxTemperature;
        TextView windDirection;
        TextView day;
        TextView summary;
        TextView typeTemperatureLabel;
        LinearLayout temperatureLayout;
        LinearLayout minMaxLayout;
        TextView uvIndex;
        TextView moonPhases;
        ImageView backgroundImage;
        View blurView;
        ViewGroup container;
    }
}
