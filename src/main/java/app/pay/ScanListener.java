/*
 * Callback contract with one method that receives a ZXing Result object.
 */
package app.pay;

import com.google.zxing.Result;

public interface ScanListener {
    void onScanResult(Result result);
}
