/*
 * Gate screen shown when there is no network connection. checkConnection either fills in the
 * message and a retry button whose click runs the same check again, or, once connected, opens Home
 * and finishes so this screen leaves the back stack.
 */
package telbevik.net.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.shop.ShopUtils;

import app.cart.NetworkUtils;

public class NoInternet extends AppCompatActivity {

	Typeface typeface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ShopUtils.setLightStatusBar(this,ContextCompat.getColor(this, R.color.gray));
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_nointernet);

		typeface = ShopUtils.getTypefaceForContext(this);

		checkConnection();

	}



	private void checkConnection() {


		if(!NetworkUtils.isConnected(this)){

			TextView text = findViewById(R.id.textView1);
			text.setTypeface(typeface);
			text.setText(getString(R.string.nointernet));

			Button again = findViewById(R.id.button1);
			again.setTypeface(typeface);

			again.setText(getString(R.string.checkagain));

			// Each failed check installs a new listener on the same button, replacing the previous
			// one.
			again.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkConnection();
				}
			});
		}
		else{


			Bundle extras = getIntent().getExtras();
			Intent intent;
			// When any extras are present, only a "from" value of "fistActivity" forwards the
			// "idish" extra; any other extras open Home without it.
			if (extras != null) {
				intent = new Intent(this, Home.class);

				String from = extras.getString("from");
				if("fistActivity".equals(from)){
					intent = new Intent(this, Home.class);
					intent.putExtra("idish", extras.getString("idish"));

					
				}
				startActivity(intent);
			}
			else{
				startActivity(new Intent(NoInternet.this,Home.class));
			}

			finish();

		}

	}






}
