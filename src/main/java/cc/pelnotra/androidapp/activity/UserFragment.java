/*
 * Drives the user tab: it reads the stored uid and token, asks the status-check model whether that
 * login still holds, and then builds the screen in a logged-in or logged-out form through initUI.
 * Models report back only through EventBus ModelUpdateEvents. These arrive while the fragment is
 * resumed and are routed by mode to handlers that fill the event rows and the order list or open
 * the share popup. Taps either swap a child fragment into user_activity_layout, open an activity,
 * start a call or start sharing. Several of them fall back to the register fragment when
 * mIsRegister is false.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.ServiceTermsFragment;
import cc.pelnotra.androidapp.beans.Event;
import cc.pelnotra.androidapp.beans.OrderInfo;
import cc.pelnotra.androidapp.customview.EventsLayout;
import cc.pelnotra.androidapp.customview.UserOrderListAdapter;
import cc.pelnotra.androidapp.event.GoToRegisterEvent;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.event.OpenWebShellEvent;
import cc.pelnotra.androidapp.event.SendingCheckOrderEvent;
import cc.pelnotra.androidapp.model.EventModel;
import cc.pelnotra.androidapp.model.ShareModel;
import cc.pelnotra.androidapp.model.StatusCheckModel;
import cc.pelnotra.androidapp.model.UserSendingOrderModel;
import cc.pelnotra.androidapp.utils.Util;
import cc.pelnotra.baseframe.util.SharePreferenceTools;
import cc.pelnotra.baseframe.util.SysOSAPI;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Acts as the one click listener for every row wired in initUI, and receives bus events through
 * its onEventMainThread methods.
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    private View userFragment;
    private EventModel mEventModel;
    private FrameLayout user_activity_layout;
    /**
     * Static, so each RegisterFragment built by onClick or by a GoToRegisterEvent overwrites the
     * one shared by every UserFragment instance.
     */
    public static RegisterFragment registerFragment = null;
    public static QrcodeFragment qrcodeFragment;
    public static CouponFragment couponFragment;
    public static ServiceTermsFragment serviceTermsFragment;
    public static OrderListFragment orderListFragment;
    private Activity context;
    private ListView lv_user;
    private LinearLayout shareLayout;
    private ImageView img_qrcode;
    private ArrayList<OrderInfo> orderInfoList;
    private UserSendingOrderModel userSendingOrderModel;
    /**
     * The login state the UI was last built with. The click handlers, the event rows and the
     * web-shell URL builder all read it.
     */
    private boolean mIsRegister = false;
    private StatusCheckModel checkModel;
    private ShareModel mShareModel;
    private PopupWindow popWindow;
    /**
     * True when the last share request succeeded, so showShare uses the server's title, text, link
     * and image rather than the built-in text.
     */
    private boolean mGetShareContenOnline;
    private String mUid;
    private String mToken;
    /**
     * The uid is appended right after the trailing "=", and onClick then adds the did and tkn
     * parameters.
     */
    private String qrcodeUrl = "https://www.app.example/qrcode/?uid=";
    private PullToRefreshScrollView mPullRefreshScrollView;
    private LinearLayout mLowerShareLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        userFragment = inflater.inflate(R.layout.user_normal_layout, container, false);

        context = getActivity();
        lv_user = (ListView) userFragment.findViewById(R.id.lv_user);
        mPullRefreshScrollView = (PullToRefreshScrollView) userFragment
                .findViewById(R.id.pull_refresh_scrollview);
        // Only the pull-down gesture at the top triggers a refresh.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A refresh repeats the onResume sequence. The spinner stops only in
                // onRefreshComplete at the end of initUI, which the logged-in branch reaches once
                // the status-check event comes back.
                mEventModel.update();
                if (SharePreferenceTools.isContains("preference_uid")
                        && SharePreferenceTools.isContains("preference_token")) {
                    mUid = SharePreferenceTools.getString("preference_uid");
                    mToken = SharePreferenceTools.getString("preference_token");
                    checkModel.update(mUid, mToken);
                } else {
                    initUI(false);
                }
            }
        });

        initModel();
        return userFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so model events posted while the fragment
        // is paused are not delivered to it.
        EventBus.getDefault().register(this);
        mEventModel.update();
        // Both keys must be present. If either is missing, the screen goes straight to the
        // logged-out form and no status check is sent.
        if (SharePreferenceTools.isContains("preference_uid")
                && SharePreferenceTools.isContains("preference_token")) {
            mUid = SharePreferenceTools.getString("preference_uid");
            mToken = SharePreferenceTools.getString("preference_token");
            checkModel.update(mUid, mToken);
        } else {
            initUI(false);
        }
    }

    private void initModel() {
        mEventModel = new EventModel(context);
        userSendingOrderModel = new UserSendingOrderModel(context);
        // onCreateView calls initModel before it returns, so these models exist by the time
        // onResume or a refresh calls update on them.
        checkModel = StatusCheckModel.getStatusCheckModel(context);
    }

    // 根据是否已经注册来初始化用户界面
    private void initUI(Boolean IsRegister) {
        // Stored first because handleEventsResponse at the end of this method reads it when it
        // rebuilds the event rows.
        mIsRegister = IsRegister;
        TextView topBarTitle = (TextView) userFragment.findViewById(R.id.textView1);
        topBarTitle.setVisibility(View.VISIBLE);
        topBarTitle.setText("我的");
        TextView tv_currentversion = (TextView) userFragment.findViewById(R.id.tv_currentversion);

        LinearLayout ll_serverterms_layout = (LinearLayout) userFragment
                .findViewById(R.id.ll_serverterms_layout);
        ll_serverterms_layout.setOnClickListener(this);
        int versionCode = SysOSAPI.getVersionCode();
        String versionName = SysOSAPI.getVersionName();
        // A version name "1.2" with code 7 shows as "1.2.7".
        tv_currentversion.setText(versionName + "." + versionCode);

        TextView username = (TextView) userFragment.findViewById(R.id.tv_user_avatar_text);
        img_qrcode = (ImageView) userFragment.findViewById(R.id.img_qrcode);
        img_qrcode.setOnClickListener(this);
        // The logged-in path relies on mUid and mToken having been loaded from preferences before
        // the status check was sent.
        if (IsRegister) {
            img_qrcode.setVisibility(View.VISIBLE);
            // Groups the uid as 3, 4 and the rest, so "12345678901" shows as "123 4567 8901". A
            // uid shorter than 7 characters throws StringIndexOutOfBoundsException here.
            String temp = mUid.substring(0, 3);
            temp += " ";
            temp += mUid.substring(3, 7);
            temp += " ";
            temp += mUid.substring(7, mUid.length());

            username.setText(temp);
            lv_user.setVisibility(View.VISIBLE);
            // The orders come back as a USE_RSENDING_DRDER event, which
            // handleUserSendingorderEvent turns into the list adapter.
            userSendingOrderModel.update(ApplicationManager.Area_CurrentID, mUid, mToken);

        } else {
            img_qrcode.setVisibility(View.INVISIBLE);
            username.setText("未登录，点此登录");
            lv_user.setVisibility(View.GONE);
        }
        ImageView avatarImg = (ImageView) userFragment.findViewById(R.id.iv_user_avatar);
        int drawableID = SharePreferenceTools.getInt("preference_avatar");
        // A stored value of 0 falls back to the bundled avatar.
        if (drawableID == 0) {
            drawableID = R.drawable.avatar;
        }
        avatarImg.setImageResource(drawableID);

        LinearLayout orderLayout = (LinearLayout) userFragment
                .findViewById(R.id.ll_user_order_layout);
        orderLayout.setOnClickListener(this);

        LinearLayout avatar_layout = (LinearLayout) userFragment
                .findViewById(R.id.ll_user_avatar_layout);
        avatar_layout.setOnClickListener(this);

        LinearLayout couponLayout = (LinearLayout) userFragment
                .findViewById(R.id.ll_user_coupon_layout);
        couponLayout.setOnClickListener(this);

        shareLayout = (LinearLayout) userFragment.findViewById(R.id.ll_user_share_layout);
        shareLayout.setOnClickListener(this);

        LinearLayout contactLayout = (LinearLayout) userFragment
                .findViewById(R.id.ll_user_contact_layout);
        contactLayout.setOnClickListener(this);
        user_activity_layout = (FrameLayout) userFragment.findViewById(R.id.user_activity_layout);
        user_activity_layout.setOnClickListener(this);
        mLowerShareLayout = (LinearLayout) userFragment.findViewById(R.id.ll_user_lower_layout);
        handleEventsResponse(ModelUpdateEvent.UPDATE_STATUS_SUCCESS); // 活动行记着登录状态，登录状态确定后按它重填
        // initUI is the common end of the logged-in and logged-out paths, so the pull-to-refresh
        // indicator is closed here.
        mPullRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus runs onEventMainThread methods on the main thread, which is why the handlers can
     * touch views directly.
     */
    public void onEventMainThread(ModelUpdateEvent event) {
        switch (event.currentMode) {
            case ModelUpdateEvent.EVENTS:
                handleEventsResponse(event.status);
                break;
            case ModelUpdateEvent.USE_STATUSCHECK:
                handleStatusCheckEvent(event.status);
                break;
            case ModelUpdateEvent.USE_RSENDING_DRDER:
                handleUserSendingorderEvent(event.status);
                break;
            case ModelUpdateEvent.SHARE:
                handleShareEvent(event.status);
                break;
            default:
                break;
        }

    }

    private void handleStatusCheckEvent(int status) {
        switch (status) {
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                // Login code 0 wipes every stored preference, uid and token included, so the next
                // resume goes logged-out without a check. Code 1 means logged in. Any other code
                // shows the logged-out form but keeps the stored values. With code 0 the else-if
                // is skipped, so initUI runs once.
                if (checkModel.getLogin() == 0) {
                    SharePreferenceTools.clear();
                    initUI(false);
                }
                if (checkModel.getLogin() == 1) {
                    initUI(true);
                } else if (checkModel.getLogin() != 0) {
                    initUI(false);
                }

                break;
            case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
            // Errors show the logged-out form without clearing the stored uid and token, so the
            // next resume or refresh tries the check again.
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                initUI(false);
                break;
            default:
                break;
        }
    }

    /**
     * Opens order detail in checkout mode, passing along the order id and price carried by the
     * event.
     */
    public void onEventMainThread(SendingCheckOrderEvent event) {
        Intent detailIntent = new Intent(context, OrderDetailActivity.class);
        detailIntent.putExtra("From", "checkout");
        detailIntent.putExtra("id", event.ID);
        detailIntent.putExtra("price", event.price);
        startActivity(detailIntent);
    }

    private void handleUserSendingorderEvent(int status) {
        switch (status) {
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                orderInfoList = userSendingOrderModel.getOrderInfoList();
                // Each success builds a new adapter that holds the current uid and token.
                UserOrderListAdapter adapter = new UserOrderListAdapter(orderInfoList, mUid,
                        mToken);
                lv_user.setAdapter(adapter);
                // Runs after setAdapter so the sizing sees the new rows.
                Util.setListViewHeightBasedOnChildren(lv_user);
                break;
            default:
                break;
        }

    }

    private void handleShareEvent(int status) {
        switch (status) {
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                // Both outcomes open the popup. The flag only decides whether showShare uses the
                // server content or the built-in text.
                mGetShareContenOnline = true;
                showPopWindow(context, user_activity_layout);
                break;
            case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                mGetShareContenOnline = false;
                showPopWindow(context, user_activity_layout);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(OpenWebShellEvent event) {
        Intent webIntent = new Intent(context, WebActivity.class);
        // Appends to event.url in place. A url "U" with id 5 becomes "U/?shareid=5", plus
        // "&uid=…&tkn=…" when the branch below applies.
        event.url += "/?shareid=" + event.id;
        // Credentials are added only when the user is logged in and the event asks for login.
        if (mIsRegister && event.needLogin) {
            event.url += "&uid=" + mUid + "&tkn=" + mToken;
        }
        webIntent.putExtra("url", event.url);
        startActivity(webIntent);
    }

    public void onEventMainThread(GoToRegisterEvent event) {
        // Goes into user_activity_layout without addToBackStack, as the logged-out branches of
        // onClick do.
        registerFragment = new RegisterFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.user_activity_layout, registerFragment).commit();
    }

    private void handleEventsResponse(int status) {
        switch (status) {
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                LinearLayout eventLayout = (LinearLayout) userFragment.findViewById(R.id.ll_user_event_layout);
                // Cleared first so repeated calls, such as the forced one from initUI, rebuild the
                // rows instead of appending duplicates.
                eventLayout.removeAllViews();
                for (Event item : mEventModel.getEventList()) {
                    EventsLayout row = (EventsLayout) LayoutInflater.from(context)
                            .inflate(R.layout.event_layout, eventLayout, false);
                    // Each row gets the current login state, which is why initUI refills the rows
                    // after mIsRegister changes.
                    row.setEvent(item, mIsRegister);
                    eventLayout.addView(row);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A new RegisterFragment is created on every click, whichever view was tapped, and it
        // replaces the static reference.
        registerFragment = new RegisterFragment();

        FragmentTransaction ft;
        switch (v.getId()) {
            case R.id.user_activity_layout:
                // Tapping the container closes an open share popup, and the field is nulled once
                // it is dismissed.
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
                break;
            case R.id.ll_user_order_layout:
                // A logged-out user gets the register fragment without a back-stack entry. A
                // logged-in user gets the order list, which is added to the back stack so Back
                // returns here.
                if (!mIsRegister) {
                    ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.user_activity_layout, registerFragment);
                    ft.commit();
                    break;
                }
                ft = getFragmentManager().beginTransaction();
                orderListFragment = new OrderListFragment();
                ft.replace(R.id.user_activity_layout, orderListFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;

            case R.id.ll_user_share_layout:
                // The first tap creates the model and sends the request, and the popup opens later
                // from handleShareEvent. Later taps reuse that model and the flag from its first
                // answer, and open the popup at once. A logged-out user sends empty uid and token.
                if (mShareModel == null) {
                    mShareModel = new ShareModel(context);
                    if (mIsRegister) {
                        mShareModel.update(mUid, mToken);
                    } else {
                        mShareModel.update("", "");
                    }
                } else {
                    showPopWindow(context, user_activity_layout);
                }
                break;
            case R.id.ll_user_coupon_layout:
                if (!mIsRegister) {
                    ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.user_activity_layout, registerFragment);
                    ft.commit();
                    break;
                }
                ft = getFragmentManager().beginTransaction();
                couponFragment = new CouponFragment();
                ft.replace(R.id.user_activity_layout, couponFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.ll_user_avatar_layout:
                // The avatar row always opens the register fragment, whether or not the user is
                // logged in.
                ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.user_activity_layout, registerFragment);
                ft.commit();
                break;
            case R.id.ll_user_contact_layout:
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // requires the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(callIntent);
                break;
            case R.id.ll_serverterms_layout:
                ft = getFragmentManager().beginTransaction();
                serviceTermsFragment = new ServiceTermsFragment();
                ft.replace(R.id.user_activity_layout, serviceTermsFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.img_qrcode:
                if (!mIsRegister) {
                    ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.user_activity_layout, registerFragment);
                    ft.commit();
                    break;
                }

                // With uid "U", device id "C" and token "T", this gives the base URL followed by
                // "U&did=C&tkn=T".
                String webviewUrl = qrcodeUrl + mUid + "&did=" + SysOSAPI.getCuid() + "&tkn="
                        + mToken;
                ft = getFragmentManager().beginTransaction();
                qrcodeFragment = new QrcodeFragment();
                Bundle bundle = new Bundle();
                // QrcodeFragment receives the full URL through the "qrcodeurl" argument.
                bundle.putString("qrcodeurl", webviewUrl);
                qrcodeFragment.setArguments(bundle);
                ft.replace(R.id.user_activity_layout, qrcodeFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                break;
        }
    }

    private void showShare(String platform) {
        OnekeyShare oks = new OnekeyShare();
        StringBuilder content = new StringBuilder();
        // 得到在线的分享内容并拼接url
        if (mGetShareContenOnline) {
            oks.setTitle(mShareModel.getTitle());
            content.append(mShareModel.getContent());
            // For QQ and Weibo the link is added to the text and set as the title URL. Every other
            // platform gets it through setUrl.
            if (platform.contentEquals(QQ.NAME) || platform.contentEquals(SinaWeibo.NAME)) {
                content.append("\n").append(mShareModel.getURL());
                oks.setTitleUrl(mShareModel.getURL());
            } else {
                oks.setUrl(mShareModel.getURL());
            }
            // url仅在微信（包括好友和朋友圈）中使用
            oks.setImageUrl(mShareModel.getImage());
        } else {// 未获得在线分享内容，使用默认文本
            oks.setTitle("来自示例商店");
            content.append("示例商店，一刻即享");
            if (platform.contentEquals(QQ.NAME) || platform.contentEquals(SinaWeibo.NAME)) {
                content.append("\n").append("http://www.app.example");
                oks.setTitleUrl("http://www.app.example");
            } else {
                oks.setUrl("http://www.app.example");
            }
            oks.setImageUrl("http://cdn.app.example/event/share-logo.png");
        }
        oks.setText(content.toString());
        // With silent mode and dialog mode on, setPlatform sends the share straight to the
        // platform tapped in the popup rather than showing the platform picker.
        oks.setSilent(true);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(context);
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);

        oks.disableSSOWhenAuthorize();
        oks.setTitle("来自示例商店");
        oks.setTitleUrl("http://sharesdk.cn");
        oks.setText("示例商店");
        oks.setImagePath("/sdcard/test.jpg");
        oks.setImageUrl("https://ss0.bdstatic.com/5a21bjqh_Q23odCf/static/superplus/img/logo_white_ee663702.png");
        oks.setUrl("http://sharesdk.cn");
        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.baidu.com");
        oks.show(context);
    }

    private void showPopWindow(Context context, View parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopWindow = inflater.inflate(R.layout.share_popwindow, null, false);
        // The window is focusable, and each call creates a new one that replaces the popWindow
        // field.
        popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.style.PopupAnimation);

        // A PopupWindow only responds to outside touches when it has a background, so a drawable
        // is set before setOutsideTouchable.
        popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
        popWindow.setOutsideTouchable(true);

        Button okButton = (Button) vPopWindow.findViewById(R.id.button1);
        LinearLayout ll_user_sina_weibo = (LinearLayout) vPopWindow
                .findViewById(R.id.ll_user_sina_weibo);
        LinearLayout ll_user_wechat = (LinearLayout) vPopWindow.findViewById(R.id.ll_user_wechat);
        LinearLayout ll_user_wechat_moment = (LinearLayout) vPopWindow
                .findViewById(R.id.ll_user_wechat_moment);
        LinearLayout ll_user_qq = (LinearLayout) vPopWindow.findViewById(R.id.ll_user_qq);
        ll_user_sina_weibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                showShare(SinaWeibo.NAME);

            }
        });

        ll_user_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                showShare(Wechat.NAME);
            }
        });

        ll_user_wechat_moment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                showShare(WechatMoments.NAME);

            }
        });

        ll_user_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                showShare(QQ.NAME);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without clearing the field. The next share tap builds a new window
                // anyway.
                popWindow.dismiss();
            }
        });

        // Anchored to the bottom centre of user_activity_layout, with no offset.
        popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

}
