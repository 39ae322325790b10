/*
 * Builds and shows three full-width weather dialogs: current conditions, a detailed view of
 * current conditions, and a single forecast entry that is either a day or an hour. Each show
 * method inflates its layout only once, caches that root and its child views in fields, and
 * refills the cached children on every call. Values are converted according to stored unit
 * preferences for temperature, wind, pressure and precipitation. The reused root is detached from
 * any earlier parent and placed in a new Dialog whose window is stretched to screen width.
 * isFahrenheit and is12HourClock read the two boolean preferences that choose the temperature unit
 * and clock format in every method.
 */
package com.elnerel.weather.radar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.Precipitation;
import com.elnerel.weather.radar.models.Pressure;
import com.elnerel.weather.radar.models.WindSpeed;
import com.elnerel.weather.radar.models.weather.Currently;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * Holds one cached view tree per dialog kind, so the inflation and findViewById work happens once
 * per instance and each later call only rewrites text, images and visibility. Reusing one instance
 * keeps these caches; a fresh instance inflates again.
 */
public class WeatherDetailDialogs {
    /**
     * Child views of the current-conditions layout, looked up once when currentView is first
     * inflated and reused for every later call.
     */
    private TextView currentHourText;
    private TextView currentTemperatureText;
    private TextView currentTemperatureUnit;
    private TextView currentMaxTemperatureText;
    private TextView currentMinTemperatureText;
    private TextView currentWindText;
    private TextView currentRainChanceText;
    private TextView currentSummaryText;
    private ImageView currentSummaryIcon;
    private ImageView currentCloseIcon;
    private View currentContainerView;
    private View currentView;
    private TextView currentDateText;
    /**
     * Root and child views of the weather-detail layout, filled from a Currently plus the first
     * daily entry of a WeatherEntity.
     */
    private View detailView;
    private TextView detailHumidityText;
    private TextView detailRainChanceText;
    private TextView detailPrecipitationText;
    private TextView detailFeelsLikeText;
    private TextView detailSunriseText;
    private TextView detailDewPointText;
    private TextView detailCloudCoverText;
    private TextView detailUvIndexText;
    private TextView detailPressureText;
    private TextView detailSunsetText;
    private TextView detailMoonPhaseText;
    private ImageView detailWeatherIcon;
    private ImageView detailMoonIcon;
    private ImageView detailCloseIcon;
    /**
     * Root and children of the forecast-item layout. These fields are package-private, unlike the
     * others, and are shared by both the day and the hour branch, so each branch must reset
     * whatever the other one changes.
     */
    private View itemView;
    TextView itemSummaryText;
    TextView itemTimeText;
    TextView itemDateText;
    TextView itemHumidityText;
    TextView itemRainChanceText;
    TextView itemPrecipitationText;
    TextView itemWindSpeedText;
    TextView itemWindChillText;
    TextView itemDewPointText;
    TextView itemCloudCoverText;
    TextView itemPressureText;
    TextView itemTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemMaxTemperatureText;
    TextView itemWindBearingText;
    TextView itemOzoneText;
    TextView itemDayText;
    TextView itemUvIndexText;
    TextView itemMoonPhaseText;
    TextView itemTemperatureUnitText;
    ImageView itemWeatherIcon;
    LinearLayout itemTemperatureLayout;
    LinearLayout itemMinMaxLayout;
    View itemCloseIcon;

