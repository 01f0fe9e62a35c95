/*
 * Loads the country list once from WeatherDao, sorts it by first character and shows Chinese or
 * English names depending on the device language. The adapter, the row click and the letter bar
 * all use mList, and both handlers index it by list position, so its sorted order must be the
 * order the list shows. Tapping a row starts CityListActivity for result with that country, and
 * only a RESULT_OK coming back closes this screen.
 */
package com.lanvano.health.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.weather.WeatherDao;
import com.lanvano.health.android.entity.CountryBean2;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.view.SideBar;
import com.lanvofen.sector.s03.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The countries of the weather database, by first letter, with the letter bar. A country
 * opens CityListActivity; a city chosen there closes this screen with RESULT_OK.
 */
public class CountryListActivity extends BaseActivity {

    private static final int REQUEST_CITY = 1;
    /**
     * Read once in onCreate and used for the sort key, the shown name and the letter lookup; all
     * three must agree or a letter jumps to the wrong row.
     */
    private boolean isCh;
    private List<CountryBean2> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        initTitleBar(R.string.choose_country);
        findViewById(R.id.find_city_edt).setVisibility(View.GONE);
        // Read before sorting because the comparator depends on it.
        isCh = ContextUtil.isZh(getApplicationContext());
        mList = new WeatherDao(getApplicationContext()).getCountryList();
        // Sorting puts countries with the same first character next to each other, so the letter
        // bar's scan stops at the first row of that group.
        Collections.sort(mList, new Comparator<CountryBean2>() {
            @Override
            public int compare(CountryBean2 o1, CountryBean2 o2) {
                // String.compareTo orders by char value, so a lowercase first character sorts
                // after every uppercase one.
                return o1.getFirstChar(isCh).compareTo(o2.getFirstChar(isCh));
            }
        });
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new CommonAdapter<CountryBean2>(this, mList, R.layout.item_textview_left) {
            @Override
            public void convert(ViewHolder holder, CountryBean2 item) {
                holder.setTextView(R.id.text, isCh ? item.namech : item.nameen);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CountryListActivity.this, CityListActivity.class);
                // The bean goes whole into the intent, so CountryBean2 must be Serializable or
                // Parcelable for this putExtra to compile.
                intent.putExtra("CountryBean", mList.get(position));
                startActivityForResult(intent, REQUEST_CITY);
            }
        });
        ((SideBar) findViewById(R.id.sidrbar)).setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                for (int i = 0; i < mList.size(); i++) {
                    // The stored first character is uppercased before the comparison; a letter
                    // that no country starts with leaves the list where it is.
                    if (mList.get(i).getFirstChar(isCh).toUpperCase().charAt(0) == s.charAt(0)) {
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed city pick leaves this screen open for another choice.
        if (requestCode == REQUEST_CITY && resultCode == Activity.RESULT_OK) {
            // RESULT_OK is passed up without data, so the caller learns only that a city was
            // chosen.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
