/*
 * Declares the Retrofit endpoints for points, commission, daily-task, lottery and goods-share
 * data. Each method posts its map as form fields to a path resolved against the base URL set in
 * RxApiClient. It returns an Observable that emits the decoded Result when the call completes. A
 * map built by RxApiClient.getPostQueryMap adds the user id, signature and client fields before
 * sending. Endpoints typed as raw Result, such as editCleckInfo and shareGoodsSuccess, suit
 * RxResultTipsFunction, which needs only the code and message.
 */
package com.ralrelia.jewelryshopper.rx;

import com.ralrelia.jewelryshopper.model.CommissionMoneyResponse;
import com.ralrelia.jewelryshopper.model.DailyTaskInfo;
import com.ralrelia.jewelryshopper.model.IntegralListResponse;
import com.ralrelia.jewelryshopper.model.IntegralModel;
import com.ralrelia.jewelryshopper.model.LotteryResp;
import com.ralrelia.jewelryshopper.model.MonthFavorIncomeListResponse;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.pickerview.model.Result;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 服务器返回的结果形式不固定，外层总是一个Result类，内部有一个T data
 */

public interface ScoreApi {
    /**
     * 获取积分列表
     */
    @FormUrlEncoded
    @POST("jch_guide/version/getAppStoneVesion.do")
    Observable<Result<List<IntegralModel>>> getScoreList(@FieldMap Map<String, String> param);

    /**
     * 获取不同类型的用户的个人中心的积分数据/个人中心返回结果
     */
    @FormUrlEncoded
    @POST("jcho2o/trainPoint/loadAllPointDatas.do")
    Observable<Result<IntegralListResponse>> loadAllPointDatas(@FieldMap Map<String, String> param);

    /**
     * 每日签到
     */
    @FormUrlEncoded
    @POST("jcho2o/trainPoint/editCleckInfo.do")
    Observable<Result> editCleckInfo(@FieldMap Map<String, String> param);

    /**
     * Posts to haoToGetPoint.do; the data is decoded as a list of strings.
     */
    @FormUrlEncoded
    @POST("jcho2o/trainPoint/haoToGetPoint.do")
    Observable<Result<List<String>>> haoToGetPoint(@FieldMap Map<String, String> param);

    /**
     * 获取用户截至当日的最新累佣金额（月累积）
     */
    @FormUrlEncoded
    @POST("jcho2o/trainPoint/statisticsMonthCommissionMoney.do")
    Observable<Result<MonthFavorIncomeListResponse>> monthCommissionMoney(@FieldMap Map<String, String> param);

    /**
     * 获取用户截至当日的最新累佣金额（日累积）
     */
    @FormUrlEncoded
    @POST("jcho2o/trainPoint/statisticsCommissionMoney.do")
    Observable<Result<CommissionMoneyResponse>> statisticsCommissionMoney(@FieldMap Map<String, String> param);

    /**
     * Posts to loadMonthCommossionOrder.do; the data is decoded as a list of Product.
     */
    @FormUrlEncoded
    @POST("jcho2o/trainCommission/loadMonthCommossionOrder.do")
    Observable<Result<List<Product>>> loadMonthCommossionOrder(@FieldMap Map<String, String> param);

    /**
     * 获取用户当日的积分任务列表
     */
    @FormUrlEncoded
    @POST("jcho2o/trainPoint/initDailyTaskInfo.do")
    Observable<Result<List<DailyTaskInfo>>> initDailyTaskInfo(@FieldMap Map<String, String> param);
    /**
     * 获取当前时间抽奖活动
     */
    @FormUrlEncoded
    @POST("jch_guide/trainPoint/getPointActiveTimeEntity.do")
    Observable<Result<LotteryResp>> getPointActiveTimeEntity(@FieldMap Map<String, String> param);
    /**
     * 获取精品佣金分享列表
     */
    @FormUrlEncoded
    @POST("jcho2o/trainPoint/loadGoodsShareInfo.do")
    Observable<Result<List<Product>>>  loadGoodsShareInfo(@FieldMap Map<String, String> param);

    /**
     * 商品分享成功
     */
    @FormUrlEncoded
    @POST("jch_guide/goodsIndex/shareGoodsSuccess.do")
    Observable<Result> shareGoodsSuccess(@FieldMap Map<String, String> param);
}
