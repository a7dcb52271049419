/*
 * Bridges JSON requests to the WeChat SDK and reports failures back as JSON through
 * XnNative.nativeSendWeChatResponse. handleRequest reads requestType and dispatches 1 to
 * handleLogin and 5 to handleShare. handleShare then picks shareWebpage or shareImage. Each path
 * checks that WeChat is installed, sends through the shared mMsgApi and, on failure, calls
 * sendLoginResponse or sendShareResponse with an error code. init must run on the singleton before
 * any request, because every path calls mMsgApi.
 */
package net.ixvetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.cocos2dx.xn.XnNative;
import org.cocos2dx.xn.XnUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton through getInstance, so mMsgApi and flag are shared by all
 * callers.
 */
public class WeiXinCenter {
	
	private IWXAPI mMsgApi = null;
	private Context mContext = null;
	private static WeiXinCenter instance = null;
	/**
	 * Set to true on every share request, before the share is attempted; only setFlag clears it.
	 */
	private boolean flag = false;
	public static WeiXinCenter getInstance(){
		if(instance == null)
			instance = new WeiXinCenter();
		return instance;
	}

	public void init(Context context){
		mContext = context;
		// Creates the API and registers the app id; handleRequest depends on this having run,
		// since login and share call mMsgApi directly.
		mMsgApi = WXAPIFactory.createWXAPI(mContext, null);
		mMsgApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}


