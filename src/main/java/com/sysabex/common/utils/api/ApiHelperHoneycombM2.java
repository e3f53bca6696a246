package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperHoneycombM1 behaviour.
 */
public class ApiHelperHoneycombM2 extends ApiHelperHoneycombM1 {
}
