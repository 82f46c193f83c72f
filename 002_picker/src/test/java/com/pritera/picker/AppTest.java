/*
 * Drives 002's window through Gui's helpers, with FakeJnlp answering for the Web Start host's file
 * and clipboard services. The window shows a JList whose model holds each name as many times as
 * the max set in the Names dialog. Pressing Pick takes one entry out of the model. pickOne() works
 * out which entry that was from the model and from the name the big label shows. With fanfare on,
 * the tests check that the model is shuffled and the highlights move, and that all of it happens
 * on the event thread. The last tests check that a caller can set the names and the max picks
 * before begin(), and that closing the window ends the program.
 */
package com.pritera.picker;

import static com.pritera.picker.test.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pritera.picker.test.ExitProbe;
import com.pritera.picker.test.FakeJnlp;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of 002_picker, each through the window that App builds. */
class AppTest {

    private App app;
    private JList<?> list;
    private AbstractButton pick;

    @BeforeEach
    void start() {
        // The services must be registered before App builds anything that looks one up.
        FakeJnlp.install();
        app = show(App::new);
        list = find(app, JList.class, l -> true);
        pick = button(app, "pick");
    }

    @AfterEach
    void close() {
        disposeAll();
    }

    private List<String> items() {
        // Reads the model in its current order, duplicates included.
        return call(() -> IntStream.range(0, list.getModel().getSize())
                .mapToObj(i -> (String) list.getModel().getElementAt(i)).collect(Collectors.toList()));
    }

    /** Presses Pick, waits for the drawn name to leave the list, and returns it. */
    private String pickOne() {
        List<String> before = items();
        click(pick);
        // Waits until exactly one entry has left the model.
        waitUntil(() -> items().size() == before.size() - 1);
        // A fanfare shuffles the list, so only what it holds is compared.
        before.remove(drawn(app));
        List<String> after = items();
        // Sorting both lists makes the check ignore the order of the model.
        Collections.sort(before);
        Collections.sort(after);
        assertEquals(before, after);
        return drawn(app);
    }

    @Test
    void startShowsEmptyListAndButtons() {
        assertEquals(text("title"), app.getTitle());
        assertEquals(List.of(), items());
        assertTrue(button(app, "helpButton").isEnabled());
        assertTrue(button(app, "names").isEnabled());
        assertFalse(pick.isEnabled());
        assertEquals("Fanfare", find(app, JCheckBox.class, c -> true).getText());
    }

    @Test
    void helpShowsHelpText() {
        clickLater(button(app, "helpButton"));
        assertEquals(text("helpText"), find(dialog(), JOptionPane.class, p -> true).getMessage());
    }

    @Test
    void namesShowEachNameMaxTimesAndEmptyTextLeavesListEmpty() {
        // Empty text with a max of 3 leaves the model empty and Pick disabled.
        enterNames(app, "", 3);
        assertEquals(List.of(), items());
        assertFalse(pick.isEnabled());

        // The blank line is dropped, and with a max of 2 each name appears twice in a row.
        enterNames(app, "Alex\n\nBlair\n", 2);
        assertEquals(List.of("Alex", "Alex", "Blair", "Blair"), items());
        assertTrue(pick.isEnabled());
    }

    @Test
    void openPlainFileFillsTextAreaAndCancelKeepsIt() {
        JDialog names = openNames(app);
        JTextArea area = find(names, JTextArea.class, a -> true);
        FakeJnlp.file = "Zoë\nBlair";
        click(button(names, "open"));
        assertEquals("Zoë\nBlair", area.getText());

        // A null file stands for a cancelled open dialog, which must leave the text as it was.
        FakeJnlp.file = null;
        click(button(names, "open"));
        assertEquals("Zoë\nBlair", area.getText());
        ok(names, 1);
    }

    @Test
    void openSectionFileShowsTabsAndLoadsTheSelectedOne() {
        // A file with "\n" line ends, where the platform's line separator is "\r\n".
        System.setProperty("line.separator", "\r\n");
        JDialog names = openNames(app);
        System.setProperty("line.separator", System.lineSeparator());
        FakeJnlp.file = ":Math\nAlex\nBlair\n:Science\nCasey\nDrew\n";
        click(button(names, "open"));
        JTabbedPane tabs = find(names, JTabbedPane.class, t -> true);
        assertEquals(List.of("Math", "Science"), call(() -> List.of(tabs.getTitleAt(0), tabs.getTitleAt(1))));
        run(() -> tabs.setSelectedIndex(1));
        // With Science's tab selected and a max of 2, each of its two names is loaded twice.
        ok(names, 2);
        assertEquals(List.of("Casey", "Casey", "Drew", "Drew"), items());
    }

