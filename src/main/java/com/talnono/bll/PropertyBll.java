/*
 * Fetches a city's area list, a paged list of properties and one property's details from remote
 * endpoints, and turns the JSON replies into model objects. Each public method puts its parameters
 * in an ordered map, calls HttpUrlConnectionUtil.Connection, and passes any non-null reply to a
 * private parser. Every parser reads the "root" envelope, parses its "ret" string and reads "data"
 * only when ret equals Constants.RET.SUCCESS. Field values are reformatted through helpers
 * inherited from BaseBll.
 */
package com.talnono.bll;

import android.content.Context;

import com.talnono.model.BuildItem;
import com.talnono.model.Building;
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

public class PropertyBll extends BaseBll{

	//-------------------------------------------------------楼盘相关接口------------------------------------------------------
	// 获取板块
	private static final String METHOD_PROPERTY_GETAREA = "https://api.property-service.example/api/fxs/LouPan/GetAreaListHadLouPan";
	// 根据条件获得楼盘列表
	private static final String METHOD_PROPERTY_GETPROPERTYLIST = "https://api.property-service.example/api/fxs/LouPan/GetLouPanListByKwAndArea";
	// 获得楼盘详情
	private static final String METHOD_PROPERTY_GETPROPERTYDETAIL = "https://api.property-service.example/api/fxs/LouPan/GetLouPanInfoById";

	public PropertyBll(Context context) {
		super(context);
	}

	//----------------------------------------------获得板块列表------------------------------------------
	/**
	 * 连接网络拿到板块列表
	 * 
	 * @param webid
	 *            城市webid
	 * @return
	 */
	public int getAreaList(String webid,ArrayList<IDandNAME> list) {
		// A LinkedHashMap keeps insertion order, so the parameters reach Connection in the order
		// they are put.
		Map<String,Object> params = new LinkedHashMap<String, Object>();
		params.put("webid", webid);
		String json = HttpUrlConnectionUtil.Connection(this.app, params, METHOD_PROPERTY_GETAREA);

		// When there is no reply, the method returns -1 and the caller's list is left untouched.
		if(json != null){
			return parseJson4Area(json,list);
		}else{
			return -1;
		}
	}

	/**
	 * 解析板块列表
	 * 
	 * @param json
	 * @return
	 */

	private int parseJson4Area(String json,ArrayList<IDandNAME> list) {
		// Items are appended to the caller's list, which is not cleared first. The method returns
		// ret on success, and -1 on any other status or a JSON error; items added before an error
		// stay in the list.
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			// A non-numeric ret throws NumberFormatException, which the catch below does not
			// handle, so it reaches the caller.
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			if (ret == Constants.RET.SUCCESS) {
				JSONObject jsonObj = jsonObjs.getJSONObject("data");
				String total = jsonObj.getString("total");
				JSONArray arealist = new JSONArray();
				// With a total of "1", "item" is read as a single object rather than an array. It
				// is wrapped into a one-element array so the loop below handles both shapes.
				if (total.equals("1")) {
					JSONObject Obj = jsonObj.optJSONObject("item");
					arealist.put(Obj);
				} else {
					arealist = jsonObj.getJSONArray("item");
				}
				for (int i = 0; i < arealist.length(); i++) {
					JSONObject areaObject = (JSONObject) arealist.get(i);
					IDandNAME item = new IDandNAME();
					item.setId(areaObject.getString("AreaCode"));
					item.setName(areaObject.getString("AreaName"));
					list.add(item);
				}
				return ret;
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	//----------------------------------------------获得楼盘列表------------------------------------------
	/**
	 * 获得楼盘数据 (根据条件，area ： 板块，keywords ： 楼盘关键字，curPage ：页数，PageSize：每页数量)
	 * 
	 * @param curIdex
	 * @param pageSize
	 * @return
	 */
	public ResultCode getPropertyList(String areaid, String webid,
			String keyword, int curIdex, int pageSize, String zp_User_ID, ArrayList<BuildItem> list) {
		// This fresh ResultCode is returned unchanged when Connection gives no reply.
		ResultCode r = new ResultCode();
		Map<String,Object> params = new LinkedHashMap<String, Object>();
		params.put("areaid", areaid);
		params.put("webid", webid);
		params.put("keywords", keyword);
		params.put("curPage", curIdex);
		params.put("PageSize", pageSize);
		params.put("zp_User_ID", zp_User_ID);
		String json = HttpUrlConnectionUtil.Connection(this.app,params,METHOD_PROPERTY_GETPROPERTYLIST);
		if (json != null) {
			// startIndex is the 1-based position of the page's first record. For example, curIdex
			// 3 and pageSize 10 give (3-1)*10+1 = 21.
			r = parseJson4Property(json,list,(curIdex - 1) * pageSize + 1, r);
		} 
		return r;
	}

	/**
	 * 解析楼盘列表
	 * 
	 * @param json
	 * @return ResultCode
	 */
	private ResultCode parseJson4Property(String json,ArrayList<BuildItem> list, int startIndex, ResultCode r) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			r.setRet(ret);
			
			if (ret == Constants.RET.SUCCESS) {
				JSONObject jsonObj = jsonObjs.getJSONObject("data");
				String total = jsonObj.getString("total");
				// A non-numeric total throws NumberFormatException, which escapes the
				// JSONException catch.
				r.setTotal(Integer.parseInt(total));
				JSONArray propertylist = new JSONArray();
				// "item" is read as a single object when total is "1" or equals startIndex. For
				// example, total "21" on page 3 of size 10 means this page holds only record 21.
				if (total.equals("1") || total.equals(startIndex+"")) {
					JSONObject Obj = jsonObj.optJSONObject("item");
					propertylist.put(Obj);
				} else {
					propertylist = jsonObj.getJSONArray("item");
				}
				for (int i = 0; i < propertylist.length(); i++) {
					JSONObject pObject = (JSONObject) propertylist.get(i);
					BuildItem item = new BuildItem();
					item.setBid(pObject.getString("id"));// 楼盘ID
					item.setAreaaddress(pObject.getString("AreaName"));// 地址
					// Fields read with optString become "" when absent, so a missing Commission
					// does not abort the parse. Fields read with getString do.
					item.setBrokerage(formateMoney(pObject.optString("Commission"))+"");// 佣金
					item.setBuildname(pObject.getString("NewHouseName"));// 楼盘名
					item.setImg(getImagePath(pObject.getString("NewHousePic")));
					item.setCooperationTime_end(formateTime(formateNull(pObject.optString("CooperationTime_end"), "")));
					item.setAheadOfTime(formateHour(formateNull(pObject.optString("AheadOfTime"), "")));
					item.setEffectiveTime(formateNull(pObject.optString("EffectiveTime"), "0")+"小时");
					item.setFilingRules(formateNull(pObject.optString("FilingRules"), "待定"));
					list.add(item);
				}
			} else if(ret == Constants.RET.NORECODE){
				r.setTotal(0);
			}
		} catch (JSONException e) {
			// The ret already set is discarded with the old object. Items appended before the
			// failure remain in the list.
			e.printStackTrace();
			// 解析出错：和没有回答一样
			r = new ResultCode();
		}

		return r;
	}
	
