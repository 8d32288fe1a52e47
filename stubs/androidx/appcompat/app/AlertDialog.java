// Stand-in for androidx.appcompat's AlertDialog, which no registry here serves: the framework
// AlertDialog, made by a Builder with only the members that MainActivity calls.
package androidx.appcompat.app;

import android.content.Context;

/**
 * Extends the framework AlertDialog, unlike androidx's, so ShadowAlertDialog tracks it.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AlertDialog create() {
            return new AlertDialog(context);
        }
    }
}
