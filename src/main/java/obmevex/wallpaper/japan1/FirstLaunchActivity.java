/*
 * Splash screen that uses the "is_first_launch" flag in the "flag" preferences to decide whether
 * to wait for the user or move on by itself. On the first run the flag is cleared at once; the
 * bottom bar's go button then leads to MainSimpleActivity, and its info button shows an about
 * dialog. On later runs the bar is hidden, and a background thread sleeps 1.5 seconds before a
 * Handler on the main thread makes the same switch. jumpToMain finishes this activity so back
 * navigation does not return to the splash.
 */
package obmevex.wallpaper.japan1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

public class FirstLaunchActivity extends Activity {

    private ImageButton mIbGo;
    private ImageButton mIbInfo;
    private ViewGroup mBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firstlaunch);
        findViews();

        SharedPreferences spFlag = getSharedPreferences("flag", MODE_PRIVATE);

        boolean spIsFirstLaunch = spFlag.getBoolean("is_first_launch", true);
        // The flag defaults to true, so a fresh install takes the else branch once and every later
        // launch advances by itself.
        if (!spIsFirstLaunch) {
            mBottomBar.setVisibility(View.INVISIBLE);
            jumpToMainLater();
        } else {
            // 如果是第一次运行，则将标记改为false
            SharedPreferences.Editor editor = spFlag.edit();
            editor.putBoolean("is_first_launch", false);
            editor.commit();
        }
        initData();
        initViews();
    }

    private void initData() {
    }

    private void findViews() {
        mIbGo = findViewById(R.id.ib_go);
        mIbInfo = findViewById(R.id.ib_info);
        mBottomBar = findViewById(R.id.bottom_bar);
    }

    private void initViews() {
        mIbGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToMain();
            }
        });
        mIbInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FirstLaunchActivity.this)
                        .setTitle(getString(R.string.dlg_about))
                        .setMessage(getString(R.string.dlg_about_body))
                        .setPositiveButton(getString(R.string.dlg_about_bt_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    private void jumpToMain() {
        Intent intent = new Intent();
        intent.setClass(FirstLaunchActivity.this, MainSimpleActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
        finish();
    }

    private void jumpToMainLater() {
        // 创建线程
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The message code is not inspected, so any message sent to this handler triggers
                // the switch, unless the splash was left (Back) while it waited.
                if (!isFinishing()) {
                    jumpToMain();
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                // 开启了线程为了可以看到如下的启动图片，沉睡一会

                try {
                    // Keeps the splash image visible for 1.5 seconds. An interrupt only shortens
                    // the wait, since the message is still sent afterwards.
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 采用消息机制
                handler.sendEmptyMessage(10);
            }
        };

        thread.start();
    }
}
