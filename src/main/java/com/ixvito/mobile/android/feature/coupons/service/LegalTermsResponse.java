/*
 * Gson target for a legal-terms reply; details carries the terms as one string.
 */
package com.ixvito.mobile.android.feature.coupons.service;

public class LegalTermsResponse {
    public String details;
}
