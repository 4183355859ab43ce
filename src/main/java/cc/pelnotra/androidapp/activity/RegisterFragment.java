/*
 * Registers a phone number with an SMS code. The user enters an 11-digit number and RegisterModel
 * sends it. A FETCH reply then arrives as a ModelUpdateEvent on the main thread: success starts a
 * 60-second countdown that locks the request button, and an error unlocks it. The user then
 * submits the 4-digit code, and a VERIFY reply shows a toast; on success it also hides the
 * keyboard and returns to the mine tab. The fragment is subscribed to EventBus only between
 * onResume and onPause, and network availability is sampled once per resume.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.RegisterModel;
import cc.pelnotra.androidapp.utils.Util;
import cc.pelnotra.baseframe.util.MToast;
import cc.pelnotra.baseframe.util.NetworkUtil;

import de.greenrobot.event.EventBus;

public class RegisterFragment extends BackHandledFragment implements
		View.OnClickListener {
	private Activity context;
	private View registerLayout;
	private EditText mPhoneNumberTextEditor;
	private EditText mFetchCodeTextEditor;
	private Button mPhoneNumberSubmitButton;
	private RegisterModel mRegisterModel;
	private FrameLayout register_activity_layout;
	private FragmentTransaction ft;
	/**
	 * Sampled in onResume; the phone-number button checks this cached value rather than querying
	 * the network on every click.
	 */
	private boolean networkAvailable;
	/**
	 * Set by the first onBackPressed so that later back presses fall through to the caller.
	 */
	private boolean hadIntercept;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		registerLayout = inflater.inflate(R.layout.user_register_layout,
				container, false);
		context = this.getActivity();
		ft = getFragmentManager().beginTransaction();
		mPhoneNumberTextEditor = (EditText) registerLayout
				.findViewById(R.id.et_user_phone_editor);
		Util.autoRemoveContentOnFocus(mPhoneNumberTextEditor);
		mPhoneNumberSubmitButton = (Button) registerLayout
				.findViewById(R.id.bt_user_phone_submit);
		mPhoneNumberSubmitButton.setOnClickListener(this);
		Button fetchCodeSubmitButton = (Button) registerLayout
				.findViewById(R.id.bt_user_fetch_submit);
		fetchCodeSubmitButton.setOnClickListener(this);
		mFetchCodeTextEditor = (EditText) registerLayout
				.findViewById(R.id.et_user_fetch_editor);
		Util.autoRemoveContentOnFocus(mFetchCodeTextEditor);
		// Replies from this model come back as ModelUpdateEvent posts on EventBus, not as
		// callbacks.
		mRegisterModel = new RegisterModel(context);
		ImageView iv_topbar_left_back = (ImageView) registerLayout
				.findViewById(R.id.iv_topbar_left_back);
		iv_topbar_left_back.setOnClickListener(this);
		register_activity_layout = (FrameLayout) registerLayout
				.findViewById(R.id.activity_layout);
		TextView back_title = (TextView) registerLayout
				.findViewById(R.id.back_title);
		back_title.setOnClickListener(this);
		return registerLayout;
	}

	@Override
	public void onResume() {
		mPhoneNumberTextEditor.clearFocus();
		mFetchCodeTextEditor.clearFocus();
		super.onResume();
		// Paired with the unregister in onPause, so the onEventMainThread handler receives replies
		// only while the fragment is resumed.
		EventBus.getDefault().register(this);
		networkAvailable = NetworkUtil.isNetworkAvailable(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topbar_left_back:
		case R.id.back_title:
			CloseKeyBroad();
			returnToMineTab();
			break;
		case R.id.bt_user_phone_submit:
			String number = mPhoneNumberTextEditor.getText().toString();
			if (networkAvailable) {
				// Only the length is checked: a 10-digit entry gets the too-short toast and
				// nothing is sent. On 11 digits, focus moves to the code field before the request
				// goes out.
				if (number.length() == 11) {
					mFetchCodeTextEditor.requestFocus();
					mRegisterModel.sendPhoneNumber(number);
				} else
					MToast.show(this.context, "亲！您输入的号码不够11位哦！");
			} else {
				MToast.show(this.context, "网络不可用，请检查您的网络设置。");
			}
			break;
		case R.id.bt_user_fetch_submit:
			String fetch = mFetchCodeTextEditor.getText().toString();
			// Exactly four characters are required and nothing else about them is checked; this
			// branch does not look at networkAvailable.
			if (fetch.length() == 4) {
				mRegisterModel.sendFetchCode(fetch);
			} else {
				MToast.show(this.context, "亲！您的验证码少了几位哦！");
			}
			break;
		}
	}

	/**
	 * EventBus calls this on the main thread, so the UI is touched directly. FETCH replies drive
	 * the countdown, VERIFY replies the result, and other modes are ignored.
	 */
	public void onEventMainThread(ModelUpdateEvent event) {
		switch (event.currentMode) {
		case ModelUpdateEvent.FETCH:
			handleFetchCodeResponse(event.status);
			break;
		case ModelUpdateEvent.VERIFY:
			handleVerifyResponse(event);
			break;
		}
	}

	private void handleVerifyResponse(ModelUpdateEvent event) {
		switch (event.status) {
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			// An errorCode of 1 asks for a new code; any other error says the code is wrong or has
			// expired.
			if (event.errorCode == 1){
				MToast.show(this.context,"请重新获取验证码");
			}else  {
				MToast.show(this.context, "您输入的验证码不正确或已超时，请核对后再次提交");
		     	}
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			MToast.show(this.context, "验证成功");
			CloseKeyBroad();
			returnToMineTab();
			break;
		}
	}

	/**
	 * Seconds the request button stays locked after a successful send.
	 */
	private final int RESEND_FETCH_CODE_DELAY = 60;
	private static final int FETCH_CODE_COUNTDOWN_MSG = 0;
	// Counts down once per second on the submit button until the code may be requested again
	private Handler mCountDownHandler = new Handler() {
		// Each tick shows arg1 and posts a new message with arg1 - 1 one second later. Starting
		// from 60, the button reads 60秒 down to 1秒 and becomes clickable again when the 0 message
		// arrives, about 60 seconds later.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FETCH_CODE_COUNTDOWN_MSG:
				int sec = msg.arg1;
				if (sec == 0) {
					mPhoneNumberSubmitButton.setClickable(true);
					mPhoneNumberSubmitButton.setText("获取验证码"); // 获取验证码
				} else {
					mPhoneNumberSubmitButton.setText(sec + "秒");
					Message newMessage = new Message();
					newMessage.what = FETCH_CODE_COUNTDOWN_MSG;
					newMessage.arg1 = (sec - 1);
					sendMessageDelayed(newMessage, 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	private void handleFetchCodeResponse(int status) {
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			// Dropping pending ticks stops a running countdown from later relabelling the button
			// over this error state.
			mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
			mPhoneNumberSubmitButton.setClickable(true);
			mPhoneNumberSubmitButton.setText("重新获取");
			MToast.show(this.context, "验证码获取失败，请重新获取");
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			MToast.show(this.context, "发送成功，请稍后");
			Message newMessage = new Message();
			newMessage.what = FETCH_CODE_COUNTDOWN_MSG;
			newMessage.arg1 = RESEND_FETCH_CODE_DELAY;
			// A countdown already running from an earlier reply gives way to this one.
			mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
			mCountDownHandler.sendMessage(newMessage);
			// Only the tick carrying 0 or an error reply makes the button clickable again.
			mPhoneNumberSubmitButton.setClickable(false);
			mPhoneNumberSubmitButton.setText(RESEND_FETCH_CODE_DELAY + "秒");
			break;
		}
	}
	@Override
	public boolean onBackPressed() {
		// The first back press is consumed to return to a new mine tab. Later presses return false,
		// leaving handling to the caller.
		if(hadIntercept){
			return false;
		}else{
			returnToMineTab();
			hadIntercept = true;
			return true;
		}
	}
	// 重新选中"我的"页：NavigationActivity 去掉旧的个人中心和本页，新建一个 UserFragment。
	// 若把新的 UserFragment 放进旧的 user_activity_layout，旧的仍收 EventBus 事件，活动和分享会响应两次。
	private void returnToMineTab() {
		getActivity().findViewById(R.id.mine_layout).performClick();
	}

		private void CloseKeyBroad() {
			// If the window has no decor view yet, peekDecorView returns null and hiding is
			// skipped.
			View view = getActivity().getWindow().peekDecorView();
			if (view != null)
			{
				InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
}
