/*
 * Side menu that shows the user's name, gender icon and avatar, and sends each entry to a screen.
 * The ViewHolder binds the views and routes clicks: some entries ask MainActivity to swap in a new
 * fragment, and others launch an activity. updateData fills in the profile views and can be called
 * again later to refresh them. It needs the ViewHolder to exist first.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.ui.ActivityUI;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.ui.UserInfoActivity;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.vo.User;

public class MenuFragment extends Fragment {

    private ViewHolder viewHolder;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ViewHolder constructor reads getView(), so it is built here, before updateData uses
        // it.
        viewHolder = new ViewHolder();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateData();
    }

    class ViewHolder implements View.OnClickListener{
        ImageView iv_user_photo;
        TextView tv_user_name;
        ImageView iv_gender;
        View health_analyse_button;
        View integral_rank_button;
        View activity_button;

        public ViewHolder() {
            View rootView = getView();
            iv_user_photo = rootView.findViewById(R.id.iv_user_photo);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            iv_gender = rootView.findViewById(R.id.iv_gender);
            health_analyse_button = rootView.findViewById(R.id.health_analyse_button);
            integral_rank_button = rootView.findViewById(R.id.integral_rank_button);
            activity_button = rootView.findViewById(R.id.activity_button);

            // The analysis, rank and activity entries are shown only when Setting.isChinese is
            // true; otherwise they are removed from the layout.
            health_analyse_button.setVisibility(Setting.isChinese ? View.VISIBLE : View.GONE);
            integral_rank_button.setVisibility(Setting.isChinese ? View.VISIBLE : View.GONE);
            activity_button.setVisibility(Setting.isChinese ? View.VISIBLE : View.GONE);

            health_analyse_button.setOnClickListener(this);
            integral_rank_button.setOnClickListener(this);
            activity_button.setOnClickListener(this);
            rootView.findViewById(R.id.user_info_button).setOnClickListener(this);
            rootView.findViewById(R.id.weight_button).setOnClickListener(this);
            rootView.findViewById(R.id.health_chart_button).setOnClickListener(this);
            rootView.findViewById(R.id.setting_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Every entry needs the hosting MainActivity, so clicks are ignored while the fragment
            // is detached.
            MainActivity activity = (MainActivity)getActivity();
            if (activity == null) return;

            switch (v.getId()){
                case R.id.activity_button:
                    ActivityUI.launch(activity);
                    break;
                case R.id.health_analyse_button:
                    // Each menu entry gets a new fragment instance, so the screen opens fresh
                    // every time.
                    activity.switchMenuFragment(AnalystFragment.newInstance());
                    break;
                case R.id.health_chart_button:
                    activity.switchMenuFragment(HealthyChartFragment.newInstance());
                    break;
                case R.id.integral_rank_button:
                    activity.switchMenuFragment(RankFragment.newInstance());
                    break;
                case R.id.setting_button:
                    activity.switchMenuFragment(SettingFragment.newInstance());
                    break;
                case R.id.user_info_button:
                    UserInfoActivity.launch(activity);
                    break;
                case R.id.weight_button:
                    // Weight passes null, the same call the analysis and chart screens make from
                    // their back buttons.
                    activity.switchMenuFragment(null);
                    break;
            }
        }
    }

    /**
     * Refreshes the profile views from the current user. It returns early if the fragment is
     * detached or no user is stored.
     */
    public void updateData() {
        if (getActivity() == null || !isAdded()) return;

        User user = UserUtils.getInstance().getUser();
        if (user == null) return;

        String photoUrl = user.avatar;
        String name = user.name;
        int gender = user.gender;

        viewHolder.tv_user_name.setText(name);
        // A gender of 1 shows the male icon; any other value shows the female icon.
        viewHolder.iv_gender.setImageResource(gender == 1 ? R.mipmap.ic_male_selected : R.mipmap.ic_female_selected);

        // With no avatar URL, the photo view keeps whatever image it already holds.
        if (TextUtils.isEmpty(photoUrl)) return;
        // Memory and disk caching are both off, so the avatar is loaded again on every call. It is
        // cropped to a circle, and icon_user is shown if loading fails.
        Glide.with(getActivity())
                .load(Uri.parse(photoUrl == null ? "" : photoUrl))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(R.mipmap.icon_user)
                .into(viewHolder.iv_user_photo);
    }
}
