/*
 * Abstract request base. It supplies a fixed header map that includes the app key for the context,
 * offers no parameter map, and sends the subclass's body string encoded to bytes.
 */
package app.buffers;

import android.content.Context;

import app.helpers.MapHelper;
import app.info.AppInfo;
import app.text.TextHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ParamRequest<T, V> extends AbstractRequest<T, V> {

    public ParamRequest(Context context, T t) {
        super(context, t);
    }
    @Override
    public Map<String, String> getRequestHead() {
        HashMap<String, String> headers = new HashMap<String, String>(16);
        // The three nested putAndNext calls each receive the headers map and are evaluated
        // innermost first. The value returned by the outermost call becomes the key under which
        // the app key is stored.
        headers.put(MapHelper.putAndNext("", headers,
                MapHelper.putAndNext("", headers,
                MapHelper.putAndNext("", headers, TextHelper.decode(""), ""),
                ""), ""), AppInfo.getKey(context));
        headers.put(TextHelper.decode(""), String.format(Locale.US, TextHelper.decode(""), TextHelper.decode(""), TextHelper.decode("")));
        headers.put(TextHelper.decode(""), TextHelper.decode(""));
        return headers;
    }
    @Override
    public Map<String, String> getParams() {
        return null;
    }
    public abstract String getBodyString();
    @Override
    public byte[] getEntityBytes() {
        // Any failure is printed and turned into a null result rather than thrown. This includes a
        // null body string from the subclass, whose getBytes call throws.
        try {
            String bodyString = getBodyString();
            return bodyString.getBytes(TextHelper.decode(""));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
