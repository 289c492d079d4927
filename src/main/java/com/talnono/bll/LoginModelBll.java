/*
 * Wraps the account endpoints for verification codes, registration, login, joining as an
 * individual or company, phone rebinding and the company list. Each public method puts its
 * arguments into a parameter map, sends it through HttpUrlConnectionUtil.Connection, and passes
 * any reply to a parse helper that copies root.ret and root.msg into a ResultCode. The two code
 * requests and the rebinding share parseJson4Code, and both join calls share parseJson4Join. Only
 * a successful login writes shared state: it stores token, telephone and passport ID on app.user
 * and saves them.
 */
package com.talnono.bll;

import android.content.Context;

import com.talnono.model.IDandNAME;
import com.talnono.model.ResultCode;
import com.talnono.util.Constants;
import com.talnono.util.HttpUrlConnectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModelBll extends BaseBll {

	// 1.获取手机的验证码(注册与登录都使用)
	private static final String METHOD_LOGIN_GETCODE = "https://api.housing-service.example/api/zygw/Center/sendNum";
	// 2.完成注册为我们的用户
	private static final String METHOD_LOGIN_REGISTER = "https://api.housing-service.example/api/zygw/Center/regPassPort";
	// 3.验证账户是否使用本app
	private static final String METHOD_LOGIN_LOGIN = "https://api.housing-service.example/api/zygw/Center/CheckPassPort";
	// 4.用户添加接口（创业者）
	private static final String METHOD_LOGIN_JOIN = "https://api.housing-service.example/api/fxs/JingJiRen/AddFxs";
	// 5.用户添加接口（公司）
	private static final String METHOD_LOGIN_JOIN_COMPANY = "https://api.housing-service.example/api/fxs/JingJiRen/AddFxs_Company";
	// 6.获取公司列表
	private static final String METHOD_LOGIN_COMPANY = "https://api.housing-service.example/api/fxs/LouPan/GetCompanyList";
	// 7.接口获取验证码
	private static final String METHOD_LOGIN_BINDING_GETCODE = "https://api.housing-service.example/api/zygw/Center/GetVerify";
	// 8.更换手机号绑定跟换验证码
	private static final String METHOD_LOGIN_BINDING = "https://api.housing-service.example/api/zygw/Center/ReBindMobilePhone";

	public LoginModelBll(Context context) {
		super(context);
	}

	/**
	 * 1.获取手机的验证码(注册与登录都使用)
	 * 
	 * @param phone
	 * @return
	 */
	public ResultCode getVerifyCode(String phone) {
		// This is returned as constructed if the request gives no reply, because the parser only
		// runs when there is one.
		ResultCode r = new ResultCode();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("passport", phone);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_LOGIN_GETCODE);
		if (json != null) {
			// 解析返回的json
			r = parseJson4Code(json, r);
		}
		return r;
	}

	/**
	 * 解析JSON（1.获取手机的验证码）
	 * 
	 * @param json
	 * @param r
	 * @return
	 */
	private ResultCode parseJson4Code(String json, ResultCode r) {
		try {
			// Both ret and msg are read before either is stored, so a missing key leaves r exactly
			// as it came in.
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			/** ret : 0：获取成功；1：有其他客户使用了该手机号；2：miss参数；4：该手机号码不是正确的号码；99：请在内部程序验证失败 */
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			/** msg : 信息 */
			String msg = jsonObjs.getString("msg");
			r.setMsg(msg);
			r.setRet(ret);

			return r;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * 2.完成注册为我们的用户
	 * 
	 * @param passport
	 * @return
	 */
	public ResultCode RegisterLogin(String passport, String code, String password, String password2) {
		ResultCode r = new ResultCode();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("passport", passport);
		params.put("code", code);
		params.put("password", password);
		params.put("password2", password2);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_LOGIN_REGISTER);
		if (json != null) {

			// 解析返回的json
			r = parseJson4Regist(json, r);
		}
		return r;
	}

	/**
	 * 解析JSON（2.完成注册为我们的用户）
	 * 
	 * @param json
	 * @param r
	 * @return
	 */
	private ResultCode parseJson4Regist(String json, ResultCode r) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			/** ret : 0：注册成功，1：有其他客户使用了相同的账号，2：密码小于6位，3：Miss参数，4：推广联盟尚未认可您的身份（notpass），5：账号不正确, 6：请联系客户报名，7：请耐心等待客户审核资料，8：您的资料尚未提交，请按照正确流程操作，9：推广联盟认证失败，请重新提交；99：请在内部程序验证失败 */
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			/** msg : 信息 */
			String msg = jsonObjs.getString("msg");
			r.setMsg(msg);
			r.setRet(ret);
			return r;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * 3.验证账户是否使用本app
	 * 
	 * @param passport
	 * @return
	 */
	public ResultCode LoginApp(String passport, String password) {
		ResultCode r = new ResultCode();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("passport", passport);
		params.put("password", password);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_LOGIN_LOGIN);
		if (json != null) {
			// 解析返回的json
			r = parseJson4Login(json, r);
		}
		return r;
	}

	/**
	 * 解析JSON（3.验证账户是否使用本app）
	 * 
	 * @param json
	 * @param r
	 * @return
	 */
	private ResultCode parseJson4Login(String json, ResultCode r) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			/** ret : 0：可登录app；1：密码错误；2：需要升级app；3：帐号不存在 */
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			/** msg : 信息 */
			String msg = jsonObjs.getString("msg");
			// ret and msg are stored first, so a failure while reading data.Item still returns
			// them to the caller.
			r.setMsg(msg);
			r.setRet(ret);
			if (ret == Constants.RET.SUCCESS) {
				// The user record is only updated on success. Any field that comes back as JSON
				// null, which optString turns into the text "null", is stored as an empty string
				// instead.
				JSONObject Obj = jsonObjs.getJSONObject("data").optJSONObject("Item");
				String token, telephone, passportId;
				/** token : User表的Session字段,标识用户身份 */
				token = Obj.optString("token").equals("null") ? "" : Obj.optString("token");
				/** Telephone : 用户电话 */
				telephone = Obj.optString("Telephone").equals("null") ? "" : Obj.optString("Telephone");
				/** passportId : 用户ID */
				passportId = Obj.optString("passportId").equals("null") ? "" : Obj.optString("passportId");
				app.user.setToken(token);
				app.user.setTelephone(telephone);
				app.user.setPassportId(passportId);
				// The user info is saved after all three fields are set, so the saved copy holds
				// this login's values.
				app.saveUserInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 4.创业者加入
	 * 
	 * @param name
	 * @param company
	 * @param passportId
	 * @param sex
	 * @param websiteId
	 * @param avauri1
	 * @param avauri2
	 * @param companyId
	 * @return
	 */
	public ResultCode JoinFxs(String name, String company, String passportId, String sex, String websiteId,
			String avauri1, String avauri2, String companyId) {
		ResultCode r = new ResultCode();

		// LinkedHashMap keeps the keys in the order they are put.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("UserName", name);
		params.put("company", company);
		params.put("zp_User_ID", passportId);
		params.put("sex", sex);
		params.put("WebsiteID", websiteId);
		params.put("UploadFile1", avauri1);
		params.put("UploadFile2", avauri2);
		params.put("CompanyID", companyId);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_LOGIN_JOIN);
		// This shares parseJson4Join with the company join below, because both replies are read
		// only for ret and msg.
		if (json != null) {
			// 解析返回的json
			r = parseJson4Join(json, r);
		}
		return r;
	}

	/**
	 * 5.公司加入
	 * 
	 * @param name
	 * @param phone
	 * @param passportId
	 * @param websiteId
	 * @param avauri1
	 * @param avauri2
	 * @return
	 */
	public ResultCode JoinFxsCompany(String name, String phone, String passportId, String websiteId, String avauri1,
			String avauri2) {
		ResultCode r = new ResultCode();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("CompanyName", name);
		params.put("CompanyPhone", phone);
		params.put("zp_User_ID", passportId);
		params.put("WebsiteID", websiteId);
		params.put("UploadFile1", avauri1);
		params.put("UploadFile2", avauri2);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_LOGIN_JOIN_COMPANY);
		if (json != null) {
			// 解析返回的json
			r = parseJson4Join(json, r);
		}
		return r;
	}

	/**
	 * 解析JSON（4.创业者加入 / 5.公司加入）
	 * 
	 * @param json
	 * @param r
	 * @return
	 */
	private ResultCode parseJson4Join(String json, ResultCode r) {
		// No data section is read here. Any ret value, success or not, is simply copied for the
		// caller to interpret.
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			/** ret : 0：成功，1：Miss参数，2：系统异常，注册失败 */
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			/** msg : 信息 */
			String msg = jsonObjs.getString("msg");
			r.setMsg(msg);
			r.setRet(ret);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 7.获取验证码(更换手机号绑定)接口
	 * 
	 * @param phone
	 * @return
	 */
	public ResultCode getBindingVerifyCode(String phone) {
		ResultCode r = new ResultCode();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("MobilePhone", phone);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_LOGIN_BINDING_GETCODE);
		// The binding code reply goes through parseJson4Code, the same parser used for the
		// registration and login code request, since only ret and msg are taken from it.
		if (json != null) {
			// 解析返回的json
			r = parseJson4Code(json, r);
		}
		return r;
	}

	/**
	 * 8.绑定手机号
	 * 
	 * @param phone
	 * @param code
	 * @return
	 */
	public ResultCode bindingPhone(String phone, String code) {
		ResultCode r = new ResultCode();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("MobilePhone", phone);
		params.put("VerifyCode", code);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_LOGIN_BINDING);
		// Confirming the new phone number also reuses parseJson4Code, so the result carries only
		// ret and msg.
		if (json != null) {
			// 解析返回的json
			r = parseJson4Code(json, r);
		}
		return r;
	}

	/**
	 * 6.获取公司列表
	 * 
	 * @param webid
	 * @param list
	 * @return 返回结果
	 */
	public int getCompanyList(String webid, ArrayList<IDandNAME> list) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("webid", webid);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_LOGIN_COMPANY);
		if (json != null) {
			return parseJson4Company(json, list);
		}
		return -1;
	}

	private int parseJson4Company(String json, ArrayList<IDandNAME> list) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			/** ret : 0:正确获取，1：webid有误 */
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			if (ret == Constants.RET.SUCCESS) {
				JSONObject jsonObj = jsonObjs.getJSONObject("data");
				// 1.获取记录总数
				String total = jsonObj.getString("total");
				// 2.获取公司集合
				JSONArray companylist = new JSONArray();
				// A total of "1" means item arrives as a single object, so it is wrapped in a new
				// array. There is no paging here, so no other single-item case is checked.
				if (total.equals("1")) {
					JSONObject Obj = jsonObj.optJSONObject("item");
					companylist.put(Obj);
				} else {
					companylist = jsonObj.getJSONArray("item");
				}
				// 3.封装公司信息
				for (int i = 0; i < companylist.length(); i++) {
					JSONObject companyObject = (JSONObject) companylist.get(i);
					IDandNAME item = new IDandNAME();
					/** id : 接口返回的ID */
					item.setId(companyObject.getString("id"));
					/** CompanyName : 接口返回的名字 */
					item.setName(companyObject.getString("CompanyName"));
					// Companies are appended as they are built, so a JSONException partway through
					// keeps the earlier ones in the list while the method returns -1.
					list.add(item);
				}
				return ret;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return -1;
	}

}
