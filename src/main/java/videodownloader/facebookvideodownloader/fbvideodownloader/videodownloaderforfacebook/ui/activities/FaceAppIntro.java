/*
 * Entry screen: if KEY_MAIN_OPENED is stored as true, it forwards to MainActivity at once without
 * showing a layout; otherwise it shows the intro and forwards when start is pressed.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AppPreferences;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;

/** A short intro; once MainActivity has been opened it goes straight on to it. */
public class FaceAppIntro extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False on a first run, since unset keys read false.
        if (AppPreferences.getInstance(this).getBoolean(AppPreferences.KEY_MAIN_OPENED)) {
            openMain();
            // Returning here skips setContentView, so the intro never appears.
            return;
        }
        setContentView(R.layout.activity_intro);
        findViewById(R.id.start).setOnClickListener(v -> openMain());
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the intro from the back stack, so going back from MainActivity does
        // not return here.
        finish();
    }
}
