/*
 * An Activity that only runs the base onCreate; it sets no content view and keeps no state.
 */
package com.chinamobile.ots.capacity;

import android.app.Activity;
import android.os.Bundle;

public class ProxyActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
}
