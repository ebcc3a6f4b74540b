// Stand-in for the Google ads consent SDK's DebugGeography (an ad service: plain stand-in): the place a test
// (or a debug build) says the request comes from.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
