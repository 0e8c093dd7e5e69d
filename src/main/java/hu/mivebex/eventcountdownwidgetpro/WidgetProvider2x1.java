/*
 * Sets the 2x1 widget's defaults for WidgetProviderBase: days-hours-minutes mode, the size string
 * "2x1" and a width of two cells.
 */
package hu.mivebex.eventcountdownwidgetpro;

/**
 * The 2x1 countdown widget (layout widget_2x1).
 */
public class WidgetProvider2x1 extends WidgetProviderBase {

    @Override
    public int getDefaultMode() {
        return MODE_DHM;
    }

    @Override
    public String getDefaultSize() {
        return "2x1";
    }

    @Override
    public int getDefaultCellSize() {
        return 2;
    }
}
