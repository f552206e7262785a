/*
 * Builds the two probe calibration checks, ice water first and boiling water second. The expected
 * reading in each procedure follows the configured temperature unit.
 */
package app.support;

import com.daldadex.component.viewmodel.ProbeCheckItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class ProbeCheckItems {

    public static List<ProbeCheckItemViewModel> createItems(){
        List<ProbeCheckItemViewModel> probeCheckItemViewModels = new ArrayList<>();

        ProbeCheckItemViewModel iceTest = new ProbeCheckItemViewModel();
        iceTest.setLabel("ICE TEST");
        // Only the exact unit "C" picks Celsius text; any other value gets Fahrenheit. equals is
        // called on the returned unit, so it must not be null.
        if(AppConfig.getShortUnit().equals("C")) {
            iceTest.setProcedure("Put probe in ice water and see that the probe shows 0° C");
        }else {
            iceTest.setProcedure("Put probe in ice water and see that the probe shows 32° F");
        }
        probeCheckItemViewModels.add(iceTest);

        ProbeCheckItemViewModel boilingTest = new ProbeCheckItemViewModel();
        boilingTest.setLabel("BOILING WATER TEST");
        if(AppConfig.getShortUnit().equals("C")) {
            boilingTest.setProcedure("Put probe in boiling water and see it shows 100° C");
        }else {
            boilingTest.setProcedure("Put probe in boiling water and see it shows 212° F");
        }
        probeCheckItemViewModels.add(boilingTest);

        // A new list is built on each call, so callers may change it freely.
        return probeCheckItemViewModels;
    }
}
