/*
 * Builds signed POST requests and queues them with ServiceHolder's request manager under the
 * caller's request code, which the listener later receives with the reply. Every URL passes
 * through url(), so a system property can redirect a host. Exceptions while building are printed
 * and swallowed, so in that case the listener gets no call at all.
 */
package pay.winner.cn.paylibrary.request;

import android.content.Context;

import com.b.a.f.c;
import com.b.a.f.d;
import com.b.a.k;
import com.b.a.q;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.base.ServiceHolder;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefUtils;
import pay.winner.cn.paylibrary.utils.TimeSpUtils;
import pay.winner.cn.paylibrary.utils.ParamUtils;

public class ServerRequest {
	/**
	 * A system property "evledex.server.HOST" (for example http://127.0.0.1:8080) points that host
	 * at another server, keeping the path; without it the URL stays as given.
	 */
	public static String url(String url) {
		int start = url.indexOf("://") + 3;
		int end = url.indexOf('/', start);
		String server = start < 3 || end < 0 ? null : System.getProperty("evledex.server." + url.substring(start, end));
		return server == null || server.length() == 0 ? url : server + url.substring(end);
	}

	/**
	 * 发送服务器请求
	 * @param requestCode
	 * @param context
	 * @param api
	 * @param params
	 * @param onResponseListener
	 */
	public static void sendRequest(int requestCode, Context context, String api, JSONObject params, c onResponseListener){
		// Fields are added to the caller's JSONObject in place. time is the local clock plus the
		// stored server offset, so an offset of 5000 turns a local 1000000 into 1005000.
		try {
			// 构建参数
			params.put("time", System.currentTimeMillis()+TimeSpUtils.getLong(context, "time"));
			params.put("channelId",PaySDK.channelId);
			params.put("appId", PaySDK.gameId);
			// Sign is put last so the signature covers every other field but itself.
			params.put("sign", ParamUtils.sign(context, params.toString()));
			// checkTime sits at the host root, and every other api is under serverAPI/.
			String url = url("https://api.example/"+(api.equals("checkTime")?"":"serverAPI/")+api);
			d httpRequest = k.a(url, q.POST);
			httpRequest.d(params.toString());
			httpRequest.a("token", PrefUtils.getString(context, "token"));
			ServiceHolder.getRequestManager().add(requestCode, httpRequest, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 发送签名服务器请求
	 * @param requestCode
	 * @param context
	 * @param api
	 * @param params
	 * @param signParams
	 * @param onResponseListener
	 */
	public static void sendSignedRequest(int requestCode, Context context, String api, JSONObject params, String signParams, c onResponseListener){
		try {
			// 构建参数
			long time = System.currentTimeMillis()+TimeSpUtils.getLong(context, "time");
			// Hashes signParams with time, channelId and appId appended in this order, not the
			// JSON body. time is read once so the hash and the body agree.
			String sign = ParamUtils.hash(signParams+"&time="+time+"&channelId="+PaySDK.channelId+"&appId="+PaySDK.gameId);
			params.put("time", time);
			params.put("appId", PaySDK.gameId);
			params.put("channelId",PaySDK.channelId);
			params.put("sign", sign);
			String url = url("https://api.example/"+(api.equals("checkTime")?"":"serverAPI/")+api);
			d httpRequest = k.a(url, q.POST);
			httpRequest.d(params.toString());
			httpRequest.a("token", PrefUtils.getString(context,"token"));
			ServiceHolder.getRequestManager().add(requestCode, httpRequest, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 发送用户服务器请求
	 * @param requestCode
	 * @param context
	 * @param api
	 * @param params
	 * @param onResponseListener
	 */
	public static void sendUserRequest(int requestCode, Context context, String api, JSONObject params, c onResponseListener){
		// dealTime uses the raw local clock with no server offset, and this method adds no ids and
		// no token header.
		try {
			// 构建参数
			params.put("dealTime", System.currentTimeMillis());
			params.put("sign", ParamUtils.sign(context, params.toString()));
			String url = url("https://account.example/"+api);
			d httpRequest = k.a(url, q.POST);
			httpRequest.d(params.toString());
			ServiceHolder.getRequestManager().add(requestCode, httpRequest, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
