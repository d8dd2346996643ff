/*
 * Full-size view of one bundled picture. Both main screens open it with the picture's resource id
 * in the "picId" extra.
 */
package obmevex.wallpaper.japan1;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

public class DisplayActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.display);

        ImageView picture = findViewById(R.id.picture);
        picture.setImageResource(getIntent().getIntExtra("picId", 0));
    }
}
