package cc.pelnotra.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class FeekbackActivity extends Activity
{

    /**
     * Plain screen that shows activity_feekback and adds the feekback menu to the action bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feekback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feekback, menu);
        return true;
    }

}
