package com.ralvevan.mybustrip.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ListPopupWindow;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.adapter.PopupMenuAdapter;
import com.ralvevan.mybustrip.utils.Utils;

/**
 * <p>
 *     Custom pop-up window using a list view based on
 *     {@link android.widget.ListPopupWindow}.
 * </p>
 * <p>
 *     Types, items and icons are defined with the constructor, therefore, there is no need to call a builder.
 * </p>
 * Some of the available types:
 * <ol>
 *     <li>
 *         {@link TYPE#MY_STOPS_MENU} for the <b>My Stops</b> option:
 *     </li>
 *     <ol>
 *         <li>
 *             <b>See On Map</b>
 *         </li>
 *         <li>
 *             <b>See Stop Info</b>
 *         </li>
 *         <li>
 *             <b>Set Stop To Home Stop</b>
 *         </li>
 *         <li>
 *             <b>Set Stop To Work Stop</b>
 *         </li>
 *         <li>
 *             <b>Enable/Disable Destination Alert</b>
 *         </li>
 *         <li>
 *             <b>Delete Stop</b>
 *         </li>
 *     </ol>
 *     <li>
 *         {@link TYPE#MORE_MENU} for the <b>More</b> option:
 *     </li>
 *     <ol>
 *         <li>
 *             <b>Settings</b>
 *         </li>
 *         <li>
 *             <b>Help</b>
 *         </li>
 *         <li>
 *             <b>About</b>
 *         </li>
 *         <li>
 *             <b>Privacy Policy</b>
 *         </li>
 *     </ol>
 *     <li>
 *         {@link TYPE#SHARE_MENU} for the <b>Share</b> option:
 *     </li>
 *     <ol>
 *         <li>
 *             <b>Facebook</b>
 *         </li>
 *         <li>
 *             <b>Twitter</b>
 *         </li>
 *         <li>
 *             <b>Email</b>
 *         </li>
 *     </ol>

 * </ol>
 * */
public class MenuPopup extends ListPopupWindow {
    /**
     * This value is in dp and is converted to pixels each time the menu is shown.
     */
    private static final int DEFAULT_OFFSET = 10;

    /**
     * Kinds of popup menu; each one selects its own items and icons.
     * */
    public enum TYPE {
        MORE_MENU,
        SHARE_MENU,
        STOP_MENU,
        MY_STOPS_MENU,
        STOP_ON_MAP_MENU,
        BUS_ON_MAP_MENU,
        STOPINFO_MENU,
        SERVICE_MENU,
    }

    private Context context;
    private View anchor;
    private int[] menuIcons;
    private String[] menuItems;
    private int gravity;
    /**
     * This flag is read only when building MY_STOPS_MENU, to choose between the enable and disable
     * alert labels.
     */
    private boolean hasDestinationAlerSet;

    public MenuPopup(Context context, View anchor, MenuPopup.TYPE type) {
        super(context);
        this.context = context;
        this.anchor = anchor;
        // initArrays must run before init, because init builds the adapter and measures the width
        // from the arrays filled here.
        initArrays(type);
        init();
    }

    public MenuPopup(Context context, View anchor, boolean hasDestinationAlerSet) {
        super(context);
        this.context = context;
        this.anchor = anchor;
        // The flag must be set before initArrays, otherwise the alert item would always read
        // "enable".
        this.hasDestinationAlerSet = hasDestinationAlerSet;
        initArrays(MenuPopup.TYPE.MY_STOPS_MENU);
        init();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        super.setDropDownGravity(gravity);
    }

    /**
     * Set the horizontal offset of the menu, shifted to the left when the gravity is
     * {@link Gravity#END} and to the right otherwise.
     * */
    @Override
    public void show() {
        // Only Gravity.END shifts the menu left. Every other gravity, including the default 0,
        // shifts it right by the same amount.
        if (this.gravity == Gravity.END) {
            super.setHorizontalOffset(-Utils.dpToPx(DEFAULT_OFFSET));
        } else {
            super.setHorizontalOffset(Utils.dpToPx(DEFAULT_OFFSET));
        }
        super.show();
    }

