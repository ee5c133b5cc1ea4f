package com.zendanor.client.android.bookstore.zendanorSSO;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen of the Zendanor single sign-on, started by BaseActivity.loadZendanorSSOLogin. The
 * sign-on service itself is not part of this app, so the screen has no content of its own.
 */
public class SSOLoginActivity extends AppCompatActivity {
}
