/*
 * Record of one event whose five values are fixed by the constructor. There are no setters, so a
 * changed event means building a new object.
 */
package cc.pelnotra.androidapp.beans;

/**
 * 活动：标题、活动页地址、图标地址、id，以及是否需要登录（needLogin 为 1 时需要）。
 */
public class Event {
	private String title;
	private String url;
	private String icon;
	private String id;
	private int needLogin;

	public Event(String title, String url, String icon, String id, int needLogin) {
		this.title = title;
		this.url = url;
		this.icon = icon;
		this.id = id;
		this.needLogin = needLogin;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public int getNeedLogin() {
		return needLogin;
	}
}
