/*
 * Shows a two-slide intro and then hands over to MainActivity. The done button, the skip callback
 * and getStarted all go through openMainActivity, which starts MainActivity and finishes the intro
 * so Back does not return to it.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class AppIntroC extends com.github.paolorotolo.appintro.AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {
        addSlide(new FirstFragment(), getApplicationContext());
        addSlide(new SecondFragment(), getApplicationContext());

        setBarColor(Color.parseColor("#d50000"));
        setSeparatorColor(Color.parseColor("#2196F3"));

        showSkipButton(false);
    }

    @Override
    public void onSkipPressed() {

        openMainActivity();
    }
    @Override
    public void onDonePressed() {

        openMainActivity();
    }

    private void openMainActivity() {
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();
    }

    /**
     * Takes a View so it can serve as an XML onClick handler.
     */
    public void getStarted(View v) {
        openMainActivity();
    }


}
