package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import storebackend.StoreBackend;

/**
 * Starts the backend replacement on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected static final String TAG = "shop1";
    protected static final String PASSWORD = "secret";

    protected StoreBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = StoreBackend.start(0);
        System.setProperty("purchaseandstock.domain", "http://127.0.0.1:" + backend.port() + "/");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds; network replies arrive there. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the login screen and returns the intent it starts (MainActivity). */
    protected Intent logIn(String tag, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.tag)).setText(tag);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((Button) activity.findViewById(R.id.login)).performClick();
        waitFor("login", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in as the seed's seller and opens the given screen. */
    protected <T extends Activity> T open(Class<T> screen) {
        logIn(TAG, PASSWORD);
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** A form POST to the backend's api/ endpoint, shaped as the app's Volley requests send it. */
    protected JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/api/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The host's mounted external storage, in a new folder; the .xls exports write under it. */
    protected static File useExternalStorage() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // FileProvider keeps each authority's roots for the life of the JVM; forget the last test's root.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return storage;
    }

    /** The host's camera and the scan beep (Robolectric's MediaPlayer needs its media info). */
    protected static void useCamera() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + BuildConfig.APPLICATION_ID + "/" + R.raw.beep3),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The Volley dispatcher threads running now (five per request queue). */
    protected static Set<Thread> volleyThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher || t instanceof CacheDispatcher) threads.add(t);
        }
        return threads;
    }

    /** The camera's part: hands the processor the app set on the detector a frame holding the barcode. */
    @SuppressWarnings("unchecked")
    protected static void scan(Detector<Barcode> detector, String value) throws Exception {
        Barcode barcode = new Barcode();
        barcode.displayValue = value;
        barcode.rawValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        for (Class<?> c = detector.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Detector.Processor.class) {
                    f.setAccessible(true);
                    ((Detector.Processor<Barcode>) f.get(detector))
                            .receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
                }
            }
        }
    }
}
