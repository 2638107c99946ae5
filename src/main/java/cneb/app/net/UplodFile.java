/*
 * AsyncTask that sends a Task's file and its string parameters as one multipart POST and passes
 * the reply to the Task's callback. doInBackground builds the body, runs it on a newly created
 * client and returns the body text only on status 200, else null. onPostExecute parses that text
 * into the Task's type when one is set and always calls afterReq, with a null or empty result on
 * failure.
 */
package cneb.app.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class UplodFile extends AsyncTask<Void, Void, String> {
	private static final String TAG = UplodFile.class.getSimpleName();
	private Task taskInfo;
	private String fileKey;

	/**
	 * fileKey names the file's form part; null means the file's own name is used.
	 */
	public UplodFile(Task task, String fileKey) {
		this.taskInfo = task;
		this.fileKey = fileKey;
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, " dialog : ");
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpPost httpPost = new HttpPost(taskInfo.mUrl);

			MultipartEntity multipartContent = new MultipartEntity();
			// The entity is attached before its parts exist; this works because parts added later
			// go into the same object.
			httpPost.setEntity(multipartContent);

			File file = new File(taskInfo.filePath);
			// Fallback name, e.g. "/sdcard/a.jpg" gives the part name "a.jpg".
			if (fileKey == null) {
				fileKey = file.getName();
			}
			FileBody pic = new FileBody(file);
			Log.d(TAG, " file : " + file.getAbsolutePath() + " rul = " + taskInfo.mUrl);

			multipartContent.addPart(fileKey, pic);


			Map<String, String> paramsMap = taskInfo.mParams;
			if (paramsMap != null) {

				Iterator<Entry<String, String>> it = paramsMap.entrySet()
						.iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					String value = entry.getValue();
					// Null values are sent as the text "null", the same rule NetUtil.request
					// applies.
					if (value != null) {

						StringBody userToken = new StringBody(
								value, Charset.forName("UTF-8"));
						multipartContent.addPart(entry.getKey(), userToken);
						Log.d("UploadFile", "key " + entry.getKey() + " value : " + value);
					} else {
						StringBody userToken = new StringBody(
								"null", Charset.forName("UTF-8"));
						multipartContent.addPart(entry.getKey(), userToken);
					}

				}

			}

			// end post part

			HttpClient httpClient = CustomHttpclient.createCustomHttpClient();

			// Uses a freshly created client rather than the shared one NetUtil.request uses.
			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {

				HttpEntity resEntity = response.getEntity();
				// Without a charset argument, EntityUtils uses the response's declared charset, or
				// ISO-8859-1 when none is given, unlike NetUtil's forced UTF-8.
				String result = EntityUtils.toString(resEntity);
				Log.d(TAG, " response : " + result);

				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		Log.d(TAG, " dialog : stop");

		// An empty string is stored raw without parsing, and unlike RequestTask, no cancel check
		// is made before afterReq.
		if (!TextUtils.isEmpty(result)) {
			if (taskInfo.mType != null) {
				taskInfo.mResult = NetUtil.StringToType(result, taskInfo.mType);
			} else {
				taskInfo.mResult = result;
			}
			taskInfo.mCallback.afterReq(taskInfo);

		} else {
			taskInfo.mResult = result;
			taskInfo.mCallback.afterReq(taskInfo);

		}
	}
}
