// Stand-in for androidx.databinding (databinding-runtime): sets the content view; with no generated
// bindings it returns null.
package androidx.databinding;

import android.app.Activity;

public class DataBindingUtil {

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        return null;
    }
}
