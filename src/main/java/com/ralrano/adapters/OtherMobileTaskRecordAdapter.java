package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONParser;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;
import java.util.Locale;

/**
 * Shows each OtherTask as a row with the user's name and either a loaded icon or an initial
 * letter. Rows cannot be clicked.
 */
public class OtherMobileTaskRecordAdapter extends ArrayAdapter<JSONParser.OtherTask> {

	private LayoutInflater mInflater;
	public OtherMobileTaskRecordAdapter(
			Context context, List<JSONParser.OtherTask> objects) {
		super(context, R.layout.v4_item_course_unstarted, objects);
		mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	 /**
     * View holder for the views we need access to
     */
    private class ViewHolder {
    	RoundedImageView userIcon;
    	TextView userIcon2;
        TextView username;
    }
	
    @Override
    public boolean isEnabled(int position) {
    	// Every row is disabled, so the list never delivers item clicks or selection for this
    	// adapter.
    	return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            // Item to display
            JSONParser.OtherTask record = getItem(position);

            // The child views in each row.
            ViewHolder viewHolder;
            String accountName = null;
            String realName = null;
            String iconUrl = null;
            
            // Create a new row view
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.v4_item_course_unstarted, null);
                
                // Find the child views.
                viewHolder = new ViewHolder();
                
                viewHolder.userIcon = (RoundedImageView)convertView.findViewById(R.id.richtask_usericon);
                viewHolder.userIcon2 = (TextView)convertView.findViewById(R.id.richtask_usericon_default);
                viewHolder.username = (TextView)convertView.findViewById(R.id.richtask_username);

                // Optimization: Tag the row with it's child views, so we don't have to 
                // call findViewById() later when we reuse the row.
                convertView.setTag(viewHolder);
            } else {
                // Reuse existing row view
            	viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // A null item binds nothing, so a recycled row keeps the name and icon it last showed.
            if(null != record) {
            	accountName = record.account_name;
            	realName = record.real_name;
            	// The real name replaces the account name unless it is empty or the literal string
            	// "null".
            	if(!GeneralTools.isEmpty(realName) && !"null".equals(realName))
            		accountName = realName;
            	iconUrl = record.icon;
            	
            	viewHolder.username.setText(accountName);
            	
            	// Both icon views have their visibility set on every bind because a recycled row
            	// may still be in the other state.
            	if(!GeneralTools.isEmpty(iconUrl) && !"null".equals(iconUrl))
            	{
            		//load the icon
            		viewHolder.userIcon2.setVisibility(View.GONE);
					viewHolder.userIcon.setVisibility(View.VISIBLE);
					MPSImageLoader.showHttpImage(iconUrl, viewHolder.userIcon, 45,45);
            	}else
            	{
            		viewHolder.userIcon2.setVisibility(View.VISIBLE);
    	            viewHolder.userIcon.setVisibility(View.GONE);
    	            // The fallback initial is the first character of the shown name, upper-cased
    	            // in the device locale, e.g. "alice" gives "A". An empty name gives an empty
    	            // initial.
    	            String defalutChar = GeneralTools.isEmpty(accountName) ? "" : (accountName.charAt(0)+"").toUpperCase(Locale.getDefault());
    	            viewHolder.userIcon2.setText(defalutChar);
            	}
            }

            return convertView;
    }

}
