/*
 * Renders watermark text into a bitmap sized to the screen, with width and height swapped in
 * landscape, and exposes it as a drawable. The constructor sets the text, the bounds and two
 * paints: a fill paint and a black stroke paint for the outline. It then draws once into its own
 * bitmap. draw either tiles the text lines rotated across the whole bitmap or places the full text
 * once, at a slot or pixel offset taken from mPosX/mPosY. Most setters change one field and call
 * invalidateSelf; text size is recomputed from the bounds.
 */
package com.dalvilia.tmw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;

class TMWBitmapText extends BitmapDrawable {

    public static final int ORIENTATION_PORTRAIT = 1;

    public static final int ORIENTATION_LANDSCAPE = 2;

    private Bitmap mBitmap;

    private int mTextSpacing = 50;

    private float mTextSize = 0.3f;

    private boolean mRepetitionMode = true;

    private int mTextAngle = -45;

    private int mPosX = 1;

    private int mPosY = 1;

    private String mBitmapTextColor = "#FFFFFF";

    private boolean isTextBorder = true;

    private int mScreenOrientation = 0;

    private TextPaint mTextPaint;

    private TextPaint mTextPaintBorder;

    private String mBitmapFullText;

    private String[] mBitmapText;

    private Context mContext;

    private static final int POSITION_LENGTH_X = 3;

    private static final int POSITION_LENGTH_Y = 3;

    private boolean isTextLayouts = false;

