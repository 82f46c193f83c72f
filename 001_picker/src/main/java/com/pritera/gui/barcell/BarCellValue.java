package com.pritera.gui.barcell;

/**
 * A table cell value that BarCellRenderer draws as a bar filled value/max.
 */
public class BarCellValue {

    private final Double value;
    private final Double max;

    public BarCellValue(Double value, Double max) {
        this.value = value;
        this.max = max;
    }

    public Double getValue() {
        return value;
    }

    public Double getMax() {
        return max;
    }
}
