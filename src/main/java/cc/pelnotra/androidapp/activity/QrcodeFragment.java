/*
 * Shows the web page given as the qrcodeurl fragment argument in a WebView with JavaScript enabled
 * and the page scaled to fit the width. Tapping the back arrow or the title pops the fragment back
 * stack.
 */
package cc.pelnotra.androidapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;

public class QrcodeFragment extends Fragment implements OnClickListener{
	private View qrcodeLayout;
	private Activity context;
	private FrameLayout activity_layout;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		qrcodeLayout = inflater.inflate(R.layout.activity_qrcode, container, false);
		context = getActivity();
		// Arguments must be set and hold a qrcodeurl entry, because getArguments is used without a
		// null check.
		String qrcodeurl = getArguments().getString("qrcodeurl");
		ImageView iv_topbar_left_back = (ImageView) qrcodeLayout.findViewById(R.id.iv_topbar_left_back);
		TextView back_title = (TextView) qrcodeLayout.findViewById(R.id.back_title);
		back_title.setOnClickListener(this);
		activity_layout = (FrameLayout) qrcodeLayout.findViewById(R.id.activity_layout);
		iv_topbar_left_back.setOnClickListener(this);
		WebView web_qrcode = (WebView) qrcodeLayout.findViewById(R.id.web_qrcode);
		web_qrcode.getSettings().setJavaScriptEnabled(true);//可用JS
		// Overview mode together with the wide viewport zooms the page out so its full width fits
		// inside the WebView.
		web_qrcode.getSettings().setLoadWithOverviewMode(true);
		web_qrcode.getSettings().setUseWideViewPort(true);
		web_qrcode.loadUrl(qrcodeurl);
		return qrcodeLayout;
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
}
