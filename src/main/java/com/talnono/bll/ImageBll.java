/*
 * Uploads one local image file to the picture upload endpoint and returns the file name the server
 * assigns. UploadPic builds a File from the image's URI and sends it with a hasnext flag of "0".
 * parseJson4Pic then reads data.fileName from a successful reply.
 */
package com.talnono.bll;

import android.content.Context;

import com.talnono.model.Image;
import com.talnono.util.Constants;
import com.talnono.util.HttpUrlConnectionUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBll extends BaseBll {

	// 图片上传接口
	private static final String METHOD_IMG_UPLOAD = "https://api.housing-service.example/api/PicUpLoad/fxsidenpic";

	public ImageBll(Context context) {
		super(context);
	}

	/**
	 * 图片上传
	 * 
	 * @param image
	 * @return
	 */
	public String UploadPic(Image image) {
		File file = new File(image.getUri());

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("hasnext", "0");

		String json = HttpUrlConnectionUtil.Connection4UploadImg(app, params, file, METHOD_IMG_UPLOAD);
		// null is returned when the request gives no reply. The parser also returns null for a
		// non-success ret or malformed JSON, so callers see a single failure value.
		if (json != null) {
			// 解析返回的json
			return parseJson4Pic(json);
		}
		return null;
	}

	/**
	 * 解析图片上传返回json数据
	 * 
	 * @param json
	 * @return
	 */
	private String parseJson4Pic(String json) {
		System.out.println(json + "--------------------json");
		try {
			JSONObject jsonObjs = new JSONObject(json).getJSONObject("root");
			/** ret : 0:成功，1：Miss参数，2：上传失败，3：无文件操作权限,4:上传的图片的格式错误. */
			int ret = jsonObjs.getInt("ret");
			if (ret == Constants.RET.SUCCESS) {
				JSONObject jsonObj = jsonObjs.getJSONObject("data");
				/** fileName : 图片上传返回的fileName */
				String fileName = jsonObj.getString("fileName");
				return fileName;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

}
