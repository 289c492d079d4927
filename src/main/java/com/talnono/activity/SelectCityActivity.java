/*
 * Lets the user pick a city: shows the current city name and lists cities in a CityListAdapter.
 * When app.cityList already holds entries, loadData copies them in at once. An empty cache starts
 * LoadListRunnable, which fetches the list through CityListBll, refills app.cityList and sends
 * SUCCESS so onHandleMessage gives the adapter the new list. init calls initView first so the
 * views exist, and initData second so tempList and the adapter exist when loadData runs.
 */
package com.talnono.activity;

import android.content.Context;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.talnono.adapter.CityListAdapter;
import com.talnono.bll.CityListBll;
import com.talnono.main.R;
import com.talnono.model.IDandNAME;
import com.talnono.util.ActionResult;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 选择城市
 *
 */
public class SelectCityActivity extends BaseActivity {

    private TextView txt_cityName;// 城市名称

    private ListView list;// 城市列表

    /**
     * The list handed to the adapter; it starts as a copy of app.cityList and is replaced by
     * LoadListRunnable after a fetch.
     */
    private ArrayList<IDandNAME> tempList;

    private CityListAdapter cityListAdapter;

    private ExecutorService mExecutorService_loadList;
    private LoadListRunnable mLoadListRunnable;

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void init() {
        setContentView(R.layout.m_selectcity_layout);
        setTitleTextNoShadow("切换城市");
        onLeftButtonClick(null);
        setRightButtonVisibility(false);
        initView();
        initData();
        loadData();
    }

    /***
     * 加载城市列表
     */
    private void loadData() {
        // A null cache loads nothing, and the list stays empty.
        if (app.cityList != null) {
            if (app.cityList.size() > 0) {
                tempList.clear();
                tempList.addAll(app.cityList);
                IDandNAME idn = tempList.get(0);
                hideProgressDialog();
                // A leading "不限" entry is removed only from the displayed copy, never from
                // app.cityList. For example, a cache of [不限, A, B] shows [A, B].
                if (idn.getName().equals("不限")) {
                    tempList.remove(0);
                    cityListAdapter.setDataList(tempList);
                } else {
                    cityListAdapter.setDataList(tempList);
                }
            } else {
                // Shuts down any earlier load before starting a new one.
                this.stopLoadList();
                mExecutorService_loadList = Executors.newCachedThreadPool();
                mLoadListRunnable = new LoadListRunnable();
                mExecutorService_loadList.execute(mLoadListRunnable);
                // Shows the current, empty list until the load finishes and message SUCCESS refreshes
                // it.
                cityListAdapter.setDataList(tempList);
            }
        }
    }

    /**
     * shutdownNow interrupts a running load and discards its pool; both references are dropped so
     * the next load starts fresh.
     */
    private void stopLoadList() {
        if (mLoadListRunnable != null) {
            mLoadListRunnable = null;
        }
        if (mExecutorService_loadList != null) {
            mExecutorService_loadList.shutdownNow();
            mExecutorService_loadList = null;
        }
    }

    /***
     * 初始化数据
     */
    private void initData() {
        // Shows the name of the currently selected city, app.city.
        txt_cityName.setText(app.city.getCityName());
        tempList = new ArrayList<IDandNAME>();
        cityListAdapter = new CityListAdapter(getContext());
        list.setAdapter(cityListAdapter);
    }

    /***
     * 初始化布局
     */
    private void initView() {
        txt_cityName = (TextView) findViewById(R.id.tv_cityName);// 城市名称
        list = (ListView) findViewById(R.id.list);// 城市列表
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case ActionResult.SUCCESS:
                hideProgressDialog();
                // Passes the adapter the list that LoadListRunnable assigned to tempList.
                cityListAdapter.setDataList(tempList);
                break;
            default:
                break;
        }
    }

    private class LoadListRunnable implements Runnable {

        @Override
        public void run() {
            tempList.clear();
            // Replaces the list object on the worker thread; the UI reads the new one only after
            // message SUCCESS. A null result leaves nothing to show and sends no message.
            tempList = new CityListBll(getContext()).getCityList();
            if (tempList != null) {
                if (tempList.size() > 0) {
                    // Refilling the shared cache lets later visits take the cached path in
                    // loadData; an empty result shows a toast and sends no SUCCESS message.
                    app.cityList.clear();
                    app.cityList.addAll(tempList);
                    sendMessage(ActionResult.SUCCESS, 1);
                } else {
                    toastCenterLongshow("没有数据");
                }
            }
        }
    }
}
