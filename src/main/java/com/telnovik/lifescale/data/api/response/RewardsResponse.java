/*
 * Holds the user's points, the maximum points, a program flag and lists of rewards and awarded
 * points.
 */
package com.telnovik.lifescale.data.api.response;

import java.util.Collections;
import java.util.List;

public class RewardsResponse {
    public int userPoints;
    public int maxPoints;
    public boolean hasPointsProgram;
    /**
     * singletonList is immutable: add or remove throws UnsupportedOperationException, so assign a
     * new list instead.
     */
    public List<RewardResponse> rewardList = Collections.singletonList(new RewardResponse());
    public List<PointResponse> pointsList = Collections.singletonList(new PointResponse());
}
