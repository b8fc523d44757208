/*
 * Hosts the Flutter UI and bridges it to Android: it registers three method channels, lets the
 * window show over the lock screen, and turns call-notification and share-sheet intents into
 * payload maps. This runs on first launch and on every later intent. Each payload is stored in a
 * field and, when its channel exists, pushed to Dart with invokeMethod without waiting for a
 * reply. Shared streams are first copied into cache/shared_files by copyUriToCache and
 * resolveFileName, so Dart gets plain file paths. A permission callback answers a pending Flutter
 * result with the number found by readPhoneNumber.
 */
package com.ixnetix.mymessager_flutter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.List;
import java.util.Map;

import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;
import unnamed.FlutterEngine;
import unnamed.FlutterHostActivity;
import unnamed.MediaMethodCallHandler;
import unnamed.MethodResult;
import unnamed.PermissionUtils;
import unnamed.PlatformMethodChannel;

public final class MainActivity extends FlutterHostActivity {

    // ────────────────────────────────────────────────────────────────────
    // Имена каналов для связи с Flutter
    // ────────────────────────────────────────────────────────────────────
    public final String CHANNEL      = "com.seenfil.app/media";
    /**
     * Method channels pair by name, so these strings must match the names used on the Dart side
     * exactly.
     */
    public final String CALL_CHANNEL = "com.seenfil.app/call";
    public final String SHARE_CHANNEL = "com.seenfil.app/share";

    /**
     * Only permission results carrying this code resolve pendingResult.
     */
    public final int PERMISSION_REQUEST_CODE = 54321;

    /**
     * Both channels stay null until configureFlutterEngine runs, which is why every invokeMethod
     * call below checks for null.
     */
    public PlatformMethodChannel callChannel;
    public PlatformMethodChannel shareChannel;
    /**
     * Answered at most once in onRequestPermissionsResult, then cleared.
     */
    public MethodResult  pendingResult;

    // Последние полученные данные входящего звонка и расшаренного контента
    public Map<String, Object> incomingCallPayload = null;
    /**
     * Each new call or share intent overwrites the previous payload; only the latest one is kept.
     */
    public Map<String, Object> sharedPayload = null;

    /**
     * Called by the host's onCreate before the code below reads the channels.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The media channel is not kept in a field because it is only answered, never invoked from
        // here; each channel's handler is told apart by the 0, 1 or 2 argument.
        new PlatformMethodChannel(flutterEngine, CHANNEL).setMethodCallHandler(new MediaMethodCallHandler(this, 0));
        callChannel = new PlatformMethodChannel(flutterEngine, CALL_CHANNEL);
        callChannel.setMethodCallHandler(new MediaMethodCallHandler(this, 1));
        shareChannel = new PlatformMethodChannel(flutterEngine, SHARE_CHANNEL);
        shareChannel.setMethodCallHandler(new MediaMethodCallHandler(this, 2));
    }

    // ────────────────────────────────────────────────────────────────────
    //  onCreate — приложение запускается
    // ────────────────────────────────────────────────────────────────────
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Показываем поверх экрана блокировки и включаем экран
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 the activity methods replace the window flags used on older versions.
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            // The older path also dismisses the keyguard and keeps the screen on while the window
            // is visible.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }

        // Обращение к статическому полю инициализирует класс сервиса
        PowerManager.WakeLock serviceWakeLock = CallFirebaseMessagingService.wakeLock;

        // Permissions are requested on every creation of the activity.
        PermissionUtils.requestPermissions(this);
        // Создаем каналы уведомлений при каждом запуске
        PermissionUtils.createChannels(this);

        // Both handlers read the launching intent; the call check runs first, and each ignores
        // intents that are not its own.
        handleIncomingCallIntent(getIntent());
        handleShareIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        // Обращение к статическому полю инициализирует класс сервиса
        PowerManager.WakeLock serviceWakeLock = CallFirebaseMessagingService.wakeLock;
        // The call notification is dismissed before the activity is torn down, so it does not
        // outlive the UI.
        PermissionUtils.dismissCallNotification(this);
        super.onDestroy();
    }

    /**
     *  onNewIntent — приложение уже открыто
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the launch
        // intent.
        setIntent(intent);
        // The lock-screen flags are applied again because a new call intent can bring the activity
        // forward while the device is locked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
        handleIncomingCallIntent(intent);
        handleShareIntent(intent);
    }

    // ────────────────────────────────────────────────────────────────────
    //  Обработка Intent с incoming call extras
    //  Работает как для onCreate, так и для onNewIntent
    // ────────────────────────────────────────────────────────────────────
    public final void handleIncomingCallIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        // Either the action or a call_uuid extra marks a call intent; other intents return at
        // once.
        boolean fromNotification = "INCOMING_CALL".equals(action) || intent.hasExtra("call_uuid");
        if (!fromNotification) return;

        String callUuid  = intent.getStringExtra("call_uuid");
        if (callUuid == null) callUuid = "";

        String callerName = intent.getStringExtra("caller_name");
        if (callerName == null) callerName = "Входящий вызов";

        boolean isVideo  = intent.getBooleanExtra("is_video", false);
        String fromUser  = intent.getStringExtra("from_user");
        if (fromUser == null) fromUser = "";

        String callerPhoto = intent.getStringExtra("caller_photo");
        if (callerPhoto == null) callerPhoto = "";

        String callType = intent.getStringExtra("call_type");
        // Without call_type, the type is derived from is_video, so is_video=true gives "video".
        if (callType == null) callType = isVideo ? "video" : "audio";

        // An INCOMING_CALL action without a call_uuid extra passes the check above but stores and
        // sends nothing here.
        if (callUuid.length() > 0) {
            Map<String, Object> payload = new java.util.LinkedHashMap<>();
            payload.put("call_uuid",    callUuid);
            payload.put("caller_name",  callerName);
            payload.put("is_video",     isVideo);
            payload.put("from_user",    fromUser);
            payload.put("caller_photo", callerPhoto);
            payload.put("call_type",    callType);
            incomingCallPayload = payload;

            if (callChannel != null) {
                // A null result callback means Dart's reply, or a missing Dart handler, is never
                // observed.
                callChannel.invokeMethod("onIncomingCallIntent", payload, null);
            }
        }
    }

    /**
     * Обработка Intent с расшаренными данными
     */
    public final void handleShareIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        // An intent without an action cannot be a share and is ignored.
        if (action == null) return;

