/*
 * Sets the 1x1 widget's defaults for WidgetProviderBase: day-count mode, the size string "1x1" and
 * a width of one cell.
 */
package hu.mivebex.eventcountdownwidgetpro;

/**
 * The 1x1 countdown widget (layout widget_1x1).
 */
public class WidgetProvider1x1 extends WidgetProviderBase {

    @Override
    public int getDefaultMode() {
        return MODE_DAY;
    }

    @Override
    public String getDefaultSize() {
        return "1x1";
    }

    @Override
    public int getDefaultCellSize() {
        return 1;
    }
}
