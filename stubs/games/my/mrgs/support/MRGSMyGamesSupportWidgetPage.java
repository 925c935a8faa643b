// Stand-in for the My.Games support widget's pages.
package games.my.mrgs.support;

public enum MRGSMyGamesSupportWidgetPage {
    TICKETS_LIST
}
