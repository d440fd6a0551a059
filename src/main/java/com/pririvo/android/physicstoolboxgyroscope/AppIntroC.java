package com.pririvo.android.physicstoolboxgyroscope;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class AppIntroC extends com.a.a.a.a {

    @Override
    public void a(Bundle savedInstanceState) {
        a(new SecondFragment(), getApplicationContext());
        a(new FirstFragment(), getApplicationContext());

        d(Color.parseColor("#d50000"));
        e(Color.parseColor("#2196F3"));

        h();
    }

    @Override
    public void f() {

        openMainActivity();
    }
    @Override
    public void g() {

        openMainActivity();
    }

    /**
     * Finishing after the start keeps this screen off the back stack, so Back from MainActivity
     * leaves the app instead of returning here.
     */
    private void openMainActivity() {
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();
    }

    public void getStarted(View v) {
        openMainActivity();
    }


}
