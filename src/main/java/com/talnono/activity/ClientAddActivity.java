/*
 * Collects a new client's name, phone, remark, chosen property and expected arrival hour, and
 * submits them through ClientBll on a background task. The property list is fetched once by
 * GetHouseListTask into buildlist and the parallel droplist, and the spinner popup maps a picked
 * position back to both lists. Choosing a property, or receiving one in the intent, shows its
 * reporting tips, stores its filing rules and resets the default arrival hour from its lead time.
 * dateStr holds that hour as yyyyMMddHH; the date picker activity can replace it, and the upload
 * turns it into yyyy/MM/dd HH:mm before sending.
 */
package com.talnono.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.adapter.AbstractSpinerAdapter;
import com.talnono.bll.ClientBll;
import com.talnono.bll.PropertyBll;
import com.talnono.listener.OnTitleButtonClickListener;
import com.talnono.main.R;
import com.talnono.model.BuildItem;
import com.talnono.model.ResultCode;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;
import com.talnono.widget.SpinerPopWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**************************************
 *新增客户
 */
@SuppressLint("SimpleDateFormat")
public class ClientAddActivity extends BaseActivity implements TextView.OnEditorActionListener{
	/**
	 * Request code for the date picker, matched again in onActivityResult.
	 */
	private final static int REQUEST_STARTDATE = 100001;
    private TextView txt_house;
	private EditText edt_name,edt_phone,edt_remark;
    private TextView txt_time;
    private LinearLayout layout_tips;
    private TextView txt_tips1,txt_tips2,txt_tips3;

	/**
	 * An empty houseId means no property is chosen yet; both the rules button and uploadinfo check
	 * for this.
	 */
	private String name = "",phone = "",houseId = "",bname = "",remark = "";
    /**
     * Hour-precision arrival time in yyyyMMddHH form, sent to the picker and parsed again at
     * upload.
     */
    private String dateStr;
    /**
     * Filled by showTips from the chosen property and passed to the rules screen.
     */
    private String filingRules = "";

    /**
     * Kept in the same order as droplist, so one spinner position indexes both lists.
     */
    private ArrayList<BuildItem> buildlist;
	
	/**
	 * True while GetHouseListTask runs, so repeated taps do not start a second fetch.
	 */
	private boolean gettingbuildlist;
	private boolean isToList;
	
	private SpinerPopWindow mSpinerPopWindow;
	private List<String> droplist = new ArrayList<String>();

    private BuildItem item;
	/**
	 * Shared by both tasks; the upload's failure branch reads its message after doInBackground
	 * replaces it.
	 */
	private ResultCode rescode = new ResultCode();
	private TabActivity tabHost = TabActivity.getInstance();
	
	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	protected void init() {
        setContentView(R.layout.m_clientadd_layout);
		setRightButtonText("报备规则");
        setTitleTextNoShadow("添加客户");
        onLeftButtonClick(null);
        onRightButtonClick(new OnTitleButtonClickListener() {

            @Override
            public void onButtonClick() {
                // Rules open only for a user state of "1" and after a property is chosen, because
                // filingRules comes from that property.
                if(app.user.getUserstate().equals("1")){
                    if(houseId.length() != 0){
                        Intent intent = new Intent(getContext(),ContentTipsActivity.class);
                        intent.putExtra("contenttips", ContentTipsActivity.TYPE_RULESREPORT);
                        intent.putExtra("filingRules",filingRules);
                        startActivity(intent);
                    }else{
                        simpleShowToast("请选择一个意向楼盘");
                    }
                }else{
                    simpleShowToast("该账号未通过审核");
                }
            }
        });
		initView();
		initData();
	}
	/**
	 * @methods: 初始化视图
	 */
	private void initView(){
        txt_house = (TextView)findViewById(R.id.txt_add_house);
		edt_name  = (EditText)findViewById(R.id.edt_add_username);
		edt_phone = (EditText)findViewById(R.id.edt_add_phone);
		txt_time = (TextView)findViewById(R.id.txt_add_time);
		edt_remark = (EditText)findViewById(R.id.edt_add_remark);
        layout_tips = (LinearLayout)findViewById(R.id.Tips_View);
        txt_tips1 = (TextView)findViewById(R.id.txt_addclient_time1);
        txt_tips2 = (TextView)findViewById(R.id.txt_addclient_time2);
        txt_tips3 = (TextView)findViewById(R.id.txt_addclient_time3);
        edt_phone.setOnEditorActionListener(this);
        edt_remark.setOnEditorActionListener(this);
	}
	
