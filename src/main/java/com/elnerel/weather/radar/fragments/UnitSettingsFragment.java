/*
 * Shows a dialog where the user picks temperature unit, clock format, date format, wind-speed,
 * pressure and precipitation units, and saves them only when Done is pressed. loadSettings()
 * copies stored preferences into the fields and onto the views. The toggles and the four picker
 * dialogs then change only those fields and labels. saveSettings() writes each field back, fires
 * the observer for each setting so registered fragments can react, and may refresh the ongoing
 * notification. Each picker maps a list position to a unit by a fixed order, so the order of the
 * label lists must match those mappings.
 */
package com.elnerel.weather.radar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.Precipitation;
import com.elnerel.weather.radar.models.Pressure;
import com.elnerel.weather.radar.models.WindSpeed;
import com.elnerel.weather.radar.util.NavigationActions;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.weather.observer.PrecipitationUnitObserver;
import com.elnerel.weather.radar.weather.observer.PressureUnitObserver;
import com.elnerel.weather.radar.weather.observer.TemperatureUnitObserver;
import com.elnerel.weather.radar.weather.observer.TimeFormatObserver;
import com.elnerel.weather.radar.weather.observer.WeatherDataObserver;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The pending choices live in the package-visible fields below; nothing reaches preferences until
 * saveSettings() runs.
 */
