// Stand-in for AutoLayout's AutoLayoutActivity (com.zhy:autolayout): a plain AppCompatActivity.
package com.zhy.autolayout;

import androidx.appcompat.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
