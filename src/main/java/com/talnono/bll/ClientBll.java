/*
 * Client operations against the server: paged list, detail, add and delete. Each public method
 * puts its arguments into an insertion-ordered map and sends it through HttpUrlConnectionUtil to
 * an endpoint built from URL and FT_URL. It parses the JSON root only when a response came back,
 * so a null response returns the blank ResultCode or Client created first. Add and delete share
 * parseJson4Add, which copies only ret and msg.
 */
package com.talnono.bll;

import android.content.Context;

import com.talnono.model.Client;
import com.talnono.model.ClientItem;
import com.talnono.model.ResultCode;
import com.talnono.util.Constants;
import com.talnono.util.HttpUrlConnectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户业务逻辑类
 *
 */
public class ClientBll extends BaseBll {

    private static final String METHOD_CLIENT_LIST = URL+FT_URL+"KeHulist";// 方法名

    private static final String METHOD_CLIENT_UPLOAD = URL+FT_URL+"AddKeHu";// 方法名

    private static final String METHOD_CLIENT_DETAIL = URL+FT_URL+"GetKeHuInfo";// 方法名

    private static final String METHOD_CLIENT_DELETE = URL+FT_URL+"delKeHu";// 方法名

    public ClientBll(Context context) {
        super(context);
    }
    /**
     * 获取客户列表
     *
     * @param curPage
     * @param pageSize
     * @param keyword
     * @param passportId
     * @param identity
     * @param sType
     * @param list
     * @return
     */
    public ResultCode getClientList(int curPage,int pageSize,String keyword,String passportId,String identity,String sType,ArrayList<ClientItem> list){
        ResultCode r=new ResultCode();
        // LinkedHashMap keeps the parameters in insertion order when the helper sends them.
        Map<String,Object> params=new LinkedHashMap<String,Object>();
        params.put("keywords", keyword);
        params.put("zp_User_ID", passportId);
        params.put("sType", sType);
        params.put("curPage", curPage);
        params.put("PageSize", pageSize);

        String json=HttpUrlConnectionUtil.Connection(app, params,METHOD_CLIENT_LIST);

        if (json!=null) {
            // startIndex is the 1-based position of the page's first record, so page 3 with size
            // 10 gives 21; parsed items are appended to the caller's list, which is not cleared
            // here.
            r=parseJson4Client(json, list,(curPage-1)*pageSize+1, r);
        }
        return r;
    }

    private ResultCode parseJson4Client(String json, ArrayList<ClientItem> list,int startIndex,ResultCode r) {

        try {
            JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
            // ret and errorcode are set on r before the branch, so a later parse error still
            // leaves them filled in.
            int ret=Integer.parseInt(jsonObjs.getString("ret"));
            String errorcode=jsonObjs.getString("errorcode");
            r.setRet(ret);
            r.setErrorcode(errorcode);
            if (ret==Constants.RET.SUCCESS) {
                JSONObject jsonObj=jsonObjs.getJSONObject("data");
                String total =jsonObj.getString("total");
                r.setTotal(Integer.parseInt(total));
                JSONArray clientlist=new JSONArray();
                //解决total=1时返回的不是JsonArray而是JsonObject
                if(total.equals("1")||total.equals(startIndex+"")){
                    JSONObject Obj=jsonObj.optJSONObject("item");
                    clientlist.put(Obj);
                }
                else{
                    clientlist = jsonObj.getJSONArray("item");
                }

                for (int i = 0; i < clientlist.length(); i++) {
                    JSONObject cObject=(JSONObject)clientlist.get(i);
                    ClientItem item=new ClientItem();
                    item.setCid(cObject.getString("id"));
                    item.setBuildname(cObject.getString("NewHouseName"));
                    item.setState(cObject.getString("CustomeState"));
                    // A missing Commission gives an empty string through optString, which
                    // formateMoney turns into 0.
                    item.setBrokerage(formateMoney(cObject.optString("Commission"))+"");
                    item.setName(cObject.getString("CustomerName"));
                    item.setIsprovide(cObject.getString("SettlementState"));
                    item.setPassportid(cObject.getString("zp_User_ID"));
                    list.add(item);
                }
            } else if (ret==Constants.RET.NORECODE) {
                // A no-record result reports a total of zero and adds nothing to the list.
                r.setTotal(0);
            }

        } catch (JSONException e) {
            // Parse errors are printed, and r is returned with whatever was set before the
            // failure.
            e.printStackTrace();
        }
        return r;
    }

