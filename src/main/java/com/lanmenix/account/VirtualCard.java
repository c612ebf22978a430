/*
 * Shows a payment QR code for the selected card, rebuilds it on a server-given schedule, and polls
 * for the order paid with it so it can open a success or failure screen. onCreate reads values
 * from stored server responses through the ServerRequest helper, builds the first code, then
 * starts QrCountDown (refresh, request code 2) and a Timer (order poll, request code 1). Each
 * request runs helper.startRequest, then onCommunication (the network call), then onSucceed or
 * onFailed, which act on the stored response. authNum, previousAuthNum, cardNo and cardAccNum are
 * shared by the code builder and the poll, and onDestroy stops both schedules.
 */
package com.lanmenix.account;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.fragment.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.g.SecureCodec;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.BigQrCode;
import com.lanmenix.qr.QRCodeEncoder;
import com.lanmenix.smartandroid_standard.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as its own rectangle evaluator and animation listener for the enlarged code popup,
 * and as an Observer so a result screen can close it.
 */
public class VirtualCard extends FragmentActivity
        implements TypeEvaluator, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, OnCommunicationListener, Observer {
    /**
     * Set when the first final order status opens a result screen and never cleared here, so every
     * later poll result is ignored.
     */
    private boolean payStarted;
    /**
     * Read on the Timer thread by StatusPollTask and by QrCountDown.onFinish to decide whether to
     * issue or restart work.
     */
    private boolean polling;//为false时，不再发起轮询
    /**
     * previousAuthNum holds authNum from before the latest refresh, so the poll can still find an
     * order paid with the code that was just replaced.
     */
    private String authNum, cardNo, previousAuthNum;
    private String personId, clientHigh, clientLow, userCode;
    private String cardAccNum;
    private ServerRequest helper;
    private ArrayList<HashMap<String, String>> cards; //专门存储卡片信息
    private TextView cardNameView;
    private ImageView qrImage;
    private QrCountDown qrCountDown;
    private Timer pollTimer;
    /**
     * qrBitmap is the latest encoded code, shown both inline and in the popup; surfaceBitmap is
     * recycled in onDestroy.
     */
    private Bitmap surfaceBitmap, qrBitmap;
    /**
     * Created on the first tap of the code and reused for later taps.
     */
    private BigQrCode bigQrCode;

    public VirtualCard() {
        payStarted = false;
        polling = true;
    }

    /**
     * Counts how many of the first 8 bytes have a value above 127, so the array must hold at least
     * 8 bytes. In GB2312 both bytes of a double-byte character are above 127, so an even count
     * means byte 8 does not split a character.
     */
    private boolean hasEvenHighBytes(byte[] bimg) {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            if ((bimg[i] & 0x000000ff) > 127) count++;
        }
        return count % 2 == 0;
    }

    /**
     * cardAccNum chosen here goes into the QR payload and into every refresh and poll request.
     * location must index an existing card, otherwise ArrayList.get throws.
     */
    private void showCard(int location) {
        HashMap<String, String> map = cards.get(location);
        cardNameView.setText(map.get("CardName"));
        cardAccNum = map.get("CardAccNum");
    }

    /**
     * A brightness of 1 is the top of the 0 to 1 range and applies only to this window, so the
     * scanner can read the code.
     */
    private void setMaxBrightness() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = 1;
        window.setAttributes(params);
    }

    /**
     * Status "2" and "3" are final. Any other value leaves polling running. payStarted stops later
     * poll results from opening a second result screen. Once this is registered with CallbackObservable,
     * update() closes this screen.
     */
    private void openPayResult() {
        // Reads the Status of the GetOrderByCode response that onCommunication case 1 has just
        // fetched.
        String result = helper.getValue("GetOrderByCode", "Status");
        Intent intent;
        if (result.equals("2")) //支付成功
        {
            if (payStarted) return;
            payStarted = true;
            // Registering here lets the result screen's notification reach update(), which closes
            // this screen.
            CallbackObservable.getInstance().addObserver(this);
            intent = new Intent(this, PaySuccess.class);
            intent.putExtra("CategoryID", 1);
            startActivity(intent);
        } else if (result.equals("3")) //支付失败
        {
            if (payStarted) return;
            payStarted = true;
            CallbackObservable.getInstance().addObserver(this);
            intent = new Intent(this, PayFailed.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the enlarged code and animates it from the inline image's place while it fades in over
     * 500 ms.
     */
    private void showQrPopup() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int[] pos = new int[2];
        qrImage.getLocationInWindow(pos);
        // right is set equal to left, and bottom is the distance from the image's lower edge to
        // the bottom of the display. The Rect therefore carries offsets rather than corner points.
        Rect startBounds = new Rect(pos[0], pos[1], pos[0], size.y - pos[1] - qrImage.getHeight());
        if (bigQrCode == null) {
            bigQrCode = new BigQrCode(this, qrImage, startBounds);
        }
        // The popup always receives the current qrBitmap, even when it is reused from an earlier
        // tap.
        bigQrCode.setCode(qrBitmap);
        bigQrCode.popup();

        // The end state is a 30 dp offset on both sides and zero top and bottom, converted to
        // pixels for this screen.
        Rect endBounds = new Rect(ServerRequest.dip2px(this, 30.0F), 0, ServerRequest.dip2px(this, 30.0F), 0);

        // Passing this as the evaluator sends each frame through evaluate() and interpolateRect().
        // onAnimationUpdate then pushes the result into the popup.
        ValueAnimator rectAnimator = ValueAnimator.ofObject(this, startBounds, endBounds);
        rectAnimator.addUpdateListener(this);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bigQrCode, "alpha", 0f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.play(rectAnimator).with(alphaAnimator);
        set.setDuration(500);
        set.start();
    }

    /**
     * Builds a new code from the latest GetQRCode values. Any exception is caught and printed, so
     * a failed refresh leaves the previous code on screen.
     */
    private void refreshQrCode() {
        try {
            fetchAuthInfo();
            String accountName = getAccountName();
            // The payload is positional and comma-joined, so the order of these fields must not
            // change.
            String cipherText = "1,1" + "," + clientLow + "," + clientHigh + "," +
                    userCode + "," + cardNo + "," + accountName + "," + personId + "," +
                    authNum + "," + cardAccNum;
            // The client parts must parse as integers. A null result ends the refresh before the
            // image changes.
            cipherText = SecureCodec.encrypt(Integer.parseInt(clientHigh), Integer.parseInt(clientLow), cipherText);
            if (cipherText == null) return;

            byte[] byteBuffer = cipherText.getBytes("GB2312");
            int length = byteBuffer.length;
            // The checksum covers the GB2312 bytes of the encrypted text and is appended after a
            // final comma.
            int verify = SecureCodec.checksum(byteBuffer, length);

            String src = cipherText + "," + verify;
            qrBitmap = (new QRCodeEncoder(this, src)).encodeAsBitmap();
            qrImage.setImageBitmap(qrBitmap);

            if (bigQrCode != null)//大码显示期间，同步刷新
            {
                if (bigQrCode.isPoppedUp()) {
                    bigQrCode.setCode(qrBitmap);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before the payload is built. It keeps the old authNum in previousAuthNum before
     * overwriting it.
     */
    private void fetchAuthInfo() {
        previousAuthNum = authNum;
        authNum = helper.getValue("GetQRCode", "AuthNum");
        cardNo = helper.getValue("GetQRCode", "CardNo");
    }

    /**
     * Names of 8 GB2312 bytes or fewer pass through unchanged. Longer names are cut to 8 or 7
     * bytes so no character is split. Example: 5 Chinese characters give 10 high bytes, an even
     * count, so 8 bytes (4 characters) are kept. "A" plus 4 characters gives 9 bytes with 7 high
     * in the first 8, an odd count, so 7 bytes ("A" plus 3 characters) are kept.
     */
    private String getAccountName() throws UnsupportedEncodingException {
        String accountName = helper.getValue("AccountLogin", "AccName");
        byte[] encodeNameBuffer = accountName.getBytes("GB2312");
        if (encodeNameBuffer.length > 8) {
            if (hasEvenHighBytes(encodeNameBuffer)) {
                byte[] tmpBuffer = new byte[8];
                System.arraycopy(encodeNameBuffer, 0, tmpBuffer, 0, 8);
                encodeNameBuffer = tmpBuffer;
            } else {
                byte[] tmpBuffer = new byte[7];
                System.arraycopy(encodeNameBuffer, 0, tmpBuffer, 0, 7);
                encodeNameBuffer = tmpBuffer;
            }//前8字节中高位字节数为奇数时只取7字节，避免截断双字节字符
        }
        return (new String(encodeNameBuffer, "GB2312"));
    }

    /**
     * Interpolates left, top and bottom linearly, and reuses left as right, as both end rects are
     * built that way. Example: left going from 100 to 60 at fraction 0.5 gives 100 + (int)(-40 ×
     * 0.5) = 80.
     */
    public Rect interpolateRect(float fraction, Rect startValue, Rect endValue) {
        int left = startValue.left + (int) ((endValue.left - startValue.left) * fraction);
        int top = startValue.top + (int) ((endValue.top - startValue.top) * fraction);
        int bottom = startValue.bottom + (int) ((endValue.bottom - startValue.bottom) * fraction);
        return new Rect(left, top, left, bottom);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolateRect(fraction, (Rect) startValue, (Rect) endValue);
    }

    /**
     * Handles the card chooser started by onSucceed case 3; requestCode is not checked. With a
     * chosen position it reloads the card list, shows that card, and requests a code for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) return;
        cards.clear();
        helper.fillList("GetAccCardInfo", cards);
        int location = data.getIntExtra("position", 0);
        showCard(location);
        helper.showProgress();
        helper.startRequest(this, 2);
    }

    /**
     * bigQrCode is always set here, because showQrPopup creates it before starting the animator.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Rect updateBounds = (Rect) animation.getAnimatedValue();
        bigQrCode.updateBounds(updateBounds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.virtual_card_change:
                // Fetches the card list first; onSucceed case 3 opens the chooser only after it
                // arrives.
                helper.startRequest(this, 3);
                break;
            case R.id.virtual_card_qr:
                showQrPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Views are bound and cards loaded before showCard and refreshQrCode, because those write into
     * the views and need cardAccNum.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMaxBrightness();
        setContentView(R.layout.virtual_card);
        helper = new ServerRequest(this);
        helper.setTitle(getString(R.string.virtual_card));
        qrImage = (ImageView) findViewById(R.id.virtual_card_qr);
        cardNameView = (TextView) findViewById(R.id.virtual_card_name);
        ImageView surfaceImage = (ImageView) findViewById(R.id.virtual_card_surface);
        TextView changeText = (TextView) findViewById(R.id.virtual_card_change);
        changeText.setOnClickListener(this);
        qrImage.setOnClickListener(this);

        String imageCode = helper.getValue("GetCardPic", "Pic");
        // With no picture the layout's own image stays. A picture that fails to decode falls back
        // to the default drawable.
        if (imageCode != null && !(imageCode.equals(""))) {
            try {
                surfaceBitmap = BitmapUtil.decodeBase64Bitmap(imageCode);
                surfaceImage.setImageBitmap(surfaceBitmap);
            } catch (Exception ex) {
                surfaceImage.setImageResource(R.drawable.virtual_card_surface);
            }
        }
        userCode = helper.getUserCode();
        cardNo = helper.getValue("GetQRCode", "CardNo");
        int intClientId = Integer.parseInt(helper.getValue("AccountLogin", "ClientID"));

        // Splits the client id. Example: 74565 (0x012345) gives clientHigh 291 (0x0123) and
        // clientLow 69 (0x45).
        clientHigh = "" + ((intClientId >> 8) & 0x0000ffff);
        clientLow = "" + (intClientId & 0x000000ff);
        personId = helper.getValue("AccountLogin", "PersonID");
        cards = new ArrayList<>();
        helper.fillList("GetAccCardInfo", cards);
        // Needs at least one card in the GetAccCardInfo response.
        showCard(0);
        refreshQrCode();
        // Time is treated as seconds, and the refresh fires 10 s early. Example: Time 60 gives
        // 50000 ms.
        long interval = 1000 * (Long.parseLong(helper.getValue("GetQRCode", "Time")) - 10);
        qrCountDown = new QrCountDown(interval);
        qrCountDown.start();

        pollTimer = new Timer();
        TimerTask calOrdersTask = new StatusPollTask();
        // Polls every 1500 ms after a first wait of 1500 ms. The task runs on the Timer's own
        // thread.
        pollTimer.schedule(calOrdersTask, 1500, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bigQrCode != null) bigQrCode.release();
        CallbackObservable.getInstance().deleteObserver(this);

        // Cleared before the cancels, so a poll task already running and a countdown that finishes
        // late do not start more work.
        polling = false;
        pollTimer.cancel();
        qrCountDown.cancel();
        if (surfaceBitmap != null && !surfaceBitmap.isRecycled()) surfaceBitmap.recycle();
    }

    @Override
    public boolean onCommunication(int requestCode) {
        //funtionCode:2-----刷新二维码
        String function;
        String postParams;

        switch (requestCode) {
            case 2://刷新二维码
                postParams = RequestBuilder.getQRCode(helper.getUserCode(), cardAccNum);
                function = "GetQRCode";
                break;
            case 1://轮询
                postParams = RequestBuilder.getOrderByCode(helper.getUserCode(), authNum, cardAccNum);
                boolean result = helper.request("GetOrderByCode", postParams);
                //如果刚开始时判断不了，在new-QrCode的时候，
                // 已经把新的authNum装载进去了，需要把老的AuthNum也拿出来判断一下
                if (!result && previousAuthNum != null) {
                    postParams = RequestBuilder.getOrderByCode(helper.getUserCode(), previousAuthNum, cardAccNum);
                    result = helper.request("GetOrderByCode", postParams);
                }
                // Only one successful lookup, with either code, is needed to report success.
                return result;
            case 3: //选择其他卡片
                postParams = RequestBuilder.getAccCardInfo(helper.getUserCode(), "2");
                function = "GetAccCardInfo";
                break;
            default:
                return false;
        }
        return helper.request(function, postParams);
    }

    @Override//请求成功
    public void onSucceed(int requestCode) {
        helper.dismissProgress();
        Intent intent;
        switch (requestCode) {
            case 1: //轮询订单状态
                openPayResult();
                break;
            case 2:
                refreshQrCode();
                break;
            case 3://切换卡片
                intent = new Intent(this, QRCard.class);
                intent.putExtra("CardStatus", true);
                startActivityForResult(intent, 3);
                break;
            default:
                break;
        }
    }

    @Override//请求失败
    public void onFailed(int requestCode) {
        // Poll failures (code 1) only dismiss progress, so the next tick simply tries again.
        helper.dismissProgress();
        if (requestCode == 2) {
            helper.showError();
        } else if (requestCode == 3) {
            String promotion = getString(R.string.no_effect_card);
            helper.showMessage(promotion);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        finish();
    }

    /**
     * Issues an order poll on each Timer tick while polling is true.
     */
    class StatusPollTask extends TimerTask {
        @Override
        public void run() {
            if (polling) helper.startRequest(VirtualCard.this, 1);
        }
    }


    private class QrCountDown extends CountDownTimer {
        private QrCountDown(long millisInFuture) {
            // The tick interval equals the total, and onTick is empty, so only onFinish has an
            // effect.
            super(millisInFuture, millisInFuture);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Requests a new code and restarts the countdown while polling is true, which makes
            // the refresh repeat.
            helper.startRequest(VirtualCard.this, 2);
            if (polling) start();
        }
    }
}
