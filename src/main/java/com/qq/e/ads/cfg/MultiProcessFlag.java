/*
 * Keeps one static multi-process flag for the whole process; it reads false until setMultiProcess
 * first runs, and isMultiProcess returns it.
 */
package com.qq.e.ads.cfg;

import com.qq.e.comm.util.GDTLogger;

import sdk.util.text.TextHelper;

public class MultiProcessFlag {

    public static boolean multiProcess = false;

    /**
     * Turns true on the first setMultiProcess call, even when that call stores false.
     */
    public static boolean multiProcessSet = false;

    public static boolean isMultiProcess() {
        return multiProcess;
    }

    // The flag can only be set once; later calls are only logged.
    public static void setMultiProcess(boolean isMultiProcess) {
        if (!MultiProcessFlag.multiProcessSet) {
            MultiProcessFlag.multiProcessSet = true;
            MultiProcessFlag.multiProcess = isMultiProcess;
        } else {
            GDTLogger.w(TextHelper.decode(""));
        }
    }
}
