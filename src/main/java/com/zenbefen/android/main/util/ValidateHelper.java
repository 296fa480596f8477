/*
 * Turns server responses and request failures into toasts for an activity that is still open.
 * isValidData returns false for a null or finishing activity and for an empty or null-like body.
 * It also returns false for a JSON body containing error, toasting its msg, else its error, else a
 * generic text. showFailureError toasts a connection error or a shorter form of the failure
 * message.
 */
package com.zenbefen.android.main.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.component.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明:提示类
 */
public class ValidateHelper {

	/**
	 * 检测json是否有效
	 * @param activity
	 * @param json
	 * @return true 数据合法.false 数据非法.
	 */
	public static boolean isValidData(Activity activity, String json){
        if(activity == null  || activity.isFinishing()){
            return false;
        }
		// Prefixing with "" turns null into the text "null", which the next check rejects along
		// with an empty string and a quoted empty string.
		json	= ("" + json).trim();
		if("null".equals(json) || "".equals(json) || "\"\"".equals(json)){
            return false;
        }else if(json.contains("error")){
			try {
				JSONObject jsonObject	= new JSONObject(json);
				String error	= JsonUtil.parseJsonBykey(jsonObject, "error");
				String msg		= JsonUtil.parseJsonBykey(jsonObject, "msg");
				Util.logt("ValidateHelper", "error:%0,msg%1", error, msg);
				if(TextUtils.isEmpty(msg)){
					if(TextUtils.isEmpty(error)){
						CustomToast.showToast(activity, "未知异常");
					}else{
						CustomToast.showToast(activity, error);
					}
				}else{
					CustomToast.showToast(activity, msg);
				}
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	
	public static void showFailureError(Activity activity, String msg){
        if(activity == null  || activity.isFinishing()){
            return;
        }
		if (!Util.isConnected()) {
			CustomToast.showToast(activity, R.string.error_connection);
		} else if (TextUtils.isEmpty(msg)) {
			CustomToast.showToast(activity, R.string.error_connection);
		} else {
			// Timeout and refused messages become a fixed cannot-reach-server text; any other
			// message is shown as given.
			if(msg.contains("timed out") || msg.contains("refused")){
				msg = "无法连接到服务器";
			}
			CustomToast.showToast(activity, msg);
		}
	}


}
