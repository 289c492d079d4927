/*
 * Shows a paged list of buildings for the current city, filtered by an optional area and a search
 * keyword, and opens detail, add-client, login and city-selection screens from it. Every load goes
 * through stopLoadList and startLoadList, which runs one LoadListRunnable on a fresh executor; the
 * runnable fills its own list and posts a message with itself attached. onHandleMessage accepts
 * only the message from the runnable still stored in mLoadListRunnable, then replaces or appends
 * the list and tracks the loaded page in startIndex. The area choices come from GetAreaListTask
 * and are cached until the city changes. On first creation a separate thread checks for a newer
 * app version and reports back through the same handler.
 */
package com.talnono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnono.adapter.AbstractSpinerAdapter;
import com.talnono.adapter.BuildingListAdapter;
import com.talnono.bll.MoreBll;
import com.talnono.bll.PropertyBll;
import com.talnono.listener.ListViewListener;
import com.talnono.listener.OnAddClickListener;
import com.talnono.listener.OnDetailClickListener;
import com.talnono.listener.OnTitleButtonClickListener;
import com.talnono.log.Log;
import com.talnono.main.R;
import com.talnono.model.BuildItem;
import com.talnono.model.IDandNAME;
import com.talnono.model.ResultCode;
import com.talnono.util.ActionResult;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;
import com.talnono.util.PhoneInfo;
import com.talnono.view.CustomListView2;
import com.talnono.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BuildingFragment extends BaseFragment{

	private CustomListView2 list1;
	private BuildingListAdapter listAdapter;
	
	private RelativeLayout layout_area;
	private TextView txt_area;
	private EditText edt_key;
	private ImageView img_search,img_close;
	
	/**
	 * Names shown in the area dropdown, kept in the same order as areaList, so a dropdown position
	 * indexes both lists.
	 */
	private List<String> droplist = new ArrayList<String>();
	private ArrayList<IDandNAME> areaList;
	/**
	 * Set after a city change so the next tap on the area row fetches the area list again instead
	 * of reusing the cached one.
	 */
	private boolean citychange;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * An empty id means no area filter; it matches the id of the "全部区域" entry placed first in
	 * areaList.
	 */
	private String areaId = "";
	/**
	 * True while GetAreaListTask runs, so repeated taps on the area row start no second fetch.
	 */
	private boolean gettingarealist;
	private String keyword;
	
	private OnDetailClickListener detailClickListener;
	private OnAddClickListener addClickListener;
	
	/*加载第一页*/
	private static final int LOAD_FIRST_PAGE = 0;
	/*加载下一页*/
	private static final int LOAD_NEXT_PAGE = 1;
	
	private View layoutView;
	/**
	 * 1-based number of the last page shown; it is reset to 1 on a first-page result and
	 * incremented on each next-page result.
	 */
	private int startIndex;
	private int totalCount;
	/**
	 * Backs the adapter; the detail and add listeners look up items here by the position string
	 * they receive.
	 */
	private ArrayList<BuildItem> buildList;
	
	/**
	 * Result list and total from the last accepted LoadListRunnable, copied out in
	 * onHandleMessage.
	 */
	private ArrayList<BuildItem> resList;
	
	private int width;
	private RelativeLayout layout_main;
	
	private ExecutorService mExecutorService_loadList;
	private LoadListRunnable mLoadListRunnable;
	
	@Override
	protected Context getContext() {
		return getActivity();
	}

	@Override
	protected void initFragment() {
		width = PhoneInfo.getScreenWidth(getContext());
		initListener();
		initPopWin();
		areaList = new ArrayList<IDandNAME>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept across view recreation, so inflating, setup and the first load
		// happen only once per fragment instance.
		if(layoutView == null){
			layoutView = inflater.inflate(R.layout.m_fragment_building, null, false);
			initView();
			initData();
			if(!PhoneInfo.isNetworkAvailable(getContext())){
				showNetStateTips();
			}
			else{
				checkNewVersion();
				showProgressDialog("正在加载。。。");
				loadFirstPage();
			}
		}
		SaveView(layoutView);
		return layoutView;
	}
	
	private void initData() {
		changeListViewType(list1);
		txt_area.setText("全部区域");
	}

	private void initListener() {
		initAddListener();
		initDetailListener();
	}

	private void initDetailListener() {
		detailClickListener = new OnDetailClickListener() {
			
			@Override
			public void onDetailClick(String position) {
				Intent intent = new Intent(getContext(),BuildingDetailActivity.class);
				Bundle bundle = new Bundle();
				// The position arrives as a string and is parsed as an index into buildList.
				bundle.putSerializable("builditem", buildList.get(Integer.parseInt(position)));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	}

	private void initAddListener() {
		addClickListener = new OnAddClickListener() {
			
			@Override
			public void onAddClick(String bname, String bid,String pos) {
				// Adding a client needs a login; otherwise the login screen opens instead.
				if(app.isLogined()){
					Intent intent = new Intent(getContext(),ClientAddActivity.class);
					intent.putExtra("name", bname);
					intent.putExtra("id", bid);
					intent.putExtra("isToList", true);
					Bundle bundle = new Bundle();
					bundle.putSerializable("builditem", buildList.get(Integer.parseInt(pos)));
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					startActivity(new Intent(getContext(), LoginActivity.class));
				}

			}
		};
	}

	private void changeListViewType(CustomListView2 listview) {
		listview.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.c_progress_circle));
		listview.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.c_progress_circle));
		listview.getHeaderView().setBackgroundColor(getResources().getColor(R.color.comm_BG));
		listview.getHeaderView().setTextColor(getResources().getColor(R.color.comm_bj));
		listview.getFooterView().setBackgroundColor(getResources().getColor(R.color.comm_BG));
		listview.getFooterView().setTextColor(getResources().getColor(R.color.comm_bj));
	}


	private void initView() {
		setTitleTextNoShadow(layoutView, "楼盘列表");
		setLeftButtonCity(layoutView, true);
		setLeftButtonCityText(layoutView, app.city.getCityName());
		setRightButtonText(layoutView, "登录");
		
		list1 = (CustomListView2) layoutView.findViewById(R.id.list1);
		listAdapter = new BuildingListAdapter(getContext(),detailClickListener,addClickListener, width);
		list1.setAdapter(listAdapter);
		
		layout_area = (RelativeLayout) layoutView.findViewById(R.id.build_website);
		
		txt_area = (TextView) layoutView.findViewById(R.id.txt_build_area);
		edt_key = (EditText) layoutView.findViewById(R.id.edt_build_buildname);
		img_search = (ImageView) layoutView.findViewById(R.id.build_search);
		img_close = (ImageView) layoutView.findViewById(R.id.build_close);
		
		layout_main = (RelativeLayout) layoutView.findViewById(R.id.layout_main);
		
		initOnClick();
	}

	private void initOnClick() {
		onRightButtonClick(layoutView, new OnTitleButtonClickListener() {
			
			@Override
			public void onButtonClick() {
				startActivity(new Intent(getContext(), LoginActivity.class));
			}
		});
		
		onLeftButtonClick(layoutView, new OnTitleButtonClickListener() {
			
			@Override
			public void onButtonClick() {
				// Request code 1 is the case handled in onActivityResult to apply the newly chosen
				// city.
				startActivityForResult(new Intent(getContext(),SelectCityActivity.class), 1);
			}
		});

		list1.setOnListViewListener(new ListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh hides the load-more footer, then reloads from page 1.
				list1.getFooterView().hide();
				loadFirstPage();
			}
			
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		layout_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(gettingarealist){
					return;
				}
				// The cached list is reused only when it holds entries and the city has not
				// changed since it was fetched.
				if(areaList.size() >= 1 && !citychange){
					showSpinWindow();
				}else{
					citychange = false;
					gettingarealist = true;
					new GetAreaListTask().execute("");
				}
			}
		});
		
		img_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProgressDialog("正在加载。。。");
				loadFirstPage();
			}
		});
		
		img_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_key.setText("");
			}
		});
		
		edt_key.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length() > 0){
					img_close.setVisibility(View.VISIBLE);
				}
				else
					img_close.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		edt_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					showProgressDialog("正在加载。。。");
					loadFirstPage();
				}
				return true;
			}
		});
	}

	/** 
	 * 初始化筛选区域窗口 
	 */  
	private void initPopWin(){  

		if (mSpinerPopWindow==null){  
			mSpinerPopWindow = new SpinerPopWindow(getContext(),10001);  

			mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener(){
				public void onItemClick(int pos) { 
					// The selected position picks both the display name and the area id, then the
					// list reloads from page 1 under the new filter.
					if (pos >= 0 && pos <= droplist.size()){
						String value = droplist.get(pos);
						areaId = areaList.get(pos).getId();
						txt_area.setText(value);
						showProgressDialog("正在加载。。。");
						loadFirstPage();
					}
				}
			});
			mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
		}  
		mSpinerPopWindow.refreshData(droplist, 0);  
	}
	
	private void showSpinWindow(){
		// The dropdown is sized to the area row's current width each time it opens.
		mSpinerPopWindow.setWidth(layout_area.getWidth());
		mSpinerPopWindow.showAsDropDown(layout_area);
	}
	
	/**
	 * The keyboard is hidden and any running load is dropped before page 1 is requested.
	 */
	private void loadFirstPage() {
		AppInfo.hideSoftKeyboard(layout_main);
		stopLoadList();
		// LOAD_FIRST_PAGE+1 is page 1, which LoadListRunnable maps back to LOAD_FIRST_PAGE.
		startLoadList(LOAD_FIRST_PAGE+1);
	}
	
	private void startLoadList(int startIndex){
		// Each load gets a new executor; stopLoadList shuts down the previous one with
		// shutdownNow.
		mExecutorService_loadList = Executors.newCachedThreadPool();
		mLoadListRunnable = new LoadListRunnable(startIndex);
		mExecutorService_loadList.execute(mLoadListRunnable);
	}
	
	private void stopLoadList(){
		if(mLoadListRunnable != null){
			// drop only sets a flag; a request already inside getPropertyList still completes, but
			// its message is suppressed if the flag is set by then, and onHandleMessage ignores one
			// that was already posted.
			mLoadListRunnable.drop();
			mLoadListRunnable = null;
		}
		
		
		if(mExecutorService_loadList != null){
			mExecutorService_loadList.shutdownNow();
			mExecutorService_loadList = null;
		}
	}

	private void loadNextPage() {
		stopLoadList();
		// Asks for the page after the last one shown; for example, with pages 1 and 2 loaded,
		// startIndex is 2 and page 3 is requested.
		startLoadList(startIndex+1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+";"+resultCode+Activity.RESULT_OK);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				String cityname = (String) AppInfo.getSettingFromSharedPreferences(getContext(), "cityName",Constants.CITY_NAME_DEFAULT);
				String cityid = (String) AppInfo.getSettingFromSharedPreferences(getContext(), "cityId",Constants.CITY_ID_DEFAULT);
				// The stored city id is compared as a string with the app's current id, and state
				// changes only when the city really changed.
				if(!cityid.equals(""+app.city.getCityId())){
					setLeftButtonCityText(layoutView,cityname);
					app.city.setCityId(Integer.parseInt(cityid));
					app.city.setCityName(cityname);
					// The old city's areas no longer apply, so the area filter resets to all areas
					// and the area list will be fetched again.
					citychange = true;
					txt_area.setText("全部区域");
					areaId = "";
					showProgressDialog("正在加载。。。");
					loadFirstPage();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the dropdown names from areaList in the same order.
	 */
	private void setListData(){
		droplist.clear();
		for(IDandNAME item : areaList){
			droplist.add(item.getName());
		}
	}
	
	
	private class GetAreaListTask extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			// The list is rebuilt with the empty-id "全部区域" entry at position 0, so choosing it
			// clears the area filter.
			areaList.clear();
			IDandNAME item = new IDandNAME();
			item.setId("");
			item.setName("全部区域");
			areaList.add(item);
			// The city's areas are appended after that first entry, and the call's return code
			// decides whether the dropdown opens.
			return new PropertyBll(getContext()).getAreaList(app.city.getCityId()+"",areaList);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Names are refreshed even on failure, and the flag is cleared in every case so a
			// later tap can retry.
			setListData();
			if(result == Constants.RET.SUCCESS){
				showSpinWindow();
			}
			gettingarealist = false;
		}
		
	}
	
	/**
	 * A runnable that has been dropped posts nothing.
	 */
	private void sendMessage(int what, int arg1, LoadListRunnable run, boolean isDrop){
		if(!isDrop){
			sendMessage(what, arg1, run);
		}
	}
	
	/**
	 * Fetches one page of 10 buildings into its own list and reports the outcome to the handler by
	 * message code, with itself as the message object.
	 */
	private class LoadListRunnable implements Runnable{
		
		private int startIndex;
		private int loadType;
		private volatile boolean isDrop;
		// 这次加载自己的结果，不和别的加载共用
		private ArrayList<BuildItem> list = new ArrayList<BuildItem>();
		private int total;

		public LoadListRunnable(int startIndex) {
			this.startIndex = startIndex;
			// Page 1 is treated as a first-page load that replaces the list; any other page is
			// appended.
			if(this.startIndex == 1)
				loadType = LOAD_FIRST_PAGE;
			else
				loadType = LOAD_NEXT_PAGE;
			
			isDrop = false;
		}
		
		public void drop(){
			isDrop = true;
		}

		@Override
		public void run() {
			
			if(!isDrop){
				// The keyword is read when the request runs, so it uses whatever text the search
				// box holds then.
				keyword = edt_key.getText().toString().trim();
				ResultCode rescode = new PropertyBll(getContext()).getPropertyList(areaId,
						app.city.getCityId()+"", keyword, startIndex, 
						Constants.PAGE_SIZE, app.user.getPassportId(), list);
				
				// The total drives the outcome: zero means no data, a negative value an error, and
				// anything else success.
				total = rescode.getTotal();
				System.out.println("--------------"+total);
				// NO_DATA means no results, NET_ERROR a negative total reported by the call, SUCCESS success;
				// arg1 carries the load type.
				if(	total == 0 ){
					sendMessage(ActionResult.NO_DATA, loadType,this,isDrop);
				}else if(total < 0){
					sendMessage(ActionResult.NET_ERROR, loadType,this,isDrop);
				}else{
					sendMessage(ActionResult.SUCCESS, loadType,this,isDrop);
				}
			}
		}
		
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Only list results carry a LoadListRunnable; version-check messages skip this block.
		if (msg.obj instanceof LoadListRunnable) {
			// 只认当前这次加载的结果：已被新加载替换的那次发来的消息不处理
			if (msg.obj != mLoadListRunnable)
				return;
			resList = ((LoadListRunnable) msg.obj).list;
			totalCount = ((LoadListRunnable) msg.obj).total;
			// 加载框只由列表的结果关闭，版本检查的消息不关
			hideProgressDialog();
		}
		switch (msg.what) {
		case ActionResult.SUCCESS:
			
			// The backing list is created on the first successful result.
			if(buildList == null){
				buildList = new ArrayList<BuildItem>();
			}

			switch (msg.arg1) {
			case LOAD_FIRST_PAGE:
				startIndex = 1;
				buildList.clear();
				buildList.addAll(resList);
				listAdapter.setData(buildList);
				// hasNextPage runs after startIndex is updated, so it counts the page just shown.
				if (hasNextPage(totalCount)) {
					list1.showMoreFootView();
				} else {
					list1.getFooterView().hide();
				}
				list1.stopRefresh();
				break;
			case LOAD_NEXT_PAGE:
				// startIndex is only advanced once a next page has actually arrived, so a dropped
				// or failed load leaves it unchanged.
				startIndex++;
				listAdapter.add(resList);
				if (hasNextPage(totalCount)) {
					list1.showMoreFootView();

				} else {
					list1.stopLoadMore();
				}
				break;

			default:
				break;
			}
			break;
		// An empty result clears the shown list for both first-page and next-page loads.
		case ActionResult.NO_DATA:
			showError_dataNull();
			list1.stopRefresh();
	        list1.stopLoadMore();
	        listAdapter.clear();
			break;
		// On an error the list already shown is kept and only the refresh and load-more indicators
		// stop.
		case ActionResult.NET_ERROR:
			showError_netSlowAndTryAgain();
			list1.stopRefresh();
	        list1.stopLoadMore();
			break;
		// Posted by checkNewVersionRunnable when the server version is newer than the installed
		// one.
		case MyselfMoreActivity.HAVE_NEW_VERSION:
			showConfirmDialog();
			break;

		default:
			break;
		}
	}
	
	private void showConfirmDialog(){
		// If the update service is already running, a toast appears instead of the dialog.
		if(AppInfo.isServiceRunning(getContext(),"com.talnono.service.UpdateVersionService")){
			simpleShowToast("更新程序正在下载，请稍后");
		}else{
			// The release notes in note are set by the check thread before it posts
			// HAVE_NEW_VERSION.
			showNoticeDialog(NOTICE_WARN, getString(R.string.update_app_title),getString(R.string.update_app_checkmessage)+"\n"+ Html.fromHtml(note), "取消", "确定", new OnDialogButtonClickListener() {
				
				@Override
				public void onRight() {
					// The service is checked again at confirm time, so a download started
					// meanwhile is not started twice.
					if(!AppInfo.isServiceRunning(getContext(),"com.talnono.service.UpdateVersionService")){
						getContext().startService(app.updateIntent);
					}
				}
				
				@Override
				public void onLeft() {
				}
			});
		}
	}
	
	/**
	 * Returns true while the rows loaded so far are fewer than the total; with a page size of 10
	 * and a total of 25, page 2 gives 20 < 25 (true) and page 3 gives 30 (false).
	 */
	private boolean hasNextPage(int totalCount) {
		if (startIndex * Constants.PAGE_SIZE < totalCount)
			return true;
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login button is shown only while no user is logged in, and is updated on every
		// resume.
		if(app.isLogined()){
			setRightButtonVisibility(layoutView, false);
		}
		else{
			setRightButtonVisibility(layoutView, true);
		}
	}
	
	/**
	 * Release notes for the newer version, taken from the second element returned by getVersion.
	 */
	private String note;
	
	private void checkNewVersion() {
		// Runs on a plain thread; its only output to the UI is the message it sends.
		new Thread(checkNewVersionRunnable).start();
	}
	
	private Runnable checkNewVersionRunnable = new Runnable() {
		
		@Override
		public void run() {

			try {
				// The first element is the latest version string and the second holds its notes.
				String[] str = new MoreBll(getContext()).getVersion();
				String newVersion = str[0];
				Log.d("新版本号", newVersion);
				String oldVersion = app.appVersion;
				Log.d("旧版本号", oldVersion);
				// Parts are compared as numbers, so "1.10" is newer than "1.9".
				if (AppInfo.compareVersion(oldVersion, newVersion) < 0) {
					Log.d("版本号", "需要更新");
					note = str[1];
					sendMessage(MyselfMoreActivity.HAVE_NEW_VERSION);
				} else {
					sendMessage(MyselfMoreActivity.NO_NEW_VERSION);
				}
			} catch (Exception e) {
				sendMessage(MyselfMoreActivity.NO_NEW_VERSION);
			}
		}
	};
}
