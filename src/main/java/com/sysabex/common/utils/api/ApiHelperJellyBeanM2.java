package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperJellyBeanM1 behaviour.
 */
public class ApiHelperJellyBeanM2 extends ApiHelperJellyBeanM1 {
}
