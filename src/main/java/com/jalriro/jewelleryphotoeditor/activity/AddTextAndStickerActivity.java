/*
 * Shows the frame bitmap that the previous screen left in Utils.imageHolder, so that field must be
 * set before this activity starts.
 */
package com.jalriro.jewelleryphotoeditor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.jalriro.jewelleryphotoeditor.R;
import com.jalriro.jewelleryphotoeditor.bitmapUtils.Utils;

public class AddTextAndStickerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text_activity);
        ((ImageView) findViewById(R.id.ivImage)).setImageBitmap(Utils.imageHolder);
    }
}
