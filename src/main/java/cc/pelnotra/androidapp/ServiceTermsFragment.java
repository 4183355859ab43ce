/*
 * Fragment that shows the service terms page in a WebView and lets the user leave by the back
 * arrow, the title or the back key. The back arrow and the title pop the fragment back stack. The
 * back key, passed in by the host through onBackPressed, pops once and then stops intercepting.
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

public class ServiceTermsFragment extends BackHandledFragment implements
        View.OnClickListener
{

    private Activity context;

    private View activity_service_terms;

    private RelativeLayout serviceterms_activity_layout;

    private String server_termsURL = "http://www.shopsite.example/leagal/?from=android";

    /**
     * False until the first back key press is intercepted; after that onBackPressed returns false
     * so the host handles back itself.
     */
    private boolean hadIntercept;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity_service_terms = inflater.inflate(R.layout.activity_service_terms, container, false);
        context = getActivity();
        ImageView iv_topbar_left_back = (ImageView) activity_service_terms.findViewById(R.id.service_terms_iv_topbar_left_back);
        iv_topbar_left_back.setOnClickListener(this);
        TextView back_title = (TextView) activity_service_terms.findViewById(R.id.back_title);
        back_title.setOnClickListener(this);
        WebView web_terms = (WebView) activity_service_terms.findViewById(R.id.service_terms_webview);
        web_terms.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport zooms the page out to fit the screen width.
        web_terms.getSettings().setLoadWithOverviewMode(true);
        web_terms.getSettings().setUseWideViewPort(true);
        web_terms.loadUrl(server_termsURL);
        return activity_service_terms;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // No break: the title falls through to the same pop as the back arrow.
        case R.id.back_title:

        case R.id.service_terms_iv_topbar_left_back:
            
            getFragmentManager().popBackStack();
            break;
        default:
            break;
        }
    }

   

    /**
     * 点击back返回 返回到之前的一个个人中心
     * 
     * @return
     */
    @Override
    public boolean onBackPressed()
    {
        // Example: the first back key press pops the stack and returns true; any later one returns
        // false, and NavigationActivity then pops its own stack or finishes.
        if (hadIntercept)
        {
            return false;
        } else
        {
            getFragmentManager().popBackStack();
            hadIntercept = true;
            return true;
        }
    }
}