    @Test
    void pasteTakesJnlpClipboardElseSystemClipboardAndKeepsTextOnNonText() {
        JDialog names = openNames(app);
        JTextArea area = find(names, JTextArea.class, a -> true);
        AbstractButton paste = button(names, "paste");
        // No ClipboardService: the system clipboard.
        FakeJnlp.clipboard = null;
        // Text put on the system clipboard here is what Paste should take while no clipboard
        // service is offered.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Pat\nQuinn"), null);
        click(paste);
        assertEquals("Pat\nQuinn", area.getText());

        // This clipboard content offers no flavors and throws UnsupportedFlavorException when
        // asked for its data, so Paste gets no text and the area keeps its text.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[0];
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return false;
            }

            public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
                throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
            }
        }, null);
        click(paste);
        assertEquals("Pat\nQuinn", area.getText());

        // A non-null clipboard makes FakeJnlp offer ClipboardService, whose text wins over what
        // the system clipboard holds.
        FakeJnlp.clipboard = "Riley";
        click(paste);
        assertEquals("Riley", area.getText());
        ok(names, 1);
    }

    @Test
    void pickWithoutFanfareRemovesTheDrawnNameThenResetRefills() throws InterruptedException {
        // Two names with a max of 1 give two picks in all.
        enterNames(app, "Alex\nBlair", 1);
        setFanfare(app, false);
        click(pick);
        // A second press before the drawn name has left the list picks nothing.
        click(pick);
        // Pick is disabled while the drawn name is still in the list.
        assertFalse(pick.isEnabled());
        // The drawn name shown in the label is also the list's selected entry.
        assertEquals(drawn(app), call(list::getSelectedValue));
        waitUntil(() -> items().size() == 1);
        // Waits long enough for a late second removal to show before checking that none happened.
        Thread.sleep(300);
        assertEquals(1, items().size());
        assertFalse(items().contains(drawn(app)));
        pickOne();
        // The last pick empties the list, and the button then reads Reset.
        assertEquals("Reset", pick.getText());

        click(pick);
        // Reset brings back every name in its first order and turns the button back to Pick.
        assertEquals(List.of("Alex", "Blair"), items());
        assertEquals("Pick", pick.getText());
    }

    @Test
    void pickWithFanfareShufflesAndHighlightsOnTheEventThread() {
        enterNames(app, IntStream.range(0, 10).mapToObj(i -> "N" + i).collect(Collectors.joining("\n")), 1);
        setFanfare(app, true);
        // Synchronized lists because the listener could run off the event thread, which is exactly
        // what the last assertion checks.
        List<Integer> highlighted = Collections.synchronizedList(new ArrayList<Integer>());
        List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
        // A one-element array lets the listener's inner class add to the count.
        int[] shuffles = {0};
        run(() -> {
            list.getSelectionModel().addListSelectionListener(e -> {
                highlighted.add(list.getSelectedIndex());
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            });
            list.getModel().addListDataListener(new ListDataListener() {
                public void intervalAdded(ListDataEvent e) {
                }

                public void intervalRemoved(ListDataEvent e) {
                }

                public void contentsChanged(ListDataEvent e) {
                    // Each contentsChanged event is counted as one shuffle of the model.
                    shuffles[0]++;
                }
            });
        });
        pickOne();
        assertTrue(shuffles[0] > 1, "shuffled " + shuffles[0]);
        assertTrue(highlighted.stream().distinct().count() > 1, "highlighted " + highlighted);
        // Every selection change must have come on the event dispatch thread.
        assertFalse(onEventThread.contains(false));
    }

    @Test
    void callerSetsMaxPicksAndNamesThenBegins() {
        // Builds a second window without Gui.show, setting the max picks and the names before
        // begin() and before the window is shown.
        run(() -> {
            App app = new App();
            app.setMaxPicks(2);
            app.setNames(List.of("Alex", "Blair"));
            app.begin();
            app.setVisible(true);
            this.app = app;
        });
        // The window from start() stays open, so the list is looked up in the new window, and
        // disposeAll closes both.
        list = find(app, JList.class, l -> true);
        assertEquals(List.of("Alex", "Alex", "Blair", "Blair"), items());
        assertTrue(button(app, "pick").isEnabled());
    }

    @Test
    void closingTheWindowEndsTheProgram() throws Exception {
        // Only closing the window is probed, which dispatches WINDOW_CLOSING to the program's
        // frame in its own JVM.
        assertEquals(0, ExitProbe.exitCode("close"));
    }
}
