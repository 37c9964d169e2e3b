/*
 * Holds account profile fields from the server as public nullable values; birthDate and gender
 * stay strings and are not parsed here.
 */
package com.telnovik.lifescale.data.api.response;

public class AccountResponse {
    public String email;
    public String username;
    public String firstName;
    public String lastName;
    public String gender;
    public Boolean athlete;
    public Boolean weeklyEmail;
    public Float height;
    public String barcodeId;
    public String fullBarcodeId;
    public String birthDate;
}
