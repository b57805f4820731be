/*
 * Decides whether the app runs on an emulator by counting separate signs. The signs are suspicious
 * Build strings (fingerprint, model, manufacturer, brand with device, hardware, product), any
 * known emulator device file that exists, and a missing light sensor. Each group adds at most one
 * to the count. The answer is true only when the count is above the caller's tolerance.
 * getInstance hands out one shared instance, and since it holds no state, calls never affect each
 * other.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.File;

/** Emulator detection from build properties, emulator files and the missing light sensor. */
public class SimulatorChecker {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static SimulatorChecker instance;

    /**
     * These paths together count as a single sign. The loop below stops at the first one that
     * exists.
     */
    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd"
    };

    public static synchronized SimulatorChecker getInstance() {
        if (instance == null) {
            instance = new SimulatorChecker();
        }
        return instance;
    }

    /**
     * True when more than {@code tolerance} emulator signs are found; 0 means any sign counts.
     */
    public boolean isSimulator(Context context, int tolerance) {
        int signs = 0;
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        // Each check below adds at most one, so the count tops out at 8: six Build checks, one
        // file check and one sensor check. Example: an emulator with a "generic" fingerprint,
        // "ranchu" hardware and an "sdk" product scores 3, which is true for tolerance 0, 1 or 2.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("robolectric")) signs++;
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")) signs++;
        if (lower(Build.MANUFACTURER).contains("genymotion")) signs++;
        if (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic")) signs++;
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")) signs++;
        if (product.contains("sdk") || product.contains("vbox86p") || product.contains("emulator")) signs++;
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                signs++;
                break;
            }
        }
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A context with no sensor service counts as a sign, the same as a device that has no
        // light sensor.
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_LIGHT) == null) signs++;
        return signs > tolerance;
    }

    private static String lower(String value) {
        // Null Build fields become "", so the startsWith and contains checks simply fail instead
        // of throwing.
        return value == null ? "" : value.toLowerCase();
    }
}
