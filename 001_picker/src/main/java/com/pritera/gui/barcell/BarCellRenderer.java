package com.pritera.gui.barcell;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a BarCellValue as a bar filled value/max.
 */
public class BarCellRenderer extends JProgressBar implements TableCellRenderer {

    private static final int STEPS = 1000;

    public BarCellRenderer() {
        super(0, STEPS);
    }

    /** Renders every column of class BarCellValue in the table as a bar. */
    public static void setForTable(JTable table) {
        table.setDefaultRenderer(BarCellValue.class, new BarCellRenderer());
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        BarCellValue bar = (BarCellValue) value;
        setValue((int) Math.round(STEPS * bar.getValue() / bar.getMax()));
        return this;
    }
}
