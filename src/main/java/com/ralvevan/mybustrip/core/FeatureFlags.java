package com.ralvevan.mybustrip.core;

public class FeatureFlags {
    // set to true if the new version feature code should be active
    // or set to false if the new version feature code should be disabled
    public static final boolean V1_FEATURE_ENABLED = true;
}
