/*
 * Static sample data for offline runs: JSON strings shaped like server replies, and a list of
 * ProductOrder objects. Everything is filled once, when the class is first initialized, as the
 * field initializers and then the static block run in textual order. All fields are public, static
 * and not final, so any caller can replace or change them, and every later reader sees that
 * change.
 */
package com.ralrelia.jewelryshopper.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Despite the name, this is not a test case: it has no methods, only static fields that callers
 * read directly.
 */
public class Test {
    /**
     * One page of withdraw records: a list holding a single record, plus paging fields that give
     * page 1 of 2 with pageSize 1 and totalRecords 2, so a pager reading it would ask next for
     * nextPageNo 2. withdrawTime is JSON null while withdrawTimeStr carries the text form. The
     * escaped newlines and indentation are part of the string, and JSON parsers treat them as
     * whitespace.
     */
    public static String DATA_WITHDRAW_RECORDS = "{\n        \"list\": [\n            {\n                \"id\": 3,\n                \"memberId\": 38,\n                \"memberName\": \"\",\n                \"accountName\": \"测试账户\",\n                \"withdrawType\": 0,\n                \"withdrawTypeZh\": \"提现至微信钱包\",\n                \"withdrawMomey\": 100,\n                \"withdrawAmount\": 1,\n                \"withdrawResult\": 1,\n                \"withdrawResultZh\": \"提现成功\",\n                \"memberRealName\": \"测试用户\",\n                \"partnerTradeNo\": \"WXTXHIbpdGzMfkAVbhVe\",\n                \"paymentNo\": \"1000018301201601220349726657\",\n                \"withdrawTime\": null,\n                \"withdrawTimeStr\": \"2016-01-22 17:17:59\",\n                \"paymentTime\": \"2016-01-22 17:18:00\",\n                \"remark\": \"OPENID_PLACEHOLDER\"\n            }\n        ],\n        \"totalRecords\": 2,\n        \"pageSize\": 1,\n        \"pageNo\": 1,\n        \"totalPages\": 2,\n        \"previousPageNo\": 1,\n        \"nextPageNo\": 2,\n        \"bottomPageNo\": 2,\n        \"topPageNo\": 1\n    }\n}";
    /**
     * A reply envelope with code 200, a msg, and a data object holding accruingAmounts 92.5 and
     * increaseMoney 0.0 as numbers.
     */
    public static String DATA_WITHDRAW_ACCOUT_INFO="{\"code\":200,\"msg\":\"查询操作成功\",\"data\":{\"accruingAmounts\":92.5,\"increaseMoney\":0.0}}";

    /**
     * Declared without values; both are assigned inside the static block, which finishes before
     * any outside code can read them.
     */
    public static String DATA_PAY1FEN,DATA_PANIC;

