/*
 * Lists the locally stored accounts and lets the user switch to one or add another by opening
 * LoginActivity. Rows are built from DatabaseOperator.getUsers(). The account whose email matches
 * the current session is placed first at full opacity. The rest follow in list order with a dimmed
 * gender icon.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.vo.User;

import java.util.ArrayList;

public class UserManageFragment extends Fragment {
    private LinearLayout ll_user_layout;
    public static UserManageFragment newInstance() {
        return new UserManageFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_manager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_user_layout = view.findViewById(R.id.ll_user_layout);
        // Adding an account opens the login screen with empty email and password and the extra
        // flag set to true, the same flag used when switching accounts below.
        view.findViewById(R.id.add_user_button).setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            LoginActivity.launch(activity, "", "", true);
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DatabaseOperator dbOperator = new DatabaseOperator(getContext());
        ArrayList<User> users = dbOperator.getUsers();
        // With a null or empty list, nothing is added and the layout shows only what its XML
        // defines.
        if (users == null || users.size() <= 0) return;

        // Read once; each row compares its email with this value, both to order the rows and to
        // decide whether a tap does anything.
        String selectedEmail = UserUtils.getInstance().getEmail();
        for (User user : users) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_user_manager, ll_user_layout, false);
            TextView tv_name = view.findViewById(R.id.tv_user_name);
            ImageView iv_gender = view.findViewById(R.id.iv_gender);
            tv_name.setText(user.name);
            iv_gender.setImageResource(user.gender == 1 ? R.mipmap.ic_male_selected : R.mipmap.ic_female_selected);
            view.setOnClickListener(v -> {
                // Tapping the current account does nothing; any other account reopens login with
                // its email and the password DataPreference stored for it.
                if (!user.email.equals(selectedEmail)) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    LoginActivity.launch(activity, user.email,
                            DataPreference.getInstance(getContext()).getPasByEmail(user.email), true);
                }
            });
            // Inserting at index 0 puts the current account at the top, wherever it sits in the
            // list.
            if (user.email.equals(selectedEmail)) {
                ll_user_layout.addView(view, 0);
            } else {
                iv_gender.setAlpha(0.5f);
                ll_user_layout.addView(view);
            }
        }
    }
}
