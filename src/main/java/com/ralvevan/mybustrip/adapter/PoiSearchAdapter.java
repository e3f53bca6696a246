/*
 * Backs the POI search list in one of two modes, chosen by the category passed in. With no
 * category it counts records under six fixed category names and shows one row per non-empty
 * category, with its count and description; if only one category has records it switches to that
 * category at once. With a category it shows that category's records as stop rows, sorted and with
 * distances when a location is known, and shows a reference only where names repeat.
 * showCategoryList, set in initData, decides which list getCount, getItem and getView use.
 */
package com.ralvevan.mybustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.PoiRecord;
import com.ralvevan.mybustrip.model.PoiRecords;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private String mCategory;
    /**
     * Null leaves both lists empty, so the adapter shows no rows.
     */
    private PoiRecords records = null;
    /**
     * Set only when GPSHelper gives a non-zero latitude and a non-zero longitude; otherwise
     * getView shows not_available in place of distances.
     */
    private boolean isLocationAvailable = false;
    private List<Category> categoryList = new ArrayList<Category>();
    /**
     * Names matched case-insensitively against each record's category; their order is also the
     * order of categoriesCount and of the category rows.
     */
    private String[] categories = {"Stop name", "Road name", "Suggested name", "City", "Landmark",
            "Reference"};
    /**
     * Sample descriptions keyed by category name, read by getView for category rows.
     */
    private Map<String, String> mCategoryDesc = new HashMap<String, String>();
    /*Count of POIs in each Categry from categories string.  To store POI count in categories
     * sequence.*/
    private int[] categoriesCount = {0, 0, 0, 0, 0, 0};
    private boolean showCategoryList;
    /**
     * Stop rows for the chosen category, filled by initData.
     */
    private List<Model> adapterData;

    /**
     * @param category Selected category from POI search. If category is
     *                 NULL then only categoryList is displayed.
     */
    public PoiSearchAdapter(Context context, PoiRecords records, String category) {
        this.context = context;
        this.records = records;
        this.mCategory = category;

        adapterData = new ArrayList<>();
        ConfigurationManager configurationManager;
        configurationManager = ConfigurationManager
                .getInstance(context);
        // 1 for imperial units, 0 for metric
        int imperialMeasure = configurationManager.getBoolean("SettingsUseImperialSystemChecked", false) ? 1 : 0;

        // Map sample string from resources to categories.
        mCategoryDesc.put("Stop name", this.context.getString(R.string.poi_cat_desc_stop_name));
        mCategoryDesc.put("Road name", this.context.getString(R.string.poi_cat_desc_road_name));
        mCategoryDesc.put("City", this.context.getString(R.string.poi_cat_desc_city));
        mCategoryDesc.put("Reference", this.context.getString(R.string.poi_cat_desc_ref));
        mCategoryDesc.put("Landmark", this.context.getString(R.string.poi_cat_desc_landmark));

        // initData runs only when records is set; a null or empty stopList inside it still adds no
        // rows.
        if (records != null) {
            initData(imperialMeasure);
        }
    }

    @Override
    public int getCount() {
        // The mode decides whether Category rows or Model rows are counted and returned by
        // getItem.
        if (showCategoryList) {
            return categoryList.size();
        }
        return adapterData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (showCategoryList) {
            return categoryList.get(position);
        }
        return adapterData.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, for either layout, whatever view is passed in.
        if (!showCategoryList) {
            // Build List of Stop Name, Distance and Stop Reference.
            Model model = adapterData.get(position);
            vi = inflater.inflate(R.layout.search_stops_result_row, null);
            TextView txtStopName = (TextView) vi
                    .findViewById(R.id.sr_stop_name_textView);
            TextView txtDistance = (TextView) vi
                    .findViewById(R.id.sr_distance_textView);
            TextView txtStopRef = (TextView) vi
                    .findViewById(R.id.sr_stop_ref_textView);

            txtStopName.setText(model.stopName);
            // Without a location Model.distance was never set, so the not_available string is
            // shown instead.
            if (isLocationAvailable) {
                txtDistance.setText(model.distance);
            } else {
                txtDistance.setText(context
                        .getString(R.string.not_available));
            }
            txtStopRef.setText(model.stopRef);

            // The reference shows only for names that occur more than once, so stops with the same
            // name can be told apart.
            if (model.hasDuplicate) {
                txtStopRef.setVisibility(View.VISIBLE);
            } else {
                txtStopRef.setVisibility(View.GONE);
            }
        } else {
            Category category = categoryList.get(position);
            vi = inflater.inflate(R.layout.poi_search_categories_layout, null);

            TextView categoryName = vi
                    .findViewById(R.id.poi_category_name);
            TextView categoryCount = vi
                    .findViewById(R.id.poi_category_count);
            TextView categoryDesc = vi
                    .findViewById(R.id.poi_category_desc);

            categoryName.setText(category.categoryName);
            categoryCount.setText(String.valueOf(category.count) + " "
                    + context.getResources().getString(R.string.stops));

            // Categories with no entry in the map, such as Suggested name, keep the description
            // text from the layout.
            if (mCategoryDesc.get(category.categoryName) != null) {
                categoryDesc.setText(mCategoryDesc.get(category.categoryName));
            }
        }
        return vi;
    }

    private void initData(int imperialMeasure) {
        // A null stopList leaves both lists empty and showCategoryList false.
        if (records.stopList == null) {
            return;
        }
        if (records.stopList.size() > 0 && mCategory != null) {
            GPSHelper gpsHelper = GPSHelper.getInstance(context);
            double dLat = gpsHelper.getLatitude();
            double dLong = gpsHelper.getLongitude();

            // A coordinate of exactly 0.0 counts as no fix; distances are then neither computed
            // nor sorted on, and rows keep the list's own order.
            if (dLat != 0.0 && dLong != 0.0) {
                isLocationAvailable = true;
                // calculate and set the distance of the stops
                // corresponding to the user's current location
                for (PoiRecord poiRecord : records.stopList) {
                    poiRecord.countDistance(dLat, dLong, imperialMeasure);
                }
                // Sorts with PoiRecord's own ordering, and only after countDistance has run on
                // every record.
                Collections.sort(records.stopList);
            }
            showCategoryList = false;
            for (int i = 0; i < records.stopList.size(); i++) {
                PoiRecord record = records.stopList.get(i);
                // Matching ignores case, so a record's category only needs to match the passed
                // name up to case.
                if (record.category.equalsIgnoreCase(mCategory)) {
                    Model model = new Model();
                    model.stopName = record.stopName;
                    model.stopRef = record.stopRef;
                    model.latitude = record.stopLatitude;
                    model.longitude = record.stopLongitude;
                    if (isLocationAvailable) {
                        model.distance = record.distanceWithUnit;
                    }
                    adapterData.add(model);
                    // Runs over the whole list after each add, so the flags from the last call
                    // hold for every row.
                    checkAndSetDuplicates(adapterData);
                }
            }
        } else if (records.stopList.size() > 0
                && mCategory == null) {
            showCategoryList = true;

            // Example: records in City, city and Landmark give a count of 2 for City and 1 for
            // Landmark, and two category rows follow; categories outside the six names are not
            // counted.
            for (PoiRecord record : records.stopList) {
                for (int i = 0; i < categories.length; i++) {
                    if (record.category.equalsIgnoreCase(categories[i])) {
                        categoriesCount[i] = categoriesCount[i] + 1;
                    }
                }
            }
            // remove empty categories
            for (int i = 0; i < categoriesCount.length; i++) {
                if (categoriesCount[i] > 0) {
                    Category category = new Category();
                    category.categoryName = categories[i];
                    category.count = categoriesCount[i];
                    categoryList.add(category);
                }
            }

            // With one non-empty category the list would hold a single row, so the adapter takes
            // that category and rebuilds itself in stop mode. Example: records only in City set
            // mCategory to City and showCategoryList to false.
            if (categoryList != null && categoryList.size() == 1) {
                mCategory = categoryList.get(0).categoryName;
                initData(imperialMeasure);
            }
        }
    }

    /**
     * Lists with fewer than two entries are left unflagged, so a single row keeps hasDuplicate
     * false.
     */
    private void checkAndSetDuplicates(List<Model> adapterData) {
        if (adapterData == null)
            return;
        int size = adapterData.size();
        if (size < 2)
            return;

        String[] stopNames = new String[size];
        for (int i = 0; i < size; i++) {
            stopNames[i] = adapterData.get(i).stopName;
        }

        boolean[] duplicates = new boolean[size];

        duplicates = Utils.getDuplicateIndexes(stopNames);

        for (int i = 0; i < size; i++) {
            // Flags from Utils.getDuplicateIndexes line up with adapterData by index.
            adapterData.get(i).hasDuplicate = duplicates[i];
        }
    }

    /**
     * One stop row built from a PoiRecord; distance stays null when no location was available.
     */
    public class Model {
        public String stopName;
        public String distance;
        public String stopRef;
        public Double latitude;
        public Double longitude;
        /*
         * true if second stop name with same is present in adapter data.
         */
        boolean hasDuplicate;
    }

    /**
     * Provides Category name and total POI under that category.
     */
    private class Category {

        String categoryName;
        int count;
    }

    /**
     * Tells the caller whether rows are categories or stops, and so what getItem returns.
     */
    public boolean getShowCategory() {
        return showCategoryList;
    }
}
