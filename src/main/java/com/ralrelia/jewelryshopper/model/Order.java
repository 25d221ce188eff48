/*
 * Serializable order record holding state and group code constants, money and fee fields,
 * recipient and clerk details, and its sub-orders as a Product array.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;

public class Order implements Serializable {

    public static final int ACTION_TYPE_NEED_HANDLE = 1;
    public static final int ACTION_TYPE_REFUND_AFTER_RETURNED = 2;

    /**
     * State codes mix a string form ("A", "C", "D") with the int orderState values 0 to 9.
     */
    public static final String ORDER_STATE_UNPAID_NEW = "A";//未支付 最新状态
    public static final int ORDER_STATE_UNPAID = 0;//未支付原状态
    public static final int ORDER_STATE_CANCELED = 1;//已取消
    public static final int ORDER_STATE_PAID = 2;//已付款
    public static final int ORDER_STATE_SHIPPED = 3;//已发货
    public static final int ORDER_STATE_RECEIVED = 4;//已收货
    public static final String ORDER_STATE_ALREADY_RECEIVED = "C";//已完成 新状态
    public static final int ORDER_STATE_RETURNED = 5;//已退货
    public static final int ORDER_STATE_REFUND = 6;//退款中
    public static final int ORDER_STATE_CLOSED = 7;//已关闭
    public static final int ORDER_STATE_FINISHED = 8;//已完成
    public static final int ORDER_STATE_NOT_RECEIVED = 9;//配货中

    /**
     * Comma-joined int codes for paid (2), shipped (3) and not received (9), kept as one string
     * for the awaiting-receipt case.
     */
    public static final String ORDER_STATE_REMAIN_RECEIVED = "2,3,9";//待收货
    public static final String ORDER_STATE_RETURNED_OR_REFUND = "D";//退货/退款
    /**
     * Minus one stands for all states and lies outside the 0 to 9 range.
     */
    public static final int ORDER_STATE_ALL = -1;//全部

    /**
     * Group numbers run from 1 to 4 and are separate from the state codes above, so group 2 is not
     * the same as state 2.
     */
    public static final int ORDER_GROUP_UNPAID = 1;//待付款
    public static final int ORDER_GROUP_REMAIN_RECEIVED = 2;//待收货
    public static final int ORDER_GROUP_ALREADY_RECEIVED = 3;//已收货
    public static final int ORDER_GROUP_RETURNED_OR_REFUND = 4;//退货/退款

    /**
     * Sub-order after-sale states run from -1 (return review rejected) through 0 to 4 to 5 (refund
     * failed).
     */
    public static final int SUB_ORDER_STATE_RETURNED_NOT_PASSED = -1;//退货审核未通过
    public static final int SUB_ORDER_STATE_REQUEST_RETURNED = 0;//申请退货退款
    public static final int SUB_ORDER_STATE_RETURNED = 1;//同意退货退款
    public static final int SUB_ORDER_STATE_REMAIN_REFUND = 2;//等待退款
    public static final int SUB_ORDER_STATE_REFUNDING = 3;//退款处理中
    public static final int SUB_ORDER_STATE_REFUNDED = 4;//已退款
    public static final int SUB_ORDER_STATE_REFUND_FAILURE = 5;//退款失败
    public long memberId;
    public long orderCreateTime;//订单创建时间
    public String orderId;
    public String orderMainId;
    public String orderName;
    public String orderRemark;//订单备注
    /**
     * Can hold only the int ORDER_STATE_* codes; the string codes such as "A" and "C" cannot be
     * stored in this field.
     */
    public int orderState;
    public int actionType;//取值见 ACTION_TYPE_* 常量
    public String orderStateCate;
    public int orderType;
    public double orderTotalMoney;
    public int payState;
    public int payType;
    public String payTypeName;
    public String salemanName;//专属导购名称
    public String salemanPhone;//专属导购联系电话
    public String secClerkName;//专属二级导购名称
    public long serverTime;
    public String firClerkName;//专属一级导购名称
    public long expiredTime;//过期时间

    public int goodsSize;//商品数量
    public int subOrderState;
    /**
     * Each sub-order is carried as a Product.
     */
    public Product[] subOrderVO;

    public String addresseeName;//收件人名称
    public String addresseePhone;//收件人电话
    public String addresseeAddress;//收件人地址
    public String invoiceHeader;//发票抬头
    public String feeName;
    public double exchangeLines;//置换费
    public double serviceFee;//额外费用
    public double cuoheFee;//礎荷费用
    public String payTypeList;//支付的类型
    public int invoiceType;//发票类型
    public long lastElapsedRealtime;
    public int orderTag;//订单标识
    public String memberNickName;
    public int paidFlag;
}
