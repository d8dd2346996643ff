/*
 * Main browsing screen that shows the bundled wallpaper images from Value.ARRAY_PIC_ID in a
 * horizontal Gallery. The selected position is the single index used to save, apply, display or
 * hand over a picture. Tapping an image opens DisplayActivity, and the save button writes the
 * selected picture as a JPEG under Value.SAVE_DIR. The more button and a menu item open the app
 * wall, and another menu item switches to MainSimpleActivity carrying the current position.
 * MobclickAgent online parameters decide whether the app wall appears, its session hooks run in
 * onResume and onPause, and Back is intercepted to show an exit dialog.
 */
package obmevex.wallpaper.japan1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.adsmogo.adview.AdsMogoLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainGalleryActivity extends Activity implements ViewSwitcher.ViewFactory {

    /**
     * Static alias of the shared resource-id array. Gallery positions index it directly, so
     * position n is always the picture with id mPicIdGal[n].
     */
    private static Integer[] mPicIdGal = Value.ARRAY_PIC_ID;

    /**
     * Set to this activity in onCreate, set again by ImageAdapter's constructor with the same
     * activity, and used for toasts, intents and image views.
     */
    private Context mContext;
    private Gallery mGallery;
    private Button mButtonMore;
    private Button mButtonSave;
    /**
     * File-name prefix built in onCreate from the package name and shared by every saved picture.
     */
    private String saveName;
    private AdsMogoLayout mAdsMogoLayout;

    private Handler mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_gallery);

        mContext = this;
        String packageName = getPackageName();
        // Keeps the text after the last dot plus an underscore, so a package a.b.c gives "c_". A
        // name without a dot keeps the whole name, because lastIndexOf returns -1 and substring
        // then starts at 0.
        saveName = packageName.substring(packageName.lastIndexOf(".") + 1) + "_";

        bindView();
        initView();
        initAd();

        // The save directory is created up front when external storage is mounted. Without storage
        // only a toast is shown, and saving later reports failure.
        if (isHasSdcard()) {
            File destDir = new File(Value.SAVE_DIR);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back never closes the screen directly; the exit dialog decides, and both of its buttons
        // finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitTips();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Ad cleanup runs before super.onDestroy. The null check covers a layout where
        // findViewById found no ad view.
        AdsMogoLayout.clear();
        if (mAdsMogoLayout != null)
            mAdsMogoLayout.clearThread();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // 友盟的挂钩
        MobclickAgent.onResume(this);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 友盟的挂钩
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 2 is always added, and id 5 only when getAppWallId returns nonzero. These ids must
        // match the cases in onOptionsItemSelected.
        menu.add(0, 2, 0, getString(R.string.change_style_simple));
        int appWall = getAppWallId();
        if (appWall != 0)
            menu.add(0, 5, 0, getString(R.string.app_recommend));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1:
                setAsWallpaper(mGallery.getSelectedItemPosition());
                Toast.makeText(mContext, getString(R.string.wallpaper_replaced), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // The current position goes to MainSimpleActivity as "pic_location", so switching
                // views keeps the picture. finish leaves only one of the two screens on the stack.
                Bundle bundle = new Bundle();
                bundle.putInt("pic_location", mGallery.getSelectedItemPosition());
                Intent simpleIntent = new Intent();
                simpleIntent.setClass(mContext, MainSimpleActivity.class);
                simpleIntent.putExtras(bundle);
                startActivity(simpleIntent);
                finish();
                break;
            case 3:
                Uri uri = Uri.parse("market://search?q=pub:ASIAN GIRLS TEAM");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case 4:
                exitTips();
                break;
            case 5:
                showAppWall();
                break;
        }
        // Returns true for every id, so the selection is reported as handled even for ids with no
        // case.
        return true;
    }

    /**
     * position indexes mPicIdGal. The raw resource stream goes to the platform wallpaper call, and
     * any exception from it is printed rather than passed on.
     */
    public void setAsWallpaper(int position) {
        Resources resources = this.getBaseContext().getResources();
        InputStream is = resources.openRawResource(mPicIdGal[position]);
        try {
            this.setWallpaper(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void savePicturerResult() {
        boolean isSaveSuccess = savePicture(mGallery.getSelectedItemPosition());
        if (isSaveSuccess) {
            Toast.makeText(mContext, getString(R.string.download_successed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when storage is mounted and saveMyBitmap completed without an IOException.
     * The file name uses the position, so position 3 becomes saveName + "3.JPEG", and saving the
     * same picture again targets the same file.
     */
    private boolean savePicture(int position) {
        boolean saved = false;
        if (isHasSdcard()) {
            Bitmap bmap = readBitMap(mPicIdGal[position]);
            try {
                String name = String.valueOf(position);
                saveMyBitmap(name, bmap);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    public Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of ARGB_8888's four, halving decode memory
        // but dropping alpha. The purgeable flags let the system reclaim the pixel memory.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = mContext.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void saveMyBitmap(String bitName, Bitmap bitmap) throws IOException {
        // The path is joined without adding a separator, so Value.SAVE_DIR must end with one for
        // the file to land inside that directory.
        File f = new File(Value.SAVE_DIR + saveName + bitName + ".JPEG");
        // createNewFile throws IOException when the directory does not exist. The exception leaves
        // this method, and savePicture then reports failure.
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        // 100 is the highest JPEG quality setting.
        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }
        // A failed write is reported to savePicture, which then reports failure.
        if (!written) {
            throw new IOException("Could not write " + f);
        }
    }

    public boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only mounts and removed media both return false.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    private void exitTips() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit))
                .setMessage(getString(R.string.dlg_exit_body))
                .setPositiveButton(getString(R.string.dlg_exit_bt_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens this app's own market details page before
                        // closing.
                        Uri u = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, u);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device handles market links.
                            e.printStackTrace();
                        }
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_exit_bt_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public View makeView() {

        ImageView iv = new ImageView(mContext);
        iv.setBackgroundColor(Color.BLACK);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return iv;
    }

    private void bindView() {
        mGallery = findViewById(R.id.gallery);
        mButtonMore = findViewById(R.id.button);
        mButtonSave = findViewById(R.id.set_ad);
    }


    private void initView() {

        SharedPreferences spFlag = getSharedPreferences("flag", MODE_PRIVATE);
        // Shown only once, because the flag is written false right after the first toast.
        boolean spIsFirstshow = spFlag.getBoolean("is_first_gallery_show", true);
        if (spIsFirstshow) {
            Toast.makeText(this, R.string.toast_tip_gallery, Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = spFlag.edit();
            editor.putBoolean("is_first_gallery_show", false);
            editor.commit();
        }

        // Starting position from the caller, defaulting to 0. It is applied with setSelection only
        // after the adapter is set.
        int picLoc = getIntent().getExtras().getInt("pic_location", 0);
        mGallery.setAdapter(new ImageAdapter(this));
        // With callbacks off during a fling, selection events fire only once the gallery settles.
        mGallery.setCallbackDuringFling(false);
        mGallery.setSelection(picLoc);
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int
                    position, long id) {
                Bundle bundle = new Bundle();
                // DisplayActivity receives the resource id itself under "picId", not the position.
                bundle.putInt("picId", mPicIdGal[position]);
                Intent intent = new Intent();
                intent.setClass(mContext, DisplayActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The view with id "button" is labelled as the more button and opens the app wall; the one
        // with id set_ad is the save button.
        mButtonMore.setText(R.string.bt_more);
        mButtonSave.setText(R.string.bt_save);
        mButtonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppWall();
            }
        });
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isHasSdcard()) {
                    savePicturerResult();
                } else {
                    Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void initAd() {
        // 友盟的挂钩
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(false);

        mAdsMogoLayout = findViewById(R.id.ad_mogo);

    }

    private void showAppWall() {
        int appWall = getAppWallId();

        // Only value 3 opens AppRecommendActivity; any other value, including 0, does nothing.
        switch (appWall) {
            case 3:
                Intent intent = new Intent(this, AppRecommendActivity.class);
                startActivity(intent);
                break;
        }
    }

    private int getAppWallId() {
        // Defaults to 3 when "app_wall_enable" is empty, so the app wall stays on unless the
        // config says otherwise. A value of "0" hides the menu item and makes the more button do
        // nothing.
        int appWall = 3;
        String enable = MobclickAgent.getConfigParams(this, "app_wall_enable");
        if (!TextUtils.isEmpty(enable)) {
            appWall = Integer.valueOf(enable);
        }
        return appWall;
    }

    public class ImageAdapter extends BaseAdapter {

        public ImageAdapter(Context context) {
            // Writes the outer activity's mContext field instead of keeping a context of its own.
            mContext = context;
        }

        public int getCount() {
            return mPicIdGal.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new ImageView on every call without reusing convertView. adjustViewBounds
            // with wrap_content keeps each picture's aspect ratio.
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(mPicIdGal[position]);
            iv.setAdjustViewBounds(true);
            iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
                    Gallery.LayoutParams.WRAP_CONTENT));

            return iv;
        }

    }


}
