/*
 * Lazily created singleton that builds Task objects for two server endpoints. It hands each Task
 * to either a multipart UplodFile upload or the TaskService queue. Replies are parsed into
 * UploadPhotoInfo or User, depending on the call.
 */
package cneb.app.net;

import android.content.Context;

import cneb.app.module.entity.UploadPhotoInfo;
import cneb.app.module.entity.User;
import cneb.app.view.base.BaseApplication;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class NetWorkManager {
	private static NetWorkManager netWork;

	private NetWorkManager() {

	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NetWorkManager getInstance(Context mContext) {
		if (netWork == null) {
			netWork = new NetWorkManager();
		}
		return netWork;
	}

	
	/**
	 * 上传一张图片
	 * @param callback
	 * @param filePath
	 */
	public void uploadPhoto(RequestCallback callback, String filePath) {		
		Type type = new TypeToken<UploadPhotoInfo>() {}.getType(); // 指定解析type	
		String url = "http://uc.cneb.gov.cn:8080/UploadPhotoServlet";	
		HashMap<String, String> paramsMap = new HashMap<String, String>();	
		// filePath is also passed as UplodFile's fileKey, so the multipart part is named by the
		// full path, not by the file's bare name.
		Task task = new Task(32, url, filePath, paramsMap,
				callback, type);		
		UplodFile uplodFile = new UplodFile(task, filePath);
		uplodFile.execute();
	}

	// 上传SOS信息到服务器
	public void uploadSosInfo(RequestCallback callback, String filePath,
			String infoDesc, double longitude, double latitude,
			String usetinfo, String userAddress, String city, String province) {
		Type type = new TypeToken<User>() {
		}.getType(); // 指定解析type
		String url = "http://uc.cneb.gov.cn:8080/GetUploadFileServlet";
		
		final HashMap<String, String> paramsMap = new HashMap<String, String>();
		
		paramsMap.put("infoDesc", infoDesc);
		paramsMap.put("longitude", String.valueOf(longitude));
		paramsMap.put("latitude", String.valueOf(latitude));
		paramsMap.put("userAddress", userAddress);
		paramsMap.put("userinfo", usetinfo);
		paramsMap.put("city", city);
		paramsMap.put("province", province);
		paramsMap.put("type", String.valueOf(2));
		
		BaseApplication application = BaseApplication.getInstance();
		// user_id is sent only for a logged-in user and is left out of the map otherwise.
		if (application.isLogin()) {
			String uid = application.getUserId_2();
			paramsMap.put("user_id", uid);
		}
		
		// The recorded voice goes with the form when there is one, as uploadPhoto sends its file.
		if (filePath != null && new File(filePath).exists()) {
			Task task = new Task(30, url, filePath, paramsMap, callback, type);
			new UplodFile(task, filePath).execute();
			// Stops the same form from also being queued as a plain POST below.
			return;
		}
		// Without an existing file, the same fields go as a form POST through the TaskService
		// queue and reach the callback through RequestTask.
		Task task = new Task(30, url, paramsMap,
				callback, type, NetUtil.HttpMethod.POST);
		TaskService.addTask(task);

	}
}
