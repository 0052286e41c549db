/*
 * An activity with no members of its own, running only inherited Activity behaviour.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;

public class Maps0Activity extends Activity {
}
