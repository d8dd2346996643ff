/*
 * Shows a fixed array of bundled images one at a time in an ImageSwitcher with fade transitions.
 * The user can step back and forth, open the current image full size, save it as a JPEG to
 * external storage, or move to the gallery screen. currentPosition is the shared position in
 * mPicIdSwi that the buttons, menu actions and save path all read; it starts from the
 * "pic_location" extra and leaves through the same key. onCreate runs bindView, then initView,
 * then initAd, which reads remote config parameters, caches some in SharedPreferences and
 * schedules one delayed full-screen ad. The back key opens an exit dialog, and both of its buttons
 * finish the activity.
 */
package obmevex.wallpaper.japan1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.util.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 首页的切换，切换效果使用FadeIn / FadeOut
 * 
 */
public class MainSimpleActivity extends Activity implements
		ViewSwitcher.ViewFactory, AdsMogoListener {
	private ImageSwitcher mSwitcher;// 图片切换
	private ImageButton mButtonLast;// 切换上一项
	private ImageButton mButtonNext;// 切换下一项
	private ImageButton mButtonDownload;// 下载按钮
	private ImageButton mButtonAppWall;
	// 资源数组,图片资源取决于value的值。
	private static Integer[] mPicIdSwi = Value.ARRAY_PIC_ID;
	private Context mContext;// 上下文
	/**
	 * Used by saveMyBitmap as a file name prefix, so files from different packages that share
	 * SAVE_DIR get different names.
	 */
	private String saveName;// 保存图片前缀，取自包名的最后一个.
	private Handler mHandler = null;
	/**
	 * A position in mPicIdSwi; the last and next buttons keep it between 0 and length - 1.
	 */
	private int currentPosition = 0;// 当前播放的图片id
	// 全屏广告Handler
	private Handler mFullAdHander;
	// Adsmogo Layout
	private AdsMogoLayout mAdsMogoLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_simple);
		mContext = getApplicationContext();
		// 从包名获取保存图片的前缀
		String packageName = getPackageName();// 包名
		// For a package "a.b.japan1" this yields "japan1_"; with no dot, lastIndexOf gives -1, so
		// the whole name is used.
		saveName = packageName.substring(packageName.lastIndexOf(".") + 1)
				+ "_";
		// bindView must run first, because initView attaches listeners to the views it looks up.
		bindView();
		initView();
		initAd();
		// The folder is only created when storage is mounted; otherwise savePicture makes the same
		// check later and reports failure.
		if (isHasSdcard()) {
			// 判断存储卡子啊是否存在
			// 新建文件夹
			File destDir = new File(Value.SAVE_DIR);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
		} else {
			Toast.makeText(mContext, getString(R.string.no_sdcard),
					Toast.LENGTH_LONG).show();
		}

	}

	private void bindView() {
		mButtonLast = findViewById(R.id.ib_last);
		mButtonNext = findViewById(R.id.ib_next);
		mButtonDownload = findViewById(R.id.ib_download);
		mSwitcher = findViewById(R.id.switcher);
		mButtonAppWall = findViewById(R.id.ib_appwall);
	}

	// 初始化View
	private void initView() {
		SharedPreferences spFlag = getSharedPreferences("flag",
				Context.MODE_PRIVATE);
		// The default of true makes the tip show on the first launch only, because the flag is
		// then stored as false.
		boolean spIsFirstshow = spFlag.getBoolean("is_tip_show", true);
		if (spIsFirstshow) {
			Toast.makeText(getApplicationContext(), R.string.toast_enter_main,
					Toast.LENGTH_LONG).show();
			Editor editor = spFlag.edit();
			editor.putBoolean("is_tip_show", false);
			editor.commit();
		}
		Bundle bundle = this.getIntent().getExtras();// 获取传递过来数据。
		// 初始化当前playId
		if (bundle == null) {
			currentPosition = 0;
		} else {
			// The gallery screen sends this key; it falls back to the first image when the key is
			// absent.
			currentPosition = bundle.getInt("pic_location", 0);
		}
		// The factory must be set before setImageResource, since the switcher builds its two child
		// views through makeView.
		mSwitcher.setFactory(this);

		// 使用android的Fade in，fade out动画。
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext,
				android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				android.R.anim.fade_out));
		// 设置默认的currentPic
		mSwitcher.setImageResource(mPicIdSwi[currentPosition]);
		mSwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// This passes the resource id, not the position, so DisplayActivity gets the image
				// directly.
				bundle.putInt("picId", mPicIdSwi[currentPosition]);
				Intent intent = new Intent();
				intent.setClass(mContext, DisplayActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		// previous listener
		mButtonLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first image the press does nothing.
				if (currentPosition > 0) {
					currentPosition--;
					mSwitcher.setImageResource(mPicIdSwi[currentPosition]);
				}
			}
		});
		// next listener
		mButtonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (currentPosition < mPicIdSwi.length - 1) {
					currentPosition++;
					mSwitcher.setImageResource(mPicIdSwi[currentPosition]);
				}
				// This is checked after the move, so the one-time tip fires on landing at the
				// second image; its flag shares the "flag" preferences with the entry tip.
				if (currentPosition == 1) {
					// 判断是否弹出提醒信息。
					SharedPreferences spFlag = getSharedPreferences("flag",
							Context.MODE_PRIVATE);
					boolean spIsFirstshow = spFlag.getBoolean(
							"is_first_simple_show", true);
					if (spIsFirstshow) {
						Toast.makeText(MainSimpleActivity.this,
								R.string.toast_tip_clickphoto,
								Toast.LENGTH_LONG).show();
						Editor editor = spFlag.edit();
						editor.putBoolean("is_first_simple_show", false);
						editor.commit();
					}
				}
			}
		});
		// download
		mButtonDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePicturerResult();
			}
		});

		// 应用推荐
		mButtonAppWall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAppWall();
			}
		});

	}

	// 初始化友盟和聚合广告
	private void initAd() {
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(false);
		UmengUpdateAgent.update(this);
		// This must run before showFullAdDelayed, because it commits fullad_delay before that
		// method reads it.
		updateOnlineArgu();

		showFullAdDelayed();
		// 开启聚合广告的调试日志
		L.debug = true;
		mAdsMogoLayout = findViewById(R.id.ad_mogo);

	}

	/**
	 * 启动全屏广告
	 */
	private void showFullAdDelayed() {
		String delay = mContext.getSharedPreferences("com.jiangyou.online.argu",
				MODE_PRIVATE).getString("fullad_delay", "60");
		// The stored value is in seconds; the default "60" becomes 60000 ms.
		int timeDelayed = Integer.valueOf(delay) * 1000;
		// The Handler is created on the UI thread, so handleMessage runs there; only one message
		// is ever sent, so a single full-screen ad layout is built.
		mFullAdHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AdsMogoLayout adsMogoLayout = new AdsMogoLayout(
						MainSimpleActivity.this, getString(R.string.mogo_id),
						128);
				adsMogoLayout.setAdsMogoListener(MainSimpleActivity.this);
				adsMogoLayout.startFullAD(MainSimpleActivity.this);
			}
		};
		mFullAdHander.sendEmptyMessageDelayed(0, timeDelayed);
	}

	private void updateOnlineArgu() {
		SharedPreferences sp = getSharedPreferences("com.jiangyou.online.argu",
				MODE_PRIVATE);
		Editor editor = sp.edit();
		// 显示通知
		String onlineArgu = MobclickAgent.getConfigParams(this,
				"notify_dialog_enable");
		// The dialog appears only when the remote flag is non-empty, non-zero and different from
		// the cached one; caching it afterward stops the same value from showing the dialog on
		// later launches.
		if (!onlineArgu.equals("") && !onlineArgu.equals("0")
				&& !onlineArgu.equals(sp.getString("notify_dialog_enable", "0"))) {
			saveOnlineArgu(editor,
					MobclickAgent.getConfigParams(this, "notify_dialog_enable"),
					"notify_dialog_enable");
			saveOnlineArgu(editor,
					MobclickAgent.getConfigParams(this, "notify_dialog_msg"),
					"notify_dialog_msg");
			showNotifyDialog(MobclickAgent.getConfigParams(this,
					"notify_dialog_msg"));
		}
		// This is tried on every launch, but saveOnlineArgu skips "" and "0", so the last cached
		// delay, or the default, stays in effect.
		saveOnlineArgu(editor,
				MobclickAgent.getConfigParams(this, "fullad_delay"),
				"fullad_delay");
		editor.commit();
	}

	/**
	 * 存储在线参数到SharedPreference，argu为获取的在线参数value,key为在线参数的key
	 * 
	 * @param editor
	 * @param argu
	 * @param key
	 */
	private void saveOnlineArgu(Editor editor, String argu, String key) {
		// An empty value or "0" counts as unset and leaves the stored value untouched.
		if (!argu.equals("0") && !argu.equals("")) {
			Log.e(key, argu);
			editor.putString(key, argu);
		}

	}

	@SuppressWarnings("unused")
	private void saveRecommendApps(String key) {
		try {
			String msg = MobclickAgent.getConfigParams(this, key);
			JSONObject obj = new JSONObject(msg);
			JSONArray appArray = obj.getJSONArray("app_list");
			JSONObject tmp = obj;
			while (true) {
				if (TextUtils.isEmpty(tmp.getString("extend"))) {
					break;
				}
				String str = MobclickAgent.getConfigParams(this,
						tmp.getString("extend"));
				if (TextUtils.isEmpty(str)) {
					break;
				}
				tmp = new JSONObject(str);
				JSONArray array = tmp.getJSONArray("app_list");
				for (int i = 0; i < array.length(); i++) {
					appArray.put(array.get(i));
				}
			}
			SharedPreferences sp = getSharedPreferences(
					"com.jiangyou.online.argu", MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("app_recommend", obj.toString());
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param msg
	 */
	private void showNotifyDialog(String msg) {
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(getString(android.R.string.ok), null)
				.create().show();
	}

	/**
	 * 返回键弹出退出提醒
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so finishing is left to the exit dialog.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 退出提醒
			exitTips();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// The full-screen ad must not start on a finished screen.
		mFullAdHander.removeMessages(0);
		AdsMogoLayout.clear();
		// findViewById returns null when the layout has no ad_mogo view.
		if (mAdsMogoLayout != null) {
			mAdsMogoLayout.clearThread();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 创建菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 0, getString(R.string.change_style_gallery));
		// getAppWallId defaults to 3, so this item shows unless the remote parameter sets it to
		// "0".
		if (getAppWallId() != 0) {
			menu.add(0, 5, 0, getString(R.string.app_recommend));
		}
		return super.onCreateOptionsMenu(menu);
	}

	// 菜单响应函数
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 1:
			setAsWallpaper(currentPosition);
			Toast.makeText(mContext, getString(R.string.wallpaper_replaced),
					Toast.LENGTH_SHORT).show();
			break;
		// Sends the current position as "pic_location" and finishes, so the gallery screen
		// replaces this one and resumes at the same image.
		case 2:
			Bundle bundle = new Bundle();
			bundle.putInt("pic_location", currentPosition);
			Intent intent = new Intent();
			intent.setClass(mContext, MainGalleryActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
			break;
		case 3:
			Uri uri = Uri.parse("market://search?q=pub:Sample Publisher");
			Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent3);

			break;
		case 4:
			exitTips();
			break;
		case 5:
			showAppWall();
			break;
		}
		return true;
	}

	// 设置壁纸
	public void setAsWallpaper(int position) {
		Resources res = getBaseContext().getResources();
		// position is an index into mPicIdSwi, not a resource id.
		InputStream is = res.openRawResource(mPicIdSwi[position]);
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

	// 保存图片结果
	private void savePicturerResult() {

		// True only when storage is mounted and the write throws no IOException.
		boolean isSaveSuccess = savePicture(currentPosition);
		if (isSaveSuccess) {
			Toast.makeText(mContext, getString(R.string.download_successed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.download_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	// 保存图片
	private boolean savePicture(int position) {
		boolean saved = false;
		if (this.isHasSdcard()) {
			Bitmap bmap = readBitMap(mPicIdSwi[position]);
			try {
				// The name comes from the position, so saving the same image again rewrites the
				// same file.
				String fileName = String.valueOf(position);
				saveMyBitmap(fileName, bmap);
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saved;
	}

	// 读取为bitmap
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha; the purgeable flags let
		// the system reclaim pixel memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = mContext.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 保存为bitmap。
	public void saveMyBitmap(String bitName, Bitmap bitmap)
			throws IOException {
		// For position 3 and prefix "japan1_", the path is SAVE_DIR + "japan1_3.JPEG"; SAVE_DIR
		// must end with a separator, because it is joined directly.
		File f = new File(Value.SAVE_DIR + saveName + bitName + ".JPEG");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		// Quality 100 is the highest JPEG setting.
		boolean written = bitmap.compress(CompressFormat.JPEG, 100, fOut);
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

	// 是否包含sdcard
	public boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only storage returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void exitTips() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.exit))
				.setMessage(getString(R.string.dlg_exit_body))
				.setPositiveButton(getString(R.string.dlg_exit_bt_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The positive button opens this package's store page before
								// finishing, while the negative button only finishes.
								Uri uri = Uri.parse("market://details?id="
										+ getPackageName());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// No app on the device handles market links.
									e.printStackTrace();
								}
								MainSimpleActivity.this.finish();

							}
						})
				.setNegativeButton(getString(R.string.dlg_exit_bt_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MainSimpleActivity.this.finish();
							}
						}).show();
	}

	/**
	 * An adapter over the same image array; each getView call builds a fresh ImageView and ignores
	 * convertView.
	 */
	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mPicIdSwi.length;
		}

		public Object getItem(int position) {
			// The position itself serves as both the item and its id.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(mPicIdSwi[position]);
			iv.setAdjustViewBounds(true);
			iv.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			return iv;
		}
	}

	/* bigImage View default layout config */

	public View makeView() {
		// The ImageSwitcher calls this for its child views; FIT_CENTER keeps the aspect ratio
		// inside a view that fills its parent on an opaque black background.
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundColor(Color.BLACK);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new ImageSwitcher.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		return iv;
	}

	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum arg0) {
		return null;
	}

	@Override
	public void onClickAd(String arg0) {
		Log.e("onClickAd", arg0);
	}

	@Override
	public boolean onCloseAd() {
		return true;
	}

	@Override
	public void onCloseMogoDialog() {

	}

	@Override
	public void onFailedReceiveAd() {
		Log.e("onFailedReceiveAd", "onFailedReceiveAd");
	}

	@Override
	public void onRealClickAd() {
		Log.e("onReceiveAd", "onRealClickAd");
	}

	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {
		Log.e("onReceiveAd", arg1);
	}

	@Override
	public void onRequestAd(String arg0) {
		Log.e("onRequestAd", arg0);
	}

	private void showAppWall() {
		// Only the value 3 opens AppRecommendActivity; any other value does nothing.
		int appWall = getAppWallId();
		switch (appWall) {
		case 3:
			Intent intent = new Intent(this, AppRecommendActivity.class);
			startActivity(intent);
			break;
		}
	}

	private int getAppWallId() {
		int appWall = 3;
		// An empty or missing parameter keeps the default of 3.
		String enable = MobclickAgent.getConfigParams(this, "app_wall_enable");
		if (!TextUtils.isEmpty(enable)) {
			appWall = Integer.valueOf(enable);
		}
		return appWall;
	}

}