    private ArrayList<TMWTextPolicy> tmwTextPolicies = new ArrayList<TMWTextPolicy>();


/* 생성자에서 Bitmap 생성 */
public TMWBitmapText(Context context, Point p, String bitmapText, int policy, int screenOrientation) {
// The bitmap is p.x by p.y unless the orientation is landscape, where the sides are swapped.
// ARGB_8888 keeps the text colour and its black outline apart.
super(context.getResources(), Bitmap.createBitmap(
        (screenOrientation != ORIENTATION_LANDSCAPE) ? p.x : p.y,
        (screenOrientation != ORIENTATION_LANDSCAPE) ? p.y : p.x,
        Bitmap.Config.ARGB_8888));

        mContext = context;
        mScreenOrientation = screenOrientation;

        // Must run before draw, because draw reads mBitmapFullText; a null text is stored as "".
        setText(bitmapText);

        setBounds(0, 0, (screenOrientation != ORIENTATION_LANDSCAPE) ? p.x : p.y, (screenOrientation != ORIENTATION_LANDSCAPE) ? p.y : p.x);
        mTextPaint = new TextPaint();

        if (screenOrientation != ORIENTATION_LANDSCAPE) {
            // Text size scales with the long side, using integer division. With a height of 1920,
            // 1920/24 = 80 and (0.3 + 0.3) * 80 = 48 px.
            mTextPaint.setTextSize((0.3f + mTextSize) * (getBounds().height() / 24));
        }else{
            mTextPaint.setTextSize((0.3f + mTextSize) * (getBounds().width() / 24));
        }
        mTextPaint.setTypeface(Typeface.DEFAULT);
        try {
            // An unparsable colour string falls back to white instead of aborting construction.
            mTextPaint.setColor(Color.parseColor(mBitmapTextColor));
        } catch (Exception e) {
            mTextPaint.setColor(Color.WHITE);
            e.printStackTrace();
        }

        mTextPaintBorder = new TextPaint();

        if (screenOrientation != ORIENTATION_LANDSCAPE) {
            mTextPaintBorder.setTextSize((0.3f + mTextSize) * (getBounds().height() / 24));
        }else{
            mTextPaintBorder.setTextSize((0.3f + mTextSize) * (getBounds().width() / 24));
        }
        mTextPaintBorder.setTypeface(Typeface.DEFAULT);
        mTextPaintBorder.setColor(Color.BLACK);
        mTextPaintBorder.setStyle(Paint.Style.STROKE);
        // The stroke paint is drawn under the fill paint, so this width gives a black outline
        // around each glyph.
        mTextPaintBorder.setStrokeWidth(5);

        Canvas canvas = new Canvas(getBitmap());

        Log.d("drqwtest", "make textbitmap!!");

        // Renders the initial watermark into the bitmap backing this drawable.
        draw(canvas);

}


@Override
public void draw(Canvas canvas) { // 워터마크 표시를 위한 bitmap 가져오기
    mBitmap = getBitmap();

    // setText turns null into "", so empty text draws nothing and the bitmap stays blank.
    if (mBitmapFullText.length() <= 0)
        return;

    // The longest line's width becomes the layout width of every tile and of the single placement.
    int textWidth = getTextWidth(mBitmapFullText); // 해당 정책의 워터마크 padding 표시를 위한 변수

    // Clears any earlier transform, so positions are measured from the bitmap origin.
    canvas.setMatrix(null);

    if (mRepetitionMode == true) { // 반복적 워터마크
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        int y = 0, lineIndex = 0, count = 0;
        // Rows are drawn top to bottom. Within a row, tiles step right by spacing + text width
        // until count * (spacing + width) exceeds the bitmap width. For width 1080, text width 300
        // and spacing 50: 3 * 350 = 1050 does not exceed 1080, but 4 * 350 = 1400 does, so four
        // tiles are drawn per row.
        while (y < bitmapHeight) {
            StaticLayout layout = new StaticLayout(mBitmapText[lineIndex], mTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

            int layoutHeight = layout.getHeight();

            // Rotates about the tile's centre; the matching rotate below undoes it before stepping
            // right, so tiles advance horizontally rather than along the slant.
            canvas.rotate(mTextAngle, textWidth/2, layoutHeight/2);

            StaticLayout layoutBorder = new StaticLayout(mBitmapText[lineIndex], mTextPaintBorder, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            // The outline is drawn first so the filled text lands on top of it.
            if(isTextBorder == true) {
                layoutBorder.draw(canvas);
                layout.draw(canvas);
            }else{
                layout.draw(canvas);
            }

            count++;

            // 한 줄이 가득 차면 다음 텍스트 줄로 넘어가 아래 행에 그림
            if((mTextSpacing + textWidth) * count > bitmapWidth){
                lineIndex++;
                lineIndex %= mBitmapText.length;
                canvas.setMatrix(null);

                // y holds the absolute row offset; the matrix was just reset, so this translate
                // places the next row at y. The loop ends once y reaches the bitmap height.
                y = y + layoutHeight + mTextSpacing;
                canvas.translate(0, y);
                count = 0;
                continue;
            }

            canvas.rotate(-mTextAngle, textWidth/2, layoutHeight/2);
            canvas.translate(mTextSpacing + textWidth, 0);
        }
    } else { // 반복적 워터마크가 아닐때
        StaticLayout layout = new StaticLayout(mBitmapFullText, mTextPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

        // The usable area excludes the status bar height at the bottom, so bottom and centre
        // placement stay above it.
        RectF bounds = new RectF(0,0,getBitmap().getWidth(),getBitmap().getHeight()-getStatusBarHeight());

        StaticLayout layoutBorder = new StaticLayout(mBitmapFullText, mTextPaintBorder, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

        int x = 0, y = 0;
        // A slot of 0, 1 or 2 means left, centre or right; any other value leaves x at 0. For a
        // width of 1080 and a text width of 300, centre gives (1080 - 300) / 2 = 390.
        switch (mPosX) {
            case 0:
                x = 0;
                break;
            case 1: // x
                x = (int)((bounds.width() - textWidth) / 2);
                break;
            case 2:
                x = (int) (bounds.width() - textWidth);
                break;
        }
        // Only x is clamped, which keeps text wider than the bitmap starting at the left edge; y
        // is not clamped.
        if(x < 0){
            x = 0;
        }

        switch (mPosY) {
            case 0:
                y = 0;
                break;
            case 1: // y
                y = (int)((bounds.height() - layout.getHeight()) / 2);
                break;
            case 2:
                y = (int) (bounds.height() - layout.getHeight());
                break;
        }

        // When text layouts are on, mPosX/mPosY are used directly as pixel offsets instead of slot
        // codes.
        if (isTextLayouts == true) {
            canvas.translate(mPosX, mPosY);
        } else {
            canvas.translate(x, y);
        }

        // Rotates about the centre of the text block after moving to its position.
        canvas.rotate(mTextAngle, textWidth / 2, layout.getHeight() / 2);

        if (isTextBorder == true) {
            layoutBorder.draw(canvas);
        }

        layout.draw(canvas); // 캔버스에 그리기.

    }

}

public int getStatusBarHeight() {
    int result = 0;
    // Looks up the platform dimension by name; if it is not found, the result stays 0.
    int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
        result = mContext.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
}

private int getTextWidth(String text) {
    // Measures each line with the fill paint only, so the stroke width is not added to the result.
    String[] strings = text.split("\n");

    int textWidth = 0;
    for (String str : strings) {
        int tmpWidth = (int) mTextPaint.measureText(str);
        if (textWidth < tmpWidth) // 해당 bitmapFullTest length 중 최대 length 설정.
            textWidth = tmpWidth;
    }
    return textWidth;
}

public void setPosition(int x, int y) {
    // In repetition mode the position is ignored, because tiling covers the whole bitmap.
    if (mRepetitionMode == true)
        return;

    mPosX = x;
    mPosY = y;
    invalidateSelf();
}

public int getTextSpacing() {
    return mTextSpacing;
}

/**
 * 반복 워터 마크 사이 간격 설정
 *
 * @param spacing 간격
 */
public void setTextSpacing(int spacing) {
    // The same spacing sets both the horizontal gap between tiles and the vertical gap between
    // rows.
    mTextSpacing = spacing;
    invalidateSelf();
}

public String getText() {
    return mBitmapFullText;
}

public void setText(String text) {
    mBitmapFullText = text;
    if (mBitmapFullText != null && mBitmapFullText.length() > 0) {
        // mBitmapText is refreshed only for non-empty text; for empty text draw returns early, so
        // the old line array is never read.
        mBitmapText = mBitmapFullText.split("\n");
    } else {
        mBitmapFullText = "";
    }
    invalidateSelf();
}

public float getTextSize() {
    return mTextSize;
}

/**
 * 워터마크 알파값을 설정한다.
 *
 * @param alpha 0(transparent) ~ 255(Opaque)
 */
@Override
public void setAlpha(int alpha) {
    // Both paints get the alpha, so the outline fades together with the text.
    mTextPaint.setAlpha(alpha);
    mTextPaintBorder.setAlpha(alpha);
    invalidateSelf();
}

public void setTextSize(float textSize) {
    // The size is an offset on top of the 0.3 base. setTextSize(0.2) with a height of 1920 gives
    // 0.5 * 80 = 40 px.
    mTextSize = textSize;
    if (mScreenOrientation != ORIENTATION_LANDSCAPE) {
        mTextPaint.setTextSize((0.3f + mTextSize) * (getBounds().height() / 24));
    }else{
        mTextPaint.setTextSize((0.3f + mTextSize) * (getBounds().width() / 24));
    }

    if (mScreenOrientation != ORIENTATION_LANDSCAPE) {
        mTextPaintBorder.setTextSize((0.3f + mTextSize) * (getBounds().height() / 24));
    }else{
        mTextPaintBorder.setTextSize((0.3f + mTextSize) * (getBounds().width() / 24));
    }
    invalidateSelf();
}

public void setRepetitionMode(boolean repetitionMode) {
    mRepetitionMode = repetitionMode;
    invalidateSelf();
}

public int getTextAngle() {
    return mTextAngle;
}

public void setTextAngle(int angle) {
    mTextAngle = angle;

    invalidateSelf();
}

public String getTextColor() {
    return mBitmapTextColor;
}

public void setTextColor(String color) {
    mBitmapTextColor = color;
    try {
        // Only the fill colour changes; the outline stays black.
        mTextPaint.setColor(Color.parseColor(mBitmapTextColor));
    } catch (Exception e) {
        mTextPaint.setColor(Color.WHITE);
        e.printStackTrace();
    }
    invalidateSelf();
}

public boolean isTextBorder() {
    return isTextBorder;
}

public void setTextBorder(boolean b) {
    isTextBorder = b;
    invalidateSelf();
}

public boolean isTextLayouts() {
    return isTextLayouts;
}

public void setTextLayouts(boolean b) {
    // Does not invalidate; the change shows at the next draw.
    isTextLayouts = b;
}

/**
 * Unlike setPosition, this applies even in repetition mode and does not invalidate. Its values are
 * read as pixels when text layouts are on.
 */
public void setPos(int x, int y) {
    mPosX = x;
    mPosY = y;
}

public void watermarkInvalidateSelf() {
    Log.d("drqwtest", "makebitmap watermarkInvalidateSelf start : ");
    invalidateSelf();
}

public void setTmwTextPolicies(ArrayList<TMWTextPolicy> tmwTextPolicies){
	
	// Keeps the caller's list object itself, so later changes to that list are visible through
	// this field.
	this.tmwTextPolicies = tmwTextPolicies;
	
}
}
