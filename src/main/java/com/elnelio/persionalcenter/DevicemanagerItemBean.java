/*
 * Holds one device-binding record, and can tell whether that record is the device the app is
 * running on.
 */
package com.elnelio.persionalcenter;

import com.elnelio.BaseApplication;
import com.elnelio.unity.Utils;

public class DevicemanagerItemBean {
    public  String id;
    public  String mac;
    public  String deviceType;
    public  String bindDate;
    public  String status;
    public	String platform;
    public  String userName;

    public static final String AVAILABLE="AVAILABLE";
    public static final String DISABLE="DISABLE";

    /**
     * True only when this record's mac equals what Utils.getImei returns for the running
     * application; mac must be non-null or the call throws.
     */
    public boolean isMyDevice(){
        return mac.equals(Utils.getImei(BaseApplication.getInstance()));
    }
}
