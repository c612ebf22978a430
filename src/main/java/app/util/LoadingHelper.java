/*
 * Lazily created singleton that shows a spinner dialog and keeps the last one shown. It also
 * offers a static check that a string parses as a JSON object.
 */
package app.util;

import android.content.Context;

import com.sollator.zqxy.widget.ProgressSpinnerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingHelper {

    private ProgressSpinnerDialog dialog;

    private static class LoadingHelperHolder{

        private static LoadingHelper instance = new LoadingHelper();
    }

    public static LoadingHelper getInstance() {
        return LoadingHelperHolder.instance;
    }



    public ProgressSpinnerDialog showLoading(Context context, String msg){
        // msg + "" turns a null message into the text "null".
        return dialog = ProgressSpinnerDialog.showWithMessage(context,msg + "",true,null);
    }

    public static boolean isJson(String content) {
        try {
            // Only a JSON object passes; an array such as "[1]" makes the constructor throw and
            // returns false.
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }


}
