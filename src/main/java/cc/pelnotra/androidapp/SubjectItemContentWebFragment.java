/*
 * Shows a subject whose detailtype is 2 by loading its detailurl in a WebView, titled with the
 * shorttitle from its arguments. JavaScript is enabled, and overview mode plus wide viewport fit
 * the page to the screen width. The back arrow and the title both pop the fragment off the back
 * stack.
 */
package cc.pelnotra.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.activity.BackHandledFragment;
import cc.pelnotra.baseframe.util.InProgress;

/**
 * 类说明 专题界面的显示和操作
 * 
 */
public class SubjectItemContentWebFragment extends BackHandledFragment
		implements View.OnClickListener {

	private Activity context;
	private View subjectweblayout;
	private WebView subject_webview;
	private TextView subjectcontent_tv_title;
	private RelativeLayout activity_layout;
	private InProgress inProgress;
	/**
	 * Starting at true makes onBackPressed return false from the first press without popping,
	 * leaving the back press to the caller.
	 */
	private boolean hadIntercept = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		subjectweblayout = inflater.inflate(
				R.layout.activity_subject_item_content_web, container, false);
		context = getActivity();
		String shorttitle = getArguments().getString("shorttitle");
		String detailurl = getArguments().getString("detailurl");

		subject_webview = (WebView) subjectweblayout
				.findViewById(R.id.subjectItemWeb_webview);
		activity_layout = (RelativeLayout) subjectweblayout
				.findViewById(R.id.subjectItemWeb_activity_layout);
		subjectcontent_tv_title = (TextView) subjectweblayout
				.findViewById(R.id.subjectItemWeb_tv_title);
		TextView back_title = (TextView) subjectweblayout
				.findViewById(R.id.back_title);
		back_title.setOnClickListener(this);
		subjectcontent_tv_title.setText(shorttitle);
		inProgress = new InProgress(context);
		inProgress.show();
		ImageView iv_topbar_left_back = (ImageView) subjectweblayout
				.findViewById(R.id.subjectItemWeb_iv_topbar_left_back);
		iv_topbar_left_back.setOnClickListener(this);
		subject_webview.getSettings().setJavaScriptEnabled(true);
		subject_webview.getSettings().setLoadWithOverviewMode(true);
		subject_webview.getSettings().setUseWideViewPort(true);
		// loadUrl returns before the page finishes loading, so the following dismiss closes the
		// dialog as soon as the load starts.
		subject_webview.loadUrl(detailurl);
		if (inProgress != null) {
			inProgress.dismiss();
		}
		return subjectweblayout;
	}

	@Override
	public void onClick(View v) {
		// Both the title and the arrow pop the back stack back to the subject list.
		switch (v.getId()) {
		case R.id.back_title:
			getFragmentManager().popBackStack();
			break;
		case R.id.subjectItemWeb_iv_topbar_left_back:
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean result = true;
		if (hadIntercept) {
			result = false;
		} else {
			getFragmentManager().popBackStack();
			hadIntercept = true;
		}
		return result;
	}
}
