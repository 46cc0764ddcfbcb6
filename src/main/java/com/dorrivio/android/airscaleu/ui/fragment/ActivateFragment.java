/*
 * Activation screen: the user types a code into an EditText whose characters are mirrored into six
 * boxes, and the activate button looks the code up in codeList. codeList is seeded with two
 * built-in entries when the activity is created. It is then replaced by the server's list if the
 * request succeeds with data. A match is saved through DataPreference together with the activated
 * flag, and the loading dialog closes a second later; a miss clears the input and shows a toast.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.ActivateCodeBean;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.ui.SplashActivity;
import com.dorrivio.android.airscaleu.utils.LoadingBarTools;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.vo.ActivateCodeVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 激活页面
 */
public class ActivateFragment extends Fragment {

    private ViewHolder viewHolder;
    /**
     * Shared by readInternalCode, the HTTP callback and toCheckCode; it holds the built-in entries
     * until a successful cloud reply replaces them.
     */
    private List<ActivateCodeVo> codeList = new ArrayList<>();

    public static ActivateFragment newInstance () {
        return new ActivateFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in onCreateView, because its constructor reads getView(), which
        // returns the view only after onCreateView has returned it.
        viewHolder = new ViewHolder();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built-in codes go in first, so a code can be checked even if the request fails or has
        // not replied yet.
        readInternalCode();
        requestCloudCode();
    }

    // 读本地数据
    private void readInternalCode () {
        ActivateCodeVo vo = new ActivateCodeVo();
        vo.code = "201917";
        vo.name = "Example Brand";
        vo.logo = "mipmap://ic_cecotec.png";
        vo.telephone = "00 00 000 00 00";
        vo.version = "1.0";
        vo.address = "1 Example Street, Example City";
        codeList.add(vo);

        ActivateCodeVo vo1 = new ActivateCodeVo();
        vo1.code = "237666";
        vo1.name = "Example Maker";
        vo1.logo = "mipmap://ic_app_logo.png";
        vo1.version = "1.0";
        vo1.telephone = "0000-00000000";
        codeList.add(vo1);
    }

    // 读云端数据
    private void requestCloudCode () {
        // Null when the fragment is not attached to an activity; it is passed as is to
        // HttpCallback.
        Context context = getActivity() == null ? null : getActivity().getApplicationContext();
        Map<String, String> params = new HashMap<>();
        // The request language comes from Setting.LANGUAGE mapped through Tools.getReqLanguage.
        String language = Tools.getReqLanguage(Setting.LANGUAGE);
        params.put("language", language);
        params.put("app", "AirScaleU");
        HttpManager.getActivateCode(params, new HttpCallback<ActivateCodeBean>(context) {
            @Override
            public void onSuccess(ActivateCodeBean activateCodeBean) {
                // rep is cast to ActivateCodeBean.Rep to read its status code and data list.
                int code = ((ActivateCodeBean.Rep) activateCodeBean.rep).code;
                List<ActivateCodeBean.Data> data = ((ActivateCodeBean.Rep) activateCodeBean.rep).data;
                // Only a zero code with at least one entry replaces the list. An error code or
                // null or empty data keeps the current list, and onFail below leaves it unchanged
                // too.
                if (code == 0 && data != null && data.size() > 0) {
                    // Clearing drops the built-in entries as well, so after this only server codes
                    // can match.
                    codeList.clear();
                    for (ActivateCodeBean.Data d : data) {
                        ActivateCodeVo vo = new ActivateCodeVo();
                        vo.code = d.code;
                        vo.name = d.name;
                        vo.logo = d.logo;
                        vo.telephone = d.telephone;
                        vo.address = d.address;
                        vo.version = d.version;
                        codeList.add(vo);
                    }
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    // 验证激活码
    private void toCheckCode () {
        // Shown before the lookup and dismissed on every path below.
        final AlertDialog loading = LoadingBarTools.newLoading(getActivity());
        loading.show();

        String text = viewHolder.edit_text.getText().toString();
        ActivateCodeVo targetVo = null;
        for (ActivateCodeVo vo : codeList) {
            // Exact, case-sensitive match on the whole text, and the first entry with that code
            // wins; a five-character entry such as "12345" only matches if the list holds that
            // exact code.
            if (text.equals(vo.code)) {
                targetVo = vo;
                break;
            }
        }

        if (targetVo == null) {
            viewHolder.resetCode();
            loading.dismiss();
            Toast.makeText(getActivity(), getString(R.string.wrong_activate_code_tip), Toast.LENGTH_SHORT).show();
            return;
        }

        // The activation details are saved before the activated flag.
        DataPreference.getInstance(getActivity()).saveActivateInfo(targetVo);
        DataPreference.getInstance(getActivity()).saveActivate(true);
        // On a match the loading dialog stays up for one second before it is dismissed; the new
        // Handler posts to the looper of the thread that called toCheckCode, here the UI thread.
        new Handler().postDelayed(() -> {
            loading.dismiss();
            SplashActivity activity = (SplashActivity) getActivity();
            if (activity != null) activity.finishSplash();
        }, 1000);
    }

    // Holder
    class ViewHolder implements View.OnClickListener {
        EditText edit_text;
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        TextView tv_4;
        TextView tv_5;
        TextView tv_6;
        /**
         * Must be built after the fragment's view exists, since getView() supplies the container
         * for every lookup, the text watcher and the button listener.
         */
        public ViewHolder () {
            View container = getView();
            edit_text = container.findViewById(R.id.edit_text);
            tv_1 = container.findViewById(R.id.tv_1);
            tv_2 = container.findViewById(R.id.tv_2);
            tv_3 = container.findViewById(R.id.tv_3);
            tv_4 = container.findViewById(R.id.tv_4);
            tv_5 = container.findViewById(R.id.tv_5);
            tv_6 = container.findViewById(R.id.tv_6);
            edit_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // At six or more characters the keyboard is hidden; no length cap is set here,
                    // and only the first six characters appear in the boxes.
                    if (s.length() >= 6) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
                    }
                    String fullCode = s.toString();
                    int len = s.length();
                    // Each box shows one character or stays blank. Typing "1234" fills tv_1 to
                    // tv_4 with 1, 2, 3, 4 and leaves tv_5 and tv_6 blank; deleting refreshes all
                    // six.
                    tv_1.setText(len > 0 ? String.valueOf(fullCode.charAt(0)) : "");
                    tv_2.setText(len > 1 ? String.valueOf(fullCode.charAt(1)) : "");
                    tv_3.setText(len > 2 ? String.valueOf(fullCode.charAt(2)) : "");
                    tv_4.setText(len > 3 ? String.valueOf(fullCode.charAt(3)) : "");
                    tv_5.setText(len > 4 ? String.valueOf(fullCode.charAt(4)) : "");
                    tv_6.setText(len > 5 ? String.valueOf(fullCode.charAt(5)) : "");

                    // Keeps the cursor at the end of the text, so further typing appends.
                    edit_text.setSelection(s.length());
                }
            });
            container.findViewById(R.id.activate_button).setOnClickListener(this);
        }

        public void resetCode () {
            // Setting the text to "" also fires afterTextChanged, which re-runs the box update
            // with length 0.
            edit_text.setText("");
            tv_1.setText("");
            tv_2.setText("");
            tv_3.setText("");
            tv_4.setText("");
            tv_5.setText("");
            tv_6.setText("");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The activate button is the only view wired to this listener.
                case R.id.activate_button: toCheckCode(); break;
            }
        }
    }
}
