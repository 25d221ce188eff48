/*
 * Lets the user create a delivery address or edit a saved one. During setup it reads a province,
 * city and district tree from an asset file into three parallel lists and hands them to a
 * three-level picker. The picker writes its choice into mAddress, and the arguments may replace
 * mAddress with a saved address that prefills the form. Pressing the right title text validates
 * the fields, then asks UserProvider to modify a saved address or add a new one. On either success
 * it posts a MessageEvent carrying mAddress and the type it was opened with, then finishes the
 * activity.
 */
package com.ralrelia.jewelryshopper.module.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.Address;
import com.ralrelia.jewelryshopper.pickerview.OptionsPickerView;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.ralrelia.jewelryshopper.widget.PromptManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the add and the modify callback, so a single onError serves whichever request
 * was sent.
 */
public class AddAddressFragment extends BaseFragment implements UserProvider.AddAddressCallBack, UserProvider.ModifyAddressCallBack {
    private EditText mNameText;
    private EditText mPhoneText;
    private EditText mAddressText;
    private TextView mAreaText;
    private EditText mPostCodeText;

    /**
     * The three lists are parallel. Province i matches mCities.get(i) and mDistricts.get(i), and
     * city j of that province matches mDistricts.get(i).get(j). onOptionsSelect indexes all three
     * with the same picker positions.
     */
    private ArrayList<String> mProvinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> mCities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> mDistricts = new ArrayList<>();

    private OptionsPickerView pvOptions;
    /**
     * Holds the parsed asset only while initData copies it into the lists. It is set back to null
     * afterwards.
     */
    private JSONObject mJsonObj;
    /**
     * Starts as an empty Address. initViews may replace it with the address passed in, and the
     * picker listener reads this field each time it runs, so a pick always lands on the current
     * object.
     */
    private Address mAddress = new Address();

    /**
     * This is the "type" argument, echoed as the MessageEvent code after a save. It stays 0 when
     * the fragment has no arguments.
     */
    private int event;

