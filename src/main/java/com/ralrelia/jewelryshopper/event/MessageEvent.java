/*
 * Pairs one of the int codes declared below with an arbitrary payload. Both fields are final and
 * fixed by the constructor, so the event's code and payload reference cannot change after
 * construction.
 */
package com.ralrelia.jewelryshopper.event;

/**
 * An event carrying a type code ({@code what}) and an optional payload.
 */

public class MessageEvent {
	/**
	 * Codes cover 0x1 to 0xD and 0x12 to 0x2a, with 0xE to 0x11 unused. Each value is distinct, so
	 * a new code needs a value outside these, e.g. 0x2b.
	 */
	public static final int EVENT_REFRESH_TAB = 0x1;
	public static final int EVENT_REFRESH_NOTIFICATION = 0x2;
	public static final int EVENT_MESSAGE_IS_READ = 0x3;
	public static final int EVENT_ADD_ADDRESS_FROM_CHECK_OUT_PAGE = 0x4;
	public static final int EVENT_ADD_ADDRESS_FROM_OTHER_PAGE = 0x5;
	public static final int EVENT_DELETE_ADDRESS_SUCCESS = 0x6;
	public static final int EVENT_CANCEL_ORDER_SUCCESS = 0x7;
	public static final int EVENT_PAY_SUCCESS = 0x8;
	public static final int EVENT_PAY_FAIL = 0x9;
	public static final int EVENT_AUTH_CODE_FETCHED = 0xA;
	public static final int EVENT_SEARCH = 0xB;
	public static final int EVENT_REFRESH_MESSAGE = 0xC;
	public static final int EVENT_REFRESH_CHAT_PAGE = 0xD;
	public static final int EVENT_FAVORITE_PRODUCT_MESSAGE_READ = 0x12;
	public static final int EVENT_REFRESH_SHOP_NAME = 0x13;
	public static final int EVENT_YJF_REGISTER_SUCCESS = 0x14;
	public static final int EVENT_YJF_PAY_SUCCESS = 0x15;
	public static final int EVENT_REFRESH_COMPANY_NAME = 0x16;
	public static final int EVENT_REFRESH_NICKNAME = 0x17;
	public static final int EVENT_REFRESH_AVATAR = 0x18;
	public static final int EVENT_REFRESH_QR_CODE = 0x2a;
	public static final int EVENT_REFRESH_SHOP_LOGO = 0x19;
	public static final int EVENT_AUTH_STATE_CHANGED = 0x1a;
	// 移除推广者成功
	public static final int EVENT_DISMISS_PROMOTER_SUCCESS = 0x1b;
	// 修改开票信息成功
	public static final int EVENT_REFRESH_INVOICE = 0x1c;
	// 取消退款成功
	public static final int EVENT_CANCEL_REFUND_SUCCESS = 0x1d;
	// CheckOut 成功
	public static final int EVENT_CHECK_OUT_SUCCESS = 0x1e;
	
//	删除购物车中商品报价
	public static final int EVENT_DELETE_CART_PRODUCT_SUCCESS = 0x1f;
	
//	更新消息数量
	public static final int EVENT_UPDATE_MESSAGE_COUNT = 0x20;
	
//	退货成功事件
	public static final int EVENT_RETURN_GOODS_SUCCESS = 0x21;
//	选择提现成功事件
	public static final int EVENT_WITHDRAW_CARD_SELECTED = 0x22;
//	设置支付密码成功
	public static final int EVENT_SETTING_PAY_PASSWORD_SUCCESS = 0x23;
//	提现成功
	public static final int EVENT_CASH_WITHDRAW_SUCCESS = 0x24;
//	显示佣金成功
	public static final int EVENT_SHOW_COMMISSION = 0x25;
//	筛选商品
	public static final int EVENT_FILTER_ITEM_SELECTED = 0x26;
//	收藏商品改变
	public static final int EVENT_FAVORITE_PRODUCT_CHANGED = 0x27;
//	取消收藏
	public static final int EVENT_CANCEL_COLLECTION_SUCCESS = 0x28;
//	收藏
	public static final int EVENT_COLLECT_SUCCESS = 0x29;
	
	public final int what;
	/**
	 * May be null; what it holds depends on what, so a handler casts it only after checking the
	 * code.
	 */
	public final Object data;

	/**
	 * The payload comes first and the code second. An int also autoboxes into the Object slot, so
	 * a call with the two swapped still compiles.
	 */
	public MessageEvent(Object data, int what) {
		this.data = data;
		this.what = what;
	}
}
