package app.webjs;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.web.core.ReportSender;
import app.util.text.TextHelper;

public class JsEvalHelper {
    static {
        TextHelper.text("");
        TextHelper.text("");
    }

    // Runs a script in the WebView and posts its result to the handler
    public static void evaluate(WebView webView, Handler handler) {
        ValueCallback resultCallback = new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                String valueBase64 = (String)value;
                if (handler != null) {
                    if (TextUtils.isEmpty(valueBase64)) {
                        ReportSender.report(TextHelper.text(""), null);
                    }
                    Message message = handler.obtainMessage();
                    message.obj = webView;
                    message.getData().putString(TextHelper.text(""), valueBase64);
                    handler.sendMessage(message);
                }
            }
        };
        webView.evaluateJavascript(TextHelper.text(""), resultCallback);
    }
}
