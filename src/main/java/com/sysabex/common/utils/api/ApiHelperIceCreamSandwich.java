package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperHoneycombM2 behaviour.
 */
public class ApiHelperIceCreamSandwich extends ApiHelperHoneycombM2 {
}
