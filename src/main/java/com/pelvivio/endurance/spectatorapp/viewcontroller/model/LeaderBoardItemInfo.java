package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import com.pelvivio.endurance.spectatorapp.model.pojo.LeaderBoardResultEntity;

import java.util.concurrent.TimeUnit;

public class LeaderBoardItemInfo extends ParticipantItemInfo {

    private long index;

    public enum Trend {
        STABLE, UP, DOWN, UNKNOWN
    }

    private String time;

    private Trend trend;

    public LeaderBoardItemInfo() {
    }

    public LeaderBoardItemInfo(String id, String imgName, String name, int position, Trend trend, String time) {
        super(id, imgName, name);
        this.index = position;
        this.trend = trend;
        this.time = time;
    }

    /**
     * A null entity leaves every field unset, including trend and time.
     */
    public LeaderBoardItemInfo(LeaderBoardResultEntity leaderBoardResultEntity) {
        if (null != leaderBoardResultEntity) {
            setIndex(leaderBoardResultEntity.getPlace());

            setId(leaderBoardResultEntity.getParticipantId());

            setAvatar(leaderBoardResultEntity.getAbbrName());

            setName(leaderBoardResultEntity.getName());

            setDescription(leaderBoardResultEntity.getBibNumber());

            setTrend(calculateTrend(leaderBoardResultEntity.getPlace(), leaderBoardResultEntity.getPreviousLocationPlace()));

            setTime(formatTime(leaderBoardResultEntity.getTotalTime()));
        }
    }

    /**
     * Hours are not limited to a day, so times of 24 hours or more show the full hour count. For example
     * 90,061,000 ms (25h 1m 1s) gives "25:01:01".
     */
    private String formatTime(long time) {
        long hours = TimeUnit.MILLISECONDS.toHours(time);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * A lower place number is better, so going from 5 to 3 is UP. When both places are 0 the
     * result is STABLE.
     */
    private Trend calculateTrend(long place, long previousPlace) {
        // If PreviousLocationPlace == 0 and Place > 0, it does not have a previous entry, so it's up.
        if (previousPlace == 0 && place > 0) {
            return Trend.UP;
        } else if (previousPlace > 0 && place == 0) {
            // If PreviousLocationPlace > 0 and Place == 0, item went down in placing, so it's down
            return Trend.DOWN;
        } else if (place == previousPlace) {
            return Trend.STABLE;
        }
        return place < previousPlace ? Trend.UP : Trend.DOWN;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Trend getTrend() {
        return trend;
    }

    public void setTrend(Trend trend) {
        this.trend = trend;
    }
}