	/**
	 * 处理请求
	 *
	 * @param jsonStr json数据
	 * @return 是否处理成功
	 */
	public final boolean handleRequest(String jsonStr) {
		// Null or empty input returns false without sending any response back.
		if (jsonStr == null || jsonStr.isEmpty()) {
			return false;
		}

		boolean isSuccess = false;
		JSONObject jo = null;
		int requestType = -1;
		try {
			// 解析json字符串
			jo = new JSONObject(jsonStr);
			// A missing or non-integer requestType throws JSONException, which is caught below and
			// yields false; an unknown type such as 3 also yields false and sends no response.
			requestType = jo.getInt("requestType");
			// 按照类型处理逻辑（1：登录，5：分享）
			switch (requestType) {
			case 1: {
				isSuccess = this.handleLogin(jo);
				break;
			}
			case 5: {
				flag = true;
				isSuccess = this.handleShare(jo);
				break;
			}
			default: {
				break;
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}
	
	/**
	 * 分享逻辑
	 */
	protected boolean handleShare(JSONObject jo) {
		boolean success = false;
		try {
			// 需要分享的类型（1：网页，2：图片）
			int shareType = jo.getInt("shareType");
			// Only shareType 1 or 2 passes; anything else, like 0 or 3, returns false silently. A
			// missing title, description, isTimeline or type-specific key throws, is caught and
			// also returns false without a response.
			if (0 < shareType && 3 > shareType) {
				// 公共参数
				String title = jo.getString("title");
				String description = jo.getString("description");
				boolean isTimeline = jo.getBoolean("isTimeline");
				// 根据分享类型，处理不同onShare逻辑
				String iconPath;
				String webpageUrl;
				String imagePath;
				boolean needCompress;
				switch (shareType) {
				case 1: {
					webpageUrl = jo.getString("webpageURL");
					iconPath = jo.getString("iconPath");
					success = shareWebpage(webpageUrl, title, description,
							iconPath, isTimeline);
					break;
				}
				case 2: {
					imagePath = jo.getString("imagePath");
					needCompress = jo.getBoolean("needCompress");
					success = shareImage(imagePath, title, description,
							needCompress, isTimeline);
					break;
				}
				default: {
					break;
				}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}
	
	/**
	 * 分享图片
	 * 
	 * @param imagePath
	 * @param title
	 * @param description
	 * @param needCompress
	 * @param isTimeline
	 * @return 是否发送成功
	 */
	private boolean shareImage(String imagePath, String title,
			String description, boolean needCompress, boolean isTimeline) {
		// 判断安装状态
		boolean ret = false;
		// Error codes sent back: -1001 when WeChat is not installed, -1002 when the image cannot
		// be loaded, -1000 when the SDK rejects the request.
		if (!mMsgApi.isWXAppInstalled()) {
			// 未安装微信
			this.sendShareResponse("-1001");
			return ret;
		} else {
			Bitmap bitmap;
			// needCompress chooses XnUtils.zoomImage; otherwise the file is decoded as is, and
			// BitmapFactory.decodeFile returns null when it cannot decode the path.
			if (needCompress) {
				bitmap = XnUtils.zoomImage(imagePath);
			} else {
				bitmap = BitmapFactory.decodeFile(imagePath);
			}

			if (null == bitmap) {
				// 如果图片不存在
				this.sendShareResponse("-1002");
				return ret;
			}

			// 初始化一个WXImageObject对象
			WXImageObject imgObj = new WXImageObject(bitmap);

			// 初始化一个WXMediaMessage消息
			WXMediaMessage msg = new WXMediaMessage(imgObj);
			msg.title = title;
			msg.description = description;
			// The thumbnail is built from the same image path, separately from the full bitmap.
			msg.thumbData = XnUtils.thumbWithImage(imagePath, 0);
			// 发送请求
			ret = this.sendShareRequest(msg, isTimeline);
			if (ret == false) {
				// 发送失败
				this.sendShareResponse("-1000");
				return false;
			}
		}
		return true;
	}
	
	private boolean shareWebpage(String webpageURL, String title,
			String description, String iconPath, boolean isTimeline) {

		// 判断安装状态
		boolean ret = false;
		if (!mMsgApi.isWXAppInstalled()) {
			// 未安装微信
			this.sendShareResponse("-1001");

			return ret;
		} else {
			// 初始化一个WXWebpageObject，填写url
			WXWebpageObject webpageObject = new WXWebpageObject(webpageURL);

			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
			mediaMessage.title = title;
			mediaMessage.description = description;
			// The thumbnail here is the raw bytes of the icon file.
			mediaMessage.thumbData = XnUtils.readFile(iconPath);

			// 发送请求
			ret = this.sendShareRequest(mediaMessage, isTimeline);
			if (ret == false) {
				// 发送失败
				this.sendShareResponse("-1000");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 登录逻辑
	 */
	protected boolean handleLogin(JSONObject jo) {
		boolean success = false;
		try {
			String scope = jo.getString("scope");
			String state = jo.getString("state");
			success = this.login(scope, state);
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}
	
	private boolean login(String scope, String state) {
		boolean ret = false;

		// 判断安装状态
		if (!mMsgApi.isWXAppInstalled()) {
			// 未安装微信
			this.sendLoginResponse("-1001", "");
			return ret;
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = scope;
			req.state = state;
			// True only means the request was dispatched; the auth result is not available here
			// and is expected to be reported later through the public sendLoginResponse.
			ret = mMsgApi.sendReq(req);
			if (ret == false) {
				// 发送失败
				this.sendLoginResponse("-1000", "");
				return false;
			}

		}
		return true;
	}

	// /////////////////////////////////////////////////////////////////
	//
	// 授权结果返回
	//
	// /////////////////////////////////////////////////////////////////
	public boolean sendLoginResponse(String errorCode, String authcode) {
		// 设置参数
		String[] arrKeys = { "authCode" };
		// The authCode key is always present; the failure paths above pass an empty string.
		Object[] arrValues = { authcode };

		// 发送
		boolean success = this.sendResponse(1, errorCode,
				arrKeys, arrValues);

		return success;
	}

	// /////////////////////////////////////////////////////////////////
	//
	// 通用结果返回
	//
	// /////////////////////////////////////////////////////////////////

	public boolean sendShareResponse(String errorCode) {
		// Share responses carry only requestType and errorCode.
		return this.sendResponse(5, errorCode, null, null);
	}

	public final boolean sendResponse(int requestType, String errorCode,
			String[] arrKeys, Object[] arrValues) {
		boolean success = false;
		// 参数检查
		if (null == arrKeys && null == arrValues || null != arrKeys
				&& null != arrValues && arrKeys.length == arrValues.length) {
			HashMap<String, Object> map = null;
			JSONObject jo = null;
			String jsonStr = null;

			// 公共参数
			map = new HashMap<String, Object>();
			map.put("requestType", requestType);
			map.put("errorCode", errorCode);
			if (null != arrKeys) {
				for (int i = 0; i < arrKeys.length; i++) {
					// Keys named requestType or errorCode would overwrite the common values put
					// above.
					map.put(arrKeys[i], arrValues[i]);
				}
			}

			// 处理数据
			try {
				jo = new JSONObject(map);
			} catch (Exception e) {
				jo = null;
				e.printStackTrace();
			}

			// 转字符串
			jsonStr = (null == jo) ? null : jo.toString();

			if (null != jsonStr) {
				// Success means only that the JSON string was handed to the native side.
				XnNative.nativeSendWeChatResponse(jsonStr);
				success = true;
			}
		}

		return success;
	}
	
	private boolean sendShareRequest(WXMediaMessage msg, boolean isTimeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// isTimeline true posts to the timeline scene; false sends to a chat session.
		req.scene = isTimeline == true ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		return mMsgApi.sendReq(req);
	}

}
