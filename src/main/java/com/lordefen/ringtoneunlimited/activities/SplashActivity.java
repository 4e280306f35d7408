/*
 * A screen with the splash layout that inherits all its behaviour from BaseActivity.
 */
package com.lordefen.ringtoneunlimited.activities;

import com.lordefen.ringtoneunlimited.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

}
