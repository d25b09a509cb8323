/*
 * A named group of divisions used as a leaderboard filter; its item list can be replaced or added
 * to.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import com.pelvivio.endurance.spectatorapp.model.pojo.DivisionsEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeaderBoardFilterInfo {

    private String name;
    private List<DivisionsEntity> items;

    public LeaderBoardFilterInfo() {
    }

    public LeaderBoardFilterInfo(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DivisionsEntity> getItems() {
        return items;
    }

    public void setItems(List<DivisionsEntity> items) {
        this.items = items;
    }

    /**
     * Creates the list on first use even when nothing is added, so getItems is non-null
     * afterwards. Null or empty input adds nothing.
     */
    public void addItem(List<DivisionsEntity> items) {
        if (null == this.items) {
            this.items = new ArrayList<>();
        }

        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    /**
     * Calling this with no arguments passes an empty list, which only makes sure the list exists.
     */
    public void addItem(DivisionsEntity... items) {
        addItem(Arrays.asList(items));
    }

}
