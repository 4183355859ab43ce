/*
 * Runs a registration screen that takes an 11-character phone number, asks RegisterModel to send a
 * verification code, and then submits a 4-character code. RegisterModel's replies arrive as
 * ModelUpdateEvent on the main thread and are routed by mode to the fetch handler or the verify
 * handler. A successful fetch starts a 60-second countdown in mCountDownHandler, which keeps the
 * phone button unclickable until it reaches zero. A failed fetch cancels the countdown and
 * re-enables the button. A successful verify swaps in FeekbackFragment using the transaction
 * opened in onCreateView.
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

public class HomepagerRegisterFragment extends BackHandledFragment implements
		View.OnClickListener {
	private Activity context;
	private EditText mPhoneNumberTextEditor, mFetchCodeTextEditor;
	private Button mPhoneNumberSubmitButton, fetchCodeSubmitButton;
	private RegisterModel mRegisterModel;
	/**
	 * Sampled only in onResume, so a connectivity change while the screen stays visible is not
	 * seen until the next resume.
	 */
	private boolean networkAvailable;
	private View registerLayout;
	/**
	 * Begun once in onCreateView and committed only when verification succeeds.
	 */
	private FragmentTransaction ft;
	private FrameLayout register_activity_layout;

	/** 发送验证码时的倒计时，单位为秒 */
	private final int RESEND_FETCH_CODE_DELAY = 60;

	/**
	 * Marks a failed fetch and must differ from FETCH_CODE_COUNTDOWN_MSG (0), because the handler
	 * tells the two apart by what.
	 */
	private final int AGAIN_GET = 100;
	private static final int FETCH_CODE_COUNTDOWN_MSG = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		registerLayout = inflater.inflate(R.layout.user_register_layout,
				container,false);
		context = getActivity();
		ft = getFragmentManager().beginTransaction();
		mPhoneNumberTextEditor = (EditText) registerLayout
				.findViewById(R.id.et_user_phone_editor);
		Util.autoRemoveContentOnFocus(mPhoneNumberTextEditor);
		mPhoneNumberSubmitButton = (Button) registerLayout
				.findViewById(R.id.bt_user_phone_submit);
		mPhoneNumberSubmitButton.setOnClickListener(this);
		fetchCodeSubmitButton = (Button) registerLayout
				.findViewById(R.id.bt_user_fetch_submit);
		fetchCodeSubmitButton.setOnClickListener(this);
		mFetchCodeTextEditor = (EditText) registerLayout
				.findViewById(R.id.et_user_fetch_editor);
		Util.autoRemoveContentOnFocus(mFetchCodeTextEditor);
		mRegisterModel = new RegisterModel(context);
	
		ImageView iv_topbar_left_back = (ImageView) registerLayout.findViewById(R.id.iv_topbar_left_back);
		iv_topbar_left_back.setOnClickListener(this);
		register_activity_layout = (FrameLayout) registerLayout.findViewById(R.id.activity_layout);
		TextView back_title=(TextView)registerLayout.findViewById(R.id.back_title);
		back_title.setOnClickListener(this);
		
		return registerLayout;
	}

	@Override
	public void onResume() {
		mPhoneNumberTextEditor.clearFocus();
		mFetchCodeTextEditor.clearFocus();
		super.onResume();
		// Paired with the unregister in onPause, so replies that arrive while the screen is paused
		// are not delivered here.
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
			getFragmentManager().popBackStack();
			break;
		case R.id.bt_user_phone_submit:
			String number = mPhoneNumberTextEditor.getText().toString();
			if (networkAvailable) {
				// Only the length is checked: exactly 11 characters pass, and 10 or 12 show the
				// toast.
				if (number.length() == 11) {
					// Focus moves to the code field before the request, so the user can type the
					// code next.
					mFetchCodeTextEditor.requestFocus();
					mRegisterModel.sendPhoneNumber(number);
				} else {
					MToast.show(context, "亲！您输入的号码不够11位哦！");
				}
			} else {
				MToast.show(context, "网络不可用，请检查您的网络设置。");
			}
			break;
		case R.id.bt_user_fetch_submit:
			String fetch = mFetchCodeTextEditor.getText().toString();
			// Exactly 4 characters are required, and unlike the phone path this one does not check
			// networkAvailable.
			if (fetch.length() == 4) {
				mRegisterModel.sendFetchCode(fetch);
			} else {
				MToast.show(context, "亲！您的验证码少了几位哦！");
			}
			break;
		default:
			break;
		}
	}

	/* event bus related */
	public void onEventMainThread(ModelUpdateEvent event) {
		switch (event.currentMode) {
		case ModelUpdateEvent.FETCH:
			handleFetchCodeResponse(event.status);
			break;
		case ModelUpdateEvent.VERIFY:
			handleVerifyResponse(event);
			break;
		default:
			break;
		}
	}

	private void handleVerifyResponse(ModelUpdateEvent event) {
		switch (event.status) {
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			// Error code 1 asks the user to fetch a new code; any other code shows the
			// wrong-or-expired message.
			if (event.errorCode == 1) {
				MToast.show(context, "请重新获取验证码");
			} else {
				MToast.show(context, "您输入的验证码不正确或已超时，请核对后再次提交");
			}
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			MToast.show(context, "验证成功");
			CloseKeyBroad();
			FeekbackFragment feedbackFragment = new FeekbackFragment();
			// Replaces whatever occupies R.id.register_layout with the feedback screen.
			ft.replace(R.id.register_layout, feedbackFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.commit();
			break;
		default:
			break;
		}
	}

	private void handleFetchCodeResponse(int status) {
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			// Pending countdown ticks are removed first; otherwise a later tick would overwrite
			// the retry text that AGAIN_GET sets.
			mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
			mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
			Message failMessage = new Message();
			failMessage.what = AGAIN_GET;
			mCountDownHandler.sendMessage(failMessage);
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			MToast.show(context, "发送成功，请稍后");
			Message newMessage = new Message();
			newMessage.what = FETCH_CODE_COUNTDOWN_MSG;
			newMessage.arg1 = RESEND_FETCH_CODE_DELAY;
			// A countdown already running from an earlier reply gives way to this one.
			mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
			mCountDownHandler.sendMessage(newMessage);
			mPhoneNumberSubmitButton.setClickable(false);
			// The button shows 60 at once. The handler then shows 60, 59, and so on down to 1, one
			// per second, and restores the label when it reaches 0, about 60 seconds later.
			mPhoneNumberSubmitButton.setText(RESEND_FETCH_CODE_DELAY + "秒");
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// The fragment removes itself in a separate transaction; commitAllowingStateLoss does not
		// throw if the activity state is already saved.
		FragmentTransaction tra = getFragmentManager().beginTransaction();
		tra.remove(this);
		tra.commitAllowingStateLoss();
		super.onDestroyView();
	}
	
	/**
	 * Set on the first back press and never cleared, so only that press is consumed here; later
	 * presses return false to the host.
	 */
	private boolean hadIntercept;

	@Override
	public boolean onBackPressed() {
		if (hadIntercept) {
			return false;
		}else{
			getFragmentManager().popBackStack();
			hadIntercept = true;
			return true;
		}
	}

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the fragment;
	 * because it updates views, that must be the main thread.
	 */
	private Handler mCountDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Message newMessage;
			switch (msg.what) {
			case FETCH_CODE_COUNTDOWN_MSG:
				int sec = msg.arg1;
				// Each tick posts exactly one successor with arg1 one lower, so only
				// removeMessages can cut a chain short.
				if (sec != 0) {
					mPhoneNumberSubmitButton.setText(sec + "秒");
					newMessage = new Message();
					newMessage.what = FETCH_CODE_COUNTDOWN_MSG;
					newMessage.arg1 = sec - 1;
					sendMessageDelayed(newMessage, 1000);
				} else {
					mPhoneNumberSubmitButton.setClickable(true);
					mPhoneNumberSubmitButton.setText("获取验证码");
				}
				break;
			case AGAIN_GET:
				mPhoneNumberSubmitButton.setClickable(true);
				mPhoneNumberSubmitButton.setText("重新获取");
				MToast.show(context, "验证码获取失败，请重新获取");
				break;
			default:
				break;
			}
		}
	};
	
	private void CloseKeyBroad()
    {
    	//隐藏软键盘  
    	View view = getActivity().getWindow().peekDecorView();
         // peekDecorView returns null when the window has no decor view yet, and then there is no
         // keyboard to hide.
         if (view != null)
             {
               InputMethodManager inputmanger = (InputMethodManager)
            		   getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
               inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
    }
}
