package com.qq.e.comm.managers.devtool;

import android.content.Context;
import android.text.TextUtils;

import sdk.util.text.TextHelper;

public class DevTools {

    public String demoGameUrl = null;

    // Returns the stored URL once and clears it.
    public String getDemoGameUrl() {
        String url = demoGameUrl;
        demoGameUrl = null;
        return url;
    }

    // Stores the URL only when running inside the expected package.
    public void testDemoGame(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (!context.getPackageName().equals(TextHelper.decode(""))) {
            return;
        }
        demoGameUrl = link;
    }
}
