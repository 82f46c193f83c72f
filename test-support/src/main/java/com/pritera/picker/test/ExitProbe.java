package com.pritera.picker.test;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program in a JVM of its own, as its main does, then presses its Exit button
 * ("exit") or closes its window as a window manager does ("close"). The JVM's exit code tells
 * whether that ended the program.
 */
public final class ExitProbe {

    public static void main(String[] args) throws Exception {
        Class.forName("com.pritera.picker.App").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        Gui.waitUntil(() -> Frame.getFrames().length > 0 && Frame.getFrames()[0].isShowing());
        Gui.run(() -> {
            Frame frame = Frame.getFrames()[0];
            if (args[0].equals("close")) {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            } else {
                Gui.button(frame, "exitButton").doClick();
            }
        });
    }

    /** The exit code of the program after "exit" or "close"; fails when it keeps running. */
    public static int exitCode(String how) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                ExitProbe.class.getName(), how).redirectErrorStream(true)
                .redirectOutput(new File("target", "exit-probe-" + how + ".log")).start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("the program kept running after " + how);
        }
        return process.exitValue();
    }
}
