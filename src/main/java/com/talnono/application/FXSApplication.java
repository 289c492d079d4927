/*
 * Holds process-wide app state: a static instance, a stack of registered activities, the signed-in
 * user, the selected city, the device id and the app version. onCreate fills these in a fixed
 * order. User data then moves between the User object and SharedPreferences through saveUserInfo,
 * loadUserInfo and logout, and loadUserInfo also mirrors every field into the static userBU.
 * Activities register themselves so that backToHomeActivity and exitAll can finish them from the
 * top of the stack down.
 */
package com.talnono.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.talnono.broadcastreceiver.NetStateChangeReceiver;
import com.talnono.imageloader.CustomImageLoader;
import com.talnono.model.City;
import com.talnono.model.IDandNAME;
import com.talnono.model.User;
import com.talnono.service.UpdateVersionService;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;
import com.talnono.util.PhoneInfo;

import java.io.IOException;
import java.util.ArrayList;

public class FXSApplication extends Application {

    private static final String TAG="FXSApplication";
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static FXSApplication instance; // 单一实例
    /**
     * Ordered from oldest to newest by addActivity calls; index 0 is the entry that
     * backToHomeActivity keeps.
     */
    private ArrayList<Activity> activities;
    public Intent updateIntent;
    public NetStateChangeReceiver netStateChangeReceiver;
    public City city;
    public ArrayList<IDandNAME> cityList=null;
    /**
     * Created in onCreate and filled by loadUserInfo; volatile lets other threads see a replaced
     * reference.
     */
    public  volatile User user;
    public volatile int tabIndex;
    public String imei;
    public String appVersion;
    /**
     * Static copy of the user fields, refreshed field by field at the end of each loadUserInfo
     * call; it holds an empty User until then.
     */
    public static volatile User userBU=new User();

    public static FXSApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
    public void backToHomeActivity()
    {
        // Finishes indices size-1 down to 1 and keeps index 0; with three activities it finishes 2
        // and 1, and with zero or one activity the loop body never runs.
        finishActivity(activities.size()-1, 0);
    }

