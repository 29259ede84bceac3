/*
 * Serializes a request for a named model configuration together with a description of the device.
 * Tags 0 to 10 follow field order: the key and cached version come first, then brand, model, OS
 * version, fingerprint, screen density, width, height and hardware, and last an optional string
 * map. readFrom decodes the same tags, each as optional, so an older or newer peer that omits a
 * tag does not cause an error.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Map;

/**
 * Asks for the configuration named by key; version is the one the device has cached (0 for none).
 */
public final class SGetModelConfReq extends JceStruct {
    public String key = "";
    public int version = 0;
    public String brand = "";
    public String model = "";
    public String os_version = "";
    public String fingerprint = "";
    /**
     * density, width and height are sent as given; no unit or range is checked here.
     */
    public int density = 0;
    public int width = 0;
    public int height = 0;
    public String hardware = "";
    /**
     * Has no initializer, so it is null and left out of the request unless the caller supplies a
     * map.
     */
    public Map<String, String> ext_info;

    public SGetModelConfReq() {
    }

    /**
     * Stores each argument as given, including null strings or a null map, which writeTo then
     * leaves out.
     */
    public SGetModelConfReq(String key, int version, String brand, String model, String os_version, String fingerprint, int density, int width, int height, String hardware, Map<String, String> ext_info) {
        this.key = key;
        this.version = version;
        this.brand = brand;
        this.model = model;
        this.os_version = os_version;
        this.fingerprint = fingerprint;
        this.density = density;
        this.width = width;
        this.height = height;
        this.hardware = hardware;
        this.ext_info = ext_info;
    }

    /**
     * The int fields version, density, width and height are always written, even when 0, while
     * string and map fields are written only when non-null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.key) {
            _os.write(this.key, 0);
        }
        _os.write(this.version, 1);
        if (null != this.brand) {
            _os.write(this.brand, 2);
        }
        if (null != this.model) {
            _os.write(this.model, 3);
        }
        if (null != this.os_version) {
            _os.write(this.os_version, 4);
        }
        if (null != this.fingerprint) {
            _os.write(this.fingerprint, 5);
        }
        _os.write(this.density, 6);
        _os.write(this.width, 7);
        _os.write(this.height, 8);
        if (null != this.hardware) {
            _os.write(this.hardware, 9);
        }
        if (null != this.ext_info) {
            _os.write(this.ext_info, 10);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.key = _is.readString(0, false);
        this.version = _is.read(this.version, 1, false);
        this.brand = _is.readString(2, false);
        this.model = _is.readString(3, false);
        this.os_version = _is.readString(4, false);
        this.fingerprint = _is.readString(5, false);
        this.density = _is.read(this.density, 6, false);
        this.width = _is.read(this.width, 7, false);
        this.height = _is.read(this.height, 8, false);
        this.hardware = _is.readString(9, false);
        // The two empty strings only fix the String key and value types of the decoded map.
        this.ext_info = _is.readMap("", "", 10, false);
    }
}
