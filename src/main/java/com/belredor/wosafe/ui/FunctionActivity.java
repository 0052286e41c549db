/*
 * Shows a screen whose content comes entirely from the function_layout resource, with no further
 * setup.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.os.Bundle;

import com.belredor.wosafe.R;

public class FunctionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_layout);
	}

}
