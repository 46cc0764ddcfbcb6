/*
 * Shows one metric (weight, muscle, water, bone or fat) per day across one calendar month, as a
 * scrollable chart with a row of tappable day labels under it. One of the update methods picks the
 * metric. It then calls getData, which rebuilds the day labels, sizes the chart and reads each
 * day's record from the database, and pushes the resulting list into both MonthScaleView and
 * MonthChartView. year, month, type and monthSelectPos are shared state that the month picker and
 * the day-label clicks also change. onActivityCreated must run before any update method, because
 * getData needs the DatabaseOperator and userId set there.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.utils.FormulaConverter;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.vo.User;
import com.dorrivio.android.airscaleu.widget.MonthChartView;
import com.dorrivio.android.airscaleu.widget.MonthScaleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthChartFragment extends Fragment implements IChartListener {

    HorizontalScrollView horizontal_view_1;
    MonthScaleView month_scale_view;
    MonthChartView month_chart_view;
    LinearLayout month_layout;
    View right_layout;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; getData uses it only for the delayed scroll.
     */
    private Handler mainHandler = new Handler();
    private DatabaseOperator databaseOperator;
    private String earliestDate; //数据库数据的最早时间
    /**
     * month is 1-based (1 to 12), unlike Calendar.MONTH; getData depends on this when it asks
     * Calendar for the month length.
     */
    private int year = 0, month = 0;
    /**
     * A 0-based day index into the current month, so 0 means day 1. It is not reset when the month
     * changes, so a chosen day index carries over to the next month shown.
     */
    private int monthSelectPos = -1;//月份选择位置

    private String userId;
    /**
     * Metric code handed to both chart views; it holds one of the DATA_* values and is set
     * together with dataType by the update methods.
     */
    int type = 1;
    View target_weight_layout;
    TextView tv_target_weight_val;
    TextView tv_target_unit;
    TextView tv_cur_weight_val;
    TextView tv_weight_unit;
    TextView tv_tip;
    TextView tv_month;

    public static MonthChartFragment newInstance() {
        return new MonthChartFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_month_chart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        horizontal_view_1 = view.findViewById(R.id.horizontal_view_1);
        right_layout = view.findViewById(R.id.right_layout);
        month_layout = view.findViewById(R.id.month_layout);
        month_scale_view = view.findViewById(R.id.month_scale_view);
        month_chart_view = view.findViewById(R.id.month_chart_view);

        target_weight_layout = view.findViewById(R.id.target_weight_layout);
        tv_target_weight_val = view.findViewById(R.id.tv_target_weight_val);
        tv_target_unit = view.findViewById(R.id.tv_target_unit);

        tv_cur_weight_val = view.findViewById(R.id.tv_cur_weight_val);
        tv_weight_unit = view.findViewById(R.id.tv_weight_unit);
        tv_tip = view.findViewById(R.id.tv_tip);
        tv_month = view.findViewById(R.id.tv_month);

        view.findViewById(R.id.month_button).setOnClickListener(v -> showTimeDialog());
    }

    /**
     * 时间选择器&动效果
     */
    private void showTimeDialog() {
        // The picker opens on the current date; startDate falls back to now as well if earliestDate
        // is null or fails to parse, since the exception is swallowed.
        Calendar selectedDate = Calendar.getInstance();
        // startDate and endDate bound the picker to the span from the earliest stored record to
        // the present moment.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(earliestDate);
            // The selectable range runs from the earliest stored record's time up to now.
            startDate.setTime(date);
        } catch (Exception e) {

        }
        //时间选择器
        TimePickerBuilder pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Only year and month matter here, because the picker shows no day or time wheels.
                selectedDate.setTime(date);
                year = selectedDate.get(Calendar.YEAR);
                month = selectedDate.get(Calendar.MONTH) + 1;

                tv_month.setText(getMonthStr(month));
                // Reuses dataType, the metric of the last getData call, so the newly picked month
                // shows the same metric as before.
                List<Float> list = getData(year, month, dataType);
                // Only the weight metric has a goal line, but this always passes the goal weight.
                // Both views still receive the current type, so they can tell which metric they
                // are drawing.
                month_scale_view.updateData(list, getUserWeight(), type);
                month_chart_view.updateData(list, getUserWeight(), monthSelectPos, type);
                // getItemData is read after updateData, so the figure matches the newly loaded
                // month at the kept day index.
                tv_cur_weight_val.setText(month_chart_view.getItemData(monthSelectPos));

            }
        });

        // The year and month labels are empty strings, so the wheels show only numbers; the other
        // labels belong to hidden wheels.
        TimePickerView pickerView = pvTime.setType(new boolean[]{true, true, false, false, false, false})//年月日时分秒 的显示与否，不设置则默认全部显示
                .setCancelText(getString(R.string.act_btn_cancel))
                .setSubmitText(getString(R.string.act_btn_confirm))
                .setSubCalSize(15)
                .setTitleSize(16)
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setTitleColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTextColorCenter(Color.WHITE)
                .setTextColorOut(Color.parseColor("#afafaf"))
                .setTitleBgColor(Color.parseColor("#4a4a4a"))
                .setBgColor(Color.parseColor("#4a4a4a"))
                .setContentTextSize(15)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("", "", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .build();
        pickerView.show(true);
    }

    /**
     * Maps a 1-based month to its localized string resource, for example 3 to three_month. Any
     * value outside 1 to 12 gives an empty string.
     */
    public String getMonthStr(int month) {
        String resultStr;
        switch (month) {
            case 1:
                resultStr = getString(R.string.one_month);
                break;
            case 2:
                resultStr = getString(R.string.two_month);
                break;
            case 3:
                resultStr = getString(R.string.three_month);
                break;
            case 4:
                resultStr = getString(R.string.four_month);
                break;
            case 5:
                resultStr = getString(R.string.five_month);
                break;
            case 6:
                resultStr = getString(R.string.six_month);
                break;
            case 7:
                resultStr = getString(R.string.seven_month);
                break;
            case 8:
                resultStr = getString(R.string.eight_month);
                break;
            case 9:
                resultStr = getString(R.string.nine_month);
                break;
            case 10:
                resultStr = getString(R.string.ten_month);
                break;
            case 11:
                resultStr = getString(R.string.eleven_month);
                break;
            case 12:
                resultStr = getString(R.string.twelve_month);
                break;
            default:
                resultStr = "";
                break;
        }
        return resultStr;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The database helper is created here, so every getData call must come after this
        // lifecycle step.
        databaseOperator = new DatabaseOperator(getContext());
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Defaults the shown month to the current one before any metric is loaded; the picker can
        // change it later.
        month = calendar.get(Calendar.MONTH) + 1;
        tv_month.setText(getMonthStr(month));

        User user = UserUtils.getInstance().getUser();
        // Without a user, userId and earliestDate stay null; later getData calls then query with a
        // null userId.
        if (user == null) {
            return;
        }

        // Formats the goal weight in the current unit with one decimal. A goal of 60 kg shown in
        // pounds passes through kg2lb first.
        tv_target_weight_val.setText(String.format("%.1f", getUserWeight()));
        tv_target_unit.setText(Setting.WEIGHT_UNIT_STRING);

        userId = String.valueOf(user.getId());
        // Held as "yyyy-MM-dd HH:mm:ss" text; showTimeDialog parses it in that form to set the
        // picker's lower bound.
        earliestDate = databaseOperator.getEarliestDate(userId);//数据库数据的最早时间
    }

    /**
     * Only the weight metric shows the goal-weight block and passes the goal as the chart's target
     * value. The other four update methods hide that block and pass 0f.
     */
    public void updateWeight() {
        target_weight_layout.setVisibility(View.VISIBLE);
        tv_tip.setText(R.string.current_weight);
        tv_weight_unit.setText(Setting.WEIGHT_UNIT_STRING);
        // type and, through getData, dataType are both set to DATA_WEIGHT, so a later month change
        // keeps showing weight.
        type = DATA_WEIGHT;
        List<Float> data = getData(year, month, DATA_WEIGHT);
        month_scale_view.updateData(data, getUserWeight(), type);
        month_chart_view.updateData(data, getUserWeight(), monthSelectPos, type);
        tv_cur_weight_val.setText(month_chart_view.getItemData(monthSelectPos));
    }

    public void updateMuscle() {
        // INVISIBLE rather than GONE keeps the goal-weight block's space, so the layout does not
        // shift between metrics.
        target_weight_layout.setVisibility(View.INVISIBLE);
        tv_tip.setText(R.string.current_muscle);
        // Muscle, water and fat are shown as percentages, while bone uses the weight unit,
        // matching how getData converts only weight and bone to pounds.
        tv_weight_unit.setText("%");
        type = DATA_MUSCLE;
        List<Float> data = getData(year, month, DATA_MUSCLE);
        month_scale_view.updateData(data, 0f, type);
        month_chart_view.updateData(data, 0f, monthSelectPos, type);
        tv_cur_weight_val.setText(month_chart_view.getItemData(monthSelectPos));
    }

    public void updateWater() {
        target_weight_layout.setVisibility(View.INVISIBLE);
        tv_tip.setText(R.string.current_water);
        tv_weight_unit.setText("%");
        type = DATA_WATER;
        List<Float> data = getData(year, month, DATA_WATER);
        month_scale_view.updateData(data, 0f, type);
        month_chart_view.updateData(data, 0f, monthSelectPos, type);
        tv_cur_weight_val.setText(month_chart_view.getItemData(monthSelectPos));
    }

    public void updateBone() {
        target_weight_layout.setVisibility(View.INVISIBLE);
        tv_tip.setText(R.string.current_bone);
        tv_weight_unit.setText(Setting.WEIGHT_UNIT_STRING);
        type = DATA_BONE;
        List<Float> data = getData(year, month, DATA_BONE);
        month_scale_view.updateData(data, 0f, type);
        month_chart_view.updateData(data, 0f, monthSelectPos, type);
        tv_cur_weight_val.setText(month_chart_view.getItemData(monthSelectPos));
    }

    public void updateFat() {
        target_weight_layout.setVisibility(View.INVISIBLE);
        tv_tip.setText(R.string.current_fat);
        tv_weight_unit.setText("%");
        type = DATA_FAT;
        List<Float> data = getData(year, month, DATA_FAT);
        month_scale_view.updateData(data, 0f, type);
        month_chart_view.updateData(data, 0f, monthSelectPos, type);
        tv_cur_weight_val.setText(month_chart_view.getItemData(monthSelectPos));
    }

    /**
     * Metric codes shared by type, dataType and the branches in getData.
     */
    private final int DATA_WEIGHT = 1;
    private final int DATA_MUSCLE = 2;
    private final int DATA_WATER = 3;
    private final int DATA_BONE = 4;
    private final int DATA_FAT = 5;

    private int dataType = DATA_WEIGHT;//默认为体重数据

    /**
     * Builds one float per day of the given month, with 0 for days that have no record. As a side
     * effect it rebuilds the day-label row, resizes the chart, picks the selected day and scrolls
     * to it. Weight and bone follow the kg/lb setting; muscle, water and fat are stored values
     * used as they are.
     */
    private List<Float> getData(int year, int month, int dataType) {
        this.dataType = dataType;
        Calendar time = Calendar.getInstance();
        // 第0天即上个月最后一天，得到该月天数
        time.set(year, month, 0);
        // Example: with month 4 the call asks for day 0 of Calendar month 4 (May). That is the
        // last day of April, so days is 30.
        int days = time.get(Calendar.DAY_OF_MONTH);
        float density = getResources().getDisplayMetrics().density;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) month_chart_view.getLayoutParams();
        // Each day gets a fixed 30dp column. With a density of 2 and 30 days the chart is 60 × 30
        // = 1800 px wide. The label row below gets the same width so each label sits under its
        // column.
        layoutParams.width = (int) (30 * density) * days;
        month_chart_view.setLayoutParams(layoutParams);

        // Old labels are removed first; otherwise each call would append another month of labels.
        month_layout.removeAllViews();

        layoutParams = (ConstraintLayout.LayoutParams) month_layout.getLayoutParams();
        layoutParams.width = (int) (30 * density) * days;
        month_layout.setLayoutParams(layoutParams);

        String selectStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
            // Today's date in the same "yyyy-MM-dd" form as the per-day keys below, so the day
            // matching today can be picked out.
            selectStr = sdf.format(new Date());
        } catch (Exception e) {

        }

        List<Float> list = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // Each label is 30dp wide to match a chart column, and 28dp high.
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_month_text, month_layout, false);
            textView.setText(String.valueOf(i + 1));
            month_layout.addView(textView);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
            lp.width = (int) (30 * density);
            lp.height = (int) (28 * density);
            textView.setLayoutParams(lp);

            // Zero-padded to "yyyy-MM-dd", for example year-04-07 for day 7 of month 4. This
            // string is both the database lookup key and what is compared with today.
            String date = year + "-" + getMonth(month) + "-" + getDay(i + 1);
            int finalI = i;
            // Clearing every label first keeps at most one selected. The chart and the
            // current-value text then follow the tapped index without reloading data.
            textView.setOnClickListener(v -> {
                for (int j = 0; j < month_layout.getChildCount(); j++) {
                    month_layout.getChildAt(j).setSelected(false);
                }
                v.setSelected(true);
                monthSelectPos = finalI;
                month_chart_view.updateMonthPos(monthSelectPos);
                tv_cur_weight_val.setText(month_chart_view.getItemData(monthSelectPos));
            });

            // One database query per day of the month.
            Record dayRecord = databaseOperator.getDayRecord(userId, date);
            // A day without a record is stored as 0F, so the list always has exactly one entry per
            // day.
            if (dayRecord == null) {
                list.add(0F);
            } else {
                if (dataType == DATA_WEIGHT) {

                    float weight = 0;
                    // Stored values are in kilograms; any other unit setting converts them to
                    // pounds.
                    if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) {
                        weight = dayRecord.weight;
                    } else {
                        weight = FormulaConverter.kg2lb(dayRecord.weight);
                    }
                    list.add(weight);

                } else if (dataType == DATA_MUSCLE) {
                    list.add(dayRecord.muscle);
                } else if (dataType == DATA_WATER) {
                    list.add(dayRecord.water);
                } else if (dataType == DATA_BONE) {
                    float weight = 0;
                    if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) {
                        weight = dayRecord.bone;
                    } else {
                        weight = FormulaConverter.kg2lb(dayRecord.bone);
                    }
                    list.add(weight);
                } else if (dataType == DATA_FAT) {
                    list.add(dayRecord.fat);
                }
            }

            // An index kept from earlier wins. Otherwise today's label is selected, and only while
            // the shown month contains today; in other months no label is selected and
            // monthSelectPos stays -1.
            if (monthSelectPos >= 0) {
                if (monthSelectPos == i) {
                    textView.setSelected(true);
                }
            } else {
                if (selectStr.equals(date)) {
                    textView.setSelected(true);
                    monthSelectPos = i;//当月的当天进行初始化
                }
            }
        }

        // Example: with 60 px columns, index 14 and a 720 px wide scroll view, scrollX is 900.
        // That is past the half width of 360, so the view scrolls to 900 - 360 = 540. With no
        // selection, scrollX is 0 and nothing scrolls.
        int scrollX = (monthSelectPos + 1) * (int) (30 * density);
        int mHalfScreenWidth = horizontal_view_1.getWidth() / 2;
        if (scrollX > mHalfScreenWidth) {
            // Posted with a short delay on the handler instead of scrolling at once; the widths
            // set above only take effect on the next layout pass.
            mainHandler.postDelayed(() -> horizontal_view_1.smoothScrollTo(scrollX - horizontal_view_1.getWidth() / 2, 0), 10);
        }

        return list;
    }

    /**
     * Goal weight in the current unit, or 0 when no user is logged in.
     */
    private float getUserWeight() {

        User user = UserUtils.getInstance().getUser();
        if (user == null) {
            return 0;
        }

        float weight;
        if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) {
            weight = user.goalWeight;
        } else {
            weight = FormulaConverter.kg2lb(user.goalWeight);
        }

        return weight;
    }

    /**
     * getDay and getMonth zero-pad values under 10 to two digits, so 7 becomes "07" and 12 stays
     * "12".
     */
    private String getDay(int day) {
        return day < 10 ? "0" + day : String.valueOf(day);
    }

    private String getMonth(int month) {
        return month < 10 ? "0" + month : String.valueOf(month);
    }
}
