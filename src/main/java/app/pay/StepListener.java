/*
 * Callback contract that receives an int step value, plus a separate begin signal.
 */
package app.pay;

public interface StepListener {
    void onStep(int step);
    void onBegin();
}
