package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperHoneycomb behaviour.
 */
public class ApiHelperHoneycombM1 extends ApiHelperHoneycomb {
}
