// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: the plain
// framework Activity, whose members are all that MainActivity calls.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * A plain Activity, without AppCompatActivity's delegate or theme check.
 */
public class AppCompatActivity extends Activity {
}
