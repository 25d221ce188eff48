/*
 * Shows one training stage: the title comes from the stage passed to enter, and each resume
 * reloads the member's current stage, that stage's question count and tips, and the member's
 * wrong-answer paper. The current-stage request saves its result in the ApplicationDelegate
 * singleton and only then starts the question-count request, which reads that saved stage back.
 * The wrong-answer request runs alongside it, and the two can finish in either order. The click
 * handler reads the same shared stage and user, plus the cached wrong-answer paper, to build the
 * URLs of the exam and practice web pages.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;
import com.ralrelia.jewelryshopper.base.RecommonedEnterWebFragment;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.StageSubjectNumber;
import com.ralrelia.jewelryshopper.model.TrainClerkTestpaperVo;
import com.ralrelia.jewelryshopper.model.TrainErrorSubjectResponse;
import com.ralrelia.jewelryshopper.model.TrainStage;
import com.ralrelia.jewelryshopper.model.TrainStageResponse;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the four views wired in initView, and onClick tells them apart
 * by view id.
 */
public class StageMissionFragment extends BaseNewFragment implements View.OnClickListener {

    @BindView(R.id.clBack)
    View clBack;
    /**
     * 阶段标题
     */
    @BindView(R.id.tvStageTitle)
    TextView tvStageTitle;

    /**
     * 题目总数
     */
    @BindView(R.id.tvAnswerOnlineNum)
    TextView tvAnswerOnlineNum;

    /**
     * Exam start button; each resume disables it, and only the question-count response can enable
     * it again.
     */
    @BindView(R.id.tvStartAnwser)
    View tvStartAnwser;

    /**
     * 开始练习
     */
    @BindView(R.id.tvStartCombat)
    View tvStartCombat;

    /**
     * 错题数
     */
    @BindView(R.id.tvErrorSubjectNum)
    TextView tvErrorSubjectNum;

    /**
     * 开始做错题按钮
     */
    @BindView(R.id.tvStartErrorSubject)
    View tvStartErrorSubject;

    /**
     * Shows the server tips in square brackets, or nothing when the tips are empty.
     */
    @BindView(R.id.tvAnswerOnlineTips)
    TextView tvAnswerOnlineTips;

    /**
     * Wrong-answer section, shown only when the response carries a test paper.
     */
    @BindView(R.id.clErrorSubject)
    View clErrorSubject;

    /**
     * Bundle key shared by enter, which writes the stage, and initView, which reads it.
     */
    private static final String KEY_TRAIN_STAGE = "KEY_TRAIN_STAGE";

    /**
     * Both slots take integers in order, so an error count of 3 and a paper of 20 questions fill
     * them as 3 and 20.
     */
    private static final String FORMAT_ERROR_SUBJECT_NUMBER = "错题数%d/总题数%d";
    /**
     * A stage count of 25 fills the slot as 25.
     */
    private static final String FORMAT_TOTAL_ONLINE_SUBJECT = "共%d题";
    /**
     * Tips text "abc" becomes "[abc]".
     */
    private static final String FORMAT_TIPS = "[%s]";
    /**
     * Clears the tips view when the server sends no tips.
     */
    private static final String EMPTY_VALUE = "";

