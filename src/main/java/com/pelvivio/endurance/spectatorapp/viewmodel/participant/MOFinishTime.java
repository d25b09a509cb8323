/*
 * Holds three preformatted time strings for a finish (finish, gun and chip time). They are set
 * once through create, read through getters, and cannot change afterwards.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel.participant;

public class MOFinishTime {

    private String finishTime;
    private String gunTime;
    private String chipTime;

    private MOFinishTime(String finishTime, String gunTime, String chipTime) {
        this.finishTime = finishTime;
        this.gunTime = gunTime;
        this.chipTime = chipTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getGunTime() {
        return gunTime;
    }

    public String getChipTime() {
        return chipTime;
    }

    public static MOFinishTime create(String finishTime, String gunTime, String chipTime){
        return new MOFinishTime(finishTime, gunTime, chipTime);
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null' and an empty
        // one as two quotes.
        return "MOFinishTime{" +
                "finishTime='" + finishTime + '\'' +
                ", gunTime='" + gunTime + '\'' +
                ", chipTime='" + chipTime + '\'' +
                '}';
    }
}
