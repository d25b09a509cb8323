/*
 * Holds the strings for a triathlon watermark: a finish time, five section times, a penalty time
 * and icons for the three sport sections. The list constructor fills them by position from a split
 * list and an icon list. The string constructor sets only the times. The no-argument constructor
 * leaves everything null, to be filled through the setters or by deserialization.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import java.io.Serializable;
import java.util.List;

/**
 * Watermark triathlon info
 */

public class WaterMarkTriathlonInfo implements Serializable {

  private String finishTime;

  private String secTimeSwim;
  private String secTimeT1;
  private String secTimeBike;
  private String secTimeT2;
  private String secTimeRun;

  private String secTimePenalty;

  private String secIconSwim;
  private String secIconBike;
  private String secIconRun;

  public WaterMarkTriathlonInfo() {
  }

  public WaterMarkTriathlonInfo(List<String> splitArray, List<String> iconArray) {
    // Only a split list of exactly seven entries is used, in the order finish time, swim, T1,
    // bike, T2, run, penalty; a null list or any other size leaves every field, icons included,
    // null.
    if (splitArray != null && splitArray.size() == 7) {
      finishTime = splitArray.get(0);

      secTimeSwim = splitArray.get(1);
      secTimeT1 = splitArray.get(2);
      secTimeBike = splitArray.get(3);
      secTimeT2 = splitArray.get(4);
      secTimeRun = splitArray.get(5);

      secTimePenalty = splitArray.get(6);

      // The icon list is read at indexes 0, 2 and 4, the swim, bike and run slots when sections
      // are ordered swim, T1, bike, T2, run; it needs at least five entries and is not checked for
      // null or size.
      secIconSwim = iconArray.get(0);  // swim
      secIconBike = iconArray.get(2);  // bike
      secIconRun = iconArray.get(4);  // run
    }
  }

  /**
   * Sets only the seven time strings; the three icon fields stay null.
   */
  public WaterMarkTriathlonInfo(String finishTime, String secTimeSwim, String secTimeT1, String secTimeBike, String secTimeT2, String secTimeRun,
                                String secTimePenalty) {
    this.finishTime = finishTime;
    this.secTimeSwim = secTimeSwim;
    this.secTimeT1 = secTimeT1;
    this.secTimeBike = secTimeBike;
    this.secTimeT2 = secTimeT2;
    this.secTimeRun = secTimeRun;
    this.secTimePenalty = secTimePenalty;
  }

  public String getFinishTime() {
    return finishTime;
  }

  public void setFinishTime(String finishTime) {
    this.finishTime = finishTime;
  }

  public String getSecTimeSwim() {
    return secTimeSwim;
  }

  public void setSecTimeSwim(String secTimeSwim) {
    this.secTimeSwim = secTimeSwim;
  }

  public String getSecTimeT1() {
    return secTimeT1;
  }

  public void setSecTimeT1(String secTimeT1) {
    this.secTimeT1 = secTimeT1;
  }

  public String getSecTimeBike() {
    return secTimeBike;
  }

  public void setSecTimeBike(String secTimeBike) {
    this.secTimeBike = secTimeBike;
  }

  public String getSecTimeT2() {
    return secTimeT2;
  }

  public void setSecTimeT2(String secTimeT2) {
    this.secTimeT2 = secTimeT2;
  }

  public String getSecTimeRun() {
    return secTimeRun;
  }

  public void setSecTimeRun(String secTimeRun) {
    this.secTimeRun = secTimeRun;
  }

  public String getSecTimePenalty() {
    return secTimePenalty;
  }

  public void setSecTimePenalty(String secTimePenalty) {
    this.secTimePenalty = secTimePenalty;
  }

  public String getSecIconSwim() {
    return secIconSwim;
  }

  public void setSecIconSwim(String secIconSwim) {
    this.secIconSwim = secIconSwim;
  }

  public String getSecIconBike() {
    return secIconBike;
  }

  public void setSecIconBike(String secIconBike) {
    this.secIconBike = secIconBike;
  }

  public String getSecIconRun() {
    return secIconRun;
  }

  public void setSecIconRun(String secIconRun) {
    this.secIconRun = secIconRun;
  }
}
