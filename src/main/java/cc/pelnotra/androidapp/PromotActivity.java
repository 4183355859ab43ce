/*
 * Activity with no title bar that only inflates activity_promot; requestWindowFeature is called
 * before setContentView, as the platform requires.
 */
package cc.pelnotra.androidapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PromotActivity extends FragmentActivity
{

    private TextView Promot_title;
    private Button Promot_comfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除默认标题栏
        setContentView(R.layout.activity_promot);

    }

}
