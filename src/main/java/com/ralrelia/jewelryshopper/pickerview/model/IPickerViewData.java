package com.ralrelia.jewelryshopper.pickerview.model;

/**
 * PickerView滚轮中显示的 数据对象接口
 *
 */
public interface IPickerViewData {

    /**
     * 滚轮中显示的数据
     * @return 滚轮中显示的数据
     */
    String getPickerViewText();
}
