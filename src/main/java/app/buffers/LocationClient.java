/*
 * Gets a network location fix by collecting cell and Wi-Fi scan data, sending it in one HTTP
 * request, and parsing the binary reply into a kp result. The constructor builds the scanners, the
 * shared HttpSender and a broadcast receiver. getLocation throttles calls, refreshes both
 * scanners, calls locate and passes the result through the shared LocationResultCache. locate
 * moves a result through request building, sending, error-marker checks, decoding and
 * field-by-field parsing, and returns early with a numbered error code at each failing step.
 * errorLog is shared between calls: getLocation empties it and locate appends the reasons that
 * become the location detail.
 */
package app.buffers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amap.api.mapcore.util.ir;
import com.amap.api.mapcore.util.kp;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.autonavi.amap.mapcore.Inner_3dMap_locationOption;

import app.reflect.ReflectUtil;
import app.text.TextHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public final class LocationClient {
    public Context context = null;
    public CellScanner cellScanner = null;
    public WifiScanReceiver scanReceiver = null;
    public HttpSender httpSender = null;
    public ConnectivityManager connectivityManager = null;
    public LocationRequestBuilder requestBuilder = null;
    public boolean permissionGranted = false;
    /**
     * Reused across calls: getLocation empties it first, then locate appends the reasons that end
     * up in setLocationDetail, so a detail describes only the current request.
     */
    public StringBuilder errorLog = new StringBuilder();
    public Inner_3dMap_locationOption locationOption = null;
    /**
     * Tail string parsed from the previous reply; it is passed into the next request build and
     * reset to null by stopLocation.
     */
    public String extraParam = null;
    /**
     * Most recent result; getLocation returns it directly inside the reuse window and replaces it
     * with the cached value after each fresh request.
     */
    public kp lastLocation = null;
    /**
     * elapsedRealtime in milliseconds of the last request that got past the reuse check.
     */
    public long lastLocateTime = 0L;
    /**
     * Text searched for in the reply; a match sends locate into the JSON error branch with code 7,
     * and it is checked before plainErrorMarker.
     */
    public final String jsonErrorMarker = TextHelper.decode("");
    public final String plainErrorMarker = TextHelper.decode("");
    public WifiScanner wifiScanner = null;

    /**
     * Handles the two actions registered in the constructor: the first moves the static
     * WifiScanner.lastScanTime forward, the second raises a state-change flag on the scanner.
     */
    public final class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (action.equals(TextHelper.decode(""))) {
                    if (LocationClient.this.wifiScanner != null) {
                        // lastScanTime is static, so every WifiScanner shares it, and it only
                        // moves when more than 4900 ms have passed; at time 10000 after 4000 it
                        // becomes 10000, but at 8000 it stays 4000.
                        if (LocationClient.this.wifiScanner.wifiManager != null && SystemClock.elapsedRealtime() - WifiScanner.lastScanTime > 4900L) {
                            WifiScanner.lastScanTime = SystemClock.elapsedRealtime();
                        }
                        return;
                    }
                    return;
                }
                if (action.equals(TextHelper.decode("")) && LocationClient.this.wifiScanner != null) {
                    WifiScanner wifiScanner = LocationClient.this.wifiScanner;
                    if (wifiScanner.wifiManager != null) {
                        // Only the flag is set here; no scan is started from the receiver.
                        wifiScanner.stateChanged = true;
                    }
                }
            } catch (Throwable e) {
                // Errors are reported and swallowed, so onReceive does not throw.
                ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
            }
        }
    }

    /**
     * Does not throw: every failure is reported, so fields meant to be built after a failing step
     * stay null. The application context is kept rather than the caller's.
     */
    public LocationClient(Context context) {
        try {
            // SystemUtil gets the context before any other call in this constructor that goes
            // through it.
            SystemUtil.init(this.context = context.getApplicationContext());
            Context appContext = this.context;
            try {
                // checkCallingOrSelfPermission returns 0 (PERMISSION_GRANTED) when the permission
                // is held; a throwing check leaves permissionGranted false, which also blocks the
                // setting change below.
                if (appContext.checkCallingOrSelfPermission(StringDecoder.decode(TextHelper.decode(""))) == 0) {
                    this.permissionGranted = true;
                }
            } catch (Throwable e) {
            }
            // Default option until setLocationOption replaces it; locate reads isNeedAddress and
            // isOffset from it.
            this.locationOption = new Inner_3dMap_locationOption();
            if (this.wifiScanner == null) {
                WifiManager wifiManager = (WifiManager) SystemUtil.getSystemService(this.context, TextHelper.decode(""));
                WifiScanner scanner = new WifiScanner(this.context, wifiManager);
                this.wifiScanner = scanner;
                boolean granted = this.permissionGranted;
                Context scannerContext = scanner.context;
                // All conditions must hold, including an SDK level above 17 and the permission
                // found above; otherwise the setting is not touched.
                if (SdkConfig.enableWifiSetting && scanner.active && scanner.wifiManager != null && scannerContext != null && granted && SystemUtil.getSdkVersion() > 17) {
                    // Read the setting through reflection and switch it on when it is 0
                    ContentResolver contentResolver = scannerContext.getContentResolver();
                    String className = TextHelper.decode("");
                    Object[] readArgs = {contentResolver, TextHelper.decode("")};
                    Class<?>[] readTypes = {ContentResolver.class, String.class};
                    try {
                        // The read result is unboxed from Integer; a null or non-Integer return
                        // throws, and the catch below reports it and leaves the setting unchanged.
                        if (((Integer) ReflectUtil.invokeStatic(className, TextHelper.decode(""), readArgs, readTypes)).intValue() == 0) {
                            Object[] writeArgs = {contentResolver, TextHelper.decode(""), 1};
                            Class<?>[] writeTypes = {ContentResolver.class, String.class, int.class};
                            ReflectUtil.invokeStatic(className, TextHelper.decode(""), writeArgs, writeTypes);
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
                    }
                }
            }
            if (this.cellScanner == null) {
                this.cellScanner = new CellScanner(this.context);
            }
            // HttpSender.instance is created on first use and shared by every LocationClient;
            // SdkInitializer runs before it is created.
            if (this.httpSender == null) {
                SdkInitializer.init(this.context);
                Context senderContext = this.context;
                if (HttpSender.instance == null) {
                    HttpSender.instance = new HttpSender(senderContext);
                }
                this.httpSender = HttpSender.instance;
            }
            if (this.connectivityManager == null) {
                this.connectivityManager = (ConnectivityManager) SystemUtil.getSystemService(this.context, TextHelper.decode(""));
            }
            // A fresh builder for each client; locate recreates it if it has become null.
            this.requestBuilder = new LocationRequestBuilder();
            try {
                if (this.scanReceiver == null) {
                    this.scanReceiver = new WifiScanReceiver();
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(TextHelper.decode(""));
                intentFilter.addAction(TextHelper.decode(""));
                // The receiver is registered, then both scanners take an initial reading; the
                // refresh calls share this try, so a failing registration also skips the initial
                // refresh.
                this.context.registerReceiver(this.scanReceiver, intentFilter);
                this.wifiScanner.refresh(false);
                this.cellScanner.refresh();
            } catch (Throwable e) {
                ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
        }
    }

    /**
     * Failures come back as locations that carry an error code rather than as exceptions.
     */
    public final Inner_3dMap_location getLocation() {
        // Clears the previous call's reasons so detail text does not build up across calls.
        if (this.errorLog.length() > 0) {
            StringBuilder log = this.errorLog;
            log.delete(0, log.length());
        }
        // Reuse needs all three conditions: less than 800 ms since the last request, a last fix
        // that passes LocationUtil.isValid, and a fix time at most 10000 ms old by wall clock.
        // Example: a call 500 ms after the previous request, with a fix stamped 3 s ago, returns
        // that fix unchanged; a call at 900 ms makes a new request.
        long lastTime = this.lastLocateTime;
        // Reuse the last result when it was requested recently and is still fresh
        if (SystemClock.elapsedRealtime() - lastTime < 800L
                && (LocationUtil.isValid(this.lastLocation) ? System.currentTimeMillis() - this.lastLocation.getTime() : 0L) <= 10000L
                && LocationUtil.isValid(this.lastLocation)) {
            return this.lastLocation;
        }
        // Stamped before the request, so a request that fails still starts the 800 ms window.
        this.lastLocateTime = SystemClock.elapsedRealtime();
        // No request is possible without a context, so code 1 is returned with the reason in the
        // detail.
        if (this.context == null) {
            this.errorLog.append(TextHelper.decode(""));
            Inner_3dMap_location location = new Inner_3dMap_location("");
            location.setErrorCode(1);
            location.setLocationDetail(this.errorLog.toString());
            return location;
        }
        try {
            // Each scanner refresh has its own guard, so a failing cell read still lets the Wi-Fi
            // refresh and the request go ahead.
            this.cellScanner.refresh();
        } catch (Throwable e) {
            ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
        }
        try {
            this.wifiScanner.refresh(true);
        } catch (Throwable e) {
            ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
        }
        try {
            // lastLocation is first set to the raw result, then replaced by what the shared cache
            // returns; if locate throws, the earlier lastLocation stays and is returned.
            kp freshLocation = this.lastLocation = locate();
            LocationResultCache cache;
            // The shared cache is created lazily under a lock on its class, so concurrent callers
            // end up with a single instance.
            synchronized (LocationResultCache.class) {
                if (LocationResultCache.instance == null) {
                    LocationResultCache.instance = new LocationResultCache();
                }
                cache = LocationResultCache.instance;
            }
            this.lastLocation = cache.update(freshLocation);
        } catch (Throwable e) {
            ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
        }
        return this.lastLocation;
    }

    /**
     * Codes by step: 15 scanner blocked, 3 request not built or serialised, 4 send failed or empty
     * reply, 7 JSON error reply, 5 error marker, undecodable or unparsable body, 6 invalid parsed
     * location. Reasons go into errorLog, except for code 7 and for parse failures, which use the
     * local detail builder.
     */
    public final kp locate() throws Exception {
        kp location = new kp("");
        WifiScanner wifiScanner = this.wifiScanner;
        // A blocked scanner ends the call before any network use, and no detail is set.
        if (wifiScanner != null && wifiScanner.blocked) {
            location.setErrorCode(15);
            return location;
        }
        try {
            if (this.requestBuilder == null) {
                this.requestBuilder = new LocationRequestBuilder();
            }
            // The option flags, both scanners, the connectivity state and the extraParam carried
            // over from the previous reply all feed the request.
            this.requestBuilder.build(this.context, this.locationOption.isNeedAddress(), this.locationOption.isOffset(),
                    this.cellScanner, this.wifiScanner, this.connectivityManager, this.extraParam);
        } catch (Throwable e) {
            ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
            this.errorLog.append(new StringBuilder(TextHelper.decode("")).append(e.getMessage()).toString());
            location.setErrorCode(3);
            location.setLocationDetail(this.errorLog.toString());
            return location;
        }
        StringBuilder detail = new StringBuilder();
        byte[] requestBody;
        try {
            // Serialised separately from the build; a failure here also returns code 3, with the
            // exception message.
            requestBody = this.requestBuilder.toBytes();
        } catch (Throwable e) {
            ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
            location.setErrorCode(3);
            this.errorLog.append(new StringBuilder(TextHelper.decode("")).append(e.getMessage()).toString());
            location.setLocationDetail(this.errorLog.toString());
            return location;
        }
        HttpResponse response;
        byte[] body;
        String responseInfo;
        try {
            ir request = this.httpSender.buildRequest(this.context, requestBody, ErrorReporter.requestUrl, ErrorReporter.requestHost);
            // When setLocationOption has set useHttps on the shared sender, the request's protocol
            // is switched before it is executed.
            if (this.httpSender.useHttps) {
                request.setHttpProtocol(ir.c.b);
            }
            // Any exception from sending gives code 4; extraInfo from the reply is kept so it can
            // be appended to later error details.
            response = HttpExecutor.execute(request, request.isHttps());
            body = response.body;
            responseInfo = response.extraInfo;
        } catch (Throwable e) {
            ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
            location.setErrorCode(4);
            this.errorLog.append(TextHelper.decode(""));
            location.setLocationDetail(this.errorLog.toString());
            return location;
        }
        // A missing or empty body is also code 4, with the reply's extra info appended when
        // present.
        if (body == null || body.length == 0) {
            location.setErrorCode(4);
            this.errorLog.append(TextHelper.decode(""));
            if (!TextUtils.isEmpty(responseInfo)) {
                this.errorLog.append(TextHelper.decode("").concat(String.valueOf(responseInfo)));
            }
            location.setLocationDetail(this.errorLog.toString());
            return location;
        }
        // The body is turned into text only to look for the two error markers; a successful body
        // is parsed from the raw bytes below.
        String responseText = new String(body, TextHelper.decode(""));
        // Checked before plainErrorMarker, so a reply containing both markers is reported as code
        // 7.
        if (responseText.contains(this.jsonErrorMarker)) {
            Context appContext = this.context;
            kp errorLocation = new kp("");
            errorLocation.setErrorCode(7);
            try {
                JSONObject json = new JSONObject(responseText);
                // When either key is missing, the whole reply text is kept; getString then throws
                // for the missing key, and the catch also appends the exception message.
                if (!json.has(TextHelper.decode("")) || !json.has(TextHelper.decode(""))) {
                    detail.append(TextHelper.decode("").concat(responseText));
                }
                String status = json.getString(TextHelper.decode(""));
                String info = json.getString(TextHelper.decode(""));
                // info is added only when status equals the decoded value.
                if (status.equals(TextHelper.decode(""))) {
                    detail.append(TextHelper.decode("").concat(String.valueOf(info)));
                }
            } catch (Throwable e) {
                detail.append(new StringBuilder(TextHelper.decode("")).append(e.getMessage()).toString());
                ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
            }
            // These additions are best effort: a missing header makes get(...) fail, and the empty
            // catch drops the rest, while text already appended stays.
            try {
                detail.append(TextHelper.decode(""));
                detail.append(DeviceInfo.getSummary(appContext));
                String header = response.headers.get(TextHelper.decode("")).get(0);
                if (!TextUtils.isEmpty(header)) {
                    detail.append(TextHelper.decode("")).append(header);
                }
                String extraInfo = response.extraInfo;
                if (!TextUtils.isEmpty(extraInfo)) {
                    detail.append(TextHelper.decode("").concat(String.valueOf(extraInfo)));
                }
            } catch (Throwable e) {
            }
            errorLocation.setLocationDetail(detail.toString());
            if (detail.length() > 0) {
                detail.delete(0, detail.length());
            }
            return errorLocation;
        }
        // Code 5, with a different reason depending on whether the scanner reports Wi-Fi as
        // connected.
        if (responseText.contains(this.plainErrorMarker)) {
            location.setErrorCode(5);
            WifiScanner scanner = this.wifiScanner;
            if (scanner != null && scanner.isWifiConnected(this.connectivityManager)) {
                this.errorLog.append(TextHelper.decode(""));
            } else {
                this.errorLog.append(TextHelper.decode(""));
            }
            if (!TextUtils.isEmpty(responseInfo)) {
                this.errorLog.append(TextHelper.decode("").concat(String.valueOf(responseInfo)));
            }
            location.setLocationDetail(this.errorLog.toString());
            return location;
        }
        // A null from ResponseDecoder means the body could not be decoded, which gives code 5.
        byte[] decoded = ResponseDecoder.decode(body);
        if (decoded == null) {
            location.setErrorCode(5);
            this.errorLog.append(TextHelper.decode(""));
            if (!TextUtils.isEmpty(responseInfo)) {
                this.errorLog.append(TextHelper.decode("").concat(String.valueOf(responseInfo)));
            }
            location.setLocationDetail(this.errorLog.toString());
            return location;
        }
        ByteBuffer byteBuffer = null;
        kp result;
        // Reading past the end of the buffer throws BufferUnderflowException; any exception while
        // parsing lands in the catch below, which discards the fields read so far.
        try {
            result = new kp("");
            byteBuffer = ByteBuffer.wrap(decoded);
            // A first byte of 0 marks a failed lookup: only a short is read into oo0, and it is
            // used as the reason if the result then fails LocationUtil.isValid.
            if (byteBuffer.get() == 0) {
                result.oo0 = String.valueOf(byteBuffer.getShort());
                ((Buffer) byteBuffer).clear();
            } else {
                // Each int holds degrees times one million, longitude first, then latitude.
                // Example: 116397428 / 1E06 = 116.397428, times 1E06 gives 116397428.0, cast to
                // long, divided by 1E06 gives 116.397428, so at most six decimals are kept.
                result.setLongitude((long) (byteBuffer.getInt() / 1E06 * 1E06) / 1E06);
                result.setLatitude((long) (byteBuffer.getInt() / 1E06 * 1E06) / 1E06);
                // Accuracy is read as a signed short, so the largest value it can carry is 32767.
                result.setAccuracy(byteBuffer.getShort());
                String typeValue = String.valueOf(byteBuffer.get());
                if (!TextUtils.isEmpty(typeValue)) {
                    // O0o becomes 0 if the provider or the type byte's text matches the first
                    // values, 1 if the byte matches the second value, otherwise -1.
                    if (result.getProvider().equals(TextHelper.decode("")) || typeValue.equals(TextHelper.decode(""))) {
                        result.O0o = 0;
                    } else {
                        result.O0o = typeValue.equals(TextHelper.decode("")) ? 1 : -1;
                    }
                } else {
                    result.O0o = -1;
                }
                result.Ooo = String.valueOf(byteBuffer.get());
                // A flag of 1 means an address block follows: ten strings in fixed order, each
                // prefixed by a one-byte length read unsigned. Example: a length byte of 0xC8 is
                // -56 as a Java byte, and & 0xff makes it 200. A failed charset decode drops only
                // that field, because its bytes are already consumed and the later fields stay
                // aligned.
                if (byteBuffer.get() == 1) {
                    byte[] countryBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(countryBytes);
                    try {
                        result.setCountry(new String(countryBytes, TextHelper.decode("")));
                    } catch (Throwable e) {
                    }
                    byte[] provinceBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(provinceBytes);
                    // province, city, district, street, poiName and adCodeText default to empty,
                    // so the address text below can still be built when a decode fails.
                    String province = "";
                    try {
                        province = new String(provinceBytes, TextHelper.decode(""));
                        result.setProvince(province);
                    } catch (Throwable e) {
                    }
                    byte[] cityBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(cityBytes);
                    String city = "";
                    try {
                        city = new String(cityBytes, TextHelper.decode(""));
                        result.setCity(city);
                    } catch (Throwable e) {
                    }
                    byte[] districtBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(districtBytes);
                    String district = "";
                    try {
                        district = new String(districtBytes, TextHelper.decode(""));
                        result.setDistrict(district);
                    } catch (Throwable e) {
                    }
                    byte[] streetBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(streetBytes);
                    String street = "";
                    try {
                        street = new String(streetBytes, TextHelper.decode(""));
                        result.setStreet(street);
                        // The street is stored both as street and as road.
                        result.setRoad(street);
                    } catch (Throwable e) {
                    }
                    byte[] numberBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(numberBytes);
                    try {
                        result.setNumber(new String(numberBytes, TextHelper.decode("")));
                    } catch (Throwable e) {
                    }
                    byte[] poiBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(poiBytes);
                    String poiName = "";
                    try {
                        poiName = new String(poiBytes, TextHelper.decode(""));
                        result.setPoiName(poiName);
                    } catch (Throwable e) {
                    }
                    byte[] aoiBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(aoiBytes);
                    try {
                        result.setAoiName(new String(aoiBytes, TextHelper.decode("")));
                    } catch (Throwable e) {
                    }
                    byte[] adCodeBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(adCodeBytes);
                    String adCodeText = "";
                    try {
                        adCodeText = new String(adCodeBytes, TextHelper.decode(""));
                        result.setAdCode(adCodeText);
                    } catch (Throwable e) {
                    }
                    byte[] cityCodeBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(cityCodeBytes);
                    try {
                        result.setCityCode(new String(cityCodeBytes, TextHelper.decode("")));
                    } catch (Throwable e) {
                    }
                    // The address text is province, city, district, street and POI name, each
                    // followed by a space and each skipped when empty.
                    StringBuilder addressBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(province)) {
                        addressBuilder.append(province).append(" ");
                    }
                    // The city is left out only when the province contains the decoded marker and
                    // equals the city, so a name shared by both is written once.
                    if (!TextUtils.isEmpty(city) && (!province.contains(TextHelper.decode("")) || !province.equals(city))) {
                        addressBuilder.append(city).append(" ");
                    }
                    if (!TextUtils.isEmpty(district)) {
                        addressBuilder.append(district).append(" ");
                    }
                    if (!TextUtils.isEmpty(street)) {
                        addressBuilder.append(street).append(" ");
                    }
                    if (!TextUtils.isEmpty(poiName)) {
                        // A separator goes before the POI name only when an ad code was read.
                        if (!TextUtils.isEmpty(adCodeText)) {
                            addressBuilder.append(TextHelper.decode(""));
                        }
                        addressBuilder.append(poiName).append(" ");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(TextHelper.decode(""), result.getCityCode());
                    bundle.putString(TextHelper.decode(""), addressBuilder.toString());
                    bundle.putString(TextHelper.decode(""), result.getAdCode());
                    result.setExtras(bundle);
                    result.desc = addressBuilder.toString();
                    String adCode = result.getAdCode();
                    // With a non-blank ad code, spaces are stripped from the address while desc
                    // and the bundle keep the spaced form; parts A, B and C give "A B C " in desc
                    // and "ABC" as the address.
                    if (adCode == null || adCode.trim().length() <= 0) {
                        result.setAddress(addressBuilder.toString());
                    } else {
                        result.setAddress(addressBuilder.toString().replace(" ", ""));
                    }
                }
                // Skipped fields of the response
                byteBuffer.get(new byte[byteBuffer.get() & 0xff]);
                // A flag of 1 means an int, int, short group (10 bytes) follows; it is read and
                // discarded.
                if (byteBuffer.get() == 1) {
                    byteBuffer.getInt();
                    byteBuffer.getInt();
                    byteBuffer.getShort();
                }
                // A flag of 1 means a building id and a floor follow, each with an unsigned
                // one-byte length.
                if (byteBuffer.get() == 1) {
                    byte[] buildingBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(buildingBytes);
                    try {
                        result.setBuildingId(new String(buildingBytes, TextHelper.decode("")));
                    } catch (Throwable e) {
                    }
                    byte[] floorBytes = new byte[byteBuffer.get() & 0xff];
                    byteBuffer.get(floorBytes);
                    try {
                        result.setFloor(new String(floorBytes, TextHelper.decode("")));
                    } catch (Throwable e) {
                    }
                }
                // A flag of 1 means a byte, int, byte group (6 bytes) follows; it is read and
                // discarded.
                if (byteBuffer.get() == 1) {
                    byteBuffer.get();
                    byteBuffer.getInt();
                    byteBuffer.get();
                }
                // A flag of 1 means a time as a long follows; otherwise setTime is not called
                // here.
                if (byteBuffer.get() == 1) {
                    result.setTime(byteBuffer.getLong());
                }
                // The tail length is a signed short, so a length with the top bit set reads as
                // negative and the allocation throws, which the outer catch turns into code 5.
                byte[] tailBytes = new byte[byteBuffer.getShort()];
                byteBuffer.get(tailBytes);
                try {
                    result.o = new String(tailBytes, TextHelper.decode(""));
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            // Fields parsed so far are dropped, and a new kp with code 5 and the exception message
            // replaces them.
            try {
                result = new kp("");
                result.setErrorCode(5);
                detail.append(new StringBuilder(TextHelper.decode("")).append(e.getMessage()).toString());
                result.setLocationDetail(detail.toString());
            } catch (Throwable e1) {
                // If even that fails, the buffer is reset and the error is rethrown to the catch
                // in getLocation.
                if (byteBuffer != null) {
                    ((Buffer) byteBuffer).clear();
                }
                throw e1;
            }
        }
        // clear only resets position and limit; the decoded bytes are not erased.
        if (byteBuffer != null) {
            ((Buffer) byteBuffer).clear();
        }
        if (detail.length() > 0) {
            detail.delete(0, detail.length());
        }
        // extraParam takes result.o for the next request build, including for error results, where
        // this method does not set o.
        this.extraParam = result.o;
        // The parse-failure path sets code 5 and comes here; the reply's extra info is appended to
        // its detail.
        if (result.getErrorCode() != 0) {
            if (!TextUtils.isEmpty(responseInfo)) {
                result.setLocationDetail(result.getLocationDetail() + TextHelper.decode("") + responseInfo);
            }
            return result;
        }
        if (LocationUtil.isValid(result)) {
            // The location type is 5 when Ooo, the type byte's text, equals one of six decoded
            // values, otherwise 6; Ooo itself is appended to the detail.
            if (result.getErrorCode() == 0 && result.getLocationType() == 0) {
                result.setLocationType((TextHelper.decode("").equals(result.Ooo) || TextHelper.decode("").equals(result.Ooo) || TextHelper.decode("").equals(result.Ooo) || TextHelper.decode("").equals(result.Ooo) || TextHelper.decode("").equals(result.Ooo) || TextHelper.decode("").equals(result.Ooo)) ? 5 : 6);
                this.errorLog.append(result.Ooo);
                if (!TextUtils.isEmpty(responseInfo)) {
                    this.errorLog.append(TextHelper.decode("").concat(String.valueOf(responseInfo)));
                }
                result.setLocationDetail(this.errorLog.toString());
            }
            return result;
        }
        // A parsed result that fails LocationUtil.isValid becomes code 6; the message holds Ooo
        // and the failed-lookup reason from oo0, or a default text when oo0 is null.
        String reason = result.oo0;
        result.setErrorCode(6);
        StringBuilder log = this.errorLog;
        StringBuilder message = new StringBuilder(TextHelper.decode(""));
        message.append(result.Ooo).append("");
        log.append(message.append(reason == null ? TextHelper.decode("") : reason).toString());
        if (!TextUtils.isEmpty(responseInfo)) {
            this.errorLog.append(TextHelper.decode("").concat(String.valueOf(responseInfo)));
        }
        result.setLocationDetail(this.errorLog.toString());
        return result;
    }

    /**
     * A null option is replaced by a default, so later reads of locationOption need no null check.
     */
    public final void setLocationOption(Inner_3dMap_locationOption option) {
        this.locationOption = option;
        if (option == null) {
            this.locationOption = new Inner_3dMap_locationOption();
        }
        try {
            WifiScanner wifiScanner = this.wifiScanner;
            // A null wifiScanner throws here, and the empty catch skips all three settings.
            wifiScanner.scanEnabled = this.locationOption.isWifiScan();
            wifiScanner.active = this.locationOption.isWifiActiveScan();
            // The scan interval is fixed at 30000 ms, whatever the option says.
            wifiScanner.scanInterval = 30000L;
        } catch (Throwable e) {
        }
        try {
            HttpSender httpSender = this.httpSender;
            long httpTimeOut = this.locationOption.getHttpTimeOut();
            // A null protocol from the option throws, and the outer catch leaves the sender
            // unchanged; the sender is shared by every LocationClient, so these settings affect
            // them all.
            boolean useHttps = this.locationOption.getLocationProtocol().equals(Inner_3dMap_locationOption.Inner_3dMap_Enum_LocationProtocol.HTTPS);
            try {
                httpSender.useHttps = useHttps;
                // The long timeout is cast to int, and retryCount is reset to 0.
                httpSender.timeout = (int) httpTimeOut;
                httpSender.retryCount = 0;
            } catch (Throwable e) {
                ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * permissionGranted and extraParam are reset outside the try, so they are cleared even when
     * releasing fails.
     */
    public final void stopLocation() {
        this.permissionGranted = false;
        this.extraParam = null;
        try {
            if (this.context != null && this.scanReceiver != null) {
                this.context.unregisterReceiver(this.scanReceiver);
            }
            if (this.cellScanner != null) {
                this.cellScanner.release();
            }
            if (this.wifiScanner != null) {
                WifiScanner wifiScanner = this.wifiScanner;
                wifiScanner.release();
                wifiScanner.scanResults.clear();
            }
        } catch (Throwable e) {
        } finally {
            // scanReceiver is nulled in finally, so a second stopLocation skips
            // unregisterReceiver, which throws for a receiver that is no longer registered.
            this.scanReceiver = null;
        }
    }
}
