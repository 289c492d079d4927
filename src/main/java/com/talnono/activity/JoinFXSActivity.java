/*
 * Lets the signed-in user join 泛销售 as a person or as a company, or edit an existing registration
 * when a User arrives in the "user" intent extra. init builds the listeners, views and picture
 * grid, then fills them from that User and takes the phone from app.user. The type tabs set model,
 * and changeView shows the form layout for that model. Certificate pictures come from the camera
 * or gallery through showMore and onActivityResult, with photoUri carrying the target file between
 * the two steps. Submitting checks the visible form and runs JoinFXSTask, which uploads new local
 * pictures, stores their server paths on app.user and sends the join request, while
 * GetCompanyListTask fills the company dropdown.
 */
package com.talnono.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnono.adapter.AbstractSpinerAdapter;
import com.talnono.adapter.UploadPicAdapter;
import com.talnono.bll.ImageBll;
import com.talnono.bll.LoginModelBll;
import com.talnono.listener.OnThumbDeleteListener;
import com.talnono.localPicProcess.LocalPicture;
import com.talnono.main.R;
import com.talnono.model.IDandNAME;
import com.talnono.model.Image;
import com.talnono.model.ResultCode;
import com.talnono.model.User;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;
import com.talnono.widget.SpinerPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JoinFXSActivity extends BaseActivity
{
	/**
	 * model holds one of these two values and is saved and restored under "model"; changeView does
	 * nothing for any other value.
	 */
	private static final int MODEL_PERSONAL = 100100;
	private static final int MODEL_COMPANY = 100200;
	/**
	 * Request code for BindingPhoneActivity, answered in onActivityResult; the same number is also
	 * passed to the SpinerPopWindow constructor.
	 */
	private static final int TYPE_BINDING = 10001;
	// request code
	private static final int REQUEST_PHOTO_BOOK = 0;
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_PHOTO_CROP = 2;
	private int model;
	private RelativeLayout mRelativeLayout;
	private LinearLayout layout_Personal, layout_Company,layout_regitType;
	private EditText edt_name,edt_company2,edt_phone2;
	private TextView txt_phone, txt_company,txt_pictips;
	private UploadPicAdapter certificateImageAdapter;
	private GridView mGridView_certificate;
	private User mUser;
	private String name, phone, company, company2,phone2;
	private OnThumbDeleteListener certificateOnThumbDeleteListener;
	private UploadPicAdapter.OnThumbAddListener certificateOnThumbAddListener;
	/**
	 * Target file for the picture being requested. onActivityResult reduces into it and adds its
	 * path to the grid, so it must survive the activity being recreated while the camera or
	 * gallery is open; that is why onSaveInstanceState keeps it.
	 */
	private Uri photoUri;
	private PopupWindow popupMore;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Stays empty until a dropdown pick or the edited User sets it, and only the personal join
	 * request sends it.
	 */
	private String companyId = "";
	/**
	 * Filled by GetCompanyListTask. droplist holds the names in the same order, so one dropdown
	 * position indexes both lists.
	 */
	private ArrayList<IDandNAME> companyList;
	/**
	 * Written by JoinFXSTask.doInBackground and read in onPostExecute for the server message.
	 */
	private ResultCode rescode = new ResultCode();
	private boolean isModif=false;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// "uri" is only saved when a photo uri existed
		String savedUri = savedInstanceState.getString("uri");
		if (savedUri != null)
			photoUri = Uri.fromFile(new File(savedUri));
		// The restored values are pushed back into the views, and changeView makes the visible
		// layout match the restored model.
		model=savedInstanceState.getInt("model");
		name=savedInstanceState.getString("name");
		phone=savedInstanceState.getString("phone");
		phone2=savedInstanceState.getString("phone2");
		company=savedInstanceState.getString("company");
		company2=savedInstanceState.getString("company2");
		companyId=savedInstanceState.getString("companyId");
		edt_name.setText(name);
		txt_company.setText(company);
		edt_phone2.setText(phone2);
		edt_company2.setText(company2);
		changeView(model);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the path is stored, and onRestoreInstanceState rebuilds it with Uri.fromFile, so
		// the restored Uri is always a file Uri.
		if (photoUri != null)
			outState.putString("uri", photoUri.getPath());
		outState.putInt("model",model);
		// 存界面上此刻的内容（字段只在提交时才从界面读）
		outState.putString("name",edt_name.getText().toString());
		outState.putString("phone",txt_phone.getText().toString());
		outState.putString("phone2",edt_phone2.getText().toString());
		outState.putString("company",txt_company.getText().toString());
		outState.putString("company2",edt_company2.getText().toString());
		outState.putString("companyId",companyId);
	}

	@Override
	protected Context getContext()
	{
		return JoinFXSActivity.this;
	}

	@Override
	protected void init()
	{
		// initView must run before initData, because initData and loadData write into the views
		// and the adapter that initView creates.
		setContentView(R.layout.m_joinfxs_layout);
		setRightButtonVisibility(false);
		onLeftButtonClick(null);
		setTitleTextNoShadow("加入泛销售");
		model = MODEL_PERSONAL;
		initView();
		initData();
	}

	private void initData()
	{
		companyList = new ArrayList<IDandNAME>();
		mUser = (User) getIntent().getSerializableExtra("user");

		// A passed User means edit mode: the title changes and the form is prefilled. The phone
		// below still comes from app.user in both modes.
		if (mUser != null)
		{
			isModif = true;
			setTitleTextNoShadow("修改经纪人信息");

			loadData();

		}
		phone = app.user.getTelephone();
		txt_phone.setText(phone);
	}

	private void loadData()
	{
		
		// Server pictures are added with from=1, so deleting them from the grid leaves no file to
		// remove. There are at most two (idpic1, idpic2).
		companyId=mUser.getCompanyId();
		ArrayList<Image> imglist = new ArrayList<Image>();
		if (mUser.getIdpic1() != null && mUser.getIdpic1().length() != 0)
			imglist.add(getImage(mUser.getIdpic1(), 1));
		if (mUser.getIdpic2() != null && mUser.getIdpic2().length() != 0)
			imglist.add(getImage(mUser.getIdpic2(), 1));
		
		certificateImageAdapter.addData(imglist);
		certificateImageAdapter.notifyDataSetChanged();
		layout_regitType.setVisibility(View.GONE);
		
		// Identity "3" switches to company mode and fills the company fields from the User; any
		// other identity fills the personal name and company.
		if(mUser.getIdentity().equals("3"))
		{
			model=MODEL_COMPANY;
			edt_company2.setText(mUser.getCompany());
			edt_phone2.setText(mUser.getTelephone());
		}
		else
		{
			edt_name.setText(mUser.getUsername());
			txt_company.setText(mUser.getCompany());
		}
		changeView(model);
	}

	private void initView()
	{

		// The listeners are built first because the UploadPicAdapter constructor below receives
		// them; built later, the adapter would get nulls.
		initListener();
		mRelativeLayout = (RelativeLayout) findViewById(R.id.main_layout);
		layout_Personal = (LinearLayout) findViewById(R.id.Personal_View);
		layout_Company = (LinearLayout) findViewById(R.id.Company_View);
		layout_regitType = (LinearLayout) findViewById(R.id.Zero_1_View);
		edt_name = (EditText) findViewById(R.id.edt_regist_username);
		txt_phone = (TextView) findViewById(R.id.txt_regist_phone);
		edt_phone2 = (EditText) findViewById(R.id.edt_phone2);
		txt_company = (TextView) findViewById(R.id.txt_regist_company);
		edt_company2 = (EditText) findViewById(R.id.edt_regist_company2);
		mGridView_certificate = (GridView) findViewById(R.id.GridView_img_certificate);
		txt_pictips=(TextView) findViewById(R.id.txt_regist_pictip);
		// Adapter
		certificateImageAdapter = new UploadPicAdapter(getContext(), 2,//
				certificateOnThumbAddListener, certificateOnThumbDeleteListener);
		mGridView_certificate.setAdapter(certificateImageAdapter);
	}

	private void initListener()
	{
		initCertificateOnThumbAddListener();
		initCertificateOnThumbDeleteListener();

	}

	private void initCertificateOnThumbAddListener()
	{
		certificateOnThumbAddListener = new UploadPicAdapter.OnThumbAddListener()
		{
			public void onThumbAdd(View view)
			{
				showMore();
			}
		};
	}

	private void initCertificateOnThumbDeleteListener()
	{
		certificateOnThumbDeleteListener = new OnThumbDeleteListener()
		{
			public void onThumbDelete(int position)
			{
				deleteImageInAdapter(position, certificateImageAdapter);
			}
		};
	}

	/**
	 * Removes the entry at position. Only pictures with from=0, the ones this screen got from the
	 * camera or gallery, also have their local file deleted.
	 */
	private void deleteImageInAdapter(int position,
			UploadPicAdapter uploadPicAdapter)
	{
		Image image = uploadPicAdapter.remove(position);
		if (image.getFrom() == 0)
			LocalPicture.deleteFileByUri(Uri.fromFile(new File(image.getUri())));
		uploadPicAdapter.notifyDataSetChanged();
	}

	private void showMore()
	{
		// The popup is built once and reused, so later calls only show it again. bgshow runs on
		// each show and is undone by bgdismiss when it is dismissed.
		if (popupMore == null)
		{
			popupMore = new PopupWindow(this);
			popupMore.setBackgroundDrawable(new BitmapDrawable());
			popupMore.setTouchable(true);
			popupMore.setOutsideTouchable(false);
			popupMore.setFocusable(true);
			View view = LayoutInflater.from(this).inflate(
					R.layout.m_zcustominfo_pic_menu_layout, null);

			Button btn_pic_takephoto = (Button) view
					.findViewById(R.id.btn_pic_takephoto);
			btn_pic_takephoto.setOnClickListener(getOnMoreMenuItemClick());

			Button btn_pic_photobook = (Button) view
					.findViewById(R.id.btn_pic_photobook);
			btn_pic_photobook.setOnClickListener(getOnMoreMenuItemClick());

			Button btn_pic_cancel = (Button) view
					.findViewById(R.id.btn_pic_cancel);
			btn_pic_cancel.setVisibility(View.VISIBLE);
			btn_pic_cancel.setOnClickListener(getOnMoreMenuItemClick());

			popupMore.setContentView(view);
			popupMore
					.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			popupMore.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// 这里是设置出现时的动画
			popupMore.setAnimationStyle(R.style.more_popup_style);
		}
		bgshow();
		popupMore.showAtLocation(mRelativeLayout, Gravity.BOTTOM, 0, 0);
		popupMore.update();

		popupMore.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				bgdismiss();
			}
		});
	}

	/**
	 * Each call returns a new listener. All three buttons share it and branch on the clicked view
	 * id.
	 */
	private View.OnClickListener getOnMoreMenuItemClick()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.btn_pic_takephoto:
					photoUri = LocalPicture.takePhoto(getContext(),
							REQUEST_TAKE_PHOTO);
					// Both branches dismiss the popup; a null photoUri only adds the toast, and no
					// picture request is then waiting.
					if (photoUri == null)
					{
						Toast.makeText(getContext(), "无法创建缓存",
								Toast.LENGTH_SHORT).show();
						popupMore.dismiss();
					} else
						popupMore.dismiss();
					break;
				case R.id.btn_pic_photobook:
					photoUri = LocalPicture.photoBook(getContext(),
							REQUEST_PHOTO_BOOK);
					if (photoUri == null)
					{
						Toast.makeText(getContext(), "无法创建缓存",
								Toast.LENGTH_SHORT).show();
						popupMore.dismiss();
					} else
						popupMore.dismiss();
					break;
				case R.id.btn_pic_cancel:
					popupMore.dismiss();
					break;
				}
			}
		};
	}

	/**
	 * An id other than the two tabs leaves model unchanged, but the view is still redrawn.
	 */
	public void onTabClick(View v)
	{
		switch (v.getId())
		{
		case R.id.typeGroup1:
			model = MODEL_PERSONAL;
			break;
		case R.id.typeGroup2:
			model = MODEL_COMPANY;
			break;
		}
		changeView(model);
	}

	/**
	 * The picture tip text and the visible layout follow the mode; any other value leaves the
	 * views as they were.
	 */
	private void changeView(int model)
	{
		if(model==MODEL_PERSONAL)
		{
			txt_pictips.setText(R.string.pic_tips1);
			layout_Personal.setVisibility(View.VISIBLE);
			layout_Company.setVisibility(View.GONE);
		}
		else if (model==MODEL_COMPANY)
		{
			txt_pictips.setText(R.string.pic_tips2);
			layout_Personal.setVisibility(View.GONE);
			layout_Company.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.Fifth_View:
			// Only an empty phone opens binding; the TYPE_BINDING result then refreshes phone.
			if (phone.equals(""))
			{
				simpleShowToast("手机未绑定，请绑定手机");
				Intent intentToBinding = new Intent(getContext(),
						BindingPhoneActivity.class);
				startActivityForResult(intentToBinding, TYPE_BINDING);
			}
			break;
		case R.id.layout_submit:
			
			// The fields are read from the views only here, all trimmed except the phone.
			name=edt_name.getText().toString().trim();
			company=txt_company.getText().toString().trim();
			company2=edt_company2.getText().toString().trim();
			phone=txt_phone.getText().toString();
			phone2=edt_phone2.getText().toString().trim();
			
			// Checks run in order and stop at the first failure. For example, a personal form with
			// a picture and a name but no phone shows the bind toast, opens binding and never
			// checks company.
			if (certificateImageAdapter.getData().size()<1)
			{
				simpleShowToast("请上传身份证件照");
			} else if (model == MODEL_PERSONAL)
			{
				if (name.length()==0)
					simpleShowToast("姓名不能为空");
				else if (phone.length()==0)
				{
					simpleShowToast("请绑定手机");
					Intent intentToBinding = new Intent(getContext(),
							BindingPhoneActivity.class);
					startActivityForResult(intentToBinding, TYPE_BINDING);
				}
				else if (company.length()==0)
				{
					simpleShowToast("公司名称不能为空");
				} else {	
					showProgressDialog("正在加入泛销售，请等待...");
					new JoinFXSTask().execute("");
				}
			} else {
				if (company2.length()==0)
					simpleShowToast("公司名称不能为空");
				else if (phone2.length()==0)
				{
					simpleShowToast("公司联系方式不能为空");
				} else {
					showProgressDialog("正在加入泛销售，请等待...");
					new JoinFXSTask().execute("");
				}

			}
			break;
		case R.id.layout_main:
			AppInfo.hideSoftKeyboard(v);
			break;
		case R.id.Second_View:
			// gettingcompanylist blocks a second list request while one is running; it is cleared in
			// onPostExecute whatever the result.
			if (!gettingcompanylist) {
				// An empty droplist means no fetch has succeeded yet. A failed fetch leaves it
				// empty, so the next tap tries again.
				if (droplist.size() < 1) {
					gettingcompanylist = true;
					new GetCompanyListTask().execute("");
				} else
					showSpinWindow();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示PopupWindow
	 */
	private void showSpinWindow() {
		initPopWin();
		// The dropdown takes txt_company's width and opens below it.
		mSpinerPopWindow.setWidth(txt_company.getWidth());
		mSpinerPopWindow.showAsDropDown(txt_company);
	}

	/**
	 * 初始化PopupWindow
	 */
	private void initPopWin() {
		if (mSpinerPopWindow == null) {
			mSpinerPopWindow = new SpinerPopWindow(getContext(), TYPE_BINDING);
			mSpinerPopWindow
					.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {

						@Override
						public void onItemClick(int pos) {
							// pos indexes both droplist and companyList, which stay aligned
							// because setListData built droplist from companyList in order.
							if (pos >= 0 && pos <= droplist.size()) {
								String companyName = droplist.get(pos);
								companyId = companyList.get(pos).getId();
								txt_company.setText(companyName);
							}
						}
					});
			mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
		}
		// The list is refreshed on every show, not only when the window is created.
		mSpinerPopWindow.refreshData(droplist, 0);
	}

	private List<String> droplist = new ArrayList<String>();

	/**
	 * Appends rather than replaces; it is only reached after a fetch started while droplist was
	 * empty.
	 */
	private void setListData() {
		for (IDandNAME item : companyList) {
			droplist.add(item.getName());
		}
	}


	private boolean gettingcompanylist;

	private class GetCompanyListTask extends AsyncTask<String, Integer, Integer>
	{
		protected Integer doInBackground(String... param)
		{

			// companyList is handed to getCompanyList to fill, and the returned code is compared
			// with Constants.RET.SUCCESS.
			return new LoginModelBll(getContext()).getCompanyList("1", companyList);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// On failure nothing is shown; the flag is still cleared below.
			if (result == Constants.RET.SUCCESS)
			{
				setListData();
				showSpinWindow();
			}
			gettingcompanylist = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so no grid entry is added even though photoUri is already
		// set.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// For the gallery, the picked content is reduced into photoUri; for the camera,
			// photoUri is both source and target, and the final flag differs. Both add a local
			// (from=0) entry pointing at photoUri's path.
			case REQUEST_PHOTO_BOOK:
				LocalPicture.onRequestReduce(this, data.getData(), photoUri,
						1280, 100, false);
				certificateImageAdapter.addData(getImage(photoUri.getPath(), 0));
				certificateImageAdapter.notifyDataSetChanged();
				break;
			case REQUEST_TAKE_PHOTO:
				LocalPicture.onRequestReduce(this, photoUri, photoUri, 1280,
						100, true);
				certificateImageAdapter.addData(getImage(photoUri.getPath(), 0));
				certificateImageAdapter.notifyDataSetChanged();
				break;
			// After binding the newly bound phone is kept and shown.
			case TYPE_BINDING:
				phone = app.user.getTelephone();
				txt_phone.setText(phone);
				break;

			}
		}
	}

	/**
	 * type becomes the Image's from value: 0 for a file made here, 1 for a server path, as
	 * deleteImageInAdapter and loadData use it.
	 */
	private Image getImage(String uri, int type)
	{
		Image image = new Image();
		image.setFrom(type);
		image.setUri(uri);
		return image;
	}

	class JoinFXSTask extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * The submit check guarantees at least one picture, so get(0) is valid when none are
		 * local. Example: editing with server A and server B kept gives idpic1=A and idpic2=B.
		 */
		@Override
		protected Integer doInBackground(String... param)
		{
			
			// With no new local picture, the server pictures still in the grid are submitted, so
			// one deleted there is dropped.
			if (certificateImageAdapter.getLocalData().size() == 0) {
				app.user.setIdpic1(certificateImageAdapter.getData().get(0).getUri());
				app.user.setIdpic2(certificateImageAdapter.getData().size() > 1
						? certificateImageAdapter.getData().get(1).getUri() : "");
			}
			// A single new local picture goes to idpic2 when a server picture is still in the
			// grid, and that first adapter entry (the kept server picture) becomes idpic1;
			// otherwise it fills idpic1 and idpic2 is cleared. Any failed upload ends the task
			// with 5 before the join request is sent.
			if (certificateImageAdapter.getLocalData().size() == 1) {
				String uri_ava = new ImageBll(getContext())
						.UploadPic(certificateImageAdapter.getLocalData()
								.get(0));
				if (uri_ava == null)
					return 5;
				else {
					if (certificateImageAdapter.getData().size() == 2) {
						app.user.setIdpic1(certificateImageAdapter.getData()
								.get(0).getUri());
						app.user.setIdpic2(uri_ava);
					} else {
						app.user.setIdpic1(uri_ava);
						app.user.setIdpic2("");
					}
				}
			}
			// Both local pictures are uploaded in order. If the first fails, the second is never
			// tried; if the second fails, app.user already holds the new idpic1.
			if (certificateImageAdapter.getLocalData().size() == 2) {
				String uri_ava = new ImageBll(getContext())
						.UploadPic(certificateImageAdapter.getLocalData()
								.get(0));
				if (uri_ava == null)
					return 5;
				else
					app.user.setIdpic1(uri_ava);

				uri_ava = new ImageBll(getContext())
						.UploadPic(certificateImageAdapter.getLocalData()
								.get(1));
				if (uri_ava == null)
					return 5;
				else
					app.user.setIdpic2(uri_ava);
			}
			// The personal request sends name, company, companyId and fixed "保密" and "1"; the
			// company request sends company2 and phone2. Both read the idpics just stored on
			// app.user.
			if(model==MODEL_PERSONAL)
			rescode = new LoginModelBll(getContext()).JoinFxs(name, company,//
					app.user.getPassportId(), "保密", "1", app.user.getIdpic1(),//
					app.user.getIdpic2(), companyId);
			else
			{
				rescode = new LoginModelBll(getContext()).JoinFxsCompany( company2, phone2,//
						app.user.getPassportId(),  "1", app.user.getIdpic1(),//
						app.user.getIdpic2());
			}

			// Returns the server's result code; rescode keeps the message for onPostExecute.
			return rescode.getRet();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			hideProgressDialog();
			// On success, userstate "0" is written to app.user and to shared preferences. Then
			// TabActivity opens at app.tabIndex with FLAG_ACTIVITY_CLEAR_TOP.
			if (result == Constants.RET.SUCCESS)
			{
				simpleShowToast(rescode.getMsg());
				app.user.setUserstate("0");
				AppInfo
						.setSettingToSharedPreferences(getContext(),
								app.USERSTATE, "0");
				Intent intent = new Intent(getContext(), TabActivity.class);
				intent.putExtra("index", app.tabIndex);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				// 5 only comes from a failed picture upload
				if (result != 5)
					simpleShowToast(rescode.getMsg());
				else
					simpleShowToast("图片上传失败");
			}
		}
	}


}
