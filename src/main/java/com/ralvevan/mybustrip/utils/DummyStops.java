/*
 * Builds a fixed list of five VirtualStop objects from hard-coded coordinates and names.
 */
package com.ralvevan.mybustrip.utils;

import com.ralvevan.mybustrip.model.VirtualStop;

import java.util.ArrayList;
import java.util.List;

public class DummyStops {

    public List<VirtualStop> giveMeDummyStops(){
        List<VirtualStop> stops = new ArrayList<>();

        stops.add(stop(48.701154,21.246059,"stop1"));
        stops.add(stop(48.711869,21.219157,"stop2"));
        stops.add(stop(48.713974,21.236259,"stop3"));
        stops.add(stop(48.713689,21.240357,"stop4"));
        stops.add(stop(48.703594,21.256459,"stop5"));
        return stops;
    }

    /**
     * Fills one VirtualStop with the given name, latitude and longitude, logging each stop as it
     * is created.
     */
    private VirtualStop stop(Double lat,Double lng,String name){
        VirtualStop stop1 = new VirtualStop();
        stop1.setStopName(name);
        stop1.setStopLatitude(lat);
        stop1.setStopLongitude(lng);
        Log.v("created stop " + name);
        return stop1;
    }
}