    /**
     * Create a new instance of {@link PopupMenuAdapter}, according
     * to the selected types of pop-up menu.
     * */
    private void init() {
        PopupMenuAdapter popupMenuAdapter = new PopupMenuAdapter(this.context, this.menuItems, this.menuIcons);
        super.setAdapter(popupMenuAdapter);
        super.setModal(true);
        // The width is measured from the adapter's items, so the widest label fits. It must follow
        // the adapter creation above.
        super.setContentWidth(Utils.measureContentWidth(popupMenuAdapter, this.context));
        super.setAnchorView(this.anchor);
    }

    /**
     * Initialize the adapter with the items (text) and the icons.
     *
     * @param type {@link TYPE}
     */
    private void initArrays(MenuPopup.TYPE type) {
        Resources res = this.context.getResources();
        // For every type, menuItems and menuIcons are parallel arrays of equal length. Index i of
        // one pairs with index i of the other, and the click position maps to that order. For
        // example, SHARE_MENU puts "Email" at index 2 with the email icon at index 2.
        switch (type) {
            case MORE_MENU:
                this.menuItems = new String[]{
                    res.getString(R.string.settings),
                    res.getString(R.string.help),
                    res.getString(R.string.about),
                        res.getString(R.string.privacy_policy)
                };
                this.menuIcons = new int[]{
                        R.drawable.settings,
                        R.drawable.faq,
                        R.drawable.info_icon,
                        R.drawable.small_lock
                };
                break;
            case SHARE_MENU:
                this.menuItems = new String[]{
                    res.getString(R.string.facebook),
                    res.getString(R.string.twitter),
                    res.getString(R.string.email)
                };
                this.menuIcons = new int[]{
                        R.drawable.facebook_icon,
                        R.drawable.twitter_icon,
                        R.drawable.email
                };
                break;
            case STOP_MENU:
                this.menuItems = new String[]{
                    res.getString(R.string.see_on_map),
                    res.getString(R.string.see_stop_info),
                    res.getString(R.string.save_in_my_stops)
                };
                this.menuIcons = new int[]{
                        R.drawable.map,
                        R.drawable.info_icon,
                        R.drawable.my_stops
                };
                break;
            case MY_STOPS_MENU:
                String destAlertLabel;
                // Only this entry changes with state: position 4 reads disable when an alert is
                // set and enable otherwise. The icon stays the same.
                if (hasDestinationAlerSet) {
                    destAlertLabel = res.getString(R.string.disable_destination_alert);
                } else {
                    destAlertLabel = res.getString(R.string.enable_destination_alert);
                }
                this.menuItems = new String[]{
                        res.getString(R.string.see_on_map),
                        res.getString(R.string.see_stop_info),
                        res.getString(R.string.set_stop_to_home_stop),
                        res.getString(R.string.set_stop_to_work_stop),
                        destAlertLabel,
                        res.getString(R.string.delete_stop)
                };
                this.menuIcons = new int[]{
                        R.drawable.map,
                        R.drawable.info_icon,
                        R.drawable.home,
                        R.drawable.suitcase,
                        R.drawable.alert,
                        R.drawable.trash
                };
                break;
            case STOP_ON_MAP_MENU:
                this.menuItems = new String[]{
                    res.getString(R.string.see_stop_info),
                    res.getString(R.string.save_in_my_stops)
                };
                this.menuIcons = new int[]{
                        R.drawable.info_icon,
                        R.drawable.my_stops
                };
                break;
            case BUS_ON_MAP_MENU:
                this.menuItems = new String[]{
                    res.getString(R.string.see_route_map)
                };
                this.menuIcons = new int[]{
                        R.drawable.map_route
                };
                break;
            case STOPINFO_MENU:
                this.menuItems = new String[]{
                    res.getString(R.string.view_route_on_map),
                    res.getString(R.string.view_service_progress)
                };
                this.menuIcons = new int[]{
                        R.drawable.map,
                        R.drawable.map_route
                };
                break;
            // As the last case, this needs no break.
            case SERVICE_MENU:
                this.menuItems = new String[]{
                        res.getString(R.string.view_route_on_map),
                        res.getString(R.string.display_the_list_of_stops)
                };
                this.menuIcons = new int[]{
                        R.drawable.map,
                        R.drawable.my_stops
                };
        }
    }
}
