/*
 * Handles the "more" section calls: sending feedback, requesting a customer-state update,
 * recording an AddTel400 call, and looking up the update URL and the latest version. Each call
 * sends its parameters (or none) through HttpUrlConnectionUtil.Connection and reads the root
 * object of the reply. The update-URL lookup falls back to the update_app_url string resource
 * whenever it cannot get a path, which is why the Context is kept.
 */
package com.talnono.bll;

import android.content.Context;

import com.talnono.main.R;
import com.talnono.model.ResultCode;
import com.talnono.util.Constants;
import com.talnono.util.HttpUrlConnectionUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreBll extends BaseBll {

	// 更多：建议留言接口
	private static final String METHOD_MORE_SUGGEST = "https://api.housing-service.example/api/comm/UserFeedback";

	// 更多：意见反馈条数更新
	private static final String METHOD_MORE_UPDATESTATE = "https://api.housing-service.example/api/fxs/TuiJian/updateCustomeState";

	// 记录用户拨打400电话
	private static final String METHOD_MORE_ADDTEL400 = "https://api.housing-service.example/api/zygw/Center/AddTel400";

	// 获取版本更新
	private static final String METHOD_MORE_CHANNELPATH = "https://api.housing-service.example/api/comm/GetFxsAppVersion";

	/**
	 * Used only to read the update_app_url string resource for the update-URL fallback.
	 */
	private Context context;

	// 版本更新接口
	private static final String METHOD_MORE_GETVERSION = "https://api.housing-service.example/api/comm/GetVersionFxs";

	public MoreBll(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 建议留言接口 comm/UserFeedback
	 * 
	 * @param appName
	 * @return
	 */
	public ResultCode loadSuggestion(String appName, String content, String phone) {
		ResultCode r = new ResultCode();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appName", appName);
		params.put("msg", content);
		params.put("phone", phone);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_MORE_SUGGEST);
		if (json != null) {
			// 解析返回的json
			r = parseJson4Suggest(json, r);
		}

		return r;
	}

	private ResultCode parseJson4Suggest(String json, ResultCode r) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			String msg = jsonObjs.getString("msg");
			// Both values are read before either is set, so a missing ret or msg leaves r
			// untouched.
			r.setRet(ret);
			r.setMsg(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 更新客户状态
	 */
	public void updateClientState() {
		// No parameters are sent and the reply is discarded.
		HttpUrlConnectionUtil.Connection(app, METHOD_MORE_UPDATESTATE);
	}

	/**
	 * 记录用户拨打400电话接口
	 * 
	 * @param tel
	 * @param tel400
	 * @param newhouseid
	 * @return
	 */
	public String AddTel400(String tel, String tel400, String newhouseid) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("Tel", tel);
		params.put("Tel400", tel400);
		params.put("NewHouseID", newhouseid);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_MORE_ADDTEL400);
		if (json != null) {
			return parseJson(json);
		}
		return null;
	}

	// 解析提交结果
	private String parseJson(String json) {

		try {

			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			String msg = jsonObjs.optString("msg");
			String ret = jsonObjs.optString("ret");
			// ret is compared as text. A missing ret, which optString turns into "", or any value
			// other than "0" gives null. Any exception is swallowed and also gives null.
			if (ret.equals("0")) {
				return msg;
			}

		} catch (Exception e) {

		}
		return null;

	}

	/**
	 * 获取版本更新url 安卓版本更新url
	 * 
	 * @param channel
	 * @return
	 */
	public String channelPath(String channel) {
		// A null or empty channel skips the request and returns the bundled URL.
		if (channel == null || channel.length() == 0) {
			return context.getResources().getString(R.string.update_app_url);
		}

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("channel", channel);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_MORE_CHANNELPATH);
		if (json != null) {
			return parseJson4Channel(json);
		}
		return context.getResources().getString(R.string.update_app_url);
	}

	private String parseJson4Channel(String json) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			if (ret == Constants.RET.SUCCESS) {
				// Only root.data.item.path is used. A non-success ret or a missing key falls
				// through to the bundled URL.
				return jsonObjs.getJSONObject("data").getJSONObject("item").getString("path");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return context.getResources().getString(R.string.update_app_url);
	}

	/**
	 * 获取版本更新；没有回答、出错或回答有误时返回 null
	 */
	public String[] getVersion() {
		// 版本号 和 更新提示
		String[] str = new String[] { "0.0.0", "暂无更新" };

		// With no reply this returns null. Otherwise the parser fills both slots with the version
		// and the note, or returns null for a non-success ret or malformed JSON.
		String json = HttpUrlConnectionUtil.Connection(app, METHOD_MORE_GETVERSION);
		if (json != null) {
			str = parseJson4Version(json, str);
			return str;
		}
		return null;
	}

	private String[] parseJson4Version(String json, String[] str) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");

			/** ret : 0：成功，1：参数有误，2：系统错误 */
			int ret = Integer.parseInt(jsonObjs.getString("ret"));

			if (ret == Constants.RET.SUCCESS) {
				/** data : 接口返回的数据对象的data数据 */
				JSONObject object = jsonObjs.getJSONObject("data");
				/** item : 接口返回的数据对象的data.item数据 */
				object = object.getJSONObject("item");

				/** fxsVersion : 客户端版本号 */
				str[0] = object.getString("fxsVersion");

				/** fxsVersionNote : 客户端版本更新提示 */
				str[1] = object.getString("fxsVersionNote");
			} else {
				// A non-success ret discards the array and returns null instead of partial values.
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return str;
	}
}