    /**
     * Stores the stage as a Serializable argument and starts the generic host activity, which
     * finds this fragment by its class name.
     */
    public static void enter(Context context, TrainStage stage) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TRAIN_STAGE, stage);
        CommonFragmentActivity.start(context, StageMissionFragment.class.getName(), bundle);
    }

    /**
     * Read from the arguments and used only for the title; all requests and URLs use the stage
     * held by ApplicationDelegate instead.
     */
    private TrainStage mStage;
    /**
     * Set from the latest wrong-answer response that carries a paper, and supplies the paper id
     * for the wrong-answer URL.
     */
    private TrainClerkTestpaperVo mTrainClerkTestpaperVo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stage_mission;
    }

    @Override
    protected void initView() {
        // The arguments must hold a stage: without one the cast yields null and setting the title
        // throws.
        mStage = (TrainStage) getArguments().getSerializable(KEY_TRAIN_STAGE);
        super.initView();
        clBack.setOnClickListener(this);
        tvStageTitle.setText(mStage.stageName);
        tvStartAnwser.setOnClickListener(this);
        tvStartCombat.setOnClickListener(this);
        tvStartErrorSubject.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disabled before the requests start, so the exam can't be opened until the count response
        // reports whether it is allowed.
        tvStartAnwser.setEnabled(false);
        loadCurrentStage();
        loadErrorSubjectInfo();
    }

    /**
     * Sends the current user's member id, strips the response wrapper with RxResultRemoveFunction,
     * and passes on only the response's trainStage.
     */
    private void loadCurrentStage() {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("mid",String.valueOf(ApplicationDelegate.getInstance().getUser().mid));

        RxApiClient
                .getInstance()
                .getTrainApi()
                .getMemberCurrentStage(RxApiClient.getInstance().getPostQueryMap(queryMap))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<TrainStageResponse>())
                .map(new Function<TrainStageResponse, TrainStage>() {
                    @Override
                    public TrainStage apply(TrainStageResponse trainStageResponse) throws Exception {
                        return trainStageResponse.trainStage;
                    }
                })
                .subscribe(new CommonObserver<TrainStage>() {
                    @Override
                    public void onNext(TrainStage value) {
                        // Saved globally before the count request because loadTotalSubjectNumber
                        // takes its stageId from the delegate, not from mStage, so the count
                        // always follows the server's current stage.
                        ApplicationDelegate.getInstance().setCurrentTrainStage(value);
                        loadTotalSubjectNumber();
                    }
                });
    }

    /**
     * 题的总数
     */
    private void loadTotalSubjectNumber() {
        Map<String, String> queryMap = new HashMap<>();
        // This lookup depends on loadCurrentStage having stored a stage first; a null current
        // stage would throw here.
        queryMap.put("stageId",String.valueOf(ApplicationDelegate.getInstance().getCurrentTrainStage().stageId));

        RxApiClient
                .getInstance()
                .getTrainApi()
                .getTrainStageSubjectNumber(RxApiClient.getInstance().getPostQueryMap(queryMap))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<StageSubjectNumber>())
                .subscribe(new CommonObserver<StageSubjectNumber>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the fragment through addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(StageSubjectNumber value) {
                        super.onNext(value);
                        tvStartAnwser.setEnabled(value.isStartExamEnable());
                        tvAnswerOnlineNum.setText(String.format(FORMAT_TOTAL_ONLINE_SUBJECT, value.stageSubjectNumber));
                        // TextUtils.isEmpty is true for null as well as "", so both cases clear
                        // the tips view.
                        tvAnswerOnlineTips.setText(TextUtils.isEmpty(value.getTips()) ? EMPTY_VALUE : String.format(FORMAT_TIPS, value.getTips()));
                    }
                });
    }

    private void loadErrorSubjectInfo() {
        // The map stays empty, so only whatever getPostQueryMap adds is sent.
        Map<String, String> map = new HashMap<>();
        RxApiClient
                .getInstance()
                .getTrainApi()
                .getMemberErrorSubject(RxApiClient.getInstance().getPostQueryMap(map))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<TrainErrorSubjectResponse>())
                .subscribe(new CommonObserver<TrainErrorSubjectResponse>() {
                    @Override
                    public void onNext(TrainErrorSubjectResponse value) {
                        super.onNext(value);

                        //如果为null 不显示
                        if (value != null) {
                            //没有错题 则不显示图标
                            if (value.trainClerkTestpaperVo != null) {
                                clErrorSubject.setVisibility(View.VISIBLE);
                                mTrainClerkTestpaperVo = value.trainClerkTestpaperVo;
                                tvErrorSubjectNum.setText(String.format(FORMAT_ERROR_SUBJECT_NUMBER, value.errorSubjectCount, value.trainClerkTestpaperVo.subjectNumber));
                                tvStartErrorSubject.setEnabled(true);
                            } else {
                                // With no paper the section is hidden, the count reads 0 of 0, and
                                // the button is disabled.
                                clErrorSubject.setVisibility(View.GONE);
                                tvErrorSubjectNum.setText(String.format(FORMAT_ERROR_SUBJECT_NUMBER, 0, 0));
                                tvStartErrorSubject.setEnabled(false);
                            }
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The user and the shared stage are read on every click, including the back click.
        User user = ApplicationDelegate.getInstance().getUser();
        TrainStage stage = ApplicationDelegate.getInstance().getCurrentTrainStage();
        switch (v.getId()) {
            case R.id.clBack:
                onBackPressed();
                break;

            case R.id.tvStartAnwser:
                //开始闯关
                String url = String.format(getString(R.string.format_url_exam), "https://www.shop.example", user.userId, user.mid, user.shoperId, stage.stageId, stage.stageRank);
                CommonWebPageFragment.enter(getActivity(), url, "课程考核");
                break;

            case R.id.tvStartCombat:
                //开始练习
                PromotionItem promotionItem = new PromotionItem();
                promotionItem.name = "";//不显示标题
                // The practice page URL takes only the host, userId and mid.
                promotionItem.H5url = String.format(getResources().getString(R.string.format_lesson_product_recommoned), "https://www.shop.example", user.userId, user.mid);
                RecommonedEnterWebFragment.enter(getActivity(), promotionItem);
                break;

            case R.id.tvStartErrorSubject:
                //错题练习
                if (mTrainClerkTestpaperVo != null) {
                    String wrongUrl = String.format(getString(R.string.format_url_wrong_subject), "https://www.shop.example", user.userId, user.mid, user.shoperId, mTrainClerkTestpaperVo.testpaperId);
                    CommonWebPageFragment.enter(getActivity(), wrongUrl, "课程考核");
                }
                break;
        }
    }
}
