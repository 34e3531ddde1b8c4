/*
 * Home screen with a drawer side menu, a bottom bar of three checkboxes and a pop-up "add" panel.
 * onCreate runs init, which finds the views, shows the stored night-mode label, loads the avatar
 * and registers the checkbox listeners. It then checks the Mazi tab, which makes onCheckedChanged
 * place the book list fragment in R.id.main_fragment, and sends the hello call, whose reply comes
 * back through onResponse or onError. The Mazi and Shequ checkboxes act as exclusive tabs, while
 * the Add checkbox shows or hides the add panel with an animation.
 */
package cn.welroto.mazi.Home;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welroto.mazi.APIs.APIAsyncCaller;
import cn.welroto.mazi.APIs.APICallback;
import cn.welroto.mazi.APIs.Secure;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Data.UserBasicInfo;
import cn.welroto.mazi.Feedback.Act_About_Us;
import cn.welroto.mazi.Feedback.Act_Feedback_Home;
import cn.welroto.mazi.Mazi.Act_Mazi_NewBook;
import cn.welroto.mazi.Mazi.Frag_Mazi_BookList;
import cn.welroto.mazi.Personal.Act_Personal_Home;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Setting.Act_Setting_Home;
import cn.welroto.mazi.Shequ.Frag_Shequ_Home;
import cn.welroto.mazi.Surface.DialogConfirmation;
import cn.welroto.mazi.Utils.BrightnessUtil;
import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.LogUtil;
import cn.welroto.mazi.Utils.TempStore;
import cn.welroto.mazi.Utils.ToastUtil;
import cn.welroto.mazi.View.CircleImageView;
import cn.welroto.mazi.Yanshi.AlphaActivity;

import java.io.File;

public class Act_Yanshi_Home extends AlphaActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, APICallback, DialogConfirmation.OnActionResultListener {

  private DrawerLayout drawerLayout;  //活动最外层的布局
  private View menu; //自定义滑动界面，抽屉效果
  private RelativeLayout layoutActionAddHolder;   //浮动底部+按钮处理后弹出的遮层所直接挂在的容器
  private View layoutActionAddView;               //浮动底部+按钮处理后显示在界面最下方功能选项视图

  //Components on the holder
  private CheckBox btnAdd;    //底部新建按钮
  private CheckBox btnMazi;   //底部《马字》栏目标签按钮
  private CheckBox btnShequ;  //底部《社区》栏目标签按钮

  //Fragments which are going showed on this holder
  private Frag_Mazi_BookList fragMaziBook;
  private Frag_Shequ_Home fragShequ;
  private CircleImageView headPhoto;//侧边栏头像控件
  private TextView tUserName;
  private TextView txtMenuTheme;
  private ImageView imgMenuTheme;
  /**
   * Only read and written through isBrightnessFlag and setBrightnessFlag; nothing in this class
   * acts on it.
   */
  private boolean brightnessFlag;//是否以自定义的亮度显示,true是

  /**
   * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so the
   * first press always shows the toast.
   */
  private long mExitTime=0;

