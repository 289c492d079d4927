/*
 * Shows the details of one property development and lets a broker act on it. init reads a
 * BuildItem from the launching intent, binds the views and starts loadPropertyDetailTask, which
 * fetches the full Building in the background using the item's bid and the user's passport id. On
 * success loadProperty copies the Building fields into the views; on failure the screen closes.
 * Row clicks open text, web, phone or filing-rule screens from the loaded Building, and the bottom
 * bar starts client registration or login depending on login state. initData must run before the
 * task starts because the task reads bid.
 */
package com.talnono.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnono.bll.PropertyBll;
import com.talnono.imageloader.CustomImageLoader;
import com.talnono.listener.OnTitleButtonClickListener;
import com.talnono.main.R;
import com.talnono.model.BuildItem;
import com.talnono.model.Building;
import com.talnono.util.ActionResult;

public class BuildingDetailActivity extends BaseActivity {
	private LinearLayout bottom_layout;
	/**
	 * Starts as an empty Building so that clicks before the fetch finishes read a non-null object;
	 * the background task later replaces it.
	 */
	private Building building = new Building();
	private BuildItem item;
	private CustomImageLoader imageLoader;
	private String bid;
	/**
	 * Stays empty unless the intent carries a BuildItem; it is later passed to the filing-rules
	 * screen.
	 */
	private String filingRules = "";// 备案规则

	private ImageView img;
	private TextView tv_buildname, tv_price, tv_favourable, tv_areaaddress,
			tv_phone, tv_trends, tv_encourage, tv_brokerage,
			tv_commissionSettlement, tv_cooperationTime, tv_cutOffTime,
			tv_developer, tv_buildingType, tv_totalNumber, tv_greenRate,
			tv_plotRatio, tv_totalArea, tv_propertyManagementFee, tv_decorate,
			tv_busLine;

	@Override
	protected Context getContext() {
		return BuildingDetailActivity.this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_builddetail_layout);
		setRightButtonText("登录");
		setTitleTextNoShadow("楼盘详情");
		onLeftButtonClick(null);

