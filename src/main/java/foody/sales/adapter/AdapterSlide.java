/*
 * Binds the parsed SlideItem menus to an ExpandableListView: each Menu is a group row and its sub
 * list supplies the child rows. Group rows take text and background colors from the menu's
 * title_color and title_bg strings, and show a plus icon, switched to an open variant while
 * expanded, only for menus typed "sub". Rows reuse recycled views through a ViewHolder kept in the
 * view's tag.
 */
package foody.sales.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import foody.sales.SlideItem;

import java.util.ArrayList;

import kr.foody.sales.R;

public class AdapterSlide extends BaseExpandableListAdapter {

	private ArrayList<SlideItem.Menu> mItem;
	private Context mContext;
	private Drawable mArDrawableClose;
	private Drawable mArDrawableOpen;

	public AdapterSlide(Context con, ArrayList<SlideItem.Menu> list) {
		mContext = con;
		mItem = list;
		mArDrawableClose = con.getResources().getDrawable(R.drawable.icon_plus);
		mArDrawableOpen = con.getResources().getDrawable(R.drawable.icon_plus_open);
	}

	@Override
	public int getGroupCount() {
		return mItem.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mItem.get(groupPosition).sub.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mItem.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mItem.get(groupPosition).sub.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, so child ids restart at 0 in every group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View v;
		// A new row inflates row_depth_1 and caches its title view in a holder; a recycled row
		// takes the holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.row_depth_1, null);
			holder.title = v.findViewById(R.id.row_title_tv);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		
		final SlideItem.Menu item = mItem.get(groupPosition);
		
		if (item.type.equals("sub")) {
			if(isExpanded)
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, mArDrawableOpen, null);
			else 
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, mArDrawableClose, null);
		} else {
			// The icon is cleared explicitly because a recycled row may still carry one from a
			// "sub" group.
			holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		// Color.parseColor accepts forms such as "#RRGGBB" or a color name and throws
		// IllegalArgumentException on anything else.
		holder.title.setTextColor(Color.parseColor(item.title_color)); 
		holder.title.setBackgroundColor(Color.parseColor(item.title_bg));
		holder.title.setText(item.title);

		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
		final ViewHolder holder;
		View v;
		if (convertView == null) {
			holder = new ViewHolder();
			// Child rows use the row_depth_2 layout with the same holder pattern as group rows.
			v = View.inflate(mContext, R.layout.row_depth_2, null);
			holder.title = v.findViewById(R.id.row_title_tv);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		final SlideItem.Menu.SubMenu item = mItem.get(groupPosition).sub.get(childPosition);
		holder.title.setText(item.subtitle);

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		TextView title;
	}
}