	//-----------------------------------------------------获得楼盘信息----------------------------------------------------------
	/**
	 * 根据楼盘id获取楼盘信息
	 * 
	 * @param bid
	 * @return
	 */
	public Building getPropertyDetail(String bid, String zp_User_ID) {
		// The empty Building is returned as is when there is no reply or ret is not a success.
		Building item = new Building();
		Map<String,Object> params = new LinkedHashMap<String, Object>();
		params.put("id", bid);
		params.put("zp_User_ID", zp_User_ID);
		String json = HttpUrlConnectionUtil.Connection(this.app,
				params, METHOD_PROPERTY_GETPROPERTYDETAIL);
		if (json != null) {
			item = parseJson4Detail(json, item);
		} 
		return item;
	}

	/**
	 * 解析楼盘信息
	 * 
	 * @param json
	 * @return Building
	 */

	private Building parseJson4Detail(String json, Building item) {
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			int ret = Integer.parseInt(jsonObjs.getString("ret"));
			if (ret == Constants.RET.SUCCESS) {
				// The detail reply carries a single object under data.item, not an array.
				JSONObject jsonObj = jsonObjs.getJSONObject("data").getJSONObject("item");
				item.setBid(jsonObj.getString("id"));//楼盘的房源id
				item.setBuildname(jsonObj.getString("NewHouseName"));
				item.setNewhouseId(jsonObj.optString("NewHouse01"));
				item.setNewhouseName(jsonObj.getString("NewHouse02"));
				item.setImg(getImagePath(jsonObj.getString("NewHousePic")));
				item.setPrice(formateMoney(jsonObj.getString("NewHouse35"))+"");
				item.setPriceMax(formateMoney(jsonObj.getString("Gxh_House_NewHouse_maxprice"))+"");
				item.setPriceMin(formateMoney(jsonObj.getString("Gxh_House_NewHouse_minprice"))+"");
				item.setPriceUnit(jsonObj.getString("Gxh_House_NewHouse_priceunit"));
				// getInt throws JSONException when NewHouse44 is missing or not numeric, which
				// resets the whole result.
				item.setState(jsonObj.getInt("NewHouse44"));
				item.setFavourable(formateNull(jsonObj.optString("ZheKou"), "暂无"));
				item.setAreaaddress(jsonObj.getString("NewHouse04"));
				item.setPhone(formateNull(jsonObj.optString("Gxh_House_NewHouse_400phone"), "00000"));
				item.setTrends(formateNull(jsonObj.optString("Gxh_House_Dynamic_info"), "暂无"));
				item.setEncourage(formateNull(jsonObj.optString("Remarks"), ""));
				// A commission that formats to 0 is shown as "--". Any other amount gets a
				// per-unit suffix.
				item.setBrokerage(formateMoney(jsonObj.optString("Commission"))==0 ? "--" : formateMoney(jsonObj.optString("Commission"))+"元/套");
				item.setCommissionSettlement(jsonObj.getString("CooperationTip"));
				item.setCooperationTime(jsonObj.optString("CooperationTime"));
				item.setCutOffTime(formateTime(formateNull(jsonObj.optString("CooperationTime_end"), "")));
				item.setHttpPath("http://m.listing-site.example/newhouse/h"+jsonObj.getString("NewHouse01")+".shtml");
				item.setDeveloper(jsonObj.optString("Enterprise02"));
				// Every "&" in the building type becomes a space.
				item.setBuildingType(jsonObj.optString("NewHouse45").replaceAll("&", " "));
				item.setTotalNumber(jsonObj.optInt("NewHouse07"));
				item.setGreenRate(formatePercent(jsonObj.optString("NewHouse09"),1));
				item.setPlotRatio(formatePoint(jsonObj.optString("NewHouse10"),"#.0"));
				item.setTotalArea(formatePoint(jsonObj.optString("NewHouse08"),"#.00")+"㎡");
				item.setPropertyManagementFee(jsonObj.optString("NewHouse21")+"元/平米/月");
				item.setDecorate(jsonObj.optString("NewHouse42"));
				item.setBusLine(jsonObj.optString("BUSROTES"));// 公交线路
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 解析出错：返回空的楼盘（没有 bid），调用方当作获取失败
			item = new Building();
		}
		return item;
	}
}
