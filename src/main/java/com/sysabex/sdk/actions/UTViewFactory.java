/*
 * Chooses a ViewActionReader for a view. Any direct child of an AbsListView becomes a list item.
 * Otherwise the first matching widget type wins, and any other view gets a CustomViewReader.
 */
package com.sysabex.sdk.actions;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class UTViewFactory {
	
	public static ViewActionReader getViewReader(View view) {
		ViewActionReader viewReader = null;
		
		// A null view yields a null reader.
		if (view == null) {
			return null;
		}
		
		if (view.getParent() != null && view.getParent() instanceof AbsListView) {
			viewReader = new ListViewItemReader(view);
		} else {

			// The order matters because CompoundButton extends Button, and Button and EditText
			// extend TextView, so each subclass must be checked before its parent class.
			if (view instanceof CompoundButton){ 
				viewReader = new CompoundButtonViewReader((CompoundButton)view);
			} else if (view instanceof Button) {
				viewReader = new ButtonViewReader((Button)view);
			}else if (view instanceof EditText) {
				viewReader = new EditTextViewReader((EditText)view);
			}else if (view instanceof TextView) {
				viewReader = new TextViewReader((TextView)view);
			} else  {
				if (view != null && view.toString().startsWith("android.support.v7.internal.view.menu.ActionMenuItemView")) {
					viewReader = new CustomViewReader(view);
				} else {
					viewReader = new CustomViewReader(view);
				}
			} 
			
		}

		return viewReader;
	}
}
