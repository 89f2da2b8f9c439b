/*
 * Activity subclass whose onCreate only calls the superclass, giving subclasses a common base.
 */
package com.dorratra.module.oa.support.web.write.dlwrite_ydy;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity of the drawing screens.
 */
public class GraphicsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
