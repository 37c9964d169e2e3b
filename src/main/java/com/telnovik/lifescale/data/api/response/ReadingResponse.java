/*
 * One reading for a dataType, its value kept as a string, its id nullable.
 */
package com.telnovik.lifescale.data.api.response;

public class ReadingResponse {
    public Long id;
    public String dataType;
    public String value;
}