    /**
     * address is optional and is stored only when non-null. type is passed through unchanged, for
     * example 5 when the list screen opens this page.
     */
    public static void enter(Context context, Address address, int type) {
        Bundle data = new Bundle();
        if (address != null) {
            data.putSerializable("com.ralrelia.jewelryshop.Data", address);
        }
        data.putInt("type", type);
        CommonFragmentActivity.enter(context, AddAddressFragment.class.getName(), data);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mNameText = (EditText) mRootView.findViewById(R.id.et_name);
        mPhoneText = (EditText) mRootView.findViewById(R.id.et_phone);
        mAreaText = (TextView) mRootView.findViewById(R.id.tv_area);
        mAddressText = (EditText) mRootView.findViewById(R.id.et_detail_address);
        mPostCodeText = (EditText) mRootView.findViewById(R.id.et_post_code);

        pvOptions = new OptionsPickerView<String>(getActivity());
        // Fills mProvinces, mCities and mDistricts before the same lists are given to the picker.
        initData();
        pvOptions.setPicker(mProvinces, mCities, mDistricts, true);
        pvOptions.setTitle("选择城市");
        pvOptions.setCyclic(false, false, false);
        pvOptions.setSelectOptions(0, 0, 0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The picker positions index the parallel lists. For positions (2, 1, 0), the
                // province is mProvinces[2], the city is mCities[2][1] and the area is
                // mDistricts[2][1][0]. The label joins the three names with no separator.
                mAddress.province = mProvinces.get(options1);
                mAddress.city = mCities.get(options1).get(option2);
                mAddress.area = mDistricts.get(options1).get(option2).get(options3);
                mAreaText.setText(mAddress.province + mAddress.city + mAddress.area);
            }
        });

        mAreaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the focused view's window token, so the keyboard
                // does not cover the picker.
                hideKeyboard(getActivity().getCurrentFocus().getWindowToken());
                pvOptions.show();
            }
        });

        Bundle data = getArguments();
        if (data != null) {
            // Stays 0 when the bundle has no "type" entry.
            event = data.getInt("type");
            if (data.containsKey("com.ralrelia.jewelryshop.Data")) {
                mAddress = (Address) data.getSerializable("com.ralrelia.jewelryshop.Data");
            }
            // An address with an id of at least 1 counts as already saved and prefills the form. A
            // null or unsaved address is replaced by a fresh Address, so later code can write into
            // mAddress without a null check.
            if (mAddress != null && mAddress.id >= 1) {
                mNameText.setText(mAddress.addresseeName);
                mPhoneText.setText(mAddress.addresseePhone);
                mPostCodeText.setText(mAddress.postcode);
                mAddressText.setText(mAddress.address);
                StringBuilder address = new StringBuilder();
                address.append(mAddress.province).append(mAddress.city).append(mAddress.area);
                // Builds the area label the same way the picker does, as province, city and area
                // joined with no separator.
                mAreaText.setText(String.format("%s", address.toString()));
            } else {
                mAddress = new Address();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_add_address;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_address);
    }

    /**
     * Walks "citylist". Each entry gives a province name "p" and a city array "c", each city gives
     * a name "n" and an area array "a", and each area gives a name "s". A province is added only
     * after its "c" array is found, and a city only after its "a" array, so an entry without its
     * array leaves nothing in any list.
     */
    private void initData() {
        try {
            initJsonData();
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("p");

                JSONArray jsonCs;
                try {
                    jsonCs = jsonP.getJSONArray("c");
                } catch (Exception e) {
                    continue;
                }
                mProvinces.add(province);
                ArrayList<String> mCitiesDatas = new ArrayList<>(jsonCs.length());
                ArrayList<ArrayList<String>> areas = new ArrayList<>();
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("n");

                    JSONArray jsonAreas;
                    try {
                        jsonAreas = jsonCity.getJSONArray("a");
                    } catch (Exception e) {
                        continue;
                    }
                    mCitiesDatas.add(city);
                    ArrayList<String> mAreasDatas = new ArrayList<>(jsonAreas.length());
                    for (int k = 0; k < jsonAreas.length(); k++) {
                        String area = jsonAreas.getJSONObject(k).getString("s");
                        mAreasDatas.add(area);
                    }
                    areas.add(mAreasDatas);
                }

                mCities.add(mCitiesDatas);
                mDistricts.add(areas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Drops the parsed tree once its names have been copied into the lists.
        mJsonObj = null;
    }

    /**
     * Reads the city.json asset as GBK text in 1024-char chunks. On an IO or parse error, mJsonObj
     * is left unchanged.
     */
    private void initJsonData() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = getActivity().getAssets().open("city.json");
            int len = -1;
            InputStreamReader reader = new InputStreamReader(is, "gbk");
            char[] buf = new char[1024];
            // read returns -1 at end of stream. Only the first len chars of buf are appended, so a
            // short final chunk adds no stale characters from the previous read.
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
            is.close();
            mJsonObj = new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isRightTextVisible() {
        return true;
    }

    /**
     * Checks name, phone, area label and detail address in that order, and the first empty one
     * picks the prompt shown. The postcode is optional. For example, a name with an empty phone
     * shows the phone prompt and sends no request. Province, city and area are not read here; they
     * come from the picker or from the prefilled address.
     */
    @Override
    protected void onRightPressed() {
        String name = mNameText.getText().toString().trim();
        String phone = mPhoneText.getText().toString().trim();
        String area = mAreaText.getText().toString().trim();
        String detailAddress = mAddressText.getText().toString().trim();
        String postCode = mPostCodeText.getText().toString().trim();
        String tips = null;
        if (TextUtils.isEmpty(name)) {
            tips = getString(R.string.label_input_user_name);
        } else if (TextUtils.isEmpty(phone)) {
            tips = getString(R.string.register_username_hint);
        } else if (TextUtils.isEmpty(area)) {
            tips = getString(R.string.label_input_area);
        } else if (TextUtils.isEmpty(detailAddress)) {
            tips = getString(R.string.label_input_detail_address);
        } else {
            // The progress indicator stays up until handleActionAfterSuccess or onError dismisses
            // it.
            showPayLoadingProgress(false);
            mAddress.addresseeName = name;
            mAddress.addresseePhone = phone;
            mAddress.address = detailAddress;
            mAddress.postcode = postCode;
            UserProvider provider = new UserProvider();
            // A positive id marks a saved address, so it is modified. Otherwise a new address is
            // added.
            if (mAddress.id > 0) {
                provider.modifyAddress(mAddress, this);
            } else {
                provider.addAddress(mAddress, this);
            }
        }
        if (!TextUtils.isEmpty(tips)) {
            showSingleChoiceDialog(tips);
        }
    }

    /**
     * The result is posted on the UI thread and only while the fragment is still attached. The
     * event code is the type this page was opened with, which lets the screen that opened it pick
     * out its own event.
     */
    private void handleActionAfterSuccess() {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEvent(mAddress, event));
                    getActivity().finish();
                }
            });
        }
    }
    @Override
    public void onAddSuccess() {
        handleActionAfterSuccess();
    }

    @Override
    public void onError(String errorMessage) {
        // Shared by both requests. It clears the progress indicator and shows the message through
        // showToastInThread.
        dismissPayLoadingProgress();
        showToastInThread(errorMessage);
    }

    @Override
    public void onModifySuccess() {
        handleActionAfterSuccess();
    }

    @Override
    public boolean onBackPressed() {
        String cancelEditTips = getString(R.string.label_sure_to_cancel_edit);
        String btnConfirm = getString(R.string.label_confirm);
        String btnCancel = getString(R.string.label_cancel);
        PromptManager.getInstance(getContext()).showDialog(cancelEditTips, null, btnCancel, btnConfirm,
                new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        getActivity().finish();
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
        return true;
    }
}
