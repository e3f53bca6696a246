package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperJellyBeanM2 behaviour.
 */
public class ApiHelperKitKat extends ApiHelperJellyBeanM2 {
}
