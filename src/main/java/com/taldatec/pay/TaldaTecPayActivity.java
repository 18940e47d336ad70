package com.taldatec.pay;

import android.app.Activity;

public class TaldaTecPayActivity extends Activity {
}
