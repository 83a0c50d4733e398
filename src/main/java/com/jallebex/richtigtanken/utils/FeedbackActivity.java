/*
 * Shows a screenshot, and optionally a map image, saved earlier as PNG files in the app's private
 * files directory. The user picks which images to attach and types a message, then sends
 * everything through a chooser of apps handling ACTION_SEND_MULTIPLE. Images are decoded once in
 * onCreate and reused for full-size preview dialogs. The "map" intent extra decides whether the
 * map section is shown and whether it can be attached. Attachments go out as FileProvider content
 * URIs that name the same files again.
 */
package com.jallebex.richtigtanken.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallebex.richtigtanken.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActionBarHost;

public class FeedbackActivity extends ActionBarHost {
    /**
     * Decodes a file from getFilesDir(); BitmapFactory returns null when the file is missing or
     * unreadable, and the image view then shows nothing.
     */
    private Bitmap loadImage(String filename) {
        return BitmapFactory.decodeFile(new File(getFilesDir(), filename).getPath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final CheckBox cb1 = (CheckBox) findViewById(R.id.checkBox1);
        final CheckBox cb2 = (CheckBox) findViewById(R.id.checkBox2);
        final EditText editText = (EditText) findViewById(R.id.editText);

        final Bitmap screen = loadImage("screen.png");
        ImageView iv1 = (ImageView) findViewById(R.id.image1);
        iv1.setImageBitmap(screen);
        // A tap opens a dialog holding a new ImageView with the same bitmap; the transparent
        // window background leaves only the image visible.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                ImageView iv = new ImageView(FeedbackActivity.this);
                iv.setImageBitmap(screen);
                builder.setView(iv);
                builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        // Defaults to false when the launching intent lacks the extra, which hides the whole map
        // section.
        final boolean hasMap = getIntent().getBooleanExtra("map", false);
        if (hasMap) {
            final Bitmap map = loadImage("map.png");
            ImageView iv2 = (ImageView) findViewById(R.id.image2);
            iv2.setImageBitmap(map);
            iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                    ImageView iv = new ImageView(FeedbackActivity.this);
                    iv.setImageBitmap(map);
                    builder.setView(iv);
                    builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });
        }
        else
            findViewById(R.id.map_content).setVisibility(View.GONE);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Feedback");
        // The navigation arrow behaves like the back button.
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mToolbar.inflateMenu(R.menu.feedback_send);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_send_feedback) {
                    final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ArrayList<Uri> imageUris = new ArrayList<>();

                    // The screenshot URI is added only when its box is checked; the authority
                    // string must match the app's declared FileProvider, otherwise getUriForFile
                    // throws.
                    if (cb1.isChecked())
                        imageUris.add(FileProvider.getUriForFile(FeedbackActivity.this, "com.jallebex.richtigtanken.fileprovider", new File(FeedbackActivity.this.getFilesDir(), "screen.png")));

                    // hasMap is checked too, because without a map the second checkbox sits in the
                    // hidden section.
                    if (hasMap && cb2.isChecked())
                        imageUris.add(FileProvider.getUriForFile(FeedbackActivity.this, "com.jallebex.richtigtanken.fileprovider", new File(FeedbackActivity.this.getFilesDir(), "map.png")));

                    // With both boxes unchecked the list is empty, and only subject, recipient and
                    // text are sent.
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@fuelapp.example"});
                    intent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
                    // The type is text/plain even when image streams are attached.
                    intent.setType("text/plain");

                    // The chooser lets the user pick the sending app; the recipient array fills
                    // the "to" field of mail apps.
                    startActivity(Intent.createChooser(intent, "Email senden"));
                }

                // Returns false, so the click is not reported as consumed.
                return false;
            }
        });
    }
}
