/*
 * Reports user actions to Umeng through MobclickAgent.onEvent, each method pairing a fixed event
 * id with a string map of attributes. Every call starts from a fresh map from getBaseMap, so
 * attributes never carry over between events, and the class keeps no state. The three filter
 * methods turn a FilterItem into the same attributes and differ only in event id. The two reset
 * methods send their id with no attributes.
 */
package com.ralrelia.jewelryshopper.event;

import android.content.Context;

import com.ralrelia.jewelryshopper.model.FilterItem;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility to send Umeng analytics events for the application.
 */

public class MobEventUtils {
	private static final String EVENT_SEARCH_SIZE_GD_STYLE = "n_search_sch_gd_shape";
	private static final String EVENT_SEARCH_PRICE_GD_STYLE = "n_search_sch_price_gd_style";
	private static final String EVENT_CATE_LEVEL1 = "n_cate_tab_level1";
	private static final String EVENT_CATE_LEVEL2 = "n_cate_tab_level2";
	private static final String EVENT_MAIN_CATEGORY = "n_cate_main_catename";

	private static final String EVENT_CLICK_PRO_SHARE_TYPE = "click_pro_share_type";

	private static final String EVENT_SEARCH_RESULT_GD_FILTER = "n_search_result_gd_filter";
	private static final String EVENT_MAIN_FILTER_SEARCH = "n_filter_main_search";
	private static final String EVENT_MAIN_FILTER_RESET = "n_filter_main_reset";
	
	private static final String EVENT_SEARCH_FILTER_SEARCH = "n_filter_prolist_search";
	private static final String EVENT_SEARCH_FILTER_RESET = "n_filter_prolist_reset";
	
	
	/**
	 * Returns a new empty HashMap on each call rather than a shared one, since callers fill it in
	 * place.
	 */
	private static final Map<String, String> getBaseMap() {
		return new HashMap<String, String>();
	}
	
	/**
	 * 首页 分类筛选
	 *
	 */
	public static void sendMainCategoryEvent(Context context,String name){
		
		// The name goes under the key "style"; HashMap accepts a null value, so a null name is
		// passed on as is.
		Map<String, String> map = getBaseMap();
		map.put("style", name);
		MobclickAgent.onEvent(context, EVENT_MAIN_CATEGORY, map);
	}

	public static void sendCateLevel1Event(Context context,String name){
		
		Map<String, String> map = getBaseMap();
		map.put("style", name);
		MobclickAgent.onEvent(context, EVENT_CATE_LEVEL1, map);
	}
	
	/**
	 * Uses the singular key "shape", unlike the plural "shapes" in the filter events.
	 */
	public static void sendCateLevel2Event(Context context,String shapeName){
		Map<String, String> map = getBaseMap();
		map.put("shape", shapeName);
		MobclickAgent.onEvent(context, EVENT_CATE_LEVEL2, map);
	}
	
	public static void sendSearchPriceGdStyleEvent(Context context,String name){
		
		Map<String, String> map = getBaseMap();
		map.put("style", name);
		MobclickAgent.onEvent(context, EVENT_SEARCH_PRICE_GD_STYLE, map);
		
	}
	
	public static void sendSearchSizeGdStyleEvent(Context context,String shapeName){
		Map<String, String> map = getBaseMap();
		map.put("shape", shapeName);
		MobclickAgent.onEvent(context, EVENT_SEARCH_SIZE_GD_STYLE, map);
	}
	
	/**
	 * Both share methods use one event id and tell the share target apart only by the "type"
	 * value.
	 */
	public static void sendClickProductShareWxEvent(Context context){
		Map<String, String> map = getBaseMap();
		map.put("type", "share_friends");
		MobclickAgent.onEvent(context, EVENT_CLICK_PRO_SHARE_TYPE, map);
	}
	
	public static void sendClickProductShareCircleEvent(Context context){
		Map<String, String> map = getBaseMap();
		map.put("type", "share_Circle_of_friends");
		MobclickAgent.onEvent(context, EVENT_CLICK_PRO_SHARE_TYPE, map);
	}
	
	/**
	 * item must be non-null. Null text fields are left out. Price bounds are sent only when they
	 * narrow the range: a floor above 0 and a ceiling below Integer.MAX_VALUE. So a range of 0 to
	 * 5000 sends marketPriceUp alone.
	 */
	public static void sendSearchResultGdFilterEvent(Context context, FilterItem item){
		Map<String, String> map = getBaseMap();
		
		if(item.shape != null){
			map.put("shapes", item.shape);
		}
		
		if(item.style != null){
			map.put("style", item.style);
		}
		
		if(item.seed != null){
			map.put("seeds", item.seed);
		}
		
		if(item.color != null){
			map.put("colors", item.color);
		}
		
		if(item.size != null){
			map.put("sizes", item.size);
		}
		
		if(item.marketPriceDown > 0){
			map.put("marketPriceDown", String.valueOf(item.marketPriceDown));
		}
		
		if(item.marketPriceUp < Integer.MAX_VALUE){
			map.put("marketPriceUp", String.valueOf(item.marketPriceUp));
		}
		
		MobclickAgent.onEvent(context, EVENT_SEARCH_RESULT_GD_FILTER, map);
		
	}
	
	/**
	 * Same attribute mapping as sendSearchResultGdFilterEvent under a different event id; a change
	 * to the keys belongs in all three filter methods.
	 */
	public static void sendMainFilterSearchEvent(Context context, FilterItem item){
		Map<String, String> map = getBaseMap();
		
		if(item.shape != null){
			map.put("shapes", item.shape);
		}
		
		if(item.style != null){
			map.put("style", item.style);
		}
		
		if(item.seed != null){
			map.put("seeds", item.seed);
		}
		
		if(item.color != null){
			map.put("colors", item.color);
		}
		
		if(item.size != null){
			map.put("sizes", item.size);
		}
		
		if(item.marketPriceDown > 0){
			map.put("marketPriceDown", String.valueOf(item.marketPriceDown));
		}
		
		if(item.marketPriceUp < Integer.MAX_VALUE){
			map.put("marketPriceUp", String.valueOf(item.marketPriceUp));
		}
		
		MobclickAgent.onEvent(context, EVENT_MAIN_FILTER_SEARCH, map);
	}
	
	/**
	 * Sends the bare event id, with no attribute map.
	 */
	public static void sendMainFilterResetEvent(Context context){
		MobclickAgent.onEvent(context, EVENT_MAIN_FILTER_RESET);
	}
	
	
	/**
	 * Same mapping again under its own event id.
	 */
	public static void sendSearchFilterSearchEvent(Context context, FilterItem item){
		Map<String, String> map = getBaseMap();
		
		if(item.shape != null){
			map.put("shapes", item.shape);
		}
		
		if(item.style != null){
			map.put("style", item.style);
		}
		
		if(item.seed != null){
			map.put("seeds", item.seed);
		}
		
		if(item.color != null){
			map.put("colors", item.color);
		}
		
		if(item.size != null){
			map.put("sizes", item.size);
		}
		
		if(item.marketPriceDown > 0){
			map.put("marketPriceDown", String.valueOf(item.marketPriceDown));
		}
		
		if(item.marketPriceUp < Integer.MAX_VALUE){
			map.put("marketPriceUp", String.valueOf(item.marketPriceUp));
		}
		
		MobclickAgent.onEvent(context, EVENT_SEARCH_FILTER_SEARCH, map);
	}
	
	public static void sendSearchFilterResetEvent(Context context){
		MobclickAgent.onEvent(context, EVENT_SEARCH_FILTER_RESET);
	}
	
}