	/**
	 * @methods: 初始化数据，计算默认的预计到场时间
	 */
	@SuppressLint("NewApi")
	private void initData(){
		isToList = getIntent().getBooleanExtra("isToList", true);
		initPopWin();
		buildlist = new ArrayList<BuildItem>();
		// The intent must carry extras with a "name" string, since its length is read below; "id"
		// falls back to an empty string.
		bname = getIntent().getExtras().getString("name");
		houseId = getIntent().getExtras().getString("id","");
        item = (BuildItem)getIntent().getSerializableExtra("builditem");
		if (bname.length() != 0) {
			txt_house.setText(bname);
		}

        Calendar calendar = Calendar.getInstance();

        int aheadtime = 0;
        // When a property is passed in, showTips already sets dateStr through changeaheadtime;
        // this block computes the same value again, and without a property it uses the current
        // time alone.
        if(item !=  null){
            showTips(item);
            aheadtime = Integer.parseInt(item.getAheadOfTime().substring(0, item.getAheadOfTime().indexOf("小时")));
            if(item.getAheadOfTime().contains("分钟")){
                aheadtime += 1;
            }
        }
        // Any minutes past the hour push the result to the next whole hour: at 14:20 with a lead
        // of "2小时30分钟" the hours become 2+1+1 = 4, giving 18:20, shown as hour 18.
        if(calendar.get(Calendar.MINUTE) > 0){
            aheadtime += 1;
        }
        calendar.add(Calendar.HOUR_OF_DAY, aheadtime);

        int mNowYear = calendar.get(Calendar.YEAR);
        int mNowMonth = calendar.get(Calendar.MONTH);
        int mNowDate = calendar.get(Calendar.DAY_OF_MONTH);
        int mNowTime = calendar.get(Calendar.HOUR_OF_DAY);

        // Calendar.MONTH counts from zero, hence the +1 in both formats.
        dateStr = String.format("%d%02d%02d%02d",mNowYear,mNowMonth + 1,mNowDate,mNowTime);
        txt_time.setText(String.format("%d年%02d月%02d日%02d时",mNowYear,mNowMonth + 1,mNowDate , mNowTime));

	}
	