    /**
     * 客户详情
     *
     * @param id
     * @param passportId
     * @param identity
     * @return
     */
    public Client getClientDetail(String id,String passportId,String identity){
        Client client=new Client();
        Map<String,Object> params=new LinkedHashMap<String,Object>();
        params.put("id", id);
        params.put("zp_User_ID", passportId);
        params.put("Identity", identity);

        String json=HttpUrlConnectionUtil.Connection(app, params, METHOD_CLIENT_DETAIL);

        if (json!=null) {
            client=parseJson4Detail(json, client);
        }
        return client;
    }

    private Client parseJson4Detail(String json, Client client) {

        try {
            JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
            int ret=Integer.parseInt(jsonObjs.getString("ret"));
            // Only ret is checked; for any value other than success the returned Client keeps its
            // blank fields.
            if (ret==Constants.RET.SUCCESS) {
                JSONObject Obj=jsonObjs.getJSONObject("data").getJSONObject("item");

                client.setCid(Obj.getString("id"));
                client.setName(Obj.getString("CustomerName"));
                client.setPhone(Obj.optString("CustomePhone"));
                client.setBuildname(Obj.getString("IntentionHouseName"));
                // Missing times become empty strings, which formateTime returns unchanged.
                client.setAttendtime(formateTime(Obj.optString("ComeToTime")));
                client.setReporttime(formateTime(Obj.optString("CreateTime")));
                client.setState(formateState(Obj.getInt("CustomeState")));
                // The commission is rounded by formateMoney and then again here; zero shows as
                // "¥--", and otherwise 1234.6, for example, shows as "¥1235".
                client.setBrokerage("¥"+(Math.round(Double.parseDouble(formateMoney(Obj.optString("Commission")) + ""))==0 ? "--" :Math.round(Double.parseDouble(formateMoney(Obj.optString("Commission")) + ""))));

                // A missing SettlementState reads as 0 through optInt, so it shows 否 and no
                // settlement time is set.
                client.setIsprovide(Obj.optInt("SettlementState") == 0 ? "否" : "是");
                if(client.getIsprovide().equals("是"))
                    client.setProvidetime(formateDate(Obj.optString("SettlementTime")));
                client.setCustomeStateInfo(formateNull(Obj.optString("CustomeStateInfo"), ""));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return client;
    }
    /**
     * 格式化客户状态
     *
     * @param state
     * @return
     */
    private String formateState(int state)
    {
        String str="";
        // Codes 0 to 5 map to fixed labels; any other code is shown as its number.
        switch (state) {
            case 0:
                str="审核中";
                break;
            case 1:
                str="不通过";
                break;
            case 2:
                str="报备成功";
                break;
            case 3:
                str="已成交";
                break;
            case 4:
                str="报备过期";
                break;
            case 5:
                str="非首次进场";
                break;
            default:
                str=state+"";
                break;
        }

        return str;
    }

    /**
     * 上传客户
     *
     * @param name
     * @param phone
     * @param bid
     * @param bname
     * @param time
     * @param remark
     * @param passportId
     * @return
     */
    public ResultCode uploadClient(String name,String phone,String bid,String bname,String time,String remark,String passportId){
        ResultCode r=new ResultCode();

        Map<String,Object> params=new LinkedHashMap<String,Object>();
        params.put("CustomerName", name);
        params.put("CustomePhone", phone);
        params.put("LouPan_ID", bid);
        params.put("IntentionHouseName", bname);
        params.put("ComeToTime", time);
        params.put("CustomeRemarks", remark);
        params.put("zp_User_ID", passportId);

        String json=HttpUrlConnectionUtil.Connection(app, params, METHOD_CLIENT_UPLOAD);

        if (json!=null) {
            r=parseJson4Add(json, r);
        }
        return r;
    }

    /**
     * Also used by deleteClient; because it copies only ret and msg, upload and delete report
     * results the same way.
     */
    private ResultCode parseJson4Add(String json, ResultCode r) {

        try {
            JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
            int ret=Integer.parseInt(jsonObjs.getString("ret"));
            String msg=jsonObjs.getString("msg");
            r.setRet(ret);
            r.setMsg(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * 删除客户
     *
     * @param passportId
     * @param cid
     * @return
     */
    public ResultCode deleteClient(String passportId,String cid){
        ResultCode r=new ResultCode();

        Map<String,Object> params=new LinkedHashMap<String,Object>();
        params.put("zp_User_ID", passportId);
        params.put("id", cid);

        String json=HttpUrlConnectionUtil.Connection(app, params, METHOD_CLIENT_DELETE);

        if (json!=null) {
            r=parseJson4Add(json, r);
        }
        return r;
    }
}
