/*
 * Shows contacts as rows with a photo or a letter placeholder, a section letter, the name and the
 * first phone number. The photo is decoded from the contacts provider on each bind. The section
 * letter shows on the first row and wherever an item's first spell differs from the one before it,
 * so runs of equal letters form one group.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.modules.SIMContact;
import com.ralrano.phone.R;

import ralrano.core.component.RoundedImageView;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class SIMContactAdapter extends ArrayAdapter<SIMContact> {

	private LayoutInflater mInflater;
	/**
	 * Holds the same list passed to the superclass, read in getView to compare each item with the
	 * one before it.
	 */
	private List<SIMContact> mList;

	public SIMContactAdapter(Context context, List<SIMContact> objects) {
		super(context, 0, objects);
		mList = objects;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private class ViewHolder {
		RoundedImageView photo;
		TextView defaultPhoto;
		TextView firstSpell;
		TextView displayname;
		TextView phone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item to display
		SIMContact item = getItem(position);
		// The child views in each row.
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sim_contact_item, null);

			viewHolder.photo = (RoundedImageView) convertView.findViewById(R.id.contact_photo);
			viewHolder.defaultPhoto = (TextView) convertView.findViewById(R.id.contact_photo_default);
			viewHolder.firstSpell = (TextView) convertView.findViewById(R.id.contact_first_spell);
			viewHolder.displayname = (TextView) convertView.findViewById(R.id.contact_displayname);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.contact_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			Uri photoUri = item.getPhotoUri();
			if (photoUri != null) {
				viewHolder.photo.setVisibility(View.VISIBLE);
				viewHolder.defaultPhoto.setVisibility(View.GONE);
			
				// The photo stream is opened through the content resolver and decoded on the
				// calling thread each time the row is bound.
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(),
						photoUri);
				Bitmap map = BitmapFactory.decodeStream(input);
				viewHolder.photo.setImageBitmap(map);
			} else {
				viewHolder.defaultPhoto.setVisibility(View.VISIBLE);
				viewHolder.photo.setVisibility(View.GONE);
				String name = item.getName();
				// The initial is the name's first character, upper-cased, e.g. "bob" gives "B". An
				// empty name gives an empty initial.
				String defalutChar = (name == null || name.isEmpty()) ? ""
						: name.substring(0, 1).toUpperCase(Locale.getDefault());
				viewHolder.defaultPhoto.setText(defalutChar);
			}

			viewHolder.firstSpell.setText(item.getFirstSpell());
			// Example: first spells A, A, B show the letter on rows 0 and 2 and hide it on row 1.
			// A null first spell throws in equals and skips the remaining bindings.
			if (position == 0) {
				viewHolder.firstSpell.setVisibility(View.VISIBLE);
			} else {
				String curFirst = mList.get(position - 1).getFirstSpell();
				String itemFirst = item.getFirstSpell();
				if (itemFirst.equals(curFirst))
					viewHolder.firstSpell.setVisibility(View.GONE);
				else
					viewHolder.firstSpell.setVisibility(View.VISIBLE);
			}
			viewHolder.displayname.setText(item.getName());
			// The text is the first entry of getPhones(); an empty list throws, and the catch
			// leaves the phone view with whatever it showed before.
			viewHolder.phone.setText((CharSequence) item.getPhones().get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
