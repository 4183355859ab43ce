/*
 * Shows one promotion image that, when tapped, either asks for registration or opens a URL.
 * setEvent stores the URL, id, login requirement and a snapshot of the login state. onClick posts
 * GoToRegisterEvent if login is needed and the snapshot says logged out. Otherwise it posts an
 * OpenWebShellEvent with the stored values.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.Event;
import cc.pelnotra.androidapp.event.GoToRegisterEvent;
import cc.pelnotra.androidapp.event.OpenWebShellEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;

import com.android.volley.toolbox.NetworkImageView;

import de.greenrobot.event.EventBus;

public class EventsLayout extends LinearLayout implements View.OnClickListener {
	
	private NetworkImageView mImage;
	private String mURL;
	private boolean mNeedLogin;
	private String mID;
	private Context mContext;
	private boolean mIsLogin;
	
	public EventsLayout(Context context) {
		this(context, null);
	}
	
	public EventsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EventsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * The image view is found only after inflation finishes, so showImage and setEvent need an
	 * inflated layout that contains iv_user_event.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImage = (NetworkImageView)findViewById(R.id.iv_user_event);
		setOnClickListener(this);
	}
	
	public void showImage(boolean show) {
		if (show) {
			mImage.setVisibility(VISIBLE);
		} else {
			mImage.setVisibility(GONE);
		}
	}

	public void setEvent(Event model, boolean isLogin) {
		// The login state is captured here; a later login changes nothing until setEvent runs
		// again.
		mIsLogin = isLogin;
		// Only a value of 1 requires login; any other value does not.
		mNeedLogin = model.getNeedLogin() == 1? true: false;
		mURL = model.getUrl();
		mID = model.getId();
		mImage.setImageUrl(model.getIcon(), HttpClientWrapper.getInstance().
				getVolleyImageLoader());
	}

	@Override
	public void onClick(View v) {
		if (mNeedLogin && !mIsLogin) {
			GoToRegisterEvent event = new GoToRegisterEvent();
			EventBus.getDefault().post(event);
		} else {
			OpenWebShellEvent event = new OpenWebShellEvent();
			event.url = mURL;
			event.needLogin = mNeedLogin;
			event.id = mID;
			EventBus.getDefault().post(event);
		}
	}

}
