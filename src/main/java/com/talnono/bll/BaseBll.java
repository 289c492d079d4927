/*
 * Base for the network business classes. The constructor fetches the FXSApplication from any
 * Context, and static constants hold the API base URL, the image hosts and the endpoint path
 * prefixes that subclasses join into request URLs. The static helpers turn raw server strings into
 * display text: image paths into absolute URLs, timestamps into Chinese date text, minutes into
 * hours, and numbers into rounded money, percent or patterned values, with null or the literal
 * "null" mapped to fallbacks.
 */
package com.talnono.bll;

import android.annotation.SuppressLint;
import android.content.Context;

import com.talnono.application.FXSApplication;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class BaseBll {

    protected static final int SYS_ERROR=-1;


    // Subclasses append a path prefix and a method name, as in URL+FT_URL+"KeHulist".
    protected static final String URL="https://api.fxs-backend.example/api/";

    protected static final String HTTP="http://";

    protected static final String IMG_LOCATION="http://image.fxs-media.example/";
    protected static final String IMG_THUMB_LOCATION="http://appimage.fxs-media.example/";
    // Inserted before the file extension by getThumbImagePath.
    protected static final String THUMBNAIL_SIZE="_auto_200_200";

    protected static final String FC_URL="fxs/Company/";

    protected static final String FL_URL="fxs/LouPan/";	//楼盘相关接口

    protected static final String FJ_URL="fxs/JingJiRen/";	//经纪人相关接口

    protected static final String FT_URL="fxs/TuiJian/";	//客户相关接口

    protected FXSApplication app;

    public BaseBll(Context context) {
        // Casts the application context, so the app's Application class must be FXSApplication or
        // this throws ClassCastException.
        app=(FXSApplication) context.getApplicationContext();
    }



    /**
     * 获取完整图片路径
     * @param path
     * @return
     */
    protected static String getImagePath(String path){
        String res="";
        try {
            // A relative path such as "a/b.jpg" becomes IMG_THUMB_LOCATION+"a/b.jpg"; a null path
            // throws inside hasFullImgUrl and ends as an empty result.
            if (!hasFullImgUrl(path)) {
                res=IMG_THUMB_LOCATION+path;
            }
            else {
                res=path;
            }
        } catch (Exception e) {
            res="";
        }
        return res;
    }

    /**
     * 获取完整缩略图片路径
     * @param path
     * @return
     */
    protected static String getThumbImagePath(String path){
        String res="";
        try {
            if (!hasFullImgUrl(path)) {
                res=IMG_THUMB_LOCATION+path;
            }
            else {
                res=path;
            }
            //去扩展名，再去加_auto_200_200的缩略名。
            int n=res.lastIndexOf(".");
            String ext=res.substring(n);
            res=res.substring(0,n)+THUMBNAIL_SIZE+ext;
        } catch (Exception e) {
            res="";
        }
        return res;
    }

    protected static boolean hasFullImgUrl(String path){
        path=path.toLowerCase();
        if (path.indexOf("http://")>-1) {
            return true;
        }
        return false;
    }

    // Turns "YYYY-MM-DDThh:mm:ss" into "YYYY年MM月DD日    hh时": it cuts at the first colon, replaces
    // the first two hyphens in turn, then the T. Null or empty input comes back as given, and
    // non-empty text without a colon throws StringIndexOutOfBoundsException.
    protected static String formateTime(String time){
        if(time==null||time.length()==0)
            return time;
        time= time.substring(0, time.indexOf(":"));
        time=time.replaceFirst("-", "年");
        time=time.replaceFirst("-", "月");
        time=time.replace("T", "日    ");
        time+="时";
        return time;
    }

    // Cuts at the first T, so "YYYY-MM-DDThh:mm" becomes "YYYY年MM月DD日"; non-empty text without a T
    // throws.
    protected static String formateDate(String time){
        if (time==null||time.length()==0)
            return time;
        time= time.substring(0, time.indexOf("T"));
        time=time.replaceFirst("-", "年");
        time=time.replaceFirst("-", "月");
        time+="日";
        return time;
    }
    protected static String formateHour(String minute){
        if(minute==null||minute.length()==0)
            return "0小时";
        // "150" gives 2小时30分钟 and "120" gives 2小时; non-numeric text throws an uncaught
        // NumberFormatException.
        if (Integer.parseInt(minute)%60==0) {
            return Integer.parseInt(minute)/60+"小时";
        }
        else {
            return Integer.parseInt(minute)/60+"小时"+Integer.parseInt(minute)%60+"分钟";
        }
    }
    protected static String formateNull(String str,String rep){
        String newstr="";
        // null maps to empty text, and only the literal string "null" maps to rep.
        if (str==null)
            newstr="";
        else if (str.equals("null")) {
            newstr=rep;
        }
        else {
            newstr=str;
        }
        return newstr;
    }

    protected static long formateMoney(String str){
        long money=0;
        if (str==null||str.length()==0||str.equals("null"))
            money= 0;
        else {
            try {
                // Rounds half up to a whole number, so "12.5" gives 13; unparseable text is
                // printed and leaves 0.
                money=Math.round(Double.parseDouble(str));

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        return money;
    }

    protected static String formatePercent(String str,int digit){
        String currPercent="0%";
        if (str==null) {
            currPercent= "0%";
        }
        else if (str.equals("null")) {
            currPercent= "0%";
        }
        else {
            //获得百分比格式化工具的实例
            try {
                // The percent format multiplies by 100 and uses the default locale, so "0.1234"
                // with digit 1 gives "12.3%"; a parse failure keeps "0%".
                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(digit);
                nf.setRoundingMode(RoundingMode.HALF_UP);
                currPercent = nf.format(Double.parseDouble(str));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return currPercent;
    }

    protected static String formatePoint(String value,String pattern){
        String str="0.0";
        if (value==null) {
            str="0.0";
        }else if(value.equals("null"))
        {
            str="0.0";
        }
        else {
            try {
                // An invalid pattern throws IllegalArgumentException, which the
                // NumberFormatException catch does not take; unparseable values keep "0.0".
                DecimalFormat df = new DecimalFormat(pattern);
                str = df.format(Double.parseDouble(value));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    protected static String formateHtml(String htmlstr)
    {
        String str=formateNull(htmlstr, "");
        if (str.length()>0) {
            // For "<p>text</p>", start is 2 and end is 7, so the result is "text"; only the first
            // text run between tags is kept.
            int start=str.indexOf(">");
            int end=start<0?-1:str.indexOf("<",start);
            // 只在有“>”且其后还有“<”时取两者之间的文字；其余原样返回
            if(end>start)
            {
                str=str.substring(start+1,end);
            }
        }

        return str;

    }

}
