/*
 * Keeps the currently selected tab in one static field shared across the app. It starts at 0,
 * which matches none of the six page constants until a tab is set.
 */
package cneb.app;

public class PageState {
	public final static int PAGE_STATE_INDEX = 1;	//可扩展更多tab页面
	public final static int PAGE_STATE_NEWS = 2;
	public final static int PAGE_STATE_YUJING = 3;
	public final static int PAGE_STATE_KEPU = 4;
	public final static int PAGE_STATE_SELFHELP = 5;
	public final static int PAGE_STATE_USER = 6;


	// 设置页面所属状态值
	public static int CURRENT_PAGE_STATE=0;
	public static void setCurrentPageState(int pageState) {
		CURRENT_PAGE_STATE = pageState;
	}
	
	public static int getCurrentPageState() {
		return CURRENT_PAGE_STATE;
	}
	

}
