/*
 * Fetches a broker's profile by zp_User_ID from one endpoint, in two ways that share the same
 * request. getJJRInfo copies the profile into the shared app.user object. checkJJRState returns
 * the numeric User_state in the result's total. Both parsers save Identity to app.user and to
 * SharedPreferences under app.IDENTITY. Both start the result with ret 3, which stays when no
 * reply arrives.
 */
package com.talnono.bll;

import android.content.Context;

import com.talnono.model.ResultCode;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;
import com.talnono.util.HttpUrlConnectionUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBll extends BaseBll {

	//-------------------------------------------------------用户相关------------------------------------------------------
	// 经纪人接口
	private static final String METHOD_USER_GETJJRINFO = "https://api.property-service.example/api/fxs/JingJiRen/GetUserInfoByZpuid";
	
	public UserBll(Context context) {
		super(context);
	}

	// -----------------------------------------------获取用户信息----------------------------------------------------//
	/**
	 * 
	 * 获取经纪人详细信息，包括头像id
	 * 
	 * @param passportId
	 */

	public ResultCode getJJRInfo(String passportId) {
		ResultCode r = new ResultCode();
		// This preset 3 remains only when Connection returns null. A parsed reply overwrites it,
		// and a parse failure replaces the whole object.
		r.setRet(3);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("zp_User_ID", passportId);
		String json = HttpUrlConnectionUtil.Connection(this.app, params,
				METHOD_USER_GETJJRINFO);
		if (json != null) {
			r = parseJson4JJR(json, r);
		} 
		return r;
	}

	/**
	 * 解析个人信息
	 * 
	 * @param json
	 * @param r
	 * @return
	 */
	private ResultCode parseJson4JJR(String json, ResultCode r) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			// errorcode is read with getString before ret is checked, so a reply without it fails
			// parsing even on success.
			String errorcode = jsonObjs.getString("errorcode");
			r.setRet(ret);
			r.setErrorcode(errorcode);
			if (ret == Constants.RET.SUCCESS) {
				JSONObject jsonObj = jsonObjs.getJSONObject("data");
				JSONObject Obj = jsonObj.optJSONObject("item");
				String photo = "";
				// When Photo reads as the text "null", photo stays "". Otherwise it is converted
				// to a full image path.
				if (!Obj.optString("Photo").equals("null")) {
					photo = getImagePath(Obj.optString("Photo"));
				}
				String username = Obj.getString("User_Name");
				String company = Obj.getString("User_Company");
				String userstate = Obj.getString("User_state");
				String companyId = formateNull(Obj.optString("CompanyID"), "");
				// app.user is updated field by field. If a later getString fails, the fields
				// already set stay changed while r is reset.
				app.user.setPhoto(photo);
				app.user.setUsername(username);
				app.user.setCompany(company);
				app.user.setUserstate(userstate);
				app.user.setCompanyId(companyId);
				String phone = Obj.getString("Mobile");
				String jiesuan = Obj.getString("jiesuan");
				String no_jiesuan = Obj.getString("not_jiesuan");
				String sex = Obj.optString("sex");
				app.user.setTelephone(phone);
				app.user.setJiesuan(jiesuan);
				app.user.setNot_jiesuan(no_jiesuan);
				app.user.setSex(sex);
				String uriava1 = formateNull(Obj.optString("uploadfile1"), "");
				String uriava2 = formateNull(Obj.optString("uploadfile2"), "");
				app.user.setIdpic1(uriava1);
				app.user.setIdpic2(uriava2);
				String identity = Obj.getString("Identity");
				app.user.setIdentity(identity);
				// Saving identity keeps it after restarts. parseJson4check writes the same key.
				AppInfo.setSettingToSharedPreferences(app, app.IDENTITY, identity);
			} else {
				// On a non-success status, the server's ret and errorcode are returned and
				// app.user is left untouched.
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 解析出错：和没有回答一样
			r = new ResultCode();
		}
		return r;
	}
	
	/**
	 * 检查经纪人的认证状态
	 * @param passportId
	 * @return
	 */
	public ResultCode checkJJRState(String passportId) {
		ResultCode r = new ResultCode();
		r.setRet(3);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("zp_User_ID", passportId);
		String json = HttpUrlConnectionUtil.Connection(this.app, params,
				METHOD_USER_GETJJRINFO);
		if (json != null) {
			r = parseJson4check(json, r);
		} 
		return r;
	}

	/**
	 * 解析认证信息
	 * 
	 * @param json
	 * @param r
	 * @return
	 */
	private ResultCode parseJson4check(String json, ResultCode r) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			r.setRet(ret);
			if (ret == Constants.RET.SUCCESS) {
				JSONObject jsonObj = jsonObjs.getJSONObject("data");
				JSONObject Obj = jsonObj.optJSONObject("item");
				// User_state is read as an int here but as a string in parseJson4JJR. It is
				// carried back in the total field.
				int userstate = Obj.getInt("User_state");
				r.setTotal(userstate);
				String identity = Obj.getString("Identity");
				app.user.setIdentity(identity);
				AppInfo.setSettingToSharedPreferences(app, app.IDENTITY, identity);
			}else if(ret == Constants.RET.NORECODE){
				// The no-record status is reported as total 3.
				r.setTotal(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 解析出错：和没有回答一样
			r = new ResultCode();
		}
		return r;
	}
}
