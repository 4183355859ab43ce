/*
 * Lets the user enter a consignee's name, phone and address for the current city and area, saves
 * it through AddAddrModel and returns the outcome to the caller with setResult. When a uid and
 * token are both stored, the form is prefilled from intent extras and save posts only changed
 * data. Otherwise a verification-code row is shown: the user requests a code by phone through
 * RegisterModel, and save first checks the four-character code, whose success supplies the uid and
 * token for the address post. Model replies arrive as ModelUpdateEvents while the activity is
 * resumed, and a Handler runs the resend countdown on the code button.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.AddAddrModel;
import cc.pelnotra.androidapp.model.RegisterModel;
import cc.pelnotra.androidapp.utils.Util;
import cc.pelnotra.androidapp.utils.Constants;
import cc.pelnotra.baseframe.util.MToast;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

/**
 * Class Function: 填写新增收货地址
 */
public class FillAddressActivity extends Activity implements View.OnClickListener {

    /**
     * Used only on the unverified path, to request and check the code; after a successful check it
     * also supplies the uid and token.
     */
    private RegisterModel mRegisterModel;
    private Button mFetchCodeBtn;

    /**
     * Seconds the code button stays disabled after a code has been sent.
     */
    private final int RESEND_FETCH_CODE_DELAY = 60;
    private final static int FETCH_CODE_COUNTDOWN_MSG = 0;

    private View addresslayout;
    private EditText mFetchCodeEditor;
    private EditText mConsigneeNameEditor;
    private EditText mConsigneePhoneEditor;
    private EditText mConsigneeAddrEditor;
    /**
     * True only when both the uid and token preferences exist. It selects either the prefilled
     * edit path or the code-verification path for the whole life of the activity.
     */
    private boolean mIsRegister;
    private String mUid;
    private String mToken;
    private TextView mSaveButton;
    private AddAddrModel mAddAddrModel;
    /**
     * Field values captured when save is pressed; these are what a successful save hands back in
     * the result.
     */
    private String mNewName;
    private String mNewPhone;
    private String mNewAddr;

    /**
     * Values passed in through the intent on the registered path, and null otherwise; they are
     * used to tell whether anything changed.
     */
    private String mName;
    private String mPhone;
    private String mAddr;


