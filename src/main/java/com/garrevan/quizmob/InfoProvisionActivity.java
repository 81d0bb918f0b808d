/*
 * Shows either the personal-information terms or the service terms layout, chosen by the
 * "provisionType" extra. Any other value, including a missing extra, shows a toast and closes.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class InfoProvisionActivity extends Activity {
	private Button closeBtn;
	private String provisionsType;
	
	TextView textView;
	Spanned	sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("provisionType")) {
			provisionsType = getIntent().getStringExtra("provisionType");
		} else {
			provisionsType = getIntent().getStringExtra("provisionType");
		} 

		textView = (TextView)findViewById(R.id.tv_detail);
		
		// Calling equals on the literal means a null provisionsType falls through to the toast
		// branch.
		if ("personal".equals(provisionsType)) {
			setContentView(R.layout.info_provision_personal);
		} else if ("service".equals(provisionsType)) {
			setContentView(R.layout.info_provision_service);
		} else { 
			Toast.makeText(this, getString(R.string.not_exist_info), Toast.LENGTH_SHORT).show(); 	
			finish();
			return;
		} 
		
		closeBtn = (Button)findViewById(R.id.ibtn_close);
		
		// Closing simply finishes; nothing is stored.
		closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}      	
		});		
	}
}
