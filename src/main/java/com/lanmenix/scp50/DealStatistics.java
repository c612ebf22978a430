/*
 * Shows a monthly bill for one EPID. onCreate parses the month from the intent, binds an adapter
 * to the list fields and starts a background job through Utility. onCommunication sends GetDealSum
 * and, if that succeeds, CensusCtWallet, whose rows fill countWalletData. onSucceed flattens the
 * deal sum rows and their detail tables into listData, tagging each row with a Type code for the
 * adapter, then appends the wallet section and refreshes the adapter. The lists are filled in
 * place because the adapter holds references to them.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.adapter.DealStatisticsAdapter;
import com.lanmenix.adapter.DealStatisticsDecoration;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.Command;
import com.lanmenix.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class DealStatistics extends BaseActivity implements OnCommunicationListener {

    private String epID;
    private String month;

    /**
     * Each row carries a Type: 2 for a category header, 0 for the first consumption entry, 1 for a
     * recharge entry, 3 for any other entry, and 4 for a wallet entry.
     */
    private ArrayList<HashMap<String, String>> listData;
    private ArrayList<HashMap<String, String>> consumeData;
    private ArrayList<HashMap<String, String>> countWalletData;

    private DealStatisticsAdapter adapter;

    private Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_statistics);

        utility = new Utility(this);
        utility.setTitleParams(getString(R.string.month_bill));

        TextView monthView = findViewById(R.id.deal_statistics_month);
        TextView yearView = findViewById(R.id.deal_statistics_year);
        RecyclerView listView = findViewById(R.id.deal_statistics_list);

        Intent intent = getIntent();
        epID = intent.getStringExtra("EPID");
        String showMonth = intent.getStringExtra("Month");

        // For a value shaped like yyyy-MM, characters 2 to 3 give the two-digit year and
        // characters 5 to 6 give the month. The month field becomes YYMM, and the year label is
        // rebuilt with a 20 prefix.
        String year = showMonth.substring(2, 4);
        String smonth = showMonth.substring(5, 7);
        month = year + smonth;
        monthView.setText(smonth);
        yearView.append("20" + year);

        listData = new ArrayList<>();
        consumeData = new ArrayList<>();
        countWalletData = new ArrayList<>();
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        // The adapter keeps these list objects, so later code must fill them and must not reassign
        // them.
        adapter = new DealStatisticsAdapter(this, consumeData, listData);
        listView.setLayoutManager(manager);
        listView.addItemDecoration(new DealStatisticsDecoration(this));
        listView.setAdapter(adapter);

        // onCommunication, then onSucceed or onFailed, are driven from this call.
        utility.startThread(this);
    }

    @Override
    public boolean onCommunication(int i) {
        // Returns true once GetDealSum succeeds, even if CensusCtWallet fails. In that case
        // countWalletData stays empty and the wallet section is left out.
        String command = Command.getDealSumCommand(DataAccess.getAccNum(), month, epID);
        if (utility.request("GetDealSum", command)) {
            String countWalletCmd = Command.censusCtWalletCommand(DataAccess.getAccNum(), month, epID);
            if (utility.request("CensusCtWallet", countWalletCmd)) {
                utility.getMultiterm("CensusCtWallet", countWalletData);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSucceed(int i) {
        ArrayList<HashMap<String, String>> values = new ArrayList<>();
        ArrayList<ArrayList<HashMap<String, String>>> tables = new ArrayList<>();

        utility.getRows("GetDealSum", values);
        utility.getRowTables("GetDealSum", tables);

        // values and tables run in parallel: row j's detail entries are tables.get(j).
        for (int j = 0; j < values.size(); j++) {
            HashMap<String, String> map = new HashMap<>(values.get(j));
            map.put("Type", "2");
            listData.add(map);
            String categoryID = map.get("CategoryID");
            if (categoryID.equals("1")) {
                // The unmodified consumption entries are also collected in consumeData, which the
                // adapter receives separately.
                consumeData.addAll(tables.get(j));
            }
            // Only the first entry of a category 1 table gets Type 0; later entries fail both
            // tests and get Type 3.
            boolean isFirstItem = false;
            for (int k = 0; k < tables.get(j).size(); k++) {
                // Copied so that the Type and Icon keys added below do not reach the maps shared
                // with consumeData.
                HashMap<String, String> table = new HashMap<>(tables.get(j).get(k));
                if (categoryID.equals("1") && !isFirstItem) {
                    table.put("Type", "0");
                    isFirstItem = true;
                } else if (categoryID.equals("2")) {
                    addRechargeIcon(table);
                    table.put("Type", "1");
                } else {
                    table.put("Type", "3");
                }
                listData.add(table);
            }
        }

        if (countWalletData.size() != 0) {
            HashMap<String, String> countWalletTitleMap = new HashMap<>();
            // A synthetic header row with CategoryID 5 heads the wallet section.
            countWalletTitleMap.put("CategoryID", "5");
            countWalletTitleMap.put("Type", "2");
            listData.add(countWalletTitleMap);

            for (HashMap<String, String> map : countWalletData) {
                // These maps are tagged in place rather than copied.
                map.put("Type", "4");
                listData.add(map);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(int i) {
        utility.showErrorMsg();
    }

    /**
     * Icons are stored as resource ids in string form. An empty BankName selects the collect_money
     * icon when TypeNum is 36 and wallet_manager otherwise; any other bank name goes through
     * addBankIcon.
     */
    private void addRechargeIcon(HashMap<String, String> table) {
        String bankName = table.get("BankName");
        if (bankName.equals("")) {
            if (table.get("TypeNum").equals("36")) {
                table.put("Icon", "" + R.drawable.collect_money);
            } else {
                table.put("Icon", "" + R.drawable.wallet_manager);
            }
        } else {
            addBankIcon(table);
        }
    }

    /**
     * When CategoryID is present, getBankIcon picks the icon and TypeName is left alone. Otherwise
     * substring matches on the bank name choose one of four bank icons, falling back to the
     * generic card icon, and the bank name also becomes TypeName.
     */
    private void addBankIcon(HashMap<String, String> table) {
        String categoryID = table.get("CategoryID");
        String bankName = table.get("BankName");
        if (categoryID != null) {
            int icon = getBankIcon(categoryID, bankName);
            table.put("Icon", icon + "");
            return;
        }
        if (bankName.contains("中国银行")) {
            table.put("Icon", "" + R.drawable.boc_icon);
        } else if (bankName.contains("工商")) {
            table.put("Icon", "" + R.drawable.icbc_icon);
        } else if (bankName.contains("建设")) {
            table.put("Icon", "" + R.drawable.cbc_icon);
        } else if (bankName.contains("邮政")) {
            table.put("Icon", "" + R.drawable.psbc_icon);
        } else {
            table.put("Icon", "" + R.drawable.bank_card);
        }
        table.put("TypeName", bankName);
    }

    /**
     * Unlisted codes return 0, which callers store as the string "0".
     */
    private int getBankIcon(String categoryID, String bankName) {
        switch (categoryID) {
            case "1":
                return R.drawable.boc_icon;
            case "8":
                // category 8 only uses this icon for the Gansu bank
                if (bankName.contains("甘肃")) {
                    return R.drawable.bocom_icon;
                }
                return 0;
            case "5":
                return R.drawable.bocom_icon;
            case "3":
                return R.drawable.cbc_icon;
            case "2":
                return R.drawable.icbc_icon;
            case "4":
                return R.drawable.abc_icon;
            case "6":
                return R.drawable.psbc_icon;
        }
        return 0;
    }
}
