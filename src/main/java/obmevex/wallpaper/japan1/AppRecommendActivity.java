/*
 * Shows a grid of recommended apps whose names, icons and package names come from the online
 * config parameter "app_recommend", read through MobclickAgent, plus any lists chained from it.
 * onCreate runs initData before initView because the title lookup and the adapter both read what
 * initData fills. getRecommendApps builds the shared mAppArray, which the adapter's count, each
 * cell and both click handlers index by grid position. Icons load through AsynImageLoader with a
 * placeholder, and tapping a cell or its icon opens that app's market details page.
 */
package obmevex.wallpaper.japan1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendActivity extends Activity {

    private GridView mGridView;
    private AppRecommendAdapter mAdapter;
    private AsynImageLoader mImageLoader;
    private JSONObject mJSONObject;
    /**
     * Combined entries from every config in the chain. It is filled once before the adapter is
     * attached and nothing here notifies the adapter of later changes.
     */
    private JSONArray mAppArray;
    private String mListStyle;
    private TextView mTvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_recommend_grid);

        initData();
        initView();
    }

    private void initData() {
        mAppArray = getRecommendApps();
        try {
            // An empty or absent parameter is not valid JSON, so the JSONObject constructor throws
            // and the catch below takes over.
            mJSONObject = new JSONObject(MobclickAgent.getConfigParams(this, "app_recommend"));
            // display_style is optional: without it the style is "" and the list stays.
            mListStyle = mJSONObject.optString("display_style");
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the list is emptied too; getRecommendApps, which parses the same
            // parameter, found nothing either.
            mJSONObject = new JSONObject();
            mAppArray = new JSONArray();
            mListStyle = "";
        }
        Log.e("Json", mJSONObject.toString());

        mImageLoader = new AsynImageLoader();

    }

    private void initView() {
        findView();

        try {
            // getString throws when "title" is absent. An empty string instead falls back to the
            // default title without adding the empty view.
            String title = mJSONObject.getString("title");
            if (title.length() != 0) {
                mTvTitle.setText(title);
            } else {
                mTvTitle.setText(R.string.app_recommend_title);
            }
        } catch (JSONException e) {
            mTvTitle.setText(R.string.app_recommend_title);
            // With no title key, a text view is added to the grid's own parent and registered as
            // its empty view, so it shows while the adapter reports zero items.
            TextView emptyView = new TextView(this);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            emptyView.setText("Sorry for no more photos.");
            emptyView.setTextSize(22f);
            emptyView.setTextColor(getResources().getColor(R.color.black));
            emptyView.setVisibility(View.VISIBLE);
            ((ViewGroup)mGridView.getParent()).addView(emptyView);
            mGridView.setEmptyView(emptyView);
            e.printStackTrace();
        }

        mAdapter = new AppRecommendAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position is the same index the adapter used to draw this cell, so the click
                    // resolves to that cell's own entry.
                    String packageName = ((JSONObject) mAppArray.get(position)).getString("packagename");
                    Uri u = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, u);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles market links.
                    e.printStackTrace();
                }
            }
        });
    }

    private void findView() {
        mGridView = findViewById(R.id.app_recommend_gridview);
        mTvTitle = findViewById(R.id.app_recommend_title);
    }

    /**
     * Starts from the "app_recommend" list and treats each "extend" value as the name of another
     * config parameter, appending that parameter's app_list entries in order. For example,
     * {app_list:[A,B], extend:"k2"} with k2 = {app_list:[C], extend:""} yields [A,B,C]. A missing
     * "extend" key throws and returns whatever was gathered so far, and an empty referenced
     * parameter ends the walk early.
     */
    private JSONArray getRecommendApps() {
        JSONArray appArray = new JSONArray();
        try {
            String msg = MobclickAgent.getConfigParams(this, "app_recommend");
            JSONObject obj = new JSONObject(msg);
            appArray = obj.getJSONArray("app_list");
            // Holds the config currently being inspected. Each pass replaces it with the one its
            // "extend" names.
            JSONObject tmp = obj;
            // follow the "extend" chain of config keys and append each app_list
            while (true) {
                if (TextUtils.isEmpty(tmp.getString("extend"))) break;
                String str = MobclickAgent.getConfigParams(this, tmp.getString("extend"));
                if (TextUtils.isEmpty(str)) return appArray;
                tmp = new JSONObject(str);
                JSONArray array = tmp.getJSONArray("app_list");
                for (int i = 0; i < array.length(); i++) {
                    appArray.put(array.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appArray;
    }


    private class AppRecommendAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public AppRecommendAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mAppArray.length();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ParserError")
        public View getView(int position, View convertView, ViewGroup parent) {

            // Cells are reused when the grid passes back a recycled view, so every field below is
            // rebound on each call, including a fresh click listener.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.app_recommend_item_gridview, null);
            }

            try {
                JSONObject obj = (JSONObject) mAppArray.get(position);
                // optString gives "" for a missing field, so a recycled cell is still rebound.
                final String packageName = obj.optString("packagename");
                String iconImage = obj.optString("icon");

                ((TextView) convertView.findViewById(R.id.ar_item_gridview_tv_name)).setText(obj.getString("name"));
                ImageView image = convertView.findViewById(R.id.ar_item_gridview_iv_cover);
                // push_icon stays in place until the asynchronous load for this URL finishes.
                mImageLoader.showImageAsyn(image, iconImage, R.drawable.push_icon);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the packageName captured for this call, so the icon opens the entry
                        // it was bound to.
                        Uri u = Uri.parse("market://details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, u);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