		initData();
		initView();
		onRightButtonClick(new OnTitleButtonClickListener() {
			@Override
			public void onButtonClick() {
				startActivity(new Intent(getContext(), LoginActivity.class));
			}
		});
		// The dialog stays up until onPostExecute hides it, whatever the result.
		showProgressDialog("正在加载...");
		new loadPropertyDetailTask().execute("");
	}

	@SuppressLint("NewApi")
	private void initData() {
		// If the extra is missing, item stays null and bid stays null, so the fetch is made with a
		// null id.
		item = (BuildItem) getIntent().getSerializableExtra("builditem");
		if (item != null) {
			bid = item.getBid();
			filingRules = item.getFilingRules();
		}
		imageLoader = new CustomImageLoader();
	}

	private void initView() {
		img = (ImageView) findViewById(R.id.img_build);

		tv_buildname = (TextView) findViewById(R.id.tv_buildname);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_favourable = (TextView) findViewById(R.id.tv_favourable);
		tv_areaaddress = (TextView) findViewById(R.id.tv_areaaddress);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_trends = (TextView) findViewById(R.id.tv_trends);
		tv_encourage = (TextView) findViewById(R.id.tv_encourage);
		tv_brokerage = (TextView) findViewById(R.id.tv_brokerage);
		tv_commissionSettlement = (TextView) findViewById(R.id.tv_commissionSettlement);
		tv_cooperationTime = (TextView) findViewById(R.id.tv_cooperationTime);
		tv_cutOffTime = (TextView) findViewById(R.id.tv_cutOffTime);
		tv_developer = (TextView) findViewById(R.id.tv_developer);
		tv_buildingType = (TextView) findViewById(R.id.tv_buildingType);
		tv_totalNumber = (TextView) findViewById(R.id.tv_totalNumber);
		tv_greenRate = (TextView) findViewById(R.id.tv_greenRate);
		tv_plotRatio = (TextView) findViewById(R.id.tv_plotRatio);
		tv_totalArea = (TextView) findViewById(R.id.tv_totalArea);
		tv_propertyManagementFee = (TextView) findViewById(R.id.tv_propertyManagementFee);
		tv_decorate = (TextView) findViewById(R.id.tv_decorate);
		tv_busLine = (TextView) findViewById(R.id.tv_busLine);

		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		// Alpha 200 of 255 makes only the background drawable about 78% opaque; the bar's children
		// are not affected.
		bottom_layout.getBackground().setAlpha(200);// 0~255透明度值
		bottom_layout.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					if (app.isLogined()) {
						Intent i = new Intent();
						i.setClass(BuildingDetailActivity.this,
								ClientAddActivity.class);
						// The name comes from the fetched Building, so before the fetch completes
						// it is whatever the empty Building returns.
						i.putExtra("name", building.getBuildname());
						i.putExtra("id", bid);
						i.putExtra("isToList", false);
						Bundle bundle = new Bundle();
						// The original BuildItem is forwarded unchanged so the next screen gets
						// the same bid and rules.
						bundle.putSerializable("builditem", item);
						i.putExtras(bundle);
						startActivity(i);
					} else {
						startActivity(new Intent(getContext(),
								LoginActivity.class));
					}
				}
			});
	}

	private void loadProperty() {
		imageLoader.loadWebImage(building.getImg(), img);
		tv_buildname.setText(building.getNewhouseName());
		// The first match wins: state 3 shows a sold-out label, else average, minimum, then
		// maximum price, where "0" means absent. For example, price "0" and priceMin "8000" give
		// the minimum-price label with 8000.
		tv_price.setText(building.getState() == 3 ? "已售罄" : ((!building
				.getPrice().equals("0")) ? "均价" + building.getPrice() + "元"
				: (!building.getPriceMin().equals("0")) ? "最低价"
						+ building.getPriceMin() + "元" : (!building
						.getPriceMax().equals("0")) ? "最高价"
						+ building.getPriceMax() + "元" : "价格待定"));

		tv_favourable.setText(building.getFavourable());
		tv_areaaddress.setText(building.getAreaaddress());
		// Only the value "90123" is shown as is; any other value is treated as an extension of the
		// fixed hotline, so "123" becomes "4000-000-000转123".
		tv_phone.setText(building.getPhone().equals("90123") ? "90123"
				: "4000-000-000转" + building.getPhone());
		// OR-ing the flag adds underlining while keeping the paint's other flags.
		tv_phone.getPaint().setFlags(tv_phone.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);// 给TextView设置下划线
		tv_trends.setText(building.getTrends());
		// The encourage text is HTML markup, so it is rendered rather than shown as raw tags.
		tv_encourage.setText(Html.fromHtml(building.getEncourage()));
		tv_brokerage.setText(building.getBrokerage());

		tv_commissionSettlement.setText(building.getCommissionSettlement());
		tv_commissionSettlement.getPaint().setFlags(
				tv_commissionSettlement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);// 给TextView设置下划线
		tv_cooperationTime.setText(building.getCooperationTime());
		tv_cutOffTime.setText(building.getCutOffTime());
		tv_developer.setText(building.getDeveloper());
		tv_buildingType.setText(building.getBuildingType());
		// Concatenating with "" turns the number into text, so setText does not treat the int as a
		// resource id.
		tv_totalNumber.setText(building.getTotalNumber() + "");
		tv_greenRate.setText(building.getGreenRate());
		tv_plotRatio.setText(building.getPlotRatio());
		tv_totalArea.setText(building.getTotalArea());
		tv_propertyManagementFee.setText(building.getPropertyManagementFee());
		tv_decorate.setText(building.getDecorate());
		tv_busLine.setText(building.getBusLine());
	}

	/**
	 * Each case reads the Building that loadProperty displayed; an id that is not listed does
	 * nothing.
	 */
	public void onClick(View view) {
		Intent i = new Intent();
		switch (view.getId()) {
		case R.id.layout_favourable:
			i.setClass(getContext(), ContentDetailActivity.class);
			i.putExtra("title", "优惠");
			i.putExtra("content", building.getFavourable());
			startActivity(i);
			break;
		case R.id.layout_areaaddress:
			i.setClass(getContext(), ContentDetailActivity.class);
			i.putExtra("title", "楼盘地址");
			i.putExtra("content", building.getAreaaddress());
			startActivity(i);
			break;
		case R.id.layout_phone:
			// Dials the formatted text shown in tv_phone, not the raw phone field, so it includes
			// the hotline prefix.
			makePhoneCall(tv_phone.getText().toString(), null,
					"现在就拨打电话给" + building.getNewhouseName() + "售楼部："
							+ tv_phone.getText().toString(),
					building.getNewhouseId());
			break;
		case R.id.layout_link:
			i.setClass(getContext(), AdWebActivity.class);
			i.putExtra("url", building.getHttpPath());
			i.putExtra("title", "title");
			i.putExtra("target", "_blank");
			startActivity(i);
			break;
		case R.id.layout_commissionSettlement:
			// Both checks are needed: the user must be logged in and must have user state "1"
			// before the filing rules are shown; otherwise a toast explains why.
			if (app.isLogined()) {
				if (app.user.getUserstate().equals("1")) {
					i.setClass(getContext(), ContentTipsActivity.class);
					i.putExtra("contenttips", ContentTipsActivity.TYPE_RULESREPORT);
					i.putExtra("filingRules", filingRules);
					startActivity(i);
				} else {
					simpleShowToast("该账号未通过审核，不可查看报备规则");
				}
			} else {
				simpleShowToast("您未登录");
			}

			break;
		}
	}

	private class loadPropertyDetailTask extends
			AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			building = new PropertyBll(getContext()).getPropertyDetail(bid,
					app.user.getPassportId());
			// The result code tells onPostExecute what happened: SUCCESS means a detail with a bid
			// came back, and FAILED means it did not, which shows a toast and closes the screen.
			return building.getBid() == null ? ActionResult.FAILED : ActionResult.SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// On failure the activity finishes, so the views are never filled from an incomplete
			// Building.
			if (result == ActionResult.SUCCESS) {
				loadProperty();
			} else {
				simpleShowToast("获取详情失败，请重试");
				finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so coming back from LoginActivity after a login
		// hides the login button.
		if (app.isLogined()) {
			setRightButtonVisibility(false);
		} else {
			setRightButtonVisibility(true);
		}
		// Users with identity "3" never see the registration bar; all others see it again on each
		// resume.
		if(app.user.getIdentity().equals("3")){
			bottom_layout.setVisibility(View.GONE);
		}else{
			bottom_layout.setVisibility(View.VISIBLE);			
		}
	}

}
