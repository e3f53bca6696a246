package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperJellyBean behaviour.
 */
public class ApiHelperJellyBeanM1 extends ApiHelperJellyBean {
}
