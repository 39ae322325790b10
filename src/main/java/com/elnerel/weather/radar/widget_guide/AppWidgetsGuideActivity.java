/*
 * Shows each home-screen widget variant as a preview card in a two-column grid. It also offers a
 * guide on how to add a widget and a link to widget settings. onCreate fills widgetList, hands
 * that same list to AppWidgetPreviewAdapter, and applies the dark background preference. A tap on
 * any card, or on the guide menu item, runs showHowToAddWidget. That method shows the guide
 * fragment in fragment_container, sets the title and hides the guide item. onBackPressed reverses
 * the title and the item while a fragment is stacked. optionsMenu is shared by these paths and may
 * still be null when they run.
 */
package com.elnerel.weather.radar.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.util.FragmentNavigator;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity
        implements AppWidgetPreviewAdapter.OnPreviewClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    /**
     * Set to this in onCreate, before any helper that reads it runs.
     */
    private Context context;
    /**
     * The activity owns this list, but the adapter reads it directly, so its contents at layout
     * time are what the grid shows. It is filled before the adapter is created.
     */
    private List<GuideStepInfo> widgetList = new ArrayList<>();
    private AppWidgetPreviewAdapter adapter;
    /**
     * Stays null until onCreateOptionsMenu runs, so each use checks it first.
     */
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        context = this;
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadWidgetPreviews();
        setupRecyclerView();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // Uses the same preference key as the settings screen. The default is false, so a missing
        // value hides the dark image.
        boolean isDarkModeOn = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkModeOn) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    public void setupRecyclerView() {
        adapter = new AppWidgetPreviewAdapter(context, widgetList, this);
        // The grid has two columns, so the sixteen previews from loadWidgetPreviews fill eight
        // rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(adapter);
    }

    private void loadWidgetPreviews() {
        // The list is cleared first, so a repeated call rebuilds it instead of appending a second
        // copy.
        widgetList.clear();
        // Each label is the localized style name plus the grid size; for example, the 4x2 normal
        // entry reads the lbl_widget string followed by " [4x2]". Eight sizes are added for the
        // normal style, 4x1 to 4x4 and 5x1 to 5x4, and then the same eight for the transparent
        // style. Every entry uses the background from WeatherFormatter.getPreviewBackground.
        String normalWidget = getString(R.string.lbl_widget);
        String transparentWidget = getString(R.string.lbl_transparent_widget);
        widgetList.add(new GuideStepInfo(R.drawable.widget_preview_4x1, normalWidget + " [4x1]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.widget_preview_4x2, normalWidget + " [4x2]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.widget_preview_4x3, normalWidget + " [4x3]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.widget_preview_4x4, normalWidget + " [4x4]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.widget_preview_5x1, normalWidget + " [5x1]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.widget_preview_5x2, normalWidget + " [5x2]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.widget_preview_5x3, normalWidget + " [5x3]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.widget_preview_5x4, normalWidget + " [5x4]", WeatherFormatter.getPreviewBackground()));

        widgetList.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x1, transparentWidget + " [4x1]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x2, transparentWidget + " [4x2]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x3, transparentWidget + " [4x3]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x4, transparentWidget + " [4x4]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x1, transparentWidget + " [5x1]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x2, transparentWidget + " [5x2]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x3, transparentWidget + " [5x3]", WeatherFormatter.getPreviewBackground()));
        widgetList.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x4, transparentWidget + " [5x4]", WeatherFormatter.getPreviewBackground()));
    }

    public synchronized void showHowToAddWidget() {
        // The steps run in a fixed order: pop, then replace, then set the title and the menu. This
        // leaves the title and the hidden guide item matching the fragment now shown.
        FragmentNavigator.popAllFragments(getSupportFragmentManager());
        FragmentNavigator.replaceFragment(
                AppWidgetsGuideFragment.newInstance(),
                true,
                "AppWidgetsGuideFragment",
                getSupportFragmentManager(),
                R.id.fragment_container);
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        // A card can be tapped before onCreateOptionsMenu has run, which is why the menu is
        // checked for null. The guide item is hidden because the guide is already showing.
        if(optionsMenu != null) {
            optionsMenu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    /**
     * Called from onResume, so the WeatherAds banner is placed into this screen's container each
     * time the screen returns to the front.
     */
    private void loadAds() {
        if (BuildFlags.ADS_ENABLED) {
            AdsHelper.showBanner(frAdsContainer, WeatherAds.bannerAdView);
        }
    }

    @Override
    public void onPreviewClick() {
        showHowToAddWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Kept so that showHowToAddWidget and onBackPressed can show or hide the guide item later.
        this.optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Handled items return true, and any other id goes to the default handling.
        if(itemId == R.id.action_widget_guide) {
            showHowToAddWidget();
            return true;
        } else if(itemId == R.id.action_widget_settings) {
            startActivity(new Intent(context, AppWidgetSettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // This runs only while a fragment such as the guide is stacked. The guide item comes back
        // and the title returns to the widget list before super pops the fragment. With an empty
        // stack, super closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if(optionsMenu != null) {
                optionsMenu.findItem(R.id.action_widget_guide).setVisible(true);
            }
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up uses the same back path, so the menu item and title are restored the same way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
