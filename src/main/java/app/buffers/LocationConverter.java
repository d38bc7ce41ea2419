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

    public static void applyOptions(Object obj, Inner_3dMap_locationOption inner_3dMap_locationOption) {
        AMapLocationClientOption.AMapLocationMode aMapLocationMode;
        if (obj == null) {
            return;
        }
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        aMapLocationClientOption.setInterval(inner_3dMap_locationOption.getInterval());
        switch (inner_3dMap_locationOption.getLocationMode()) {
            case Battery_Saving:
                aMapLocationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
                break;
            case Device_Sensors:
                aMapLocationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors;
                break;
            default:
                aMapLocationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                break;
        }
        aMapLocationClientOption.setLocationMode(aMapLocationMode);
        aMapLocationClientOption.setOnceLocation(inner_3dMap_locationOption.isOnceLocation());
        aMapLocationClientOption.setNeedAddress(inner_3dMap_locationOption.isNeedAddress());
        aMapLocationClientOption.setLocationCacheEnable(inner_3dMap_locationOption.isLocationCacheEnable());
        ((AMapLocationClient) obj).setLocationOption(aMapLocationClientOption);
    }
}
