/*
 * A LinearLayout compound view that inflates a radio group of tab buttons and tracks the selected
 * tab as a TabType string. A smallLayout XML attribute picks between the full layout and a small
 * one without a radar button, so each constructor reads attributes before inflating.
 * setSelectedTab checks a button in code and swaps radar for daily in the small layout. The radio
 * group's change listener keeps selectedTab in sync with the checked button and forwards each
 * change to an optional TabListener.
 */
package com.garrotor.droid.foxwogx.v2.wdt;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.wdt.WDTUtils.TabType;

public class WDTTabControl extends LinearLayout {

    public interface TabListener {
        void onTabChanged(@TabType String tab);
    }

    private static final boolean DEBUG = false;

    private RadioGroup tabGroup;
    /**
     * Optional; while null, check changes still update selectedTab but nobody is told.
     */
    private TabListener listener;

    private boolean smallLayout;
    /**
     * Starts as radar and is then written both by setSelectedTab and by the radio group's change
     * listener.
     */
    @TabType
    private String selectedTab = TabType.RADAR;

    public WDTTabControl(Context context) {
        super(context);

        // A control created in code has no attributes, so it always gets the full layout with the
        // radar tab.
        readAttributes(null);

        initViews(context);
    }

    public WDTTabControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);

        initViews(context);
    }

    public WDTTabControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);

        initViews(context);
    }

    @TabType
    public String getSelectedTab() {
        return selectedTab;
    }

    public void setEventListener(TabListener listener) {
        this.listener = listener;
    }

    public void clearEventListener() {
        listener = null;
    }

    /**
     * Because the change listener is already bound, a check that changes the checked button also
     * calls the TabListener. Checking the button that is already checked fires nothing. A string
     * outside the three TabType values matches no case and leaves the state unchanged.
     */
    public void setSelectedTab(@TabType String tab) {
        switch (tab) {
            case TabType.DAILY:
                selectedTab = tab;
                tabGroup.check(R.id.radioButtonDaily);
                break;
            case TabType.HOURLY:
                selectedTab = tab;
                tabGroup.check(R.id.radioButtonHourly);
                break;
            case TabType.RADAR:
                // The small layout has no radar tab, so daily is shown instead
                if (!smallLayout) {
                    selectedTab = tab;
                    tabGroup.check(R.id.radioButtonRadar);
                } else {
                    selectedTab = TabType.DAILY;
                    tabGroup.check(R.id.radioButtonDaily);
                }
                break;
        }
        // Binds a new change listener that behaves the same as the one set in initViews.
        bindCheckListener();
    }

    private void bindCheckListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id back to a TabType; any other id, including -1 when
                // the group is cleared, changes nothing.
                switch (checkedId) {
                    case R.id.radioButtonRadar:
                        selectedTab = TabType.RADAR;
                        if (listener != null) {
                            listener.onTabChanged(TabType.RADAR);
                        }
                        break;

                    case R.id.radioButtonDaily:
                        selectedTab = TabType.DAILY;
                        if (listener != null) {
                            listener.onTabChanged(TabType.DAILY);
                        }
                        break;

                    case R.id.radioButtonHourly:
                        selectedTab = TabType.HOURLY;
                        if (listener != null) {
                            listener.onTabChanged(TabType.HOURLY);
                        }
                        break;
                }
            }
        });
    }

    private void initViews(Context context) {

        // smallLayout must already have been set by readAttributes, because it decides which
        // layout resource is inflated here.
        if (smallLayout) {
            inflate(context, R.layout.wdt_control_tab_buttons_small, this);
        } else {
            inflate(context, R.layout.wdt_control_tab_buttons, this);
        }

        // Both layouts must contain this group id; otherwise tabGroup is null and the later check
        // and listener calls fail.
        tabGroup = findViewById(R.id.radioGroupWDTControl);

        bindCheckListener();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            smallLayout = false;
            return;
        }

        // The styled attribute array is recycled in finally, so it goes back even if reading the
        // attribute throws.
        TypedArray typedArray = null;
        try {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WDTTabControl);

            // When the smallLayout attribute is absent, the full layout with a radar tab is used.
            smallLayout = typedArray.getBoolean(R.styleable.WDTTabControl_smallLayout, false);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }
}
