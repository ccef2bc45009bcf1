/*
 * Shows the help string resource, rendered from HTML, in a text view that scrolls itself, and
 * hands clicks on the close button to HelpCloseListener.
 */
package com.evlevio.vfscallertrial;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

public class HelpActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState)  
	  { super.onCreate(savedInstanceState);  
	  setContentView(R.layout.helplayout);
	  
	  TextView helpTextView = (TextView) findViewById(R.id.helptext);
	  // Html.fromHtml turns the string's tags into styled text.
	  helpTextView.setText(Html.fromHtml(getString(R.string.help)));
	  helpTextView.setMovementMethod(new ScrollingMovementMethod()); 
	  
	  ((Button) findViewById(R.id.helpclose)).setOnClickListener(new HelpCloseListener(this));
	  
	  }
}
