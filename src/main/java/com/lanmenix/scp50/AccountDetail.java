/*
 * Shows one account's details in three tables: personal, contact and ID. In onCreate, the keys
 * array and the API name and account number (taken from the intent or from defaults) are set
 * before the three fill methods run, because the build methods rely on them. Each build method
 * turns helper.getResultField values into a list of two-key maps, one map per row, with keys[0]
 * for the label and keys[1] for the value. The fill method for each table then turns every map
 * into a two-cell TableRow and puts a divider between rows, but not after the last one.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountDetail extends BaseActivity{

	private TableLayout perArea, contactArea, idArea;

	private String accNum;

	private String[] keys;

	private AppHelper helper;

	private String apiName;

	/**
	 * Adds a row of two stretched divider images, one under each column, indented 25dp from the
	 * left so it lines up with the cell padding.
	 */
	private void addDivider(TableLayout table){
		TableRow divider = new TableRow(this);
		int left = AppHelper.dpToPx(this, 25);
		divider.setPadding(left, 0, 0, 0);
		for(int i = 0; i < 2; i++){
			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.split_horizontal);
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			image.setLayoutParams(params);
			image.setScaleType(ScaleType.FIT_XY);
			divider.addView(image);
		}
		table.addView(divider);
	}

	/**
	 * Index 0 makes a label cell: darker, 15sp, aligned to the start. Any other index makes a
	 * value cell: lighter, 14sp, aligned to the end. Every cell gets 25dp horizontal and 10dp
	 * vertical padding.
	 */
	private TextView createCell(int index){
		TextView cell = new TextView(this);
		int horizontal = AppHelper.dpToPx(this, 25);
		int vertical = AppHelper.dpToPx(this, 10);
		cell.setPadding(horizontal, vertical, horizontal, vertical);
		if(index == 0){
			cell.setTextColor(Color.rgb(51, 51, 51));
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			cell.setGravity(Gravity.START);
		}else{
			cell.setTextColor(Color.rgb(102, 102, 102));
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			cell.setGravity(Gravity.END);
		}
		return cell;
	}

	private ArrayList<HashMap<String, String>> buildContactData(){
		ArrayList<HashMap<String, String>> contact = new ArrayList<>();

		HashMap<String, String> phone = new HashMap<>();
		phone.put(keys[0], getString(R.string.phone));
		phone.put(keys[1], helper.getResultField(apiName, "Phone"));
		contact.add(phone);

		HashMap<String, String> email = new HashMap<>();
		email.put(keys[0], getString(R.string.email));
		email.put(keys[1], helper.getResultField(apiName, "Email"));
		contact.add(email);

		HashMap<String, String> qq = new HashMap<>();
		// This label is a literal, not a string resource, unlike the other labels.
		qq.put(keys[0], "QQ");
		qq.put(keys[1], helper.getResultField(apiName, "QQ"));
		contact.add(qq);

		return contact;
	}

	private ArrayList<HashMap<String, String>> buildIdData(){
		ArrayList<HashMap<String, String>> id = new ArrayList<>();

		HashMap<String, String> type = new HashMap<>();
		type.put(keys[0], getString(R.string.id_type));
		type.put(keys[1], helper.getResultField(apiName, "IDType"));
		id.add(type);

		HashMap<String, String> num = new HashMap<>();
		num.put(keys[0], getString(R.string.id_num));
		String idNum = helper.getResultField(apiName, "IDNo");
		// Masks the ID number. A length of 4 to 6 keeps the first 3 characters and adds 8
		// asterisks, so "12345" becomes "123********". A longer value keeps the first 3 and last 3
		// with 11 asterisks between, so "110101199001011234" becomes "110***********234". A null
		// value or one of 3 characters or fewer is shown unchanged.
		if(idNum != null && idNum.length() > 3 && idNum.length() <= 6){
			idNum = idNum.substring(0, 3) + "********";
		}else if(idNum != null && idNum.length() > 6){
			idNum = idNum.substring(0, 3) + "***********" + idNum.substring(idNum.length() - 3);
		}
		num.put(keys[1], idNum);
		id.add(num);

		return id;
	}

	/**
	 * Values are typed as Object because row 0 holds a Bitmap and every other row holds a String.
	 * fillPersonalArea depends on the avatar staying at index 0.
	 */
	private ArrayList<HashMap<String, Object>> buildPersonalData(){
		ArrayList<HashMap<String, Object>> personal = new ArrayList<>();

		HashMap<String, Object> photo = new HashMap<>();
		photo.put(keys[0], getString(R.string.avatar));
		Bitmap bitmap = null;
		String photoStr = DataAccess.getUserPhoto(accNum);
		// The default avatar drawable is used both when no stored photo exists and when the Base64
		// string decodes to null.
		if(photoStr != null){
			bitmap = BitmapUtil.decodeBase64Bitmap(photoStr);
		}
		if(bitmap==null){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_photo);
		}
		photo.put(keys[1], bitmap);
		personal.add(photo);

		HashMap<String, Object> name = new HashMap<>();
		name.put(keys[0], getString(R.string.name));
		String accName = helper.getResultField(apiName, "AccName");
		name.put(keys[1], accName);
		personal.add(name);

		HashMap<String, Object> department = new HashMap<>();
		department.put(keys[0], getString(R.string.department));
		String accDep = helper.getResultField(apiName, "AccDepName");
		department.put(keys[1], accDep);
		personal.add(department);

		HashMap<String, Object> sex = new HashMap<>();
		sex.put(keys[0], getString(R.string.sex));
		sex.put(keys[1], helper.getResultField(apiName, "Sex"));
		personal.add(sex);

		HashMap<String, Object> personID = new HashMap<>();
		personID.put(keys[0], getString(R.string.person_id));
		personID.put(keys[1], helper.getResultField(apiName, "PersonID"));
		personal.add(personID);

		HashMap<String, Object> personType = new HashMap<>();
		personType.put(keys[0], getString(R.string.person_type));
		personType.put(keys[1], helper.getResultField(apiName, "AccType"));
		personal.add(personType);

		HashMap<String, Object> openDate = new HashMap<>();
		openDate.put(keys[0], getString(R.string.open_date));
		openDate.put(keys[1], helper.getResultField(apiName, "OpenDate"));
		personal.add(openDate);

		HashMap<String, Object> expiryDate = new HashMap<>();
		expiryDate.put(keys[0], getString(R.string.expiry_date));
		expiryDate.put(keys[1], helper.getResultField(apiName, "DisableDate"));
		personal.add(expiryDate);

		return personal;
	}

	private void fillContactArea(){
		ArrayList<HashMap<String, String>> contact = buildContactData();
		for(int i = 0; i < contact.size(); i++){
			TableRow row = new TableRow(this);

			for(int j = 0; j < 2; j++){
				TextView text = createCell(j);
				// keys[j] picks the label for column 0 and the value for column 1 from the same
				// row map.
				text.setText(contact.get(i).get(keys[j]));
				row.addView(text);
			}

			contactArea.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			if(i != contact.size() - 1){
				addDivider(contactArea);
			}
		}
	}

	private void fillIdArea(){
		ArrayList<HashMap<String, String>> id = buildIdData();
		for(int i = 0; i < id.size(); i++){
			TableRow row = new TableRow(this);

			for(int j = 0; j < 2; j++){
				TextView text = createCell(j);
				text.setText(id.get(i).get(keys[j]));
				row.addView(text);
			}

			idArea.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			if(i != id.size() - 1){
				addDivider(idArea);
			}
		}
	}

	private void fillPersonalArea(){
		ArrayList<HashMap<String, Object>> per = buildPersonalData();
		for(int i = 0; i < per.size(); i++){
			TableRow row = new TableRow(this);

			for(int j = 0; j < 2; j++){
				if(j == 0){
					TextView text = createCell(j);
					text.setText((String) per.get(i).get(keys[j]));
					row.addView(text);
				}else{
					// Only the first row puts an ImageView in the value column. It uses
					// MATCH_PARENT, end and centre-vertical gravity and FIT_END, so the avatar
					// sits at the right edge.
					if(i == 0){
						ImageView image = new ImageView(this);
						image.setPadding(0, AppHelper.dpToPx(this, 5), AppHelper.dpToPx(this, 25),
										 AppHelper.dpToPx(this, 5));
						TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
						params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
						image.setScaleType(ScaleType.FIT_END);
						image.setImageBitmap((Bitmap) per.get(i).get(keys[j]));
						// Gives the avatar row a fresh runtime-generated view ID.
						row.setId(View.generateViewId());
						row.addView(image, params);
					}else{
						TextView text = createCell(j);
						text.setText((String) per.get(i).get(keys[j]));
						row.addView(text);
					}
				}
			}

			perArea.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			if(i != per.size() - 1){
				addDivider(perArea);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_detail);

		helper = new AppHelper(this);

		setTitleText(getString(R.string.account_detail));

		perArea = findViewById(R.id.account_detail_per_area);
		contactArea = findViewById(R.id.account_detail_contact_area);
		idArea = findViewById(R.id.account_detail_id_area);

		// Must be set before the fill calls below, because every build method indexes keys.
		keys = new String[2];
		keys[0] = "Title";
		keys[1] = "Content";

		Intent intent = getIntent();
		apiName = intent.getStringExtra("address");
		accNum = intent.getStringExtra("AccNum");
		// With no "address" extra, values come from the GetAccInfo result. With no "AccNum" extra,
		// the photo is looked up for the account number returned by DataAccess.getAccNum().
		if(apiName == null){
			apiName = "GetAccInfo";
		}
		if(accNum == null){
			accNum = DataAccess.getAccNum();
		}

		fillPersonalArea();
		fillContactArea();
		fillIdArea();
	}

}
