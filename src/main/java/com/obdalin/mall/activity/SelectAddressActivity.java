/*
 * The region JSON is read once into provinceArray. Each tap takes the JSON object at the tapped
 * position in the array for the current level, copies its name into a bean and keeps its child
 * array. showNames then refills the one names list behind the adapter. The level field records
 * which array the list shows, and both onItemClick and onKeyDown branch on it. province and city
 * keep the choices made on the way down and are read only when a county is chosen.
 */
package com.obdalin.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.CityListBean;
import com.obdalin.mall.model.CountyListBean;
import com.obdalin.mall.model.ProvinceBean;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.view.TitleBar;
import com.zhichunlu.zheshanggou.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 * <p>
 * Started for a result by SelfInfoAddressActivity. One list shows the provinces of the region file
 * in the assets, then the cities of the chosen province, then the counties of the chosen city.
 * Choosing a county returns result 1 with the Serializable extras "province_key" (ProvinceBean),
 * "city_key" (CityListBean.CityListItemBean) and "contry_key" (CountyListBean.CountyListItemBean).
 * The back key goes up one level; on the province level it closes without a result.
 */
public class SelectAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * [{"province_name", "city_list": [{"city_name", "county_list": [{"county_name"}]}]}]
     */
    private static final String REGION_FILE = "region.json";
    /**
     * The result code is 1, not RESULT_OK (-1), so the caller has to test for 1.
     */
    private static final int RESULT_SELECTED = 1;

    /**
     * The level must always match the array last passed to showNames, because tap positions are
     * used as indexes into that array.
     */
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_COUNTY = 2;

    private TitleBar tb_title;
    private ListView lv_address;

    /**
     * names is the same list the adapter displays. It is cleared and refilled in place, then
     * notifyDataSetChanged redraws the ListView.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /**
     * These start as empty arrays so showNames still works when the file cannot be loaded; the
     * list is then simply empty.
     */
    private JSONArray provinceArray = new JSONArray();
    private JSONArray cityArray = new JSONArray();
    private JSONArray countyArray = new JSONArray();
    private int level = LEVEL_PROVINCE;

    private ProvinceBean province;
    private CityListBean.CityListItemBean city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If reading or parsing fails, provinceArray stays empty, a toast is shown, and the
            // province level shows no rows.
            provinceArray = new JSONArray(readRegionFile());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, "地址数据读取失败");
        }
        // This needs tb_title and adapter, so it relies on findViews having run inside
        // super.onCreate.
        showProvinces();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_select_address;
    }

    @Override
    protected void findViews() {
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        lv_address = (ListView) findViewById(R.id.lv_address);
        adapter = new ArrayAdapter<String>(mContext, R.layout.item_select_address, names);
        lv_address.setAdapter(adapter);
    }

    @Override
    protected void setListensers() {
        lv_address.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes the current level's array. This works because showNames adds
            // exactly one row per element, with a blank row for an element that is not an object.
            // Tapping such a row makes getJSONObject throw, and the catch below handles it.
            switch (level) {
                case LEVEL_PROVINCE:
                    JSONObject provinceObject = provinceArray.getJSONObject(position);
                    province = new ProvinceBean();
                    province.setProvince_name(provinceObject.getString("province_name"));
                    // Only the name is copied into the new bean. cityArray is replaced here, so
                    // going back and choosing another province overwrites both the bean and the
                    // list.
                    cityArray = provinceObject.getJSONArray("city_list");
                    showCities();
                    break;
                case LEVEL_CITY:
                    JSONObject cityObject = cityArray.getJSONObject(position);
                    city = new CityListBean.CityListItemBean();
                    city.setCity_name(cityObject.getString("city_name"));
                    countyArray = cityObject.getJSONArray("county_list");
                    showCounties();
                    break;
                case LEVEL_COUNTY:
                    CountyListBean.CountyListItemBean county = new CountyListBean.CountyListItemBean();
                    // Example: pick province A, city B, press back twice, then pick province C,
                    // city D and county E. The result is C, D and E, because each upper-level tap
                    // replaces its bean.
                    county.setCounty_name(countyArray.getJSONObject(position).getString("county_name"));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("province_key", province);
                    bundle.putSerializable("city_key", city);
                    bundle.putSerializable("contry_key", county);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The result is set before the screen closes, so the caller's onActivityResult
                    // gets code 1 together with the three beans.
                    setResult(RESULT_SELECTED, intent);
                    backActivity();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A missing key or a non-object element ends up here. A toast is shown, and both level
            // and the list stay as they were.
            e.printStackTrace();
            ToastUtil.showToast(mContext, "地址数据读取失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (level == LEVEL_COUNTY) {
                // cityArray still holds the chosen province's cities, so going back to them needs
                // no new read.
                showCities();
                return true;
            } else if (level == LEVEL_CITY) {
                showProvinces();
                return true;
            }
        }
        // At province level, and for any key other than back, the default handling runs. Since
        // setResult was never called, the caller gets RESULT_CANCELED.
        return super.onKeyDown(keyCode, event);
    }

    private void showProvinces() {
        level = LEVEL_PROVINCE;
        tb_title.setTitle("选择省份");
        showNames(provinceArray, "province_name");
    }

    private void showCities() {
        level = LEVEL_CITY;
        tb_title.setTitle("选择城市");
        showNames(cityArray, "city_name");
    }

    private void showCounties() {
        level = LEVEL_COUNTY;
        tb_title.setTitle("选择区县");
        showNames(countyArray, "county_name");
    }

    private void showNames(JSONArray array, String key) {
        names.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // optJSONObject gives null for an element that is not an object, and optString gives
            // "" for a missing key. Bad entries therefore become blank rows instead of shifting
            // the positions of the rows after them.
            names.add(item == null ? "" : item.optString(key));
        }
        adapter.notifyDataSetChanged();
        // Each level change scrolls the list back to its first row.
        lv_address.setSelection(0);
    }

    private String readRegionFile() throws IOException {
        // The finally block closes the asset even if a read fails. All bytes are collected before
        // decoding as UTF-8, so a multi-byte character split across two 4096-byte reads stays
        // whole.
        InputStream inputStream = getAssets().open(REGION_FILE);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
