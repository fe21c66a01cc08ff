/*
 * A horizontal row that fills itself with as many toolbar buttons as fit its width. onMeasure
 * records the width, and onDraw clears and rebuilds the children whenever that width differs from
 * the one last built for. The items come from the list setSide loads from the toolbar config. Each
 * item becomes an image button inside a frame with a pressed foreground, and its ToolbarButton is
 * kept as the view tag so onClick can start the matching activity.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.toolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.NotificationRoutingActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.item.ToolbarButton;
import com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.item.ToolbarSide;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.util.List;

/**
 * Custom view for selecting maximum number of buttons appropriate in toolbar
 */
public class ButtonPlaceholder extends LinearLayout implements View.OnClickListener {

    private static final String BUTTON_ELEMENT = "button";
    private static final String BASE_CLASS = "navigation-header hot-link-button";
    private static final int BUTTON_SIZE_DP = 48;
    private static final int SPACING_DP = 3;
    private static final int PADDING_DP = 8;

    /**
     * Pixel width from the last onMeasure. lastLayoutWidth is the width the current children were
     * built for. Both start at 0, so a zero-width pass never triggers a rebuild.
     */
    private int measuredWidth = 0;
    private int lastLayoutWidth;
    private int buttonSize;
    private int buttonSpacing;
    private int buttonPadding;

    private ToolbarSide side = ToolbarSide.LEFT;
    private List<ToolbarButton> buttonItems;

    /**
     * Each flag is set for the length of one fill, and any call arriving during it returns at
     * once.
     */
    private boolean isAddingLeft = false;
    private boolean isAddingRight = false;

    public ButtonPlaceholder(Context context) {
        super(context);
        initDimensions();
    }

    public ButtonPlaceholder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public ButtonPlaceholder(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions();
    }

    /**
     * Takes the first items in list order, up to the fitting count, without checking each item's
     * side.
     */
    private void addLeftButtons(int widthMeasureSpec) {
        if(isAddingLeft) {
            return;
        }
        isAddingLeft = true;
        int countToInsert = countButtonsFitting(widthMeasureSpec);
        if(buttonItems != null) {
            for (ToolbarButton val : buttonItems) {
                if(countToInsert > 0) {
                    addButton(val);
                    countToInsert -= 1;
                }
            }
        }
        isAddingLeft = false;
    }

    private void initDimensions() {
        // LinearLayout skips onDraw by default, and buttons are added in onDraw, so without this
        // the row would stay empty.
        setWillNotDraw(false);
        this.buttonSize = VerveUtils.dpToPx(BUTTON_SIZE_DP, getContext());
        this.buttonSpacing = VerveUtils.dpToPx(SPACING_DP, getContext());
        this.buttonPadding = VerveUtils.dpToPx(PADDING_DP, getContext());
    }

    /**
     * Each slot is the button size plus the margin on both sides, matching addButton. Example:
     * with a 96 px size and 6 px spacing a slot takes 108 px, so a 400 px width fits 3 buttons.
     * Integer division drops the remainder.
     */
    private int countButtonsFitting(int widthMeasureSpec) {
        return widthMeasureSpec / (buttonSize + buttonSpacing * 2);
    }

