/*
 * Wraps an appcompat MenuBuilder and MenuPopupHelper anchored to one view and forces item icons to
 * show. The object registers itself as the menu callback and the presenter callback, so item
 * selection and closing reach the listeners set through the setters. Items must be inflated or
 * added through getMenu before show is called, because the helper displays whatever the menu holds
 * at that moment.
 */
package com.ralvevan.mybustrip.customviews;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * Popup menu built on {@link MenuPopupHelper}, always showing the item icons.
 * */
public class MyPopupMenu implements MenuBuilder.Callback, MenuPresenter.Callback {
    private Context mContext;
    private MenuBuilder mMenu;
    private MenuPopupHelper mPopup;
    private View mAnchor;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnDismissListener mDismissListener;

    public MyPopupMenu(Context context, View anchor) {
        mContext = context;
        mMenu = new MenuBuilder(context);
        mMenu.setCallback(this);
        mAnchor = anchor;
        mPopup = new MenuPopupHelper(context, mMenu, anchor);
        mPopup.setPresenterCallback(this);
        // Icons are forced on here because this class exists to show them; without it, the helper
        // can leave them hidden.
        mPopup.setForceShowIcon(true);
    }

    public Menu getMenu() {
        return mMenu;
    }

    public MenuInflater getMenuInflater() {
        // A new inflater is built on each call; inflate adds items to the same menu, so calling it
        // twice duplicates them.
        return new SupportMenuInflater(mContext);
    }

    public void inflate(int menuRes) {
        getMenuInflater().inflate(menuRes, mMenu);
    }

    public void show() {
        mPopup.show();
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        mMenuItemClickListener = menuItemClickListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // False when no listener is set, which reports the item as not handled.
        return mMenuItemClickListener != null ? mMenuItemClickListener.onMenuItemClick(item) : false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {}

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Runs whenever the menu closes, whether from a selection, dismiss() or a touch outside.
        // The listener receives this wrapper, not the MenuBuilder.
        if (mDismissListener != null) mDismissListener.onDismiss(this);
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        if (subMenu == null) return false;
        // A submenu with no visible items is reported as handled but shows nothing.
        if (!subMenu.hasVisibleItems()) return true;

        // The submenu opens in a separate helper at the same anchor; that helper is not stored, so
        // dismiss() acts only on the main popup.
        new MenuPopupHelper(mContext, subMenu, mAnchor).show();
        return true;
    }

    public void onCloseSubMenu(SubMenuBuilder menu) {}

    public interface OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        public void onDismiss(MyPopupMenu menu);
    }
}
