/*
 * Shows a seven-day bar chart, Sunday through Saturday of the current week, for one body
 * measurement at a time, taken from the signed-in user's daily records. Each IChartListener update
 * method sets the labels, has getData build the week's values in the active unit and passes them
 * to WeekChartView together with the selected day. The selected day index is shared by getData,
 * the update methods and the day-row click listener, so a tapped day stays highlighted when the
 * metric changes. Views must exist before onActivityCreated runs, and that must run before any
 * update call.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.utils.FormulaConverter;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.vo.User;
import com.dorrivio.android.airscaleu.widget.WeekChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekChartFragment extends Fragment implements IChartListener {

    SimpleDateFormat dateFormat = null;
    /**
     * Index 0–6 of the selected day in the week row, or -1 until getData first reaches today or a
     * day is tapped.
     */
    private int weekSelectPos = -1;
    private ViewHolder viewHolder;
    /**
     * Measurement type codes passed to getData and on to WeekChartView.updateData; they carry the
     * same numbers as ChartTypeVo.
     */
    private final int DATA_WEIGHT = 1, DATA_MUSCLE = 2, DATA_WATER = 3, DATA_BONE = 4, DATA_FAT = 5;

    private DatabaseOperator databaseOperator;
    private String userId;

    public static WeekChartFragment newInstance() {
        return new WeekChartFragment();
    }

    public WeekChartFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_week_chart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here because the ViewHolder constructor looks views up through getView(), which is
        // only set once onCreateView has returned.
        viewHolder = new ViewHolder();



    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The same formatter makes both the query keys and today's key in getData, so they
            // compare as plain strings; if the app locale lookup throws, the default locale is
            // used.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
        } catch (Exception e) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        // getData reads databaseOperator and dateFormat, so no update method may run before this
        // point.
        databaseOperator = new DatabaseOperator(getContext());

        User user = UserUtils.getInstance().getUser();
        // Without a user the method stops here, leaving userId null and the goal-weight labels
        // unset.
        if(user==null){
            return;
        }
        viewHolder.tv_target_weight_val.setText(String.format("%.1f", getUserWeight()));
        viewHolder.tv_target_unit.setText(Setting.WEIGHT_UNIT_STRING);

        userId = String.valueOf(user.getId());
    }

    /**
     * Returns the goal weight in the display unit, converting the stored kilogram value when
     * pounds are active, or 0 when there is no user.
     */
    private float getUserWeight(){
        User user = UserUtils.getInstance().getUser();
        if(user==null){
            return 0;
        }
        return Setting.WEIGHT_UNIT==Setting.WeightUnit.WEIGHT_UNIT_KG?user.goalWeight:FormulaConverter.kg2lb(user.goalWeight);
    }

    @Override
    public void updateWeight() {
        viewHolder.target_weight_layout.setVisibility(View.VISIBLE);
        viewHolder.tv_tip.setText(R.string.current_weight);
        viewHolder.tv_weight_unit.setText(Setting.WEIGHT_UNIT_STRING);
        // getData is the first argument, so it runs before weekSelectPos is read; on the first
        // call that lets it pick today, e.g. index 3 on a Wednesday, instead of passing -1.
        viewHolder.week_chart_view.updateData(getData(DATA_WEIGHT),getUserWeight(), weekSelectPos, DATA_WEIGHT);
        // The label text comes back from the chart, so it matches what the chart holds for the
        // selected day.
        viewHolder.tv_cur_weight_val.setText(viewHolder.week_chart_view.getItemData(weekSelectPos));
    }

    @Override
    public void updateMuscle() {
        viewHolder.target_weight_layout.setVisibility(View.INVISIBLE);
        viewHolder.tv_tip.setText(R.string.current_muscle);
        viewHolder.tv_weight_unit.setText("%");
        // Percentage metrics have no goal line, so the target is 0 and the goal block is hidden
        // but keeps its space.
        viewHolder.week_chart_view.updateData(getData(DATA_MUSCLE),0f, weekSelectPos, DATA_MUSCLE);
        viewHolder.tv_cur_weight_val.setText(viewHolder.week_chart_view.getItemData(weekSelectPos));
    }

    @Override
    public void updateWater() {
        viewHolder.target_weight_layout.setVisibility(View.INVISIBLE);
        viewHolder.tv_tip.setText(R.string.current_water);
        viewHolder.tv_weight_unit.setText("%");
        viewHolder.week_chart_view.updateData(getData(DATA_WATER), 0f, weekSelectPos, DATA_WATER);
        viewHolder.tv_cur_weight_val.setText(viewHolder.week_chart_view.getItemData(weekSelectPos));
    }

    @Override
    public void updateBone() {
        viewHolder.target_weight_layout.setVisibility(View.INVISIBLE);
        viewHolder.tv_tip.setText(R.string.current_bone);
        // Bone mass is a weight, so it takes the weight unit label; getData converts it to pounds
        // when needed.
        viewHolder.tv_weight_unit.setText(Setting.WEIGHT_UNIT_STRING);
        viewHolder.week_chart_view.updateData(getData(DATA_BONE), 0f, weekSelectPos, DATA_BONE);
        viewHolder.tv_cur_weight_val.setText(viewHolder.week_chart_view.getItemData(weekSelectPos));
    }

    @Override
    public void updateFat() {
        viewHolder.target_weight_layout.setVisibility(View.INVISIBLE);
        viewHolder.tv_tip.setText(R.string.current_fat);
        viewHolder.tv_weight_unit.setText("%");
        viewHolder.week_chart_view.updateData(getData(DATA_FAT), 0f, weekSelectPos, DATA_FAT);
        viewHolder.tv_cur_weight_val.setText(viewHolder.week_chart_view.getItemData(weekSelectPos));
    }

    // 返回本周每天的指定类型数据，未测量的补0
    private List<Float> getData(int type) {
        // Index 0 is Sunday; weight and bone are converted to pounds when that unit is active, and
        // the percentage metrics are used as stored. While walking the days it also syncs the week
        // row's selected state.
        Calendar calendar = Calendar.getInstance();
        // The week always starts on Sunday, whatever day the locale starts weeks on, so today is
        // always inside it.
        // 一周从周日开始算，退回到本周的周日
        calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));

        // 今天
        String today = dateFormat.format(new Date());

        List<Float> list = new ArrayList<>();
        // 一个星期
        for (int i = 0; i < 7; i++) {
            // 查询当天的记录
            String time = dateFormat.format(calendar.getTime());


            // One record per day is looked up by user id and the yyyy-MM-dd key.
            Record weekWeightRecord = databaseOperator.getDayRecord(userId, time);

            if (weekWeightRecord == null) {
                list.add(0f);
            } else {
                if(type == DATA_WEIGHT) {
                    list.add(Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG ? weekWeightRecord.weight :
                            FormulaConverter.kg2lb(weekWeightRecord.weight));
                } else if(type == DATA_MUSCLE) {
                    list.add(weekWeightRecord.muscle);
                } else if(type == DATA_WATER) {
                    list.add(weekWeightRecord.water);
                } else if(type == DATA_BONE) {
                    list.add(Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG ? weekWeightRecord.bone:
                            FormulaConverter.kg2lb(weekWeightRecord.bone));
                } else if(type == DATA_FAT) {
                    list.add(weekWeightRecord.fat);
                }
            }

            // 已有选中位置：按该位置更新选中状态
            if(weekSelectPos>=0 && weekSelectPos==i) {
                // Child j of week_layout stands for list index j, so marking j == weekSelectPos
                // keeps the row in step with the chart.
                for(int j=0; j<viewHolder.week_layout.getChildCount(); j++){
                    viewHolder.week_layout.getChildAt(j).setSelected(j==weekSelectPos);
                }
            }else if(weekSelectPos<0 && today.equals(time)){
                // 默认高亮当天的柱形
                weekSelectPos = i;
                for(int j=0; j<viewHolder.week_layout.getChildCount(); j++){
                    viewHolder.week_layout.getChildAt(j).setSelected(j==i);
                }
            }
            // Calendar rolls over month and year ends, so a week starting on the 29th of a 30-day
            // month runs 29, 30, 1, 2 and so on.
            calendar.add(Calendar.DATE, +1);
        }

        return list;
    }

    /**
     * Looks up and keeps the fragment's views and attaches one click handler to every day in the
     * week row.
     */
    class ViewHolder {
        private View target_weight_layout;
        private TextView tv_target_weight_val;
        private TextView tv_target_unit;
        private TextView tv_cur_weight_val;
        private TextView tv_weight_unit;
        private TextView tv_tip;
        private WeekChartView week_chart_view;
        private LinearLayout week_layout;

        public ViewHolder() {
            View root = getView();
            week_layout = root.findViewById(R.id.week_layout);

            week_chart_view = root.findViewById(R.id.week_chart_view);
            target_weight_layout = root.findViewById(R.id.target_weight_layout);
            tv_target_weight_val = root.findViewById(R.id.tv_target_weight_val);
            tv_target_unit = root.findViewById(R.id.tv_target_unit);
            tv_cur_weight_val = root.findViewById(R.id.tv_cur_weight_val);
            tv_weight_unit = root.findViewById(R.id.tv_weight_unit);
            tv_tip = root.findViewById(R.id.tv_tip);

            // 默认选中第一天
            week_layout.getChildAt(0).setSelected(true);

            for(int i=0; i<week_layout.getChildCount(); i++){
                week_layout.getChildAt(i).setOnClickListener(weekClickListener);
            }
        }

        /**
         * Field initializers run before the constructor body, so this listener is already set when
         * the constructor attaches it.
         */
        private View.OnClickListener weekClickListener = (View view) -> {
            int len = week_layout.getChildCount();
            for(int i=0; i<len; i++){
                View child = week_layout.getChildAt(i);
                child.setSelected(view==child);
                if(view==child) {
                    // A tap only moves the chart's highlight and relabels the value; data is not
                    // queried again until the next update call.
                    weekSelectPos = i;

                    viewHolder.week_chart_view.updateWeekPos(weekSelectPos);
                    viewHolder.tv_cur_weight_val.setText(viewHolder.week_chart_view.getItemData(weekSelectPos));
                }
            }
        };
    }
}
