package app.ble;

import java.util.ArrayList;
import java.util.List;

public class SimulatedDevice extends BaseDevice implements ExtendedThermometer {
    /**
     * Static list shared by the whole process. SimulationTransport reads it at every scan start.
     */
    public static List<SimulatedDevice> instances = new ArrayList<>();


    public static List<SimulatedDevice> getInstances() {
        return instances;
    }

    protected SimulatedDevice() {
        super(null, null, 0);

    }
}
