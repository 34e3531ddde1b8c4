/*
 * Shows the first-run guide, whose start button opens Act_Home_Login.
 */
package cn.welroto.mazi.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.welroto.mazi.Home.Act_Home_Login;
import cn.welroto.mazi.R;

/**
 * 首次启动的引导页. Its button opens the login page and closes the guide.
 */
public class Act_Guide extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btnGuideStart).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGuideStart:
                startActivity(new Intent(this, Act_Home_Login.class));
                // Finishing the guide after starting the login page takes it off the back stack,
                // so pressing back on the login page does not return to the guide.
                finish();
                break;
        }
    }
}
