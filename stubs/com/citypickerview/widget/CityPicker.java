/*
 * Stand-in for the CityPickerView library's CityPicker (com.citypickerview.widget, not served by
 * any registry): show() opens a dialog with three NumberPickers (province, city, district) over the
 * small data file cities.txt next to this class (lines "province/city/district1,district2,..."),
 * starting at the preset province/city/district; the confirm button hands the picked names and the
 * district's postcode (empty: the data file has none) to OnCityItemClickListener.onSelected, the
 * cancel button calls onCancel.
 */
package com.citypickerview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder only collects the preset names, the wrap flags and the province-and-city-only switch,
 * and build() reads the whole data file into the nested map for that picker, turning an
 * IOException into an IllegalStateException. show() makes three new pickers each time and fills
 * each from the map, keyed by the names currently shown in the pickers before it. Turning the
 * province picker refills cities and districts, and turning the city picker refills districts;
 * each refill lands on the first entry because no preset is passed on. Only the confirm button
 * reads the pickers, through their displayed names.
 */
public class CityPicker {
    private final Builder builder;
    // province -> city -> districts, in file order
    private final Map<String, Map<String, String[]>> data = new LinkedHashMap<String, Map<String, String[]>>();
    private NumberPicker provincePicker, cityPicker, districtPicker;
    private OnCityItemClickListener listener;

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    private CityPicker(Builder builder) {
        this.builder = builder;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    CityPicker.class.getResourceAsStream("cities.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("/");
                if (!data.containsKey(parts[0])) {
                    data.put(parts[0], new LinkedHashMap<String, String[]>());
                }
                data.get(parts[0]).put(parts[1], parts[2].split(","));
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        districtPicker = new NumberPicker(context);
        for (NumberPicker picker : new NumberPicker[]{provincePicker, cityPicker, districtPicker}) {
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        if (builder.onlyShowProvinceAndCity) {
            districtPicker.setVisibility(View.GONE);
        }
        fill(provincePicker, new ArrayList<String>(data.keySet()), builder.province, builder.provinceCyclic);
        fillCities(builder.city, builder.district);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(null, null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts(null);
            }
        });
        new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) return;
                        String province = selected(provincePicker), city = selected(cityPicker);
                        if (builder.onlyShowProvinceAndCity) {
                            listener.onSelected(province, city);
                        } else {
                            listener.onSelected(province, city, selected(districtPicker), ""); // no postcodes in cities.txt
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .show();
    }

    private void fillCities(String city, String district) {
        fill(cityPicker, new ArrayList<String>(data.get(selected(provincePicker)).keySet()), city, builder.cityCyclic);
        fillDistricts(district);
    }

    private void fillDistricts(String district) {
        String[] districts = data.get(selected(provincePicker)).get(selected(cityPicker));
        fill(districtPicker, Arrays.asList(districts), district, builder.districtCyclic);
    }

    // Shows the names in the picker, on the given one if it is there, else on the first.
    private static void fill(NumberPicker picker, List<String> names, String current, boolean cyclic) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[names.size()]));
        picker.setValue(Math.max(0, names.indexOf(current)));
        picker.setWrapSelectorWheel(cyclic);
    }

    private static String selected(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String province, city, district;
        private boolean provinceCyclic, cityCyclic, districtCyclic;
        private boolean onlyShowProvinceAndCity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean only) {
            onlyShowProvinceAndCity = only;
            return this;
        }

        // The setters below only style the real picker (sizes, colours, dimming); this one keeps
        // the platform look and ignores them.

        public Builder textSize(int size) {
            return this;
        }

        public Builder textColor(int color) {
            return this;
        }

        public Builder backgroundPop(int color) {
            return this;
        }

        public Builder titleTextColor(String color) {
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            return this;
        }

        public Builder confirTextColor(String color) {
            return this;
        }

        public Builder cancelTextColor(String color) {
            return this;
        }

        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder itemPadding(int padding) {
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
