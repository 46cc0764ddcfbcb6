/*
 * Hosts a two-page chart pager, with the week chart at page 0 and the month chart at page 1, plus
 * five metric buttons. The buttons work like radio buttons: the selected one decides which
 * IChartListener update the current page receives. Tapping a button calls the current page
 * directly. Changing the page re-applies the selected metric to the new page after a short delay,
 * and moves the page dots to match. Both paths fetch pages from ViewPagerAdapter.getFragment,
 * which returns the same instances the pager displays.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.vo.User;

public class HealthyChartFragment extends Fragment implements View.OnClickListener {

    private TextView tv_title;
    private ViewPager viewPager;
    /**
     * Holds the same page instances the pager shows, so calling update on them affects the visible
     * charts.
     */
    ViewPagerAdapter adapter;

    View weight_button;
    View muscle_button;
    View water_button;
    View fat_button;
    View bone_button;

    View dot_1;
    View dot_2;

    /**
     * Assigned in onActivityCreated; the page-change listener depends on it to post its delayed
     * update.
     */
    Handler mHandler;

    public static HealthyChartFragment newInstance() {
        return new HealthyChartFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_healthy_chart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_title = view.findViewById(R.id.tv_title);
        viewPager = view.findViewById(R.id.viewPager);
        dot_1 = view.findViewById(R.id.dot_1);
        dot_2 = view.findViewById(R.id.dot_2);
        weight_button = view.findViewById(R.id.weight_button);
        muscle_button = view.findViewById(R.id.muscle_button);
        water_button = view.findViewById(R.id.water_button);
        bone_button = view.findViewById(R.id.bone_button);
        fat_button = view.findViewById(R.id.fat_button);

        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Waits 100 ms before updating the dots and telling the newly selected page which
                // metric to draw.
                mHandler.postDelayed(()->{
                    dot_1.setSelected(position == 0);
                    dot_2.setSelected(position == 1);

                    // The if-chain picks the first selected button; resetButtonState keeps at most
                    // one selected, so exactly one update runs.
                    IChartListener fragment = adapter.getFragment(position);
                    if (weight_button.isSelected()){
                        fragment.updateWeight();
                    } else if (muscle_button.isSelected()) {
                        fragment.updateMuscle();
                    } else if (water_button.isSelected()) {
                        fragment.updateWater();
                    } else if (bone_button.isSelected()) {
                        fragment.updateBone();
                    } else if (fat_button.isSelected()) {
                        fragment.updateFat();
                    }
                }, 100);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Initial state is page 0 with weight selected, matching the updateWeight posted in
        // onActivityCreated.
        dot_1.setSelected(true);
        weight_button.setSelected(true);

        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.menu_button).setOnClickListener(this);

        weight_button.setOnClickListener(this);
        muscle_button.setOnClickListener(this);
        water_button.setOnClickListener(this);
        bone_button.setOnClickListener(this);
        fat_button.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHandler = new Handler();
        User user = UserUtils.getInstance().getUser();
        if (user != null) {
            // The title shows the user's name and is left unchanged when there is no user.
            tv_title.setText(user.name);
        }

        // Posts the first weight update to the main thread, so it runs after onActivityCreated
        // returns rather than during it.
        new Handler().post(()-> adapter.getFragment(viewPager.getCurrentItem()).updateWeight());
    }

    /**
     * Clears all five metric buttons so the caller can select exactly one.
     */
    private void resetButtonState(){
        weight_button.setSelected(false);
        muscle_button.setSelected(false);
        water_button.setSelected(false);
        bone_button.setSelected(false);
        fat_button.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                ((MainActivity) getActivity()).switchMenuFragment(null);
                break;
            case R.id.menu_button:
                ((MainActivity) getActivity()).showLeftMenu();
                break;
            case R.id.weight_button:
                // Tapping the metric that is already selected does nothing, so the chart is not
                // redrawn.
                if (view.isSelected()) return;
                resetButtonState();
                view.setSelected(true);
                // Only the page currently showing is updated; the other page picks up the metric
                // in onPageSelected when the user swipes to it.
                adapter.getFragment(viewPager.getCurrentItem()).updateWeight();
                break;
            case R.id.muscle_button:
                if (view.isSelected()) return;
                resetButtonState();
                view.setSelected(true);
                adapter.getFragment(viewPager.getCurrentItem()).updateMuscle();
                break;
            case R.id.water_button:
                if (view.isSelected()) return;
                resetButtonState();
                view.setSelected(true);
                adapter.getFragment(viewPager.getCurrentItem()).updateWater();
                break;
            case R.id.bone_button:
                if (view.isSelected()) return;
                resetButtonState();
                view.setSelected(true);
                adapter.getFragment(viewPager.getCurrentItem()).updateBone();
                break;
            case R.id.fat_button:
                if (view.isSelected()) return;
                resetButtonState();
                view.setSelected(true);
                adapter.getFragment(viewPager.getCurrentItem()).updateFat();
                break;
        }
    }

    /**
     * Keeps one instance of each page so getFragment and getItem return the same objects; pages
     * restored with the fragment take the place of new ones. Every position other than 0 maps to
     * the month page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private WeekChartFragment weekChartFragment = WeekChartFragment.newInstance();
        private MonthChartFragment monthChartFragment = MonthChartFragment.newInstance();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            // 重建时（如旋转）pager 会复用 fm 恢复的页面而不再调用 getItem，所以改用这些页面
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof WeekChartFragment) weekChartFragment = (WeekChartFragment) fragment;
                if (fragment instanceof MonthChartFragment) monthChartFragment = (MonthChartFragment) fragment;
            }
        }

        /**
         * Returns the pages typed as IChartListener, which requires both chart fragments to
         * implement it; any position other than 0 gives the month page.
         */
        public IChartListener getFragment(int position) {
            if (position == 0)
                return weekChartFragment;
            else
                return monthChartFragment;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return weekChartFragment;
            else
                return monthChartFragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two dots dot_1 and dot_2.
            return 2;
        }
    }
}
