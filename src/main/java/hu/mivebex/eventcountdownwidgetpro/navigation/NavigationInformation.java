/*
 * A plain holder pairing an icon resource id with a title, with no behaviour.
 */
package hu.mivebex.eventcountdownwidgetpro.navigation;

/**
 * Navigation structure element
 */
public class NavigationInformation {
    public int iconId;
    public String title;
}
