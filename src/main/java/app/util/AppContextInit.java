/*
 * Constructor that resolves the application context of the context it is given.
 */
package app.util;

import android.content.Context;

public class AppContextInit {

    public AppContextInit(Context context) {


        Context appContext = context.getApplicationContext();

    }
}
