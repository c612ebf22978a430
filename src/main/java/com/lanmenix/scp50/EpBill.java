/*
 * Fetches deal records in pages of COUNT from the GetDealRec request and shows them as month
 * groups with child rows in a pinned-header expandable list, with pull-to-refresh and load-more at
 * the bottom. Each request code is handled in onCommunication, which builds and sends the command,
 * and then in onSucceed or onFailed. A bill success runs getData, which merges the page into
 * groupData and childData. A group click opens DealStatistics for that month. A child click stores
 * the record in dealData, year and payRecNum and starts a detail request chosen by FeeCategory;
 * its success builds the Intent for the matching detail page from those fields.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmenix.adapter.NormalExpandableListAdapter;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.interfaces.OnLoadingListener;
import com.lanmenix.util.Command;
import com.lanmenix.util.Utility;
import com.lanmenix.widget.PinnedHeaderListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

/*******************************************************************************
 * 账单页面
 * 按月分组显示交易记录，点击月份进入统计页面，点击记录进入交易详情
 * 
 * Bill page
 * Shows deal records grouped by month; a month opens the statistics page,
 * a record opens its deal detail
 ******************************************************************************/
public class EpBill extends BaseActivity implements OnCommunicationListener,
										ExpandableListView.OnGroupClickListener,
										ExpandableListView.OnChildClickListener,
										OnLoadingListener,
										PtrHandler,
										PinnedHeaderListView.OnHeaderUpdateListener{
	
	/**
	 * The adapter is built on groupData and childData, so both lists are changed in place and
	 * never replaced; childData.get(i) holds the records of the month in groupData.get(i).
	 */
	private PinnedHeaderListView listView;
	private NormalExpandableListAdapter adapter;
	private ArrayList<HashMap<String, String>> groupData;
	private ArrayList<ArrayList<HashMap<String, String>>> childData;
	
	/** 账单请求，消费详情请求，充值详情请求，补助详情请求，转账详情请求，统计页面*/
	private static final int BILL_CODE = 1,
							CONSUME_CODE = BILL_CODE + 1,
							RECHARGE_CODE = CONSUME_CODE + 1,
							SUBSIDY_CODE = RECHARGE_CODE + 1,
							TRANSFER_CODE = SUBSIDY_CODE + 1,
							STATISTICS_CODE = TRANSFER_CODE + 1;

	private Utility utility;
	/**
	 * "0" means no EP was passed in; onGroupClick also uses it to choose the account type.
	 */
	private String epID = "0";
	/**
	 * Set by onChildClick and read after the detail request succeeds: payRecNum by the command,
	 * year (a "yyyy-MM" group label) by setIntentData.
	 */
	private String payRecNum, year;
	/**
	 * One-based index of the first record of the next page, sent in the bill command and advanced
	 * by COUNT in getData.
	 */
	private int beginRec = 1;
	/**
	 * Stops onLoading from starting a second bill request while one is still running.
	 */
	private boolean isQuerying;
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * The child record last clicked, read by setIntentData once its detail request succeeds.
	 */
	private HashMap<String, String> dealData;
	
	/**
	 * beginRec advances by COUNT while the bill command asks for a literal "15", so both hold the
	 * same value.
	 */
	private final static int COUNT = 15;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_bill);

		utility = new Utility(this);
		utility.setTitleParams( getString(R.string.bill_page) );

		listView = findViewById(R.id.my_deal_list);	
		refreshLayout = findViewById(R.id.my_deal_refresh_layout);
		refreshLayout.setPtrHandler(this);
				
		setListView();
		listView.setOnLoadingListener(this::onLoading);
		
		epID = getIntent().getStringExtra("EPID");
		if(epID == null || epID.equals("")){
			//If there is no epID, epID requests 0
			epID = "0";
		}
		refreshList();
	}
	
	private void setListView(){
		/*ChildData's structure is divided into two layers
		 * First groupData's length indicates the group
		 * And each group contain several deal records
		*/
		groupData = new ArrayList<>();
		childData = new ArrayList<>();
		adapter = new NormalExpandableListAdapter(this,
				groupData, R.layout.my_deal_group_item, new String[]{ "Month" }, 
						new int[]{ R.id.my_deal_group_item_month },
				childData, R.layout.my_deal_child_item, 
						new String[]{ "Day", "Time", "Icon", "TypeName", "EPName", "Money" },
						new int[]{ R.id.my_deal_child_item_day, R.id.my_deal_child_item_time,
								R.id.my_deal_child_item_icon, R.id.my_deal_child_item_type,
								R.id.my_deal_child_item_ep, R.id.my_deal_child_item_money });
		
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(this);
		listView.setOnChildClickListener(this);
		listView.setOnHeaderUpdateListener(this);
		// Kept hidden until getData has shown a page, so the pinned header never shows an empty
		// label.
		listView.setHeaderVisibility(false);
	}
	
	/**
	 * Restarts paging at record 1 and clears both lists, notifying the adapter so old rows vanish
	 * before the new first page arrives.
	 */
	private void refreshList(){
		beginRec = 1;
		groupData.clear();
		childData.clear();
		adapter.notifyDataSetChanged();

		listView.showFooterView();
		utility.startThread(this, BILL_CODE);
	}
	
	private void getData(){
		/* If it is the first to get data, then need to clear the data*/
		if(refreshLayout.isRefreshing()){
			groupData.clear();
			childData.clear();
		}
		
		/*Get deal data and time to divide */
		ArrayList<HashMap<String, String>> rawData = new ArrayList<>();
		ArrayList<ArrayList<HashMap<String, String>>> divideData = new ArrayList<>();
		
		// The same response is read in two shapes that match by index: one row per month and, for
		// each month, a table of its records.
		utility.getRows("GetDealRec", rawData);
		utility.getRowTables("GetDealRec", divideData);
		
		// An empty page changes no data, but the footer is still finished and beginRec still
		// advances.
		if(rawData.size() != 0 && divideData.size() != 0){
			/*Append iconID data, need to show different picture for different deals(expense or income) */
			addIconToChild(rawData, divideData);
			
			update(rawData, divideData);
			adapter.notifyDataSetChanged();
			
			/*Expand all groups*/
			for(int i = 0;i < groupData.size();i++){
				listView.expandGroup(i);
			}
		}
		listView.loadFinish();
		listView.setHeaderVisibility(true);

		// Pages run 1, 16, 31 and so on; onLoading compares this value with AllRecSum.
		beginRec += COUNT;
	}
	
	/*Update group data*/
	private boolean updateGroup(ArrayList<HashMap<String, String>> divideData){
		int start = 0;
		if(isContain(divideData)){
			start = 1;
		}
		for(int i = start;i < divideData.size();i++){
			groupData.add(divideData.get(i));
		}

		return start == 1;
	}
	
	/**
	 * Both labels are already "yyyy-MM", because addIconToChild reformats each page before update
	 * adds it, so the comparison is exact.
	 */
	private boolean isContain(ArrayList<HashMap<String, String>> divideData){
		if(groupData.size() == 0 || divideData.size() == 0)
			return false;
		
		if(groupData.get(groupData.size()-1).get("Month").equals(divideData.get(0).get("Month")))
			return true;
		
		return false;
	}
	
	/*Update group and child data*/
	private void update(ArrayList<HashMap<String, String>> rawData,
						ArrayList<ArrayList<HashMap<String, String>>> divideData){

		boolean isContain = updateGroup(rawData);
		for(int i = 0;i < divideData.size();i++){
			if(i == 0 && isContain){
				// Case where the page boundary split a month: its first record table joins the
				// last existing group.
				childData.get(childData.size()-1).addAll(divideData.get(0));
			}else{
				childData.add(divideData.get(i));
			}
		}
	}
	
	/**
	 * firstRow holds the month rows and rawData the record tables; rawData needs at least as many
	 * tables as firstRow has rows. Each Month needs at least six characters: a "YYYYMM" value
	 * becomes "YYYY-MM".
	 */
	private void addIconToChild(ArrayList<HashMap<String, String>> firstRow, 
								ArrayList<ArrayList<HashMap<String, String>>> rawData){
		for(int i = 0;i < firstRow.size();i++){
			ArrayList<HashMap<String, String>> children = rawData.get(i);
			String month = firstRow.get(i).get("Month");
			firstRow.get(i).put("Month", month.substring(0, 4) + "-" + month.substring(4, 6));

			for(int j = 0;j < children.size();j++){
				HashMap<String, String> child = children.get(j);
				/*Drawable resource ids*/
				if(child.get("Money").startsWith("-")){
					child.put("Icon", "" + R.drawable.pay_small);
				}else{
					child.put("Icon", "" + R.drawable.collect_money);
				}
			}
		}
	}

	@Override
	public boolean onCommunication(int id) {
		boolean isSuccess = false;
		String cmd;
		switch (id) {
		case BILL_CODE:
			isQuerying = true;
			// Asks for 15 records starting at beginRec for the current account and epID.
			cmd = Command.getDealRec(DataAccess.getAccNum(), "0", epID, "0", "-1", 
					"" + beginRec, "15");
			isSuccess = utility.request("GetDealRec", cmd);
			break;

		case TRANSFER_CODE:
			// All four detail requests send the same payRecNum; their request names are the ones
			// the set*Data methods later read fields from.
			cmd = Command.getDealDetailCommand(payRecNum);
			isSuccess = utility.request("GetTransferDetail", cmd);
			break;
			
		case SUBSIDY_CODE:
			cmd = Command.getDealDetailCommand(payRecNum);
			isSuccess = utility.request("GetSubsidyDetail", cmd);
			break;
		
		case RECHARGE_CODE:
			cmd = Command.getDealDetailCommand(payRecNum);
			isSuccess = utility.request("GetRechargeDetail", cmd);
			break;

		case CONSUME_CODE:
			cmd = Command.getDealDetailCommand(payRecNum);
			isSuccess = utility.request("GetConsumptionDetail", cmd);
			break;
		}
		return isSuccess;
	}
	
	@Override
	public void onSucceed(int id) {
		// The bill request has no progress dialog; refreshComplete ends the pull animation, and
		// isQuerying is cleared only after the page has been merged.
		if(id == BILL_CODE){
			getData();
			refreshLayout.refreshComplete();
			isQuerying = false;
		}else{
			goToDetailPage(id);
		}
	}
	
	@Override
	public void onFailed(int id) {
		utility.dismissProgressDialog();

		if(id == BILL_CODE){
			refreshLayout.refreshComplete();
			// A failed page shows the message in the list footer instead of a dialog.
			listView.loadError( utility.getMsg() );
			isQuerying = false;
		}else{
			utility.showErrorMsg();
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
		
		Intent intent = new Intent(EpBill.this, DealStatistics.class);
		intent.putExtra("EPID", epID);
		intent.putExtra("Month", groupData.get(groupPosition).get("Month"));
		// With no EP the user's own account is sent with AccType "1"; otherwise epID is sent as
		// the account with AccType "2".
		if (epID.equals("0")) {
			intent.putExtra("CardAccNum", DataAccess.getAccNum());
			intent.putExtra("AccType", "1");
		} else {
			intent.putExtra("CardAccNum", epID);
			intent.putExtra("AccType", "2");
		}
		intent.putExtra("Month", groupData.get(groupPosition).get("Month"));
		startActivityForResult(intent, STATISTICS_CODE);
		// Returning true consumes the click, so the group is not collapsed or expanded by it.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {

		// These fields must be set here because the detail request runs later and the detail page
		// is built from them in goToDetailPage.
		dealData = childData.get(groupPosition).get(childPosition);
		String feeCategory = dealData.get("FeeCategory");
		year = groupData.get(groupPosition).get("Month");
		payRecNum = dealData.get("PayRecNum");
		
		/*According to the different deal type, start different request */
		queryDealDetail(feeCategory);
		return true;
	}
	
	private void setIntentData(Intent intent){
		String day = dealData.get("Day");
		// Drops every occurrence of Day's last character, so a Day of "12d" becomes "12" and joins
		// the month label as "yyyy-MM-12".
		String dateTime = year + "-" + day.replace("" + day.charAt(day.length() - 1), "");
		intent.putExtra("Time", dateTime + " " + dealData.get("Time"));
		intent.putExtra("Money", dealData.get("Money"));
		intent.putExtra("TypeName", dealData.get("TypeName"));
		intent.putExtra("EPName", dealData.get("EPName"));
	}
	
	private void goToDetailPage(int id){
		Intent intent = new Intent();
		// Time, money, type and EP name are common to all four pages; each case then adds the
		// fields its page needs from its own detail response.
		setIntentData(intent);
		
		switch(id){
		case CONSUME_CODE:			
			intent.setClass(this, ConsumeDetail.class);
			setConsumeData(intent);
			startActivity(intent);
			break;
			
		case RECHARGE_CODE:
			intent.setClass(this, RechargeDetail.class);
			setRechargeData(intent);
			startActivity(intent);
			break;
			
		case SUBSIDY_CODE:
			intent.setClass(this, SubsidyDetail.class);
			setSubsidyData(intent);
			startActivity(intent);
			break;
			
		case TRANSFER_CODE:
			intent.setClass(this, TransferDetail.class);
			setTransferData(intent);
			startActivity(intent);
			break;
		}
	}
	
	private void setConsumeData(Intent intent){
		// Fields are read from the stored GetConsumptionDetail response, which must be the one
		// fetched for the record just clicked.
		String walletName = utility.getBasicField("GetConsumptionDetail", "WalletName");
		String walletMoney = utility.getBasicField("GetConsumptionDetail", "WalletMoney");
		String deviceName = utility.getBasicField("GetConsumptionDetail", "DeviceName");
		String businessName = utility.getBasicField("GetConsumptionDetail", "BusinessName");
		
		intent.putExtra("WalletName", walletName);
		intent.putExtra("WalletMoney", walletMoney);
		intent.putExtra("DeviceName", deviceName);
		intent.putExtra("BusinessName", businessName);
	}
	
	private void setTransferData(Intent intent){
		String walletName = utility.getBasicField("GetTransferDetail", "WalletName");
		String walletMoney = utility.getBasicField("GetTransferDetail", "WalletMoney");
		String accName = utility.getBasicField("GetTransferDetail", "AccName");
		
		intent.putExtra("WalletName", walletName);
		intent.putExtra("WalletMoney", walletMoney);
		intent.putExtra("AccName", accName);
	}
	
	private void setSubsidyData(Intent intent){
		String walletName = utility.getBasicField("GetSubsidyDetail", "WalletName");
		String walletMoney = utility.getBasicField("GetSubsidyDetail", "WalletMoney");
		String batchNum = utility.getBasicField("GetSubsidyDetail", "BatchNum");
		String status = utility.getBasicField("GetSubsidyDetail", "Status");

		intent.putExtra("WalletName", walletName);
		intent.putExtra("WalletMoney", walletMoney);
		intent.putExtra("BatchNum", batchNum);
		intent.putExtra("Status", status);
	}
	
	private void setRechargeData(Intent intent){
		String walletName = utility.getBasicField("GetRechargeDetail", "WalletName");
		String walletMoney = utility.getBasicField("GetRechargeDetail", "WalletMoney");
		String bankName = utility.getBasicField("GetRechargeDetail", "BankName");
		String bankCardNum = utility.getBasicField("GetRechargeDetail", "BankCardNum");
		String transInterfaceType = utility.getBasicField("GetRechargeDetail", "TransInterfaceType");
		
		intent.putExtra("WalletName", walletName);
		intent.putExtra("WalletMoney", walletMoney);
		intent.putExtra("BankName", bankName);
		intent.putExtra("BankCardNum", bankCardNum);
		intent.putExtra("TransInterfaceType", transInterfaceType);
	}
	
	private void queryDealDetail(String feeCategory){
		int category = -1;
		// FeeCategory "1" to "4" maps to consumption, recharge, subsidy and transfer; any other
		// value starts no request, so the click has no visible effect.
		switch (feeCategory) {
		case "1":
			category = 0;
			break;
		case "2":
			category = 1;
			break;
		case "3":
			category = 2;
			break;
		case "4":
			category = 3;
			break;
		}
		switch (category) {
			case 0:
				utility.startThread(this, CONSUME_CODE);
				break;
			case 1:
				utility.startThread(this, RECHARGE_CODE);
				break;
			case 2:
				utility.startThread(this, SUBSIDY_CODE);
				break;
			case 3:
				utility.startThread(this, TRANSFER_CODE);
				break;
		}
	}

	@Override
	public void onLoading() {
		/*Check if it is querying deal, if in querying need to return*/
		if(isQuerying)
			return;

		/*Check whether there is more data, compare the next record index with all the data count*/
		if(Integer.parseInt(utility.getBasicField("GetDealRec", "AllRecSum") ) < beginRec){
			listView.loadFinish();
			return;
		}

		isQuerying = true;
		utility.startThread(this, BILL_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A returning page that sets no result data leaves the list as it is; any result data
		// reloads it from the first page.
		if(data == null)	return;
		
		listView.setHeaderVisibility(false);
		refreshList();
	}
	
	@Override
	public View getPinnedHeader() {
		// The root is passed only to get layout params and is not attached (false), then the
		// params are set to full width explicitly.
		View headerView = LayoutInflater.from(this).inflate(R.layout.my_deal_group_item,
				(ViewGroup) getWindow().getDecorView().getRootView(), false);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;
	}
	
	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {

		// The header can be asked for a label before any page has arrived, when there is no group
		// to read.
		if(groupData == null || groupData.size() == 0)
			return;
		
		TextView month = (TextView)headerView.findViewById(R.id.my_deal_group_item_month);
		month.setText(groupData.get(firstVisibleGroupPos).get("Month"));
	}
	
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh starts only when the list content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}
	
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// getData also clears the lists while refreshing, so a page that arrives during the pull
		// cannot be appended to stale data.
		refreshList();
	}
	
}
