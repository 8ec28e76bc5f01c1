/*
 * Routes debug, warning and error logs, stack traces and short toasts through one static enabled
 * flag. The flag is off by default, so nothing appears until init(true, ctx) runs; the
 * one-argument showMsg uses the Context stored by init.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import android.content.Context;
import android.widget.Toast;

public class Log {
    public static boolean enabled = false;
    public static Context context = null;

    public static void init(boolean enable, Context ctx) {
        enabled = enable;
        context = ctx;
    }

    public static void d(String tag, String msg) {
        if (enabled) android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) android.util.Log.e(tag, msg);
    }

    /**
     * Prints to standard error through printStackTrace rather than through android.util.Log with a
     * tag.
     */
    public static void d(Exception e){
        if (enabled) e.printStackTrace();
    }

    public static void showMsg(String msg) {
        if (enabled) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsg(Context ctx, String msg) {
        if (enabled) Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
