/*
 * Picks a date and hour with four NumberPickers for year, month, day and hour. initData parses the
 * "date" extra as yyyyMMddHH and falls back to now when it is missing or unparsable. It limits
 * years to that year and the next. The day's maximum follows the chosen year and month through
 * refreshDays. refreshDays runs on a year or month change and once more before returning. The
 * result goes back in the same yyyyMMddHH format.
 */
package com.talnono.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talnono.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**************************************
 *选择日期时间（年、月、日、时）
 *传入"date"(yyyyMMddHH)和"title"，确定后以RESULT_OK返回"date"(yyyyMMddHH)
 */
@SuppressLint("SimpleDateFormat")
public class WheelViewDateActivity extends BaseActivity implements NumberPicker.OnValueChangeListener {
	private TextView txt_title;
	private NumberPicker wheel_year,wheel_month,wheel_date,wheel_time;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_wheeldate_layout);
		initView();
		initData();
	}

	/**
	 * @methods: 初始化视图
	 */
	private void initView(){
		txt_title = (TextView)findViewById(R.id.txt_wheel_title);
		wheel_year = (NumberPicker)findViewById(R.id.wheel_year);
		wheel_month = (NumberPicker)findViewById(R.id.wheel_month);
		wheel_date = (NumberPicker)findViewById(R.id.wheel_date);
		wheel_time = (NumberPicker)findViewById(R.id.wheel_time);
	}

	/**
	 * @methods: 初始化数据，选中传入的时间（没有或无法解析时为当前时间）
	 */
	private void initData(){
		String title = getIntent().getStringExtra("title");
		if(title != null){
			txt_title.setText(title);
		}

		Calendar calendar = Calendar.getInstance();
		String date = getIntent().getStringExtra("date");
		if(date != null){
			try {
				// On ParseException the calendar keeps the current time.
				calendar.setTime(new SimpleDateFormat("yyyyMMddHH").parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);

		// 年份：传入的年份和下一年
		wheel_year.setMinValue(year);
		wheel_year.setMaxValue(year + 1);
		wheel_month.setMinValue(1);
		wheel_month.setMaxValue(12);
		wheel_date.setMinValue(1);
		wheel_time.setMinValue(0);
		wheel_time.setMaxValue(23);

		NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Two-digit padding, e.g. 7 shows as "07"; the year picker has no formatter.
				return String.format("%02d", value);
			}
		};
		wheel_month.setFormatter(formatter);
		wheel_date.setFormatter(formatter);
		wheel_time.setFormatter(formatter);

		wheel_year.setValue(year);
		// Calendar months are 0-based, so MONTH 0 shows as 1.
		wheel_month.setValue(calendar.get(Calendar.MONTH) + 1);
		// Runs before the day is set, because NumberPicker clamps a value to its range and a day
		// like 31 needs a maximum of 31 first.
		refreshDays();
		wheel_date.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		wheel_time.setValue(calendar.get(Calendar.HOUR_OF_DAY));

		// Day and hour need no listener; only year and month change the month's length.
		wheel_year.setOnValueChangedListener(this);
		wheel_month.setOnValueChangedListener(this);
	}

	/**
	 * @methods: 按选中的年月设置当月天数
	 */
	private void refreshDays(){
		Calendar calendar = Calendar.getInstance();
		// clear resets every field, and day 1 makes getActualMaximum read the chosen month, e.g.
		// year 2024, month 2 gives set(2024, 1, 1) and 29 days.
		calendar.clear();
		calendar.set(wheel_year.getValue(), wheel_month.getValue() - 1, 1);
		// Lowering the maximum clamps a larger shown day, e.g. 31 becomes 30 when switching to
		// April.
		wheel_date.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		refreshDays();
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_date_return:
			// Refreshes once more so the returned day cannot exceed the month's length.
			refreshDays();
			Intent intent = new Intent();
			// Example: 2024, 3, 5 and hour 9 give "2024030509".
			intent.putExtra("date", String.format("%d%02d%02d%02d", wheel_year.getValue(),
					wheel_month.getValue(), wheel_date.getValue(), wheel_time.getValue()));
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
