/*
 * Shows a paged, searchable list: employees when the signed-in user's identity is "3", clients
 * otherwise. Each load starts in loadFirstPage or loadNextPage, which drop the previous
 * LoadListRunnable and run a new one on a fresh executor. The runnable fetches one page through
 * EmployeeBll or ClientBll and posts a result code with itself attached. onHandleMessage accepts
 * only messages from the current runnable, then replaces or appends the list data and decides
 * whether the footer offers more. Long-pressing a deletable client runs deleteClientTask, which
 * reloads the first page on success.
 */
package com.talnono.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnono.adapter.ClientListAdapter;
import com.talnono.adapter.EmployeeListAdapter;
import com.talnono.bll.ClientBll;
import com.talnono.bll.EmployeeBll;
import com.talnono.listener.ListViewListener;
import com.talnono.listener.OnTitleButtonClickListener;
import com.talnono.main.R;
import com.talnono.model.ClientItem;
import com.talnono.model.ResultCode;
import com.talnono.model.User;
import com.talnono.util.ActionResult;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;
import com.talnono.util.PhoneInfo;
import com.talnono.view.CustomListView2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>类说明：
 * 客户列表Fragment
 * </p>
 *
 */
public class ClientFragment extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	/**
	 * Load modes carried in a message's arg1: a first page replaces the shown data, a next page
	 * appends to it.
	 */
	private static final int LOAD_FIRST_PAGE = 0;
	private static final int LOAD_NEXT_PAGE = 1;
	
	/**
	 * List kinds carried in arg2, so onHandleMessage knows which adapter and list a result belongs
	 * to.
	 */
	private static final int TYPE_CUS = 100100;   // 客户列表
	private static final int TYPE_EMP = 100200;     // 员工列表
	
	private View layoutView;

	/**
	 * The executor and runnable of the load in flight; stopLoadList clears both, and
	 * onHandleMessage compares incoming messages against mLoadListRunnable.
	 */
	private ExecutorService mExecutorService_loadList;
	private LoadListRunnable mLoadListRunnable;
	/**
	 * Written by deleteClientTask in the background and read in its onPostExecute for the toast
	 * message.
	 */
	private ResultCode rescode = new ResultCode();
	
	private EditText edt_key;
	private CustomListView2 list1;
	private ImageView img_close,img_search;
	private RelativeLayout layout_main;
	
	private ClientListAdapter listAdapter;  // 客户适配器
	private EmployeeListAdapter employeeListAdapter; // 员工适配器
	/**
	 * The lists the adapters show and item clicks index into; they are created on the first
	 * successful load and stay null until then.
	 */
	private ArrayList<ClientItem> clientList;  // 客户
	/**
	 * Results copied out of the current runnable in onHandleMessage before the switch uses them.
	 */
	private ArrayList<ClientItem> resList;
	private ArrayList<User> employeeList;  // 员工
	private ArrayList<User> resEmployeeList;
	
	/**
	 * Total item count reported by the last accepted load, used by hasNextPage.
	 */
	private int totalCount;
	/**
	 * A 1-based page number, not an item offset: a first page resets it to 1, each accepted next
	 * page adds one, and loadNextPage requests startIndex + 1.
	 */
	private int startIndex;
	private String keyword;
	/**
	 * Identity that the current title and adapter were set up for; initAdapter compares against it
	 * to detect a change.
	 */
	private String identityRemark = "";

	@Override
	protected Context getContext() {
		return getActivity();
	}

	@Override
	protected void initFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and populated only once; later calls reuse the cached layoutView,
		// so setup and the first load do not repeat.
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.m_fragment_client, null);
			initView();
			initData();
			initAdapter();

			// Without a network no load is started, so the list stays empty until a refresh or a
			// search.
			if (!PhoneInfo.isNetworkAvailable(getContext())) {
				showNetStateTips();
			} else {
				//加载第一页数据
				showProgressDialog("正在加载。。。");
				loadFirstPage();
			}
		}

		SaveView(layoutView);
		return layoutView;
	}

	/**
	 * Returns true only when the user's identity differs from identityRemark; it then records the
	 * new identity and swaps title, right button and adapter. onResume uses the return value, so
	 * the list is refetched after an identity switch but not on every resume.
	 */
	private boolean initAdapter(){
		// 设置头部标题
		boolean isChanged=false;
		if (!identityRemark.equals(app.user.getIdentity())) {
			identityRemark=app.user.getIdentity();
			isChanged=true;
			if(identityRemark.equals("3")){  // 身份为3，则显示员工列表，否则显示客户列表
				setTitleTextNoShadow(layoutView, "员工列表");
				setRightButtonVisibility(layoutView, false);
				list1.setAdapter(employeeListAdapter);
			}else{
				setTitleTextNoShadow(layoutView, "客户列表");
				setRightButtonText(layoutView, "添加客户");
				list1.setAdapter(listAdapter);
			}
		}
		return isChanged;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//改变listview头部图标
		changeListViewType(list1);
	}

	/**
	 * 改变listview头部图标
	 * 
	 * @param listview
	 */
	private void changeListViewType(CustomListView2 listview) {
		listview.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.c_progress_circle));
		listview.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.c_progress_circle));
		listview.getHeaderView().setBackgroundColor(
				this.getResources().getColor(R.color.comm_BG));
		listview.getHeaderView().setTextColor(
				this.getResources().getColor(R.color.comm_bj));
		listview.getFooterView().setBackgroundColor(
				this.getResources().getColor(R.color.comm_BG));
		listview.getFooterView().setTextColor(
				this.getResources().getColor(R.color.comm_bj));
	}

	/**
	 * 初始化组建
	 */
	private void initView() {
		// 设置头部
		setLeftButtonVisibility(layoutView, false);
		
		list1 = (CustomListView2) layoutView.findViewById(R.id.list1);
		list1.setOnItemClickListener(this);
		list1.setOnItemLongClickListener(this);
		// Both adapters are created up front; initAdapter only chooses which one the list shows.
		listAdapter=new ClientListAdapter(getContext());
		employeeListAdapter=new EmployeeListAdapter(getContext());
			
		edt_key = (EditText) layoutView.findViewById(R.id.edt_client_clientname);
		img_close = (ImageView) layoutView.findViewById(R.id.client_close);
		img_search = (ImageView) layoutView.findViewById(R.id.client_search);
		layout_main=(RelativeLayout)layoutView.findViewById(R.id.layout_main);
		
		initOnClick();
	}

	/**
	 * 初始化事件
	 */
	private void initOnClick() {
		//右边添加客户点击事件
		onRightButtonClick(layoutView, new OnTitleButtonClickListener() {
			@Override
			public void onButtonClick() {
				Intent intent = new Intent(getContext(), ClientAddActivity.class);
				intent.putExtra("name", "");
				intent.putExtra("id", "");
				intent.putExtra("isToList", true);
				startActivity(intent);
			}
		});

		//下拉刷新
		list1.setOnListViewListener(new ListViewListener() {
			@Override
			public void onRefresh() {
				// The footer is hidden first; the first-page result shows it again if hasNextPage
				// says more remain.
				list1.getFooterView().hide();
				loadFirstPage();
			}
			
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		
		//搜索按钮点击
		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showProgressDialog("正在加载。。。");
				loadFirstPage();
			}
		});
		
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text only hides the close icon through the watcher; it starts no
				// load, so the rows from the last search stay until a new one.
				edt_key.setText("");
			}
		});
		
		//搜索框输入监听
		edt_key.addTextChangedListener(new TextWatcher(){  
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before, int count){  
	        	if (s.toString().length()>0) {
					img_close.setVisibility(View.VISIBLE);
				}else {
					img_close.setVisibility(View.GONE);
				}
	        }

	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after){}  

	        @Override  
	        public void afterTextChanged(Editable s){}
	    });

		//搜索回车
		edt_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action starts a load, but true is returned for every action, so
				// the editor's default handling of other actions is consumed as well.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					showProgressDialog("正在加载。。。");
					loadFirstPage();
				}
				return true;
			}
		});
	}
	
	/**
	 * 加载第一页数据
	 */
	private void loadFirstPage() {
		//隐藏输入键盘
		AppInfo.hideSoftKeyboard(layout_main);
		
		// Stopping first leaves the new runnable as the only current one, so an older request that
		// finishes late cannot overwrite the new results.
		stopLoadList();
		startLoadList(1);
	}
	
	private void startLoadList(int startIndex){
		// A new executor per load, because stopLoadList shuts the previous one down and a
		// shut-down executor accepts no further tasks.
		mExecutorService_loadList = Executors.newCachedThreadPool();
		mLoadListRunnable = new LoadListRunnable(startIndex);
		mExecutorService_loadList.execute(mLoadListRunnable);
	}

	private void stopLoadList(){
		if(mLoadListRunnable!=null){
			mLoadListRunnable.drop();
			mLoadListRunnable = null;	
		}
		if(mExecutorService_loadList!=null){
			// shutdownNow only interrupts the thread. A request already in progress still
			// finishes; drop() is what keeps its result from being posted, and onHandleMessage
			// ignores one that was already posted.
			mExecutorService_loadList.shutdownNow();
			mExecutorService_loadList = null;
		}	
	}
	
	/**
	 * Fetches one page into its own list or employeeList. Index 1 means a first-page load that
	 * replaces the list; any other index appends.
	 */
	private class LoadListRunnable implements Runnable{
		private int startIndex;
		/**
		 * volatile because drop() runs on the thread calling stopLoadList while run() reads the
		 * flag on the executor thread.
		 */
		private volatile boolean isDrop;
		private int loadType;
		// 这次加载自己的结果，不和别的加载共用
		private ArrayList<ClientItem> list = new ArrayList<ClientItem>();
		private ArrayList<User> employeeList = new ArrayList<User>();
		private int total;

		/**
		 * Page 1 maps to LOAD_FIRST_PAGE; for example, loadNextPage after two shown pages passes
		 * 3, which maps to LOAD_NEXT_PAGE.
		 */
		public LoadListRunnable(int startIndex){
			this.startIndex = startIndex;
			if( this.startIndex==1 ){
				loadType = LOAD_FIRST_PAGE;
			}else{
				loadType = LOAD_NEXT_PAGE;
			}
			this.isDrop = false;
		}
		public void drop(){
			this.isDrop = true;
		}
		@Override
		public void run() {
			// Checked once before the request; a drop during the request is caught by the flag
			// passed to sendMessage and by the check in onHandleMessage.
			if(isDrop)return;
			
			// The search text is read when the runnable starts, so next-page loads also use
			// whatever the box holds at that moment.
			keyword = edt_key.getText().toString().trim();
			// 结果码只在这次加载里用，不覆盖删除任务的 rescode
			ResultCode rescode;
			if (app.user.getIdentity().equals("3")) {
				//查询列表数据
				rescode = new EmployeeBll(getContext()).getEmployeeList(startIndex, Constants.PAGE_SIZE, keyword,app.user.getPassportId(), employeeList);
				// The total decides the message: 0 means no data (NO_DATA), negative means an error
				// (NET_ERROR), positive means success (SUCCESS).
				total = rescode.getTotal();
				// 无数据
				if( total == 0 ){
					sendMessage(ActionResult.NO_DATA, loadType,TYPE_EMP,this,isDrop);
					// 加载错误
				}else if(total < 0){
					sendMessage(ActionResult.NET_ERROR, loadType,TYPE_EMP,this, isDrop);
					// 加载成功
				}else{
					sendMessage(ActionResult.SUCCESS, loadType,TYPE_EMP,this, isDrop);
				}
			} else {
				//查询列表数据
				rescode = new ClientBll(getContext()).getClientList(startIndex, Constants.PAGE_SIZE, keyword,app.user.getPassportId(), app.user.getIdentity(),"0", list);
				total = rescode.getTotal();
				System.out.println("------------------"+total);
				// 无数据
				if( total == 0 ){
					sendMessage(ActionResult.NO_DATA, loadType,TYPE_CUS,this,isDrop);
					// 加载错误
				}else if(total < 0){
					sendMessage(ActionResult.NET_ERROR, loadType,TYPE_CUS,this, isDrop);
					// 加载成功
				}else{
					sendMessage(ActionResult.SUCCESS, loadType,TYPE_CUS,this, isDrop);
				}
			}		
		}
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		//加载下一页数据
		stopLoadList();
		// startIndex advances only when a next-page result is accepted, so a failed or dropped
		// load asks for the same page next time.
		startLoadList(startIndex + 1);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (app.user.getIdentity().equals("3")) {
			// 员工详情页面
			Intent intent1 = new Intent(getContext(),EmployeeDetailActivity.class);
			Bundle bundle=new Bundle();
			// position counts the header row the list view places first, so position-1 indexes the
			// data list.
			bundle.putSerializable("user", employeeList.get(position-1));
			intent1.putExtras(bundle);
			startActivity(intent1);
		} else {
			//进入客户详情界面
			Intent intent = new Intent(getContext(), ClientDetailActivity.class);
			intent.putExtra("cid", clientList.get(position-1).getCid());
			startActivity(intent);
		}
	}

	//发送消息
	private void sendMessage(int what, int arg1,int arg2, LoadListRunnable run, boolean isDrop) {
		// isDrop is the value read when run() made this call, after the request returned; a drop
		// after that point is left to the check in onHandleMessage.
		if (!isDrop) {
			sendMessage(what, arg1,arg2,run);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Messages without a runnable attached skip this block and reach the switch with the
		// results stored by the last accepted load.
		if (msg.obj instanceof LoadListRunnable) {
			// 只认当前这次加载的结果：已被新加载替换的那次发来的消息不处理
			if (msg.obj != mLoadListRunnable)
				return;
			resList = ((LoadListRunnable) msg.obj).list;
			resEmployeeList = ((LoadListRunnable) msg.obj).employeeList;
			totalCount = ((LoadListRunnable) msg.obj).total;
		}

		// The progress dialog is hidden for every accepted message, including empty results and
		// errors.
		hideProgressDialog();

		switch (msg.what) {
		case ActionResult.SUCCESS:
			
			if( clientList==null )clientList = new ArrayList<ClientItem>();
			if( employeeList==null )employeeList = new ArrayList<User>();
			switch(msg.arg2){
			case TYPE_CUS:
				switch (msg.arg1) {
					case LOAD_FIRST_PAGE:
						// 清空数据
						startIndex = 1;
						clientList.clear();
						// Copies the results out of resList, the list of the load that posted them.
						clientList.addAll(resList);
						listAdapter.setData(clientList);
						// 显示底部的更多
						if (hasNextPage(totalCount)) {
							list1.showMoreFootView();
						} else {
							list1.getFooterView().hide();
						}

						list1.stopRefresh();
						break;

					case LOAD_NEXT_PAGE:
						startIndex += 1;
						listAdapter.add(resList);

						if (hasNextPage(totalCount)) {
							list1.showMoreFootView();
						} else {
							list1.stopLoadMore();
						}
						break;
				}
			break;
			case TYPE_EMP:
				switch (msg.arg1) {
					case LOAD_FIRST_PAGE:
						// 清空数据
						startIndex = 1;
						employeeList.clear();
						employeeList.addAll(resEmployeeList);
						employeeListAdapter.setData(employeeList);
						// 显示底部的更多
						if (hasNextPage(totalCount)) {
							list1.showMoreFootView();
						} else {
							list1.getFooterView().hide();
						}

						list1.stopRefresh();
						break;

					case LOAD_NEXT_PAGE:
						startIndex += 1;
						employeeListAdapter.add(resEmployeeList);

						if (hasNextPage(totalCount)) {
							list1.showMoreFootView();
						} else {
							list1.stopLoadMore();
						}
						break;
				}
			break;
		}
			break;
		case ActionResult.NO_DATA:
			// 提示暂无数据
			showError_dataNull();
			list1.stopRefresh();
			list1.stopLoadMore();
			// An empty result clears both adapters, whichever list kind was loaded.
			listAdapter.clear();
			employeeListAdapter.clear();
			break;

		// A network error keeps the current rows and only ends the refresh and load-more
		// indicators.
		case ActionResult.NET_ERROR:
			// 加载错误
			showError_dataNull();
			list1.stopRefresh();
			list1.stopLoadMore();
			break;
		}
	}

	/**
	 * 是否还有下一页数据
	 * 
	 * @param count 拿到总的数据总数
	 * @return 返回判断结果
	 */
	private boolean hasNextPage(int count) {
		// True while the items covered by the loaded pages, startIndex × PAGE_SIZE, are fewer than
		// count.
		return startIndex * Constants.PAGE_SIZE < count;
	}

	/**
	 * 刷新列表
	 */
	public void loadRefresh(){
		// Public entry that reloads from page 1 without showing a progress dialog.
		loadFirstPage();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		//若长按的为客户列表
		if (!app.user.getIdentity().equals("3")) {
			//获取客户状态
			String state = clientList.get(position-1).getState();
			//获取客户id
			final String cid = clientList.get(position-1).getCid();
			//状态为1或4的客户才能删除
			if (state.equals("1")||state.equals("4")) {
				showNoticeDialog(NOTICE_WARN, "提示", "是否要删除该客户？", "确定", "取消", new OnDialogButtonClickListener() {
					@Override
					public void onLeft() {
						showProgressDialog("正在删除...");
						new deleteClientTask().execute(cid);
					}

					@Override
					public void onRight() {}
				});
				// 长按已处理：不再当作点击打开客户详情
				return true;
			}
		}
		// Otherwise returns false, so the long-press is not consumed and the list view may also
		// deliver a click.
		return false;
	}
	
	//删除客户任务
	private class deleteClientTask extends AsyncTask<String, Integer,Integer>{
		
		@Override
		protected Integer doInBackground(String... params) {
			// The result is kept in the rescode field so onPostExecute can show its message for
			// both outcomes.
			rescode = new ClientBll(getContext()).deleteClient(app.user.getPassportId(), params[0]);
			return rescode.getRet();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			hideProgressDialog();
			//删除成功
			if (result==Constants.RET.SUCCESS) {
				simpleShowToast(rescode.getMsg());
				//刷新列表
				loadFirstPage();
			//删除失败
			}else {
				simpleShowToast(rescode.getMsg());
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreateView has already recorded the identity through initAdapter, so the first resume
		// after creation returns false here and does not load a second time.
		if(initAdapter()){
			//加载第一页数据
			showProgressDialog("正在加载。。。");
			loadFirstPage();
		}
	}		
}
