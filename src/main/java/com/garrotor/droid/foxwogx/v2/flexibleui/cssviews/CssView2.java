package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.util.AttributeSet;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

/**
 * A View that is style-able using CSS rules and can parse its own attributes.
 */
public interface CssView2 {

  void refresh();

  void parseAttributes(AttributeSet attrs);

  void applyStyle(CssRules newRules);

  void commitStyle();

  StyleSelector getElement();
  
  void setElement(StyleSelector element);

  /**
   * CssStyler lifts this lock only while applying CSS visibility, then sets it again.
   */
  void setVisibilityLock(boolean visibilityLock);
}
