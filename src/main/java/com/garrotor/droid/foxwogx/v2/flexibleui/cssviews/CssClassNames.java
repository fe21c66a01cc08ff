/*
 * Defines the style class names as public string constants in one class with no methods and no
 * mutable state. Most values are single lowercase hyphenated words. Several values hold two or
 * three space-separated words that pair a general name with a more specific one, and one value
 * uses camel case. Every constant is a compile-time constant, so Java copies the value into each
 * class that reads it, and a changed value reaches those classes only after they are recompiled.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

@SuppressWarnings("ALL")
public class CssClassNames {
  /**
   * Each value is an exact string, so changing its case, hyphens or spacing produces a different
   * name for any code that compares it.
   */
  public static final String MASTHEAD = "masthead";
  public static final String SECTION_HEADER = "section-header";
  public static final String PROTECTED_EDITION_INTRO = "protected-edition-intro";
  public static final String RELATED_STORIES_TITLE = "related-stories-title";
  public static final String RELATED_STORIES_COLLECTION = "related-stories-collection";
  public static final String MEDIA_GALLERY_COLLECTION = "media-gallery-collection";
  public static final String VIDEO_OVERLAY = "video-overlay";
  public static final String GALLERY_OVERLAY = "gallery-overlay";
  public static final String ACTIVITY_INDICATOR = "activity-indicator";
  public static final String STORY_ACTIONS_CONTAINER = "story-actions-container";
  /**
   * Joins the word "actions" to the value of SAVE with one space; ACTIONS_COMMENT and
   * ACTIONS_SHARE follow the same pattern with COMMENT and SHARE.
   */
  public static final String ACTIONS_SAVE = "actions save";
  public static final String SAVE = "save";
  public static final String ACTIONS_COMMENT = "actions comment";
  public static final String COMMENT = "comment";
  public static final String ACTIONS_SHARE = "actions share";
  public static final String SHARE = "share";
  public static final String SEARCH_GO = "search-go";
  public static final String SEARCH_CLOSE = "search-close";
  public static final String SEARCH_BUTTON = "search-button";
  public static final String SEARCH_FIELD = "search-field";
  public static final String NAVIGATION_FORWARD = "navigation-forward";
  /**
   * Pairs the general word "navigation-header" with "hot-link-button"; NAVIGATION_HEADER_PRIMARY
   * and NAVIGATION_HEADER_PRIMARY_SEPARATOR use the same first word with other modifiers.
   */
  public static final String NAVIGATION_HEADER_HOT_LINK_BUTTON = "navigation-header hot-link-button";
  public static final String UNSELECTED_INDICATOR = "unselected-indicator";
  public static final String SELECTED_INDICATOR = "selected-indicator";
  public static final String PAGING = "paging";
  public static final String NAVIGATION_HEADER_PRIMARY = "navigation-header primary";
  public static final String NAVIGATION_BACKWARD = "navigation-backward";
  public static final String SUBHEADER = "subheader";
  public static final String CANCEL_BUTTON = "cancel-button";
  public static final String SUBTITLE = "subtitle";
  public static final String LOGIN_BUTTON = "login-button";
  public static final String ARROW = "arrow";
  /**
   * The first word is the value of BADGE and the second is the value of PREMIUM; BADGE_SPONSORED
   * pairs BADGE with SPONSORED in the same way.
   */
  public static final String BADGE_PREMIUM = "badge premium";
  public static final String PREMIUM = "premium";
  public static final String BADGE_SPONSORED = "badge sponsored";
  public static final String SPONSORED = "sponsored";
  public static final String MODAL_NAVIGATION_BAR = "modal-navigation-bar";
  public static final String TITLE = "title";
  /**
   * Adds a third word, "separator", to the value of NAVIGATION_HEADER_PRIMARY; that word on its
   * own is the value of SEPARATOR.
   */
  public static final String NAVIGATION_HEADER_PRIMARY_SEPARATOR = "navigation-header primary separator";
  public static final String LIVE_STREAMING_ICON_PRIMARY = "live-streaming-icon primary";
  public static final String BACK_SECONDARY = "back secondary";
  public static final String THUMBNAIL = "thumbnail";
  public static final String BACK_PRIMARY = "back primary";
  public static final String NAVIGATION_SUBHEADER_SECONDARY = "navigation-subheader secondary";
  public static final String DATE = "date";
  public static final String SEPARATOR = "separator";
  public static final String MENU_ICON_PRIMARY = "menu-icon primary";
  public static final String HEADER_SECONDARY = "header secondary";
  /**
   * The first word on its own is the value of COLLECTION_CELL, and "text-background" is added as a
   * second word.
   */
  public static final String COLLECTION_CELL_TEXT_BACKGROUND = "collection-cell text-background";
  public static final String BYLINE = "byline";
  public static final String MEDIA_GALLERY_INLINE = "media-gallery-inline";
  public static final String MEDIA_GALLERY_INLINE_PAGING = "media-gallery-inline-paging";
  /**
   * Holds two words, "story" and "actions"; "story" is the value of STORY and "actions" is the
   * first word of the ACTIONS_ constants.
   */
  public static final String STORY_ACTIONS = "story actions";
  public static final String BREAKING_NEWS = "breaking-news";
  public static final String SQUARE_AD_CONTAINER = "square-ad-container";
  public static final String STORY = "story";
  public static final String SECTION = "section";
  public static final String SECTION_TITLE = "section-title";
  public static final String MENU = "menu";
  public static final String ANDROID_SYSTEM_STATUS_BAR = "android-system-status-bar";
  /**
   * Puts the value of STORY in front of the value of MEDIA_GALLERY_INLINE.
   */
  public static final String STORY_MEDIA_GALLERY_INLINE = "story media-gallery-inline";
  public static final String COLLECTION_CELL = "collection-cell";
  public static final String BADGE = "badge";
  public static final String DETAIL = "detail";
  public static final String THUMBNAIL_ON_RIGHT = "thumbnail-on-right";
  public static final String THUMBNAIL_ON_LEFT = "thumbnail-on-left";
  public static final String INCLINED_BADGE = "inclined-badge";
  public static final String CELL = "cell";
  public static final String UNDERLINE = "underline";
  public static final String ICON = "icon";
  public static final String TITLE_CONTAINER = "title-container";
  public static final String WEATHER_ICON = "weather-icon";
  public static final String WEATHER_TEMPERATURE = "weather-temperature";
  public static final String PASSWORD_FIELD = "password-field";
  public static final String ERROR_LABEL = "error-label";
  public static final String LOGIN_SCREEN = "login-screen";
  public static final String LABEL = "label";
  public static final String SCREEN = "screen";
  public static final String ENTER_PASSWORD_LABEL = "enter-password-label";
  public static final String FOOTER = "footer";
  /**
   * Pairs "settings" with the value of BUTTON as two words, while SETTINGS_SCREEN joins its words
   * with a hyphen into a single word.
   */
  public static final String SETTINGS_BUTTON = "settings button";
  public static final String VIEW = "view";
  public static final String SETTINGS_SCREEN = "settings-screen";
  public static final String BODY = "body";
  public static final String BUTTON = "button";
  public static final String WEB_CONTENT = "web-content";
  /**
   * This is the only camel-case value: it has no hyphen and contains an uppercase letter.
   */
  public static final String IMAGE_VIEW = "imageView";
}