    public int getActivityCount() {
        return activities.size();
    }
    /**
     * stopIndex is exclusive because the loop runs while i > stopIndex; activities are finished
     * but left in the list by this method.
     */
    private void finishActivity(int startIndex,int stopIndex){
        for (int i = startIndex; i > stopIndex; i--) {
            Activity activity=activities.get(i);
            activity.finish();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance works for anything the rest of onCreate triggers.
        instance = this;
        activities=new ArrayList<Activity>();
        Context context = getApplicationContext();
        // Must exist before loadUserInfo, which writes into it field by field.
        user=new User();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        appVersion=AppInfo.getAppVersion(getApplicationContext());
        // Only built here; starting the update service is left to whoever uses updateIntent.
        updateIntent=new Intent(getApplicationContext(), UpdateVersionService.class);

        initOther();

        loadUserInfo();

        initSettingCityData();

        CustomImageLoader.initCustomImageLoader(context);

        // netWorkType is stored before downLoadImageOrNot is called.
        AppInfo.netWorkType=PhoneInfo.getNetWorkType(context);
        AppInfo.downLoadImageOrNot();

    }

    /**
     * 设置初始化的城市信息
     */
    private void initSettingCityData(){
        city=new City();
        cityList=new ArrayList<IDandNAME>();
        // Stored values come back as Object and are cast to String; parseInt throws
        // NumberFormatException if the stored cityId is not a whole number, which would abort
        // onCreate.
        int cityid = Integer.parseInt((String) AppInfo.getSettingFromSharedPreferences(getApplicationContext(),"cityId",Constants.CITY_ID_DEFAULT));
        city.setCityId(cityid);
        city.setCityName((String)AppInfo.getSettingFromSharedPreferences(getApplicationContext(),"cityName",Constants.CITY_NAME_DEFAULT));
    }

    /**
     * 百度统计渠道设置
     */
    private void initOther(){
        try {
            // Reads the channel name from an asset file and hands it to Baidu Mobile Stats; if the
            // asset cannot be opened, the IOException is printed and startup goes on without a
            // channel.
            String channelStr=AppInfo.readTextFile(getAssets().open(Constants.SETTING_TXT_NAME), 1);
            Log.d(TAG, channelStr);
            StatService.setAppChannel(channelStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks token, telephone, passport id, user state and identity, and also blanks the password
     * unless remember is set; passport and remember stay as stored. loadUserInfo then pulls the
     * cleared values back into user and userBU, so isLogined turns false.
     */
    public void logout(){
        AppInfo.setSettingToSharedPreferences(getApplicationContext(), TOKEN,"");
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),TELEPHONE,"");
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),PASSPORTID,"");
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),USERSTATE,"");
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),IDENTITY,"");

        if(!user.isRemember())
            AppInfo.setSettingToSharedPreferences(getApplicationContext(),PASSWORD,"");//不记住密码则清空密码
        loadUserInfo();
    }

    /**
     * Writes all eight user fields under the key constants; remember is stored as a Boolean and
     * the rest as strings, matching the defaults loadUserInfo reads them back with.
     */
    public void saveUserInfo(){
        AppInfo.setSettingToSharedPreferences(getApplicationContext(), TOKEN,user.getToken());
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),PASSWORD,user.getPassword());
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),TELEPHONE,user.getTelephone());
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),PASSPORTID,user.getPassportId());
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),USERSTATE,user.getUserstate());
        AppInfo.setSettingToSharedPreferences(getApplicationContext(), PASSPORT,user.getPassport());
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),REMEMBER,user.isRemember());
        AppInfo.setSettingToSharedPreferences(getApplicationContext(),IDENTITY,user.getIdentity());

    }

    /**
     * Each missing key falls back to an empty string, or to false for remember, and the casts
     * follow those default types; after refreshing user it copies every field into userBU so the
     * static copy matches.
     */
    public void loadUserInfo(){
        user.setToken((String)AppInfo.getSettingFromSharedPreferences(getApplicationContext(),TOKEN, ""));
        user.setPassword((String)AppInfo.getSettingFromSharedPreferences(getApplicationContext(),PASSWORD, ""));
        user.setTelephone((String)AppInfo.getSettingFromSharedPreferences(getApplicationContext(), TELEPHONE,""));
        user.setPassportId((String)AppInfo.getSettingFromSharedPreferences(getApplicationContext(),PASSPORTID, ""));
        user.setUserstate((String)AppInfo.getSettingFromSharedPreferences(getApplicationContext(), USERSTATE,""));
        user.setPassport((String)AppInfo.getSettingFromSharedPreferences(getApplicationContext(), PASSPORT,""));
        user.setRemember((Boolean)AppInfo.getSettingFromSharedPreferences(getApplicationContext(),REMEMBER,false));
        user.setIdentity((String)AppInfo.getSettingFromSharedPreferences(getApplicationContext(),IDENTITY,""));

        userBU.setToken(user.getToken());
        userBU.setPassword(user.getPassword());
        userBU.setTelephone(user.getTelephone());
        userBU.setPassportId(user.getPassportId());
        userBU.setUserstate(user.getUserstate());
        userBU.setPassport(user.getPassport());
        userBU.setRemember(user.isRemember());
        userBU.setIdentity(user.getIdentity());
    }

    public void gotoLoginActivity(){
        // Only sends a broadcast with this custom action; opening the login screen depends on
        // whichever receiver listens for it.
        Intent intent = new Intent("android.intent.action.LOGOUT_BROADCAST_FXS");
        sendBroadcast(intent);
    }

    public boolean isLogined(){
        // True only when user state is exactly "0", "1" or "2"; null, empty or any other value,
        // such as the empty string logout leaves, counts as logged out.
        return user.getUserstate()!=null&&!user.getUserstate().equals("")&&(user.getUserstate().equals("0")||user.getUserstate().equals("1")||user.getUserstate().equals("2"));
    }

    public boolean isFirstSetup(){
        // Defaults to true until exitAll stores false under first_setup.
        return (Boolean)AppInfo.getSettingFromSharedPreferences(getApplicationContext(),"first_setup", true);
    }

    public boolean isVersionNew(){
        // Reads the system_setting preference file directly rather than through AppInfo; with no
        // stored oldversion it compares "0.0.0" with appVersion and returns true when
        // compareVersion gives a negative result.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("system_setting", Context.MODE_PRIVATE);
        String oldVerString=sharedPreferences.getString("oldversion", "0.0.0");
        if(AppInfo.compareVersion(oldVerString, appVersion)<0)
            return true;
        else
            return false;
    }
    /**
     * 退出应用
     */
    public void exitAll(){
        // Saved before closing, so isFirstSetup returns false on the next launch.
        AppInfo.setSettingToSharedPreferences(getApplicationContext(), "first_setup", false);
        try{
            if(activities!=null&&!activities.isEmpty()){
                // Finishes from newest to oldest; any exception is printed and System.exit still
                // runs afterwards, ending the process.
                for (int i = activities.size()-1; i >-1; i--) {
                    Activity a=activities.get(i);
                    a.finish();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }


    /**
     * 启动网络状态改变广播变方法
     */
    public void startNetChangeReceiver(){
        // Reuses one receiver instance across calls, and each call registers it again for
        // CONNECTIVITY_ACTION.
        if (netStateChangeReceiver==null) {
            netStateChangeReceiver=new NetStateChangeReceiver();
        }
        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateChangeReceiver, filter);
    }

    /**
     * 停止网络状态改变广播
     */
    public void stopNetChangeReceiver(){
        // Unregisters but keeps the instance in the field, so a later start re-registers the same
        // object; call it only after a start, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (netStateChangeReceiver!=null) {
            unregisterReceiver(netStateChangeReceiver);
        }
    }

    /**
     * SharedPreferences keys shared by saveUserInfo, loadUserInfo and logout; renaming one leaves
     * data saved under the old key unread.
     */
    public final String TOKEN="token";
    public final String PASSWORD="password";
    public final String PASSPORT="passport";
    public final String TELEPHONE="telephone";
    public final String PASSPORTID="passportId";
    public final String USERSTATE="user_state";
    public final String REMEMBER="remember";
    public final String IDENTITY="identity";
}
