package com.pritera.picker.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Drives the programs' Swing windows from a test, each step on the event thread. */
public final class Gui {

    private Gui() {
    }

    /** The program's own text for a key of its strings bundle. */
    public static String text(String key) {
        return ResourceBundle.getBundle("com/pritera/picker/strings").getString(key);
    }

    public static <T> T call(Callable<T> callable) {
        List<T> result = new ArrayList<T>();
        run(() -> {
            try {
                result.add(callable.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get(0);
    }

    public static void run(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds the program's window on the event thread and shows it. */
    public static <T extends Window> T show(Supplier<T> app) {
        return call(() -> {
            T window = app.get();
            window.setVisible(true);
            return window;
        });
    }

    public static void disposeAll() {
        run(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** The big label's text: the name drawn last. */
    public static String drawn(Window app) {
        return call(() -> find(app, JLabel.class, l -> text("helpSelected").equals(l.getToolTipText())).getText());
    }

    public static void setFanfare(Window app, boolean on) {
        run(() -> find(app, JCheckBox.class, c -> true).setSelected(on));
    }

    /** Presses a button later, for one that opens a modal dialog and so does not return at once. */
    public static void clickLater(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void click(AbstractButton button) {
        run(button::doClick);
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!call(condition::getAsBoolean)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** All components of a type below root, in tree order, menus included. */
    public static <T extends Component> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        Component[] children = root instanceof JMenu
                ? ((JMenu) root).getMenuComponents()
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component child : children) {
            found.addAll(all(child, type));
        }
        return found;
    }

    public static <T extends Component> T find(Component root, Class<T> type, Predicate<? super T> test) {
        return call(() -> all(root, type).stream().filter(test).findFirst()
                .orElseThrow(() -> new AssertionError("no such " + type.getSimpleName())));
    }

    /** The button or menu item showing the text of a bundle key. */
    public static AbstractButton button(Component root, String key) {
        return find(root, AbstractButton.class, b -> text(key).equals(b.getText()));
    }

    /** Waits for the modal dialog that a button opened. */
    public static JDialog dialog() {
        waitUntil(() -> showingDialog() != null);
        return call(Gui::showingDialog);
    }

    private static JDialog showingDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /** Opens the Names dialog of the program's window. */
    public static JDialog openNames(Window app) {
        clickLater(button(app, "names"));
        return dialog();
    }

    /** Sets the max times each and presses OK, and waits for the dialog to close. */
    public static void ok(JDialog names, int maxTimesEach) {
        run(() -> find(names, JSpinner.class, s -> true).setValue(maxTimesEach));
        click(button(names, "ok"));
        waitUntil(() -> !names.isShowing());
        run(() -> { });
    }

    /** Types names into the Names dialog, one a line, and presses OK. */
    public static void enterNames(Window app, String names, int maxTimesEach) {
        JDialog dialog = openNames(app);
        run(() -> find(dialog, JTextArea.class, a -> true).setText(names));
        ok(dialog, maxTimesEach);
    }
}
