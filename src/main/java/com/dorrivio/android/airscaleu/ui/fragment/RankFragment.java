/*
 * Ranking screen with two tabs, friends and everyone, plus a points-rules dialog and links to the
 * menu and to adding friends. The ViewHolder binds the views and handles every click. Each tab
 * click clears the adapter and fires an HttpManager request with the user's token. The callbacks
 * fill the list only while that tab's button is still selected, so the buttons' selected state
 * decides which response counts. A response code of 1 sends the user through invalidToken, which
 * logs out and reopens the login screen.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.FriendRanksBean;
import com.dorrivio.android.airscaleu.bean.RankRulesBean;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.ui.AddFriendActivity;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.ui.adapter.RankFriendAdapter;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankFragment extends Fragment {

    public static RankFragment newInstance() {
        return new RankFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rank, container, false);
    }

    /**
     * Created in onViewCreated and read by the network callbacks, so requests must not start
     * earlier; onActivityCreated runs after it.
     */
    private ViewHolder viewHolder;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewHolder looks up views through getView(), which already returns this fragment's
        // root view at this point.
        viewHolder = new ViewHolder();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The everyone tab starts selected in the ViewHolder, so this first response passes the
        // rank_all_button check.
        requestAllRank();//默认获取全球数据
    }

    class ViewHolder implements View.OnClickListener {
        private View rank_friend_button;
        private View rank_all_button;
        private RecyclerView recyclerView;
        private RankFriendAdapter adapter;

        public ViewHolder() {
            View rootView = getView();

            rank_friend_button = rootView.findViewById(R.id.rank_friend_button);
            rank_all_button = rootView.findViewById(R.id.rank_all_button);
            recyclerView = rootView.findViewById(R.id.recyclerView);

            // This starting selection must match the request made in onActivityCreated; otherwise
            // the first list would be dropped.
            rank_all_button.setSelected(true);

            adapter = new RankFriendAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

            rank_friend_button.setOnClickListener(this);
            rank_all_button.setOnClickListener(this);
            rootView.findViewById(R.id.menu_button).setOnClickListener(this);
            rootView.findViewById(R.id.back_button).setOnClickListener(this);
            rootView.findViewById(R.id.rule_button).setOnClickListener(this);
            rootView.findViewById(R.id.add_friend_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_button: {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.showLeftMenu();
                    }
                }
                break;
                case R.id.back_button: {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.switchMenuFragment(null);
                    }
                }
                break;
                case R.id.rule_button:
                    requestRule();
                    break;
                case R.id.add_friend_button:
                    AddFriendActivity.launch(getActivity());
                    break;
                case R.id.rank_friend_button:
                    rank_friend_button.setSelected(true);
                    rank_all_button.setSelected(false);
                    // The old rows are cleared before the request, so the other tab's data never
                    // shows while the new request is pending or after it fails.
                    adapter.resetData();
                    requestFriendRank();
                    break;
                case R.id.rank_all_button:
                    rank_friend_button.setSelected(false);
                    rank_all_button.setSelected(true);
                    adapter.resetData();
                    requestAllRank();
                    break;
            }
        }
    }

    /**
     * 获取好友排行数据
     */
    private void requestFriendRank() {
        Map<String, String> param = new HashMap<>();
        param.put("token", UserUtils.getInstance().getToken());

        HttpManager.getAllFriends(param, new HttpCallback<FriendRanksBean>(getActivity()) {
            @Override
            public void onSuccess(FriendRanksBean friendRanksBean) {
                int code = friendRanksBean.rep.code;
                // A late answer after the user has switched to the other tab is dropped, so it
                // cannot fill that tab's list.
                if (code == 0 && friendRanksBean.rep.data != null && viewHolder.rank_friend_button.isSelected()) {
                    viewHolder.adapter.updateData(friendRanksBean.rep.data.content);
                } else if (code == 1) {
                    // Code 1 is treated as an expired or invalid token. Any other non-zero code,
                    // or a null data block, is ignored.
                    invalidToken();
                }
            }

            @Override
            public void onFail(String msg) {
            }

        });
    }

    /**
     * 所有人排行数据
     */
    private void requestAllRank() {
        Map<String, String> param = new HashMap<>();
        param.put("token", UserUtils.getInstance().getToken());

        HttpManager.getWorldFriends(param, new HttpCallback<FriendRanksBean>(getActivity()) {
            @Override
            public void onSuccess(FriendRanksBean friendRanksBean) {
                int code = friendRanksBean.rep.code;
                // Same tab check as for friends: a world ranking that arrives after the friends
                // tab was chosen is discarded.
                if (code == 0 && friendRanksBean.rep.data != null && viewHolder.rank_all_button.isSelected()) {
                    viewHolder.adapter.updateData(friendRanksBean.rep.data.content);
                } else if (code == 1) {
                    invalidToken();
                }
            }

            @Override
            public void onFail(String msg) {
            }

        });
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it shows the dialog, and its confirm
     * action logs out, opens the login screen and finishes the current activity.
     */
    private void invalidToken() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        WarnUtils.AlertDialog(getActivity(), getString(R.string.invalid_token), false, () -> {
            // The email is read before userLogout runs, so it can still be passed to the login
            // screen.
            String email = UserUtils.getInstance().getEmail();
            UserUtils.userLogout(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("email", email);
            startActivity(intent);
            activity.finish();
        });
    }

    /**
     * 获取积分规则
     */
    private void requestRule() {
        Map<String, String> param = new HashMap<>();
        param.put("token", UserUtils.getInstance().getToken());
        // The rules text is requested in the language chosen in settings.
        param.put("language", Tools.getReqLanguage(Setting.LANGUAGE));

        HttpManager.getPointRules(param, new HttpCallback<RankRulesBean>(getActivity()) {
            @Override
            public void onSuccess(RankRulesBean rankRulesBean) {
                // 页面已离开时不再弹框 (the page was left: no dialog to show)
                if (getActivity() == null) return;
                int code = rankRulesBean.rep.code;

                RankRulesBean.DataBean data = rankRulesBean.rep.data;
                // A non-zero code or missing data shows a generic server-error dialog instead of
                // the rules.
                if (code == 0 && (data != null)) {
                    showRuleDialog(data.rules);
                } else {
                    WarnUtils.AlertDialog(getActivity(), getString(R.string.act_log_txt_server_error), false, null);
                }

            }

            @Override
            public void onFail(String msg) {
            }

        });
    }

    /**
     * Builds one line per rule, as the content, four spaces, then the points. A null or empty list
     * gives a dialog with an empty message.
     */
    private void showRuleDialog(List<RankRulesBean.RuleBean> rules) {
        StringBuilder sb = new StringBuilder();

        if (rules != null && rules.size() > 0) {
            for (RankRulesBean.RuleBean rulesBean : rules) {
                sb.append(rulesBean.content).append("    ").append(rulesBean.point).append("\n");
            }
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CommonDialogTheme).create();
        // Not cancelable, so only the close button dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout is set only after show(), because the dialog's window content is
        // replaced here and the text and button lookups below need it.
        window.setContentView(R.layout.rank_rules_dialog);
        TextView messageView = window.findViewById(R.id.dialog_message);
        messageView.setText(sb.toString());
        Button ok_btn = window.findViewById(R.id.btn_close);
        ok_btn.setOnClickListener(v -> alertDialog.dismiss());
    }
}
