package com.talroro.weather;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's ShadowToast.makeText calls text.toString() (NPE for null text) and leaves
 * getView() null whatever the targetSdk. This shadow gives makeText the framework's
 * transient_notification view (a LinearLayout whose child 0 is the message TextView), as a real
 * device does for targetSdk <= 29 (above that, text toasts have no view), and keeps that TextView
 * in step with setText.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        if (context.getApplicationInfo().targetSdkVersion <= 29) {
            int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
            View view = LayoutInflater.from(context).inflate(layout, null);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            toast.setView(view);
        }
        toast.setDuration(duration);
        if (text != null) toast.setText(text);
        return toast;
    }

    @Implementation
    @Override
    protected void setText(CharSequence s) {
        super.setText(s);
        View view = getView();
        if (view != null) ((TextView) view.findViewById(android.R.id.message)).setText(s);
    }
}
