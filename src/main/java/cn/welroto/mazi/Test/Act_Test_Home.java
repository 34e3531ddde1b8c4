/*
 * Test screen with one button that starts an asynchronous login through APIAsyncCaller. The
 * activity passes itself as the APICallback, so the result comes back through onResponse or
 * onError. Responses are matched by method name and shown as short toasts, while errors are only
 * written to the verbose log.
 */
package cn.welroto.mazi.Test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.welroto.mazi.APIs.APIAsyncCaller;
import cn.welroto.mazi.APIs.APICallback;
import cn.welroto.mazi.R;

public class Act_Test_Home extends AppCompatActivity implements APICallback, View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_home);
        init();
    }

    private void init(){

        findViewById(R.id.bBtn).setOnClickListener(this);

    }

    private void fnConnect(){
        APIAsyncCaller.login(this,"demo_user","YOUR_PASSWORD");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.bBtn:

                fnConnect();
                break;
        }

    }

    @Override
    public void onResponse(String method, String response) {

        // Only "test" and "login" have their own message; any other method name is toasted as
        // unknown.
        switch (method){
            case "test":
                toast("Test ");
                break;
            case "login":
                toast("Logged In");
                break;
            default:
                toast("Unknown method: "+method+" Called!");
        }

    }

    @Override
    public void onError(String method, String err_msg) {

        // Errors never reach the screen; they are only logged.
        log(err_msg);

    }

    /**
     * Returns its argument unchanged, so the call can be used inline.
     */
    private String toast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        return msg;
    }

    private String log(String msg){
        // Appending "" passes a null message on as the text "null".
        Log.v(getClass().getName() + " -->> ",msg + "");
        return msg;
    }

}
