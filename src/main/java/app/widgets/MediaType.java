/*
 * The media kinds: none, image, video or wiki content.
 */
package app.widgets;

public enum MediaType {
    NONE,
    IMAGE,
    VIDEO,
    WIKI,
}
