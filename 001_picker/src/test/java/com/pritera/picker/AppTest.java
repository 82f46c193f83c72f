/*
 * Drives 001's window the way a user would, through Gui's helpers, which run each step on the
 * event thread. FakeJnlp stands in for the Web Start host: its static file and clipboard fields
 * decide what Open and Paste receive. Each test gets a fresh window from start() and ends with
 * close(), which disposes every window. Column 0 of the table holds the names and column 1 a bar
 * of picks left. bars() reads how full each bar is drawn, and pickOne() finds the drawn row as the
 * one bar that fell.
 */
package com.pritera.picker;

import static com.pritera.picker.test.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pritera.gui.barcell.BarCellValue;
import com.pritera.picker.test.ExitProbe;
import com.pritera.picker.test.FakeJnlp;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of 001_picker, each through the window that App builds. */
class AppTest {

    private App app;
    private JTable table;
    private AbstractButton pick;

    @BeforeEach
    void start() {
        // FakeJnlp registers its stub in a static initializer, and the host's ServiceManager takes
        // only one stub per JVM, so this call just has to come before App looks a service up.
        FakeJnlp.install();
        app = show(App::new);
        table = find(app, JTable.class, t -> true);
        pick = button(app, "pick");
    }

    @AfterEach
    void close() {
        disposeAll();
    }

    private List<String> names() {
        return call(() -> IntStream.range(0, table.getRowCount())
                .mapToObj(r -> (String) table.getValueAt(r, 0)).collect(Collectors.toList()));
    }

    /** How full each row's Remaining bar is drawn, 0 to 1. */
    private List<Double> bars() {
        // The cast holds only while column 1 is drawn by a JProgressBar such as BarCellRenderer,
        // which fills value/max over 1000 steps; 1 of 2 picks left draws 500 of 1000, so
        // getPercentComplete gives 0.5.
        return call(() -> IntStream.range(0, table.getRowCount())
                .mapToObj(r -> ((JProgressBar) table.prepareRenderer(table.getCellRenderer(r, 1), r, 1)).getPercentComplete())
                .collect(Collectors.toList()));
    }

    /** Presses Pick and waits until one more pick is used; returns the drawn row. */
    private int pickOne() {
        List<Double> before = bars();
        click(pick);
        // waitUntil polls every 20 ms and gives up after 20 s, long enough for a fanfare to end on
        // the drawn row.
        waitUntil(() -> !bars().equals(before));
        List<Double> after = bars();
        // Only the drawn row's bar goes down, so the first row that fell is that row; getAsInt
        // throws if none did.
        int row = IntStream.range(0, after.size()).filter(r -> after.get(r) < before.get(r)).findFirst().getAsInt();
        assertEquals(row, (int) call(table::getSelectedRow));
        assertEquals(names().get(row), drawn(app));
        return row;
    }

    @Test
    void startShowsEmptyTableAndButtons() {
        assertEquals(text("title"), app.getTitle());
        assertEquals(0, table.getRowCount());
        assertEquals("Remaining", table.getColumnName(1));
        for (String key : new String[]{"helpButton", "names", "exitButton"}) {
            assertTrue(button(app, key).isEnabled(), key);
        }
        assertFalse(pick.isEnabled());
        assertEquals("Fanfare", find(app, JCheckBox.class, c -> true).getText());
    }

    @Test
    void helpShowsHelpText() {
        clickLater(button(app, "helpButton"));
        assertEquals(text("helpText"), find(dialog(), JOptionPane.class, p -> true).getMessage());
    }

    @Test
    void namesFillTheTableWithFullBarsAndEmptyTextChangesNothing() {
        // Empty text with a max of 3 must leave the table empty and Pick disabled.
        enterNames(app, "", 3);
        assertEquals(List.of(), names());
        assertFalse(pick.isEnabled());

        // The blank line between the names is dropped, and every bar starts full.
        enterNames(app, "Alex\n\nBlair\n", 2);
        assertEquals(List.of("Alex", "Blair"), names());
        assertEquals(List.of(1.0, 1.0), bars());
        assertTrue(pick.isEnabled());

        // Whitespace-only text keeps the names from before.
        enterNames(app, " \n", 2);
        assertEquals(List.of("Alex", "Blair"), names());
    }

    @Test
    void openPlainFileFillsTextAreaAndCancelKeepsIt() {
        JDialog names = openNames(app);
        JTextArea area = find(names, JTextArea.class, a -> true);
        // The fake file reports its length in bytes of the default charset, which for "Zoë"
        // exceeds its char count where that charset is UTF-8.
        FakeJnlp.file = "Zoë\nBlair";
        click(button(names, "open"));
        assertEquals("Zoë\nBlair", area.getText());

        // A null file makes the open dialog return null, as a cancel does.
        FakeJnlp.file = null;
        click(button(names, "open"));
        assertEquals("Zoë\nBlair", area.getText());

        ok(names, 1);
        assertEquals(List.of("Zoë", "Blair"), names());
    }

