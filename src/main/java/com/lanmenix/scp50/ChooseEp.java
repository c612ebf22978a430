/*
 * Lets the user pick an EP entry from the rows of the GetSysParams result and returns its EPID and
 * EPName to the caller with RESULT_OK. onCreate sorts the rows by the pinyin initials of their
 * names and builds indexedEps, a flat list that mixes section headers (Type 1) with entries (Type
 * 2). A RecyclerView shows that list, an A to Z plus "#" index bar scrolls to a header, and the
 * search box filters Type 2 entries on a background thread into an overlay list. A pick from the
 * main list (onPair) or from the search results ends in finishWithEp.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import app.adapter.ChooseEpAdapter;
import app.adapter.DividerDecoration;
import app.pay.PairListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChooseEp extends BaseActivity implements PairListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Built once in onCreate; the index bar scan and the search both read it.
     */
    private ArrayList<HashMap<String, String>> indexedEps;
    /**
     * This list backs searchAdapter and is changed only on the UI thread inside searchEps.
     */
    private ArrayList<HashMap<String, String>> searchResults;
    /**
     * Holds 27 rows, A to Z then "#", and row positions match the index bar's click positions.
     */
    private ArrayList<HashMap<String, String>> indexValues;
    private ListView searchResultList;
    private LinearLayoutManager manager;
    private SimpleAdapter searchAdapter;

    private void finishWithEp(String id, String name) {
        AppHelper.ignore("choose epId = " + id + ", epName = " + name);
        Intent intent = new Intent();
        intent.putExtra("EPID", id);
        intent.putExtra("EPName", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each character above 128 is replaced by the first letter of its first pinyin reading in
     * uppercase without tone; other characters, and ones with no reading, are kept. For example,
     * "北京Ab1" gives "BJAb1". If the format exception is thrown, that character is dropped.
     */
    public static String toPinyinUpper(String chinese) {
        char[] c = chinese.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String[] readings;
        StringBuilder initials = new StringBuilder();
        for (char value : c) {
            // 非ASCII字符转为拼音首字母
            if (value > 128) {
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(value, format);
                    if (readings != null) {
                        initials.append(readings[0].charAt(0));
                    } else {
                        initials.append(value);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                initials.append(value);
            }
        }
        return initials.toString();
    }

    private void groupByInitial(ArrayList<HashMap<String, String>> result) {
        // Sorts by the whole initials string, ignoring case; a pair where either name is missing
        // compares as equal.
        Collections.sort(result, (o1, o2) -> {
            String name1 = o1.get("EPName");
            String name2 = o2.get("EPName");
            if (name1 == null || name2 == null) {
                return 0;
            }
            return toPinyinUpper(name1).compareToIgnoreCase(toPinyinUpper(name2));
        });

        ArrayList<HashMap<String, String>> other = new ArrayList<>();

        // 当前分组的首字母
        char currentIndex = 'A';
        for (int i = 0; i < result.size(); ++i) {
            HashMap<String, String> item = result.get(i);
            String status = item.get("Status");
            // Entries with Status "0" are left out of the list, and so out of search too, because
            // search reads indexedEps.
            if (status != null && status.equals("0")) continue;
            item.put("Type", 2 + "");

            String name = item.get("EPName");
            if (name == null) continue;
            char currentStart = toPinyinUpper(name).charAt(0);
            // Initials that are not ASCII letters go to the "#" group, for example a name starting
            // with "1"; lowercase initials are shifted by 32, so 'b' (98) becomes 'B' (66).
            if (currentStart < 'A' || (currentStart > 'Z' && currentStart < 'a') || currentStart > 'z') {
                other.add(item);
            } else {
                currentStart = currentStart >= 'a' ? (char) (currentStart - 32) : currentStart;
                // 当前没有，或者当前字符不是之前创建节点的最后一个
                if (indexedEps.size() == 0 || currentStart > currentIndex) {
                    currentIndex = currentStart;
                    HashMap<String, String> section = new HashMap<>();
                    section.put("EPName", currentIndex + "");
                    section.put("Type", 1 + "");
                    indexedEps.add(section);
                }
                indexedEps.add(item);
            }
        }

        // The "#" header and its entries go after all letters, matching the index bar's last row.
        if (other.size() != 0) {
            HashMap<String, String> otherSection = new HashMap<>();
            otherSection.put("EPName", "#");
            otherSection.put("Type", 1 + "");
            indexedEps.add(otherSection);
            indexedEps.addAll(other);
        }
    }

    private void setupIndexBar(ListView indexBar) {
        indexValues = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            HashMap<String, String> indexItem = new HashMap<>();
            indexItem.put("Value", (char) ('A' + i) + "");
            indexValues.add(indexItem);
        }
        HashMap<String, String> indexItem = new HashMap<>();
        indexItem.put("Value", "#");
        indexValues.add(indexItem);

        SimpleAdapter adapter = new SimpleAdapter(this, indexValues, R.layout.choose_ep_indexes,
                new String[]{"Value"}, new int[]{R.id.choose_ep_index});
        indexBar.setAdapter(adapter);
        indexBar.setOnItemClickListener(this);
    }

    private void searchAsync(Editable s) {
        String text = s.toString();
        searchEps(text);
    }

    private void showSearchResults() {
        // An empty result hides the overlay, so the full list shows again.
        if (searchResults.size() > 0) {
            searchResultList.setVisibility(View.VISIBLE);
        } else {
            searchResultList.setVisibility(View.GONE);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Matches are a plain case-sensitive substring test on the name, not on pinyin, and headers
     * are skipped by their Type. This runs off the UI thread, so the adapter's list is replaced
     * inside runOnUiThread.
     */
    private void searchEps(String searchStr) {

        ArrayList<HashMap<String, String>> found = new ArrayList<>();
        for (HashMap<String, String> item : indexedEps) {
            String typeStr = item.get("Type");
            if (typeStr == null || Integer.parseInt(typeStr) != 2) {
                continue;
            }
            String name = item.get("EPName");
            // 不包含查询字符串，不显示
            if (name != null && name.contains(searchStr)) {
                found.add(item);
            }
        }
        runOnUiThread(() -> {
            searchResults.clear();
            searchResults.addAll(found);
            showSearchResults();
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        String searchStr = s.toString();
        // Empty text only hides the overlay; any other change starts a new search thread.
        if (searchStr.equals("")) {
            searchResultList.setVisibility(View.GONE);
            return;
        }
        new Thread(() -> searchAsync(s)).start();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_ep);
        AppHelper api = new AppHelper(this);
        setTitleText("选择单位");
        RecyclerView epView = findViewById(R.id.choose_ep_list);
        ListView indexBar = findViewById(R.id.choose_ep_indexes);
        searchResultList = findViewById(R.id.choose_ep_search_result_list);
        EditText search = findViewById(R.id.choose_ep_search);

        searchResults = new ArrayList<>();
        searchAdapter = new SimpleAdapter(this, searchResults, R.layout.search_result_item, new String[]{"EPName"}, new int[]{R.id.search_result_item_name});
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(new SearchResultClickListener());
        search.addTextChangedListener(this);


        setupIndexBar(indexBar);

        // groupByInitial appends into this list, so it must be created before that call.
        indexedEps = new ArrayList<>();

        // 请求数据
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        api.fillRequestResult("GetSysParams", result);

        // 分组到indexed
        groupByInitial(result);

        // 数据显示
        ChooseEpAdapter adapter = new ChooseEpAdapter(this, indexedEps, this);
        manager = new LinearLayoutManager(this);
        epView.setLayoutManager(manager);
        epView.setAdapter(adapter);
        epView.addItemDecoration(new DividerDecoration(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scans for the first entry whose name equals the tapped letter, and scrolls only if it is
        // a section header, with offset 0 putting it at the top; a letter with no entries leaves
        // the list where it is.
        String indexChoice = indexValues.get(position).get("Value");
        int selectPosition = -1;
        int type = 0;

        for (int i = 0; i < indexedEps.size(); i++) {
            HashMap<String, String> item = indexedEps.get(i);
            if (Objects.equals(item.get("EPName"), indexChoice)) {
                String thisType = item.get("Type");
                type = thisType != null ? Integer.parseInt(thisType) : 0;
                selectPosition = i;
                break;
            }
        }

        // 如果存在
        if (selectPosition != -1 && type == 1) {
            manager.scrollToPositionWithOffset(selectPosition, 0);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private class SearchResultClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions refer to searchResults, the list the overlay adapter shows.
            HashMap<String, String> result = searchResults.get(position);
            String epId = result.get("EPID");
            String epName = result.get("EPName");

            finishWithEp(epId, epName);
        }
    }


    @Override
    public void onPair(String id, String name) {
        // Called when an entry in the main list is picked; it returns the same result as a search
        // pick.
        finishWithEp(id, name);
    }
}
