/*
 * Handles the entry page for paying one item. It reads a card number, checks it with a pay-account
 * lookup (step 2), and on success opens ItemPay with the incoming intent plus that number. Each
 * step number given to helper.runTask or runTaskWithProgress is matched by a case in
 * onCommunication, onSucceed and onFailed. Creation runs step 3 once to prefill a saved card
 * number, and every resume runs step 1 for the wallet list. The register link runs step 4 and
 * opens RegNetAccNumCopy. Before ItemPay starts, the page subscribes to CallbackObservable, and
 * update() closes it.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.smartandroid_standard.R;

import java.util.Observable;
import java.util.Observer;

//项目缴费入口
public class ItemPayForward extends Activity implements
        TextWatcher,View.OnClickListener,OnCommunicationListener,Observer{

    private Button nextView;
    private EditText inputView;
    private TextView registerView;

    private ActivityHelper helper;

    /**
     * Read from the input only when Next is tapped. Step 2 sends it, and the step 2 success path
     * forwards it as the AccNum extra.
     */
    private String cardNum;
    /**
     * Comes from the "ItemNum" extra and is shared by the requests of steps 2, 3 and 4.
     */
    private String itemNum;

    /**
     * Kept so step 2 can reuse the very intent this page was started with.
     */
    private Intent intent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_pay_forward_next:
                cardNum=inputView.getText().toString();
                // Rejects an empty number even though afterTextChanged normally keeps Next
                // disabled while the field is empty.
                if(cardNum.equals("")){
                    helper.showToast("请输入校园卡号");
                    return;
                }
                helper.runTaskWithProgress(this,2);
                break;
            case R.id.item_pay_forward_reg:
                // Blocks repeated taps while step 4 runs. onSucceed case 4 and onFailed both
                // enable it again.
                registerView.setEnabled(false);
                helper.runTaskWithProgress(this,4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_pay_forward);
        helper=new ActivityHelper(this);

        nextView=(Button)findViewById(R.id.item_pay_forward_next);
        inputView=(EditText)findViewById(R.id.item_pay_forward_input);
        TextView codeView=(TextView)findViewById(R.id.item_pay_forward_business);
        registerView=(TextView)findViewById(R.id.item_pay_forward_reg);
        TextView nameView=(TextView)findViewById(R.id.item_pay_forward_name);

        helper.setTitle("项目缴费");
        intent=getIntent();
        itemNum=intent.getStringExtra("ItemNum");

        String canRegister=intent.getStringExtra("IsCanRegister");
        // A missing extra or "0" hides the link but keeps its layout space. Any other value leaves
        // it visible.
        if(canRegister==null||canRegister.equals("0"))
            registerView.setVisibility(View.INVISIBLE);

        codeView.setText(intent.getStringExtra("BusinessName"));
        nameView.setText(intent.getStringExtra("ItemName"));

        nextView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        inputView.addTextChangedListener(this);

        // Runs once per creation, unlike step 1, which onResume repeats each time the page is
        // shown.
        helper.runTask(this,3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.runTask(this,1);
    }

    @Override
    protected void onDestroy() {
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Next tracks whether the field has text, so a number prefilled by step 3 also enables it.
        if(s.length()==0)
            nextView.setEnabled(false);
        else
            nextView.setEnabled(true);
    }

    @Override
    public void onSucceed(int step) {
        Intent nextIntent=null;
        switch(step){
            case 2:
                // Registered before ItemPay starts so that an CallbackObservable event can close this page
                // through update().
                CallbackObservable.getInstance().addObserver(this);
                // Retargets the same Intent object, so every extra this page received (ItemNum,
                // BusinessName, ...) reaches ItemPay along with AccNum.
                nextIntent=intent;
                nextIntent.setClass(this, ItemPay.class);
                nextIntent.putExtra("AccNum", cardNum);
                break;
            case 3:
                // Suppvalue from the QueryAccPersonalise response. When it is null the input is
                // left untouched.
                String savedCardNumber = helper.getValue("QueryAccPersonalise","Suppvalue");
                if(savedCardNumber != null) {
                    inputView.setText(savedCardNumber);
                    // Places the cursor after the prefilled text.
                    inputView.setSelection(savedCardNumber.length());
                }
                // Returns early so no activity is started for a prefill.
                return;
            case 4:
                registerView.setEnabled(true);
                nextIntent=new Intent(this,RegNetAccNumCopy.class);
                nextIntent.putExtra("ItemNum",itemNum);
                break;
            default:
                return;
        }
        startActivity(nextIntent);
    }

    @Override
    public void onFailed(int step) {
        // A failed prefill lookup (step 3) shows no error. The register link is enabled again
        // after any failed step, because step 4 disabled it.
        if(step!=3)
            helper.showError();
        registerView.setEnabled(true);
    }

    @Override
    public boolean onCommunication(int step) {
        String reqStr=null;
        boolean result;
        switch (step) {
            case 1:
                // Requests the transfer-out wallet list for the logged-in account on every resume.
                reqStr=RequestBuilder.getTransferOutWallet(helper.getAccNum());
                result=helper.request("GetTransferOutWallet",reqStr);
                break;
            case 2:
                reqStr=RequestBuilder.getPayAccInfo(cardNum, itemNum);
                result = helper.request("GetPayAccInfo",reqStr);
                break;
            case 3:
                // The personalisation key is built from the item number: itemNum "1001" gives
                // "2_1001_networkaccnum".
                reqStr=RequestBuilder.queryAccPersonalise(helper.getAccNum(), "2_"+itemNum+"_networkaccnum");
                result=helper.request("QueryAccPersonalise",reqStr);
                break;
            case 4:
                reqStr = RequestBuilder.getRegInfo(helper.getAccNum(), itemNum);
                result = helper.request("GetRegInfo",reqStr);
                break;
            default:
                return false;
        }
        return result;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Unsubscribes before finishing, so a later event does not reach this page again.
        observable.deleteObserver(this);
        this.finish();
    }

}
