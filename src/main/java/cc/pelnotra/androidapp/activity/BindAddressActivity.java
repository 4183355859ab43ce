/*
 * Screen where a user enters a recipient name, an 11-character phone number, an address and a
 * 4-character SMS code, then binds the address. Button taps hand work to RegisterModel and
 * AddAddrModel. Their replies come back as ModelUpdateEvent on the main thread, and only while the
 * activity is registered with EventBus between onResume and onPause. Binding is a chain: verify
 * the code, then on success post the address, then on success close and open CheckoutActivity. A
 * self-rescheduling Handler drives the resend countdown on the code button.
 */
package cc.pelnotra.androidapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.AddAddrModel;
import cc.pelnotra.androidapp.model.RegisterModel;
import cc.pelnotra.androidapp.utils.Util;
import cc.pelnotra.baseframe.util.MToast;

import de.greenrobot.event.EventBus;

public class BindAddressActivity extends Activity implements View.OnClickListener {
	private final int RESEND_FETCH_CODE_DELAY = 60;// 重新获取验证码倒计时60秒
	private static final int FETCH_CODE_COUNTDOWN_MSG = 0;
	private EditText fill_addr_name;
	private Button btn_bangding, btn_verifycode;
	private EditText edt_location;
	private EditText edt_moblie;
	private EditText edt_verifycode;

	/**
	 * Filled from the form when bind is tapped and read later, when the verify reply arrives, so
	 * they outlive the click that set them.
	 */
	private String mNewName;
	private String mNewPhone;
	private String mNewAddr;
	private RelativeLayout activity_layout;
	private AddAddrModel mAddAddrModel;
	private RegisterModel mRegisterModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws if window features are requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

		setContentView(R.layout.activity_bind_address);
		init();

