/*
 * Stand-in for the GDT ad SDK (an ad service that can't be had here). Once GDTADManager is
 * initialised with an app id, loadAD hands the listener plain placeholder ad views; before that, or
 * with an empty position id, it reports onNoAD.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onNoAD(AdError error);
        void onADLoaded(List<NativeExpressADView> adList);
        void onRenderFail(NativeExpressADView adView);
        void onRenderSuccess(NativeExpressADView adView);
        void onADExposure(NativeExpressADView adView);
        void onADClicked(NativeExpressADView adView);
        void onADClosed(NativeExpressADView adView);
        void onADLeftApplication(NativeExpressADView adView);
        void onADOpenOverlay(NativeExpressADView adView);
        void onADCloseOverlay(NativeExpressADView adView);
    }

    private final Context context;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(GDTADManager.getInstance().getAppId()) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad for position " + posId));
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                views.add(new NativeExpressADView(context, size, posId, listener));
            }
            listener.onADLoaded(views);
        });
    }
}
