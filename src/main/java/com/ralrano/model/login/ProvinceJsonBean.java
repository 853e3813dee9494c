/*
 * Three-level region data for a picker: each province lists its cities and each city its area
 * names as plain strings; only the province implements IPickerViewData, so the picker labels it
 * with the province name.
 */
package com.ralrano.model.login;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * 省份（assets/province_neimeng.json 的一项）：省名和它的城市，每个城市带它的地区。
 */
public class ProvinceJsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    /** 选择器里显示的文字 */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
