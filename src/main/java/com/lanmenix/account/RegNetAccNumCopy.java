/*
 * Builds a registration form from field descriptions that helper.getResultList fills under the
 * name GetRegInfo, checks what the user types against each field's rules, and sends the values as
 * one JSON object. regInfoList and editTexts are filled in the same order, so index i ties a
 * description to its input box. A confirm click validates and fills jsonBuilder, then starts task
 * 1 to get a random number. When task 1 succeeds it starts task 2, which sends the account number,
 * ItemNum, the JSON and that random number.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestData;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RegNetAccNumCopy extends Activity implements View.OnClickListener, OnCommunicationListener {
    private ArrayList<HashMap<String, String>> regInfoList;
    private ArrayList<EditText> editTexts;
    private String itemNum, randomNumber;
    private StringBuilder jsonBuilder;
    private ServerRequest helper;
    private Button confirmButton;

    /**
     * Any IsEdit other than "1" disables the box, and an IsMask of "1" hides the typed text as a
     * password.
     */
    private void initInputField(EditText editText, HashMap<String, String> fieldItem) {
        String hint = "请输入" + fieldItem.get("Name");
        editText.setHint(hint);
        String defaultValue = fieldItem.get("DefaultValue");
        if(defaultValue != null && !defaultValue.equals("")) {
            editText.setText(defaultValue);
        }
        // Places the cursor after any default text so typing appends to it.
        editText.setSelection(editText.getText().length());
        String isEdit = fieldItem.get("IsEdit");
        if(!isEdit.equals("1")) {
            editText.setEnabled(false);
            editText.clearFocus();
        }
        String isMask = fieldItem.get("IsMask");
        if(isMask != null && isMask.equals("1")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    private void buildInputRows(TableLayout tableLayout) {
        helper.getResultList("GetRegInfo", regInfoList);
        // Sized and filled in the same order as regInfoList, because validateAndBuildJson reads
        // both lists by the same index.
        editTexts = new ArrayList<>(regInfoList.size());
        for(int i=0; i<regInfoList.size(); i+=1) {
            HashMap<String, String> fieldItem = regInfoList.get(i);
            // The row is not attached here; it is added to the table once its views are set up.
            TableRow tableRow = (TableRow)LayoutInflater.from(this).inflate(R.layout.reg_net_acc_row, tableLayout, false);
            //赋值字段名称
            TextView textView = (TextView)tableRow.findViewById(R.id.reg_net_acc_row_name);
            textView.setText(fieldItem.get("Name"));
            //初始化字段输入框
            EditText editText = (EditText)tableRow.findViewById(R.id.reg_net_acc_row_value);
            initInputField(editText, fieldItem);
            editTexts.add(editText);
            tableLayout.addView(tableRow);
        }
    }

    /**
     * Writes "key":"value", with a trailing comma, which validateAndBuildJson removes after the
     * last field. Backslashes are escaped before quotes so the escaping backslashes are not
     * doubled: the value a"b becomes "a\"b".
     */
    private void appendJsonField(String key, String value) {
        jsonBuilder.append("\"");
        jsonBuilder.append(key);
        jsonBuilder.append("\":\"");
        // 转义反斜杠和引号，避免输入内容破坏JSON结构
        jsonBuilder.append(value.replace("\\", "\\\\").replace("\"", "\\\""));
        jsonBuilder.append("\"");
        jsonBuilder.append(",");
    }

    /**
     * Checks run per field in order: minimum length, maximum length, emptiness, then pattern. The
     * first failure shows a toast and returns false, leaving a partial object that onClick does
     * not send.
     */
    private boolean validateAndBuildJson() {
        jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");

        for(int i=0; i<regInfoList.size(); i+=1) {
            HashMap<String, String> fieldItem = regInfoList.get(i);
            String inputValue = editTexts.get(i).getText().toString();
            //最小长度判断
            String minLength = fieldItem.get("MinLength");
            String fieldName = fieldItem.get("Name");
            // For example, MinLength "6" with the input "abc" gives 3 < 6, so the toast is shown.
            if(minLength != null && !minLength.equals("") && inputValue.length() < Integer.parseInt(minLength)) {
                helper.showToast(fieldName+"不能小于"+minLength+"字符");
                return false;
            }
            //最大长度判断
            String maxLength = fieldItem.get("MaxLength");
            if(maxLength != null && !maxLength.equals("") && inputValue.length() > Integer.parseInt(maxLength)) {
                helper.showToast(fieldName+"不能超过"+maxLength+"字符");
                return false;
            }
            //是否可以为空判断
            String isCanEmpty = fieldItem.get("IsCanEmpty");
            // Empty input is refused only when IsCanEmpty is exactly "0".
            if(isCanEmpty != null && !isCanEmpty.equals("") && isCanEmpty.equals("0") && inputValue.equals("")) {
                helper.showToast(fieldName+"不能为空");
                return false;
            }
            //输入规则验证
            String canonical = fieldItem.get("Canonical");
            // String.matches needs the whole input to fit the pattern, not just part of it.
            if(canonical != null && !canonical.equals("") && !inputValue.matches(canonical)) {
                helper.showToast("您输入的"+fieldName+"包含非法字符或长度不符合要求");
                return false;
            }
            String jsonKey = fieldItem.get("Key");
            appendJsonField(jsonKey, inputValue);
        }
        // Drops the comma written after the last field.
        jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);
        jsonBuilder.append("}");
        return true;
    }

    @Override
    public void onSucceed(int taskId) {
        // Task 1 keeps the returned random number and chains task 2. Task 2 closes the screen
        // after reporting success.
        switch(taskId) {
            case 1:
                randomNumber = helper.getResult();
                helper.startTask(RegNetAccNumCopy.this, 2);
                break;
            case 2:
                helper.showMessage("注册结果", "注册成功");
                finish();
                break;
        }
    }

    @Override
    public void onFailed(int taskId) {
        // A failure in either task lets the user press confirm again.
        helper.showErrorMessage();
        confirmButton.setEnabled(true);
    }

    @Override
    public boolean onCommunication(int taskId) {
        switch(taskId) {
            case 1:
                String sendParam = RequestData.buildRandomNumberParam();
                return helper.request("GetRandomNumber", sendParam);
            case 2:
                // Uses jsonBuilder filled by the click and randomNumber stored when task 1
                // succeeded.
                sendParam = RequestData.buildRegNetAccParam(helper.getAccNum(), itemNum, jsonBuilder.toString(), randomNumber);
                return helper.request("RegCampusNetAccNum", sendParam);
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Disabled before validation so repeated clicks cannot start the tasks twice while they
        // run.
        confirmButton.setEnabled(false);
        helper.closeKeyboard();
        if(validateAndBuildJson()) {
            helper.startTask(RegNetAccNumCopy.this, 1);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_net_acc_num_copy);
        helper = new ServerRequest(this);
        helper.setTitle("注册");
        TableLayout tableLayout = (TableLayout)findViewById(R.id.reg_net_acc_num_table);
        // Must exist before buildInputRows asks the helper to fill it.
        regInfoList = new ArrayList<>();
        buildInputRows(tableLayout);
        confirmButton = (Button)findViewById(R.id.reg_net_acc_num_confirm);
        confirmButton.setOnClickListener(this);
        // Read only when task 2 builds its request.
        itemNum = getIntent().getStringExtra("ItemNum");
    }
}