    /**
     * Fills the current-conditions view from currently, takes the day's min and max from dataDay,
     * formats the date and clock time with gmtOffset, then shows a dialog. All work after
     * inflation runs in one try block, so a failure anywhere prints a stack trace and, if it comes
     * before show, no dialog appears.
     */
    public void showCurrentlyDialog(Context context, Currently currently, int gmtOffset, DataDay dataDay) {
        // Inflating with a null root gives a parentless tree that can be kept and reused; the
        // lookups below run only on this first call.
        if (currentView == null) {
            currentView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);

            currentDateText = currentView.findViewById(R.id.tvDate);
            currentHourText = currentView.findViewById(R.id.tvHour);
            currentTemperatureText = currentView.findViewById(R.id.tvTemperature);
            currentTemperatureUnit = currentView.findViewById(R.id.tvTypeTemperature);

            currentMaxTemperatureText = currentView.findViewById(R.id.tvMaxTemperature);
            currentMinTemperatureText = currentView.findViewById(R.id.tvMinTemperature);
            currentRainChanceText = currentView.findViewById(R.id.tv_rain_probability);
            currentWindText = currentView.findViewById(R.id.tvWind);
            currentSummaryText = currentView.findViewById(R.id.tvSummary);
            currentSummaryIcon = currentView.findViewById(R.id.iv_summary);
            currentCloseIcon = currentView.findViewById(R.id.iv_close_dialog);
            currentContainerView = currentView.findViewById(R.id.rl_dialog_container);
        }
        try {
            // The cached view may still be attached to the content frame of a dialog from an
            // earlier call. Android lets a view have only one parent, so without detaching it here
            // setContentView would throw IllegalStateException on the second call.
            if (currentView.getParent() != null) ((ViewGroup) currentView.getParent()).removeAllViews();
            // The icon comes from the model's icon code, but any summary containing the
            // case-sensitive text "Humid" switches it to the humidity drawable. A null summary
            // throws here and the outer catch ends the method.
            int weatherIcon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                weatherIcon = R.drawable.humidity;
            }

            currentSummaryIcon.setImageResource(weatherIcon);
            currentDateText.setText(DateFormatter.formatDateHeader(context, gmtOffset));
            // 24-hour time uses "HH:mm" and 12-hour uses "hh:mm a"; for example 14:05 shows as
            // "14:05" or, in an English locale, "02:05 PM".
            if (!is12HourClock(context))
                currentHourText.setText(DateFormatter.formatNowWithOffset(gmtOffset, "HH:mm"));
            else
                currentHourText.setText(DateFormatter.formatNowWithOffset(gmtOffset, "hh:mm a"));
            currentSummaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
            // Model temperatures are shown unchanged when the Fahrenheit preference is on and
            // passed through WeatherFormatter.toCelsius otherwise. Math.round returns a long,
            // which the empty-string concatenation turns into text.
            if (isFahrenheit(context)) {
                currentTemperatureText.setText(Math.round(currently.getTemperature()) + "");
                currentMinTemperatureText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                currentMaxTemperatureText.setText(Math.round(dataDay.getTemperatureMax()) + "");
                currentTemperatureUnit.setText("F");
            } else {
                // Single-digit positive Celsius values get a leading zero
                if (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0)
                    currentTemperatureText.setText("0" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
                else
                    currentTemperatureText.setText(Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) + "");

                // Only the current temperature is zero-padded. The non-short-circuit & above
                // evaluates both bounds, so a rounded 5 becomes "05", while 0 and negatives such
                // as -3 stay "0" and "-3". Min and max here are never padded.
                currentMinTemperatureText.setText(Math.round(WeatherFormatter.toCelsius(dataDay.getTemperatureMin())) + "");
                currentMaxTemperatureText.setText(Math.round(WeatherFormatter.toCelsius(dataDay.getTemperatureMax())) + "");
                currentTemperatureUnit.setText("C");
            }

            // Rain chance is built as "(label) NN%", where the label comes from the precipitation
            // type.
            StringBuilder rainChance = new StringBuilder();
            rainChance.append("(");
            rainChance.append(WeatherFormatter.getPrecipTypeLabel(context, currently.getPrecipType()));
            rainChance.append(")");
            try {
                // Probability arrives as a string fraction. Null is treated as "0", and the int
                // cast truncates, so "0.375" gives 37.5 and then 37. Text that is not a number
                // falls to the catch and shows 0.
                String chance = currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
                rainChance.append(" ").append((int) (Float.parseFloat(chance) * 100));
            } catch (NumberFormatException e) {
                rainChance.append(" 0");
            }

