/*
 * Holds two nullable string fields, compUrl and signupCode, with no defaults.
 */
package com.telnovik.lifescale.data.api.response;

public class CellMetaResponse {
    public String compUrl;
    public String signupCode;
}