		mRegisterModel = new RegisterModel(this);
		mAddAddrModel = new AddAddrModel(this);
	}

	public void init() {
		ImageView iv_topbar_left_back = (ImageView) findViewById(R.id.iv_topbar_left_back);

		iv_topbar_left_back.setOnClickListener(this);

		fill_addr_name = (EditText) findViewById(R.id.fill_addr_name);
		Util.autoRemoveContentOnFocus(fill_addr_name);
		edt_moblie = (EditText) findViewById(R.id.edt_moblie);
		Util.autoRemoveContentOnFocus(edt_moblie);
		edt_verifycode = (EditText) findViewById(R.id.edt_verifycode);
		Util.autoRemoveContentOnFocus(edt_verifycode);

		edt_location = (EditText) findViewById(R.id.edt_location);
		Util.autoRemoveContentOnFocus(edt_location);
		btn_verifycode = (Button) findViewById(R.id.btn_verifycode);
		btn_bangding = (Button) findViewById(R.id.btn_bangding);
		btn_verifycode.setOnClickListener(this);
		btn_bangding.setOnClickListener(this);

		activity_layout = (RelativeLayout) findViewById(R.id.activity_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the unregister in onPause, so replies posted while the screen is paused are
		// not delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued countdown tick so the handler does not update the button after the
		// activity is gone.
		mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_topbar_left_back:
			finish();
			break;
		case R.id.btn_verifycode:
			String number = edt_moblie.getText().toString();
			// Only the length is checked, so a 10-character entry is rejected and any 11-character
			// text is sent.
			if (number.length() == 11) {
				mRegisterModel.sendPhoneNumber(number);
			} else {
				MToast.show(this, "亲！您输入的号码不够11位哦！");
			}
			break;
		case R.id.btn_bangding:

			mNewName = fill_addr_name.getText().toString();
			mNewPhone = edt_moblie.getText().toString();
			mNewAddr = edt_location.getText().toString();
			String fetch = edt_verifycode.getText().toString();
			
			// Checks run in the order name, phone, address, code, and only the first failure is
			// reported; the code is sent for verification only when all of them pass.
			if (TextUtils.isEmpty(mNewName)) {
				MToast.show(this, "请填写收货人姓名");
			} else if (mNewPhone.length() != 11) {
				MToast.show(this, "请输入11位手机号");
			} else if (TextUtils.isEmpty(mNewAddr)) {
				MToast.show(this, "请填写收货地址");
			} else if (fetch.length() == 4) {
				// Nothing is saved yet; the address is posted only after a VERIFY success event
				// comes back.
				mRegisterModel.sendFetchCode(fetch);
			} else {
				MToast.show(this, "亲！您的验证码少了几位哦！");
			}

			break;
		default:
			break;
		}
	}

	public void onEventMainThread(ModelUpdateEvent event) {
		// Events with any other mode fall to default and are ignored.
		switch (event.currentMode) {

		case ModelUpdateEvent.FETCH:
			handleFetchCodeResponse(event.status);
			break;
		case ModelUpdateEvent.VERIFY:
			handleVerifyResponse(event);
			break;
		case ModelUpdateEvent.ADD_ADDR:
			handleAddAddressEvent(event);
			break;
			
		default:
			break;
		}

	}

	private void handleAddAddressEvent(ModelUpdateEvent event) {
		switch (event.status) {
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			MToast.show(this, "服务器繁忙，请稍后再试");
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			// finish() only marks this screen for closing, so startActivity still runs, and going
			// back from checkout will not return here.
			finish();
			Intent intent = new Intent();
			intent.setClass(this, CheckoutActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

	private void handleFetchCodeResponse(int status) {
		// Statuses other than these two are ignored, leaving the button as it was.
		switch (status) {
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			// 如果上次发送验证码得时候出错了，就不需要再等待了
			mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
			btn_verifycode.setClickable(true);
			btn_verifycode.setText("重新获取");
			MToast.show(this, "验证码获取失败，请重新获取");
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			// Starts the countdown at 60; the label is also set here so it changes at once, before
			// the handler's first tick sets the same text.
			Message newMessage = new Message();
			newMessage.what = FETCH_CODE_COUNTDOWN_MSG;
			newMessage.arg1 = RESEND_FETCH_CODE_DELAY;
			// A countdown already running from an earlier reply gives way to this one.
			mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
			mCountDownHandler.sendMessage(newMessage);
			btn_verifycode.setClickable(false);
			btn_verifycode.setText(RESEND_FETCH_CODE_DELAY + "秒");
			break;
		}
	}

	private void handleVerifyResponse(ModelUpdateEvent event) {
		switch (event.status) {
		case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
			// Error code 1 gets the prompt to request a code first; any other code gets the
			// wrong-or-expired message.
			if (event.errorCode == 1) {
				MToast.show(this, "请先输入手机号码获取验证码");
			} else {
				MToast.show(this, "您输入的验证码不正确或已超时，请核对后再次提交");
			}
			break;
		case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
			MToast.show(this, "验证成功");
			// Uid and token are read from the register model only after verification succeeds; two
			// arguments of postNewAddress are passed as empty strings.
			String uid = mRegisterModel.getUid();
			String token = mRegisterModel.getToken();
			
			// The values checked when bind was tapped are the ones posted.
			mAddAddrModel.postNewAddress(uid, token, mNewName, mNewPhone, "", "", mNewAddr);
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mCountDownHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case FETCH_CODE_COUNTDOWN_MSG:
				int sec = msg.arg1;
				// Reaching 0 ends the chain: no further message is posted, and the button is
				// enabled with its first label.
				if (sec == 0) {
					btn_verifycode.setClickable(true);
					btn_verifycode.setText("获取验证码");
				} else {
					btn_verifycode.setText(sec + "秒");
					// Each tick posts the next one a second later with arg1 one lower, so 60 shows
					// "60秒", 59 follows after 1000 ms, and so on down to 0, about 60 seconds in
					// all.
					Message newMessage = new Message();
					newMessage.what = FETCH_CODE_COUNTDOWN_MSG;
					newMessage.arg1 = sec - 1;
					sendMessageDelayed(newMessage, 1000);
				}
				break;
			default:
				break;
			}
		};
	};
}
