/*
 * A fragment that shows a lesson's practice page in a web view above a bottom bar; tapping the bar
 * opens a bottom dialog for typing an answer. The answer needs at least 50 characters before it
 * can be submitted. It is posted to the train API, and on success the page reloads. The draft
 * lives in anwser and is stored in AppPref under a key built from the user, course and lesson ids.
 * It is read in initViews and saved or removed in onDestroyView, after pending requests are
 * disposed. The fragment is created through newInstance or start, which pass the TrainLesson under
 * KEY_TRAIN_AUDIO.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseWebPageFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.TrainLesson;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshWebView;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultTipsFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课后作业
 */
public class CourseHomeworkFragment extends BaseWebPageFragment implements View.OnClickListener {

    /**
     * Argument key that holds the TrainLesson; newInstance and start write it and initViews reads
     * it back.
     */
    private static final String KEY_TRAIN_AUDIO = "KEY_TRAIN_AUDIO";
    /**
     * Counter text for the dialog, e.g. 120 typed characters give "120/500"; the 500 is only
     * display text in this class.
     */
    private static final String FORMAT_FILL_COUNT = "%d/500";

    TextView tvHintInput;
    PullToRefreshWebView mWebView;
    View clBottom;

    private TrainLesson mTrainLesson;
    private Dialog dialog;
    /**
     * The current draft, shared by the dialog's text watcher, the submit handler, the dismiss
     * listener, the upload and saveAnswer.
     */
    private String anwser;

    /**
     * Subscriptions from answer uploads, disposed together in onDestroyView.
     */
    private List<Disposable> disposables = new ArrayList<>();