	/**
	 * @methods: 初始化Pop
	 */
	private void initPopWin(){
		if (mSpinerPopWindow == null) {
			mSpinerPopWindow = new SpinerPopWindow(getContext(),10001);
			mSpinerPopWindow
			.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
				public void onItemClick(int pos) {
					// The position indexes droplist and buildlist alike, since GetHouseListTask
					// fills them in the same order.
					if ((pos >= 0) && (pos <= droplist.size())) {
						bname = droplist.get(pos);
						houseId = buildlist.get(pos).getBid();
						txt_house.setText(bname);
                        showTips(buildlist.get(pos));

                    }
				}
			});
			mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
				}
			});
		}
		mSpinerPopWindow.refreshData(droplist, 0);
	}

    /**
     * Expects the lead time to start with a whole number of hours followed by 小时; a trailing
     * minutes part adds one hour, as does any minute past the current hour.
     */
    private void changeaheadtime(BuildItem item){
        Calendar calendar = Calendar.getInstance();
        int aheadtime = Integer.parseInt(item.getAheadOfTime().substring(0, item.getAheadOfTime().indexOf("小时")));
        if(item.getAheadOfTime().contains("分钟")){
            aheadtime += 1;
        }
        if(calendar.get(Calendar.MINUTE) > 0){
            aheadtime += 1;
        }
        calendar.add(Calendar.HOUR_OF_DAY, aheadtime);

        int mNowYear = calendar.get(Calendar.YEAR);
        int mNowMonth = calendar.get(Calendar.MONTH);
        int mNowDate = calendar.get(Calendar.DAY_OF_MONTH);
        int mNowTime = calendar.get(Calendar.HOUR_OF_DAY);

        dateStr = String.format("%d%02d%02d%02d",mNowYear,mNowMonth + 1,mNowDate,mNowTime);
        txt_time.setText(String.format("%d年%02d月%02d日%02d时",mNowYear,mNowMonth + 1,mNowDate , mNowTime));
    }
	/**
	 * Called on every property choice, so tips, filing rules and the default arrival hour always
	 * follow the latest property.
	 */
	private void showTips(BuildItem item){
        layout_tips.setVisibility(View.VISIBLE);
        txt_tips1.setText("活动有效时间 ： " + item.getCooperationTime_end());
        txt_tips2.setText("提前报备时间 ： " + item.getAheadOfTime());
        txt_tips3.setText("报备有效时间 ： " + item.getEffectiveTime());
        filingRules = item.getFilingRules();
        changeaheadtime(item);
    }
	
	private void showSpinWindow() {
		// Matches the popup width to the property field it drops down from.
		mSpinerPopWindow.setWidth(txt_house.getWidth());
		mSpinerPopWindow.showAsDropDown(txt_house);
	}
	
	/**
	 * Dispatches by view id: submit uploads, the main layout hides the keyboard, the property row
	 * opens the list and the time row opens the date picker.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_submit:
			uploadinfo(v);
			break;
		case R.id.layout_main:
			AppInfo.hideSoftKeyboard(v);
			break;
		case R.id.Third_View:
			showDropList(v);
			break;
        case R.id.Fourth_View:
            showDateList();
            break;
		}
	}
	
	/**
	 * @methods: 上传客户信息
	 */
	private void uploadinfo(View v){
		AppInfo.hideSoftKeyboard(v);
		name = edt_name.getText().toString().trim();
		phone = edt_phone.getText().toString().trim();
		remark = edt_remark.getText().toString().trim();
		// Checks run in order and the first failure shows a toast and stops; the last one needs a
		// property chosen.
		if(name.length() == 0){
			simpleShowToast("请输入姓名");
			return;
		}
		if(!AppInfo.isPartCorrectPhone(phone)){
			simpleShowToast("请输入正确的手机号码");
			return;
		}
		if(phone.equals(app.user.getTelephone())){
			simpleShowToast("不能报备自己");
			return;
		}
		if(houseId.length() == 0){
			simpleShowToast("请选择意向楼盘");
			return;
		}
		
		// The dialog stays up until UploadClientTask's onPostExecute hides it.
		showProgressDialog("正在加载...");
		new UploadClientTask().execute("");

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true for every action, so the editor never falls back to its default handling.
		switch(v.getId()){
		case R.id.edt_add_phone:
			// Pressing next on the phone field validates the number and, if it is valid and not
			// the user's own, opens the property list.
			if(actionId == EditorInfo.IME_ACTION_NEXT ){
                phone = edt_phone.getText().toString().trim();
                if(!AppInfo.isCorrectPhone(phone)){
                    simpleShowToast("请输入正确的手机号码");
                }else if(phone.equals(app.user.getTelephone())){
                    simpleShowToast("不能报备自己");
                }else{
                    showDropList(v);
                }
			}
			break;
		case R.id.edt_add_remark:
			if(actionId == EditorInfo.IME_ACTION_SEND){
				uploadinfo(v);
			}
			break;
		}
		return true;
	}
	/**
	 * @methods: 显示下拉列表
	 */
	private void showDropList(View v){
		AppInfo.hideSoftKeyboard(v);
		// The first call fetches the list; later calls reuse the filled droplist and only show the
		// popup.
		if(!gettingbuildlist){
			if(droplist.size() < 1){
				gettingbuildlist = true;
				new GetHouseListTask().execute("");
			}else{
				showSpinWindow();
			}
		}
	}

    private void showDateList(){
        Intent intent = new Intent(getContext(),WheelViewDateActivity.class);
        intent.putExtra("date", dateStr);
        intent.putExtra("title", "预计到场时间");
        startActivityForResult(intent, REQUEST_STARTDATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_STARTDATE:
                switch(resultCode){
                    case RESULT_OK:
                        // The picker returns the chosen hour in the same yyyyMMddHH form, which is
                        // reformatted with Chinese unit labels for display.
                        dateStr = data.getStringExtra("date");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
                        Date changeDate = null;
                        try {
                            changeDate = sdf.parse(dateStr);
                            sdf = new SimpleDateFormat("yyyy年MM月dd日HH时");
                            String now = sdf.format(changeDate);
                            txt_time.setText(now);


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
        }
    }
	private class UploadClientTask extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
            String time = "";
            try {
                // Appends "00" minutes so the hour parses as a full time, e.g. hour 18 is sent as
                // 18:00; on a parse failure time stays empty.
                Date date = new SimpleDateFormat("yyyyMMddHHmm").parse(dateStr + "00");
                time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
			rescode = new ClientBll(getContext()).uploadClient(name, phone,
                    houseId, bname, time ,remark, app.user.getPassportId());
			return rescode.getRet();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if(result == Constants.RET.SUCCESS){
				simpleShowToast("客户报备成功");
				// isToList defaults to true; when set, the tab host switches to tab 1 and the
				// client list fragment, if found, reloads before this screen closes.
				if(isToList){
					tabHost.setTab(1);
					ClientFragment clientFragment = (ClientFragment) tabHost.getSupportFragmentManager().findFragmentByTag("ClientTab");
					if(clientFragment!=null)
						clientFragment.loadRefresh();
				}
				finish();
			}else{
				simpleShowToast(rescode.getMsg());
			}
		}
	}
	
	
	/**
	 * @methods: 获取楼盘列表
	 */
	private class GetHouseListTask extends AsyncTask<String, Integer, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			PropertyBll bll = new PropertyBll(getContext());
			// 上次没取成时留下的楼盘不要
			buildlist.clear();
			// Results are written into buildlist, and the total count becomes the task result.
			rescode = bll.getPropertyList("",
                    app.city.getCityId()+"",
                    "", 1,
                    1000, app.user.getPassportId(), buildlist);
			return rescode.getTotal();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// Only a positive total fills droplist and opens the popup; otherwise nothing is
			// shown.
			if(result > 0){
				// 同名楼盘也各占一行，下拉的位置和 buildlist 的下标一一对应
				for(BuildItem item:buildlist){
					droplist.add(item.getBuildname());
				}
				showSpinWindow();
			}
			// Cleared whatever the outcome, so a failed fetch can be retried by tapping again.
			gettingbuildlist = false;
		}
		
	}

}
