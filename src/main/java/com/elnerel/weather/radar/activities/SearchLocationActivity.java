/*
 * Lets the user search for a place and add it to the saved addresses. Each typed change passes
 * through a 400 ms debounce to a local search. When that local search finds nothing, or when the
 * user presses search or taps the recent label, a geocoding request goes to the server. The server
 * reply is parsed and stored through ApplicationModules under a normalized key, then read back by
 * a second local search and shown if the input still matches. A 10 second timeout falls back to
 * the local search, and the shared flag awaitingServer makes sure only one of the reply and the
 * timeout acts.
 */
package com.elnerel.weather.radar.activities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.base.BaseActivity;
import com.elnerel.weather.radar.lockscreen.AddressListAdapter;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.network.ApiUrls;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.RequestSender;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.ResultSearch;
import com.elnerel.weather.radar.models.search.SearchAddress;
import com.elnerel.weather.radar.models.search.SearchAddressEntity;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.elnerel.weather.radar.weather.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity
        implements OnItemClickListener {
    private TextView recentLabel;
    private EditText searchInput;
    private ListView resultListView;
    private LinearLayout bannerBottom;
    private View progressBar;
    private ImageView clearButton;
    private View rootContainer;
    private ImageView darkBackgroundView;

    private AddressListAdapter resultAdapter;
    /**
     * Receives each non-empty text change, and the debounced subscriber from setupSearchDebounce
     * consumes it.
     */
    private PublishProcessor<String> searchSubject;

    /**
     * The shared list behind the adapter. It is cleared and refilled in place, and refreshResults
     * builds a new adapter over it.
     */
    private ArrayList<Address> results = new ArrayList<>();
    /**
     * The latest raw input, set on every text change. Local results are applied only when their
     * query equals it exactly.
     */
    private String currentQuery = "";
    /**
     * The query last sent to the server. searchLocal skips a query equal to it, and it is cleared
     * when server results arrive or the timeout fires.
     */
    private String lastSearched = "";
    /**
     * Kept current by the layout listener and read by the clear button and the delayed banner
     * check.
     */
    private boolean keyboardVisible = false;
    /**
     * True from sending a server request until either the saved reply is handled or the timeout
     * fires. Whichever runs first clears it, so the other does nothing.
     */
    private boolean awaitingServer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved instance state is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        rootContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        clearButton = (ImageView) findViewById(R.id.iv_close);
        recentLabel = (TextView) findViewById(R.id.tv_recent_address_searched);
        searchInput = (EditText) findViewById(R.id.et_search_location);
        resultListView = (ListView) findViewById(R.id.lv_search_location);
        bannerBottom = (LinearLayout) findViewById(R.id.ll_banner_bottom);
        darkBackgroundView = (ImageView) findViewById(R.id.iv_dark_background);
        recentLabel.setVisibility(View.GONE);

        setupSearchDebounce();
        setupKeyboardListener();

        // Non-empty text is cleared. With empty text, a showing keyboard is hidden, and if the
        // keyboard is already hidden the screen goes back.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchInput.getText().toString().isEmpty()) {
                    if (keyboardVisible) {
                        UtilsLib.hideKeyboard(getContext(), searchInput);
                    } else {
                        onBackPressed();
                    }
                } else {
                    searchInput.setText("");
                }
            }
        });

        // Tapping the label goes past the local results and asks the server for the trimmed input.
        recentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentLabel.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getContext(), searchInput);
                searchOnServer(searchInput.getText().toString().trim());
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                currentQuery = searchInput.getText().toString();
                // Empty input clears the results at once instead of waiting for the debounce, and
                // non-empty input is pushed into the debounce.
                if (searchInput.getText().toString().isEmpty()) {
                    recentLabel.setVisibility(View.GONE);
                    results.clear();
                    refreshResults();
                } else {
                    searchSubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search key is consumed, and other editor actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentLabel.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getContext(), searchInput);
                    searchOnServer(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        loadBanner();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if (SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackgroundView.setVisibility(View.VISIBLE);
        } else {
            darkBackgroundView.setVisibility(View.GONE);
        }
    }

    public void loadBanner() {
        if (BuildFlags.bannerEnabled)
            AdsHelper.showBanner(bannerBottom, WeatherAds.bannerAdView);
    }

    /**
     * debounce emits a value only after 400 ms with no newer text, so typing "par" quickly emits
     * just "par". The subscriber runs on the main thread because searchLocal's callback updates
     * views.
     */
    private void setupSearchDebounce() {
        searchSubject = PublishProcessor.create();
        searchSubject.debounce(400L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String search) {
                        if (search != null && !search.isEmpty()) {
                            searchLocal(search);
                        }
                    }
                });
    }

    private void setupKeyboardListener() {
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // a large height difference means the soft keyboard is shown
                        int heightDiff = rootContainer.getRootView().getHeight() - rootContainer.getHeight();
                        // While the keyboard is shown the bottom banner is hidden. When it hides,
                        // the banner returns after 250 ms only if the keyboard has not reappeared
                        // in the meantime.
                        if (heightDiff > 200) {
                            keyboardVisible = true;
                            bannerBottom.setVisibility(View.GONE);
                        } else {
                            keyboardVisible = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!keyboardVisible) bannerBottom.setVisibility(View.VISIBLE);
                                }
                            }, 250L);
                        }
                    }
                }
        );
    }

    /**
     * Builds a new adapter over results each time instead of notifying the old one, then makes the
     * list visible.
     */
    public void refreshResults() {
        resultAdapter = new AddressListAdapter(this, results, this);

        resultListView.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultListView.setVisibility(View.VISIBLE);
    }

    /**
     * Skips a query equal to the one pending at the server, so a debounced repeat of it does not
     * start another local search.
     */
    private void searchLocal(String search) {
        if (lastSearched.equals(search))
            return;
        DebugLog.loge("searchLocal");

        ApplicationModules.getInstants().searchLocal(this, search, (searchText, list) -> onLocalSearchResult(search, searchText, list));
    }

    /**
     * Results apply only if their query matches the current input exactly, and at most the first
     * 50 are shown: 120 hits give 50 rows, 30 hits give 30. With no local hit the same query goes
     * to the server. With any hit the recent label is shown, and tapping it runs a server search.
     */
    private void onLocalSearchResult(String search, String textSearch, List<Address> list) {
        if (currentQuery.equals(textSearch)) {
            try {
                results.clear();
                if (list.size() >= 50) {
                    results.addAll(new ArrayList<>(list.subList(0, 50)));
                } else {
                    results.addAll(list);
                }
                refreshResults();
                if (results.isEmpty()) {
                    recentLabel.setVisibility(View.GONE);
                    searchOnServer(search);
                } else {
                    recentLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Without a network only a toast is shown and no state changes. Otherwise it records the
     * query, shows progress, sets awaitingServer, sends the request with the query attached, and
     * restarts the timeout.
     */
    private void searchOnServer(String query) {
        if (WeatherFormatter.isNetworkConnected(this)) {
            lastSearched = query;
            progressBar.setVisibility(View.VISIBLE);
            awaitingServer = true;
            DebugLog.loge("searchOnServer");
            String url = ApiUrls.geocodeAddressUrl(query);

            new RequestSender().requestWithTag(url, "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, query);

            resetTimeout();
        } else {
            Toast.makeText(getContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created on the first call to resetTimeout and reused afterwards.
     */
    private Handler searchTimeoutHandler;

    /**
     * Acts only while a reply is still pending. It hides progress, runs a local search of the
     * trimmed input, and then clears lastSearched.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (awaitingServer) {
                awaitingServer = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                searchLocal(searchInput.getText().toString().trim());
                lastSearched = "";
            }
        }
    };

    /**
     * Removes any pending timeout before posting a new one, so only the latest request's 10000 ms
     * timer can fire.
     */
    public void resetTimeout() {
        if (searchTimeoutHandler == null) {
            searchTimeoutHandler = new Handler();
        }
        searchTimeoutHandler.removeCallbacks(timeoutRunnable);
        searchTimeoutHandler.postDelayed(timeoutRunnable, 10000L);
    }

    /**
     * An empty query, or a reply with no results list, saves nothing. Each result becomes an
     * entity with its name and coordinates, and the country name is left empty. A result whose
     * geometry access throws is skipped while the rest are kept.
     */
    private void saveServerResults(String search, ResultSearch addresses) {
        if (search == null || search.isEmpty()) {
            return;
        }
        if (addresses == null || addresses.getResults() == null) {
            return;
        }
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = WeatherFormatter.normalizeKeyword(search);

        List<SearchAddressEntity> list = new ArrayList<>();
        for (int i = 0; i < addresses.getResults().size(); i++) {
            try {
                Address address = addresses.getResults().get(i);
                SearchAddressEntity searchAddressEntity = new SearchAddressEntity();
                searchAddressEntity.address_name = address.getFormatted_address();
                searchAddressEntity.country_name = "";
                searchAddressEntity.latitude = address.getGeometry().getLocation().getLat();
                searchAddressEntity.longitude = address.getGeometry().getLocation().getLng();

                list.add(searchAddressEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        searchAddress.results = list;

        // The save runs on an io thread and its callback runs on the main thread.
        ApplicationModules.getInstants().saveAddressSearched(this, searchAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) saved -> onAddressSaved(search, saved));
    }

    private void onAddressSaved(String search, Object saved) {
        // Results are shown only if the input still matches, apart from surrounding spaces, and
        // the timeout has not fired.
        // Clearing awaitingServer also stops the timeout runnable from acting.
        if (search.equals(currentQuery.trim()) && awaitingServer) {
            awaitingServer = false;
            ApplicationModules.getInstants().searchLocal(this, search, (searchText, list) -> onServerResults(searchText, list));
        }
    }

    /**
     * Progress and the label are hidden and lastSearched is cleared whether or not the results get
     * shown.
     */
    private void onServerResults(String textSearch, List<Address> list) {
        progressBar.setVisibility(View.GONE);
        recentLabel.setVisibility(View.GONE);
        lastSearched = "";

        // Compares with the live input, trimmed, so results for text changed since the request
        // are not shown.
        if (searchInput.getText().toString().trim().equals(textSearch.trim())) {
            try {
                results.clear();
                results.addAll(list);
                refreshResults();
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // The toast appears only after matching results were applied and the list came back
            // empty.
            if (results.isEmpty()) {
                UtilsLib.showToast(getContext(), getString(R.string.lbl_no_result_found));
            }
        }
    }

    /**
     * Called by the adapter after a selection, and it just closes this screen.
     */
    @Override
    public synchronized void onSelectionDone() {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Only location replies are handled. A reply that fails to parse gives null and is dropped, so
     * the timeout is what hides progress.
     */
    @Override
    public void onRequestResponse(RequestType requestType, String response, String searchText) {
        super.onRequestResponse(requestType, response, searchText);
        DebugLog.logd("searchText: " + searchText);
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch addresses = parseSearchResult(response);
            if (addresses != null) {
                saveServerResults(searchText, addresses);
            }
        }
    }

    /**
     * Parses into a JsonObject first, then maps that to ResultSearch. Any parse error returns
     * null.
     */
    private ResultSearch parseSearchResult(String result) {
        try {
            Gson gson = new Gson();
            JsonObject data = gson.fromJson(result, JsonObject.class);
            TypeToken<ResultSearch> typeToken = new TypeToken<ResultSearch>() {
            };

            return gson.fromJson(data, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The tapped row is compared, ignoring case, with the formatted text of each stored address. A
     * new address is saved and returned under KEY_ADD_ADDRESS_SEARCH with RESULT_OK. A duplicate
     * just finishes without setting a result, so the caller does not see RESULT_OK.
     */
    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_item_search:
                // only addresses not saved yet are added to the list
                boolean isAddressExist = false;
                if (Preference.getAddressList(this) != null) {
                    for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                        Address address = Preference.getAddressList(this).get(i);
                        boolean resultFormattedNotNull = address.getFormatted_address() != null;
                        // Because the operator is a non-short-circuit &, equalsIgnoreCase is still
                        // called when the stored text is null. It returns false there, and that
                        // stored address never counts as a match.
                        isAddressExist = results.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address())
                                & resultFormattedNotNull;
                        if (isAddressExist)
                            break;
                    }
                }

                if (!isAddressExist) {
                    Preference.saveAddress(this, results.get(position));
                    final Intent result = new Intent();
                    setResult(Activity.RESULT_OK, result);
                    result.putExtra("KEY_ADD_ADDRESS_SEARCH", results.get(position));
                }

                finish();
                break;
            default:
                break;
        }
    }
}
