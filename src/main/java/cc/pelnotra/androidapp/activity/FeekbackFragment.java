/*
 * Shows a feedback form inside the app's fragment container, sends the typed text through
 * FeedBackModel and reacts to the model's reply delivered over EventBus. onCreateView wires the
 * views, reads the stored uid and token, creates the model and registers for events. The send
 * button hands the trimmed text to the model and opens a progress dialog held in a static field.
 * Replies in the feedback mode close that dialog and report success or failure. Leaving through
 * the back image, its title text or the back key unregisters from EventBus, hides the keyboard and
 * swaps in a new StartFragment.
 */
package cc.pelnotra.androidapp.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.model.FeedBackModel;
import cc.pelnotra.baseframe.util.InProgress;
import cc.pelnotra.baseframe.util.MToast;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

public class FeekbackFragment extends BackHandledFragment implements View.OnClickListener {
    private View feekbackLayout;
    private TextView tv_feekback_send;
    private ImageView iv_topbar_left_back;
    private Activity context;
    private EditText Feedback_edittext;
    private FeedBackModel feedBackModel;
    /**
     * Both stay null when either preference key is missing, and are then passed to the model as
     * null.
     */
    private String mUid, mToken;
    /**
     * Static, so it outlives this fragment instance; it is null until the first send and is
     * checked before each dismiss.
     */
    public static InProgress inProgress;
    public static String message;
    private Button Promot_comfirm;
    private TextView back_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        feekbackLayout = inflater.inflate(R.layout.fragment_feekback, container, false);
        context = getActivity();
        tv_feekback_send = (TextView) feekbackLayout.findViewById(R.id.tv_feekback_send);
        tv_feekback_send.setOnClickListener(this);
        iv_topbar_left_back = (ImageView) feekbackLayout.findViewById(R.id.iv_topbar_left_back);
        iv_topbar_left_back.setOnClickListener(this);
        back_title = (TextView) feekbackLayout.findViewById(R.id.back_title);
        back_title.setOnClickListener(this);// 这个是返回按钮的文本
        back_title = (TextView) feekbackLayout.findViewById(R.id.back_title);
        back_title.setOnClickListener(this);
        Feedback_edittext = (EditText) feekbackLayout.findViewById(R.id.Feedback_edittext);
        View feedback_edittext_layout = feekbackLayout.findViewById(R.id.feedback_edittext_layout);
        // Tapping anywhere in the layout around the text box moves focus to the EditText and asks
        // the input method to show the keyboard, so the whole area acts as the input.
        feedback_edittext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback_edittext.requestFocus();
                Feedback_edittext.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(Feedback_edittext, 0);
            }
        });
        // Both keys must exist; if only one is stored, neither value is read.
        if (SharePreferenceTools.isContains("preference_uid") &&
                SharePreferenceTools.isContains("preference_token")) {
            mUid = SharePreferenceTools.getString("preference_uid");
            mToken = SharePreferenceTools.getString("preference_token");
        }
        feedBackModel = new FeedBackModel(context);
        // Registration here is undone only by the back paths in onClick and onBackPressed; onStop
        // leaves it in place.
        EventBus.getDefault().register(this);
        return feekbackLayout;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There is no break after this case, so the back image falls through to the title-text
            // case and both run the same unregister, keyboard-hide and replace sequence.
            case R.id.iv_topbar_left_back:
                // 返回
            case R.id.back_title:
                // 返回文本
                EventBus.getDefault().unregister(this);
                // Hides the keyboard while the activity window is still present, before this
                // fragment is replaced.
                CloseKeyBroad();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                StartFragment startFragment = new StartFragment();
                // Replacing the content of the fragment_layout container removes this fragment; a
                // new StartFragment is created on every exit.
                ft.replace(R.id.fragment_layout, startFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                ft.commit();
                break;
            case R.id.tv_feekback_send:
                //  发送按钮
                //  如果输入框为空
                String message = Feedback_edittext.getText().toString().trim();
                // Because the text is trimmed, input of only whitespace counts as empty and is
                // rejected with a toast, so nothing is sent.
                if (message == null || "".equals(message)) {
                    MToast.show(context, "您还没输入意见呢");

                } else {
                    // 如果不为空
                    feedBackModel.sendMessage(ApplicationManager.Area_CurrentID, mUid, mToken, message);
                    // The dialog is kept in a static field and dismissed when the feedback result
                    // arrives: by NavigationActivity on success, here on failure.
                    inProgress = new InProgress(context);
                    inProgress.show();
                }

                break;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ModelUpdateEvent while the fragment
     * is registered; events in other modes are ignored.
     */
    public void onEventMainThread(ModelUpdateEvent event) {
        switch (event.currentMode) {
            case ModelUpdateEvent.FEEDBACK:
                handleFeedbackEvent(event.status);
                break;
            default:
                break;
        }
    }

    /**
     * A status other than the three handled ones does nothing, which leaves any open dialog
     * showing.
     */
    private void handleFeedbackEvent(int status) {
        switch (status) {
            // Status 3 dismisses the dialog, shows the model's message, hides the keyboard and
            // clears the input. Status 1 and 2 dismiss the dialog and say the send failed.
            case ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR:
            case ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR:
                if (inProgress != null) {
                    inProgress.dismiss();
                }
                MToast.show(context, "发送失败，请稍后再试");
                break;
            case ModelUpdateEvent.UPDATE_STATUS_SUCCESS:
                if (inProgress != null) {
                    inProgress.dismiss();
                }
                // The text shown on success comes from the model's reply rather than a fixed
                // string.
                MToast.show(context, feedBackModel.getMessage());
                // 关闭输入法并清空输入框
                CloseKeyBroad();
                // The box is cleared only on success, so after a failure the user's text stays for
                // another attempt.
                Feedback_edittext.setText("");
                break;
        }
    }

    /**
     * 关闭输入法键盘
     */
    private void CloseKeyBroad() {
        // peekDecorView returns null when the window has no decor view yet; in that case there is
        // no keyboard to hide.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Set after the first handled back press and stays true for the life of this instance.
     */
    private boolean hadIntercept;

    @Override
    public boolean onBackPressed() {

        // Once the fragment has been replaced, any further back press returns false and is left to
        // the caller.
        if (hadIntercept) {
            return false;
        }
        EventBus.getDefault().unregister(this);
        CloseKeyBroad();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        StartFragment startFragment = new StartFragment();
        ft.replace(R.id.fragment_layout, startFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.commit();
        hadIntercept = true;
        return true;
    }

}