    /**
     * Must stay declared above the static block: initializers run in textual order, so a list
     * created after the block would replace the one the block filled.
     */
    public static List<ProductOrder> DATA_ORDERS=new ArrayList<>();
    static {
        // A single ProductOrder is built and its fields are set directly, so no constructor
        // argument checks any value.
        ProductOrder order=new ProductOrder();
        order.orderId="HD2546773786172";
        order.orderName="天然水晶石榴石多层手链时尚复古";
        order.size="16mm";
        order.color="黄色";
        // orderMomey 2000, empCommision 200 and amount 2 are independent literals; nothing here
        // computes one from another.
        order.orderMomey=2000;
        // The text in orderStateStr is not derived from orderState 1, so changing one leaves the
        // other as it is.
        order.orderState=1;
        order.orderStateStr="订单状态";
        order.paymentTag=2;
        order.empCommision=200;
        order.amount=2;

        // The same instance is added twice, so the list has size 2 but both entries are one
        // object; changing a field through either index changes the other.
        DATA_ORDERS.add(order);
        DATA_ORDERS.add(order);


        // The data member here is the string "null", not JSON null, so a parser sees a string
        // value.
        DATA_PAY1FEN="{\"code\":200,\"msg\":\"微信预支付1分钱成功下单\",\"data\":\"null\"}";

        // A JSON array of four goods objects with the same field set, in goodsId order 4851, 4853,
        // 4863, 4848 rather than sorted. costPrice 200, marketPrice 300 and supplyPrice 100 are
        // numbers, while empCommision, certType and source are quoted strings. In every entry,
        // serverTime lies between sellStartTime and sellEndTime, and availableNum and isCanBuy are
        // both 0. Each entry carries three image URL arrays of five items each, and its videoUrl
        // and infoUrls arrays are empty.
        DATA_PANIC="[" +
                "{\"goodsId\":4851,\"costPrice\":200,\"weight\":60.02,\"empCommision\":\"30.00\",\"onShelf\":1,\"certType\":\"0\",\"vendorContactWay\":\"示例联系人\",\"marketPriceName\":\"工厂体验价\",\"description\":\"宝贝正装福镯，玉质细腻，水头不错，淡淡青绿，上手稳重!性价比高，苹果手机实拍，权威质量保障，限时抢购！手镯宽厚：14.2*7.3\",\"serverTime\":1499252823024,\"subDescription\":\"糯种 绿色 \",\"smallImageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/120/h/200\"],\"sellStartTime\":1499184000000,\"infoWebUrl\":\"\",\"goodsStatus\":0,\"sellEndTime\":1499288400000,\"inlay\":\"K金镶嵌\",\"platformPrice\":0,\"marketPrice\":300,\"vendorName\":\"\",\"videoUrl\":[],\"seed\":\"糯种\",\"imageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/1500/q/100\"],\"goodsCode\":\"6260042\",\"shape\":\"福镯\",\"vendorId\":75,\"otherInfo\":\"\",\"vendorContact\":\"示例联系人\",\"size\":\"50\",\"middleImageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/320/h/480/q/100\"],\"source\":\"1\",\"isCanBuy\":0,\"color\":\"绿色\",\"supplyPrice\":100,\"availableNum\":0,\"infoUrls\":[],\"saleOut\":0,\"goodsName\":\"58.7#【柔光十色美玉镯】天然A货，权威证书，工厂直营价，源头优质严选！\"}," +
                "{\"goodsId\":4853,\"costPrice\":200,\"weight\":53.75,\"empCommision\":\"30.00\",\"onShelf\":1,\"certType\":\"0\",\"vendorContactWay\":\"示例联系人\",\"marketPriceName\":\"工厂体验价\",\"description\":\"宝贝光泽水润，淡绿清雅，质地细腻，上手自然！内含微纹无影响，性价比高，苹果手机实拍，权威质量保障，限时抢购！手镯宽厚：13.3*7\",\"serverTime\":1499252823024,\"subDescription\":\"糯种 绿色 \",\"smallImageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/120/h/200\"],\"sellStartTime\":1499184000000,\"infoWebUrl\":\"\",\"goodsStatus\":0,\"sellEndTime\":1499288400000,\"inlay\":\"K金镶嵌\",\"platformPrice\":0,\"marketPrice\":300,\"vendorName\":\"\",\"videoUrl\":[],\"seed\":\"糯种\",\"imageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/1500/q/100\"],\"goodsCode\":\"6260044\",\"shape\":\"福镯\",\"vendorId\":75,\"otherInfo\":\"\",\"vendorContact\":\"示例联系人\",\"size\":\"50\",\"middleImageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/320/h/480/q/100\"],\"source\":\"1\",\"isCanBuy\":0,\"color\":\"绿色\",\"supplyPrice\":100,\"availableNum\":0,\"infoUrls\":[],\"saleOut\":0,\"goodsName\":\"58.6#【柔光十色美玉镯】天然A货，权威证书，工厂直营价，源头优质严选！\"}," +
                "{\"goodsId\":4863,\"costPrice\":200,\"weight\":58.91,\"empCommision\":\"30.00\",\"onShelf\":1,\"certType\":\"0\",\"vendorContactWay\":\"示例联系人\",\"marketPriceName\":\"工厂体验价\",\"description\":\"宝贝颜色青绿，色润明亮，深蕴悠远，衬装大方！性价比高，苹果手机实拍，权威质量保障，限时抢购！手镯宽厚：13.2*7.9\",\"serverTime\":1499252823025,\"subDescription\":\"糯种 绿色 \",\"smallImageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/120/h/200\"],\"sellStartTime\":1499184000000,\"infoWebUrl\":\"\",\"goodsStatus\":0,\"sellEndTime\":1499288400000,\"inlay\":\"K金镶嵌\",\"platformPrice\":0,\"marketPrice\":300,\"vendorName\":\"\",\"videoUrl\":[],\"seed\":\"糯种\",\"imageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/1500/q/100\"],\"goodsCode\":\"6260054\",\"shape\":\"福镯\",\"vendorId\":75,\"otherInfo\":\"\",\"vendorContact\":\"示例联系人\",\"size\":\"50\",\"middleImageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/320/h/480/q/100\"],\"source\":\"1\",\"isCanBuy\":0,\"color\":\"绿色\",\"supplyPrice\":100,\"availableNum\":0,\"infoUrls\":[],\"saleOut\":0,\"goodsName\":\"56.4#【翠云透丝菲菲镯】天然A货，权威证书，工厂直营价，源头优质严选！\"}," +
                "{\"goodsId\":4848,\"costPrice\":200,\"weight\":61.39,\"empCommision\":\"30.00\",\"onShelf\":1,\"certType\":\"0\",\"vendorContactWay\":\"示例联系人\",\"marketPriceName\":\"工厂体验价\",\"description\":\"宝贝颜色青绿，色润明亮，深蕴悠远，衬装大方！性价比高，苹果手机实拍，权威质量保障，限时抢购！手镯宽厚：13.8*7.9\",\"serverTime\":1499252823023,\"subDescription\":\"糯种 绿色 \",\"smallImageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/120/h/200\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/120/h/200\"],\"sellStartTime\":1499184000000,\"infoWebUrl\":\"\",\"goodsStatus\":0,\"sellEndTime\":1499288400000,\"inlay\":\"K金镶嵌\",\"platformPrice\":0,\"marketPrice\":300,\"vendorName\":\"\",\"videoUrl\":[],\"seed\":\"糯种\",\"imageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/1500/q/100\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/1500/q/100\"],\"goodsCode\":\"6260039\",\"shape\":\"福镯\",\"vendorId\":75,\"otherInfo\":\"\",\"vendorContact\":\"示例联系人\",\"size\":\"50\",\"middleImageUrls\":[\"http://file.shop.example/80071462/80071462-1.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-2.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-3.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-4.JPG?imageView2/2/w/320/h/480/q/100\",\"http://file.shop.example/80071462/80071462-5.JPG?imageView2/2/w/320/h/480/q/100\"],\"source\":\"1\",\"isCanBuy\":0,\"color\":\"绿色\",\"supplyPrice\":100,\"availableNum\":0,\"infoUrls\":[],\"saleOut\":0,\"goodsName\":\"56.3#【翠云透丝菲菲镯】天然A货，权威证书，工厂直营价，源头优质严选！\"}]";

    }
}
