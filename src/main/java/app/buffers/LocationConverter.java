/*
 * Bridges two location APIs with static methods that share no state. convert copies a fix from an
 * AMapLocation into an Inner_3dMap_location field by field. applyOptions builds an
 * AMapLocationClientOption from an Inner_3dMap_locationOption and installs it on a client that is
 * passed in as a plain Object.
 */
package app.buffers;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.autonavi.amap.mapcore.Inner_3dMap_locationOption;
import app.text.TextHelper;

public final class LocationConverter {
    public static Inner_3dMap_location sharedLocation = null;
    public InnerLocationClient client = null;

    /**
     * Never returns null. For null input it returns the freshly built location untouched. If any
     * getter or setter throws, the error is reported and the partly filled object is returned, so
     * fields copied before the failure keep their values.
     */
    public static Inner_3dMap_location convert(AMapLocation location) {
        Inner_3dMap_location result = new Inner_3dMap_location("");
        if (location == null) {
            return result;
        }
        try {
            result.setLatitude(location.getLatitude());
            result.setLongitude(location.getLongitude());
            result.setAccuracy(location.getAccuracy());
            result.setBearing(location.getBearing());
            result.setAltitude(location.getAltitude());
            result.setProvider(location.getProvider());
            result.setSpeed(location.getSpeed());
            result.setTime(location.getTime());
            result.setErrorCode(location.getErrorCode());
            result.setErrorInfo(location.getErrorInfo());
            result.setLocationType(location.getLocationType());
            result.setLocationDetail(location.getLocationDetail());
            result.setProvince(location.getProvince());
            result.setCity(location.getCity());
            result.setCityCode(location.getCityCode());
            result.setCountry(location.getCountry());
            result.setDistrict(location.getDistrict());
            result.setAddress(location.getAddress());
            result.setAdCode(location.getAdCode());
            result.setExtras(location.getExtras());
            result.setRoad(location.getRoad());
            return result;

        } catch (Throwable e) {
            ErrorReporter.report(e, TextHelper.decode(""), TextHelper.decode(""));
            return result;
        }
    }

    /**
     * A non-null client must be an AMapLocationClient, because the last step casts it. A null
     * client ends the call before the option is read.
     */
    public static void applyOptions(Object client, Inner_3dMap_locationOption option) {
        AMapLocationClientOption.AMapLocationMode mode;
        if (client == null) {
            return;
        }
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        clientOption.setInterval(option.getInterval());
        // Only the battery-saving and device-sensor modes map by name; every other mode value
        // falls back to high accuracy.
        switch (option.getLocationMode()) {
            case Battery_Saving:
                mode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
                break;
            case Device_Sensors:
                mode = AMapLocationClientOption.AMapLocationMode.Device_Sensors;
                break;
            default:
                mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                break;
        }
        clientOption.setLocationMode(mode);
        // Only the interval, mode, single-shot, address and cache settings are carried across.
        // Every other setting of the new client option keeps its default.
        clientOption.setOnceLocation(option.isOnceLocation());
        clientOption.setNeedAddress(option.isNeedAddress());
        clientOption.setLocationCacheEnable(option.isLocationCacheEnable());
        ((AMapLocationClient) client).setLocationOption(clientOption);
    }
}
