package com.pritera.picker.test;

import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;

import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;

/**
 * For tests: what the Web Start host would hand the program through javax.jnlp.ServiceManager, a
 * file "picked" in the open dialog and the clipboard's text. The host's ServiceManager takes one
 * stub a JVM and keeps each service it was handed, so the services read these fields on each call.
 */
public final class FakeJnlp implements ServiceManagerStub {

    /** The contents of the file picked in the open dialog; null cancels the dialog. */
    public static volatile String file;
    /** The clipboard's text; while null, ClipboardService is unavailable. */
    public static volatile String clipboard;

    private static final FileOpenService FILE_OPEN = proxy(FileOpenService.class, (p, m, a) -> file == null ? null
            : proxy(FileContents.class, (p2, m2, a2) -> {
                byte[] bytes = file.getBytes(Charset.defaultCharset());
                return m2.getName().equals("getLength") ? (Object) (long) bytes.length : new ByteArrayInputStream(bytes);
            }));
    private static final ClipboardService CLIPBOARD = proxy(ClipboardService.class,
            (p, m, a) -> new StringSelection(clipboard));

    static {
        ServiceManager.setServiceManagerStub(new FakeJnlp());
    }

    /** Hands the services to ServiceManager; call before the program looks them up. */
    public static void install() {
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(FakeJnlp.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    public Object lookup(String name) {
        if (name.equals(FileOpenService.class.getName())) {
            return FILE_OPEN;
        }
        return name.equals(ClipboardService.class.getName()) && clipboard != null ? CLIPBOARD : null;
    }

    public String[] getServiceNames() {
        return new String[]{FileOpenService.class.getName(), ClipboardService.class.getName()};
    }
}
