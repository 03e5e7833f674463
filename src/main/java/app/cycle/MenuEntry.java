/*
 * Pairs a menu label and icon id with a MenuAction; all three are set in the constructor and only
 * read afterwards.
 */
package app.cycle;

public class MenuEntry {

    /**
     * Actions an entry can carry; three of them are weight chart variants.
     */
    public enum MenuAction {
        STATISTICS,
        CYCLES,
        SEND_PDF,
        BMT_CHART,
        WEIGHT_CHART,
        WEIGHT_CHART_14,
        WEIGHT_CHART_30,
        CYCLES_CHART;
    }

    private MenuAction action;
    private String label;
    private int iconId;

    public MenuEntry(String label, int iconId, MenuAction action) {
        this.iconId = iconId;
        this.label = label;
        this.action = action;
    }

    public MenuAction getAction() {
        return action;
    }

    public int getIconId() {
        return iconId;
    }

    public String getLabel() {
        return label;
    }
}
