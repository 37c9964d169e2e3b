/*
 * Stored form of one reward level, tied to an account.
 */
package com.telnovik.lifescale.data.modal;

import com.telnovik.lifescale.data.api.response.RewardResponse;

public class Reward {
    public long accountId;
    public int pointsRequired;
    public int rewardNum;
    public String rewardText;

    public Reward() {
    }

    /**
     * The response's name field is stored as rewardText; a null resp throws NullPointerException.
     */
    public Reward(long accountId, RewardResponse resp) {
        this.accountId = accountId;
        this.rewardText = resp.name;
        this.pointsRequired = resp.pointsRequired;
        this.rewardNum = resp.rewardNum;
    }
}
