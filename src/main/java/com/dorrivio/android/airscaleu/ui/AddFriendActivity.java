/*
 * Lets a logged-in user search for friends by name and lists the matches in a RecyclerView. The
 * inner ViewHolder binds the views and routes clicks. Search and refresh both clear the adapter
 * and call search(), which posts the trimmed text with the stored token and passes the response
 * content to the adapter. A response code of 1 is treated as an invalid token and leads, through a
 * dialog, to logout and the login screen.
 */
package com.dorrivio.android.airscaleu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.FriendRanksBean;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.ui.adapter.RankFriendAdapter;
import com.dorrivio.android.airscaleu.utils.AppManager;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;

import java.util.HashMap;
import java.util.Map;

public class AddFriendActivity extends BaseActivity {
    /**
     * Created in onCreate after setContentView because its constructor looks views up. search()
     * reads the edit text and adapter through it, and clicks cannot reach search() before it
     * exists.
     */
    private ViewHolder viewHolder;

    public static void launch(Activity act) {
        act.startActivity(new Intent(act, AddFriendActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        viewHolder = new ViewHolder();
    }

    class ViewHolder implements View.OnClickListener {
        EditText search_edit;
        RecyclerView recyclerView;
        RankFriendAdapter adapter;

        public ViewHolder() {
            search_edit = findViewById(R.id.search_edit);
            recyclerView = findViewById(R.id.recyclerView);

            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            adapter = new RankFriendAdapter();
            recyclerView.setAdapter(adapter);

            findViewById(R.id.back_button).setOnClickListener(this);
            findViewById(R.id.search_button).setOnClickListener(this);
            findViewById(R.id.refresh_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Refresh and search run the same steps. Both rerun the query with whatever text is
            // currently in the search box, after emptying the list.
            switch (v.getId()) {
                case R.id.back_button:
                    onBackPressed();
                    break;
                case R.id.refresh_button:
                    adapter.resetData();
                    search();
                    break;
                case R.id.search_button:
                    adapter.resetData();
                    search();
                    break;
            }
        }
    }

    private void search() {
        // An empty box is not rejected. It is sent as an empty "text" value.
        String name = viewHolder.search_edit.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("token", UserUtils.getInstance().getToken());
        params.put("text", name);

        HttpManager.getFilterFriends(params, new HttpCallback<FriendRanksBean>(self()) {
            @Override
            public void onSuccess(FriendRanksBean result) {
                int code = result.rep.code;
                // Code 0 with null data, and any code other than 0 or 1, leave the list empty,
                // because it was cleared before the request. A failed request shows the
                // server-error dialog in onFail, so its empty list is not taken for no match.
                if (0 == code && result.rep.data != null) {
                    viewHolder.adapter.updateData(result.rep.data.content);
                } else if (1 == code) {
                    invalidToken();
                }
            }

            @Override
            public void onFail(String err) {
                WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
            }
        });
    }

    private void invalidToken() {
        WarnUtils.AlertDialog(self(), getString(R.string.invalid_token), false, () -> {
            //重新登录
            String oldUserName = UserUtils.getInstance().getEmail();
            // The email is read before userLogout so it survives the logout. It is then passed on,
            // and LoginActivity puts it in the email field unless it starts with "_wx". Every
            // other activity is closed and this one finishes after starting login, so login is
            // left as the only screen.
            UserUtils.userLogout(self());
            AppManager.getInstance().removeAllExpectOne(self());

            Intent intent = new Intent(self(), LoginActivity.class);
            intent.putExtra("email", oldUserName);//如果是邮箱登录，则该扩展是原邮箱账号
            startActivity(intent);
            finish();
        });
    }
}
