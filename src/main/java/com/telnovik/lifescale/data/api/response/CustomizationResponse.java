/*
 * Carries display settings as strings: a primary colour, its text colour, and two logos, each
 * paired with a type field.
 */
package com.telnovik.lifescale.data.api.response;

public class CustomizationResponse {
    public String primaryColor;
    public String primaryColorText;
    public String mainLogo;
    public String mainLogoType;
    public String companyLogo;
    public String companyLogoType;
}
