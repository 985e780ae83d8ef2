/*
 * Builds the navigation drawer's slide menu: an expandable list whose groups and sub-items are
 * fetched as JSON from a member or non-member menu URL and parsed into SlideItem. menuLoad reads
 * the "fg" cookie and fetches again only when no menu is held or the cookie value has changed,
 * while menuInit drops the held menu so the next menuLoad refetches. Clicking a link group, a
 * child or one of the fixed buttons closes ActMain's drawer and passes a URL to the host's
 * load_url, so the fragment must be hosted by ActMain.
 */
package foody.sales;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;

import foody.sales.adapter.AdapterSlide;
import foody.sales.http.HttpConnection;
import foody.sales.http.RequestParam;
import foody.sales.util.L;
import foody.sales.webctr.WebClient;
import foody.sales.webctr.WebSetting;

import kr.foody.sales.R;

public class FragmentSlide extends Fragment implements View.OnClickListener {

	private final String TAG = "FragmentSlide";
	private ExpandableListView mSlide_listview;
	/**
	 * Group from the most recent group click, collapsed again by closeGroup.
	 */
	private int mOpenGroupPosition;
	private TextView mybook_and_config_tv;
	/**
	 * Parsed menu; null means nothing is loaded, which makes the next menuLoad fetch.
	 */
	private SlideItem mSlideItem = null;
	/**
	 * Cookie value the held menu was fetched for, compared in menuLoad to notice a change of login
	 * state.
	 */
	private String member_S_fg= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.act_main_out, null);
		
		// 로그아웃
		root.findViewById(R.id.log_out_tv).setOnClickListener(this);
		
		// mybook / config
		mybook_and_config_tv = root.findViewById(R.id.mybook_and_config_tv);
		mybook_and_config_tv.setOnClickListener(this);
		// Hidden until a menu response arrives and decides whether the button acts as settings or
		// my-book.
		mybook_and_config_tv.setVisibility(View.INVISIBLE);
		
		// close
		root.findViewById(R.id.close_bt).setOnClickListener(this);		
				
		mSlide_listview = root.findViewById(R.id.expand_listview);
		
		// 그룹 open listener.
		mSlide_listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			// Currently expanded group, -1 before any group has opened.
			int openGroupIdx = -1;
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing the previous group keeps at most one group expanded; on the first
				// expand the call is made with -1.
				if (groupPosition != openGroupIdx) {
					mSlide_listview.collapseGroup(openGroupIdx);
				}
				openGroupIdx = groupPosition;
			}
		});
		
		
		// 그룹 Click listener
		mSlide_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				mOpenGroupPosition = groupPosition;
				
				SlideItem.Menu menu = mSlideItem.menu.get(groupPosition);
				
				// Groups typed "sub" only expand to show children; any other type is a direct link
				// whose "0001" text is replaced by WebClient.selectbuutcode before it is loaded.
				if (!menu.type.equals("sub")) {
					ActMain.mDrawerLayout.closeDrawers();
					String link = menu.link.replace("0001", WebClient.selectbuutcode);
					L.d(TAG, "link group => " + link);
					((ActMain) getActivity()).load_url(link);
				}
				// Returning false lets the list still run its default expand or collapse for the
				// group.
				return false;
			}
		});
	
		
		// 차일드 Click listener
		mSlide_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				String link = mSlideItem.menu.get(groupPosition).sub.get(childPosition).link.replace("0001", WebClient.selectbuutcode);
				L.d(TAG, "link child => :"+link);

				ActMain.mDrawerLayout.closeDrawers();
				((ActMain) getActivity()).load_url(link);
				
				// Returning false leaves the list's default child-click handling in place.
				return false;
			}
		});
		
		return root;
	}

	/**
	 * Collapses the group recorded by the last group click.
	 */
	public void closeGroup() {
		mSlide_listview.collapseGroup(mOpenGroupPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	/**
	 * Forgets the held menu and hides the list, so the next menuLoad refetches and shows it again.
	 */
	public void menuInit() {
		mSlideItem = null;
		mSlide_listview.setVisibility(View.INVISIBLE);
	}
		
	/**
	 * Fetches the menu off the main thread, then on the main thread installs the adapter and sets
	 * up the settings/my-book button; member_fg "Y" selects the member menu and any other value
	 * the non-member menu.
	 */
	private void appMenuGet(final String member_fg) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url = Const.APP_NON_MEMBER_MENU_URL;
				if (member_fg.equals("Y")) {
					url = Const.APP_MEMBER_MENU_URL;
				}
				RequestParam param = new RequestParam();
				param.setApiUrl(url);

				HttpConnection conn = new HttpConnection(param);
				return conn.sendHttpRequest();
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty response leaves the current adapter and button state unchanged.
				if (!result.equals("")) {
					try {
						
						String mybook_and_config_title = getResources().getString(R.string.setting);
						int mybook_and_config_icon = R.drawable.setting;
						String tag = "setting";
						if (member_fg.equals("Y")) {
							mybook_and_config_title = getResources().getString(R.string.my_book);
							mybook_and_config_icon = R.drawable.icon_my_book;
							tag ="mybook";
						}
						
						Gson gson = new Gson();
						// If parsing or any later step throws, the exception is only printed and
						// the updates after it are skipped.
						mSlideItem = gson.fromJson(result, SlideItem.class);
						mSlide_listview.setAdapter(new AdapterSlide(getActivity(), mSlideItem.menu));	
						mybook_and_config_tv.setText(mybook_and_config_title);
						mybook_and_config_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, mybook_and_config_icon, 0, 0);
						mybook_and_config_tv.setVisibility(View.VISIBLE);
						// onClick reads this tag to choose between the settings URL and the
						// my-book URL.
						mybook_and_config_tv.setTag(tag);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
	
	// 메뉴 load
	public void menuLoad() {
		
		String cookie_raw = WebSetting.getCookie("fg");
		
		// The null check runs first, so member_S_fg is compared only once a menu exists; e.g. a
		// cookie that changes from "N" to "Y" triggers a member-menu fetch.
		if (mSlideItem == null || !member_S_fg.equals(cookie_raw)){
			
			member_S_fg =  cookie_raw;
			
			appMenuGet(member_S_fg);
			
			// The list is shown and animated at once, before the background fetch returns.
			mSlide_listview.setVisibility(View.VISIBLE);
			Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
			startAnimation.setDuration(500);
			mSlide_listview.startAnimation(startAnimation);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_bt:
			ActMain.mDrawerLayout.closeDrawers();
			break;
		case R.id.mybook_and_config_tv:
			ActMain.mDrawerLayout.closeDrawers();
			// Tag "setting" opens Const.SETTING; any other tag opens the my-book page.
			if(mybook_and_config_tv.getTag().equals("setting")){
				((ActMain) getActivity()).load_url(Const.SETTING);
			} else {
				((ActMain) getActivity()).load_url(Const.MY_BOOK_URL);
			}
			break;
		case R.id.log_out_tv:
			ActMain.mDrawerLayout.closeDrawers();
			((ActMain) getActivity()).load_url(Const.LOG_OUT_URL);
			break;
		}
		
	}

	@Override
	public void onDestroy() {
		mSlideItem = null;
		super.onDestroy();
	}
}