    public static Fragment newInstance(TrainLesson trainAudio) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_TRAIN_AUDIO, trainAudio);
        CourseHomeworkFragment fragment = new CourseHomeworkFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Opens the fragment inside CommonFragmentActivity by class name, with the same argument
     * bundle that newInstance builds.
     */
    public static void start(Context context, TrainLesson trainLesson) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_TRAIN_AUDIO, trainLesson);
        CommonFragmentActivity.start(context, CourseHomeworkFragment.class.getName(), arguments);
    }

    @Override
    protected String getTitleText() {
        return "课后作业";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_homework;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected void initViews() {
        // These fields are set before super.initViews(); getUrl reads practiceId and lessonId from
        // mTrainLesson, so it must be filled before the page URL is built. Loading the draft also
        // needs mTrainLesson and a logged-in user.
        mTrainLesson = getArguments().getParcelable(KEY_TRAIN_AUDIO);

        clBottom = mRootView.findViewById(R.id.clBottom);
        mWebView = (PullToRefreshWebView) mRootView.findViewById(R.id.webview);
        tvHintInput = (TextView) mRootView.findViewById(R.id.tvHintInput);
        anwser = fetchAnswerDraft(mTrainLesson);
        super.initViews();

        // The bottom bar previews the saved draft, or falls back to the input hint when there is
        // none.
        if (!TextUtils.isEmpty(anwser)) {
            tvHintInput.setText(anwser);
        } else {
            tvHintInput.setText(R.string.hint_input_answer);
        }
        clBottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clBottom:
                showDialog();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open answer dialog and consumes the press; otherwise the base class
        // decides.
        boolean result = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    private String getFillAnswerCountStr(String anwser) {
        boolean isFillEmpty = TextUtils.isEmpty(anwser);
        // Null or empty counts as 0 characters.
        return String.format(FORMAT_FILL_COUNT, isFillEmpty ? 0 : anwser.length());
    }

    private void showDialog() {

        // Any showing dialog is dismissed before a new one is built; its dismiss listener then
        // refreshes the preview.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;
        dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        dialog.getWindow().setGravity(Gravity.BOTTOM);//设置dialog在页面显示的位置

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_homework, null);
        dialog.setContentView(contentView);

        dialog.setCanceledOnTouchOutside(true);//设置dialog点窗口外部是否可以关闭
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.color_transparent);//设置Dialog的背景颜色透明
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ApplicationDelegate.getInstance().getDisplayWidth();

        final EditText etAnswer = (EditText)
                contentView.findViewById(R.id.etAnswer);
        final TextView tvCount = (TextView) contentView.findViewById(R.id.tvCount);
        final TextView tvSubmit = (TextView) contentView.findViewById(R.id.tvSubmit);


        // The editor is seeded with the draft and the cursor placed at its end. Submit is enabled
        // from 50 characters on, so 49 leaves it disabled and 50 enables it.
        if (!TextUtils.isEmpty(anwser)) {
            etAnswer.setText(anwser);
            etAnswer.setSelection(anwser.length());
            tvSubmit.setEnabled(anwser.length() >= 50);
        } else {
            tvSubmit.setEnabled(false);
        }
        tvCount.setText(getFillAnswerCountStr(anwser));


        etAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps anwser, the submit state and the counter in sync on every edit; a null
                // Editable clears the draft but leaves the button state as it was.
                if (s == null) {
                    anwser = null;
                } else {
                    anwser = s.toString();
                    tvSubmit.setEnabled(anwser.length() >= 50);
                }
                tvCount.setText(getFillAnswerCountStr(anwser));
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether by submit, outside tap or back, so the preview
                // matches the latest typed text.
                if (!TextUtils.isEmpty(anwser)) {
                    tvHintInput.setText(anwser);
                } else {
                    tvHintInput.setText(R.string.hint_input_answer);
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the editor; an empty answer does nothing, and one under 50 characters
                // only shows a toast. The dialog is dismissed before posting, so the preview is
                // updated with the submitted text.
                anwser = etAnswer.getText().toString();
                if (!TextUtils.isEmpty(anwser)) {
                    if (anwser.length() >= 50) {
                        dialog.dismiss();
                        insertTrainLessonPracticeAnswer();
                    } else {
                        Toast.makeText(JewelryShopperApplication.INSTANCE, "至少50字才能提交", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Asks for the soft keyboard once the dialog is on screen, aimed at the answer
                // field.
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etAnswer, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    @Override
    protected String getUrl() {
        // Fills the format resource with the base URL, userId, practiceId and lessonId, in that
        // order; both the user and mTrainLesson must be non-null.
        User user = ApplicationDelegate.getInstance().getUser();
        return String.format(getString(R.string.format_url_practise), "https://www.shop.example",
                user.userId, mTrainLesson.practiceId, mTrainLesson.lessonId);
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    //提交问题答案
    private void insertTrainLessonPracticeAnswer() {
      /*  shopId	门店id
        practiceId	练习id
        lessonId	讲座id
        answerContent	答案*/
        if (TextUtils.isEmpty(anwser)) {
            // Guard for a direct call with no answer; the submit button path already skips empty
            // text.
            showToast("回答不能为空");
        } else {
            final User user = ApplicationDelegate.getInstance().getUser();
            Map<String, String> map = new HashMap<>();
            map.put("practiceId", String.valueOf(mTrainLesson.practiceId));
            map.put("lessonId", String.valueOf(mTrainLesson.lessonId));
            map.put("answerContent", anwser);
            map.put("shopId", String.valueOf(user.shoperId));
            // The raw fields go through getPostQueryMap, which builds the map that is actually
            // sent.
            Map<String, String> finalMap = RxApiClient.getInstance().getPostQueryMap(map);

            RxApiClient.getInstance().getTrainApi()
                    .insertTrainLessonPracticeAnswer(finalMap)
                    .compose(SchedulersTransFormer.applyExecutorSchedulers())
                    .map(new RxResultTipsFunction())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // A progress indicator that cannot be cancelled is shown while the
                            // request runs; the disposable is kept so onDestroyView can cancel it.
                            showPayLoadingProgressWithCancelable(false);
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(String s) {
                            // The draft is cleared once the answer is handed in. The saveAnswer()
                            // call in onDestroyView() then removes the stored key; after a failed
                            // request the typed text stays.
                            anwser = null;
                            // The progress is closed and the practice page is reloaded from the
                            // server after a successful submit.
                            PayLoadingProgress.dismiss();
                            mWebView.getRefreshableView().reload();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure only the progress is closed and the error message is
                            // toasted; anwser keeps the typed text.
                            PayLoadingProgress.dismiss();
                            showToast(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void saveAnswer(TrainLesson trainLesson) {
        User user = ApplicationDelegate.getInstance().getUser();
        // The key must match the one in fetchAnswerDraft, e.g. user 7, course 3 and lesson 12 give
        // "homework_7_3_12"; an empty draft removes the key.
        String key = String.format("homework_%s_%s_%s", user.userId, trainLesson.courseId, trainLesson.lessonId);
        if (!TextUtils.isEmpty(anwser)) {
            AppPref.addConfigInfo(key, anwser);
        } else {
            AppPref.remove(key);
        }
    }

    private String fetchAnswerDraft(TrainLesson trainLesson) {
        User user = ApplicationDelegate.getInstance().getUser();
        // Same key format as saveAnswer; it returns whatever AppPref holds for it.
        String key = String.format("homework_%s_%s_%s", user.userId, trainLesson.courseId, trainLesson.lessonId);
        return AppPref.getStringByKey(key);
    }


    @Override
    public void onDestroyView() {
        // Pending uploads are disposed first, so no callback runs against the destroyed views; the
        // draft is then written while mTrainLesson is still set.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        saveAnswer(mTrainLesson);
        super.onDestroyView();
    }
}
