/*
 * Groups a list of splits with title and subtitle value lists and an integer icon, all exposed
 * through getters.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel.participant;

import com.pelvivio.endurance.spectatorapp.viewmodel.MOValue;

import java.util.List;

public class MOSplitResult {
    /**
     * Neither the constructor nor create sets it, so it stays 0 until setIcon is called; it is the
     * only field that can change after creation.
     */
    private int icon;
    private List<MOValue> titleList;
    private List<MOValue> subTitleList;
    private List<MOSplit> splitList;


    public MOSplitResult(List<MOValue> titleList, List<MOValue> subTitleList, List<MOSplit> splitList) {
        this.titleList = titleList;
        this.subTitleList = subTitleList;
        this.splitList = splitList;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public List<MOValue> getTitleList() {
        return titleList;
    }

    public List<MOValue> getSubTitleList() {
        return subTitleList;
    }

    public List<MOSplit> getSplitList() {
        return splitList;
    }

    /**
     * Does the same as calling the public constructor directly.
     */
    public static MOSplitResult create(List<MOValue> titleList, List<MOValue> subTitleList, List<MOSplit> splitList) {
        return new MOSplitResult(titleList, subTitleList, splitList);
    }
}
