// Stand-in for androidx.appcompat's AppCompatActivity: MainActivity uses nothing of it beyond
// android.app.Activity, and appcompat's AARs can't be linked by this build.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