    @Override
    public void onClick(View view) {
        // The tag is the ToolbarButton stored by addButton; views with any other tag are ignored.
        if (view.getTag() != null && view.getTag() instanceof ToolbarButton) {
            ToolbarButton tag = (ToolbarButton) view.getTag();
            // The "section" test runs first, so a title holding both markers goes to
            // NotificationRoutingActivity with the whole title parsed as its data URI. A title
            // holding neither marker does nothing.
            if (!TextUtils.isEmpty(tag.getTitle()) && tag.getTitle().contains("section")) {
                Intent intent = new Intent(getContext(), NotificationRoutingActivity.class);
                intent.setData(Uri.parse(tag.getTitle()));
                getContext().startActivity(intent);
            } else if (!TextUtils.isEmpty(tag.getTitle()) && tag.getTitle().contains("wlappurl")) {
                // Here the hint, not the title, is passed as the message id. The flags start the
                // activity as a new task and clear activities above an existing copy.
                String msgId = tag.getHint();
                Intent intent = NavigationActivity.createPushIntent(msgId, null, getContext());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilding only on a width change keeps ordinary redraws from recreating buttons.
        // Because setSide does not reset lastLayoutWidth, a later side change shows only after the
        // width changes.
        if (lastLayoutWidth != measuredWidth) {
            lastLayoutWidth = measuredWidth;
            this.removeAllViews();
            if(side == ToolbarSide.LEFT) {
                addLeftButtons(measuredWidth);
            }
            else if(side == ToolbarSide.RIGHT) {
                addRightButtons(measuredWidth);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of the spec is kept, whatever its mode.
        this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void addButton(ToolbarButton btn) {

        FrameLayout frame = new FrameLayout(getContext());
        //append the item's own css class, if any, to the base class
        String StyleClass = BASE_CLASS + (btn.getText() != null && !TextUtils.isEmpty(btn.getText()) ? " " + btn.getText() : "");
        CssImageButton imageButton = new CssImageButton(getContext());
        imageButton.setElement(StyleSelector.ofTagAndClass(BUTTON_ELEMENT, StyleClass));

        // Icons fall back in order: the drawable named by the subtitle, then the item's own icon,
        // then the default editorial icon.
        Drawable drawable = VerveUtils.getNamedDrawable(getContext(), btn.getSubtitle());
        if (drawable == null) {
            drawable = btn.getIcon();
            if(drawable == null) {
                drawable = getDefaultIcon();
            }
        }

        imageButton.setImageDrawable(tintIcon(drawable));
        imageButton.setTag(btn); //save the whole button obj in tag for further button behaviour management
        imageButton.setOnClickListener(this);
        imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        //apply some padding
        imageButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        //add a pressed-state selector as foreground
        Drawable itemSelectorDraw = getResources().getDrawable(R.drawable.btn_weather_bg_light);
        frame.setForeground(itemSelectorDraw);
        // The frame mirrors its child's pressed state, which lets its foreground selector show
        // when the image button is pressed.
        frame.setAddStatesFromChildren(true);
        frame.addView(imageButton, new LinearLayout.LayoutParams(buttonSize, buttonSize, 13.0f));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // This margin on each side is the spacing that countButtonsFitting counts twice per slot.
        layoutParams.setMargins(buttonSpacing, 0, buttonSpacing, 0);
        addView(frame, layoutParams);
        VerveApplication.getInstance().getFlexibleUi().applyStyle(imageButton, btn.getText());
    }

    private Drawable getDefaultIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getContext().getResources().getDrawable(R.drawable.nav_ic_editorial, getContext().getTheme());
        }
        return getContext().getResources().getDrawable(R.drawable.nav_ic_editorial);
    }

    private Drawable tintIcon(@NonNull Drawable drawable) {
        // Icons are tinted white when the primary color is judged dark, and black otherwise.
        // SRC_ATOP recolors the pixels but keeps their alpha, so the icon shape survives.
        if (VerveUtils.isDarkColor(R.color.appv2_primary)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawable.setColorFilter(
                    getResources().getColor(R.color.solid_white, getContext().getTheme()), 
                    PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(
                    getResources().getColor(R.color.solid_white),
                    PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawable.setColorFilter(
                    getResources().getColor(R.color.solid_black, getContext().getTheme()), 
                    PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(
                    getResources().getColor(R.color.solid_black), 
                    PorterDuff.Mode.SRC_ATOP);
            }
        }
        return drawable;
    }

    /**
     * Loads the configured list for LEFT or RIGHT; any other side leaves the previous list in
     * place. Until this runs, buttonItems is null and a rebuild adds nothing.
     */
    public void setSide(ToolbarSide side) {
        this.side = side;
        if(this.side == ToolbarSide.LEFT) {
            buttonItems = VerveApplication.getInstance().getConfigManager().getToolbarConfig().getLeftButtons();
        }
        else if(this.side == ToolbarSide.RIGHT) {
            buttonItems = VerveApplication.getInstance().getConfigManager().getToolbarConfig().getRightButtons();
        }
    }

    /**
     * Unlike the left fill, this skips items whose own side is not RIGHT, and skipped items do not
     * use up the fitting count.
     */
    private void addRightButtons(int widthMeasureSpec) {
        if(isAddingRight) {
            return;
        }
        isAddingRight = true;
        int countToInsert = countButtonsFitting(widthMeasureSpec);
        if(buttonItems != null) {
            for (int i = 0 ; i < buttonItems.size(); i++) {
                if(buttonItems.get(i).getSide() == ToolbarSide.RIGHT && countToInsert > 0) {
                    addButton(buttonItems.get(i));
                    countToInsert -= 1;
                }
            }
        }
        isAddingRight = false;
    }
}
