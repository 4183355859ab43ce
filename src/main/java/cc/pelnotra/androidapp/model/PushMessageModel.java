package cc.pelnotra.androidapp.model;

/**
 * Holds the last pushed message (title and content) for the home screen's push dialog. One shared
 * instance: the push receiver fills it, then posts PushMessageEvent 27.
 */
public class PushMessageModel extends SingletonModel {

	private String mTitle;
	private String mContent;

	public static PushMessageModel getInstance() {
		return (PushMessageModel) getInstance(PushMessageModel.class);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}
}