        String type = intent.getType();
        if (type == null) type = "";

        if (action.equals(Intent.ACTION_SEND)) {
            // Only plain text with no attached stream counts as a text share; text/plain with a
            // stream goes to the file branch.
            if (type.equals("text/plain") && intent.getParcelableExtra(Intent.EXTRA_STREAM) == null) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text == null) text = "";
                // An empty or missing text produces no payload at all.
                if (text.length() > 0) {
                    Map<String, Object> payload = new java.util.LinkedHashMap<>();
                    payload.put("type", "text");
                    payload.put("text", text);
                    payload.put("files", java.util.Collections.emptyList());
                    sharedPayload = payload;
                    if (shareChannel != null) {
                        shareChannel.invokeMethod("onSharedData", payload, null);
                    }
                }
            } else {
                Uri fileUri;
                // API 33 adds the typed getter; older versions use the untyped one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
                } else {
                    fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                if (fileUri != null) {
                    String path = copyUriToCache(fileUri);
                    if (path != null) {
                        Map<String, Object> payload = new java.util.LinkedHashMap<>();
                        payload.put("type", "file");
                        String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
                        payload.put("text", extraText != null ? extraText : "");
                        java.util.List<String> filesList = new java.util.ArrayList<>();
                        filesList.add(path);
                        payload.put("files", filesList);
                        // mimeType is the intent's type, or "" when none was given.
                        payload.put("mimeType", type);
                        sharedPayload = payload;
                        if (shareChannel != null) {
                            shareChannel.invokeMethod("onSharedData", payload, null);
                        }
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            java.util.ArrayList<Uri> fileUris;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
            } else {
                fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
            // A missing or empty list produces no payload.
            if (fileUris != null && !fileUris.isEmpty()) {
                java.util.ArrayList<String> paths = new java.util.ArrayList<>();
                for (Uri uri : fileUris) {
                    // URIs that fail to copy are dropped, so three URIs with one failure produce
                    // two paths.
                    String path = copyUriToCache(uri);
                    if (path != null) {
                        paths.add(path);
                    }
                }
                // If no file could be copied, nothing is stored or sent.
                if (!paths.isEmpty()) {
                    Map<String, Object> payload = new java.util.LinkedHashMap<>();
                    payload.put("type", "files");
                    String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    payload.put("text", extraText != null ? extraText : "");
                    payload.put("files", paths);
                    payload.put("mimeType", intent.getType() != null ? intent.getType() : "");
                    sharedPayload = payload;
                    if (shareChannel != null) {
                        shareChannel.invokeMethod("onSharedData", payload, null);
                    }
                }
            }
        }
    }

    /**
     * Copies shared content into cache/shared_files and returns the absolute path, or null on any
     * failure. A file with the same name is overwritten. The app's own providers and private files
     * are not shared content and give null.
     */
    public final String copyUriToCache(Uri uri) {
        try {
            // The check is chosen by scheme; other schemes go straight to opening the stream.
            if ("content".equals(uri.getScheme())) {
                android.content.pm.ProviderInfo provider = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
                if (provider != null && getPackageName().equals(provider.packageName)) return null;
            } else if ("file".equals(uri.getScheme())) {
                if (MediaMethodCallHandler.isInsideDirectory(new java.io.File(getApplicationInfo().dataDir), new java.io.File(uri.getPath()))) return null;
            }
            java.io.InputStream is = getContentResolver().openInputStream(uri);
            if (is == null) return null;
            String fileName = resolveFileName(uri);
            // With no usable name, a timestamped name is used instead.
            if (fileName == null) fileName = "shared_" + System.currentTimeMillis();
            // Оставляем только имя файла, без компонентов пути
            fileName = new java.io.File(fileName).getName();
            java.io.File cacheDir = new java.io.File(getCacheDir(), "shared_files");
            // The result of mkdirs is not checked; if the directory is missing, FileOutputStream
            // throws and the method returns null.
            if (!cacheDir.exists()) cacheDir.mkdirs();
            java.io.File outFile = new java.io.File(cacheDir, fileName);
            // An existing file with the same name is truncated, and try-with-resources closes both
            // streams even if the copy fails.
            try (java.io.InputStream in = is; java.io.FileOutputStream os = new java.io.FileOutputStream(outFile)) {
                // The copy uses an 8192-byte buffer.
                ByteStreamsKt.copyTo(in, os, 8192);
            }
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String resolveFileName(Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            // For content URIs, the display name from the first row of the provider's query is
            // preferred.
            android.database.Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try (android.database.Cursor c = cursor) {
                    if (c.moveToFirst()) {
                        int idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                        if (idx >= 0) {
                            result = c.getString(idx);
                        }
                    }
                }
            }
        }
        if (result == null) {
            // Otherwise the last path segment is used; this can be null, and the caller then
            // substitutes a timestamped name.
            result = uri.getLastPathSegment();
        }
        // A name without a dot gets an extension from the MIME type. For example, "photo" with
        // image/jpeg becomes "photo.jpg"; if the type is unknown, the name is left unchanged.
        if (result != null && !result.contains(".")) {
            try {
                String type = getContentResolver().getType(uri);
                if (type != null) {
                    String ext = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                    if (ext != null && !ext.isEmpty()) {
                        result += "." + ext;
                    }
                }
            } catch (Exception ignored) {}
        }
        return result;
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[]    grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The number is read whatever grantResults say, so a denial simply yields whatever
        // readPhoneNumber can still find, possibly null.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            String phoneNumber = readPhoneNumber();
            if (pendingResult != null) {
                pendingResult.success(phoneNumber);
            }
            // Clearing ensures a later result with the same code cannot answer the same call
            // twice.
            pendingResult = null;
        }
    }

    /**
     * Читаем номер телефона через SubscriptionManager (API 22+), потом fallback на getLine1Number
     */
    public final String readPhoneNumber() {
        try {
            SubscriptionManager sm = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // The first active subscription with a non-blank number wins.
            List<SubscriptionInfo> sims = sm != null ? sm.getActiveSubscriptionInfoList() : null;

            if (sims != null && !sims.isEmpty()) {
                for (SubscriptionInfo sim : sims) {
                    String number = null;

                    // From API 33, SubscriptionManager.getPhoneNumber is tried first, and its
                    // exceptions are ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        try {
                            number = sm.getPhoneNumber(sim.getSubscriptionId());
                        } catch (Exception ignored) {}
                    }

                    // fallback на getNumber() (API 22+)
                    if (number == null || number.length() == 0) {
                        // getNumber is used when the newer call is unavailable or gives null or an
                        // empty string.
                        number = sim.getNumber();
                    }

                    if (number != null && !StringsKt.isBlank(number)) {
                        // The number is trimmed, so " 123 " is returned as "123".
                        return StringsKt.trim(number).toString();
                    }
                }
            }
        } catch (Exception ignored) {}

        // getLine1Number is the last source, used when the subscriptions give nothing or throw.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String line1 = tm != null ? tm.getLine1Number() : null;
            if (line1 != null && !StringsKt.isBlank(line1)) {
                return StringsKt.trim(line1).toString();
            }
        } catch (Exception ignored) {}

        // null means no source gave a non-blank number.
        return null;
    }
}
