/*
 * Shows a list of strings in a popup and keeps one chosen row. The constructor builds an adapter
 * over the caller's list and a click listener that share mSelect. A click first updates mSelect,
 * then redraws the rows, and only then calls the listener, which setOnImageDirSelected may set at
 * any time.
 */
package com.quarario.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarario.activity.R;

import java.util.List;

/**
 * PopupWindow listing strings in the content view's ListView id_list_dir (rows
 * list_confirmorder_item_pop). The chosen row, at first row 0, is marked with pop_select; a tap
 * marks the row and tells the OnImageDirSelected. Touches outside dismiss it.
 */
public class ListConfirmOrderPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		/**
		 * Gets the tapped string and its index in datas.
		 */
		void selected(String floder, int position);
	}

	private OnImageDirSelected mImageDirSelected;
	/**
	 * Changes only on a tap. An index past the end of datas leaves every row unmarked.
	 */
	private int mSelect;

	public ListConfirmOrderPopupWindow(int width, int height, final List<String> datas, View contentView) {
		// Passing true makes the popup focusable, so it receives key events such as back. The
		// transparent background below is what lets outside touches dismiss it on older platform
		// versions.
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		ListView listView = (ListView) contentView.findViewById(R.id.id_list_dir);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return datas.size();
			}

			@Override
			public Object getItem(int position) {
				return datas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_confirmorder_item_pop,
							parent, false);
				}
				((TextView) convertView.findViewById(R.id.pop_text)).setText(datas.get(position));
				// Set on every bind because a recycled row may still carry the marker of the row
				// it showed before. INVISIBLE keeps the marker's space, so the text does not
				// shift.
				convertView.findViewById(R.id.pop_select).setVisibility(position == mSelect ? View.VISIBLE
						: View.INVISIBLE);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelect = position;
				// Rebinds the visible rows, which hides the old marker and shows the new one.
				adapter.notifyDataSetChanged();
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(datas.get(position), position);
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		mImageDirSelected = imageDirSelected;
	}
}
