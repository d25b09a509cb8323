/*
 * Holds fetched beacon rules in two levels, from major to minor to a list of rules. Callers must
 * run createMajor and then createMinor for a pair before addMinor, since findMinor returns null
 * for pairs not yet created.
 */
package com.ralnevan.sdk.beacons;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used to store beacon rules
 */

class BeaconRules {

    /**
     * The inner maps are raw: createMajor stores an empty map per major, and createMinor puts an
     * ArrayList of rules under each minor in it.
     */
    private HashMap<Integer, HashMap> beaconRules = new HashMap<Integer, HashMap>();

    public BeaconRules(){}

    public void addMinor(Integer major, Integer minor, BeaconRule beaconRule) {

        ArrayList<BeaconRule> minorRules = findMinor(major, minor);
        minorRules.add(beaconRule);
    }

    void createMajor(Integer major) {

        HashMap<Integer, BeaconRule> majorRules = beaconRules.get(major);
        if (majorRules == null) {
            majorRules = new HashMap<Integer, BeaconRule>();
            beaconRules.put(major, majorRules);
        }
    }

    void createMinor(Integer major, Integer minor) {

        HashMap<Integer, ArrayList> majorRules = findMajor(major);
        ArrayList<BeaconRule> minorRules = majorRules.get(minor);
        if (minorRules == null) {
            minorRules = new ArrayList<BeaconRule>();
            majorRules.put(minor, minorRules);
        }
    }

    HashMap<Integer, ArrayList> findMajor(Integer major) {

        return beaconRules.get(major);
    }

    ArrayList<BeaconRule> findMinor(Integer major, Integer minor) {

        HashMap<Integer, ArrayList> majorRules = findMajor(major);
        if(majorRules == null) return null;
        return majorRules.get(minor);
    }

    // true when no rules are stored yet for this major
    boolean hasMajor(Integer major) {

        HashMap<Integer, ArrayList> majorRules = beaconRules.get(major);
        // Returns false even for a major whose fetch yielded no rules, because createMajor still
        // left an empty map here.
        if(majorRules == null) return true;
        else return false;
    }

    void removeMajor(Integer major) {

        // Drops every minor and rule for the major at once, so hasMajor returns true again.
        beaconRules.remove(major);
    }
}
