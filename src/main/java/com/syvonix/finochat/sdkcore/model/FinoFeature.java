package com.syvonix.finochat.sdkcore.model;

/**
 * The features a licence grants; FinoLicenseServiceImpl only holds a reference, no member is read.
 */
public class FinoFeature {
}
