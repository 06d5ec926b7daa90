/*
 * Activity that does nothing beyond the base onCreate.
 */
package com.WelroVo;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
