/*
 * Shows the splash layout, starts GameActivity with flag 65536 and finishes at once, so going back
 * from GameActivity does not return to this screen.
 */
package com.evranex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evranex.britannia_free.R;

public class Splash extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Intent myIntent = new Intent(this, GameActivity.class);
        myIntent.setFlags(65536);
        startActivity(myIntent);
        finish();
    }
}
