/*
 * Turns raw server response text into entity lists or single strings with fastjson. List readers
 * take an array from a named key ("docs", "publishInfo" or "personalInfo"), write it back to text
 * and bind each element to an entity class. The result readers return the "result" string, and
 * getCityId returns "id" inside "mc". Most methods catch every exception and return null instead,
 * so callers must check for null.
 */
package cneb.app;

import cneb.app.module.entity.IndexEntity;
import cneb.app.module.entity.KePuEntity;
import cneb.app.module.entity.LoginEntity;
import cneb.app.module.entity.MessageEntity;
import cneb.app.module.entity.NewsEntity;
import cneb.app.module.entity.PinglunEntity;
import cneb.app.module.entity.UserInfoEntity;
import cneb.app.module.entity.YujingEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JsonAPI {
	/**
	 * Null or empty input returns null, and so does any parse error or a missing "docs" key,
	 * because toJSONString on the null array throws inside the try.
	 */
	public static List<IndexEntity> getIndexData(String jsonData) {
		List<IndexEntity> list = null;
		if (jsonData != null && !"".equals(jsonData)) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				JSONArray array = obj.getJSONArray("docs");
				// The array is turned back into text so that one parseArray call can bind every
				// element to the entity class.
				String jsondata = array.toJSONString();
				list = JSON.parseArray(jsondata, IndexEntity.class);
			} catch (Exception e) {
			}
		}
		return list;
	}

	public static List<NewsEntity> getNewsData(String jsonData) {
		List<NewsEntity> list = null;
		if (jsonData != null && !"".equals(jsonData)) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				JSONArray array = obj.getJSONArray("docs");
				String jsondata = array.toJSONString();
				list = JSON.parseArray(jsondata, NewsEntity.class);
			} catch (Exception e) {
			}
		}
		return list;
	}

	public static List<KePuEntity> getKepuData(String jsonData) {
		List<KePuEntity> list = null;
		if (jsonData != null && !"".equals(jsonData)) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				JSONArray array = obj.getJSONArray("docs");
				String jsondata = array.toJSONString();
				list = JSON.parseArray(jsondata, KePuEntity.class);
			} catch (Exception e) {
			}
		}
		return list;
	}

	public static List<YujingEntity> getYujingData(String jsonData) {
		List<YujingEntity> list = null;
		if (jsonData != null && !"".equals(jsonData)) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				JSONArray array = obj.getJSONArray("docs");
				String jsondata = array.toJSONString();
				list = JSON.parseArray(jsondata, YujingEntity.class);
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * Has no try/catch, so a fastjson parse exception reaches the caller instead of becoming null.
	 * Only null input short-circuits.
	 */
	public static LoginEntity getLoginData(String jsonData) {
		LoginEntity entity = null;
		if (jsonData != null) {
			entity = JSON.parseObject(jsonData, LoginEntity.class);
		}
		return entity;
	}

	public static String getRegistData(String jsonData) {
		String str = null;
		if (jsonData != null) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				str = obj.getString("result");
			} catch (Exception e) {
			}
		}
		return str;
	}

	/**
	 * Checks only for null, not for an empty string; any failure is caught and gives null.
	 */
	public static List<PinglunEntity> getPinglunListData(String jsonData) {
		List<PinglunEntity> list = null;
		if (jsonData != null) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				JSONArray array = obj.getJSONArray("docs");
				String jsondata = array.toJSONString();
				list = JSON.parseArray(jsondata, PinglunEntity.class);
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * Reads the "publishInfo" array instead of "docs".
	 */
	public static List<MessageEntity> getHelpData(String jsonData) {
		List<MessageEntity> list = null;
		if (jsonData != null) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				JSONArray array = obj.getJSONArray("publishInfo");
				String jsondata = array.toJSONString();
				list = JSON.parseArray(jsondata, MessageEntity.class);
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * Reads the "personalInfo" array.
	 */
	public static List<UserInfoEntity> getUserInfoData(String jsonData) {
		List<UserInfoEntity> list = null;
		if (jsonData != null) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				JSONArray array = obj.getJSONArray("personalInfo");
				String jsondata = array.toJSONString();
				list = JSON.parseArray(jsondata, UserInfoEntity.class);
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * Works like getRegistData but has no exception handling, so a parse failure reaches the
	 * caller.
	 */
	public static String getChangeInfoData(String jsonData) {
		String str = null;
		if (jsonData != null) {
			JSONObject obj = JSON.parseObject(jsonData);
			str = obj.getString("result");
		}
		return str;
	}

	public static String getLiuyanData(String jsonData) {
		String str = null;
		if (jsonData != null) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				str = obj.getString("result");
			} catch (Exception e) {
			}
		}
		return str;
	}

	/**
	 * Returns the "id" string of the nested "mc" object; a missing "mc" throws inside the try and
	 * yields null.
	 */
	public static String getCityId(String jsonData) {
		String str = null;
		if (jsonData != null) {
			try {
				JSONObject obj = JSON.parseObject(jsonData);
				JSONObject mc = obj.getJSONObject("mc");
				str = mc.getString("id");
			} catch (Exception e) {
			}
		}
		return str;
	}
}
