/*
 * Builds the settings screen from the preferencescreen XML and wires its entries in onCreate. Link
 * entries start outside activities to rate the app, write an email or open web pages. Three sets
 * of check boxes act as single choices: the elapsed/local pair, the fastest/game/normal/ui set and
 * the three line entries. In each set, every change listener checks its own box and clears the
 * others. The boxes are held in fields so each anonymous listener can reach its siblings, and
 * every field is assigned in onCreate before its listener can fire.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

public class PreferencesActivity extends PreferenceActivity {
    /**
     * Held as fields so the change listeners can reach the other boxes of their set.
     */
    CheckBoxPreference elapsedCheckBox, localCheckBox, fastestPref, gamePref, normalPref, uiPref, commaPref;
    CheckBoxPreference lineSmallPref, lineMediumPref, lineLargePref;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because PreferenceActivity sets its content view there
        // and window features cannot be requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Every key looked up below must exist in this XML. Otherwise findPreference returns null
        // and the following listener call throws NullPointerException.
        addPreferencesFromResource(R.xml.preferencescreen);

        Preference rateAppPref = findPreference("rate_app");
        rateAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // If no installed app handles the market: scheme, startActivity throws
                // ActivityNotFoundException, and the tap then does nothing.
                Uri uri = Uri.parse("market://details?id=com.example.gyroscope");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                }

                // Returns true whether or not the store opened, marking the click as handled.
                return true;
            }

        });

        Preference emailDeveloperPref = findPreference("email_developer");
        emailDeveloperPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("plain/text");
                // EXTRA_EMAIL takes a String array of recipients, and the chooser asks for an app
                // on each tap.
                shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Physics Toolbox Gyroscope");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                return true;
            }

        });

        // localCheckBox is assigned before either pair listener is registered, so both listeners
        // see a set field.
        localCheckBox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
        elapsedCheckBox = (CheckBoxPreference) findPreference("checkboxPref0");
        // elapsedCheckBox and localCheckBox form a pair; changing either clears the other, so at
        // most one stays checked.
        elapsedCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Returning true lets the framework store newValue on the tapped box after this
            // listener runs. Tapping a checked box therefore unchecks it, and the other box stays
            // cleared.
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                elapsedCheckBox.setChecked(true);
                localCheckBox.setChecked(false);
                return true;
            }
        });

        // Mirror of the listener above, with the roles of the two boxes swapped.
        localCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                localCheckBox.setChecked(true);
                elapsedCheckBox.setChecked(false);
                return true;
            }
        });

        // Speed set: each of the four listeners below checks its own box and clears the other
        // three, keeping at most one of them checked.
        fastestPref = (CheckBoxPreference) findPreference("fastest");
        gamePref = (CheckBoxPreference) findPreference("game");
        normalPref = (CheckBoxPreference) findPreference("normal");
        uiPref = (CheckBoxPreference) findPreference("ui");
        // commaPref gets no change listener here, so it toggles on its own, outside any set.
        commaPref = (CheckBoxPreference) findPreference("comma");

        fastestPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestPref.setChecked(true);
                gamePref.setChecked(false);
                normalPref.setChecked(false);
                uiPref.setChecked(false);
                return true;
            }
        });

        gamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestPref.setChecked(false);
                gamePref.setChecked(true);
                normalPref.setChecked(false);
                uiPref.setChecked(false);
                return true;
            }
        });

        normalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestPref.setChecked(false);
                gamePref.setChecked(false);
                normalPref.setChecked(true);
                uiPref.setChecked(false);
                return true;
            }
        });

        uiPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                fastestPref.setChecked(false);
                gamePref.setChecked(false);
                normalPref.setChecked(false);
                uiPref.setChecked(true);
                return true;
            }
        });

        Preference website = findPreference("website");
        website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // ACTION_VIEW with an http URI lets the system hand the page to a browser.
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setData(Uri.parse("http://www.software.example/#!citations/c683"));
                startActivity(browse);

                return true;
            }

        });

        // Opens its page through the same browser hand-off as the website entry.
        Preference community = findPreference("community");
        community.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setData(Uri.parse("https://community.example/communities/000000000000000000000"));
                startActivity(browse);

                return true;
            }

        });

        // Line-size set, kept to at most one checked box in the same way as the speed set.
        lineSmallPref = (CheckBoxPreference) findPreference("linesmall");
        lineMediumPref = (CheckBoxPreference) findPreference("linemedium");
        lineLargePref = (CheckBoxPreference) findPreference("linelarge");


        lineSmallPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallPref.setChecked(true);
                lineMediumPref.setChecked(false);
                lineLargePref.setChecked(false);
                return true;
            }
        });

        lineMediumPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallPref.setChecked(false);
                lineMediumPref.setChecked(true);
                lineLargePref.setChecked(false);
                return true;
            }
        });

        lineLargePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lineSmallPref.setChecked(false);
                lineMediumPref.setChecked(false);
                lineLargePref.setChecked(true);
                return true;
            }
        });

        // Keyed "twitt"; opens a profile page in the browser.
        Preference twittPref = findPreference("twitt");
        twittPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setData(Uri.parse("https://social.example/profile"));
                startActivity(browse);

                return true;
            }

        });
    }

}
