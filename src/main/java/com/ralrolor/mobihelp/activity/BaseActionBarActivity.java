package com.ralrolor.mobihelp.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the Mobihelp screens.
 */
public class BaseActionBarActivity extends AppCompatActivity {
}
