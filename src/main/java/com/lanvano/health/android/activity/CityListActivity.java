/*
 * Shows the cities of the country passed in the "CountryBean" extra and saves the one the user
 * taps as the weather city. It first shows the list cached under KEY_CITY_LIST, then a server
 * request replaces it with the country's cities, sorted by first letter and cached again. Typing
 * in the search box lists matching cities from the local weather database instead, and clearing
 * the box brings back the cached list. A tap stores the city, fetches its weather and sends it to
 * a connected bracelet through getWeather, then returns RESULT_OK.
 */
package com.lanvano.health.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.weather.WeatherDao;
import com.lanvano.health.android.entity.CityBean;
import com.lanvano.health.android.entity.CountryBean2;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.SideBar;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.sector.s03.App;
import com.lanvofen.sector.s03.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择
 */
public class CityListActivity extends BaseActivity{
    /** The cached city list; "key_weather_city" keeps the chosen city. */
    private static final String KEY_CITY_LIST = "key_weather_city_list";
    /**
     * Set when the app runs in Chinese; it picks the name column for search and the name shown,
     * and is passed to getFirstChar for sorting.
     */
    private boolean isCh;
    private WeatherDao weatherDao;

    private EditText edtSearch;
    private ListView listView;
    private TextView tvSelected;
    private SideBar mSideBar;
    /**
     * Backing list of the adapter; every refresh clears and refills this same object rather than
     * replacing it, so the adapter keeps seeing the current cities.
     */
    private List<CityBean> mList = new ArrayList<>();
    private CountryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        initTitleBar(R.string.chooise_city);
        weatherDao=new WeatherDao(getApplicationContext());
        isCh= ContextUtil.isZh(getApplicationContext());

        edtSearch = (EditText) findViewById(R.id.find_city_edt);
        listView = (ListView) findViewById(R.id.listview);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        tvSelected = (TextView) findViewById(R.id.selected_tv);
        mAdapter = new CountryAdapter(this, mList, R.layout.item_textview_left);
        listView.setAdapter(mAdapter);

