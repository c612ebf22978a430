/*
 * Builds a read-only account profile as three two-column tables, personal, contact and identity,
 * all made in code. Each builder returns rows as maps from the column keys "Title" and "Content",
 * and the matching populate method turns each row into a TableRow of cells with a split line
 * between rows. Values come from stored result fields of "GetAccInfo" and "GetAccPhoto" plus the
 * "AccName" intent extra; this class sends no request itself. columnKeys must be set before any
 * populate call, which onCreate does.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountDetail extends Activity {

    private ServerRequest requestClient;
    private TableLayout personArea, contactArea, idArea;
    /**
     * Shorthand for the layout constants used for each row's width and height.
     */
    private final int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Map keys for the title and content column, indexed by column number 0 and 1.
     */
    private String[] columnKeys;

    /**
     * Column 0 gives a darker, 15sp, start-aligned title; any other index gives a lighter, 14sp,
     * end-aligned value. Both get 25dp side and 10dp top and bottom padding.
     */
    private TextView createCellView(int index) {
        TextView cellView = new TextView(this);
        int h, v;
        h = ServerRequest.dpToPx(this, 25);
        v = ServerRequest.dpToPx(this, 10);
        cellView.setPadding(h, v, h, v);
        int gravity;
        if (index == 0) {
            gravity = Gravity.START;
            cellView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            gravity = Gravity.END;
            cellView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        cellView.setGravity(gravity);
        return cellView;
    }

    //账户信息部分
    private void populatePersonal() {
        // Row 0 holds a Bitmap in its content cell and the rest hold Strings, so the casts below
        // depend on that order from buildPersonalRows.
        ArrayList<HashMap<String, Object>> rows = buildPersonalRows();
        for (int i = 0; i < rows.size(); i++) {
            TableRow row = new TableRow(this);
            for (int j = 0; j < 2; j++) {
                HashMap<String, Object> rowItem = rows.get(i);
                if (j == 0) {
                    TextView cellView = createCellView(j);
                    cellView.setText((String) rowItem.get(columnKeys[j]));
                    row.addView(cellView);
                } else {//设置用户头像
                    if (i == 0) {
                        ImageView photoView = new ImageView(this);
                        // The 25dp right padding matches the text cells' side padding, so the
                        // avatar lines up with the values below it.
                        photoView.setPadding(ServerRequest.dpToPx(this, 0), ServerRequest.dpToPx(this, 5), ServerRequest.dpToPx(this, 25), ServerRequest.dpToPx(this, 5));
                        // Declared with the LinearLayout type, which TableRow.LayoutParams
                        // extends, so the gravity field can be set.
                        LinearLayout.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        photoView.setScaleType(ImageView.ScaleType.FIT_END);
                        photoView.setImageBitmap((Bitmap) rows.get(i).get(columnKeys[j]));
                        row.setId(View.generateViewId());
                        row.addView(photoView, params);
                    } else {
                        TextView cellView = createCellView(j);
                        cellView.setText((String) rowItem.get(columnKeys[j]));
                        row.addView(cellView);
                    }
                }
            }
            personArea.addView(row, new TableLayout.LayoutParams(matchParent, wrapContent));
            // The test stops a split line from following the last row.
            if (i != rows.size() - 1) {
                addSplitLine(personArea);
            }
        }
    }

    //分割线
    private void addSplitLine(TableLayout area) {
        // Two stretched line images fill both columns; the 25dp left padding starts the line at
        // the same inset as the cell text.
        TableRow row = new TableRow(this);
        row.setPadding(ServerRequest.dpToPx(this, 25), 0, 0, 0);
        for (int j = 0; j < 2; j++) {
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.split_horizontal);
            view.setLayoutParams(new TableRow.LayoutParams(matchParent, wrapContent));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            row.addView(view);
        }
        area.addView(row);
    }

    //联系方式
    private void populateContact() {
        ArrayList<HashMap<String, String>> rows = buildContactRows();
        for (int i = 0; i < rows.size(); i++) {
            TableRow row = new TableRow(this);
            for (int j = 0; j < 2; j++) {
                TextView cellView = createCellView(j);
                HashMap<String, String> rowItem = rows.get(i);
                cellView.setText(rowItem.get(columnKeys[j]));
                row.addView(cellView);
            }
            contactArea.addView(row, new TableLayout.LayoutParams(matchParent, wrapContent));
            if (i != rows.size() - 1) {
                addSplitLine(contactArea);
            }
        }
    }

    //证件信息
    private void populateId() {
        ArrayList<HashMap<String, String>> rows = buildIdRows();
        for (int i = 0; i < rows.size(); i++) {
            TableRow row = new TableRow(this);
            for (int j = 0; j < 2; j++) {
                TextView cellView = createCellView(j);
                HashMap<String, String> rowItem = rows.get(i);
                cellView.setText(rowItem.get(columnKeys[j]));
                row.addView(cellView);
            }
            idArea.addView(row, new TableLayout.LayoutParams(matchParent, wrapContent));
            if (i != rows.size() - 1) {
                addSplitLine(idArea);
            }
        }
    }

    private ArrayList<HashMap<String, Object>> buildPersonalRows() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        Intent intent = getIntent();
        //头像
        HashMap<String, Object> avatarRow = new HashMap<>();
        avatarRow.put(columnKeys[0], getString(R.string.avatar));
        // A null Photo field or a decode error both fall back to the default user picture, so the
        // avatar cell always gets a bitmap.
        String avatarText = requestClient.getResultField("GetAccPhoto", "Photo");
        Bitmap bitmap;
        if (avatarText == null)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_pic);
        else {
            try {
                bitmap = BitmapUtil.decodeBase64Bitmap(avatarText);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_pic);
            }

        }
        avatarRow.put(columnKeys[1], bitmap);
        rows.add(avatarRow);
        //姓名
        HashMap<String, Object> nameRow = new HashMap<>();
        nameRow.put(columnKeys[0], getString(R.string.name));
        // Only the name comes from the intent; other personal values come from stored results and
        // may be null, which leaves the cell empty.
        String name = intent.getStringExtra("AccName");
        nameRow.put(columnKeys[1], name);
        rows.add(nameRow);
        //部门
        HashMap<String, Object> depRow = new HashMap<>();
        depRow.put(columnKeys[0], getString(R.string.department));
        String accDep = requestClient.getResultField("GetAccInfo", "AccDepName");
        depRow.put(columnKeys[1], accDep);
        rows.add(depRow);
        //性别
        HashMap<String, Object> sexRow = new HashMap<>();
        sexRow.put(columnKeys[0], getString(R.string.sex));
        String sex = requestClient.getResultField("GetAccInfo", "Sex");
        sexRow.put(columnKeys[1], sex);
        rows.add(sexRow);
        //工号/校园卡号
        HashMap<String, Object> personIDRow = new HashMap<>();
        personIDRow.put(columnKeys[0], getString(R.string.person_id));
        String personID = requestClient.getResultField("GetAccInfo", "PersonID");
        personIDRow.put(columnKeys[1], personID);
        rows.add(personIDRow);
        //人员类型
        HashMap<String, Object> accTypeRow = new HashMap<>();
        accTypeRow.put(columnKeys[0], getString(R.string.person_type));
        String accType = requestClient.getResultField("GetAccInfo", "AccType");
        accTypeRow.put(columnKeys[1], accType);
        rows.add(accTypeRow);
        //开户日期
        HashMap<String, Object> cdCreateDateRow = new HashMap<>();
        cdCreateDateRow.put(columnKeys[0], getString(R.string.open_date));
        String openDate = requestClient.getResultField("GetAccInfo", "OpenDate");
        cdCreateDateRow.put(columnKeys[1], openDate);
        rows.add(cdCreateDateRow);
        //人员到期
        HashMap<String, Object> disableDateRow = new HashMap<>();
        disableDateRow.put(columnKeys[0], getString(R.string.expiry_date));
        String disableDate = requestClient.getResultField("GetAccInfo", "DisableDate");
        disableDateRow.put(columnKeys[1], disableDate);
        rows.add(disableDateRow);
        return rows;
    }

    private ArrayList<HashMap<String, String>> buildContactRows() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        //移动电话
        HashMap<String, String> phoneRow = new HashMap<>();
        phoneRow.put(columnKeys[0], getString(R.string.phone));
        String phone = requestClient.getResultField("GetAccInfo", "Phone");
        phoneRow.put(columnKeys[1], phone);
        rows.add(phoneRow);
        //Email
        HashMap<String, String> emailRow = new HashMap<>();
        emailRow.put(columnKeys[0], getString(R.string.email));
        String email = requestClient.getResultField("GetAccInfo", "Email");
        emailRow.put(columnKeys[1], email);
        rows.add(emailRow);
        //QQ
        HashMap<String, String> qqRow = new HashMap<>();
        qqRow.put(columnKeys[0], getString(R.string.messenger_number));
        String qq = requestClient.getResultField("GetAccInfo", "QQ");
        qqRow.put(columnKeys[1], qq);
        rows.add(qqRow);
        return rows;
    }

    private ArrayList<HashMap<String, String>> buildIdRows() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        //证件类型
        HashMap<String, String> idTypeRow = new HashMap<>();
        idTypeRow.put(columnKeys[0], getString(R.string.id_type));
        String idType = requestClient.getResultField("GetAccInfo", "IDType");
        idTypeRow.put(columnKeys[1], idType);
        rows.add(idTypeRow);
        //证件号码
        HashMap<String, String> idNumberRow = new HashMap<>();
        idNumberRow.put(columnKeys[0], getString(R.string.id_num));
        String idNum = requestClient.getResultField("GetAccInfo", "IDNo");
        // Masks the ID number before display. A 5-character value becomes its first 3 characters
        // plus 8 asterisks. An 18-character value keeps its first 3 and last 3 with 11 asterisks
        // between. Values of 3 or fewer characters, or null, are shown as they are.
        if (idNum != null && idNum.length() > 3 && idNum.length() <= 6)
            idNum = idNum.substring(0, 3) + "********";
        else if (idNum != null && idNum.length() > 6)
            idNum = idNum.substring(0, 3) + "***********" + idNum.substring(idNum.length() - 3, idNum.length());
        idNumberRow.put(columnKeys[1], idNum);
        rows.add(idNumberRow);
        return rows;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_detail);
        requestClient = new ServerRequest(this);
        requestClient.setTitleText(getString(R.string.account_detail));
        personArea = (TableLayout) findViewById(R.id.account_detail_per_area);
        contactArea = (TableLayout) findViewById(R.id.account_detail_contact_area);
        idArea = (TableLayout) findViewById(R.id.account_detail_id_area);
        // Set before the populate calls, since every row builder indexes this array.
        columnKeys = new String[]{"Title", "Content"};
        // The three tables are filled in order from the already stored results, without waiting on
        // a request.
        populatePersonal();
        populateContact();
        populateId();
    }

}
