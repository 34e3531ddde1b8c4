/*
 * Shows the about page and finishes when the title-bar left icon is tapped; setContentView runs
 * first because findViewById only searches the layout already set.
 */
package cn.welroto.mazi.Feedback;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.welroto.mazi.R;

/**
 * 关于我们. The title-bar left icon closes the page.
 */
public class Act_About_Us extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tTitleBarIconLeft:
                finish();
                break;
        }
    }
}
