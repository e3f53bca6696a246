package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperIceCreamSandwich behaviour.
 */
public class ApiHelperIceCreamSandwichM1 extends ApiHelperIceCreamSandwich {
}
