/*
 * Fetches the list of sites from the server and turns it into id/name pairs. getCityList calls the
 * HTTP helper and hands any response to parseJson, which reads root.data.item, builds a City from
 * each siteid and sitename, and then copies each City into an IDandNAME with the id as text.
 */
package com.talnono.bll;

import android.content.Context;

import com.talnono.model.City;
import com.talnono.model.IDandNAME;
import com.talnono.util.HttpUrlConnectionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListBll extends BaseBll {
    private static final String METHOD_CITY_LIST=URL+"zygw/Center/Getwebsite";

    public CityListBll(Context context) {
        super(context);
    }

    public ArrayList<IDandNAME> getCityList(){

        ArrayList<IDandNAME> citylist=null;
        // A null response leaves the result null, the same as a JSON parse failure, so callers
        // must handle null.
        String json=HttpUrlConnectionUtil.Connection(app, METHOD_CITY_LIST);

        if (json!=null) {
            citylist=parseJson(json);
        }
        return citylist;
    }


    private static ArrayList<IDandNAME> parseJson(String json) {
        ArrayList<IDandNAME> idAndNames = new ArrayList<IDandNAME>();
        ArrayList<City> cities= new ArrayList<City>();

        if(cities.isEmpty()){
            try {
                JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
                JSONArray citylist=jsonObjs.getJSONObject("data").getJSONArray("item");
                for (int i = 0; i < citylist.length(); i++) {
                    JSONObject cityObj=citylist.getJSONObject(i);
                    City c=new City();
                    c.setCityId(cityObj.getInt("siteid"));
                    c.setCityName(cityObj.getString("sitename"));
                    cities.add(c);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing key or wrong type drops the whole list, returning null rather than a
                // partial list.
                return null;
            }
        }
        // An empty item array yields an empty, non-null list.
        if (!cities.isEmpty()) {

            for (City c : cities) {
                IDandNAME idName=new IDandNAME();
                idName.setId(String.valueOf(c.getCityId()));
                idName.setName(c.getCityName());
                idAndNames.add(idName);
            }
        }

        return idAndNames;
    }
}
