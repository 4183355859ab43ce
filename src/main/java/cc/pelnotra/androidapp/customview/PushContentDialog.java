/*
 * Shows a dialog with a title, some text and a confirm button, reusing one shared instance per
 * context. getInstance stores the texts and the listener, and the overridden setContentView writes
 * them into the views. The texts therefore appear only when setContentView is called after
 * getInstance.
 */
package cc.pelnotra.androidapp.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;

/**
 * 推送消息和反馈结果的对话框：标题、内容和一个确定按钮。调用方在 show 之前
 * setContentView(R.layout.push_dialog)，设置布局时把标题、内容和确定按钮的监听填进去。
 */
public class PushContentDialog extends Dialog {

	/**
	 * Shared across all callers and held between calls. The dialog, and so its context, stays
	 * referenced until a different context replaces it.
	 */
	private static PushContentDialog instance;

	private final Context mOwner;
	private View.OnClickListener mConfirmListener;
	private String mTitle;
	private String mContent;

	public PushContentDialog(Context context, View.OnClickListener confirmListener, String title, String content) {
		super(context);
		// The window feature has to be requested before any content is set, which is why it is
		// done in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mOwner = context;
		mConfirmListener = confirmListener;
		mTitle = title;
		mContent = content;
	}

	/**
	 * 同一个 context 复用同一个对话框，只换上新的标题、内容和监听；换了 context 就新建。
	 */
	public static PushContentDialog getInstance(Context context, View.OnClickListener confirmListener,
			String title, String content) {
		// Contexts are compared by reference, so the same activity object gets the same dialog
		// back.
		if (instance == null || instance.mOwner != context) {
			instance = new PushContentDialog(context, confirmListener, title, content);
		} else {
			// New values only reach the screen the next time setContentView runs.
			instance.mConfirmListener = confirmListener;
			instance.mTitle = title;
			instance.mContent = content;
		}
		return instance;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		TextView contentText = (TextView) findViewById(R.id.push_contnet);
		// All three ids must be in the layout passed in; otherwise the lookup returns null and the
		// lines below throw.
		View confirm = findViewById(R.id.Promot_comfirm);
		titleText.setText(mTitle);
		contentText.setText(mContent);
		confirm.setOnClickListener(mConfirmListener);
	}
}
