/*
 * Gson target for the menu JSON: a list of menus, each with style fields and optional sub menus.
 */
package foody.sales;

import java.util.ArrayList;

public class SlideItem {
	public ArrayList<Menu> menu;
	
	public class Menu {
		public String type;
		public String link;
		public String title_color;
		public String title_bg;
		public String title;
		public ArrayList<SubMenu> sub;
		
		public class SubMenu{
			public String subtitle;
			public String link;
		}
	}
}