    /**
     * Each message carries the remaining seconds in arg1 and re-posts itself with one less after
     * 1000 ms. Starting from 60, the button reads 60秒 at once, 59秒 a second later and 1秒 at 59 s;
     * at 60 s the message with 0 restores the button text and makes it clickable again.
     */
    private Handler mCountDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FETCH_CODE_COUNTDOWN_MSG:
                    int sec = msg.arg1;
                    if (sec != 0) {
                        mFetchCodeBtn.setText(String.valueOf(sec) + "秒");
                        Message newMessage = new Message();
                        newMessage.what = FETCH_CODE_COUNTDOWN_MSG;
                        newMessage.arg1 = sec - 1;
                        sendMessageDelayed(newMessage, 1000);
                    } else {
                        mFetchCodeBtn.setClickable(true);
                        mFetchCodeBtn.setText("获取验证码");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_addr_activity);
        addresslayout = findViewById(R.id.addresslayout);
        addresslayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = FillAddressActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) FillAddressActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        });



        // Both keys are required; a single stored key counts as not registered.
        if (SharePreferenceTools.isContains("preference_uid") &&
                SharePreferenceTools.isContains("preference_token")) {
            mIsRegister = true;
            mUid = SharePreferenceTools.getString("preference_uid");
            mToken = SharePreferenceTools.getString("preference_token");
        }

        ImageView backImage = (ImageView) findViewById(R.id.iv_topbar_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        TextView topBarTitle = (TextView) findViewById(R.id.tv_topbar_middle_detail);
        topBarTitle.setText("新建收货地址");
        topBarTitle.setVisibility(View.VISIBLE);

        TextView topBarSave = (TextView) findViewById(R.id.tv_topbar_right_save);
        topBarSave.setVisibility(View.VISIBLE);
        topBarSave.setOnClickListener(this);

        TextView cityName = (TextView) findViewById(R.id.fill_addr_city);
        cityName.setText(ApplicationManager.getInstance().getCityName());
        TextView areaName = (TextView) findViewById(R.id.fill_addr_area);
        areaName.setText(ApplicationManager.getInstance().getAreaName());

        mConsigneeNameEditor = (EditText) findViewById(R.id.fill_addr_name);
        mConsigneePhoneEditor = (EditText) findViewById(R.id.fill_addr_phone);
        mConsigneeAddrEditor = (EditText) findViewById(R.id.fill_addr_detail);

        // The code views are looked up only here, so mFetchCodeEditor and mFetchCodeBtn stay null
        // on the registered path.
        if (!mIsRegister) {
            mFetchCodeEditor = (EditText) findViewById(R.id.fill_addr_fetch_editor);
            mFetchCodeBtn = (Button) findViewById(R.id.fill_addr_fetch_code_submit_btn);
            mFetchCodeBtn.setOnClickListener(this);
            Util.autoRemoveContentOnFocus(mFetchCodeEditor);

            LinearLayout fetchCodeLayout = (LinearLayout) findViewById(R.id.ll_fill_addr_fetch_layout);
            fetchCodeLayout.setVisibility(View.VISIBLE);


            Util.autoRemoveContentOnFocus(mConsigneeNameEditor);
            Util.autoRemoveContentOnFocus(mConsigneePhoneEditor);
            Util.autoRemoveContentOnFocus(mConsigneeAddrEditor);
        } else {
                // Each extra that is present and non-empty fills its field. An absent or empty one
                // instead gets Util.autoRemoveContentOnFocus, as every field does on the other
                // path.
                mName = getIntent().getStringExtra("name");
                mPhone = getIntent().getStringExtra("phone");
                mAddr = getIntent().getStringExtra("addr");
                if (!TextUtils.isEmpty(mName)) {
                    mConsigneeNameEditor.setText(mName);
                } else {
                    Util.autoRemoveContentOnFocus(mConsigneeNameEditor);
                }
                if (!TextUtils.isEmpty(mPhone)) {
                    mConsigneePhoneEditor.setText(mPhone);
                } else {
                    Util.autoRemoveContentOnFocus(mConsigneePhoneEditor);
                }
                if (!TextUtils.isEmpty(mAddr)) {
                    mConsigneeAddrEditor.setText(mAddr);
                } else {
                    Util.autoRemoveContentOnFocus(mConsigneeAddrEditor);
                }
        }

        mRegisterModel = new RegisterModel(this);
        mAddAddrModel = new AddAddrModel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the activity registers in onResume and unregisters in onPause, model replies
        // that arrive while it is paused are not delivered here.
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
        // Drops any pending countdown tick, so the handler stops re-posting after the activity is
        // gone.
        mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left_back:
                setResult(Constants.ADDR_RESULT_CODE_NO_CHANGE, new Intent());
                finish();
                break;
            case R.id.tv_topbar_right_save:
                mNewName = mConsigneeNameEditor.getText().toString();
                mNewPhone = mConsigneePhoneEditor.getText().toString();
                mNewAddr = mConsigneeAddrEditor.getText().toString();
                if (mIsRegister) {
                    // The checks run in the order name, phone, address, and only the first failure
                    // is reported. The phone check looks only at length, so any 11 characters
                    // pass. If all three fields equal their non-empty intent values, nothing is
                    // posted and the result is NO_CHANGE. An absent original counts as changed, so
                    // a form that started blank posts once the checks pass.
                    if (TextUtils.isEmpty(mNewName)) {
                        MToast.show(this, "请填写收货人姓名");
                    } else if (mNewPhone.length() != 11) {
                        MToast.show(this, "请输入11位手机号");
                    } else if (TextUtils.isEmpty(mNewAddr)) {
                        MToast.show(this, "请填写收货地址");
                    } else if (!(!TextUtils.isEmpty(mName) && mName.contentEquals(mNewName)
                            && !TextUtils.isEmpty(mPhone) && mPhone.contentEquals(mNewPhone)
                            && !TextUtils.isEmpty(mAddr) && mAddr.contentEquals(mNewAddr))) {
                        // 地址有改动时提交新地址
                        mAddAddrModel.postNewAddress(mUid, mToken, mNewName, mNewPhone, "", "", mNewAddr);
                    } else {
                        // Unchanged data finishes without a network call.
                        setResult(Constants.ADDR_RESULT_CODE_NO_CHANGE, new Intent());
                        finish();
                    }

                } else {
                    // Reached only when mIsRegister is false, the same condition under which
                    // mFetchCodeEditor was looked up.
                    String fetch = mFetchCodeEditor.getText().toString();
                    if (TextUtils.isEmpty(mNewName)) {
                        MToast.show(this, "请填写收货人姓名");
                    } else if (mNewPhone.length() != 11) {
                        MToast.show(this, "请输入11位手机号");
                    } else if (TextUtils.isEmpty(mNewAddr)) {
                        MToast.show(this, "请填写收货地址");
                    } else if (fetch.length() == 4) {
                        // Only exactly four characters are sent for checking. The reply comes back
                        // as a VERIFY event, and the address is posted only after that reply
                        // succeeds.
                        mRegisterModel.sendFetchCode(fetch);
                    } else {
                        MToast.show(this, "亲！您的验证码少了几位哦！");
                    }
                }
                break;
            case R.id.fill_addr_fetch_code_submit_btn:

                String number = mConsigneePhoneEditor.getText().toString();
                // Only the length is checked before the request; a successful reply arrives as a
                // FETCH event, which starts the countdown.
                if (number.length() == 11) {
                    mRegisterModel.sendPhoneNumber(number);
                } else {
                    MToast.show(this, "亲！您输入的号码不够11位哦！");
                }
                break;
        }
    }

    /**
     * Runs on the main thread by greenrobot EventBus's method-name convention, so the handlers can
     * touch views directly; modes not listed are ignored.
     */
    public void onEventMainThread(ModelUpdateEvent event) {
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
        }
    }

    private void handleAddAddressEvent(ModelUpdateEvent event) {
        switch (event.status) {
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                // The values captured at save time go back in the result intent under the same
                // name, phone and addr keys this activity reads on entry.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("name", mNewName);
                resultIntent.putExtra("phone", mNewPhone);
                resultIntent.putExtra("addr", mNewAddr);
                setResult(Constants.ADDR_RESULT_CODE_CHANGED, resultIntent);
                finish();
                break;
            // Only RESULT_ERROR is reported; any other status leaves the form open with no
            // message.
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                MToast.show(this, "服务器繁忙，请稍后再试");
                break;
        }
    }

    private void handleVerifyResponse(ModelUpdateEvent event) {
        switch (event.status) {
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                MToast.show(this, "验证成功");
                // The uid and token come from the register model's verify reply, not from
                // preferences, because none were stored on this path.
                String uid = mRegisterModel.getUid();
                String token = mRegisterModel.getToken();
                // The editor contents are read again at this point instead of using the values
                // captured when save was pressed.
                mAddAddrModel.postNewAddress(uid, token,
                        mConsigneeNameEditor.getText().toString(),
                        mConsigneePhoneEditor.getText().toString(), "", "",
                        mConsigneeAddrEditor.getText().toString());
                break;
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                // errorCode 1 gets a prompt to request a code first; any other error code is
                // reported as a wrong or expired code.
                if (event.errorCode == 1)
                    MToast.show(this, "请先输入手机号码获取验证码");
                else
                    MToast.show(this, "您输入的验证码不正确或已超时，请核对后再次提交");
                break;
        }
    }

    private void handleFetchCodeResponse(int status) {
        switch (status) {
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                // Starts the countdown from RESEND_FETCH_CODE_DELAY. The button is disabled and
                // labelled at once, and the first handler tick sets the same label.
                Message newMessage = new Message();
                newMessage.what = FETCH_CODE_COUNTDOWN_MSG;
                newMessage.arg1 = RESEND_FETCH_CODE_DELAY;
                // A countdown already running from an earlier reply gives way to this one.
                mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
                mCountDownHandler.sendMessage(newMessage);
                mFetchCodeBtn.setClickable(false);
                mFetchCodeBtn.setText(String.valueOf(RESEND_FETCH_CODE_DELAY) + "秒");
                break;
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                // On failure any running countdown is stopped and the button is re-enabled with
                // retry text, so a new code can be requested at once.
                mCountDownHandler.removeMessages(FETCH_CODE_COUNTDOWN_MSG);
                mFetchCodeBtn.setClickable(true);
                mFetchCodeBtn.setText("重新获取");
                MToast.show(this, "验证码获取失败，请重新获取");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves with no change, like the top-bar back image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Constants.ADDR_RESULT_CODE_NO_CHANGE, new Intent());
            finish();
        }
        // False is returned for every key, including back after finish has been called.
        return false;
    }

}
