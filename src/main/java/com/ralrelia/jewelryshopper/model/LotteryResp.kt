package com.ralrelia.jewelryshopper.model

/**
 * 抽奖接口返回：是否显示
 */
data class LotteryResp(var isShow: Boolean?)
