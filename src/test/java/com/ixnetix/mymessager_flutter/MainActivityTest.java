/*
 * Robolectric tests for MainActivity's three method channels (media, call and share) and its
 * handling of launch intents. A call from Dart is simulated with engine.callFromDart, which
 * returns a ReplyResult holding the value, error code, not-implemented mark or pending state.
 * Calls to Dart are read back with engine.invokedOn(channel). FileBackedProvider, registered under
 * the media authority, records inserted rows and backs them with files, so saved and copied bytes
 * can be read back. Every test launches a fresh activity, and the test that changes SDK_INT
 * restores it.
 */
package com.ixnetix.mymessager_flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FlutterEngine;
import unnamed.MainExecutors;
import unnamed.MethodCall;
import unnamed.PermissionUtils;
import unnamed.QueuedListener;
import unnamed.ReplyResult;
import unnamed.TaskSource;
import unnamed.TokenResultListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These names must match the channels MainActivity registers; the launch test expects exactly
     * three handlers.
     */
    static final String MEDIA = "com.seenfil.app/media";
    static final String CALL = "com.seenfil.app/call";
    static final String SHARE = "com.seenfil.app/share";

    /** Plays MediaStore and a sharing app: rows with their values, each backed by a real file. */
    public static class FileBackedProvider extends ContentProvider {
        /**
         * The map is static so tests can inspect rows directly. onCreate clears it each time a
         * provider is set up, so row ids start again from 1 in each test.
         */
        static final Map<Uri, ContentValues> rows = new HashMap<>();

        @Override public boolean onCreate() { rows.clear(); return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Row ids count up from the map size across all paths. The first insert, say an image,
            // gets 1, and a later insert under Downloads gets 2.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.size() + 1));
            // The values are copied, so later changes to the caller's ContentValues leave the
            // stored row alone.
            rows.put(row, new ContentValues(values));
            return row;
        }

        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            // update merges into the existing row, so a later is_pending overwrites the inserted
            // one. An unknown uri throws a NullPointerException.
            rows.get(uri).putAll(values);
            return 1;
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // Only DISPLAY_NAME is returned, whatever columns were requested; an unknown uri
            // throws.
            cursor.addRow(new Object[]{rows.get(uri).getAsString("_display_name")});
            return cursor;
        }

        /**
         * The stored mime_type is what ContentResolver.getType reports for the row.
         */
        @Override public String getType(Uri uri) { return rows.get(uri).getAsString("mime_type"); }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Unknown rows throw FileNotFoundException, which is the failure the share test's
            // missing URI runs into.
            if (!rows.containsKey(uri)) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        static File file(Uri uri) {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "provider");
            dir.mkdirs();
            // The uri path is flattened into one file name. For example, /external/shared/1
            // becomes _external_shared_1 under files/provider.
            return new File(dir, uri.getPath().replace('/', '_'));
        }
    }

    static MainActivity launch(Intent intent) {
        // setup drives create, start, resume and visible, so any intent handling done in those
        // steps has already run when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static ReplyResult call(MainActivity activity, String channel, String method, Object arguments) {
        // This runs the handler registered for channel as Dart would. The returned ReplyResult may
        // still be unreplied if the handler answers later.
        return activity.engine.callFromDart(channel, method, arguments);
    }

    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Takes alternating key and value arguments, and every key must be a String.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static Intent callIntent(String uuid) {
        // A call intent like the one the notification builds, but without caller_photo and
        // call_type.
        return new Intent("INCOMING_CALL").putExtra("call_uuid", uuid).putExtra("caller_name", "Anna")
                .putExtra("is_video", true).putExtra("from_user", "u7");
    }

    static Uri mediaRow(String name, String mime, byte[] bytes) throws Exception {
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://media/external/shared"), contentValues(name, mime));
        try (OutputStream os = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(row)) {
            os.write(bytes);
        }
        return row;
    }

    static ContentValues contentValues(String name, String mime) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", mime);
        return values;
    }

    @Test
    public void launchAsksNotificationPermissionCreatesChannelsAndRegistersHandlers() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Launch requests only the notification permission, since the test SDK level is API 33 or
        // above.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // The code differs from PERMISSION_REQUEST_CODE, so onRequestPermissionsResult can tell
        // the two results apart.
        assertNotEquals(activity.PERMISSION_REQUEST_CODE, request.requestCode);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Both channels exist right after launch: the messages channel with its display name, and
        // the calls channel with its Do Not Disturb bypass.
        assertEquals("Сообщения", nm.getNotificationChannel("seenfil_messages").getName());
        assertTrue(nm.getNotificationChannel("seenfil_incoming_calls").canBypassDnd());
        // One handler per channel: media, call and share.
        assertEquals(3, activity.engine.handlers.size());
        // getTurnScreenOn reflects a setTurnScreenOn(true) made by the activity.
        assertTrue(shadowOf(activity).getTurnScreenOn());
    }

    @Test
    public void incomingCallIntentIsSentAndHandedOutOnce() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, callIntent("c-1")).setup();
        MainActivity activity = controller.get();
        List<MethodCall> sent = activity.engine.invokedOn(CALL);
        // The call intent reaches Dart at once as onIncomingCallIntent.
        assertEquals("onIncomingCallIntent", sent.get(0).method);
        Map<?, ?> payload = (Map<?, ?>) sent.get(0).arguments;
        assertEquals("c-1", payload.get("call_uuid"));
        // call_type is derived from is_video being true, since callIntent sets no call_type.
        assertEquals("video", payload.get("call_type"));

        // The same payload is also kept for Dart to fetch. The first fetch returns it and clears
        // it, so the second fetch gets null.
        assertEquals(payload, call(activity, CALL, "getPendingCallIntent", null).value);
        assertNull(call(activity, CALL, "getPendingCallIntent", null).value);

        // newIntent delivers a second call to the running activity. It is sent again and replaces
        // the kept payload.
        controller.newIntent(callIntent("c-2"));
        assertEquals("c-2", ((Map<?, ?>) sent.get(1).arguments).get("call_uuid"));
        assertEquals("c-2", ((Map<?, ?>) call(activity, CALL, "getPendingCallIntent", null).value).get("call_uuid"));
        // Neither an intent without call_uuid nor a share counts as a call.
        controller.newIntent(new Intent("INCOMING_CALL"));
        assertEquals(2, sent.size());
    }

    @Test
    public void textShareIsSentAndHandedOutOnce() {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "hello"));

        // A text share reaches Dart on the share channel as type text, carrying the shared string.
        Map<?, ?> payload = (Map<?, ?>) activity.engine.invokedOn(SHARE).get(0).arguments;
        assertEquals("text", payload.get("type"));
        assertEquals("hello", payload.get("text"));
        // Like the call payload, the share payload is handed out once and then cleared.
        assertEquals(payload, call(activity, SHARE, "getSharedData", null).value);
        assertNull(call(activity, SHARE, "getSharedData", null).value);
    }

    @Test
    public void sharedFilesAreCopiedIntoTheCache() throws Exception {
        Robolectric.setupContentProvider(FileBackedProvider.class, "media");
        // Maps jpg to image/jpeg so an extension can be found for the photo's MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        Uri photo = mediaRow("IMG_1", "image/jpeg", new byte[]{1, 2, 3});
        // The display name has a parent path component, to check that only its last part is used.
        Uri note = mediaRow("../note.txt", "text/plain", "hi".getBytes());

        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, photo));
        Map<?, ?> payload = (Map<?, ?>) call(activity, SHARE, "getSharedData", null).value;
        // A single-stream share reports type file; the multiple-stream share below reports files.
        assertEquals("file", payload.get("type"));
        File copied = new File((String) ((List<?>) payload.get("files")).get(0));
        // No dot: the extension comes from the MIME type.
        assertEquals(new File(activity.getCacheDir(), "shared_files/IMG_1.jpg"), copied);
        // The copy must hold exactly the bytes written through the provider.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copied.toPath()));

        // A URI that cannot be read is skipped; path components of a name are dropped.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.parse("content://media/missing/9"), note));
        activity = launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        // Only the readable note reaches Dart; the missing row is skipped and not reported as an
        // error.
        payload = (Map<?, ?>) activity.engine.invokedOn(SHARE).get(0).arguments;
        assertEquals("files", payload.get("type"));
        // ../note.txt is reduced to note.txt inside shared_files, so nothing is written outside
        // that cache folder.
        assertEquals(List.of(new File(activity.getCacheDir(), "shared_files/note.txt").getPath()), payload.get("files"));

        // The app's own private files, by path or through its own provider, are not shared content.
        File secret = new File(activity.getFilesDir(), "secret.txt");
        // The file really exists, so the refusal must come from where it lives, not from a missing
        // file.
        Files.write(secret.toPath(), new byte[]{7});
        // One file URI and one URI of the app's own file provider, both naming the same private
        // file.
        uris = new ArrayList<>(Arrays.asList(Uri.fromFile(secret),
                Uri.parse("content://com.ixnetix.app.fileprovider/files/secret.txt")));
        activity = launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        // With every URI refused, no share is sent to Dart at all.
        assertTrue(activity.engine.invokedOn(SHARE).isEmpty());
    }

    @Test
    public void savesImageAndFileThroughMediaStore() throws Exception {
        Robolectric.setupContentProvider(FileBackedProvider.class, "media");
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        // The save replies true once the bytes are written, and it fills the provider's first row,
        // id 1.
        assertEquals(true, call(activity, MEDIA, "saveImageToGallery", args("bytes", new byte[]{9, 8}, "name", "a.jpg")).value);
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ContentValues row = FileBackedProvider.rows.get(image);
        // The image is filed under a fixed subfolder of Pictures.
        assertEquals("Pictures/Weby", row.getAsString("relative_path"));
        // is_pending ends at 0, so the saved item is marked complete after writing.
        assertEquals(0, (int) row.getAsInteger("is_pending"));
        assertArrayEquals(new byte[]{9, 8}, Files.readAllBytes(FileBackedProvider.file(image).toPath()));

        // The download takes the next row, id 2, under a fixed subfolder of Download.
        assertEquals(true, call(activity, MEDIA, "saveFileToDownloads", args("bytes", new byte[]{7}, "name", "b.pdf")).value);
        Uri download = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "2");
        assertEquals("Download/Weby", FileBackedProvider.rows.get(download).getAsString("relative_path"));
        // For b.pdf, the MIME type recorded in this setup is application/octet-stream.
        assertEquals("application/octet-stream", FileBackedProvider.rows.get(download).getAsString("mime_type"));
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(FileBackedProvider.file(download).toPath()));

        // Empty bytes are refused before any row is made.
        assertEquals("EMPTY_DATA", call(activity, MEDIA, "saveImageToGallery", args("bytes", new byte[0])).errorCode);
        // Missing bytes count as empty and give the same EMPTY_DATA error.
        assertEquals("EMPTY_DATA", call(activity, MEDIA, "saveFileToDownloads", args()).errorCode);
        // Still two rows, so the refused calls inserted nothing.
        assertEquals(2, FileBackedProvider.rows.size());
    }

    @Test
    public void legacyDownloadsRefuseNamesOutsideTheFolder() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // SDK_INT 28 takes saveFileToDownloads down the path that writes straight into the public
        // Download folder instead of through MediaStore.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // A name containing .. is refused with INVALID_NAME before anything is written.
            assertEquals("INVALID_NAME", call(activity, MEDIA, "saveFileToDownloads",
                    args("bytes", new byte[]{1}, "name", "../x.bin")).errorCode);
            assertEquals(true, call(activity, MEDIA, "saveFileToDownloads", args("bytes", new byte[]{5}, "name", "y.bin")).value);
        } finally {
            // Restored in finally, so later tests run at the normal level even if an assertion
            // above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        File written = new File(android.os.Environment.getExternalStoragePublicDirectory("Download"), "Weby/y.bin");
        // The legacy path wrote the exact bytes into a subfolder of the public Download directory.
        assertArrayEquals(new byte[]{5}, Files.readAllBytes(written.toPath()));
    }

    @Test
    public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        File apk = new File(activity.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1});

        // installApk replies true once the installer activity has been started.
        assertEquals(true, call(activity, MEDIA, "installApk", args("filePath", apk.getPath())).value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The cache file is exposed as a content URI of the app's file provider under its cache
        // path, not as a file URI.
        assertEquals(Uri.parse("content://com.ixnetix.app.fileprovider/cache/update.apk"), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // Read permission is granted on that URI so the installer can open it.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A missing file replies false rather than an error.
        assertEquals(false, call(activity, MEDIA, "installApk", args("filePath", apk.getPath() + ".missing")).value);
        // A call with no filePath at all gets the INVALID_PATH error.
        assertEquals("INVALID_PATH", call(activity, MEDIA, "installApk", args()).errorCode);
    }

    @Test
    public void simPhoneNumberIsReadWhenGrantedAndAfterThePermissionResult() {
        Application app = RuntimeEnvironment.getApplication();
        // The surrounding spaces check that the reply is trimmed.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(" +79001234567 ");
        String[] phone = {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE};
        // Notifications granted, so that launch leaves no permission request open.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app).grantPermissions(phone);
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // With both phone permissions granted, the number is read and replied at once.
        assertEquals("+79001234567", call(activity, MEDIA, "getSimPhoneNumber", null).value);

        shadowOf(app).denyPermissions(phone);
        // Without the permissions, the reply stays open while the permission is requested.
        ReplyResult waiting = call(activity, MEDIA, "getSimPhoneNumber", null);
        assertFalse(waiting.replied);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The phone request uses 54321, and the later result must carry the same code to be
        // matched.
        assertEquals(54321, request.requestCode);
        assertArrayEquals(phone, request.requestedPermissions);

        shadowOf(app).grantPermissions(phone);
        // Delivering a result with both permissions granted completes the held reply with the
        // number.
        activity.onRequestPermissionsResult(54321, phone, new int[]{0, 0});
        assertEquals("+79001234567", waiting.value);
    }

    @Test
    public void appVersionComesFromThePackage() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // This edits the package info that the package manager returns, so the call made
        // afterwards reads the new values.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "3.1.0";
        info.setLongVersionCode(310);

        // The version code must come back as an Integer, because an equal Long would not compare
        // equal to the map's 310.
        assertEquals(Map.of("version", "3.1.0", "versionCode", 310), call(activity, MEDIA, "getAppVersion", null).value);
    }

    @Test
    public void wakeUpScreenPostsTheCallNotificationAndClearWakeUpRemovesIt() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        NotificationManager nm = activity.getSystemService(NotificationManager.class);

        // wakeUpScreen posts the same call notification a push would, under CALL_NOTIFICATION_ID.
        assertEquals(true, call(activity, CALL, "wakeUpScreen", args("callerName", "Anna", "isVideo", true)).value);
        android.app.Notification n = shadowOf(nm).getNotification(PermissionUtils.CALL_NOTIFICATION_ID);
        assertEquals("seenfil_incoming_calls", n.getChannelId());
        assertEquals("Anna", n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        // The full-screen intent and the held wake lock together show that the full call path ran.
        assertTrue(n.fullScreenIntent != null && CallFirebaseMessagingService.wakeLock.isHeld());

        assertEquals(true, call(activity, CALL, "clearWakeUp", null).value);
        // clearWakeUp leaves no notification and releases the shared lock.
        assertEquals(0, shadowOf(nm).size());
        assertFalse(CallFirebaseMessagingService.wakeLock.isHeld());
    }

    @Test
    public void fcmTokenIsRepliedOnTheMainThreadAndKept() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ReplyResult first = call(activity, CALL, "getFcmToken", null);
        // Two requests are made before the token is known; both must receive the same token.
        ReplyResult second = call(activity, CALL, "getFcmToken", null);
        // Waiting for an empty task on the messaging executor gives the token fetch running there
        // time to finish.
        com.google.firebase.messaging.FirebaseMessaging.getInstance(unnamed.FirebaseApp.getInstance()).messagingExecutor
                .submit(() -> { }).get();
        // The reply is posted to the main looper, so it stays pending until that looper is idled.
        assertFalse(first.replied);

        shadowOf(Looper.getMainLooper()).idle();
        // A non-empty token string has arrived.
        assertTrue(((String) first.value).length() > 0);
        assertEquals(first.value, second.value);

        // A failed fetch reaches the reply as an error.
        TaskSource failed = new TaskSource();
        ReplyResult third = new ReplyResult();
        // The listener is built by hand on a fresh task source so the task can be made to fail. It
        // forwards the outcome to TokenResultListener on the main thread.
        failed.task.listenerQueue.enqueue(new QueuedListener(MainExecutors.mainThread, new TokenResultListener(third)));
        // Failing the task with an IOException must reach the reply as TOKEN_FAILED once the main
        // looper runs.
        failed.setException(new java.io.IOException("offline"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TOKEN_FAILED", third.errorCode);
    }

    @Test
    public void destroyRemovesTheCallNotificationAndUnknownMethodsAreNotImplemented() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        FlutterEngine engine = activity.engine;
        for (String channel : new String[]{MEDIA, CALL, SHARE}) {
            // Unknown method names are answered as not implemented on every channel.
            assertTrue(engine.callFromDart(channel, "nope", null).notImplemented);
        }
        // wakeUpScreen with no arguments still posts the call notification.
        call(activity, CALL, "wakeUpScreen", args());
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());

        // Pausing, stopping and destroying the activity cancels the call notification, leaving
        // none.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(nm).size());
    }
}
