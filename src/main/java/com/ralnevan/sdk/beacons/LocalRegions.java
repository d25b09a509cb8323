/*
 * Keeps a three-level lookup of LocalRegion objects keyed by major number, then minor number, then
 * uuid string, in nested raw HashMaps. Callers must create the major and minor levels with
 * createMajor or createMinor before findLocalRegion can return anything. Once those levels exist,
 * findLocalRegion creates the uuid entry on first lookup. The remove methods drop a whole major or
 * minor level with everything beneath it.
 */
package com.ralnevan.sdk.beacons;

import java.util.HashMap;

class LocalRegions {
    /**
     * Outer level: each major maps to a map of minor to (uuid to LocalRegion).
     */
    HashMap<Integer, HashMap> localRegions = new HashMap<Integer, HashMap> ();

    public LocalRegions() {
    }

    private HashMap<Integer, HashMap> findMajor(Integer major) {

        return localRegions.get(major);
    }

    private HashMap<String, LocalRegion> findMinor(Integer major, Integer minor) {

        HashMap<Integer, HashMap> hashMinor = findMajor(major);
        if(hashMinor == null){
            return null;
        }else {

            return hashMinor.get(minor);
        }
    }

    void createMajor(Integer major){

        HashMap<Integer, HashMap> hashMinor = localRegions.get(major);
        if(hashMinor == null){

            hashMinor = new HashMap<Integer, HashMap>();
            localRegions.put(major, hashMinor);
        }
    }

    /**
     * Creates the major level when it is missing, so after this call findMinor(major, minor)
     * returns a map rather than null; existing levels are left untouched.
     */
    void createMinor(Integer major, Integer minor){

        if(findMajor(major) == null){

            createMajor(major);
        }

        HashMap<Integer, HashMap> hashMinor = findMajor(major);
        HashMap<String, LocalRegion> hashUUID = hashMinor.get(minor);

        if(hashUUID == null){

            hashUUID = new HashMap<String, LocalRegion>();
            hashMinor.put(minor, hashUUID);
        }
    }

    /**
     * Returns null when the major or minor level was never created; otherwise returns the stored
     * region, or adds and returns a new one.
     */
    LocalRegion findLocalRegion(Integer major, Integer minor, String uuid){

        HashMap<String, LocalRegion> hashUUID = findMinor(major, minor);
        if(hashUUID == null){
            return null;
        }else {

            LocalRegion localRegion = hashUUID.get(uuid);
            if(localRegion == null){
                localRegion = new LocalRegion();
                hashUUID.put(uuid, localRegion);
            }
            return localRegion;
        }
    }

    void removeMajor(Integer major){

        localRegions.remove(major);
    }

    /**
     * Returns the major's remaining minor map after the removal, or null when the major is
     * unknown.
     */
    HashMap<Integer, HashMap> removeMinor(Integer major, Integer minor){

        HashMap<Integer, HashMap> hashMinor = findMajor(major);

        if(hashMinor == null){
            return null;
        }else{
            hashMinor.remove(minor);
        }

        return hashMinor;

    }
}