        // The extra is required here; its id, Chinese name and local code select the country for
        // the server request.
        CountryBean2 countryBean2=(CountryBean2)getIntent().getSerializableExtra("CountryBean");
        initData(countryBean2.id,countryBean2.namech,countryBean2.localCode);

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first city under the touched letter; a letter with no city gives -1
                // and the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // The name is saved under "city" and also as both names of a CountryBean2 under
              // "key_weather_city", so a reader of that entry gets the same name in either
              // language.
              CityBean cityBean= mList.get(position);
                ToastUtils.showShort(CityListActivity.this,R.string.start_sync);
                SPUtils.put(CityListActivity.this,"city",cityBean.name);
                CountryBean2 city = new CountryBean2();
                city.id = cityBean.id;
                city.namech = city.nameen = cityBean.name;
                Settings.bracelet().putObject("key_weather_city", city);
                // getWeather is static and its callback holds no reference to this activity, so
                // the request still completes after finish.
                getWeather(cityBean.id,cityBean.name);
                setResult(Activity.RESULT_OK);
                finish();

            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mList is cleared first because updateUI only appends.
                mList.clear();
                if(TextUtils.isEmpty(s)){
                    // Empty text restores the cached server list; if nothing is cached the lookup
                    // gives null and the list stays empty.
                    updateUI((List<CityBean>)Settings.bracelet().getObject(KEY_CITY_LIST));
                } else {
                    // the cities of the weather database whose name holds the text
                    List<CityBean> found = new ArrayList<>();
                    // The database column follows the language, namech when isCh and nameen
                    // otherwise, and the matching name is the one shown.
                    for (CountryBean2 c : weatherDao.getCityList(isCh ? "namech" : "nameen", s.toString())) {
                        CityBean cityBean = new CityBean();
                        cityBean.id = c.id;
                        cityBean.name = isCh ? c.namech : c.nameen;
                        found.add(cityBean);
                    }
                    updateUI(found);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on RESULT_OK from a screen started with request code 1 and closes this one as
        // well.
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            setResult(resultCode);
            finish();
        }
    }

    private void initData(int countryId,String name, final String localCode) {
        // The cached list is shown at once, whichever country it was saved for; a successful
        // response below overwrites it.
        mList.clear();
        List<CityBean> list=(List<CityBean>)Settings.bracelet().getObject(KEY_CITY_LIST);
        updateUI(list);
        NetWorkManager.getInstance().getInterNationSupportCity(countryId,name,localCode, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if(data!=null && data instanceof String){
                    JSONObject jsonObject= null;
                    try {
                        jsonObject = new JSONObject((String)data);
//            {"retCode":404,"msg":"country not found"}
                        //{"retCode":0,"msg":"success","data":{"en":[{"id":15,"pid":1,"name":"beijingshi","provinceName":"beijingshi","fname":"beijingshi","areaCode":"010","zipCode":"100000","isGat":0}]}}
                        if(jsonObject.optInt("retCode")==0){
                            List<CityBean> list=new ArrayList<>();
                            if(jsonObject.has("data")){
                                jsonObject=jsonObject.getJSONObject("data");
                                // Each key under data names a group, such as a province, whose
                                // value is an array of cities; all groups are flattened into one
                                // list. In the sample, key "en" holds one city with id 15.
                                Iterator<String> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String provinceKey = keys.next();
                                    String citiesJson=jsonObject.getString(provinceKey);
                                    JSONArray cityArray=new JSONArray(citiesJson);
                                    for(int i=0;i<cityArray.length();i++){
                                        JSONObject cityObject=cityArray.getJSONObject(i);
                                        CityBean cityBean=new CityBean();
                                        // A missing id, name or provinceName leaves that CityBean
                                        // field at its default.
                                        if(cityObject.has("id")){
                                            cityBean.id=cityObject.getInt("id");
                                        }
                                        if(cityObject.has("name")){
                                            cityBean.name=cityObject.getString("name");
                                        }
                                        if(cityObject.has("provinceName")){
                                            cityBean.provinceName=cityObject.getString("provinceName");
                                        }
                                        list.add(cityBean);
                                    }
                                }

                                // Sorting uses only the first character, and Collections.sort is
                                // stable, so cities that share a letter keep the server's order.
                                Collections.sort(list, new Comparator<CityBean>() {
                                    @Override
                                    public int compare(CityBean o1, CityBean o2) {
                                        return o1.getFirstChar(isCh).compareTo(o2.getFirstChar(isCh));
                                    }
                                });
                                // The sorted list is cached before it is shown, so the next visit
                                // and an emptied search box both start from it.
                                Settings.bracelet().putObject(KEY_CITY_LIST, list);
                                mList.clear();
                                mList.addAll(list);
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error happens before caching and before mList is touched, so the
                        // list on screen stays as it was.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });
    }

    /**
     * 更新UI
     */
    private void updateUI(List<CityBean> list) {
        //根据a-z进行排序源数据
        if (list != null) {
            // Sorts the given list in place and appends it to mList without clearing; a null list
            // is ignored.
            Collections.sort(list, new Comparator<CityBean>() {
                @Override
                public int compare(CityBean o1, CityBean o2) {
                    return o1.getFirstChar(isCh).compareTo(o2.getFirstChar(isCh));
                }
            });
            mList.addAll(list);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    class CountryAdapter extends CommonAdapter<CityBean> {

        public CountryAdapter(Context context, List<CityBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, final CityBean item) {
            helper.setTextView(R.id.text, item.name);
        }

        public int getPositionForSection(char section) {
            // Scans mList in order and returns the index of the first city whose first character,
            // upper-cased, equals the side bar letter.
            for (CityBean cityBean : mList) {
                if (cityBean.getFirstChar(isCh).toUpperCase().charAt(0) == section) {
                    return mList.indexOf(cityBean);
                }
            }
            return -1;
        }
    }
    /**
     * 获取天气
     */
    public static void getWeather(int cityId,final String cityName) {
        // The request source is the package name followed by the device IMEI.
        String source = App.getAPP().getPackageName()+ContextUtil.getIMEI(App.getAPP());
        NetWorkManager.getInstance().getWeatherByCityName(cityId,cityName,source, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                DebugLogger.e("CityListActivity",(String)data);
            if(data!=null && data instanceof String){
                //{"redCode":32020,"msg":"INVALID_SIGN"}
                try {
                    JSONObject jsonObject=new JSONObject((String)data);
                    // Success needs retCode to be present and 0; a response without it, such as
                    // the INVALID_SIGN sample, is ignored.
                    if(jsonObject.has("retCode") && jsonObject.getInt("retCode")==0){//天气请求成功
//            {"curr_pressure":950,"SKID":95369,"HIDX":0,"curr_humidity":33,"aqi":60,"currTemp":12,"area_ix":"北京市","pm25":60,"dataTime":"2018-10-10 02:02:03",
//            "content":"[{\"minTemp\":\"10\",\"maxTemp\":\"17\",\"wthType\":23,\"wth\":\"Cloudy~Overcast\",\"uvIx\":1,\"date\":\"2018-10-10\",\"nnd\":0,\"pngUrl\":\"http://uploads.heweather.com/cond/23.png\"}]","pm25Lab":"优"}
            if(jsonObject.has("data")){
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                if(jsonArray!=null && jsonArray.length()>0){
                    // Only the first entry of data is used; that entry is itself a JSON string and
                    // is parsed as an object.
                    String cityWeatherStr=jsonArray.getString(0);
                    jsonObject=new JSONObject(cityWeatherStr);
                    if(jsonObject.has("content")){
                        // pm25 and currTemp default to 0 when absent; in the sample they are 60
                        // and 12. content is a JSON string holding the daily forecasts, which Gson
                        // decodes into WeatherBean objects.
                        int pm25=jsonObject.optInt("pm25");
                        int currTemp=jsonObject.optInt("currTemp");
                        String weatherJson=jsonObject.optString("content");

                        List<WeatherBean> weatherBeans=  new Gson().fromJson(weatherJson, new TypeToken<List<WeatherBean>>() {}.getType());
                        // Weather is sent to the bracelet only when at least one WeatherBean was
                        // decoded and a bracelet is connected.
                        if (null!=weatherBeans && weatherBeans.size() > 0 && BraceletManager.getManager().getCmdSender() != null) {
                            DebugLogger.e("CityListActivity","cityName:"+cityName);
                            BraceletManager.getManager().getCmdSender().sendWeather(cityName,currTemp,pm25,weatherBeans);
                        }
                    }
                }
            }
        }
    } catch (JSONException e) {
        // A malformed response is only logged and nothing is sent.
        e.printStackTrace();
    }

}
 }
            // Failures are ignored and nothing is sent.
            @Override
            public void onFail(ServerError error) {

            }
        });
    }


}
