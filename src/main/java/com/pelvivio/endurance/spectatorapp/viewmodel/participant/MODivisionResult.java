/*
 * Holds one division result as a name plus an integer place and total; values are set once through
 * create and cannot change afterwards, since there are no setters.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel.participant;

public class MODivisionResult {
    private String name;
    private int place;
    private int total;

    public String getName() {
        return name;
    }

    public int getPlace() {
        return place;
    }

    public int getTotal() {
        return total;
    }

    private MODivisionResult(String name, int place, int total) {
        this.name = name;
        this.place = place;
        this.total = total;
    }

    /**
     * Stored unchecked, so for example place 3 and total 120 are kept exactly as given.
     */
    public static MODivisionResult create(String name, int place, int total){
        return new MODivisionResult(name, place, total);
    }
}
