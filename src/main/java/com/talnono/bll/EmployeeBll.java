/*
 * Fetches one page of a company's staff from a remote list endpoint and turns the reply into User
 * objects. getEmployeeList sends the paging and search parameters, then hands the reply to
 * parseJson4Emp along with the 1-based index of the page's first record. The parser fills the
 * ResultCode and appends staff to the caller's list.
 */
package com.talnono.bll;

import android.content.Context;

import com.talnono.model.ResultCode;
import com.talnono.model.User;
import com.talnono.util.Constants;
import com.talnono.util.HttpUrlConnectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeBll extends BaseBll {

	/** 员工列表接口 */
	private static final String METHOD_EMP_LIST = "https://api.housing-service.example/api/fxs/Company/GetCompanyUserList";

	public EmployeeBll(Context context) {
		super(context);
	}

	/**
	 * 员工列表接口 fxs/Company/GetCompanyUserList
	 * 
	 * @param curPage
	 * @param pageSize
	 * @param keyword
	 * @param passportId
	 * @param list
	 * @return
	 */
	public ResultCode getEmployeeList(int curPage, int pageSize, String keyword, String passportId,
			ArrayList<User> list) {
		ResultCode r = new ResultCode();

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("keywords", keyword);
		params.put("zp_User_ID", passportId);
		params.put("curPage", curPage);
		params.put("PageSize", pageSize);

		String json = HttpUrlConnectionUtil.Connection(app, params, METHOD_EMP_LIST);
		// The start index is the 1-based position of this page's first record. For example, page 3
		// with pageSize 10 gives (3 - 1) * 10 + 1 = 21.
		if (json != null) {
			// 解析返回的json
			r = parseJson4Emp(json, list, (curPage - 1) * pageSize + 1, r);
		}

		return r;
	}

	private ResultCode parseJson4Emp(String json, ArrayList<User> list, int startIndex, ResultCode r) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			/** ret : 返回码: 0：成功，1：miss参数,2：查询出错，3：拼写SQL出错 */
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			/** errorcode : 异常码 */
			String errorcode = jsonObjs.getString("errorcode");
			// ret and errorcode are stored before any branch, so the caller gets them even for
			// failure codes.
			r.setRet(ret);
			r.setErrorcode(errorcode);

			if (ret == Constants.RET.SUCCESS) {
				JSONObject jsonObj = jsonObjs.getJSONObject("data");
				// 1.获取记录总数
				String total = jsonObj.getString("total");
				r.setTotal(Integer.parseInt(total));

				// 2.获取员工集合（本页只有一条时item为单个对象）
				JSONArray clientlist = new JSONArray();
				// The server sends item as a single object rather than an array when the page
				// holds one record. That happens when the whole result has one record, or when
				// total equals the start index. For example, total 21 on page 3 of size 10 gives
				// start index 21, so item is read as an object and wrapped in an array.
				if (total.equals("1") || total.equals(startIndex + "")) {
					JSONObject Obj = jsonObj.optJSONObject("item");
					clientlist.put(Obj);
				} else {
					clientlist = jsonObj.getJSONArray("item");
				}

				// 3.封装员工信息
				for (int i = 0; i < clientlist.length(); i++) {
					JSONObject cObject = (JSONObject) clientlist.get(i);
					User item = new User();
					/** zp_User_ID : 经纪人通行证ID */
					item.setPassportId(cObject.getString("zp_User_ID"));
					/** User_Name : 经纪人姓名 */
					item.setUsername(cObject.getString("User_Name"));
					/** User_Company : 公司名称 */
					item.setCompany(cObject.getString("User_Company"));
					/** User_state : 经纪人状态 1：正式（目前认定为：已认证） 2：认证中 */
					item.setUserstate(cObject.getString("User_state"));
					/** CompanyID : 公司ID */
					item.setCompanyId(formateNull(cObject.optString("CompanyID"), ""));
					/** Photo : 头像地址 */
					String photo = cObject.optString("Photo");
					// optString gives the text "null" for a JSON null, and that becomes an empty
					// path.
					photo = photo.equals("null") ? "" : getImagePath(cObject.optString("Photo"));
					item.setPhoto(photo);
					/** Mobile : 手机号 */
					item.setTelephone(cObject.getString("Mobile"));
					/** jiesuan : 成交量（已结算） */
					item.setJiesuan(cObject.getString("jiesuan"));
					/** not_jiesuan : 成交量（未结算） */
					item.setNot_jiesuan(cObject.getString("not_jiesuan"));

					// 标记身份为任职
					item.setIdentity("2");
					/** CustomerNumber : 有效客户量 */
					item.setCustomerNumber(cObject.getString("CustomerNumber"));
					// Items are appended as they are built, so a JSONException partway through
					// leaves the earlier ones in the list.
					list.add(item);
				}
				return r;
			} else if (ret == Constants.RET.NORECODE) {
				// The no-record code appends nothing and reports a total of zero.
				r.setTotal(0);
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}
}
