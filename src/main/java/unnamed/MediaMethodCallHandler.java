/*
 * Answers method calls for three channels in one class. Kind 0 saves images or files to shared
 * storage, opens the package installer, reads the SIM phone number and reports the app version.
 * Kind 1 shows or clears incoming call alerts, fetches the messaging token and hands over a stored
 * call payload, and any other kind hands over shared data. Most branches answer at once through
 * result with success, error or notImplemented, while the phone number and token branches may
 * answer later from a permission callback or a task listener. The activity holds the state shared
 * between calls: its pendingResult, incomingCallPayload and sharedPayload fields.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnetix.mymessager_flutter.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

// Handles the activity's platform channel calls; kind selects which channel this instance serves.
public final class MediaMethodCallHandler implements MethodCallHandler {
    /**
     * Holds 0, 1 or any other value. It is final, and onMethodCall switches on it once per call.
     */
    public final int kind;
    public final MainActivity activity;

    public MediaMethodCallHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, and adds a trailing
     * separator so that a sibling such as /d/out2 does not count as inside /d/out. Example: dir
     * /d/out with name ../x resolves to /d/x, which does not start with /d/out/, so the result is
     * false. The directory itself is also rejected. getCanonicalPath may throw IOException, which
     * the caller's catch reports as SAVE_FAILED.
     */
    public static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, Result result) {
        // Every path in case 0 ends in return, so control never falls through into case 1.
        switch (this.kind) {
            case 0:
                if (methodCall.method.equals("saveImageToGallery")) {
                    byte[] bytes = (byte[]) methodCall.argument("bytes");
                    String fileName = (String) methodCall.argument("name");
                    if (fileName == null) {
                        // A missing name becomes a timestamped .jpg name built from the current
                        // time in milliseconds.
                        fileName = "Weby_" + System.currentTimeMillis() + ".jpg";
                    }
                    String mimeType = (String) methodCall.argument("mimeType");
                    if (mimeType == null) {
                        mimeType = "image/jpeg";
                    }
                    // This is checked before MediaStore is touched, so empty or missing bytes
                    // never create an entry.
                    if (bytes == null || bytes.length == 0) {
                        result.error("EMPTY_DATA", "Image bytes are empty", null);
                        return;
                    }
                    try {
                        ContentValues values = new ContentValues();
                        // These keys are the MediaStore display name and MIME type columns.
                        values.put("_display_name", fileName);
                        values.put("mime_type", mimeType);
                        // The relative path and pending columns exist only from API 29, so older
                        // levels set the name and type alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put("relative_path", Environment.DIRECTORY_PICTURES + "/Weby");
                            // Keep the entry hidden until its bytes are written.
                            values.put("is_pending", 1);
                        }
                        // A null URI means the provider did not create the entry; nothing has been
                        // written, so the call ends with URI_NULL.
                        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri == null) {
                            result.error("URI_NULL", "Failed to create MediaStore entry", null);
                            return;
                        }
                        OutputStream os = activity.getContentResolver().openOutputStream(uri);
                        if (os != null) {
                            // If the write fails, the stream is closed with the original exception
                            // kept as the primary one. The exception is then rethrown to the outer
                            // catch and reported as SAVE_FAILED.
                            try {
                                os.write(bytes);
                                os.flush();
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(os, th);
                                throw th;
                            }
                            os.close();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // values is cleared first so the update sends only is_pending = 0,
                            // which publishes the finished image. Below API 29 there is no pending
                            // flag to clear.
                            values.clear();
                            values.put("is_pending", 0);
                            activity.getContentResolver().update(uri, values, null, null);
                        }
                        result.success(true);
                        return;
                    } catch (Exception e) {
                        // Any exception from the resolver, stream or update is reported with its
                        // message, which may be null.
                        result.error("SAVE_FAILED", e.getMessage(), null);
                        return;
                    }
                } else if (methodCall.method.equals("saveFileToDownloads")) {
                    byte[] bytes = (byte[]) methodCall.argument("bytes");
                    String fileName = (String) methodCall.argument("name");
                    if (fileName == null) {
                        // Unlike the image branch, the default name has no extension.
                        fileName = "Weby_" + System.currentTimeMillis();
                    }
                    String mimeType = (String) methodCall.argument("mimeType");
                    if (mimeType == null) {
                        mimeType = "application/octet-stream";
                    }
                    if (bytes == null || bytes.length == 0) {
                        result.error("EMPTY_DATA", "File bytes are empty", null);
                        return;
                    }
                    try {
                        // Below API 29 the file is written through java.io straight into a
                        // subfolder of the public Downloads directory.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File webyDir = new File(downloadsDir, "Weby");
                            if (!webyDir.exists()) {
                                webyDir.mkdirs();
                            }
                            // The name is joined as given, including any path segments, so the
                            // canonical check below decides whether it stays inside the folder.
                            File targetFile = new File(webyDir, fileName);
                            if (!isInsideDirectory(webyDir, targetFile)) {
                                result.error("INVALID_NAME", "File name is not allowed", null);
                                return;
                            }
                            // FileOutputStream truncates an existing file of the same name, so a
                            // repeated name overwrites the old file instead of adding a copy.
                            FileOutputStream fos = new FileOutputStream(targetFile);
                            try {
                                fos.write(bytes);
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(fos, th);
                                throw th;
                            }
                            fos.close();
                            result.success(true);
                            return;
                        } else {
                            // mimeType is used only on this path. The legacy branch ignores it.
                            ContentValues values = new ContentValues();
                            values.put("_display_name", fileName);
                            values.put("mime_type", mimeType);
                            values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/Weby");
                            values.put("is_pending", 1);
                            // The Downloads collection exists only from API 29, which this branch
                            // requires. The same pending-then-publish steps as in the image branch
                            // follow.
                            Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            if (uri == null) {
                                result.error("URI_NULL", "Failed to create MediaStore Downloads entry", null);
                                return;
                            }
                            OutputStream os = activity.getContentResolver().openOutputStream(uri);
                            if (os != null) {
                                try {
                                    os.write(bytes);
                                    os.flush();
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(os, th);
                                    throw th;
                                }
                                os.close();
                            }
                            values.clear();
                            values.put("is_pending", 0);
                            activity.getContentResolver().update(uri, values, null, null);
                            result.success(true);
                            return;
                        }
                    } catch (Exception e) {
                        result.error("SAVE_FAILED", e.getMessage(), null);
                        return;
                    }
                } else if (methodCall.method.equals("installApk")) {
                    // The path must name a file under a directory the app's FileProvider serves;
                    // otherwise getUriForFile throws and the reply is false.
                    String filePath = (String) methodCall.argument("filePath");
                    if (filePath != null) {
                        // The reply is false when the file is missing or any step throws. True
                        // only means the installer screen was started, not that installation
                        // happened.
                        boolean success = false;
                        try {
                            File file = new File(filePath);
                            if (file.exists()) {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                // The authority is the package name plus .fileprovider and must
                                // match the provider the app declares.
                                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
                                // The read grant lets the installer read the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                success = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(success);
                        return;
                    }
                    // Only a null path is an error; a path to a missing file answers
                    // success(false).
                    result.error("INVALID_PATH", "File path is null", null);
                    return;
                } else if (methodCall.method.equals("getSimPhoneNumber")) {
                    // Collects every permission that is still missing so that one request covers
                    // both.
                    ArrayList<String> missingPermissions = new ArrayList<>();
                    // READ_PHONE_NUMBERS exists only from API 26, so it is only required there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_NUMBERS") != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add("android.permission.READ_PHONE_NUMBERS");
                    }
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add("android.permission.READ_PHONE_STATE");
                    }
                    if (missingPermissions.isEmpty()) {
                        // With both permissions granted, the number is read and sent at once.
                        result.success(activity.readPhoneNumber());
                    } else {
                        // The reply is sent by the activity once the permission request completes.
                        activity.pendingResult = (MethodResult) result;
                        // The stored result must be a MethodResult or the cast above throws. The
                        // request code lets the activity tell this answer apart from other
                        // permission requests.
                        ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[0]), activity.PERMISSION_REQUEST_CODE);
                    }
                    return;
                } else if (methodCall.method.equals("getAppVersion")) {
                    try {
                        // From API 33, getPackageInfo takes a flags object, supplied here by
                        // PackageFlags; older levels use the int overload with 0.
                        PackageInfo pInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageFlags.getPackageInfoFlags()) : activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                        String version = pInfo.versionName;
                        // A package without a versionName reports the same fixed fallback string
                        // as the error path.
                        if (version == null) {
                            version = "2.8.2";
                        }
                        // getLongVersionCode keeps the version code in its low 32 bits and the
                        // major code in the high bits, and the int cast keeps only the low 32.
                        // Example: major 1 with code 5 is 4294967301, which casts to 5.
                        int versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) pInfo.getLongVersionCode() : pInfo.versionCode;
                        // The reply is a two-entry map with the keys version and versionCode.
                        result.success(MapsKt.mapOf(new Pair[]{new Pair("version", version), new Pair("versionCode", versionCode)}));
                        return;
                    } catch (Exception e) {
                        // Any failure, such as the package not being found, answers with the fixed
                        // fallback map instead of an error.
                        result.success(MapsKt.mapOf(new Pair[]{new Pair("version", "2.8.2"), new Pair("versionCode", 282)}));
                        return;
                    }
                } else {
                    result.notImplemented();
                    return;
                }
            case 1:
                // Switches on the method string; names that match no case break out to
                // notImplemented.
                switch (methodCall.method) {
                    case "clearWakeUp":
                        PermissionUtils.dismissCallNotification(activity);
                        // Replies true without checking whether any notification was showing.
                        result.success(true);
                        return;
                    case "wakeUpScreen": {
                        String callerName = (String) methodCall.argument("callerName");
                        // A missing caller name falls back to a fixed label, and a missing isVideo
                        // counts as false.
                        if (callerName == null) {
                            callerName = "Входящий вызов";
                        }
                        Boolean isVideoArg = (Boolean) methodCall.argument("isVideo");
                        boolean isVideo = isVideoArg != null && isVideoArg;
                        // Three empty strings fill the middle text arguments, and the last
                        // argument is video or audio according to isVideo.
                        PermissionUtils.showIncomingCall(activity, callerName, isVideo, "", "", "", isVideo ? "video" : "audio");
                        result.success(true);
                        return;
                    }
                    case "getFcmToken":
                        try {
                            FirebaseMessaging instance;
                            synchronized (FirebaseMessaging.class) {
                                instance = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
                            }
                            // Fetch the token on the messaging executor and forward it on the main thread.
                            TaskSource tokenSource = new TaskSource();
                            instance.messagingExecutor.execute(new IndexedRunnable(24, instance, tokenSource));
                            TaskImpl tokenTask = tokenSource.task;
                            // result goes to the listener queued on the main-thread executor, and
                            // this branch returns without answering it itself.
                            tokenTask.listenerQueue.enqueue(new QueuedListener(MainExecutors.mainThread, new TokenResultListener(result)));
                            tokenTask.flushListeners();
                            return;
                        } catch (Exception e) {
                            // A failure while setting up the fetch answers null instead of an
                            // error.
                            result.success(null);
                            return;
                        }
                    case "getPendingCallIntent": {
                        // The stored payload is returned once and the field is set to null, so a
                        // second call gets null. Null is also sent when nothing is stored.
                        Map payload = activity.incomingCallPayload;
                        activity.incomingCallPayload = null;
                        result.success(payload);
                        return;
                    }
                    default:
                        break;
                }
                result.notImplemented();
                return;

            default:
                if (methodCall.method.equals("getSharedData")) {
                    // Uses the same take-and-clear handling as getPendingCallIntent, here for
                    // activity.sharedPayload.
                    Map data = activity.sharedPayload;
                    activity.sharedPayload = null;
                    result.success(data);
                    return;
                }
                result.notImplemented();
                return;
        }
    }
}