            rainChance.append("%");
            // trim only removes whitespace at the outer ends of "(label) NN%"; the inner spacing
            // is kept.
            currentRainChanceText.setText(rainChance.toString().trim());

            StringBuilder wind = new StringBuilder();
            // The wind unit preference defaults to the Kmh name and is re-read for each
            // comparison. Any stored value that matches none of the four names shows the
            // unconverted model speed with the miles label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                wind.append(String.valueOf(Math.round(WeatherFormatter.toKmh(currently.getWindSpeed()))))
                        .append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                wind.append(String.valueOf(Math.round(WeatherFormatter.toMetersPerSecond(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {
                wind.append(String.valueOf(Math.round(WeatherFormatter.toKnots(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                wind.append(String.valueOf(Math.round(WeatherFormatter.toFeetPerSecond(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_fts));
            } else {
                wind.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(context.getString(R.string.distance_mi));
            }

            // The compass direction from the wind bearing is appended after the speed and unit, so
            // the text reads like "12 km/h NE".
            wind.append(" ").append(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            currentWindText.setText(wind.toString());
            // A new Dialog is created on every call while the content view is shared, so each
            // earlier dialog loses its content when the view is moved into this one.
            final Dialog dialog = new Dialog(context);
            // Window features must be requested before content is set, so this call has to stay
            // ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentView);
            dialog.show();
            // Attributes are copied from the shown window first, so only width, height and gravity
            // change: the dialog spans the screen width, wraps its content height and stays
            // centred. They are set after show, once the window exists.
            WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.copyFrom(dialog.getWindow().getAttributes());
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(mLayoutParams);

            // The listener is reassigned on every call, so the close icon always dismisses the
            // most recently created dialog.
            currentCloseIcon.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            });
        } catch (Exception e) {
            // Any failure in filling or showing ends here, and nothing is reported back to the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Shows extra detail for currently. From weatherEntity only the first daily entry is used, for
     * sunrise, sunset and moon phase, so the daily data must hold at least one entry; otherwise
     * the exception is logged and no dialog appears.
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity, Currently currently, int gmtOffset) {
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);

            detailHumidityText = detailView.findViewById(R.id.tvHumidity);
            detailRainChanceText = detailView.findViewById(R.id.tv_chance_of_rain);
            detailPrecipitationText = detailView.findViewById(R.id.tvPrecipitation);
            detailFeelsLikeText = detailView.findViewById(R.id.tvWillHome);

            detailSunriseText = detailView.findViewById(R.id.tvSunrise);
            detailDewPointText = detailView.findViewById(R.id.tvDewPoint);
            detailCloudCoverText = detailView.findViewById(R.id.tvCloudCover);
            detailUvIndexText = detailView.findViewById(R.id.tv_uv_index);
            detailPressureText = detailView.findViewById(R.id.tvPressure);

            detailSunsetText = detailView.findViewById(R.id.tvSunset);
            detailMoonPhaseText = detailView.findViewById(R.id.tv_moon_phases);
            detailWeatherIcon = detailView.findViewById(R.id.ivWeatherHome);
            detailMoonIcon = detailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = detailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            // This detaches the cached view from an earlier dialog for the same reason as in
            // showCurrentlyDialog: it must have no parent before setContentView.
            if (detailView.getParent() != null) ((ViewGroup) detailView.getParent()).removeAllViews();

            // Icon selection follows the same rule as the current-conditions dialog, with "Humid"
            // in the summary forcing the humidity drawable.
            int weatherIcon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                weatherIcon = R.drawable.humidity;
            }

            // Cloud cover and humidity are fractions from 0 to 1 shown as rounded percentages;
            // 0.456 becomes 45.6, then 46, then "46%".
            detailCloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            detailWeatherIcon.setImageResource(weatherIcon);
            detailHumidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");

            // Dew point and the apparent ("feels like") temperature follow the same Fahrenheit or
            // toCelsius rule as the main temperature, with no zero padding.
            if (isFahrenheit(context)) {
                detailDewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                detailFeelsLikeText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                detailDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
                detailFeelsLikeText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
            }

            // "#0.######" always prints at least one integer digit and at most six fraction
            // digits, dropping trailing zeros, so 0.5 prints "0.5" and 2.0 prints "2".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");

            // Precipitation intensity is converted with toMm only when the preference equals the
            // mm name. Every other stored value shows the raw model value with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                detailPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherFormatter.toMm(currently.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm)));
            } else {
                detailPrecipitationText.setText(decimalFormat.format(currently.getPrecipIntensity())
                        + " " + context.getString(R.string.unit_in));
            }


            // Pressure defaults to the mbar name. mmHg and inHg go through their converters, while
            // hPa and the fallback both print the raw rounded value and differ only in the unit
            // label. Rounding applies to every unit, so an inHg result of 29.92 shows as 30.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {
                detailPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(currently.getPressure()))) + " " +
                        context.getString(R.string.unit_mmHg));

            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                detailPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(currently.getPressure()))) + " " +
                        context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.hPa.toString())) {
                detailPressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " +
                        context.getString(R.string.unit_hPa));
            } else {
                detailPressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " +
                        context.getString(R.string.unit_mbar));
            }

            // The number shown is truncated, so 5.8 shows as 5, while formatUvIndex receives the
            // unrounded 5.8. The label can therefore reflect a fraction the number hides.
            int uv = (int) currently.getUvIndex();

            String alertUv = WeatherFormatter.formatUvIndex(context, currently.getUvIndex());
            detailUvIndexText.setText(uv + " (" + alertUv + ")");

            // The rain chance follows the same "(label) NN%" construction and null or non-numeric
            // fallback as in the current-conditions dialog.
            StringBuilder rainChance = new StringBuilder();
            rainChance.append("(");
            rainChance.append(WeatherFormatter.getPrecipTypeLabel(context, currently.getPrecipType()));
            rainChance.append(")");
            try {
                String chance = currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
                rainChance.append(" ").append((int) (Float.parseFloat(chance) * 100));
            } catch (NumberFormatException e) {
                rainChance.append(" 0");
            }

            rainChance.append("%");
            detailRainChanceText.setText(rainChance.toString().trim());

            // Sunrise and sunset times are epoch seconds. The 1000L literal makes the multiply to
            // milliseconds use long arithmetic, so a value like 1,700,000,000 seconds becomes
            // 1,700,000,000,000 milliseconds without overflowing int.
            if (!is12HourClock(context)) {
                detailSunriseText.setText(DateFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, gmtOffset, "HH:mm"));
                detailSunsetText.setText(DateFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, gmtOffset, "HH:mm"));
            } else {
                detailSunriseText.setText(DateFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, gmtOffset, "hh:mm a"));
                detailSunsetText.setText(DateFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, gmtOffset, "hh:mm a"));
            }

            // The moon phase is stored as a string and parsed twice, once for the label and once
            // for the icon. A null or non-numeric value throws, and the catch below logs it before
            // any dialog is built.
            detailMoonPhaseText.setText(WeatherFormatter.formatMoonPhase(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            detailMoonIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // The dialog is created, sized and given its close listener in the same way as the
            // current-conditions dialog, again rebinding the listener to the newest dialog.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();
            WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.copyFrom(dialog.getWindow().getAttributes());
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(mLayoutParams);

            detailCloseIcon.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            });

        } catch (Exception e) {
            // Unlike showCurrentlyDialog, failures here go through DebugLog rather than
            // printStackTrace.
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one forecast entry. dayItem wins when both entries are given, and hourlyItem is read
     * only when dayItem is null. timezone is used only by the day branch and the moonPhase string
     * only by the hour branch. There is no try block, so exceptions such as an unparsable moon
     * phase reach the caller.
     */
    public void showForecastItemDialog(Context context, DataDay dayItem, DataHour hourlyItem, int gmtOffset, String timezone, String moonPhase) {
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);

            itemSummaryText = itemView.findViewById(R.id.tv_summary_item);
            itemTimeText = itemView.findViewById(R.id.tvTimeHour);
            itemDateText = itemView.findViewById(R.id.tvDateHourly);

            itemHumidityText = itemView.findViewById(R.id.tvHumidity);
            itemRainChanceText = itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = itemView.findViewById(R.id.tvPrecipitation);

            itemWindSpeedText = itemView.findViewById(R.id.tvWidSpeed);
            itemWindChillText = itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = itemView.findViewById(R.id.ivWeather);

            itemTemperatureText = itemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = itemView.findViewById(R.id.tvMaxTemperature);
            itemWindBearingText = itemView.findViewById(R.id.tvWindDrect);
            itemDayText = itemView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = itemView.findViewById(R.id.tvTypeTemperature);
            itemTemperatureLayout = itemView.findViewById(R.id.llTemperature);
            itemMinMaxLayout = itemView.findViewById(R.id.llMinMaxTemperature);

            itemOzoneText = itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = itemView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = itemView.findViewById(R.id.iv_close_dialog);
        }
        // This icon is what remains when both items are null. In that case every text field keeps
        // whatever an earlier call left in it.
        int weatherIcon = R.drawable.ic_cloudy_max;
        // This format keeps at most five fraction digits, one fewer than the weather-detail
        // dialog, so 0.1234567 prints "0.12346".
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");
        // The day view shows the day label and the min/max row and hides the single-temperature
        // row. Because the view is reused, these settings must undo whatever an earlier hourly
        // call set.
        if (dayItem != null) {
            itemDayText.setVisibility(View.VISIBLE);
            itemTemperatureLayout.setVisibility(View.GONE);
            itemMinMaxLayout.setVisibility(View.VISIBLE);

            if (isFahrenheit(context)) {
                // For a day, the feels-like field shows the day's maximum apparent temperature.
                itemWindChillText.setText(String.valueOf(Math.round(dayItem.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dayItem.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(dayItem.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(dayItem.getTemperatureMin())));
            } else {
                itemWindChillText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.getTemperatureMin()))));
            }

            // Precipitation uses the same rule as the detail dialog: converted to mm only for the
            // mm preference, otherwise raw with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(decimalFormat
                        .format(WeatherFormatter.toMm(dayItem.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(decimalFormat.format(dayItem.getPrecipIntensity())
                        + " " + context.getString(R.string.unit_in));
            }

            // Pressure branches follow the same four cases as the detail dialog, with hPa and the
            // fallback both showing the raw rounded value.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(dayItem.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(dayItem.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dayItem.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dayItem.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // Wind speed uses the same unit chain as the current-conditions dialog but without a
            // direction suffix. Direction goes to its own field further down.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toKmh(dayItem.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toMetersPerSecond(dayItem.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toKnots(dayItem.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toFeetPerSecond(dayItem.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(dayItem.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            // The UV number is truncated toward zero while the label gets the exact value, as in
            // the detail dialog.
            int uv = (int) dayItem.getUvIndex();

            String alertUv = WeatherFormatter.formatUvIndex(context, dayItem.getUvIndex());
            itemUvIndexText.setText(uv + " (" + alertUv + ")");

            // The forecast-item dialog puts a space before "%" here and for humidity, unlike the
            // detail dialog; 0.3 becomes "30 %".
            itemCloudCoverText.setText(Math.round(dayItem.getCloudCover() * 100.0) + " %");
            // The date line comes from the day's epoch time and the timezone argument, while the
            // time line below uses gmtOffset.
            String dateAlt = WeatherFormatter.formatDayDate(dayItem.getTime(), timezone, context);
            itemSummaryText.setText(WeatherFormatter.translateSummary(dayItem.getSummary(), context));
            // The day label is made visible but emptied, so it only reserves its space.
            itemDayText.setText("");
            itemDateText.setText(dateAlt);
            // The time pattern comes from WeatherFormatter.getTimePattern instead of the
            // is12HourClock branch that the hourly case uses.
            itemTimeText.setText(DateFormatter.formatDateLocalized(context, dayItem.getTime() * 1000L, gmtOffset, WeatherFormatter.getTimePattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(dayItem.getHumidity() * 100.0)) + " %");

            itemTemperatureText.setVisibility(View.GONE);
            itemWindBearingText.setText(WeatherFormatter.getWindDirection(dayItem.getWindBearing(), context));

            // The day branch takes the moon phase from dayItem itself. It must parse as a double,
            // or the exception leaves the method before the dialog is shown.
            itemMoonPhaseText.setText(WeatherFormatter.formatMoonPhase(Double.parseDouble(dayItem.getMoonPhase()), context));

            StringBuilder rainChance = new StringBuilder();
            rainChance.append("(");
            rainChance.append(WeatherFormatter.getPrecipTypeLabel(context, dayItem.getPrecipType()));
            rainChance.append(")");
            try {
                // Null or non-numeric probabilities show as 0%, and valid ones are truncated, as
                // in the other dialogs.
                String chance = dayItem.getPrecipProbability() == null ? "0" : dayItem.getPrecipProbability();
                rainChance.append(" ").append((int) (Float.parseFloat(chance) * 100));
            } catch (NumberFormatException e) {
                rainChance.append(" 0");
            }

            rainChance.append("%");
            itemRainChanceText.setText(rainChance.toString().trim());

            // Ozone is concatenated as returned by the model, with no rounding, followed by the
            // Dobson unit label.
            itemOzoneText.setText(dayItem.getOzone() + " " + context.getString(R.string.unit_dobson));

            // This replaces the default cloudy icon; "Humid" in the summary again forces the
            // humidity drawable.
            weatherIcon = WeatherFormatter.getWeatherIcon(dayItem.getIcon());
            if (dayItem.getSummary().contains("Humid")) {
                weatherIcon = R.drawable.humidity;
            }

        } else if (hourlyItem != null) {
            // The hour view hides the day label and the min/max row and shows the single
            // temperature and its unit. These settings undo what the day branch set on the shared
            // view.
            itemDayText.setVisibility(View.GONE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            itemTemperatureLayout.setVisibility(View.VISIBLE);
            itemMinMaxLayout.setVisibility(View.GONE);

            // For an hour, the feels-like field shows the hour's apparent temperature, and the F
            // or C unit label is set here because only this branch shows the single-temperature
            // row.
            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(hourlyItem.getDewPoint())));
                itemWindChillText.setText(String.valueOf(Math.round(hourlyItem.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(hourlyItem.getTemperature())));
                itemTemperatureUnitText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(hourlyItem.getDewPoint()))));
                itemWindChillText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(hourlyItem.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(hourlyItem.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }

            // Pressure handling matches the day branch, with hPa and the fallback showing the same
            // raw value.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {

                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(hourlyItem.getPressure()))) + " " +
                        context.getString(R.string.unit_mmHg));

            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(hourlyItem.getPressure()))) + " " +
                        context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(hourlyItem.getPressure())) + " " +
                        context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(hourlyItem.getPressure())) + " " +
                        context.getString(R.string.unit_mbar));
            }

            // Precipitation uses the same five-digit format and mm-or-inch rule as the day branch.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(decimalFormat
                        .format(WeatherFormatter.toMm(hourlyItem.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(decimalFormat.format(hourlyItem.getPrecipIntensity())
                        + " " + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toKmh(hourlyItem.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toMetersPerSecond(hourlyItem.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toKnots(hourlyItem.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toFeetPerSecond(hourlyItem.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(hourlyItem.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            // The UV number is truncated and the unrounded value goes to formatUvIndex, as in the
            // other branches.
            int uv = (int) hourlyItem.getUvIndex();

            String alertUv = WeatherFormatter.formatUvIndex(context, hourlyItem.getUvIndex());
            itemUvIndexText.setText(uv + " (" + alertUv + ")");

            // Hourly times pick "HH:mm" or "hh:mm a" from the 12-hour preference, after converting
            // epoch seconds to milliseconds in long arithmetic.
            if (!is12HourClock(context))
                itemTimeText.setText(DateFormatter.formatDateLocalized(context, hourlyItem.getTime() * 1000L, gmtOffset, "HH:mm"));
            else
                itemTimeText.setText(DateFormatter.formatDateLocalized(context, hourlyItem.getTime() * 1000L, gmtOffset, "hh:mm a"));


            itemSummaryText.setText(WeatherFormatter.translateSummary(hourlyItem.getSummary(), context));
            // The hourly date line depends on gmtOffset and the stored date preference, not on the
            // timezone argument.
            itemDateText.setText(DateFormatter.formatDateWithPreference(context, hourlyItem.getTime() * 1000L, gmtOffset));
            itemCloudCoverText.setText(String.valueOf(Math.round(hourlyItem.getCloudCover() * 100.0)) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(hourlyItem.getHumidity() * 100.0)) + " %");

            itemWindBearingText.setText(WeatherFormatter.getWindDirection(hourlyItem.getWindBearing(), context));
            // The hour has no moon phase of its own, so the caller's moonPhase string is parsed.
            // It must hold a number.
            itemMoonPhaseText.setText(WeatherFormatter.formatMoonPhase(Double.parseDouble(moonPhase), context));

            StringBuilder rainChance = new StringBuilder();

            rainChance.append("(");
            rainChance.append(WeatherFormatter.getPrecipTypeLabel(context, hourlyItem.getPrecipType()));
            rainChance.append(")");

            try {
                String chance = hourlyItem.getPrecipProbability() == null ? "0" : hourlyItem.getPrecipProbability();
                rainChance.append(" ").append((int) (Float.parseFloat(chance) * 100));
            } catch (NumberFormatException e) {
                rainChance.append(" 0");
            }

            rainChance.append("%");
            itemRainChanceText.setText(rainChance.toString().trim());

            itemOzoneText.setText(hourlyItem.getOzone() + " " + context.getString(R.string.unit_dobson));

            // The same icon rule applies here: "Humid" in the summary overrides the icon code.
            int iconId = WeatherFormatter.getWeatherIcon(hourlyItem.getIcon());
            if (hourlyItem.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }
            weatherIcon = iconId;
        }
        // The icon is set after branching so that all three outcomes, day, hour or neither, share
        // one assignment.
        itemWeatherIcon.setImageResource(weatherIcon);
        // Here the detach runs after the fields are filled but still before setContentView, which
        // is the order that matters.
        if (itemView.getParent() != null) ((ViewGroup) itemView.getParent()).removeAllViews();
        // The dialog is built, sized to full width and centred exactly as in the other two
        // methods, with the close listener rebound below to this new dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.copyFrom(dialog.getWindow().getAttributes());
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(mLayoutParams);

        itemCloseIcon.setOnClickListener(view -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. A missing value or any
     * other text gives false, so Celsius is the default.
     */
    public boolean isFahrenheit(Context context) {
        String value = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
        return Boolean.parseBoolean(value);
    }

    /**
     * The 12-hour preference uses the same string-to-boolean rule, so 24-hour time is shown unless
     * the stored value is "true".
     */
    public boolean is12HourClock(Context context) {
        String value = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);
        return Boolean.parseBoolean(value);
    }
}
