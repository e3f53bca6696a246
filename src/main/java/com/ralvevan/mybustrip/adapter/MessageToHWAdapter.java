/*
 * Adapts a list of Message objects to rows that show each message's text. getCount treats a null
 * list as empty, and getItem returns the text rather than the Message. getView reuses each row's
 * ViewHolder through the view tag.
 */
package com.ralvevan.mybustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.model.Message;

import java.util.List;

public class MessageToHWAdapter extends BaseAdapter {

    private Context mContext;

    private List<Message> mMessageList;
    private static final String TAG = "MessageToHWAdapter";


    public MessageToHWAdapter(Context context, List<Message> messagList) {
        mContext = context;
        mMessageList = messagList;
    }

    @Override
    public int getCount() {
        if (mMessageList == null) {
            return 0;
        } else {
            return mMessageList.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Returns the text field, which can be null.
        return mMessageList.get(i).text;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a newly inflated row looks up its views; a recycled row gets them back from its
        // tag.
        if (view == null) {
            view = inflater.inflate(R.layout.message_home_work_row_layout, null);

            holder = new ViewHolder();

            //check if we can get rid of this from the activity layout
            holder.viewLayout = (LinearLayout) view.findViewById(R.id.message_hw_row_linear_layout);

            holder.msgTextTV = (TextView) view.findViewById(R.id.message_hw_msgText_tv);
            holder.msgIV = (ImageView) view.findViewById(R.id.message_hw_msg_iv);
            holder.messageHolder = (LinearLayout) view.findViewById(R.id.message_hw_row_linear_layout_service_holder);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Message serviceObj = mMessageList.get(i);

        if (serviceObj.text != null) {
            holder.msgTextTV.setText(serviceObj.text);
        } else {
            holder.msgTextTV.setText("");
        }

        return view;
    }

    private class ViewHolder {
        LinearLayout messageHolder;
        TextView msgTextTV;
        ImageView msgIV;
        LinearLayout viewLayout;
    }

}
