/*
 * Shows the user's latest body-composition record and fetches diet and sport tips for it from the
 * server. The ViewHolder binds the views once the view exists, and initData then fills the
 * readouts from the newest database record. initData passes that record to initUserAnalyzeInfo,
 * which sends it with the user's profile and token to HttpManager. A successful reply flows into
 * initAnalyzeInfo, which builds the two tip texts. The diet and sport tabs in the ViewHolder swap
 * which of the two stored texts the tip view shows.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.AnalyzeInfoBean;
import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.utils.DateUtils;
import com.dorrivio.android.airscaleu.utils.FormulaConverter;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;
import com.dorrivio.android.airscaleu.vo.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalystFragment extends Fragment {

    /**
     * Created in onViewCreated; initData and initAnalyzeInfo both dereference it, so it must exist
     * before either runs.
     */
    private ViewHolder viewHolder;

    /**
     * Tip texts kept between tab switches; they stay null until a reply with entries arrives, so
     * tapping a tab before that leaves the tip view empty.
     */
    private String dietMessage = null;
    private String sportMessage = null;

    public static AnalystFragment newInstance() {
        return new AnalystFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_analyst, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ViewHolder constructor reads getView(), so it can only be built here, once the view
        // exists, and before onActivityCreated calls initData.
        viewHolder = new ViewHolder();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated in the fragment lifecycle, so viewHolder is already set when
        // initData touches its views.
        initData();
    }

    /**
     * Binds the views from the fragment's root view and handles the back, menu and two tab
     * buttons.
     */
    class ViewHolder implements View.OnClickListener{
        ImageView iv_bmi;
        TextView tv_bmi;
        View eat_suggest_button;
        View sport_suggest_button;
        TextView tv_fat_value;
        TextView tv_musle_value;
        TextView tv_water_value;
        TextView tv_bone_weight;
        TextView tv_bmr_value;
        TextView tv_weight;
        TextView tv_bone_weight_unit;
        TextView tv_weight_unit;
        TextView tv_tip;

        public ViewHolder() {
            View rootView = getView();
            iv_bmi = rootView.findViewById(R.id.iv_bmi);
            tv_bmi = rootView.findViewById(R.id.tv_bmi);
            eat_suggest_button = rootView.findViewById(R.id.eat_suggest_button);
            sport_suggest_button = rootView.findViewById(R.id.sport_suggest_button);

            tv_fat_value = rootView.findViewById(R.id.tv_fat_value);
            tv_musle_value = rootView.findViewById(R.id.tv_musle_value);
            tv_water_value = rootView.findViewById(R.id.tv_water_value);
            tv_bone_weight = rootView.findViewById(R.id.tv_bone_weight);
            tv_bmr_value = rootView.findViewById(R.id.tv_metabolism_value);

            tv_weight = rootView.findViewById(R.id.tv_weight);
            tv_bone_weight_unit = rootView.findViewById(R.id.tv_bone_weight_value);
            tv_weight_unit = rootView.findViewById(R.id.tv_weight_value);

            tv_tip = rootView.findViewById(R.id.tv_tip);

            // The diet tab starts selected, and initAnalyzeInfo reads this selection to decide
            // which text to show first.
            eat_suggest_button.setSelected(true);

            eat_suggest_button.setOnClickListener(this);
            sport_suggest_button.setOnClickListener(this);
            rootView.findViewById(R.id.menu_button).setOnClickListener(this);
            rootView.findViewById(R.id.back_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The two tab cases act as a two-state toggle: each one selects itself, deselects the
            // other, and shows its stored message.
            switch (v.getId()){
                case R.id.back_button:
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.switchMenuFragment(null);
                    }
                    break;
                case R.id.eat_suggest_button:
                    eat_suggest_button.setSelected(true);
                    sport_suggest_button.setSelected(false);
                    tv_tip.setText(dietMessage);
                    break;
                case R.id.menu_button:
                    activity = (MainActivity) getActivity();
                    if (activity != null){
                        activity.showLeftMenu();
                    }
                    break;
                case R.id.sport_suggest_button:
                    eat_suggest_button.setSelected(false);
                    sport_suggest_button.setSelected(true);
                    tv_tip.setText(sportMessage);
                    break;
            }
        }
    }

    /**
     * Fills every readout from the user's newest stored record, then hands that record on to start
     * the server request.
     */
    private void initData() {
        // Both weight labels show the current unit string, whichever unit the numbers below use.
        viewHolder.tv_weight_unit.setText(Setting.WEIGHT_UNIT_STRING);
        viewHolder.tv_bone_weight_unit.setText(Setting.WEIGHT_UNIT_STRING);

        Record run_record = null;
        User run_user = UserUtils.getInstance().getUser();
        DatabaseOperator mDb = new DatabaseOperator(getActivity());
        // A null result leaves all readouts with their layout text; it is still passed on, and
        // initUserAnalyzeInfo then returns without sending a request.
        run_record = mDb.getLastRecord(run_user.getId());

        if (run_record != null){
            // Percentages get one decimal place, e.g. a fat value of 22.47 is shown as "22.5%".
            viewHolder.tv_fat_value.setText(String.format("%.1f", run_record.fat) + "%");
            viewHolder.tv_musle_value.setText(String.format("%.1f", run_record.muscle) + "%");
            viewHolder.tv_water_value.setText(String.format("%.1f", run_record.water) + "%");
            // Records are converted with kg2lb only when the unit setting is not kg, so stored
            // weights are treated as kilograms.
            if(Setting.WEIGHT_UNIT==Setting.WeightUnit.WEIGHT_UNIT_KG) {
                viewHolder.tv_bone_weight.setText(String.format("%.1f", run_record.bone));
                viewHolder.tv_weight.setText(String.format("%.1f", run_record.weight));
            }
            else{
                viewHolder.tv_bone_weight.setText(String.format("%.1f", FormulaConverter.kg2lb(run_record.bone)));
                viewHolder.tv_weight.setText(String.format("%.1f", FormulaConverter.kg2lb(run_record.weight)));
            }
            // Math.round here yields an int, so bmr is a float, and 1523.6 is shown as "1524".
            viewHolder.tv_bmr_value.setText(Integer.valueOf(Math.round(run_record.bmr)).toString());

            // A zero or negative weight shows a BMI of "0" with the low icon, whatever the stored
            // bmi holds.
            if (run_record.weight <= 0){
                viewHolder.tv_bmi.setText("0");
                viewHolder.iv_bmi.setImageResource(R.mipmap.bmi_little_low);
            } else {
                viewHolder.tv_bmi.setText(String.format("%.1f", run_record.bmi));
                // The bands are below 16.5, 16.5 up to 25, 25 up to 30, and 30 or more; e.g. a bmi
                // of 27.3 gets the bmi_little_high icon.
                if (run_record.bmi < 16.5){
                    viewHolder.iv_bmi.setImageResource(R.mipmap.bmi_little_low);
                } else if (run_record.bmi >= 16.5 && run_record.bmi < 25) {
                    viewHolder.iv_bmi.setImageResource(R.mipmap.bmi_normal);
                } else if (run_record.bmi >=25 && run_record.bmi < 30){
                    viewHolder.iv_bmi.setImageResource(R.mipmap.bmi_little_high);
                } else {
                    viewHolder.iv_bmi.setImageResource(R.mipmap.bmi_very_high);
                }
            }
        }

        // Called even when no record was found; the null check inside covers that case.
        initUserAnalyzeInfo(run_record);
    }

    /**
     * Sends the record and the user's profile to the server and routes the reply by its code. It
     * returns with no request when there is no record or no user.
     */
    private void initUserAnalyzeInfo(Record run_record) {
        if (run_record == null) return;

        User run_user = UserUtils.getInstance().getUser();
        if (run_user==null) return;

        // The age is worked out from the stored birthday and sent as a whole number.
        long age = DateUtils.getCurrentUserAge(run_user.getBirthday());
        // Every value is sent as a string; weight and bone go in the stored units, not the
        // converted display values.
        final Map<String, String> paras = new HashMap<>();
        paras.put("token", UserUtils.getInstance().getToken());
        paras.put("gender", String.valueOf(run_user.gender));
        paras.put("age", String.valueOf(age));
        paras.put("height", String.valueOf(run_user.height));
        paras.put("weight", String.valueOf(run_record.weight));
        paras.put("muscle", String.valueOf(run_record.muscle));
        paras.put("fat", String.valueOf(run_record.fat));
        paras.put("water", String.valueOf(run_record.water));
        paras.put("bone", String.valueOf(run_record.bone));

        HttpManager.getUserAnalyzeInfo(paras, new HttpCallback<AnalyzeInfoBean>(getActivity()) {

            @Override
            public void onSuccess(AnalyzeInfoBean body) {
                // 页面已离开时不再处理应答 (the page was left: nothing to show or ask)
                if (getActivity() == null) return;
                // Only codes 0, 1 and 2 are handled; any other code is ignored and shows nothing.
                int code = body.rep.code;
                // A reply with no data gives a null bean, which initAnalyzeInfo ignores, so the
                // tip text stays as it was.
                AnalyzeInfoBean.ContentBean bean = body.rep.data == null ? null : body.rep.data.content;
                switch (code){
                    case 0:
                        initAnalyzeInfo(bean);
                        break;
                    case 1:
                        // invalid token: send the user back to login
                        WarnUtils.AlertDialog(getActivity(), getString(R.string.invalid_token), false, ()-> {
                                // The login screen gets the stored email as an extra, and the
                                // hosting activity is finished after it starts.
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                loginIntent.putExtra("email", UserUtils.getInstance().getEmail());
                                startActivity(loginIntent);
                                getActivity().finish();
                        });
                        break;
                    case 2:
                        WarnUtils.AlertDialog(getActivity(), getString(R.string.act_log_txt_server_error), false, null);
                        break;
                }
            }

            @Override
            public void onFail(String exception) {
                // Uses the same detached check as onSuccess, since showing a dialog needs a live
                // activity.
                if (getActivity() == null) return;
                WarnUtils.AlertDialog(getActivity(), exception, false, null);
            }
        });
    }

    /**
     * Builds the diet and sport tip texts, putting a blank line after each entry, then shows the
     * tip of the selected tab.
     */
    final void initAnalyzeInfo(AnalyzeInfoBean.ContentBean info){
        // A null content leaves both stored texts and the tip view unchanged.
        if (info == null) return;

        // One buffer serves both lists and is cleared in between. For example, diet
        // [["a","b"],["c"]] becomes "a\n\nb\n\nc\n\n".
        StringBuffer stringBuffer = new StringBuffer();
        if (info.diet != null && info.diet.size() > 0){
            for (List<String> item : info.diet) {
                for (String itemDetail: item) {
                    stringBuffer.append(itemDetail);
                    stringBuffer.append("\n\n");
                }
            }
            // An empty or missing list keeps the previous text, so an earlier reply's tips can
            // remain.
            dietMessage = stringBuffer.toString();
        }
        stringBuffer.setLength(0);

        if (info.sport != null && info.sport.size() > 0){
            for (String itemDetail: info.sport) {
                stringBuffer.append(itemDetail);
                stringBuffer.append("\n\n");
            }
            sportMessage = stringBuffer.toString();
        }

        // Shows the text of the tab that is selected.
        viewHolder.tv_tip.setText(viewHolder.sport_suggest_button.isSelected() ? sportMessage : dietMessage);
    }
}
