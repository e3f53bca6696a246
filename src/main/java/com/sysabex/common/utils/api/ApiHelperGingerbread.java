package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperFroyo behaviour.
 */
public class ApiHelperGingerbread extends ApiHelperFroyo {
}
