/*
 * Scan adapter for transport type 128 that, on each scan start, offers every calibrated
 * SimulatedDevice from the shared list and only logs the uncalibrated ones. The scan stays open
 * until onScanStopped, which finishes it once with SUCCESS and returns false when no scan is
 * running.
 */
package app.ble;

import android.content.Context;
import android.util.Log;

public class SimulationTransport extends ScanAdapter {

    public boolean running = false;

    public SimulationTransport(Context applicationContext, String displayName, ScanCallback owner) {
        super(applicationContext, 128, displayName, owner);
    }

    @Override
    public void onScanStarted() {
        running = true;
        for( ExtendedThermometer dev : SimulatedDevice.getInstances() ) {
            Log.d( "SimulationAdapter", String.format("Device <%s> is %savailable", dev.getFirmwareVersion(), (dev.isCalibrated() ? "" : "not ")) );
            if( dev.isCalibrated() ) {
                addDevice(dev);
            }
        }
    }

    @Override
    public boolean onScanStopped() {
        if( running ) {
            running = false;
            finishScan( TransportManager.ScanStatus.SUCCESS );
            return true;
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isScanning() {
        return running;
    }
}