  //Initialize the activity after created
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    init();
  }

  //初始化页面元素
  @SuppressWarnings("all")
  private void init() {

    //初始时需要隐藏的新建菜单遮罩容器
    layoutActionAddHolder = (RelativeLayout) findViewById(R.id.layoutActionAddHolder);
    // Stays hidden until the Add checkbox is checked.
    layoutActionAddHolder.setVisibility(View.GONE);

    //侧边栏
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    menu = findViewById(R.id.menu);
    tUserName = (TextView) menu.findViewById(R.id.tUserName);
    headPhoto = (CircleImageView) menu.findViewById(R.id.iHeadPhoto);

    //夜间模式
    txtMenuTheme =(TextView) menu.findViewById(R.id.txt_menu_theme_text);
    imgMenuTheme = (ImageView) menu.findViewById(R.id.img_menu_theme);
    // Must run after txtMenuTheme and imgMenuTheme are found, because initMenuTheme writes to
    // both.
    initMenuTheme(BooksSetting.getSetting().isNightMode());

    // Until an avatar is saved, its file does not exist and the layout's default image stays.
    UserBasicInfo userInfo = UserBasicInfo.getBasicInfo();


    //设置头像
    File avatarFile = userInfo.getAvatarFile();

    if(avatarFile.exists()) {
      headPhoto.setImageURI(Uri.fromFile(avatarFile));
    }

    //Initialize fragments
    fragMaziBook = new Frag_Mazi_BookList();
    // Each fragment is created once per activity, and every tab switch reattaches the same
    // instance.
    fragShequ    = new Frag_Shequ_Home();

    //初始化选项按钮，并注册选择框的值发生改变时间监听器
    btnAdd    = (CheckBox) findViewById(R.id.tAdd); btnAdd.setOnCheckedChangeListener(this);
    btnMazi   = (CheckBox) findViewById(R.id.tMazi); btnMazi.setOnCheckedChangeListener(this);
    btnShequ  = (CheckBox) findViewById(R.id.tShequ); btnShequ.setOnCheckedChangeListener(this);
    // This runs after the listeners are registered so that onCheckedChanged fires and loads the
    // book list fragment. If it ran before registration, no fragment would be shown at start.
    btnMazi.setChecked(true);
    // The reply arrives in onResponse or onError with the method name "hello".
    APIAsyncCaller.hello(this);
  }

  public void onClickLiftMenu(View v) {
    drawerLayout.openDrawer(menu);
  }

  public void openDrawer() { drawerLayout.openDrawer(menu);}

  public void btnMoveTo_PersonalHomepage(View v) {
    startActivity(new Intent(this,Act_Personal_Home.class));
    drawerLayout.closeDrawer(menu);
  }

  /**
   * Only closes the drawer; no screen is opened.
   */
  public void btnMoveTo_MenuMyStory(View v) {
    drawerLayout.closeDrawer(menu);

  }

  public void btnMoveTo_MenuMyMoment(View v) {
    drawerLayout.closeDrawer(menu);

  }

  public void btnMoveTo_Setting(View v) {
    startActivity(new Intent(this,Act_Setting_Home.class));
    drawerLayout.closeDrawer(menu);
  }
  /**
   * Flips the stored night-mode flag and flushes it. The menu label then shows the mode the user
   * can switch to, and updateTheme reapplies the theme.
   */
  public void btnSetting_nightMode(View v){
    BooksSetting setting = BooksSetting.getSetting();
    if(setting.isNightMode()){
      setting.setNightMode(false);
      setting.flush();
      initMenuTheme(false);
    }else {
      setting.setNightMode(true);
      setting.flush();
      initMenuTheme(true);
    }
    updateTheme();
  }

  public  void btnSetting_comment_us(View v){
    // The market URI names this app's own package. resolveActivity returns null when no installed
    // app handles it, and a toast is shown instead of calling startActivity.
    String mAddress = "market://details?id="+getPackageName();
    Intent marketIntent = new Intent("android.intent.action.VIEW");
    marketIntent.setData(Uri.parse(mAddress));
    if(marketIntent.resolveActivity(getPackageManager())!=null){
      startActivity(marketIntent);
    }
    else{
      Toast.makeText(this, "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
    }
  }

  public  void btnMoveTo_Feedback(View v){
    startActivity(new Intent(this,Act_Feedback_Home.class));
    drawerLayout.closeDrawer(menu);
  }

  public void btnSetting_about_us(View v){
    drawerLayout.closeDrawer(menu);
    startActivity(new Intent(this,Act_About_Us.class));
  }

  //各个按钮的触发动作
  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.layoutActionNewBook:
        Intent intent = new Intent(this, Act_Mazi_NewBook.class);
        startActivity(intent);
        // The overlay is hidden at once. Unchecking Add below also runs the tAdd branch of
        // onCheckedChanged, which plays the out animation.
        layoutActionAddHolder.setVisibility(View.GONE);
        btnAdd.setChecked(false);

        break;

      case R.id.layoutActionNewTiezi:

        ToastUtil.fnToast(this,"工程师正在施工中。。");

        break;
    }
  }

  //底部按钮选择发生改变时触发的动作
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch(buttonView.getId()) {

      //切换到马字栏目
      case R.id.tMazi:
        // The uncheck callback, fired when the Shequ branch sets this box to false, is ignored
        // here. The active tab is made unclickable so the user cannot uncheck it and leave no
        // fragment shown.
        if(btnMazi.isChecked()) {
          btnMazi.setClickable(false);
          btnShequ.setClickable(true);

          // This re-enters onCheckedChanged for tShequ, which does nothing because that box is now
          // unchecked.
          btnShequ.setChecked(false);
          getFragmentManager().beginTransaction().replace(R.id.main_fragment,
              fragMaziBook,"fragMaziBook").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

          // Switching tabs closes the add panel. If Add was checked, unchecking it starts the out
          // animation, but the holder is hidden immediately.
          btnAdd.setChecked(false);
          layoutActionAddHolder.setVisibility(View.GONE);
        }
        break;

      //触发新建按钮的显示动画
      case R.id.tAdd:
        if(isChecked) {

          // The panel is inflated on the first open and kept, so its click listeners and its
          // addView call happen only once.
          if(layoutActionAddView == null) {

            layoutActionAddView = View.inflate(this, R.layout.module_home_action_add, null);
            layoutActionAddView.findViewById(R.id.layoutActionNewTiezi).setOnClickListener(this);
            layoutActionAddView.findViewById(R.id.layoutActionNewBook).setOnClickListener(this);
            layoutActionAddHolder.addView(layoutActionAddView);

          }

          //Play animation
          Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_yanshi_home_in);
          layoutActionAddView.startAnimation(animation);

          //弹出快速创建帖子/书籍的选项框
          layoutActionAddHolder.setVisibility(View.VISIBLE);

        }else {

          //Play animation
          Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_yanshi_home_out);
          // CompoundButton reports only real changes, so this branch runs only after an earlier
          // check, which has already inflated layoutActionAddView.
          layoutActionAddView.startAnimation(animation);
          // The holder is hidden only when the out animation ends, so the panel stays visible
          // while it plays.
          animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation anim) {}
            @Override public void onAnimationRepeat(Animation anim) {}

            @Override public void onAnimationEnd(Animation anim) { layoutActionAddHolder.setVisibility(View.GONE); }
          });

        }
        break;

      case R.id.tShequ:
        if(btnShequ.isChecked()) {
          btnShequ.setClickable(false);
          btnMazi.setClickable(true);

          btnMazi.setChecked(false);
          getFragmentManager().beginTransaction().replace(R.id.main_fragment,
                  fragShequ,"fragShequ").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

          btnAdd.setChecked(false);
          layoutActionAddHolder.setVisibility(View.GONE);
        }
        break;
    }
  }

  @Override
  public void onResponse(String method, String data) {
    // Only "hello" is handled, and other method names are ignored. A hello reply while not logged
    // in is recorded as a bug.
    switch (method) {
      case "hello":
        if(Secure.getSecure().isLoggedIn())
          LogUtil.console("Act_Yanshi_Home.onResponse( Hello )-> login successfully!");

        else
          BugsUtil.fnLogBug("Act_Yanshi_Home.onResponse( Hello )-> which should not happen!");

        break;
    }
  }

  @Override
  public void onError(String method, String msg) {
    switch(method) {
      case "hello":
        // A hello error is recorded as a bug only when the user is logged in; otherwise it is
        // ignored.
        if(Secure.getSecure().isLoggedIn())
          BugsUtil.fnLogBug("Act_Setting_Home.onError( Hello )-> which should not happen!");

        break;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    UserBasicInfo userInfo= UserBasicInfo.getBasicInfo();
    File avatarFile = userInfo.getAvatarFile();

    // The file is decoded again on every resume, so an avatar saved while this screen was in the
    // background is shown on return.
    if(avatarFile.exists()) {
      Bitmap bm = BitmapFactory.decodeFile(avatarFile.getPath());
      headPhoto.setImageBitmap(bm);
    }
  }

  @Override
  protected void onDestroy() {
    // If the "Yanshi" store holds isAutoBrightness as true, automatic brightness is turned back on
    // before the activity is destroyed.
    boolean isAutoBrightness=TempStore.getStore(this,"Yanshi").getBoolean("isAutoBrightness");
    if(isAutoBrightness){
      BrightnessUtil.openAutoBrightness(this);
    }
    super.onDestroy();
  }
  public boolean isBrightnessFlag() {
    return brightnessFlag;
  }
  public void setBrightnessFlag(boolean brightnessFlag) {
    this.brightnessFlag = brightnessFlag;
  }

  //切换到夜间模式时图标进行响应切换
  private void initMenuTheme(boolean isNightMode){
    // The label and icon name the mode the user would switch to: in night mode they offer the
    // normal mode, otherwise night mode.
    if(isNightMode){
      txtMenuTheme.setText("普通模式");
      imgMenuTheme.setImageResource(R.mipmap.icon_menu_day_theme);
    }else{
      txtMenuTheme.setText("夜间模式");
      imgMenuTheme.setImageResource(R.mipmap.icon_menu_night_theme);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // For example, a press at 10000 ms shows the toast and stores 10000. A second press at 11500
      // ms gives 1500, which is not over 2000, so System.exit(0) ends the process. A press at
      // 13000 ms instead would show the toast again.
      if ((System.currentTimeMillis() - mExitTime) > 2000) {
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        mExitTime = System.currentTimeMillis();

      } else {
        System.exit(0);
      }
      // Returning true consumes the back key, so the default handling never finishes the activity.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void fnActionCommit(int target) {
      // Whatever the target, a confirmed dialog opens the login screen.
      Intent intent =new Intent(Act_Yanshi_Home.this, Act_Home_Login.class);
      startActivity(intent);

  }

  /**
   * Cancelling a confirmation dialog does nothing.
   */
  @Override
  public void fnActionCancel(int target) {

  }

}