public class UnitSettingsFragment extends DialogFragment
    implements
      View.OnClickListener
{
  private View rootView;
  private Context context;
  boolean fahrenheit = false;
  boolean twelveHourFormat = false;
  /**
   * Holds a pattern from NavigationActions.DATE_FORMATS, the marker "SYSTEM_DATE_FORMAT", or ""
   * when nothing has been stored; the last two both show the system label.
   */
  String dateFormat = "";
  String windSpeedUnit = "";
  String pressureUnit = "";
  String precipitationUnit = "";
  /**
   * Label lists for the three unit pickers, built on first use and then reused for later openings
   * of the same picker.
   */
  private List<String> windSpeedUnits;
  private List<String> pressureUnits;
  private List<String> precipitationUnits;

  private ToggleButton temperatureToggle;
  private ToggleButton timeFormatToggle;
  private TextView dateFormatText;
  private TextView distanceText;
  private TextView pressureText;
  private TextView precipitationText;

  /**
   * Arguments are set to an empty Bundle; the dialog reads all its state from preferences, not
   * from arguments.
   */
  public static UnitSettingsFragment newInstance()
  {
    Bundle args = new Bundle();

    UnitSettingsFragment fragment = new UnitSettingsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    context = getActivity();
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Views are looked up, then filled from preferences, so initViews() must run before
    // loadSettings() touches the toggles and labels.
    rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
    initViews();
    loadSettings();
    // Requested here because DialogFragment attaches this view to its dialog only after
    // onCreateView returns, and a window feature has to be requested before content is set.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    return rootView;
  }

  private void initViews()
  {
    temperatureToggle = rootView.findViewById(R.id.tg_temperature);
    timeFormatToggle = rootView.findViewById(R.id.tg_time_format);
    dateFormatText = rootView.findViewById(R.id.tv_date_format);
    distanceText = rootView.findViewById(R.id.tv_distance_format);
    pressureText = rootView.findViewById(R.id.tv_pressure_format);
    precipitationText = rootView.findViewById(R.id.tv_precipitation_format);
    TextView precipitationTitle = rootView.findViewById(R.id.tv_precipitation);
    View distanceLayout = rootView.findViewById(R.id.rl_distance_format);
    View pressureLayout = rootView.findViewById(R.id.rl_pressure_format);
    View precipitationLayout = rootView.findViewById(R.id.rl_precipitation_format);
    View dateFormatLayout = rootView.findViewById(R.id.rl_date_format);
    View doneButton = rootView.findViewById(R.id.btn_done);

    dateFormatLayout.setOnClickListener(this);
    distanceLayout.setOnClickListener(this);
    pressureLayout.setOnClickListener(this);
    precipitationLayout.setOnClickListener(this);
    doneButton.setOnClickListener(this);

    // Toggle changes only update the pending fields; they are written to preferences only when
    // Done calls saveSettings().
    temperatureToggle.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
    {
      setFahrenheitChecked(buttonView, isChecked);
    });

    timeFormatToggle.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
    {
      setTwelveHourChecked(buttonView, isChecked);
    });

    // Reuses the details label as the row title by removing every colon from it.
    precipitationTitle.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
  }

  private void setFahrenheitChecked(CompoundButton buttonView, boolean isChecked)
  {
    fahrenheit = isChecked;
  }

  private void setTwelveHourChecked(CompoundButton buttonView, boolean isChecked)
  {
    twelveHourFormat = isChecked;
  }

  /**
   * Fills the fields from preferences, falling back to Kmh, mbar and mm when a unit was never
   * stored, then pushes them onto the views. Enum.valueOf throws IllegalArgumentException unless a
   * stored unit string is exactly a constant name.
   */
  private void loadSettings()
  {
    twelveHourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
    windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
    pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
    precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

    // setChecked fires the toggle listeners, which simply copy the same values back into the
    // fields.
    timeFormatToggle.setChecked(twelveHourFormat);
    temperatureToggle.setChecked(fahrenheit);

    // An empty or "SYSTEM_DATE_FORMAT" value (any case) shows the system label; any other value is
    // shown as the current time formatted with that pattern.
    dateFormatText.setText(dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ? context.getString(R.string.lbl_system) : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
    distanceText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.valueOf(windSpeedUnit)));
    pressureText.setText(WeatherFormatter.getUnitLabel(context, Pressure.valueOf(pressureUnit)));
    precipitationText.setText(WeatherFormatter.getUnitLabel(context, Precipitation.valueOf(precipitationUnit)));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // The dialog window exists by now because DialogFragment shows the dialog in onStart; its
    // attributes are copied so only size and gravity change.
    params.copyFrom(getDialog().getWindow().getAttributes());
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.CENTER;
    getDialog().getWindow().setAttributes(params);
    // Reloads from preferences on every resume, so the toggles and labels show the stored values
    // each time the dialog comes back to the foreground.
    loadSettings();
  }

  /**
   * Writes every pending field back in a fixed order and notifies each setting's observer right
   * after its own write, so listeners read the new value.
   */
  private void saveSettings()
  {
    // Refresh the ongoing notification when the temperature unit or time format changed
    if (!(String.valueOf(fahrenheit).equals(String.valueOf(WeatherFormatter.isFahrenheit(context))) && (String.valueOf(twelveHourFormat).equals(String.valueOf(WeatherFormatter.isTwelveHourFormat(context)))))
        && WeatherFormatter.isOngoingNotificationEnabled(context))
      NotificationScheduler.startOngoingNotification(getActivity());

    // Each write is followed by notifySettingsChanged(), which redraws the widgets, and then by
    // that setting's observer.
    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), getActivity());
    WeatherFormatter.notifySettingsChanged(getContext());
    TemperatureUnitObserver.notifyChanged();

    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(twelveHourFormat), getActivity());
    WeatherFormatter.notifySettingsChanged(getContext());
    TimeFormatObserver.notifyTimeFormatChanged();

    SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
    TimeFormatObserver.notifyDateFormatChanged();

    SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
    // Wind speed has no observer of its own; the general weather-data observer is notified
    // instead.
    WeatherDataObserver.notifyChanged();

    SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
    PressureUnitObserver.notifyChanged();

    SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
    PrecipitationUnitObserver.notifyChanged();

    // Runs only after all writes and notifications, handing control to the activity's back
    // handling.
    getActivity().onBackPressed();
  }

  /**
   * Uses the system "date_format" setting as a SimpleDateFormat pattern when present; when it is
   * empty, falls back to the locale's medium date format. Either way it formats the current time.
   */
  private String getSystemDateFormat()
  {
    String systemDateFormat = Settings.System.getString(getContext().getContentResolver(), "date_format");

    java.text.DateFormat dateFormat = TextUtils.isEmpty(systemDateFormat) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(systemDateFormat);
    return dateFormat.format(System.currentTimeMillis()).trim();
  }

  private void showDateFormatDialog()
  {
    List<String> dateFormatStrings = new ArrayList<>();
    // Entry 0 is always the system format, so each DATE_FORMATS[i] sits at list position i + 1.
    dateFormatStrings.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");

    for (int i = 0; i < NavigationActions.DATE_FORMATS.length; i++)
      dateFormatStrings.add(UtilsLib.getDateTime(System.currentTimeMillis(), NavigationActions.DATE_FORMATS[i]) + " (" + NavigationActions.DATE_FORMATS[i] + ")");

    // Stays 0, the system entry, when dateFormat is "", "SYSTEM_DATE_FORMAT" or any pattern not in
    // the array; a match at index 2 preselects position 3.
    int selectedPosition = 0;
    for (int i = 0; i < NavigationActions.DATE_FORMATS.length; i++)
    {
      if (dateFormat.equals(NavigationActions.DATE_FORMATS[i]))
        selectedPosition = i + 1;
    }
    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_choose_date_format)
        .items(dateFormatStrings)
        .itemsCallbackSingleChoice(selectedPosition, (materialdialog, view, position, text) ->
        {
          onDateFormatSelected(materialdialog, view, position, text);
          return true;
        })
        .negativeText(R.string.button_cancel)
        .build()
        .show();
  }

  /**
   * Reverses the offset used when the list was built: position 0 stores the system marker, and
   * position p stores DATE_FORMATS[p - 1]. Only the field and label change here.
   */
  private boolean onDateFormatSelected(MaterialDialog materialdialog, View view, int position, CharSequence text)
  {
    if (position == 0)
    {
      dateFormat = "SYSTEM_DATE_FORMAT";
      dateFormatText.setText(getContext().getString(R.string.lbl_system));
    }
    else
    {
      dateFormat = NavigationActions.DATE_FORMATS[position - 1];
      dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
    }
    return true;
  }

  private void showWindSpeedDialog()
  {
    if (windSpeedUnits == null)
      windSpeedUnits = WindSpeed.getList(context);
    // Preselects by index in WindSpeed.values(), while onWindSpeedSelected maps positions in the
    // fixed order Mph, Kmh, Ms, Knot, Fts; the two agree only when the enum and WindSpeed.getList
    // follow that same order.
    int selectedPosition = 0;
    for (int i = 0; i < WindSpeed.values().length; i++)
    {
      if (windSpeedUnit.equals(WindSpeed.values()[i].toString()))
          selectedPosition = i;
    }
    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_choose_wind_speed_unit)
        .items(windSpeedUnits)
        .itemsCallbackSingleChoice(selectedPosition, (materialdialog, view, position, text) ->
        {
          onWindSpeedSelected(materialdialog, view, position, text);
          return true;
        })
        .negativeText(R.string.button_cancel)
        .build()
        .show();
  }

  /**
   * A position outside 0 to 4 leaves windSpeedUnit and its label unchanged.
   */
  private boolean onWindSpeedSelected(MaterialDialog materialdialog, View view, int position, CharSequence text)
  {
    if (position == 0)
    {
      windSpeedUnit = WindSpeed.Mph.toString();
      distanceText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.Mph));
    }
    else if (position == 1)
    {
      windSpeedUnit = WindSpeed.Kmh.toString();
      distanceText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.Kmh));
    }
    else if (position == 2)
    {
      windSpeedUnit = WindSpeed.Ms.toString();
      distanceText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.Ms));
    }
    else if (position == 3)
    {
      windSpeedUnit = WindSpeed.Knot.toString();
      distanceText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.Knot));

    }
    else if (position == 4)
    {
      windSpeedUnit = WindSpeed.Fts.toString();
      distanceText.setText(WeatherFormatter.getUnitLabel(context, WindSpeed.Fts));
    }
    return true;
  }

  private void showPressureDialog()
  {
    if (pressureUnits == null)
      pressureUnits = Pressure.getList(context);
    // Preselection uses the index in Pressure.values(), and onPressureSelected reads positions as
    // mmHg, inHg, hPa, mbar; the label list must follow that order for the right unit to be
    // stored.
    int selectedPosition = 0;
    for (int i = 0; i < Pressure.values().length; i++)
    {
      if (pressureUnit.equals(Pressure.values()[i].toString()))
        selectedPosition = i;
    }
    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_choose_pressure_unit)
        .items(pressureUnits)
        .itemsCallbackSingleChoice(selectedPosition, (materialdialog, view, position, text) ->
        {
          onPressureSelected(materialdialog, view, position, text);
          return true;
        })
        .negativeText(R.string.button_cancel)
        .build()
        .show();
  }

  /**
   * A position above 3 changes neither pressureUnit nor the label.
   */
  private boolean onPressureSelected(MaterialDialog materialdialog, View view, int position, CharSequence text)
  {
    if (position == 0)
    {
      pressureUnit = Pressure.mmHg.toString();
      pressureText.setText(WeatherFormatter.getUnitLabel(context, Pressure.mmHg));
    }
    else if (position == 1)
    {
      pressureUnit = Pressure.inHg.toString();
      pressureText.setText(WeatherFormatter.getUnitLabel(context, Pressure.inHg));
    }
    else if (position == 2)
    {
      pressureUnit = Pressure.hPa.toString();
      pressureText.setText(WeatherFormatter.getUnitLabel(context, Pressure.hPa));
    }
    else if (position == 3)
    {
      pressureUnit = Pressure.mbar.toString();
      pressureText.setText(WeatherFormatter.getUnitLabel(context, Pressure.mbar));
    }
    return true;
  }

  private void showPrecipitationDialog()
  {
    if (precipitationUnits == null)
      precipitationUnits = Precipitation.getList(context);
    // Preselection uses the index in Precipitation.values(), while onPrecipitationSelected treats
    // position 0 as mm and 1 as in; any other position is ignored.
    int selectedPosition = 0;
    for (int i = 0; i < Precipitation.values().length; i++)
    {
      if (precipitationUnit.equals(Precipitation.values()[i].toString()))
        selectedPosition = i;
    }
    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_choose_precipitation_unit)
        .items(precipitationUnits)
        .itemsCallbackSingleChoice(selectedPosition, (materialdialog, view, position, text) ->
        {
          onPrecipitationSelected(materialdialog, view, position, text);
          return true;
        })
        .negativeText(R.string.button_cancel)
        .build()
        .show();
  }

  private boolean onPrecipitationSelected(MaterialDialog materialdialog, View view, int position, CharSequence text)
  {
    if (position == 0)
    {
      precipitationUnit = Precipitation.mm.toString();
      precipitationText.setText(WeatherFormatter.getUnitLabel(context, Precipitation.mm));
    }
    else if (position == 1)
    {
      precipitationUnit = Precipitation.in.toString();
      precipitationText.setText(WeatherFormatter.getUnitLabel(context, Precipitation.in));
    }
    return true;
  }

  @Override
  public void onClick(View v)
  {
    // Each row opens its picker; only the Done button saves. Ids not listed here are not routed to
    // this listener.
    switch (v.getId())
    {
      case R.id.rl_distance_format:
        showWindSpeedDialog();
        break;
      case R.id.rl_pressure_format:
        showPressureDialog();
        break;
      case R.id.rl_precipitation_format:
        showPrecipitationDialog();
        break;
      case R.id.rl_date_format:
        showDateFormatDialog();
        break;
      case R.id.btn_done:
        saveSettings();
        break;
    }
  }
}
