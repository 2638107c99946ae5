/*
 * Runnable that performs one Task's request off the calling thread, converts the reply through
 * NetUtil into the Task's type and posts the Task back to its callback through TaskService's
 * handler. When the device reports no network, or the request yields null, it substitutes an error
 * object so the callback still gets a result.
 */
package cneb.app.net;

import cneb.app.R;
import cneb.app.view.base.BaseApplication;

import com.google.gson.Gson;

import java.util.HashMap;

public class RequestTask implements Runnable {
	/**
	 * Built once at class load, so BaseApplication's instance must already exist when this class
	 * is first used.
	 */
	private static final String MSG_404 = "{errcode:404, errmsg:'"
			+ BaseApplication.getInstance().getString(R.string.unwork_checked)
			+ "'}";
	private static final Gson sGson = new Gson();
	private Task taskInfo;
	private Object mData;

	public RequestTask(Task task) {
		taskInfo = task;
	}

	@Override
	public void run() {
		boolean isNetwork = NetUtil.hasNetwork(BaseApplication
				.getInstance());
		if (isNetwork) {
			switch (taskInfo.mMethod) {
			case GET:
				mData = NetUtil.getForObject(taskInfo.mUrl,
						addGlobalParams(taskInfo.mParams), taskInfo.mType);
				break;
			case POST:
				mData = NetUtil.postForObject(taskInfo.mUrl,
						addGlobalParams(taskInfo.mParams), taskInfo.mType);
				break;
			case PUT:
				mData = NetUtil.putForObject(taskInfo.mUrl,
						addGlobalParams(taskInfo.mParams), taskInfo.mType);
				break;
			case DELETE:
				mData = NetUtil.deleteForObject(taskInfo.mUrl,
						addGlobalParams(taskInfo.mParams), taskInfo.mType);
				break;
			case POSTONLY:
				mData = NetUtil.postForObject(taskInfo.mUrl,
						addGlobalParams(taskInfo.mParams), taskInfo.mType);
				break;
			case DOMAIN2:
				mData = NetUtil.postForObject(taskInfo.mUrl,
						addGlobalParams(taskInfo.mParams), taskInfo.mType);
				break;

			default:
				break;
			}
			// Null here covers both a failed request and a body that parsed to null, and both get
			// the unknown-error object.
			if (mData == null) {
				mData = sGson.fromJson("{errcode:404, ret:0, errmsg:'"
						+ BaseApplication.getInstance().getString(
								R.string.unknown_error) + "'}", taskInfo.mType);
			}
		} else {
			// With no type the raw error JSON string is stored, matching NetUtil returning
			// unparsed text when the type is null.
			if (taskInfo.mType == null) {
				mData = MSG_404;
			} else {
				mData = sGson.fromJson(MSG_404, taskInfo.mType);
			}
		}

		taskInfo.mResult = mData;
		// mResult is set even for a cancelled callback, but afterReq then never runs.
		if (!taskInfo.mCallback.isCanceld()) {
			TaskService.mHandler.post(new Runnable() {
				@Override
				public void run() {
					taskInfo.mCallback.afterReq(taskInfo);
				}

			});
		}
	}

	/**
	 * Returns the same map unchanged; every verb passes its params through here before sending.
	 */
	public static HashMap<String, String> addGlobalParams(
			HashMap<String, String> mParams) {
		return mParams;
	}
}
