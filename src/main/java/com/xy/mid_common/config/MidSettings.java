/*
 * Both addresses are null until set; XYSdk holds one instance in its settings field.
 */
package com.xy.mid_common.config;

/**
 * Addresses of the user agreement and the privacy policy shown by XYUserNewAgreementPrivacyActivity.
 */
public class MidSettings {

    public String agreementUrl;
    public String privacyUrl;
}
