/*
 * Builds one HTML sentence per JSON item about new answers and likes on a question and shows it in
 * a single text view, in Chinese when GeneralTools.isZh is true for the context and in English
 * otherwise. Both branches quote the title, cut it to 20 characters plus "...", HTML-escape it,
 * color it with a font tag and render the result with Html.fromHtml.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import java.util.List;

import org.json.JSONObject;

public class QANewsListAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;

	public QANewsListAdapter(Context context, List<JSONObject> objects) {
		super(context, 0, objects);
		mContext = context;
	}

	private class ViewHolder {
		TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item to display
		JSONObject item = getItem(position);
		// The child views in each row.
		ViewHolder viewHolder;
		// Create a new row view
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.qa_new_mess_list_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tab_tv);
			
			convertView.setTag(viewHolder);
		} else {
			// Reuse existing row view
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			try {
				int newAnsNum = item.optInt("new_answer_num");
				int newLinksNum = item.optInt("new_praise_num");
				// Type values 1 and 2 each pick a different lead phrase; any other value keeps the
				// default phrase.
				int concern_clas = item.optInt("type");
				String mess = "";
				if (GeneralTools.isZh(mContext)) {
					String first = "你在问题";
					String illu = "";
					if (newAnsNum != 0) {
						if(concern_clas == 1) {
							first = "你的提问";
						}else if(concern_clas == 2) {
							first = "你关注的问题";
						}
					}
					// A missing "plane_info" throws here and the catch leaves the row's previous
					// text. Example: a 26-character title becomes its first 20 characters followed
					// by ... inside double quotes.
					String title = item.optJSONObject("plane_info").optString("title").trim();
					if (title.length() > 20)
						title = "\"" +title.substring(0, 20) + "...\"";
					else
						title = "\"" +title +"\"";
					// Escaping runs after the quotes are added, so they become entities and any
					// markup in the title shows as text instead of being parsed.
					title = "<font color=\"#000000\">" + TextUtils.htmlEncode(title) + "</font>";
					if (newAnsNum > 0) {
						if(newLinksNum > 0){
							illu = "有了"+newAnsNum+"条新的回答。";
							illu = illu + "你在该问题的回答被"+newLinksNum+"人赞过。";
						}else {
							illu = "有了"+newAnsNum+"条新的回答。";
						}
					}else {
						// With no new answers only the like count is reported, even when it is 0.
						illu = "中的回答被" + newLinksNum + "人赞过。"; 
					}
					mess = first+title+illu;
				}else {
					String first = "There is ";
					String illu = "";
					String likes = "";
					if (newAnsNum == 0) {
						first = "";
					}else if(concern_clas == 1) {
						first = " to your question - ";
					}else if(concern_clas == 2) {
						first = " to your favorate question - ";
					}else {
						first = " to the question - ";
					}
					String title = item.optJSONObject("plane_info").optString("title").trim();
					if (title.length() > 20)
						title = "\"" +title.substring(0, 20) + "...\"";
					else
						title = "\"" +title+"\"";
					
					title = "<font color=\"#0099cc\">" + TextUtils.htmlEncode(title) + "</font>" + ".";
					
					if (newAnsNum > 0) {
						if (newAnsNum > 1) 
							illu = "There are "+newAnsNum+" new answers";
						else
							illu = "There is "+newAnsNum+" new answer";
						
						if(newLinksNum > 0){
							if (newLinksNum > 1) 
								likes = " and there are " + newLinksNum + " likes to your answer of that question.";
							else
								likes = " and there is " + newLinksNum + " like to your answer of that question.";
						}
					}else {
						if (newLinksNum > 1) {
							illu = "There are "+newLinksNum+" likes to your answer of the question - ";
						}else {
							illu = "There is "+newLinksNum+" like to your answer of the question - ";
						}
					}
					// Example: 2 new answers, 1 like, type 1 and title How to reset give: There
					// are 2 new answers to your question - "How to reset". and there is 1 like to
					// your answer of that question.
					mess = illu + first+title+likes;
				}
				
				viewHolder.title.setText(Html.fromHtml(mess));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

}
