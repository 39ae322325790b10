/*
 * Shows a four-page swipeable guide for adding app widgets. It is built from a ViewPager of step
 * pages, a circle indicator tied to that pager, and a next button whose label and icon follow the
 * current page. onViewCreated fills guideSteps, gives the same list to GuidePagerAdapter, attaches
 * the indicator, and registers a listener that calls updateButtons whenever a page is selected.
 * Clicking the next row moves forward one page, or calls the activity's onBackPressed on the last
 * page. The view fields exist only between ButterKnife.bind in onCreateView and unbind in
 * onDestroyView.
 */
package com.elnerel.weather.radar.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
    private Unbinder unbinder;
    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;

    private GuidePagerAdapter pagerAdapter;
    private Context context;

    /**
     * The adapter keeps a reference to this same list rather than a copy, so its size sets both
     * the page count and the last-page checks in updateButtons and onNextGuide.
     */
    private List<GuideStep> guideSteps = new ArrayList<>();

    public static AppWidgetsGuideFragment newInstance() {

        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        // Must run before onViewCreated uses circlePager or the pager, because the @BindView
        // fields stay null until bind returns.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);
        initGuideSteps();
        // Uses the activity's fragment manager, so the page fragments are added to the activity
        // rather than as children of this fragment.
        pagerAdapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(pagerAdapter);
        // Runs after setAdapter, so the pager already has its adapter when the indicator is
        // attached to it.
        circlePager.setViewPager(pagerWidgetGuide);
        // The listener is added later and only reacts to later selections, so page 0's button
        // state is set here directly.
        updateButtons(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initGuideSteps() {
        // The fragment and its list outlive a destroyed view, so clearing first stops a recreated
        // view from appending a second set of four steps.
        guideSteps.clear();
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    /**
     * With four steps the last index is 3, so page 3 shows the got-it label and check icon while
     * pages 0 to 2 show next with a right arrow. An empty list makes the target -1, and then no
     * page matches.
     */
    private void updateButtons(int currentPage) {
        if (currentPage == guideSteps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // On the last page the click calls the activity's onBackPressed. On any other page it moves
        // forward exactly one page.
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
            getActivity().onBackPressed();
        } else {
            // Changing the item makes the pager call onPageSelected, which refreshes the button
            // for the new page.
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and removes their click listeners, so nothing may touch those
        // fields after this.
        unbinder.unbind();
    }

    /**
     * The body is empty, but registering this handler makes the root container clickable, so taps
     * on its empty areas are consumed here.
     */
    @OnClick(R.id.rl_container)
    void fakeClick() {

    }
}
