package c.a.a;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (coloured toasts), which no registry here serves, under the
 * name that the app's code calls it by. a() is the error toast (red), b() the success toast
 * (green); each returns a real Toast with the given message and duration, for the caller to show.
 */
public class e {

    public static Toast a(Context context, CharSequence message, int duration, boolean withIcon) {
        return toast(context, message, duration, Color.rgb(211, 47, 47));
    }

    public static Toast b(Context context, CharSequence message, int duration, boolean withIcon) {
        return toast(context, message, duration, Color.rgb(56, 142, 60));
    }

    private static Toast toast(Context context, CharSequence message, int duration, int background) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(background);
        view.setPadding(24, 16, 24, 16);
        toast.setView(view);
        return toast;
    }
}
