/*
 * Holds the server addresses the app requests, all on one host and port, with the trailing Chinese
 * comments naming the screen each serves. Several constants are prefixes that callers complete by
 * appending query text. List feeds fix the page size at ten through the rows parameter.
 */
package cneb.app;

public class InterfaceURL {

	public static final String YUJING_URL = "http://uc.alerts.example:8080/getWarningMessages?rows=10"; // 预警资讯

	public static final String NATIONAL_NEWS = "http://uc.alerts.example:8080/getBreakingNews?pagetype=0&rows=10"; // 国内滚动新闻列表
	public static final String FOREIGN_NEWS = "http://uc.alerts.example:8080/getBreakingNews?pagetype=1&rows=10"; // 国外滚动新闻列表

	public static final String KEP_URL = "http://uc.alerts.example:8080/getKpInfo"; // 科普园

	public static final String LIUYAN_URL = "http://uc.alerts.example:8080/LiuYanServlet?pageid=ARTI1383742862199230&pagetype=1&phoneFlag=true"; // 帮助与求助

	/**
	 * Ends with an ampersand, so callers append more query parameters directly with no separator
	 * of their own.
	 */
	public static final String PINGLUN_URL = "http://uc.alerts.example:8080/GetLiuYansServlet?phoneFlag=true&start=0&rows=10&"; // 评论列表

	public static final String INDEX_URL = "http://uc.alerts.example:8080/getHomePageNew"; // 首页最新资讯
	public static final String LOGIN_URL = "http://uc.alerts.example:8080/appLogin?phonenew=true&"; // 登陆
	public static final String REGIST_URL = "http://uc.alerts.example:8080/appRegist?card=000000000000000000"; // 注册

	public static final String SOS_UPLOAD_URL = "http://uc.alerts.example:8080/GetUploadFileServlet"; // 用户上传文件

	/**
	 * Ends at the user_id parameter, so the caller must append the user's id; GET_INFO_URL works
	 * the same way.
	 */
	public static final String USER_PINGLUN_URL = "http://uc.alerts.example:8080/getWordsByNew?user_id=";// 我的评论

	public static final String GET_INFO_URL = "http://uc.alerts.example:8080/personalInfo?user_id="; // 获取个人信息
																									// (修改个人信息)
	public static final String MESSAGE_URL = "http://uc.alerts.example:8080/getPublishByUserid?user_id="; // 获取求助信息

	/**
	 * Same address as KEP_URL.
	 */
	public static final String KPINFO_URL = "http://uc.alerts.example:8080/getKpInfo"; // 科普园

	public static final String CHANGE_INFO_URL = "http://uc.alerts.example:8080/UpdateUserInfoServlet?"; // 更改个人信息

	public static final String UPLOAD_HEAD_URL = "http://uc.alerts.example:8080/UploadPhotoServlet"; // 头像上传

	public static final String CITY_CODE_URL = "http://uc.alerts.example:8080/GetJsonServlet"; // 城市编码
}
