package com.sysabex.common.utils.api;

/**
 * Nothing used here changed at this level: the ApiHelperGingerbread behaviour.
 */
public class ApiHelperGingerbreadMr1 extends ApiHelperGingerbread {
}
