/*
 * Main screen, made of a navigation drawer over one content container. Choosing a drawer position
 * either replaces the container's fragment or opens settings, feedback or sharing without touching
 * the container. Options menus, menu item clicks, the Back key and activity results are passed to
 * whichever fragment sits in the container, when it implements the matching interface. onCreate
 * refreshes ConfigReader, then sets up feedback, the update check, the drawer and social sharing.
 * onResume and onPause report page and session events to two analytics agents.
 */
package com.gardelia.app.traficamera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.gardelia.app.traficamera.activity.ActivityResultListener;
import com.gardelia.app.traficamera.activity.CameraMapFragment;
import com.gardelia.app.traficamera.activity.CarViolenceFragment;
import com.gardelia.app.traficamera.activity.KeyListener;
import com.gardelia.app.traficamera.activity.MenuListener;
import com.gardelia.app.traficamera.activity.MyPromotionsFragment;
import com.gardelia.app.traficamera.activity.OfficeMapFragment;
import com.gardelia.app.traficamera.activity.RecordRankFragment;
import com.gardelia.app.traficamera.activity.SettingsActivity;
import com.gardelia.app.traficamera.util.ConfigReader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

public class MainActivity extends Activity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String PAGE_NAME = "Main";
    private static final int FRAGMENT_HOME_PAGE = 0;
    /**
     * Public so that HomepageFragment can jump straight to the violation page.
     */
    public static final int FRAGMENT_CAR_VIOLATION = 3;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Starts at -1 so that the first selection, including position 0, passes the same-position
     * check.
     */
    private int currPosition = -1;
    /**
     * A plain view reused for every menu click. Its id is overwritten with the chosen item's id.
     */
    private View selectedItem;
    FeedbackAgent agent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshed before the layout and drawer are set up, because the home fragment reads the
        // nickname and device id from ConfigReader.
        ConfigReader.update(this);
        setContentView(R.layout.activity_main);

        selectedItem = new View(this);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        mTitle = getTitle();

        // 用户反馈
        agent = new FeedbackAgent(this);
        agent.sync();
        agent.openAudioFeedback();
        agent.openFeedbackPush();

        // 检查版本更新
        UmengUpdateAgent.update(this);
        UpdateConfig.setDebug(true);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // 分享
        setupUMengSocial();

    }

    /**
     * One social service instance, configured in setupUMengSocial and opened by drawer position
     * 10.
     */
    final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    /**
     * Gives four platforms the same app link and sets shared text and image. It registers a post
     * listener that toasts success when the status code is 200, and otherwise toasts the failure
     * code. It then adds the two WeChat handlers.
     */
    private void setupUMengSocial() {
        String appWebSite = "http://www.wandoujia.com/apps/com.gardelia.app.traficamera";

        // 设置QQ 应用分享内容跳转url
        mController.setAppWebSite(SHARE_MEDIA.QQ, appWebSite);

        // 设置新浪微博应用分享内容跳转url
        mController.setAppWebSite(SHARE_MEDIA.SINA, appWebSite);

        // 设置微信好友要分享的URL
        mController.setAppWebSite(SHARE_MEDIA.WEIXIN, appWebSite);

        // 设置微信朋友圈分享内容
        mController.setAppWebSite(SHARE_MEDIA.WEIXIN_CIRCLE, appWebSite);

        String shareContent = "[进京证摄像头] -- 外地车牌在北京的必备神器 [http://www.wandoujia.com/apps/com.gardelia.app.traficamera]";
        mController.setShareContent(shareContent);
        mController.setShareMedia(new UMImage(this, R.drawable.ic_launcher));
        mSnsPostListener = new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode,
                    SocializeEntity entity) {
                if (stCode == 200) {
                    Toast.makeText(MainActivity.this, "分享成功",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            MainActivity.this,
                            "哪么地啦？:) 分享失败 : error code : "
                                    + stCode, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        mController.registerListener(mSnsPostListener);

        setupWeixin();

    }

    SocializeListeners.SnsPostListener mSnsPostListener;

    protected void setupWeixin() {
        // 微信
        // 参数1为当前Activity, 参数2为开发者在微信开放平台注册的appId, 参数3为开发者在微信开放平台注册的appSecret.
        String wxAppId = "YOUR_WEIXIN_APP_ID";
        String wxAppSecret = "YOUR_WEIXIN_APP_SECRET";
        // One handler covers chat sharing. A second one, marked with setToCircle(true), covers
        // circle sharing. Both are registered with the social SDK.
        UMWXHandler wxHandler = new UMWXHandler(MainActivity.this, wxAppId,
                wxAppSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(MainActivity.this,
                wxAppId, wxAppSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 微信分享
        String shareContent = "抓拍外地车牌（进京证、高峰限行）、尾号限行摄像头精准位置，实时语音播报，进京证办证处地图查询、违章查询... 科技创造生活！";
        String targetUrl = "http://www.wandoujia.com/apps/com.gardelia.app.traficamera";
        String title = "[进京证摄像头] - 外地车牌行走首都北京必备神器";
        // Chat and circle sharing each get their own content object, with the same text, title,
        // image and link.
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(targetUrl);
        weixinContent.setShareImage(new UMImage(this, R.drawable.ic_launcher));
        mController.setShareMedia(weixinContent);

        // 微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(new UMImage(this, R.drawable.ic_launcher));
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);
    }

    /**
     * Reselecting the current position does nothing. Positions 6, 9 and 10 return early without
     * changing currPosition or the title. For example, after 4 then 6, settings opens, the
     * container keeps fragment 4, and 6 can be chosen again.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        if (position == currPosition)
            return;
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = null;
        switch (position) {
        case FRAGMENT_HOME_PAGE:
            fragment = new HomepageFragment();
            break;
        case 1:
            fragment = new CameraMapFragment();
            break;
        case 2:
            fragment = new OfficeMapFragment();
            break;
        case FRAGMENT_CAR_VIOLATION:
            // 违章
            fragment = new CarViolenceFragment();
            break;
        case 4:
            fragment = new RecordRankFragment();
            break;
        case 5:
            fragment = new MyPromotionsFragment();
            break;
        case 6:
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            return;
        case 7:
            fragment = new AnnounceFragment();
            break;
        case 8:
            fragment = new AboutFragment();
            break;
        case 9:
            agent.startFeedbackActivity();
            return;
        case 10:
            mController.openShare(this, false);
            return;
        }
        Bundle args = new Bundle();
        // Each drawer fragment receives its own position under "section_number".
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment).commit();
        // Updated only after a replacement is committed, so the same-position check compares
        // against what the container really shows.
        currPosition = position;

        // titleString is indexed by drawer position. restoreActionBar shows this title the next
        // time the options menu is built.
        mTitle = NavigationDrawerFragment.titleString[position];
    }

    /**
     * Unlike drawer selection, this adds the transaction to the back stack under the class's
     * simple name, so Back returns to the previous fragment. currPosition and the title are left
     * unchanged.
     */
    public void startFragmet(Class<? extends Fragment> type, Bundle args) {

        if (args == null) {
            throw new IllegalAccessError(
                    "Please give a Bundle object for args");
        }
        Fragment frag = null;
        try {
            // newInstance needs an accessible no-argument constructor. A failure is only logged.
            frag = type.newInstance();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        frag.setArguments(args);
        getFragmentManager().beginTransaction()
                .addToBackStack(type.getSimpleName())
                .replace(R.id.container, frag).commit();
    }

    /**
     * Resets the action bar to standard navigation with title and home icon shown, and sets it to
     * mTitle.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fragment menus and the title are applied only while the drawer is closed.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            Fragment currFragment = getFragmentManager().findFragmentById(
                    R.id.container);
            if (currFragment instanceof MenuListener) {
                ((MenuListener) currFragment)
                        .onCreateOptionsMenu(getMenuInflater(), menu);
            }
            restoreActionBar();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Fragment currFragment = getFragmentManager().findFragmentById(
                R.id.container);
        if (currFragment instanceof MenuListener) {
            // Copying the item id into the reusable view lets the fragment's click listener
            // dispatch menu items by v.getId(), the same way it handles taps on real views.
            selectedItem.setId(id);
            ((MenuListener) currFragment).getOnClickListener().onClick(
                    selectedItem);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled here, and it starts as handled; every other key goes to
        // super.onKeyDown.
        boolean retVal = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment currFragment = getFragmentManager().findFragmentById(
                    R.id.container);
            if (currFragment instanceof KeyListener) {
                // A fragment returns false to consume Back itself, which skips the pop and the
                // exit prompt.
                retVal = ((KeyListener) currFragment).onKeyDown(keyCode, event);
            }
            if (retVal) {
                // popBackStackImmediate returns false when nothing is on the back stack, as on any
                // drawer page, which are added without one. Only then is the user asked to confirm
                // exit.
                if (!getFragmentManager().popBackStackImmediate()) {
                    confirmExit();
                }
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK ? retVal : super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.this.finish();
                MainApplication.getInstance().exit();
                // After the activity finishes and the application's exit runs, System.exit(0) ends
                // the process.
                System.exit(0);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest one rather than
        // the launching intent.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment currFragment = getFragmentManager().findFragmentById(
                R.id.container);
        // Results go only to a container fragment that implements ActivityResultListener.
        // Otherwise they are dropped here.
        if (currFragment instanceof ActivityResultListener) {
            ((ActivityResultListener) currFragment).onActivityResult(
                    requestCode, resultCode, data);
        }
    }

    /***************************************************************************
     * 页面统计
     **************************************************************************/
    @Override
    public void onResume() {
        super.onResume();

        /**
         * 统计SDK
         */
        TCAgent.onResume(this);

        // Page start is reported after super.onResume. onPause reports page end before
        // super.onPause, so each visit's start and end are paired.
        MobclickAgent.onPageStart(PAGE_NAME);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(PAGE_NAME);

        // 友盟统计
        MobclickAgent.onPause(this);
        super.onPause();

        // 统计SDK
        TCAgent.onPause(this);

    }
}
