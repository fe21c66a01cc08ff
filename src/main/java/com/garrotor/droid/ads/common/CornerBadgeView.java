package com.garrotor.droid.ads.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.FontHelper;
import com.garrotor.droid.adwrapper.v2.flexibleui.FontStyle;
import com.garrotor.droid.adwrapper.v2.flexibleui.TextDecoration;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssStyler;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssView;

import java.util.Arrays;

/**
 * Draws a text ribbon rotated across a corner of the view. The offsets are the ribbon's x and y
 * run in pixels, and their signs choose the corner and the angle. Text shrinks or is cut with
 * "..." to fit.
 */
public class CornerBadgeView extends CssView {
    
	public static final String TAG = "CornerBadgeView";
	
	private static final int DEFAULT_COLOR = Color.WHITE;
	
    private int badgeColor = Color.RED;
    private int textColor = DEFAULT_COLOR;
    private Paint paint = new Paint();
    private String text;
    private float textSize;
    private int lineSpacing;
    private int padding;
    private double offsetX;
    private double offsetY;
    private float halfTextHeight;
    private int borderWidth;
    private float angle;
    private int textHeight;
    private int diagonal;
    private int badgeHeight;
    private double diagonalLength; // Length of diagonal line from top
    							   // of badge rect to the bottom of it.
    private Typeface typeface;
    
    // rectangle that surrounds text
    private Rect badgeRect = new Rect(); 
    
    // rectangle that surrounds text but has a border width of 1px
    private Rect strokeRect = new Rect();
    
    // area that is available for text
    private Rect textArea = new Rect();
    
    // canvas offset from top left view point
    private Point offset = new Point();
    
    private Rect textBounds = new Rect(); 

