/*
 * Drives scanning between the main thread and a private decode thread. The handler is created on
 * the main looper and starts the camera preview. Each R.id.restart_preview received in the SUCCESS
 * state asks CameraManager for one frame, which goes to decodeHandler. decode then posts
 * DECODE_SUCCEEDED or DECODE_FAILED back here. A failure requests the next frame, while a success
 * stops the loop and calls the listener. quitSynchronously moves to DONE, which no message leaves.
 */
package com.lanmenix.qr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanmenix.smartandroid_standard.R;

import java.util.EnumMap;
import java.util.Map;

import app.pay.ScanListener;

/**
 * 扫码流程：开始预览，收到 R.id.restart_preview 后逐帧交给解码线程，识别成功停下并回调 onScanResult，
 * 再收到 R.id.restart_preview 后继续识别。
 */
public class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private enum State { PREVIEW, SUCCESS, DONE }

    private final CameraManager cameraManager;
    private final ScanListener listener;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Starting in SUCCESS is what lets the first R.id.restart_preview begin decoding.
     */
    private State state = State.SUCCESS;

    public CaptureHandler(String characterSet, CameraManager cameraManager, ScanListener listener) {
        // Tying this handler to the main looper means onScanResult always runs on the main thread.
        super(Looper.getMainLooper());
        this.cameraManager = cameraManager;
        this.listener = listener;
        // The given character set is set as a hint once and reused by the same reader for every
        // frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // This handler handles only DECODE. obj, arg1 and arg2 are the frame data, width and
        // height as sent by CameraManager.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // 识别从调用方发来的 R.id.restart_preview 开始
        cameraManager.startPreview();
    }

    // 解码线程中识别一帧
    private void decode(byte[] data, int width, int height) {
        // Runs on the decode thread, the only thread that uses reader. reset in finally clears
        // reader state after every frame, whether it succeeded or not.
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    cameraManager.buildLuminanceSource(data, width, height)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // 本帧没有可识别的码
        } finally {
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            // No frame is requested here, so scanning pauses until the next R.id.restart_preview.
            state = State.SUCCESS;
            listener.onScanResult((Result) message.obj);
        } else if (message.what == DECODE_FAILED) {
            // 继续取下一帧
            state = State.PREVIEW;
            // Requesting again keeps the loop going frame by frame until a code is found or the
            // handler quits.
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    private void restartPreviewAndDecode() {
        // Acts only from SUCCESS. A restart during an active loop does not add a second frame
        // request, and after DONE restarts do nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * 停止预览并结束解码线程
     */
    public void quitSynchronously() {
        // DONE is set first so later restart messages cannot request frames.
        state = State.DONE;
        cameraManager.stopPreview();
        // quit ends the decode looper, and join waits up to 500 ms for the thread. Removing this
        // handler's messages afterwards drops any queued success or failure result, so the
        // listener is not called after quitting.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        removeCallbacksAndMessages(null);
    }
}
