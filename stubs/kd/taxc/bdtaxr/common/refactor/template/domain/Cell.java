// Stand-in for the tax base layer of the host platform (not the real one): a template cell. A dimension cell
// is bound to a "row dimension#column dimension" key; other cells (labels) have no such key.
package kd.taxc.bdtaxr.common.refactor.template.domain;

public class Cell {
    private final String cellKey;
    private Style style;
    private boolean disabledelrow;

    public Cell(String cellKey, Style style) {
        this.cellKey = cellKey;
        this.style = style;
    }

    public String getCellKey() {
        return cellKey;
    }

    public boolean isDimensionCell() {
        return cellKey != null && cellKey.contains("#");
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** Whether the user may not delete the dynamic row of this cell. */
    public boolean isDisabledelrow() {
        return disabledelrow;
    }

    public void setDisabledelrow(boolean disabledelrow) {
        this.disabledelrow = disabledelrow;
    }
}
