/*
 * Declares the training endpoints as a Retrofit service: each method sends a form-encoded POST to
 * a path relative to the Retrofit base URL, built from the caller's map of field names to values.
 * Each call returns an Observable of the server's Result wrapper, which needs an RxJava call
 * adapter registered on the Retrofit instance that creates this interface. Most methods bind
 * Result to a concrete model type. Two of them use a raw Result, so callers must cast or inspect
 * the payload themselves.
 */
package com.ralrelia.jewelryshopper.rx;

import com.ralrelia.jewelryshopper.model.CurrentStageLessonResponse;
import com.ralrelia.jewelryshopper.model.DataTrainLessonList;
import com.ralrelia.jewelryshopper.model.RecommendProductsEnter;
import com.ralrelia.jewelryshopper.model.StageSubjectNumber;
import com.ralrelia.jewelryshopper.model.TrainArticleResp;
import com.ralrelia.jewelryshopper.model.TrainCourse;
import com.ralrelia.jewelryshopper.model.TrainErrorSubjectResponse;
import com.ralrelia.jewelryshopper.model.TrainLessonAnswerResponse;
import com.ralrelia.jewelryshopper.model.TrainStage;
import com.ralrelia.jewelryshopper.model.TrainStageResponse;
import com.ralrelia.jewelryshopper.pickerview.model.Result;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TrainApi {
    /**
     * Every method here follows the same pattern: FormUrlEncoded plus FieldMap sends each map
     * entry as one form field in the body, so Retrofit rejects a null map.
     */
    @FormUrlEncoded
    @POST("jch_guide/train/getMemberCurrentStage.do")
    Observable<Result<TrainStageResponse>> getMemberCurrentStage(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("jch_guide/train/getTrainCourseVoList.do")
    Observable<Result<List<TrainCourse>>> getTrainCourseVoList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("jch_guide/train/getTrainStageSubjectNumber.do")
    Observable<Result<StageSubjectNumber>> getTrainStageSubjectNumber(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("jch_guide/marketingTraining/getTrainArticleList.do")
    Observable<Result<TrainArticleResp>> getTrainArticleList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("jch_guide/train/getTrainStageList.do")
    Observable<Result<List<TrainStage>>> getTrainStageList(@FieldMap Map<String, String> options);

    /**
     * Raw Result: the payload type is left open, so no model mapping is applied to the lesson
     * entity response.
     */
    @FormUrlEncoded
    @POST("jch_guide/train/getTrainLessonVoEntity.do")
    Observable<Result> getTrainLessonVoEntity(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("jch_guide/train/getTrainLessonPracticeAnswerList.do")
    Observable<Result<TrainLessonAnswerResponse>> getTrainLessonPracticeAnswerList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("jch_guide/train/getTrainLessonVoListPage.do")
    Observable<Result<DataTrainLessonList>> getTrainLessonVoListPage(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("jch_guide/train/getMemberCurrentStageLesson.do")
    Observable<Result<CurrentStageLessonResponse>> getMemberCurrentStageLesson(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("jch_guide/train/getMemberErrorSubject.do")
    Observable<Result<TrainErrorSubjectResponse>> getMemberErrorSubject(@FieldMap Map<String, String> options);

    /**
     * The method name and the endpoint path differ; callers reach the home image URL endpoint
     * through this name and get a RecommendProductsEnter payload.
     */
    @FormUrlEncoded
    @POST("jch_guide/train/getTrainHomeImgUrl.do")
    Observable<Result<RecommendProductsEnter>> getRecommendProductList(@FieldMap Map<String, String> options);

    /**
     * Write call whose payload is untyped; callers usually only need the Result status fields.
     */
    @FormUrlEncoded
    @POST("jch_guide/train/insertTrainLessonPracticeAnswer.do")
    Observable<Result> insertTrainLessonPracticeAnswer(@FieldMap Map<String, String> options);
}
