// Stand-in for the X5 web SDK: its geolocation permission callback, handing on to the system one.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
