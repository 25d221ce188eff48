/*
 * Lets the user edit four profile fields: sex, age range, years of work and marital status. Each
 * field is picked from a fixed option list through a single-column picker, then all four are
 * posted to the server. initView wires the click handlers, fills the option lists and shows the
 * current values from the application's User. onClick either opens a picker preselected at the
 * shown value or runs the save. Until saved, the displayed TextViews are the only store of the
 * edited values.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.pickerview.OptionsPickerView;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultTipsFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BasicPersonInfoEditFragment extends BaseNewFragment implements View.OnClickListener {

    /**
     * Shown for a field with no saved value. Since it matches no option, the picker starts at
     * index 0 and saving is blocked until a choice is made.
     */
    private static final String EMPTY_VALUE = "";

    /**
     * Opens this screen inside the shared fragment-hosting activity with an empty argument bundle.
     */
    public static void enter(Context context) {
        CommonFragmentActivity.start(context, BasicPersonInfoEditFragment.class.getName(), new Bundle());
    }

    @BindView(R.id.tvSex)
    TextView tvSex;
    @BindView(R.id.tvAgeRang)
    TextView tvAgeRange;
    @BindView(R.id.tvWorkYears)
    TextView tvWorkYears;
    @BindView(R.id.tvMaritalStatus)
    TextView tvMaritalStatus;

    @BindView(R.id.clSex)
    View clSex;
    @BindView(R.id.clAgeRange)
    View clAgeRange;
    @BindView(R.id.clWorkYears)
    View clWorkYears;
    @BindView(R.id.clMaritalStatus)
    View clMaritalStatus;

    @BindView(R.id.tvSaveBasicInfo)
    View tvSaveBasicInfo;

    private OptionsPickerView<String> pickerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_basic_person_info;
    }

    @Override
    protected void initView() {
        super.initView();
        getToolbarBuilder().showLeft(true).withTitle("基本信息").show();

        clSex.setOnClickListener(this);
        clAgeRange.setOnClickListener(this);
        clWorkYears.setOnClickListener(this);
        clMaritalStatus.setOnClickListener(this);
        tvSaveBasicInfo.setOnClickListener(this);

        // initData must run before any picker opens, because onClick and the picker callback index
        // into these lists.
        initData();
        updateData();
    }

    /**
     * Copies the saved profile into the four text views, replacing null or empty values with
     * EMPTY_VALUE. getUser() must return a User here, since its fields are read directly.
     */
    private void updateData () {
        User user = ApplicationDelegate.getInstance().getUser();
        tvSex.setText(TextUtils.isEmpty(user.sex) ? EMPTY_VALUE : user.sex);
        tvAgeRange.setText(TextUtils.isEmpty(user.agePart) ? EMPTY_VALUE : user.agePart);
        tvWorkYears.setText(TextUtils.isEmpty(user.workTime) ? EMPTY_VALUE : user.workTime);
        tvMaritalStatus.setText(TextUtils.isEmpty(user.marriageState) ? EMPTY_VALUE : user.marriageState);
    }

    /**
     * List order is the picker order. An option's index is what the picker reports and what
     * onClick preselects.
     */
    private ArrayList<String> sexOptions = new ArrayList<>();
    private ArrayList<String> workYearOptions = new ArrayList<>();
    private ArrayList<String> ageRangeOptions = new ArrayList<>();
    private ArrayList<String> maritalStatusOptions = new ArrayList<>();

    /**
     * These labels are also the values put in the save request, so changing a label changes what
     * is sent.
     */
    private void initData () {
        sexOptions.add("男");
        sexOptions.add("女");

        workYearOptions.add("0-1年");
        workYearOptions.add("1-3年");
        workYearOptions.add("3-5年");
        workYearOptions.add("5-10年");
        workYearOptions.add("10年以上");

        ageRangeOptions.add("25岁以下");
        ageRangeOptions.add("25-35岁");
        ageRangeOptions.add("36-45岁");
        ageRangeOptions.add("45岁以上");

        maritalStatusOptions.add("已婚");
        maritalStatusOptions.add("未婚");
    }

    @Override
    public void onClick(View v) {
        int select;
        // Each field row opens the picker on its own list; the save button runs validation and
        // then the request.
        switch (v.getId()) {
            case R.id.clSex:
                // Preselects the index of the shown text, or 0 when the text is not an option. For
                // example, an empty sex field opens at the first entry.
                select = sexOptions.contains(tvSex.getText().toString()) ? sexOptions.indexOf(tvSex.getText().toString()) : 0;
                showOptionPicker(v.getId(), sexOptions, select);
                break;
            case R.id.clAgeRange:
                select = ageRangeOptions.contains(tvAgeRange.getText().toString()) ? ageRangeOptions.indexOf(tvAgeRange.getText().toString()) : 0;
                showOptionPicker(v.getId(), ageRangeOptions, select);
                break;
            case R.id.clWorkYears:
                select = workYearOptions.contains(tvWorkYears.getText().toString()) ? workYearOptions.indexOf(tvWorkYears.getText().toString()) : 0;
                showOptionPicker(v.getId(), workYearOptions, select);
                break;
            case R.id.clMaritalStatus:
                select = maritalStatusOptions.contains(tvMaritalStatus.getText().toString()) ? maritalStatusOptions.indexOf(tvMaritalStatus.getText().toString()) : 0;
                showOptionPicker(v.getId(), maritalStatusOptions, select);
                break;
            case R.id.tvSaveBasicInfo:
                saveBasicInfo();
                break;
        }
    }

    /**
     * Checks run in the order sex, work time, age range, marital status. The first field whose
     * shown text is not one of its options gets its prompt toasted, and nothing is sent.
     */
    private void saveBasicInfo() {

        if (!sexOptions.contains(tvSex.getText().toString())) {
            showToast("请选择性别");
            return;
        }

        if (!workYearOptions.contains(tvWorkYears.getText().toString())) {
            showToast("请选择从业时间");
            return;
        }

        if (!ageRangeOptions.contains(tvAgeRange.getText().toString())) {
            showToast("请选择年龄段");
            return;
        }

        if (!maritalStatusOptions.contains(tvMaritalStatus.getText().toString())) {
            showToast("请选择婚姻状况");
            return;
        }

        // Keys are the server field names; values are the option labels exactly as displayed.
        Map<String, String> map = new HashMap<>();
        map.put("sex", tvSex.getText().toString());
        map.put("workTime", tvWorkYears.getText().toString());
        map.put("agePart", tvAgeRange.getText().toString());
        map.put("marriageState", tvMaritalStatus.getText().toString());

        // The request runs on the schedulers from applyExecutorSchedulers, and
        // RxResultTipsFunction maps the response to the String given to onNext. The screen closes
        // only from onNext.
        RxApiClient.getInstance().getScoreApi()
                .editCleckInfo(RxApiClient.getInstance().getPostQueryMap(map))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultTipsFunction())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        super.onNext(value);

                        BasicPersonInfoEditFragment.this.onBackPressed();
                    }
                });
    }

    /**
     * A new picker is built on each open and replaces pickerView. The captured id decides which
     * text view receives the chosen index.
     */
    private void showOptionPicker(final int id, ArrayList<String> options, int selectIndex) {
        pickerView = new OptionsPickerView<String>(getActivity());
        pickerView.setPicker(options);
        pickerView.setCyclic(false);
        pickerView.setSelectOptions(selectIndex);
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                switch (id) {
                    case R.id.clSex:
                        tvSex.setText(sexOptions.get(options1));
                        break;
                    case R.id.clAgeRange:
                        tvAgeRange.setText(ageRangeOptions.get(options1));
                        break;
                    case R.id.clWorkYears:
                        tvWorkYears.setText(workYearOptions.get(options1));
                        break;
                    case R.id.clMaritalStatus:
                        tvMaritalStatus.setText(maritalStatusOptions.get(options1));
                        break;
                }
            }
        });
        pickerView.show();
    }

}
