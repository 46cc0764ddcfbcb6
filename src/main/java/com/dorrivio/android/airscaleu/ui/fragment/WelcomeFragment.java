/*
 * Shows the saved activation info, read from DataPreference when the view is created: a logo and a
 * name always, and telephone, address and version lines only when the fragment was made with
 * newInstance(true).
 */
package com.dorrivio.android.airscaleu.ui.fragment;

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
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.vo.ActivateCodeVo;

/**
 * 欢迎 / 关于页面: shows the saved activation (logo, name; with showContact also telephone,
 * address and version).
 */
public class WelcomeFragment extends Fragment {
    /**
     * Marks a logo value that names a local mipmap resource instead of an image address.
     */
    private static final String MIPMAP_PREFIX = "mipmap://";

    public static WelcomeFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag is stored in the arguments and is read in onViewCreated.
     */
    public static WelcomeFragment newInstance(boolean showContact) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_contact", showContact);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActivateCodeVo vo = DataPreference.getInstance(getContext()).getActivateInfo();
        ImageView iv_logo = view.findViewById(R.id.iv_logo);
        showLogo(iv_logo, vo.logo);
        ((TextView) view.findViewById(R.id.tv_name)).setText(vo.name);

        // Without arguments, for example when the fragment is built without newInstance, no
        // contact lines are shown.
        if (getArguments() != null && getArguments().getBoolean("show_contact")) {
            showLine(view.findViewById(R.id.tv_telephone), R.string.welcome_telephone, vo.telephone);
            showLine(view.findViewById(R.id.tv_address), R.string.welcome_address, vo.address);
            showLine(view.findViewById(R.id.tv_version), R.string.welcome_version, vo.version);
        }
    }

    // "mipmap://name.png" = 本地 mipmap, 其它为图片地址, 未激活时为 APP logo
    private void showLogo(ImageView imageView, String logo) {
        // An empty logo falls back to the app logo.
        if (TextUtils.isEmpty(logo)) {
            imageView.setImageResource(R.mipmap.ic_app_logo);
        } else if (logo.startsWith(MIPMAP_PREFIX)) {
            String name = logo.substring(MIPMAP_PREFIX.length());
            // lastIndexOf removes only the final extension, so "a.b.png" becomes "a.b".
            if (name.contains(".")) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            int resId = getResources().getIdentifier(name, "mipmap", getContext().getPackageName());
            imageView.setImageResource(resId != 0 ? resId : R.mipmap.ic_app_logo);
        } else {
            // Any other value is loaded as an image address by Glide, and a load error shows the
            // app logo.
            Glide.with(this).load(logo).error(R.mipmap.ic_app_logo).into(imageView);
        }
    }

    private void showLine(TextView textView, int format, String value) {
        // With an empty value the view is left as it is; only lines that have a value are filled
        // and made visible.
        if (TextUtils.isEmpty(value)) return;
        textView.setText(getString(format, value));
        textView.setVisibility(View.VISIBLE);
    }
}
