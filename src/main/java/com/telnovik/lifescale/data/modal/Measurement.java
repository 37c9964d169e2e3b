/*
 * Stored form of one measurement with its name, title and order, tied to an account.
 */
package com.telnovik.lifescale.data.modal;

import com.telnovik.lifescale.data.api.response.MeasurementResponse;

public class Measurement {
    public long accountId;
    public String name;
    public String title;
    public int order;

    public Measurement() {
    }

    public Measurement(long accountId, MeasurementResponse resp) {
        this.accountId = accountId;
        this.name = resp.name;
        this.title = resp.title;
        this.order = resp.order;
    }

    @Override
    public String toString() {
        return title;
    }
}
