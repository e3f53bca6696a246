/*
 * Builds on ApiHelperGingerbreadMr1, replacing position and rotation calls with the View property
 * methods and returning MODE_MULTI_PROCESS as the context mode.
 */
package com.sysabex.common.utils.api;

import android.content.Context;
import android.view.View;

public class ApiHelperHoneycomb extends ApiHelperGingerbreadMr1 {

    @Override
    public float getViewX(View view) {
        // Unlike getLeft, getX adds translationX, so animated offsets are reflected.
        return view.getX();
    }

    @Override
    public float getViewY(View view) {
        return view.getY();
    }

    @Override
    public void setRotation(View view, float degree) {
        view.setRotation(degree);
    }

    @Override
    public int getContextWordReadableMode() {
        return Context.MODE_MULTI_PROCESS;
    }
}
