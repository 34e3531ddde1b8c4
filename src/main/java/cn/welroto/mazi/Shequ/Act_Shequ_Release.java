/*
 * Shows the post release page from the activity_shequ_release layout and finishes when the
 * title-bar left icon is tapped.
 */
package cn.welroto.mazi.Shequ;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.welroto.mazi.R;

/**
 * 帖子发布页面，由Act_Shequ_Edit的右侧图标打开. The title-bar left icon closes the page.
 */
public class Act_Shequ_Release extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shequ_release);
        // The left icon is the only view given a listener here, so onClick never sees other ids.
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