    public CornerBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }
    
    public CornerBadgeView(Context context) {
    	super(context);
    	initDimensions();
    }
    
    public CornerBadgeView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initDimensions();
    }
    
    /**
     * Defaults at density 1 are: offset (-50, 50) px, border 1, text size 12, line spacing 4,
     * padding 8. padding also serves as the lower limit for text shrinking in drawBadge.
     */
    private void initDimensions() {
    	offsetX = VerveUtils.dpToPx(-50, getContext());
    	offsetY = VerveUtils.dpToPx(50, getContext());
    	borderWidth = VerveUtils.dpToPx(1, getContext()); 
    	textSize = VerveUtils.dpToPx(12, getContext());
    	lineSpacing = VerveUtils.dpToPx(4, getContext());
    	padding = VerveUtils.dpToPx(8, getContext());
    	typeface = Typeface.create(paint.getTypeface(), Typeface.BOLD);
    }
    
    /**
     * Center text based on current {@link #textArea}.
     * 
     * @param s string
     * @return x coordinate for canvas origo to centralize text inside {@link #textArea}.
     */
    private float centerTextX(String s) {
    	Rect txtSizeRect = new Rect();
		paint.getTextBounds(s, 0, s.length(), txtSizeRect);
		
		// This uses integer halves. For example, area left -42, width 85 and text width 31 give
		// -42 + 42 - 15 = -15.
		return textArea.left + textArea.width() / 2 - txtSizeRect.width() / 2;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // A null or empty text draws nothing, so the later text steps can assume non-empty text.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        
        int vWidth = getWidth();
        int vHeight = getHeight();
        
        // reset() drops what the previous draw left on paint, including a text size shrunk by the
        // last drawBadge.
        boolean underline = paint.isUnderlineText();
        paint.reset();
        paint.setUnderlineText(underline);
        paint.setColor(badgeColor);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        
        // Rotation angle is calculated
        angle = (float) Math.toDegrees(Math.atan(offsetY/offsetX));
        
        // Calculate diagonal line length with an offset angle
        paint.getTextBounds(text, 0, text.length(), textBounds);

        textHeight = textBounds.height();

        // textHeight / 2 is integer division before widening, so 11 gives 5.
        halfTextHeight = textHeight / 2;
        
        // Example at density 1 with textHeight 10 and default offsets. The angle is atan(50 / -50)
        // = -45 degrees, so the canvas later turns +45. The length is sqrt(2500 + 2500) ≈ 70.7
        // plus 15, about 85.7, which sets the text area width. badgeHeight becomes 10 + 25 = 35.
        diagonalLength = Math.sqrt(offsetX * offsetX + offsetY * offsetY) + (halfTextHeight * 3);
        badgeHeight = (int) (2 * halfTextHeight + Math.round(2.5f * textHeight));
        
        // Calculate diagonal line to get a square to rotate
        diagonal = (int) Math.sqrt(vWidth * vWidth + vHeight * vHeight);

        // Set offset to view oposite corner
        if (offsetX < 0) {
    		// Negative offsets move the origin to the right or bottom edge. Otherwise offset is
    		// 0.
    		offset.x = vWidth;
        } else {
        	offset.x = 0;
        }
        if (offsetY < 0) {
        	offset.y = vHeight - badgeHeight;
        } else {
        	offset.y = 0;
        }
        
        drawBadge(canvas);
    }
    
    /**
     * The badge is as long as the view's diagonal so it still spans the corner after rotation.
     * Text is confined to the shorter textArea centred on the origin.
     */
    private void drawBadge(Canvas canvas) {
        // Draw badge as big square so it can be rotated
        badgeRect.set(-diagonal/2, 0, diagonal/2, badgeHeight);
        
        // strokeRect is the fill, inset by borderWidth at top and bottom inside the stroked
        // badgeRect.
        strokeRect.set(badgeRect);
        strokeRect.top += borderWidth;
        strokeRect.bottom -= borderWidth;
        
        textArea.set((int)-diagonalLength/2, strokeRect.top, (int)diagonalLength/2, strokeRect.bottom);
                
        // The origin goes to the chosen corner plus half the offset vector, the middle of the
        // ribbon's run, before rotating.
        canvas.translate((int)(offset.x + offsetX / 2), 
        		(int)(offset.y + offsetY / 2));
        canvas.rotate(-angle);

        // move a bit further if an offset is set
        if (offsetX > 0 && offsetY < 0) {
	        canvas.translate((float)((diagonalLength) / 3),
	        		(float)(offsetY / 3));
        } else if (offsetX < 0 && offsetY < 0) {
        	canvas.translate((float)(-(diagonalLength) / 3),
	        		(float)(offsetY / 3));
        }
        
        //Need to save and restore stroke width because it
        // changed global value of stroke width in Paint object 
        float strokeWidth = paint.getStrokeWidth();
        // The outline is drawn with the border width, then the fill with the earlier stroke width
        // restored.
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(badgeRect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRect(strokeRect, paint);
        paint.setStyle(Paint.Style.FILL);
        
        paint.setColor(textColor);
        
        // This is a local copy, so shrinking never changes the configured size; the next onDraw
        // starts again from this.textSize.
        float textSize = this.textSize;        
        
        if (!TextUtils.isEmpty(text)) {
    		boolean truncated = false;
    		
    		// Start shrinking and stop if we hit minimum text size 
    		// or if text is no longer truncated!
    		do {
    			// Dry runs only measure. Each miss shrinks the size by 1 px, and the loop stops
    			// when the lines fit or the size reaches padding. A 12 px start at density 1 tries
    			// 12, 11, 10 and 9, then draws at 8 at the smallest.
    			truncated = !(drawTextLines(canvas, true));
    			if (truncated) {
    				textSize -= 1;
    				paint.setTextSize(textSize);
    			}
    		} while (truncated && textSize > padding);
    		
    		// draw text with "optimal" text size
    		drawTextLines(canvas, false);
    		
    		if (truncated) {
    			// The ellipsis sits at the text area's right end, halfTextHeight above its bottom.
    			canvas.drawText("...", textArea.right - 4, textArea.bottom - halfTextHeight, paint);
    		}
        }
    }
    
    public void setColor(int color) {
        badgeColor = color;
    }

    @Override
    public void applyStyle(CssRules rules) {
    	// A null rules object changes nothing. Each null property keeps its current value, except
    	// underline, which is cleared when no decoration is given.
    	if (rules != null) {
    		Point offset = rules.getOffset();
    		
    		if (offset != null) {
    			offsetX = VerveUtils.dpToPx(offset.x, getContext());
    			offsetY = VerveUtils.dpToPx(offset.y, getContext());
    		}
    		
    		Integer color = rules.getBackgroundColor();
    		if (color != null) {
    			badgeColor = color.intValue();
    		}
    			
    		color = rules.getTextColor();
    		if (color != null) {
    			setTextColor(color);
    		}
    		
    		Float textSize = rules.getTextSize();
    		if (textSize != null) {
    			// The size is cut to whole dp before converting, so 12.7 becomes 12 dp.
    			this.textSize = VerveUtils.dpToPx(textSize.intValue(), getContext());
    		}
    		
    		TextDecoration textDecoration = rules.getTextDecoration();
    		if (textDecoration != null) {
    			paint.setUnderlineText(textDecoration.getFlags() == 8);
    		} else {
    			paint.setUnderlineText(false);
    		}
    		
    		Typeface tf = null;
    		String fontFamily = rules.getFontFamily();
    		
    		if (!TextUtils.isEmpty(fontFamily)) {
    			// The font loader is shared through CssStyler and created here on first need.
    			FontHelper fontLoader = CssStyler.getFontLoader();
    			
    			if (fontLoader == null) {
    				fontLoader = new FontHelper();
    				CssStyler.setFontLoader(fontLoader);
    			}
    			
    			tf = fontLoader.loadTypeface(fontFamily, getContext()); 
    		} else {
    			fontFamily = rules.getFontFallback();
    			
    			if (!TextUtils.isEmpty(fontFamily)) {
    				tf = Typeface.create(fontFamily, Typeface.NORMAL);
    			}
    		}
    		
			if (tf != null) {    		
    			typeface = tf;
    			paint.setTypeface(tf);
    		}
			
			FontStyle fontStyle = rules.getFontStyle();
			if (fontStyle != null) {
				// tf may still be null here; Typeface.create with a null family uses the default
				// family with the given style.
				tf = Typeface.create(tf, fontStyle.getStyle());
				typeface = tf;
				paint.setTypeface(tf);
			}
    	}
    }
    
    private void setTextColor(int color) {
    	textColor = color;
    }
    
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Draws text lines inside {link textArea}
     * 
     * @param canvas where text is "written"
     * @param dry if true draw is only simulation for size calculation
     * @return true, if text fits into textArea, false, if it needs to be ellipsisined
     */
	private boolean drawTextLines(Canvas canvas, boolean dry) {
		// The single-line fit is judged from textBounds, measured at the starting size in onDraw.
		// Multi-line fits are measured at the current size. A single word that overflows is cut
		// with ellipsize and reports a fit, which ends the shrink loop.
		boolean textOk = true;
		
		if (textBounds.width() <= textArea.width()) {
			// all text fits withing text area in single line
			if (!dry) {
				drawLine(canvas, text);
			}
		} else {
			String[] words = TextUtils.split(text, " ");
	
			if (words.length == 1) {
				String ellText = ellipsize(text);
				drawLine(canvas, ellText);
			} else {
				int rest = drawWordRange(words, 0, 0, canvas, dry);
	
				// The second line starts at the first word left off. -1 from either line means
				// words were dropped.
				if (rest > -1) {
					rest = drawWordRange(words, rest, 1, canvas, dry);
				}
				
				textOk = rest != -1;
			}
		}
		
		return textOk;
	}

	private void drawLine(Canvas canvas, String s) {		
		float x = centerTextX(s);
		// The baseline sits half the text height below the area's middle, centring the line
		// vertically.
		float lineHeight = (textArea.height() / 2) + (textHeight / 2);				
		float y = textArea.top + lineHeight;
		
		canvas.drawText(s, 0, s.length(), x, y, paint);
	}

	/**
	 * Tries to draw as many words as possible. Or performs a simulation when
	 * given <code>dry</code> parameter is true.
	 * 
	 * @param words
	 *            array of words to be draw
	 * @param posFrom
	 *            array offset
	 * @param line
	 *            0=first, 1=second
	 * @param canvas
	 *            where to draw text
	 * @param dry
	 *            runs simulation without drawing, for testing if everything
	 *            fits?
	 * @return for the first line the offset of the first word that did not fit,
	 *         for the second line the array length if all remaining words fit;
	 *         -1 if nothing fits or the second line leaves words out
	 */
	private int drawWordRange(String[] words, int posFrom, int line, Canvas canvas, boolean dry) {
		int rest = -1;

		// The scan runs from the longest run of words downward, so the first fit is the most words
		// from posFrom that fit on this line. Below posFrom the join is empty, which always fits,
		// so the second-line scan ends there at the latest.
		for (int i = words.length - 1; i >= 0; i--) {
			String s = joinWords(words, posFrom, i);

			if (fitsInArea(s)) {
				if (!dry) {
					float x = centerTextX(s);
					float lineHeight = halfTextHeight + (textHeight * line);
					float lineSeparatorHeight = lineSpacing * line;								
					// Baselines sit at top + 1.5 text heights, and the second line one text height
					// plus lineSpacing lower. With top 1, height 10 and spacing 4 they are at 16
					// and 30.
					float y = textArea.top + textHeight + lineHeight + lineSeparatorHeight;
					
					canvas.drawText(s, 0, s.length(), x, y, paint);
				}
				if (line == 1) {
					rest = i + 1;

					// Not all words fit, "..." needs to be drawn
					if (rest != words.length) {
						rest = -1;
					}
				} else {
					rest = i + 1;
				}

				break;
			}
		}

		return rest;
	}

	private boolean fitsInArea(String s) {
		Rect r = new Rect();
		paint.getTextBounds(s, 0, s.length(), r);					
		return (r.width() <= textArea.width());
	}

	/**
	 * Characters are trimmed from the end until the rest fits. If no prefix fits, the result is
	 * "..." alone.
	 */
	private String ellipsize(String s) {
		// Start removing characters form s to get width that is less than textArea.width()
		int width = textArea.width();
		Rect r = new Rect();
		int len = s.length();

		do {
			paint.getTextBounds(s, 0, len, r);
			
			if (r.width() > width) {
				len--;
			} else {
				break;
			}
		} while (len > 0);

		String shorterText = s.substring(0, len) + "...";
		
		return shorterText;
	}
	
    /**
     * Joins string slice of the provided <code>arr</code> from
     * <code>from</code> to <code>to</code> index.
     *
     * @param arr a string array
     * @param from index to start with
     * @param to index to end with
     * @return the words joined with single spaces
     */
    private String joinWords(String[] arr, int from, int to) {
    	// from > to is allowed and yields an empty string.
    	if (arr == null || from < 0 || to >= arr.length) {
    		throw new IllegalArgumentException("generateString, invalid argument, posFrom: " + from + ", posTo: " + to + ", arr: " + Arrays.toString(arr) );
    	}
    	String s;
    	
    	if (from == to) {
    		s = arr[from];
    	} else {
    		StringBuilder sb = new StringBuilder();
    		
    		for (int i = from; i <= to; i++) {
    			String word = arr[i];
    			
    			// append space if necessary
    			if (i > from) {
    				sb.append(" ");
    			}
    			sb.append(word);
    		}
    		s = sb.toString();
    	}
    	
    	return s;
    }

	@Override
	public void refresh() {
		// Nothing to do here
	}
	
	@Override
	public void commitStyle() {
		// Nothing to do here
	}

}
