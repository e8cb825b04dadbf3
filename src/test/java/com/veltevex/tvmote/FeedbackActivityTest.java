/*
 * Drives the feedback screen under Robolectric and inspects the share intent it starts. The first
 * test registers a fake camera activity and answers the capture with a small bitmap. It then
 * unwraps the chooser to check that the log and the photo travel as FileProvider URIs, and that
 * the photo is deleted once the chooser returns. The second test runs with no camera and no box
 * ticked and checks a plain text-only mail. The helpers share and file unwrap nested chooser
 * intents and map a provider URI back onto the app's files folder.
 */
package com.veltevex.tvmote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.connectsdk.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 10: the feedback mail with the log file and the camera photo, through the share chooser. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendsLogAndPhotoThroughFileProviderAndDeletesThePhotoAfterwards() throws Exception {
        // Without a ResolveInfo for ACTION_IMAGE_CAPTURE the package manager reports no camera,
        // and the second test relies on exactly that.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The camera is registered after setup() and the tap below still starts the capture, so
        // the screen looks for a camera at tap time, not in onCreate.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Goes through the app's logging class so that it reaches the log file the mail attaches;
        // the first stream is read back to find it.
        Log.i("FeedbackActivityTest", "a line for the log file");

        ((EditText) activity.findViewById(R.id.description)).setText("The remote froze");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        activity.findViewById(R.id.pictureremote).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The bitmap comes back as the "data" extra, the form ACTION_IMAGE_CAPTURE returns when no
        // output URI was given; 8 by 6 pixels is enough for a non-empty PNG.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));

        activity.findViewById(R.id.send).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FeedbackActivity.REQUEST_SEND_EMAIL, chooser.requestCode);
        // The send intent may sit inside one or more choosers, so share unwraps it before the
        // checks.
        Intent mail = share(chooser.intent);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Feedback Android 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("The remote froze"));
        // The order is fixed: the log file first, then the photo.
        List<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(new String(Files.readAllBytes(file(activity, streams.get(0)).toPath()), "UTF-8").contains("a line for the log file"));
        File photo = file(activity, streams.get(1));
        assertTrue(photo.getName().endsWith(".png") && photo.length() > 0);

        // A cancelled chooser still ends the sending: the photo file is removed and the screen
        // finishes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutBoxPhotoOrCameraTheMailCarriesOnlyTheText() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // No camera app: tapping the picture starts nothing.
        activity.findViewById(R.id.pictureremote).performClick();
        // Null because nothing resolves ACTION_IMAGE_CAPTURE in this test.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A cancelled camera leaves no photo behind.
        activity.onActivityResult(FeedbackActivity.REQUEST_REMOTE_CAPTURE, Activity.RESULT_CANCELED, null);

        ((EditText) activity.findViewById(R.id.description)).setText("Hello");
        activity.findViewById(R.id.send).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent mail = share(chooser.intent);
        // With text only, the screen picks ACTION_SEND rather than ACTION_SEND_MULTIPLE and leaves
        // EXTRA_STREAM unset.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // The mail app answers OK without data: the screen closes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    /** The share intent inside the chooser(s). */
    private static Intent share(Intent intent) {
        // Loops because a chooser's EXTRA_INTENT can itself be a chooser; an intent that is no
        // chooser comes back unchanged, and a chooser without EXTRA_INTENT yields null, which
        // fails on the next getAction.
        while (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent;
    }

    /** The file behind a FileProvider URI (files-path "shared"). */
    private static File file(Activity activity, Uri uri) {
        // The authority and the first path segment must match the provider's files-path named
        // "shared"; only the last segment is used as the file name, so the mapping holds only for
        // files placed directly in that folder.
        assertEquals("com.veltevex.tvmote.fileprovider", uri.getAuthority());
        assertEquals("shared", uri.getPathSegments().get(0));
        return new File(activity.getFilesDir(), "shared/" + uri.getLastPathSegment());
    }
}
