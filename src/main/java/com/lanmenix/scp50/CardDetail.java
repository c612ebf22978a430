/*
 * Shows one card's details for the card ID passed in the "EPID" extra, sizes its stored picture to
 * the screen width, and routes each button either to another screen, to ServiceMenuHandler with a
 * service code and the card ID, or to the options dialog. Setting the card as default and applying
 * to delete it share one confirm dialog, and isReplaceMode decides which request onConfirm starts.
 * onConfirm starts a request thread with message type 1 or 3, and shouldAccept and onChange handle
 * those same two types. After a delete application succeeds, the activity registers with
 * CallbackObservable so that a later notification finishes it; onDestroy removes that
 * registration.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.CardPackageDialog;
import com.lanmenix.popwindow.CommonAlertDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceMenuHandler;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.Observable;
import java.util.Observer;

public class CardDetail extends BaseActivity implements View.OnClickListener, CardPackageDialog.CardPackageListener, Observer, CommonAlertDialog.OnConfirmListener, SelectionListener {

    private AppHelper api;
    private String cardId;
    /**
     * Both stay 0 unless a stored picture decodes, and a zero width makes onWindowFocusChanged
     * skip resizing.
     */
    private float picWidth = 0, picHeight = 0;
    private ImageView cardPic;
    /**
     * Set in onCreate to true when this card differs from the saved default card ID; it decides
     * the options button's visibility and is passed to CardPackageDialog.
     */
    private boolean isDefaultCard = false;
    private ServiceMenuHandler payHelper;
    // 是否是更换模式
    private boolean isReplaceMode = true;

    @Override
    public void onSelect(int payType) {
        // Closes the progress dialog and shows the last message kept by api, leaving the card and
        // mode state unchanged.
        api.dismissProgressDialog();
        api.showLastMessage();
    }

    @Override
    public void onDelete() {
        // Clearing replace mode before the dialog opens makes onConfirm send the delete
        // application (type 3) instead of the set-default request (type 1).
        isReplaceMode = false;
        CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.sure_to_delete), "");
        dialog.setActionListener(this);
        dialog.show();
    }

    @Override
    public void onChange(int msgType) {
        api.dismissProgressDialog();
        // Type 1 saves this card as default locally; onConfirm has already saved it once right
        // after starting the request.
        if (msgType == 1) {
            DataAccess.saveDefaultCard(cardId);
        }
        // 删除卡申请成功
        else if (msgType == 3) {
            // Registering only here means that only a successful delete application lets a later
            // CallbackObservable notification close this screen through update.
            CallbackObservable.getInstance().addObserver(this);
            api.openSuccessPage(getString(R.string.delete_card), getString(R.string.delete_card_applied));
        }
    }

    @Override
    public boolean shouldAccept(int msgType) {
        String xml;
        // 设置默认卡
        if (msgType == 1) {
            // Builds the set-default request from the account number and card ID; any type other
            // than 1 or 3 falls through and returns false.
            xml = ServiceRequests.queryAccountEpid(DataAccess.getAccNum(), cardId);
            return api.sendRequest("SetDefault", xml);
        }
        // 申请删除卡
        if (msgType == 3) {
            // The string "3" is the same code that selects this branch, sent along with both
            // account numbers and the card ID.
            xml = ServiceRequests.manageCard(DataAccess.getAccNum(), api.getCardAccNum(),
                    cardId, "3");
            return api.sendRequest("ApplyForCard", xml);
        }
        return false;
    }

    @Override
    public void onConfirm() {
        if (isReplaceMode) {
            // The default card ID is saved at once, without waiting for the request thread.
            api.startRequestThread(this, 1);
            DataAccess.saveDefaultCard(cardId);
        } else {
            // Only the delete path shows the progress dialog here; onChange and onSelect are the
            // methods that dismiss it.
            api.showProgressDialog();
            api.startRequestThread(this, 3);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Branches that return hand the card ID to payHelper with a service code; branches that
        // break may set intent, which then gets the "EPID" extra below.
        switch (v.getId()) {
            case R.id.card_detail_opt:
                // isDefaultCard is passed in, and the dialog's choices come back through onShow
                // and onDelete.
                new CardPackageDialog(this, this, isDefaultCard).show();
                return;
            case R.id.card_detail_authority:
                intent = new Intent(this, CardAuthority.class);
                break;
            case R.id.card_detail_qr:
                payHelper.startWithEpId(5, cardId);
                return;
            case R.id.card_detail_recharge:
                payHelper.startWithEpId(2, cardId);
                return;
            case R.id.card_detail_balance:
                payHelper.startWithEpId(1, cardId);
                return;
            case R.id.card_detail_transfer:
                payHelper.startWithEpId(6, cardId);
                return;
            case R.id.card_detail_pay:
                payHelper.startWithEpId(7, cardId);
                return;
            case R.id.card_detail_bank_card:
                intent = new Intent(this, CampusNetBank.class);
                break;
            case R.id.card_detail_bill:
                // Opens the bill page for this card through api and leaves intent null, so no
                // activity is started below.
                api.openH5InThread(cardId, "bill");
                break;
            default:
                break;
        }
        // Only the authority and bank-card branches reach here with an intent.
        if (intent != null) {
            intent.putExtra("EPID", cardId);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_detail);
        cardPic = findViewById(R.id.card_detail_pic);
        ImageButton opt = findViewById(R.id.card_detail_opt);

        api = new AppHelper(this);
        // Read from getDefaultEpID, separate from getDefaultCardID used below; it is only compared
        // in cross-use mode.
        String defaultId = DataAccess.getDefaultEpID();
        // 取得传递的参数
        Intent intent = getIntent();
        cardId = intent.getStringExtra("EPID");
        // 设置名称
        setTitleText(DataAccess.getCard(cardId).get("EPName"));
        // 设置图片,如果图片不存在，则使用默认的图片
        String pic = DataAccess.getCardPic(cardId);
        // A null, empty or undecodable picture falls back to the bundled drawable and leaves
        // picWidth at 0.
        if (pic != null && !pic.equals("")) {
            Bitmap bitmap = BitmapUtil.decodeBase64Bitmap(pic);
            if (bitmap != null) {
                picWidth = bitmap.getWidth();
                picHeight = bitmap.getHeight();
                cardPic.setImageBitmap(bitmap);
            } else {
                cardPic.setImageResource(R.drawable.card_detail);
            }
        } else {
            cardPic.setImageResource(R.drawable.card_detail);
        }

        // True means this card is not the saved default, and only then is the options button
        // shown.
        isDefaultCard = !DataAccess.getDefaultCardID().equals(cardId);
        if (isDefaultCard) {
            opt.setVisibility(View.VISIBLE);
        } else {
            opt.setVisibility(View.INVISIBLE);
        }

        payHelper = new ServiceMenuHandler(this);

        // When CrossUseMode is "1", the options button is always hidden; for a card other than
        // defaultId, all six service buttons are removed, leaving the QR and authority buttons.
        String crossUseMode = api.getResultField("GetSysParams", "CrossUseMode");
        if (crossUseMode != null && crossUseMode.equals("1")) {
            opt.setVisibility(View.INVISIBLE);
            if (!defaultId.equals(cardId)) {
                findViewById(R.id.card_detail_recharge).setVisibility(View.GONE);
                findViewById(R.id.card_detail_pay).setVisibility(View.GONE);
                findViewById(R.id.card_detail_balance).setVisibility(View.GONE);
                findViewById(R.id.card_detail_transfer).setVisibility(View.GONE);
                findViewById(R.id.card_detail_bill).setVisibility(View.GONE);
                findViewById(R.id.card_detail_bank_card).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // A zero width means there is no decoded picture, and returning here also avoids
            // dividing by zero.
            if (picWidth == 0)
                return;
            ViewGroup.LayoutParams params = cardPic.getLayoutParams();
            // Keeps the bitmap's aspect ratio at the view's width; for example, a 600x300 bitmap
            // in a 1080-wide view gets a height of 300*1080/600 = 540.
            params.height = (int) (picHeight * cardPic.getWidth() / picWidth);
            cardPic.setLayoutParams(params);
        }
    }

    @Override
    public void onShow() {
        // Replace mode makes onConfirm start the set-default request (type 1).
        isReplaceMode = true;
        CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.card_replace_prompt), "");
        dialog.setActionListener(this);
        dialog.show();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification reaching this observer closes the screen; it is registered only after a
        // delete application succeeds.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here means the shared singleton no longer holds or notifies this destroyed
        // activity.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
