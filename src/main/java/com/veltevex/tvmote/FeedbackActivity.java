/*
 * Collects user feedback and sends it as an email through a share chooser. Tapping the image
 * starts the camera, and onActivityResult stores the returned thumbnail. Send builds the email
 * with the app version and description, and adds the search log and the photo as attachments when
 * they are chosen. Each attachment is written to a temporary file under the app's files directory
 * and shared as a FileProvider content URI. When the chooser returns, the photo file is deleted
 * and the activity finishes.
 */
package com.veltevex.tvmote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.connectsdk.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FeedbackActivity extends Activity {

    /**
     * FileProvider.getUriForFile needs this to equal the authority of a FileProvider the app
     * declares.
     */
    private static final String SHARED_PROVIDER_AUTHORITY = "com.veltevex.tvmote.fileprovider";
    /**
     * Subfolder of getFilesDir() holding both attachments; the provider's configured paths must
     * cover it for getUriForFile to succeed.
     */
    private static final String SHARED_FOLDER = "shared";

    /**
     * Request codes that let onActivityResult tell a camera result from the return of the email
     * chooser.
     */
    static final int REQUEST_REMOTE_CAPTURE = 1123;
    static final int REQUEST_SEND_EMAIL = 1125;
    private ImageView pictureremote;
    private Bitmap remoteBitmap;
    /**
     * Kept after sending so the photo file can be deleted once the chooser returns.
     */
    private File fileRemote = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        pictureremote = (ImageView)findViewById(R.id.pictureremote);
        pictureremote.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dispatchTakePictureIntent(REQUEST_REMOTE_CAPTURE);
            }
        });
        final EditText description = (EditText) findViewById(R.id.description);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);

        Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Stays "-" in the subject if the package lookup fails.
                String version = "-";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(description.getText().toString());
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(FeedbackActivity.this)
                        .setType("image/*")
                        .setSubject("Feedback Android "+version)
                        .setEmailTo(new String[]{"support@feedback.example"})
                        .setHtmlText(stringBuilder.toString())
                        .setChooserTitle("Send email...");

                // When checked, the recent log lines are written to a file and attached; if the
                // file cannot be created, no log is attached.
                if(checkBox.isChecked() ) {
                    stringBuilder.append("=== Search log ===");
                    stringBuilder.append(Log.getLastLines());
                    File fileLog = createLogFile();
                    if (fileLog != null) {
                        Uri logUri = FileProvider.getUriForFile(FeedbackActivity.this, SHARED_PROVIDER_AUTHORITY, fileLog);
                        builder.addStream(logUri);
                    }
                }

                if(remoteBitmap != null ) {
                    fileRemote = createFile(remoteBitmap);
                    if (fileRemote != null) {
                        Uri uri = FileProvider.getUriForFile(FeedbackActivity.this, SHARED_PROVIDER_AUTHORITY, fileRemote);
                        builder.addStream(uri);
                    }
                }
                // Whatever the chooser's result code, the REQUEST_SEND_EMAIL branch in
                // onActivityResult deletes the photo and finishes.
                startActivityForResult(builder.createChooserIntent(), REQUEST_SEND_EMAIL);
            }
        });

    }

    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles image capture, the tap does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, actionCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent content) {
        super.onActivityResult(requestCode, resultCode, content);
        Log.i(FeedbackActivity.class.getName(), "requestCode :" + requestCode + " resultCode:" + resultCode);
        if (resultCode == RESULT_OK && content != null) {
            Bundle extras = content.getExtras();
            switch (requestCode) {
                case FeedbackActivity.REQUEST_REMOTE_CAPTURE: {
                    // Without an output URI, the camera app returns a small thumbnail Bitmap under
                    // the "data" extra.
                    remoteBitmap = (Bitmap) extras.get("data");
                    pictureremote.setImageBitmap(remoteBitmap);
                    break;
                }
            }
        }

        // Checked apart from resultCode, so a cancelled share also cleans up and closes this
        // screen.
        if(requestCode == REQUEST_SEND_EMAIL) {
            if(fileRemote != null && fileRemote.exists()) {
                fileRemote.delete();
            }
            finish();
        }

    }

    private File createFile(Bitmap bitmap) {
        File image = null;
        try {
            File dir = new File(getFilesDir(), SHARED_FOLDER);
            dir.mkdirs();
            // createTempFile already creates an empty file with a unique name such as picture
            // followed by random digits and .png, so createNewFile afterwards only returns false.
            image = File.createTempFile("picture", ".png", dir);
            image.createNewFile();
            writeBitmap(image, bitmap );
        } catch (IOException e) {
            e.printStackTrace();;
        }
        return image;
    }

    /**
     * Same steps as createFile, but writes the text from Log.getLastLines(); returns null if the
     * temporary file cannot be created.
     */
    private File createLogFile() {
        File logFile = null;
        try {
            File dir = new File(getFilesDir(), SHARED_FOLDER);
            dir.mkdirs();
            logFile = File.createTempFile("log", ".log", dir);
            logFile.createNewFile();
            writeTextFile(logFile, Log.getLastLines() );
        } catch (IOException e) {
            e.printStackTrace();;
        }
        return logFile;
    }

    private static void writeBitmap(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } finally
        {
            close(out);
        }

    }

    private static void writeTextFile(File file, String text) {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            // getBytes() encodes with the platform default charset.
            out.write(text.getBytes());
            out.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            close(out);
        }

    }

    /**
     * Accepts null so the finally blocks can call it even when the stream never opened, and drops
     * close errors.
     */
    private static void close(Closeable x)
    {
        try
        {
            if (x != null) x.close();
        }
        catch (IOException e)
        { // ignore
        }
    }
}
