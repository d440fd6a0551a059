package com.pririvo.android.physicstoolboxgyroscope;

import android.os.Bundle;
import android.support.v4.b.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SecondFragment extends m {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Passing false leaves attaching to the caller; the second_fragment view returns
        // unattached.
        return inflater.inflate(R.layout.second_fragment, container, false);
    }
}
