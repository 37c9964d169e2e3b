/*
 * One reward level: its name, number and the points required to reach it.
 */
package com.telnovik.lifescale.data.api.response;

public class RewardResponse {
    public int pointsRequired;
    public String name;
    public int rewardNum;
}
