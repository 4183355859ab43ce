/*
 * Hosts the main screen: three bottom tabs (home, subject, mine) whose fragments setTabSelection
 * swaps inside activity_layout, one transaction per tap. onCreate also starts Baidu push with a
 * custom notification layout, then builds the tabs and opens the home tab. Between onResume and
 * onPause the activity is subscribed to EventBus and keeps the cart badge in step with the
 * database. Back presses go first to the fragment set through setSelectedFragment. The public
 * handler shows push or feedback dialogs through one static dialog field.
 */
package cc.pelnotra.androidapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.activity.BackHandledFragment;
import cc.pelnotra.androidapp.activity.BackHandledInterface;
import cc.pelnotra.androidapp.activity.FeekbackFragment;
import cc.pelnotra.androidapp.activity.StartFragment;
import cc.pelnotra.androidapp.activity.UserFragment;
import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.customview.PushContentDialog;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.ChartModel;
import cc.pelnotra.androidapp.model.FeedBackModel;
import cc.pelnotra.androidapp.model.StatusCheckModel;
import cc.pelnotra.androidapp.receiver.MyPushMessageReceiver;
import cc.pelnotra.androidapp.receiver.Utils;
import cc.pelnotra.androidapp.sqlite.DBManager;
import cc.pelnotra.baseframe.util.MToast;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NavigationActivity extends Activity implements View.OnClickListener,
        BackHandledInterface
{
    // 页卡内容
    private FrameLayout activity_layout;
    private ImageView img_shoppingcart; // 右上方的购物车按钮

    /**
     * Points at the most recently created instance so other classes can reach it; each onCreate
     * overwrites it.
     */
    public static NavigationActivity context;
    /**
     * Cart rows last read by updateChartUI; the cart button checks their size, so it reflects the
     * database only as of the last refresh in onResume or on a DATABASE event.
     */
    private ArrayList<ChartItem> list;

    private StartFragment startFragment;
    private UserFragment userFragment;
    private SubjectFragment subjectFragment;

    /**
     * Fragment registered through setSelectedFragment; onBackPressed offers it the back press
     * before the activity handles it.
     */
    private BackHandledFragment mBackHandedFragment;

    // 底部Tab控件
    private RelativeLayout homepage_layout, subject_layout, mine_layout;

    private ImageView Homepage, Subject, Mine;

    private TextView homepage_text, subject_text, mine_text;

    private TextView tv_chart_count;

    private FragmentManager fragmentManager;

    /**
     * Static and shared by both dialog methods and both confirm listeners; every show replaces it,
     * so a listener dismisses whichever dialog was created last.
     */
    private static PushContentDialog pdialog;

    private FeedBackModel feedBackModel;

    private StatusCheckModel statusCheckModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除默认的标题栏
        setContentView(R.layout.activity_tab);

        context = this;
        // mChartModel is static, so each onCreate replaces the shared model.
        mChartModel = new ChartModel(this);
        feedBackModel = new FeedBackModel(this);
        tv_chart_count = (TextView) findViewById(R.id.tv_chart_count);

        Resources resource = getResources();// 添加百度推送
        String pkgName = getPackageName();

        // Starts the push service in mode 0 with the key that Utils.getMetaValue reads under
        // "api_key".
        PushManager.startWork(
                context,
                0,
                Utils.getMetaValue(this, "api_key"));
        // Layout and view ids are looked up by name at run time; getIdentifier returns 0 for any
        // name missing from the package.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier("notification_custom_builder", "layout",
                        pkgName), resource.getIdentifier("notification_icon",
                        "id", pkgName), resource.getIdentifier(
                        "notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Auto-cancel removes the notification when it is tapped; only the vibrate default is
        // applied.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier("app_icon",
                "drawable", pkgName));
        cBuilder.setNotificationSound(Uri.withAppendedPath(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());

        // Registers the builder with the push service under builder id 1.
        PushManager.setNotificationBuilder(context, 1, cBuilder);

        // Must be set before setTabSelection below, which opens a transaction on it.
        fragmentManager = getFragmentManager();

        /* 初始化Tab */
        initTab();

        // initTab has to run first, since setTabSelection writes to the tab icons and texts it
        // looks up.
        setTabSelection(0); // 默认选中首页
    }

    @Override
    protected void onResume()
    {
        // Registration lasts only from onResume to onPause, so the badge is refreshed here to
        // catch cart changes made while the activity was not subscribed.
        super.onResume();
        /* 注册订阅者 */
        EventBus.getDefault().register(this);

        // 更新购物车数目
        updateChartUI();
    }

    /**
     * update the chart count
     * 
     * @param event
     */
    public void onEventMainThread(ModelUpdateEvent event)
    {
        // Only the DATABASE mode refreshes the badge; every other mode is ignored.
        switch (event.currentMode)
        {
        case ModelUpdateEvent.DATABASE:
            updateChartUI();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        /* 解除注册订阅者 */
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sums item counts rather than rows: two rows with counts 2 and 3 show "5", and an empty cart
     * shows "0".
     */
    private void updateChartUI()
    {
        // Read straight from the database: loadData would post mode 5 and call this again.
        list = DBManager.getInstance().getAllItemInChart();
        if (list.size() > 0)
        {
            int i = 0;
            for (ChartItem chartItem : list)
            {
                i += chartItem.getCount();
            }
            tv_chart_count.setText(Integer.toString(i));
        } else
        {
            tv_chart_count.setText("0");
        }
    }

    // 初始化Tab
    private void initTab()
    {
        // Each tab's icon and its whole layout both get this listener; onClick maps either id to
        // the same tab index.
        activity_layout = (FrameLayout) findViewById(R.id.activity_layout);
        img_shoppingcart = (ImageView) findViewById(R.id.navigation_img_shoppingcart);
        homepage_layout = (RelativeLayout) findViewById(R.id.homepage_layout);
        subject_layout = (RelativeLayout) findViewById(R.id.subject_layout);
        mine_layout = (RelativeLayout) findViewById(R.id.mine_layout);
        Homepage = (ImageView) findViewById(R.id.homepage_icon);
        Subject = (ImageView) findViewById(R.id.subject_icon);
        Mine = (ImageView) findViewById(R.id.mine_icon);
        homepage_text = (TextView) findViewById(R.id.homepage_text);
        subject_text = (TextView) findViewById(R.id.subject_text);
        mine_text = (TextView) findViewById(R.id.mine_text);
        Homepage.setOnClickListener(this);
        Subject.setOnClickListener(this);
        Mine.setOnClickListener(this);
        img_shoppingcart.setOnClickListener(this);
        homepage_layout.setOnClickListener(this);
        subject_layout.setOnClickListener(this);
        mine_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.homepage_icon: // 图标也设了点击监听，点到图标同点到整格
        case R.id.homepage_layout:
            setTabSelection(0);
            break;
        case R.id.subject_icon:
        case R.id.subject_layout:
            setTabSelection(1);
            break;
        case R.id.mine_icon:
        case R.id.mine_layout:
            setTabSelection(2);
            break;
        case R.id.navigation_img_shoppingcart: // 进入购物车界面
            // Opens the cart only if the last refresh found rows; otherwise a toast says the cart
            // is empty.
            if (list.size() > 0)
            {
                Intent intent = new Intent();
                intent.setClass(NavigationActivity.this,
                        ShoppingCartActivity.class);
                startActivity(intent);
            } else
                MToast.show(NavigationActivity.this, "您的购物车还是空的");

            break;
        default:
            break;
        }
    }

    /**
     * Resets every tab's look and hides every fragment already created. It then highlights the
     * chosen tab and adds or shows its fragment, all in one transaction. The home and subject
     * fragments are built once and reshown with their sub-pages removed; the user fragment is
     * rebuilt on every later visit. An index outside 0 to 2 leaves all tabs grey and all fragments
     * hidden.
     */
    private void setTabSelection(int index)
    {
        // 重置颜色
        clearSelection();

        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 隐藏所有的Fragment，避免Fragment混乱
        hideFragments(transaction);

        switch (index)
        {
        case 0: // 选中首页

            Homepage.setImageResource(R.drawable.homepage_press);
            homepage_text.setTextColor(getResources().getColor(
                    R.color.text_color_changeColor));
            // 判断一下startFragment是否存在
            if (startFragment == null)
            {
                // 如果StartFragment为空，新建一个
                startFragment = new StartFragment();
                // A newly added fragment is visible, so no show is needed; the hides from
                // hideFragments cover the others.
                transaction.add(R.id.activity_layout, startFragment);
            } else
            { // 第二次进去的时候不刷新 首页的界面
                // 恢复到首页的时候remove掉fragment_layout里面的fragment 既FeekbackFragment 和 RegisterFragment
                if (StartFragment.feekbackFragment != null)
                    transaction.remove(StartFragment.feekbackFragment);
                if (StartFragment.registerFragment != null)
                    transaction.remove(StartFragment.registerFragment);

                transaction.show(startFragment);

            }

            break;
        case 1:

            Subject.setImageResource(R.drawable.subject_press);
            subject_text.setTextColor(getResources().getColor(
                    R.color.text_color_changeColor));

            // Same pattern as the home tab: created lazily, then reshown later with its content
            // sub-fragments removed.
            if (subjectFragment == null)
            {
                subjectFragment = new SubjectFragment();
                transaction.add(R.id.activity_layout, subjectFragment);
            } else
            {
                // 专题页单独处理：remove掉专题内容的fragment
                if (SubjectFragment.subjectItemContentWebFragment != null)
                    transaction.remove(SubjectFragment.subjectItemContentWebFragment);
                if (SubjectFragment.subjectItemContentListFragment != null)
                    transaction.remove(SubjectFragment.subjectItemContentListFragment);
                transaction.show(subjectFragment);
            }

            break;
        case 2: // 选中个人中心
            Mine.setImageResource(R.drawable.mine_press);
            mine_text.setTextColor(getResources().getColor(
                    R.color.text_color_changeColor));
            // Marks the user as logged in when both preferences exist; nothing here sets it back
            // to false.
            if (SharePreferenceTools.isContains("preference_uid")
                    && SharePreferenceTools.isContains("preference_token"))
            {
                // reseton if user has log in
                mIsRegister = true;
            }

            if (userFragment == null)
            {
                userFragment = new UserFragment();
                transaction.add(R.id.activity_layout, userFragment);
            } else
            {
                // 恢复到个人中心的时候remove掉其下打开的fragment
                if (UserFragment.registerFragment != null)
                    transaction.remove(UserFragment.registerFragment);
                if (UserFragment.qrcodeFragment != null)
                    transaction.remove(UserFragment.qrcodeFragment);
                if (UserFragment.orderListFragment != null)
                    transaction.remove(UserFragment.orderListFragment);
                if (UserFragment.couponFragment != null)
                    transaction.remove(UserFragment.couponFragment);
                if (UserFragment.serviceTermsFragment != null)
                    transaction.remove(UserFragment.serviceTermsFragment);
                // Removing the old instance in the same transaction that adds its replacement
                // keeps one UserFragment in activity_layout; the hide queued by hideFragments for
                // the old one no longer matters.
                transaction.remove(userFragment);

                // 重新创建个人中心，避免出现登陆状态改变前的缓存界面
                userFragment = new UserFragment();

                transaction.add(R.id.activity_layout, userFragment);
                transaction.show(userFragment);
            }

            break;
        default:
            break;
        }
        // One commit applies all the hides, removes and adds queued above together.
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment，避免Fragment混乱
     * 
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction)
    {
        // Fragments not yet created are still null and are skipped, so tabs never opened add
        // nothing to the transaction.
        if (startFragment != null)
        {
            transaction.hide(startFragment);
        }

        if (subjectFragment != null)
        {
            transaction.hide(subjectFragment);
        }

        if (userFragment != null)
        {
            transaction.hide(userFragment);
        }
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection()
    {
        // Every tab goes back to its normal icon and grey text; setTabSelection then recolors only
        // the chosen one.
        Homepage.setImageResource(R.drawable.homepage_normal);
        homepage_text.setTextColor(Color.parseColor("#82858b"));

        Subject.setImageResource(R.drawable.subject_normal);
        subject_text.setTextColor(Color.parseColor("#82858b"));

        Mine.setImageResource(R.drawable.mine_normal);
        mine_text.setTextColor(Color.parseColor("#82858b"));
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment)
    {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed()
    {
        // Back goes first to the registered fragment. If there is none, or it returns false, one
        // entry is popped from the fragment back stack, and only an empty stack lets the activity
        // handle it. For example, with two stacked entries, two unhandled presses pop them and a
        // third leaves through super.onBackPressed.
        if (mBackHandedFragment == null
                || !mBackHandedFragment.onBackPressed())
        {
            // fragments没有在处理back事件的
            if (getFragmentManager().getBackStackEntryCount() == 0)
            { // Fragment的堆栈大小为0
                super.onBackPressed();
            } else
            {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * 显示推送消息对话框
     */
    private void showPushDialog(String title, String description)
    {
        // Each call builds a new dialog and replaces the static reference, so the isShowing check
        // below sees a dialog not yet shown.
        pdialog = new PushContentDialog(NavigationActivity.this,
                new comfirmclicklistener(), title, description);

        pdialog.setContentView(R.layout.push_dialog);
        if (!pdialog.isShowing())
        {
            pdialog.show();
        }
    }

    /**
     * 显示反馈结果对话框
     */
    private void showFeedbackDialog(String title, String description)
    {
        pdialog = new PushContentDialog(NavigationActivity.this,
                new Feedbackcomfirmclicklistener(), title, description);

        pdialog.setContentView(R.layout.push_dialog);
        if (!pdialog.isShowing())
        {
            pdialog.show();
        }
    }

    class Feedbackcomfirmclicklistener implements View.OnClickListener // 反馈监听事件
    {
        /**
         * Closes the result dialog and the progress dialog that FeekbackFragment holds statically.
         * It then replaces whatever is in fragment_layout, not activity_layout, with a new
         * StartFragment using the close transition.
         */
        public void onClick(View arg0)
        {
            if (pdialog.isShowing())
            {
                pdialog.dismiss();
            }

            // feedBack 点击确认按钮的时候 收回主页
            // 判断progessbar
            if (FeekbackFragment.inProgress.isShowing())
            {
                FeekbackFragment.inProgress.dismiss();
            }

            // 开启事务进行fragment切换
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // 第一个start的fragment
            StartFragment startFragment = new StartFragment();
            // 过程置换fragment
            ft.replace(R.id.fragment_layout, startFragment);
            // 切换动画
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();

        }
    }

    class comfirmclicklistener implements View.OnClickListener // 推送监听事件，不跳到详情fragment
    {
        /**
         * Only dismisses the shared dialog.
         */
        public void onClick(View arg0)
        {
            if (pdialog.isShowing())
            {
                pdialog.dismiss();
            }
        }
    }

    private static ChartModel mChartModel;// 更新购物车数目

    /**
     * Set only in the mine branch of setTabSelection.
     */
    private boolean mIsRegister;
    private boolean hadIntercept;
    /** 处理推送消息和反馈完成的消息 */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // what 0 shows the title and content last stored in MyPushMessageReceiver's static
            // fields, so the receiver must set them before sending. what 1 shows msg.obj's text
            // under a fixed "已发送" title, so the sender must supply a non-null obj. Other codes are
            // ignored.
            switch (msg.what)
            {
                case 0:
                    
                    String title = MyPushMessageReceiver.titledata;
                    String description = MyPushMessageReceiver.contentdata;

                    showPushDialog(title, description);
                    break;
                case 1:

                    showFeedbackDialog("已发送", msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

}
