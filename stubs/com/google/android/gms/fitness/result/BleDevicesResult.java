// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// The answer to a BLE device scan: the devices, and the status.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.BleDevice;

import java.util.List;

public class BleDevicesResult implements Result {

    /**
     * No getter here; Google Fit's result offers getClaimedBleDevices.
     */
    private final List<BleDevice> bleDevices;
    private final Status status;

    public BleDevicesResult(List<BleDevice> bleDevices, Status status) {
        this.bleDevices = bleDevices;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
