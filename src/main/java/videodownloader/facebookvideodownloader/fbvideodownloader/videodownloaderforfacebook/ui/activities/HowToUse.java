/*
 * Help screen built in code: one padded TextView holding the how_to_use text.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;

/** Help: how to download a video. */
public class HowToUse extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // The padding is in raw pixels, not dp, so it looks smaller on dense screens.
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.how_to_use);
        setContentView(text);
    }
}
