/*
 * Shows the user's coupon list inside a back-handled fragment. Each resume registers on EventBus,
 * requests coupons with the stored uid and token, and shows a progress dialog. The COUPON result
 * then fills the list, with status-1 coupons first and status-0 coupons after them. Pausing
 * unregisters and dismisses the dialog, and the back image and title pop the fragment back stack.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.customview.CouponAdapter;
import cc.pelnotra.androidapp.event.CouponOnClickEvent;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.CouponModel;
import cc.pelnotra.androidapp.model.SellInfoModel;
import cc.pelnotra.baseframe.util.InProgress;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CouponFragment extends BackHandledFragment implements View.OnClickListener {
    /**
     * Set after the first back press pops the stack. Later back presses return false.
     */
    private boolean hadIntercept;
    private Activity context;

    private CouponModel mCouponModel;

    private ListView mListView;
    /**
     * A coupon click updates the sell-info model only when this is true.
     */
    private boolean fromCheckOut;
    private SellInfoModel mSellInfoModel;
    private View coupon_activity;
    private FrameLayout coupon_activity_layout;
    private InProgress mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        coupon_activity = inflater.inflate(R.layout.coupon_activity, container, false);
        context = getActivity();
        mListView = (ListView) coupon_activity.findViewById(R.id.lv_coupon_list);
        mCouponModel = new CouponModel(context);

        ImageView backImage = (ImageView) coupon_activity.findViewById(R.id.iv_topbar_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        TextView title = (TextView) coupon_activity.findViewById(R.id.back_title);
        title.setVisibility(View.VISIBLE);
        title.setOnClickListener(this);

        coupon_activity_layout = (FrameLayout) coupon_activity.findViewById(R.id.activity_layout);
        return coupon_activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // Empty strings are sent when either key is missing.
        String uid = "";
        String token = "";
        if (SharePreferenceTools.isContains("preference_uid")
                && SharePreferenceTools.isContains("preference_token")) {
            uid = SharePreferenceTools.getString("preference_uid");
            token = SharePreferenceTools.getString("preference_token");
        }

        mCouponModel.update(uid, token);

        // A new dialog is shown on each resume. It is dismissed when the coupon list arrives or
        // fails, or when the fragment pauses.
        mProgress = new InProgress(context, null);
        mProgress.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left_back:
            case R.id.back_title:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ModelUpdateEvent event) {
        switch (event.currentMode) {
            case ModelUpdateEvent.COUPON:
                handleCouponEvent(event);
                break;
        }
    }

    public void onEventMainThread(CouponOnClickEvent event) {
        if (fromCheckOut ) {
            mSellInfoModel.setCurrentCoupon(event.ID);
            mSellInfoModel.setShouldUseDefaultCoupon(false);
        }
    }

    private void handleCouponEvent(ModelUpdateEvent event) {
        switch (event.status) {
            case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                // A failed request clears the stored preferences, including the uid and token read
                // in onResume.
                SharePreferenceTools.clear();
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                break;
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                ArrayList<Coupon> couponList = mCouponModel.getCouponList();

                ArrayList<Coupon> NoPastDuecouponList = new ArrayList<Coupon>();
                ArrayList<Coupon> PastDuecouponList = new ArrayList<Coupon>();
                // An empty list leaves the adapter as it was.
                if (couponList.size() > 0) {

                    //change the order(past_due coupon to the end of couponList)
                    for (int i = 0; i < couponList.size(); i++) {
                        // Coupons with any status other than 1 or 0 are left out. For statuses [0,
                        // 1, 2, 1], the list shows the second, fourth, then first coupon.
                        if (couponList.get(i).getStatus() == 1) {
                            NoPastDuecouponList.add(couponList.get(i));
                        }
                        if (couponList.get(i).getStatus() == 0) {
                            PastDuecouponList.add(couponList.get(i));
                        }
                    }
                    for (int j = 0; j < PastDuecouponList.size(); j++) {
                        NoPastDuecouponList.add(PastDuecouponList.get(j));
                    }

                    CouponAdapter adapter = new CouponAdapter(NoPastDuecouponList);
                    mListView.setAdapter(adapter);
                }

                if (mProgress != null) {
                    mProgress.dismiss();
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true the first time, after popping the stack. After that it returns false,
        // leaving the press to the caller.
        if (hadIntercept) {

            return false;
        } else {
            getFragmentManager().popBackStack();
            hadIntercept = true;
            return true;
        }
    }
}
