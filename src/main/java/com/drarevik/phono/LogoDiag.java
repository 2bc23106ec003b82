/*
 * Lets the user pick one of four ways of choosing an operator logo and saves that choice under the
 * preference "pnomec". onCreate reads the saved method and the theme, then builds one drawable
 * name per method: the numeric network code, the network operator name, the custom "funnyop"
 * preference and the SIM operator name. Each name is resolved to a drawable id, shown with a
 * description, and the saved method is marked "<--". Names pass through preparanome first. Tapping
 * a logo saves its number, commits it and closes the activity.
 */
package com.drarevik.phono;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LogoDiag extends Activity{
	
	/**
	 * Indexed by method number 1 to 4, so the descriptions read indexes 1 to 4; only the saved
	 * method's entry gets "<--", the rest add an empty string.
	 */
	String[] metodo = {"","","","",""};
	private SharedPreferences prefs;
	private TextView riga5;
	private String riga5msg;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		// The method number is stored as a string, so it is parsed before use as an array
    		// index.
    		String metodoSalvato = prefs.getString("pnomec", "1");
            
            // Value 1 picks the dark dialog theme and 2 the light one; any other number keeps the
            // theme declared for the activity. This must run before setContentView so the layout
            // is inflated with it.
            switch (Integer.valueOf(prefs.getString("theme", "1"))) { 
    		case 1: setTheme(R.style.MyThemeDialog); break; 
    		case 2: setTheme(R.style.MyThemeLightDialog); break; 
    		default:}

    		
            setContentView(R.layout.logodiag);

            
            // With no saved choice the standard method 1 is marked, as the widgets store it; a value
            // above 4 overflows the array.
            int nomeLogoSalvato = Integer.valueOf(metodoSalvato);
			metodo[nomeLogoSalvato]="<--";
            
            // Both stay 0 when airplane mode is on or the operator code can't be read, giving the
            // drawable name "l00".
            int codice = 0;
            int mnc = 0;
            
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            boolean isAirplaneModeOn = 1 == Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0);
            if(!isAirplaneModeOn) {
                    try {
                            // The string holds MCC then MNC digits: "22210" gives mcc 222 and mnc
                            // 10, hence "l22210". Parsing drops leading zeros, so "22201" gives
                            // mnc 1 and "l2221". A string shorter than three characters makes
                            // substring throw, which the catch absorbs.
                            String networkOperator = telephonyManager.getNetworkOperator();
                            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));
                            // codice is set only after both parts parse, so a failure leaves both
                            // at 0.
                            codice = mcc;
                    }
                    catch (Exception e) {
                            // Codice operatore non disponibile: restano 0
                            mnc = 0;
                    }
            }
            
            // The "l" prefix keeps the name from starting with a digit, which Android resource
            // names can't do.
            String face1 = "l" + String.valueOf(codice) + String.valueOf(mnc);
            
			// With no custom name saved, the literal "null" is used and becomes the drawable name
			// "lnull".
			String face3_ = prefs.getString("funnyop", "null");
			face3_ = face3_.replace(" ","");
            
            int resID1, resID3;

            
            
            //METODO 4: Nome linea telefonica
            String facestr4 = preparanome(telephonyManager.getSimOperatorName());
           	// getIdentifier takes the full "package:type/name" form here, so the type and package
           	// arguments are null; it returns 0 when no drawable has that name.
           	int resID4 = getResources().getIdentifier("com.drarevik.phono:drawable/l"+facestr4 , null, null);   

            //METODO 3: Rete personalizzata
            String facestr3 = preparanome(face3_);
            resID3 = getResources().getIdentifier("com.drarevik.phono:drawable/l"+facestr3 , null, null);   
            
            //METODO 1: Standard
           	resID1 = getResources().getIdentifier("com.drarevik.phono:drawable/" + face1 , null, null);
            
            //METODO 2: Nome Rete
            String facestr2 = preparanome(telephonyManager.getNetworkOperatorName());
            int resID2 = getResources().getIdentifier("com.drarevik.phono:drawable/l"+facestr2 , null, null);   
           
            TextView desc1 = (TextView) findViewById(R.id.met1desc);
            TextView desc2 = (TextView) findViewById(R.id.met2desc);
            TextView desc3 = (TextView) findViewById(R.id.met3desc);
            TextView desc4 = (TextView) findViewById(R.id.met4desc);
            riga5 = (TextView) findViewById(R.id.metresult);
            ImageView met1logo = (ImageView)findViewById(R.id.m1);
            ImageView met2logo = (ImageView)findViewById(R.id.m2);
            ImageView met3logo = (ImageView)findViewById(R.id.m3);
            ImageView met4logo = (ImageView)findViewById(R.id.m4);
           	
            
            met1logo.setImageResource(resID1);
            met2logo.setImageResource(resID2);
            met3logo.setImageResource(resID3);
            met4logo.setImageResource(resID4);
            
            // Each description shows the raw source value between dashes, so the user can see what
            // the logo lookup was based on.
            desc1.setText(getString(R.string.lh_testo1) + ":\n -" + String.valueOf(codice) + String.valueOf(mnc) + "- " + metodo[1]);
            desc2.setText(getString(R.string.lh_testo2) + ":\n -" + telephonyManager.getNetworkOperatorName() + "- " + metodo[2]);
            desc3.setText("*" + getString(R.string.lh_testo3) + ":\n -" + face3_ + "- " + metodo[3]);
            desc4.setText("*" + getString(R.string.lh_testo4) + ":\n -" + telephonyManager.getSimOperatorName() + "- " + metodo[4]);
            
            findViewById(R.id.m1).setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// commit() writes synchronously before finish(), so the saved method is
    				// already stored when the activity closes.
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putString("pnomec", "1");
    				editor.commit();
    				riga5msg = "Standard method selected";
    				riga5.setText(riga5msg);
    				finish();
    			}
    		});

            findViewById(R.id.m2).setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putString("pnomec", "2");
    				editor.commit();
    				riga5msg = "Operator name method selected";
    				riga5.setText(riga5msg);
    				finish();
    			}
    		});
            
            findViewById(R.id.m3).setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putString("pnomec", "3");
    				editor.commit();
    				riga5msg = "Custom operator name method selected";
    				riga5.setText(riga5msg);
    				finish();
    			}
    		});
            
            findViewById(R.id.m4).setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putString("pnomec", "4");
    				editor.commit();
    				riga5msg = "Line name method selected";
    				riga5.setText(riga5msg);
    				finish();
    			}
    		});
    }
    
    /**
     * Turns an operator name into the part of a drawable name after "l". Spaces, hyphens and "@"
     * are removed; "." and "&" become "_"; the result is cut to four characters and lowercased.
     * "T-Mobile D" becomes "TMobileD", then "TMob", then "tmob", giving drawable "ltmob". The
     * input must not be null, since replace is called on it.
     */
    public String preparanome(String input)    {
		    String output = input;
		    
		   	// Setta il nome operatore per la lettura dei logo contenuti nelle risorse drawable
		    
	        //Rimpiazza gli spazi
	        output = output.replace(" ", "");
	        
	        //Rimpiazza i punti con _
	        output = output.replace(".", "_");
	        
	        //Rimpiazza le & con _
	        output = output.replace("&", "_");
	        
	        //Rimpiazza i trattini
	        output = output.replace("-", "");
	        
	        //Rimpiazza il simbolo @
	        output = output.replace("@", "");
	        
	        //Nomi lunghi 3 o maggiori di 3
	        if ((output.length() > 3) | (output.length() == 3)) {
	        		if (output.length() > 3) {
	        			// Names longer than three characters keep their first four; a name of
	        			// exactly three is kept whole.
	        			output = output.substring(0,4);
	        		} 	else {	
	        			output = output.substring(0,3);
	        		}
	        	output = output.toLowerCase();						// Minuscolo
	        } 
	        
	        // This covers names shorter than three characters, which skip the branch above and are
	        // kept whole.
	        output = output.toLowerCase();							// Minuscolo
	        return output;
    }
}
