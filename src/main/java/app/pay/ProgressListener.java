/*
 * Callback contract with one method that receives a single int progress value.
 */
package app.pay;

public interface ProgressListener {
    void onProgress(int progress);
}
