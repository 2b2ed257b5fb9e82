package com.mobile.androidapprecharge;

import android.app.Activity;

/** A screen that the home screen opens; this project holds none of its code yet. */
public class BankList extends Activity {
}