    @Test
    void openSectionFileShowsTabsAndLoadsTheSelectedOne() {
        // A file with "\n" line ends, where the platform's line separator is "\r\n".
        System.setProperty("line.separator", "\r\n");
        JDialog names = openNames(app);
        // System.lineSeparator() keeps the value read at JVM start, so this restores the property
        // for later tests.
        System.setProperty("line.separator", System.lineSeparator());
        FakeJnlp.file = ":Math\nAlex\nBlair\n:Science\nCasey\nDrew\nErin\n";
        click(button(names, "open"));
        JTabbedPane tabs = find(names, JTabbedPane.class, t -> true);
        assertEquals(List.of("Math", "Science"), call(() -> List.of(tabs.getTitleAt(0), tabs.getTitleAt(1))));
        run(() -> tabs.setSelectedIndex(1));
        ok(names, 1);
        assertEquals(List.of("Casey", "Drew", "Erin"), names());
    }

    @Test
    void pasteReplacesTextWithClipboard() {
        JDialog names = openNames(app);
        JTextArea area = find(names, JTextArea.class, a -> true);
        run(() -> area.setText("old"));
        FakeJnlp.clipboard = "Pat\nQuinn";
        click(button(names, "paste"));
        assertEquals("Pat\nQuinn", area.getText());
        ok(names, 1);
    }

    @Test
    void pickWithoutFanfareUsesPicksThenResetRefills() {
        enterNames(app, "Alex\nBlair", 2);
        setFanfare(app, false);
        // Two names with a max of 2 give four picks in all; the first halves one bar.
        int row = pickOne();
        assertEquals(0.5, bars().get(row));
        for (int i = 0; i < 3; i++) {
            pickOne();
        }
        assertEquals(List.of(0.0, 0.0), bars());
        assertEquals("Reset", pick.getText());

        // With every bar empty, the button reads Reset and pressing it refills all bars.
        click(pick);
        assertEquals(List.of(1.0, 1.0), bars());
        assertEquals("Pick", pick.getText());
    }

    /** Picks left, all rows together. */
    private double picksLeft() {
        return call(() -> IntStream.range(0, table.getRowCount())
                .mapToDouble(r -> ((BarCellValue) table.getValueAt(r, 1)).getValue()).sum());
    }

    @Test
    void pickWithFanfareHighlightsRowsThenDrawsAnyRow() throws InterruptedException {
        // Thirty names with one pick each, so each draw empties exactly one row.
        enterNames(app, IntStream.range(0, 30).mapToObj(i -> "N" + i).collect(Collectors.joining("\n")), 1);
        setFanfare(app, true);
        List<Integer> highlighted = new ArrayList<Integer>();
        // Records the selected row on each selection change, so the fanfare's passing highlights
        // can be counted.
        run(() -> table.getSelectionModel().addListSelectionListener(e -> highlighted.add(table.getSelectedRow())));
        // Among the rows left, the drawn one's place. A fixed highlight order with a delay that
        // always ends after 7 to 9 highlights could only draw the 7th to 9th row left.
        List<Integer> places = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            List<Double> left = bars();
            highlighted.clear();
            int row = pickOne();
            assertTrue(call(() -> highlighted.stream().distinct().count()) > 1, "highlights ran");
            // Counts the rows before the drawn one that still had picks, using bars taken before
            // the press, which gives the drawn row's place among those left, counted from 0.
            places.add((int) IntStream.range(0, row).filter(r -> left.get(r) > 0).count());
        }
        // Places 6 to 8 counted from 0 are the 7th to 9th rows left.
        assertFalse(places.stream().allMatch(p -> p >= 6 && p <= 8), "drawn places " + places);

        // A second press while the fanfare runs draws nothing more.
        double before = picksLeft();
        // The second press comes while the first fanfare is still highlighting.
        click(pick);
        click(pick);
        waitUntil(() -> picksLeft() < before);
        // Allows time for a second draw to land before checking that only one pick was used.
        Thread.sleep(1000);
        assertEquals(before - 1, picksLeft());
    }

    @Test
    void exitButtonAndClosingTheWindowEndTheProgram() throws Exception {
        // Each probe runs the program in its own JVM and throws if it is still running after 60 s.
        assertEquals(0, ExitProbe.exitCode("exit"));
        assertEquals(0, ExitProbe.exitCode("close"));
    }
}
