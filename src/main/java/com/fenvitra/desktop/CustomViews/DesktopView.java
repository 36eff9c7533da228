/*
 * Renders a desktop grid of icons directly on this FrameLayout's canvas, hosts widget views and
 * popup menus as children, and lets the user open, rearrange, group and remove items by touch.
 * refreshAppGrid loads the items from Utils.getGridData, builds each icon bitmap through
 * setBitmapAndText, assigns default cells on the first run in each orientation, and invalidates;
 * onDraw then paints icons at their stored coordinates, while widgets are placed through layout
 * margins. onTouch only records the down, move and up points in shared arrays; onLongClick,
 * onClick, previewSwap and swapIcons hit-test against those points. A long press sets
 * isInDragMode, currentView and currentIndex, and the next ACTION_UP hands them to swapIcons,
 * which moves, swaps, folds or deletes items and writes the result through ViewItemDB. Every item
 * keeps separate portrait (xP, yP) and landscape (xL, yL) coordinates, and the orientation field
 * picks the pair each method reads and writes.
 */
package com.fenvitra.desktop.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvitra.MainActivity;
import com.fenvitra.R;
import com.fenvitra.desktop.DB.ViewItemDB;
import com.fenvitra.desktop.Entity.ViewItem;
import com.fenvitra.desktop.Interfaces.OnViewItemClickListener;
import com.fenvitra.desktop.Menus.AdAppContextMenu;
import com.fenvitra.desktop.Menus.AppContextMenu;
import com.fenvitra.desktop.Menus.DesktopContextMenu;
import com.fenvitra.desktop.Menus.FolderContextMenu;
import com.fenvitra.desktop.Menus.SystemContextMenu;
import com.fenvitra.desktop.Menus.WallpaperContextMenu;
import com.fenvitra.desktop.Util.HolographicOutlineHelper;
import com.fenvitra.desktop.Util.Prefs;
import com.fenvitra.desktop.Util.ShadowGenerator;
import com.fenvitra.desktop.Util.Utils;
import com.fenvitra.desktop.windows.AppFolderWindow;
import com.fenvitra.model.Attributes;

import java.util.ArrayList;

public class DesktopView extends FrameLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Bitmap given to every "AppAdIcon" item in setBitmapAndText; while it is null, such items
     * keep whatever icon they already carried.
     */
    public Bitmap adsBitmap;
    /**
     * Holds 65 dp until initView converts it to pixels in place; after that it is the side of each
     * grid cell, of each composed icon bitmap and of every icon hit rectangle.
     */
    public int mViewSize = 65;
    /**
     * Unlike the other menus, this reference is set back to null by hideMenu once its view is
     * removed.
     */
    public WallpaperContextMenu wallpaperMenu;
    public AppContextMenu contexMenu;
    /**
     * While non-null, drawIcons moves this view to follow the finger, onDraw skips the swap
     * preview and onLongClick does nothing but return true.
     */
    public View currentWindow;
    /**
     * Cell count from getGridSize; refreshAppGrid asks Utils.getGridData for this many items, and
     * calculateGridPositions pads mViews with "AppEmpty" items up to it.
     */
    public int totalGridSize = 0;
    AdAppContextMenu adAppContextMenu;
    FolderContextMenu folderContextMenu;
    /**
     * mTextPaint is used only to measure label width in drawText; the label itself is drawn with
     * shadowPaint, which has the same text size, so the measured width matches the drawn text.
     */
    Paint mGridPaint, mTextPaint, mNotiPaint, mShadowPaint;
    /**
     * 4 dp in pixels, subtracted from both coordinates of the dragged icon in drawIcons so it sits
     * slightly up and left of the finger.
     */
    int rectOffset;
    /**
     * Draws icon labels in white with a black shadow layer offset 2 dp down and right.
     */
    Paint shadowPaint;
    /**
     * 8 dp in pixels; drawText puts the label baseline this far above the bottom edge of the cell.
     */
    int textYOffest;
    private Paint mRemovePaint;
    private AppFolderWindow appFolderWindow;
    private SystemContextMenu systemMenu;
    /**
     * Every desktop entry in one list: app, folder, system and ad icons, widgets and "AppEmpty"
     * filler cells. refreshAppGrid replaces the list as a whole, so indices such as currentIndex
     * only hold until the next refresh.
     */
    private ArrayList<ViewItem> mViews = new ArrayList<>();
    private DesktopContextMenu desktopMenu;
    private Context mContext;
    /**
     * Touch points in view pixels written by onTouch: the down point is used for widget hits in
     * onLongClick, the move point for icon hits, dragging and dropping, and the up point for
     * onClick.
     */
    private int[] lastTouchDownXY = new int[2];
    private int[] lastTouchMoveXY = new int[2];
    private int[] lastTouchUpXY = new int[2];
    /**
     * When true, setBitmapAndText runs the composed cell bitmap through ShadowGenerator and stores
     * that as the item's icon.
     */
    private boolean enableShadow = true;
    /**
     * 25 dp in pixels; refreshAppGrid sets iconScaledSize to mViewSize minus this, and
     * setBitmapAndText draws the icon half of it in from the left edge. At density 1 that is a 40
     * px icon at x 12 inside a 65 px cell.
     */
    private int mViewPadding = 25;
    /**
     * Backdrop bitmap used by getMask for items with useMask; refreshAppGrid replaces it with a
     * copy scaled to iconScaledSize before icons are built.
     */
    private Bitmap iconBg;
    /**
     * Drop-shadow image of the long-pressed icon; previewSwap paints it over the cell under the
     * finger, and each ACTION_UP passes it to recycleShadowBitmap.
     */
    private Bitmap tempShadowBitmap;
    int iconScaledSize = 40;
    int textSize = 11;
    /**
     * Labels of this length or longer are cut to their first maxTextLength - 2 characters,
     * trimmed, plus "..": an 11-character label becomes its first 9 characters followed by "..".
     */
    int maxTextLength = 11;
    /**
     * Configuration orientation read in refreshAppGrid; it is 0 until then, which is not
     * ORIENTATION_PORTRAIT, so landscape coordinates are used before the first refresh.
     */
    int orientation = 0;
    /**
     * Filled in by getGridSize; calculateGridPositions uses totalRows to decide when to wrap to
     * the next column.
     */
    int totalRows = 0, totalCol = 0;
    /**
     * Vertical and horizontal gaps between cells, set to 14 dp and 5 dp in refreshAppGrid; both
     * are 0 before that, so an earlier getGridSize divides by the bare cell size.
     */
    int ySpacing = 0;
    int xSpacing = 0;
    /**
     * Set by every long press that runs while currentWindow is null, cleared on ACTION_DOWN and at
     * the end of a drag in onTouch.
     */
    boolean isInDragMode = false;
    private ViewItem currentView;
    /**
     * Index in mViews of the long-pressed icon, or -1 when none; a long-pressed widget sets
     * currentView but leaves this at -1.
     */
    private int currentIndex = -1;
    boolean isMenuVisible = false;
    /**
     * removeTextWidth is measured once in initView; removeTextHeight stays 0 until drawRemove
     * first runs during a widget drag, and swapIcons builds the remove zone from both.
     */
    int removeTextWidth, removeTextHeight;

    /**
     * Each constructor stores the context before initView, since initView converts its dp sizes
     * through mContext.
     */
    public DesktopView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * The bitmap set here is replaced by a scaled copy on the next refreshAppGrid, so it must be
     * set before that refresh for masked icons to use it.
     */
    public void setIconBg(Bitmap bg) {
        iconBg = bg;
    }

    public Bitmap getIconBg() {
        return iconBg;
    }

    private void initView() {
        // The whole view renders in software, which covers the shadow layers set on shadowPaint
        // and mRemovePaint below.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The view listens to itself; onTouch returns false, so the framework's click and
        // long-click detection still receives each event, and those callbacks read the coordinates
        // onTouch just stored.
        setOnTouchListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);

        // The dp defaults are overwritten with pixel values, so initView must run once per
        // instance or the sizes would be converted twice.
        mViewSize = Utils.convertDpToPixel(mContext, mViewSize);
        mViewPadding = Utils.convertDpToPixel(mContext, mViewPadding);
        rectOffset = Utils.convertDpToPixel(mContext, 4);

        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(mContext, 1));
        mGridPaint.setStyle(Paint.Style.STROKE);

        mNotiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNotiPaint.setColor(Color.RED);
        mNotiPaint.setStyle(Paint.Style.FILL);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#e5e5e5"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(Utils.convertDpToPixel(mContext, textSize));
        mTextPaint.setColor(Color.WHITE);
        textYOffest = Utils.convertDpToPixel(mContext, 8);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // When this flag is already true the constructor does not load the grid, and it stays
        // empty until refreshAppGrid is called.
        boolean isInitialized = prefs.getBoolean("isInitialized", false);

        // Retry until the view has been laid out and the grid has a size
        if (isInitialized == false) {
            // getHeight() and getWidth() are 0 until the first layout pass, so the grid size is
            // polled every 10 ms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Before layout getWidth and getHeight are 0 and the count is 0; once both
                    // sides hold at least one cell it turns positive, the flag is saved and the
                    // grid is loaded.
                    if (getGridSize() > 0) {
                        prefs.edit().putBoolean("isInitialized", true).apply();
                        refreshAppGrid();
                        Log.d("DesktopView", "refreshAppGrid");
                    } else {
                        postDelayed(this, 10);
                    }
                }
            }, 10);
        }

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setTextSize(Utils.convertDpToPixel(mContext, textSize));
        shadowPaint.setStrokeWidth(2f);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(Utils.convertDpToPixel(mContext, 2), Utils.convertDpToPixel(mContext, 2), Utils.convertDpToPixel(mContext, 2), Color.BLACK);

        mRemovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemovePaint.setColor(Color.WHITE);
        mRemovePaint.setTextSize(Utils.convertDpToPixel(mContext, 16));
        mRemovePaint.setShadowLayer(Utils.convertDpToPixel(mContext, 2), Utils.convertDpToPixel(mContext, 2), Utils.convertDpToPixel(mContext, 2), Color.BLACK);
        // Measured once because the paint and text do not change; swapIcons and drawRemove center
        // the remove zone with this width.
        removeTextWidth = (int) mRemovePaint.measureText("X Remove");
    }

    /**
     * The swap preview is painted before the icons so the highlight sits beneath them; it is
     * skipped while a window is following the finger.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mViews != null) {
            if (isInDragMode && currentWindow == null) {
                previewSwap(canvas);
            }
            drawIcons(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Draws the widget delete target centered horizontally with its baseline 50 px above the
     * bottom edge (raw pixels, not dp), and records its height for the remove zone in swapIcons.
     */
    private void drawRemove(Canvas canvas) {
        canvas.drawText("X Remove", getWidth() / 2 - removeTextWidth / 2, getHeight() - 50, mRemovePaint);
        Rect bounds = new Rect();
        mRemovePaint.getTextBounds("X Remove", 0, "X Remove".length(), bounds);
        removeTextHeight = bounds.height();
    }

    /**
     * Walks mViews once per frame: widgets are child views positioned through layout margins, the
     * other item types are painted on the canvas. The icon being dragged is left out of the loop
     * and painted last so it lies above every other icon.
     */
    private void drawIcons(Canvas canvas) {
        boolean drawTopIcon = false;
        if (currentWindow != null) {
            // The window's horizontal center follows the finger and its top edge sits 30 dp above
            // it.
            currentWindow.setX(lastTouchMoveXY[0] - currentWindow.getWidth() / 2);
            currentWindow.setY(lastTouchMoveXY[1] - Utils.convertDpToPixel(mContext, 30));
        }
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget")) {
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        // A dragged widget is centered on the finger and clamped inside the view,
                        // and the clamped margins are written back to the current orientation's
                        // coordinates, so swapIcons later saves where it was dropped. The remove
                        // target is drawn only during a widget drag.
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                        param.leftMargin = lastTouchMoveXY[0] - mViews.get(i).view.getWidth() / 2;
                        // Example: view width 1080 and widget width 400 with the finger at x 1000
                        // gives 1000 - 200 = 800, clamped to 1080 - 400 = 680.
                        param.leftMargin = ensureRange(param.leftMargin, getWidth() - mViews.get(i).view.getWidth());
                        param.topMargin = lastTouchMoveXY[1] - mViews.get(i).view.getHeight() / 2;
                        param.topMargin = ensureRange(param.topMargin, getHeight() - mViews.get(i).view.getHeight());
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mViews.get(i).xP = param.leftMargin;
                            mViews.get(i).yP = param.topMargin;
                        } else {
                            mViews.get(i).xL = param.leftMargin;
                            mViews.get(i).yL = param.topMargin;
                        }
                        mViews.get(i).view.setLayoutParams(param);
                        drawRemove(canvas);
                    }
                } else {
                    // Outside a drag the margins are reset from the stored coordinates each frame,
                    // so a coordinate change shows up on the next draw.
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        param.leftMargin = mViews.get(i).xP;
                        param.topMargin = mViews.get(i).yP;
                    } else {
                        param.leftMargin = mViews.get(i).xL;
                        param.topMargin = mViews.get(i).yL;
                    }
                    mViews.get(i).view.setLayoutParams(param);
                }
            } else if (mViews.get(i).type.equals("AppIcon") ||
                    mViews.get(i).type.equals("AppFolderIcon") ||
                    mViews.get(i).type.equals("FileFolderIcon") ||
                    mViews.get(i).type.equals("AppAdIcon") ||
                    mViews.get(i).type.equals("SystemIcon") ||
                    mViews.get(i).type.equals("AppEmpty")) {
                // "AppEmpty" items go through drawDesktopIcon as well, but draw nothing unless
                // they carry an icon bitmap.
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        drawTopIcon = true;
                    } else {
                        drawDesktopIcon(canvas, i);
                    }
                } else {
                    drawDesktopIcon(canvas, i);
                }
            }
        }
        if (drawTopIcon) {
            // Example at density 1 (cell 65 px, rectOffset 4) with the finger at (100, 200): x =
            // 100 - 32 - 4 = 64 and y = 200 - 32 - 4 = 164, each clamped to the view. The dragged
            // icon is looked up by currentIndex, not by the loop index.
            int x = lastTouchMoveXY[0] - mViewSize / 2 - rectOffset;
            x = ensureRange(x, getWidth() - mViewSize);
            int y = lastTouchMoveXY[1] - mViewSize / 2 - rectOffset;
            y = ensureRange(y, getHeight() - mViewSize);
            drawDesktopIconTop(canvas, currentIndex, x, y);
        }
    }

    /**
     * Items whose icon is null or recycled draw nothing, label included; refreshAppGrid recycles
     * old icons before rebuilding them, so this check skips bitmaps already freed.
     */
    private void drawDesktopIcon(Canvas canvas, int index) {
        if (mViews.get(index).icon != null && !mViews.get(index).icon.isRecycled()) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                canvas.drawBitmap(mViews.get(index).icon, mViews.get(index).xP, mViews.get(index).yP, null);
                drawText(canvas, index, mViews.get(index).xP, mViews.get(index).yP);
            } else {
                canvas.drawBitmap(mViews.get(index).icon, mViews.get(index).xL, mViews.get(index).yL, null);
                drawText(canvas, index, mViews.get(index).xL, mViews.get(index).yL);
            }
        }
    }

    /**
     * While dragging, the label of the dragged item is left out. The text is centered under the
     * cell: textX = x + (mViewSize - width) / 2, and the baseline sits mViewSize - textYOffest
     * below y.
     */
    private void drawText(Canvas canvas, int index, int x, int y) {
        String text;
        if (!isInDragMode || index != currentIndex) {
            if (mViews.get(index).label.length() >= maxTextLength) {
                text = mViews.get(index).label.substring(0, maxTextLength - 2).trim() + "..";
            } else {
                text = mViews.get(index).label;
            }
            int textLength = (int) mTextPaint.measureText(text);
            int textX = x + (mViewSize - textLength) / 2;
            int textY = mViewSize + y - textYOffest;
            canvas.drawText(text, textX, textY, shadowPaint);
        }
    }

    /**
     * The index checks cover currentIndex being -1 and an index left over after mViews shrank or
     * was replaced.
     */
    private void drawDesktopIconTop(Canvas canvas, int index, int x, int y) {
        if (index != -1 && mViews.size() > index && mViews.get(index).icon != null && !mViews.get(index).icon.isRecycled()) {
            canvas.drawBitmap(mViews.get(index).icon, x, y, null);
        }
    }

    /**
     * Shrinks the icon to iconScaledSize minus 18 dp and draws it over the mask, inset 9 dp on
     * each side. At density 1 with iconScaledSize 40 the icon becomes 22 px at offset 9, filling 9
     * to 31 of a 40 px mask, so it is centered only when the mask is already iconScaledSize wide,
     * as refreshAppGrid arranges. The result is ARGB_4444 at the mask's size.
     */
    public Bitmap getMask(Bitmap original, Bitmap mask) {
        int scaleDownValue = iconScaledSize - Utils.convertDpToPixel(mContext, 18);
        int offset = Utils.convertDpToPixel(mContext, 18) / 2;

        Bitmap bitmap = Bitmap.createScaledBitmap(original, scaleDownValue, scaleDownValue, true);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempCanvas.drawBitmap(mask, 0, 0, paint);
        tempCanvas.drawBitmap(bitmap, offset, offset, null);
        return result;
    }

    /**
     * Same sizes as getMask, but the icon is drawn first and the mask over it with DST_ATOP, which
     * keeps icon pixels only where the mask is opaque and shows the mask where the icon is
     * transparent.
     */
    public Bitmap getMaskOld(Bitmap original, Bitmap mask) {
        int scaleDownValue = iconScaledSize - Utils.convertDpToPixel(mContext, 18);
        int offset = Utils.convertDpToPixel(mContext, 18) / 2;

        Bitmap bitmap = Bitmap.createScaledBitmap(original, scaleDownValue, scaleDownValue, true);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        tempCanvas.drawBitmap(bitmap, offset, offset, null);
        tempCanvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * Both divisions are integer divisions, so Math.ceil receives an already truncated value and
     * the count rounds down. Example at density 3: height 1800 / (195 + 42) = 7 rows, width 1080 /
     * (195 + 15) = 5 columns, 35 cells. As a side effect it updates totalRows, totalCol and
     * totalGridSize.
     */
    public int getGridSize() {
        totalRows = (int) Math.ceil(getHeight() / (mViewSize + ySpacing));
        totalCol = (int) Math.ceil(getWidth() / (mViewSize + xSpacing));
        totalGridSize = totalRows * totalCol;
        return totalGridSize;
    }

    /**
     * Clamps to [0, max]; when max is negative, because the item is larger than the view, Math.min
     * returns max, so the result is negative.
     */
    private int ensureRange(int value, int max) {
        return Math.min(Math.max(value, 0), max);
    }

    /**
     * Picks the source bitmap by item type, then scales it (or builds it through getMask) and
     * places it in a mViewSize square cell. Themed lookups resolve themeResIdName among the
     * resources of the package from Utils.getPkgName and load that id through
     * Utils.getBitmapFromPKG with themePackage. The item passed in is changed in place and
     * returned.
     */
    private ViewItem setBitmapAndText(ViewItem viewItem) {
        switch (viewItem.type) {
            case "AppIcon": {
                if (viewItem.useTheme == false) {
                    viewItem.icon = Utils.getAppsBitmap(mContext, viewItem);
                } else {
                    // When a themed app icon cannot be found, the app's own icon is used and
                    // useMask is set so it gets the iconBg backdrop; the folder and system branch
                    // below falls back to its built-in drawable without setting useMask.
                    if (viewItem.themeResIdName != null && viewItem.themePackage != null && !viewItem.themePackage.equals("")) {
                        try {
                            int resId = mContext.getPackageManager().getResourcesForApplication(Utils.getPkgName(mContext)).getIdentifier(viewItem.themeResIdName, "drawable", Utils.getPkgName(mContext));
                            if (resId > 0) {
                                viewItem.icon = Utils.drawableToBitmap(mContext, Utils.getBitmapFromPKG(mContext, viewItem.themePackage, resId));
                            } else {
                                viewItem.icon = Utils.getAppsBitmap(mContext, viewItem);
                                viewItem.useMask = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            viewItem.icon = Utils.getAppsBitmap(mContext, viewItem);
                            viewItem.useMask = true;
                        }
                    } else {
                        viewItem.icon = Utils.getAppsBitmap(mContext, viewItem);
                        viewItem.useMask = true;
                    }
                }
            }
            break;
            case "AppAdIcon": {
                if (adsBitmap != null) {
                    viewItem.icon = adsBitmap;
                }
            }
            break;
            case "SystemIcon":
            case "FileFolderIcon":
            case "AppFolderIcon": {
                // The built-in drawable is looked up by resIdName in this app's own package and is
                // the fallback for every path below.
                int resourceId = mContext.getResources().getIdentifier(viewItem.resIdName, "drawable", mContext.getPackageName());
                if (viewItem.useTheme == false) {
                    viewItem.icon = BitmapFactory.decodeResource(getResources(), resourceId);
                } else {
                    if (viewItem.themeResIdName != null && viewItem.themePackage != null && !viewItem.themePackage.equals("")) {
                        try {
                            int resId = mContext.getPackageManager().getResourcesForApplication(Utils.getPkgName(mContext)).getIdentifier(viewItem.themeResIdName, "drawable", Utils.getPkgName(mContext));
                            if (resId > 0) {
                                viewItem.icon = Utils.drawableToBitmap(mContext, Utils.getBitmapFromPKG(mContext, viewItem.themePackage, resId));
                            } else {
                                viewItem.icon = BitmapFactory.decodeResource(getResources(), resourceId);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            viewItem.icon = BitmapFactory.decodeResource(getResources(), resourceId);
                        }
                    } else {
                        viewItem.icon = BitmapFactory.decodeResource(getResources(), resourceId);
                    }
                }
            }
            break;
        }

        // The icon is drawn half the padding in from the left and flush with the top, leaving the
        // lower part of the cell for the label: at density 1, 12 + 40 + 13 = 65 across, with the
        // label baseline at 65 - 8 = 57.
        Bitmap result = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(result);

        if (viewItem.icon != null) {
            if (iconBg != null && viewItem.useMask == true) {
                viewItem.icon = getMask(viewItem.icon, iconBg);
            } else {
                viewItem.icon = Bitmap.createScaledBitmap(viewItem.icon, iconScaledSize, iconScaledSize, true);
            }

            int offset = mViewPadding / 2;
            tempCanvas.drawBitmap(viewItem.icon, offset, 0, null);
            // With the shadow disabled the composed square is dropped and the item keeps the bare
            // scaled icon, which is then painted at the cell's corner without the horizontal
            // inset.
            if (enableShadow) {
                result = ShadowGenerator.getInstance(mContext).recreateIcon(result);
                viewItem.icon = result;
            }
        }
        return viewItem;
    }

    /**
     * Rebuilds the whole desktop: releases the previous icons and widget views, recomputes cell
     * metrics, reloads the items and builds their bitmaps. getGridSize must run after the spacings
     * are set, and iconScaledSize before iconBg is scaled and icons are built.
     */
    public void refreshAppGrid() {
        if (mViews != null) {
            for (int i = 0; i < mViews.size(); i++) {
                // Widget views are detached here and attached again below, while icon bitmaps are
                // recycled because the list that refers to them is about to be replaced.
                if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view != null) {
                    removeView(mViews.get(i).view);
                } else if (mViews.get(i).icon != null) {
                    mViews.get(i).icon.recycle();
                    mViews.get(i).icon = null;
                }
            }
        }
        orientation = getResources().getConfiguration().orientation;
        iconScaledSize = mViewSize - mViewPadding;
        ySpacing = Utils.convertDpToPixel(mContext, 14);
        xSpacing = Utils.convertDpToPixel(mContext, 5);
        totalGridSize = getGridSize();
        mViews = Utils.getGridData("Desktop", "ASC", totalGridSize);
        // iconBg is rescaled before the icons are built, so getMask uses it at the icon's size.
        if (iconBg != null && iconBg.getHeight() > 0 && iconBg.getWidth() > 0) {
            if (iconScaledSize > 0) {
                iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);
            } else {
                // Only when the cell is not larger than the padding does the icon size fall back
                // to 45 dp, and only while an iconBg is present.
                iconScaledSize = Utils.convertDpToPixel(mContext, 45);
                iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);
            }
        }
        for (int i = 0; i < mViews.size(); i++) {
            if (!mViews.get(i).type.equals("AppWidget")) {
                mViews.get(i).icon = setBitmapAndText(mViews.get(i)).icon;
            } else {
                addView(mViews.get(i).view);
            }
        }
        boolean isPortFirstTime = Prefs.getPortFirstTime(mContext);
        boolean isLandFirstTime = Prefs.getLandFirstTime(mContext);
        // On the first run in each orientation, default positions are assigned and saved. Widgets
        // are held out of the grid and the save and added back afterwards.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isPortFirstTime) {
                ArrayList<ViewItem> tempViewItems = new ArrayList<>();
                // Removing at j shifts the next item into j, which the inner loop then skips, so
                // the pass is repeated once per stored widget to catch widgets the previous pass
                // missed.
                int widgets_count = ViewItemDB.getAll("Widgets", "ASC").size();
                for (int i = 0; i < widgets_count; i++) {
                    for (int j = 0; j < mViews.size(); j++) {
                        if (mViews.get(j).type.equals("AppWidget")) {
                            tempViewItems.add(mViews.get(j));
                            mViews.remove(j);
                        }
                    }
                }
                // Only items still at -1, -1 get a cell, and the list is padded to totalGridSize
                // with empty cells before saving; the boolean passed to saveData is false for
                // portrait and true for landscape. Widgets are added back after the save, so they
                // are not part of it.
                calculateGridPositions();
                Utils.saveData(mViews, false, totalGridSize);
                Prefs.setPortFirstTime(mContext, false);
                mViews.addAll(tempViewItems);
            }
        } else {
            if (isLandFirstTime) {
                ArrayList<ViewItem> tempViewItems = new ArrayList<>();
                int widgets_count = ViewItemDB.getAll("Widgets", "ASC").size();
                for (int i = 0; i < widgets_count; i++) {
                    for (int j = 0; j < mViews.size(); j++) {
                        if (mViews.get(j).type.equals("AppWidget")) {
                            tempViewItems.add(mViews.get(j));
                            mViews.remove(j);
                        }
                    }
                }
                calculateGridPositions();
                Utils.saveData(mViews, true, totalGridSize);
                Prefs.setLandFirstTime(mContext, false);
                mViews.addAll(tempViewItems);
            }
        }
        invalidate();
    }

    // Lays out cells column by column, filling empty slots with "AppEmpty" items
    private void calculateGridPositions() {
        int row = 0;
        int posX = 0;
        int posY = ySpacing;
        for (int i = 0; i < totalGridSize; i++) {
            if (row == totalRows) {
                posY = ySpacing;
                posX = posX + mViewSize + xSpacing;
                row = 0;
            }
            ++row;
            // The first cell of each column keeps posY at ySpacing; every later one moves down one
            // cell plus spacing.
            if (i % totalRows != 0) {
                posY = posY + mViewSize + ySpacing;
            }

            // An existing item keeps its stored position unless both coordinates are -1, which
            // marks it as not yet placed.
            if (i < mViews.size()) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mViews.get(i).xP == -1 && mViews.get(i).yP == -1) {
                        mViews.get(i).xP = posX;
                        mViews.get(i).yP = posY;
                    }
                } else {
                    if (mViews.get(i).xL == -1 && mViews.get(i).yL == -1) {
                        mViews.get(i).xL = posX;
                        mViews.get(i).yL = posY;
                    }
                }
            } else {
                // Indices past the loaded items become "AppEmpty" filler cells, so every grid slot
                // has an item that icons can be swapped with.
                ViewItem viewItem = new ViewItem();
                viewItem.type = "AppEmpty";
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (viewItem.xP == -1 && viewItem.yP == -1) {
                        viewItem.xP = posX;
                        viewItem.yP = posY;
                    }
                } else {
                    if (viewItem.xL == -1 && viewItem.yL == -1) {
                        viewItem.xL = posX;
                        viewItem.yL = posY;
                    }
                }
                mViews.add(viewItem);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction includes the pointer index bits, so secondary-pointer events land in the
        // default branch and only cause a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears any earlier drag and closes open menus before the
                // long-press and click callbacks run.
                isInDragMode = false;
                currentIndex = -1;
                lastTouchDownXY[0] = (int) event.getX();
                lastTouchDownXY[1] = (int) event.getY();
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                hideMenu();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the previous move point, not the down point, so a
                // menu closes only on a single step of more than 10 px.
                if (isMenuVisible && (Math.abs(lastTouchMoveXY[0] - event.getX()) > 10 || Math.abs(lastTouchMoveXY[1] - event.getY()) > 10)) {
                    hideMenu();
                }
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // On release the drag flags are cleared before swapIcons, which resolves the drop
                // at the last move point rather than the up point.
                if (currentView != null && isInDragMode) {
                    isInDragMode = false;
                    currentView.isDraging = false;
                    swapIcons();
                }
                lastTouchUpXY[0] = (int) event.getX();
                lastTouchUpXY[1] = (int) event.getY();
                // The shadow bitmap is passed back on every release, whether or not this gesture
                // created a new one.
                HolographicOutlineHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();
                break;
            default:
                invalidate();
                break;
        }
        return false;
    }

    /**
     * Runs after ACTION_UP and hit-tests the up point. If a menu was open, the first pass clears
     * the flag and stops, so that tap only dismisses. A ClassCastException from a context that is
     * not the expected activity is caught, and hideMenu still runs.
     */
    @Override
    public void onClick(View v) {
        boolean hideMenu = true;
        try {
            for (int i = 0; i < mViews.size(); i++) {
                if (isMenuVisible) {
                    isMenuVisible = false;
                    break;
                }
                if (mViews.get(i).type.equals("AppWidget")) {
                    Rect rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                    } else {
                        rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                    }
                    if (rect.contains(lastTouchUpXY[0], lastTouchUpXY[1])) {
                        if (isInDragMode == false) {
                            // Widget hits are dispatched on their fixed widgetId: one opens the
                            // system date settings for a result, the others pass a fixed
                            // Attributes entry to MainActivity.onItemClickListener.
                            if (mViews.get(i).widgetId == 10001) {
                                ((Activity) mContext).startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 11);
                            } else if (mViews.get(i).widgetId == 10003) {
                                ((MainActivity) mContext).onItemClickListener(new Attributes("128 GB Storage Cleaner : SSD", true, "com.sdcard.cleaner.mobile128gb", null, ""), "");
                            } else if (mViews.get(i).widgetId == 10002) {
                                ((MainActivity) mContext).onItemClickListener(new Attributes("Power Battery Saver", true, "com.booster.batterybooster", null, ""), "");
                            } else if (mViews.get(i).widgetId == 10004) {
                                ((MainActivity) mContext).onItemClickListener(new Attributes("Weather Live", true, "com.forcast.weatherapplication", null, ""), "");
                            } else if (mViews.get(i).widgetId == 10005) {
                                ((MainActivity) mContext).onItemClickListener(new Attributes("8 GB RAM Memory Booster", true, "com.ram.booster.mobile8gb", null, ""), "");
                            }
                        }
                    }
                } else {
                    Rect rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViews.get(i).yP + mViewSize);
                    } else {
                        rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViews.get(i).yL + mViewSize);
                    }
                    if (rect.contains(lastTouchUpXY[0], lastTouchUpXY[1])) {
                        if (isInDragMode == false) {
                            // Each icon type builds its own Attributes for MainActivity: ad icons
                            // add their url and time, system and file-folder icons pass a drawable
                            // resource; "AppEmpty" cells do nothing.
                            if (mViews.get(i).type.equals("AppIcon")) {
                                ((MainActivity) mContext).onItemClickListener(new Attributes(mViews.get(i).label, true, mViews.get(i).pkg, mViews.get(i).infoName), "");
                            } else if (mViews.get(i).type.equals("AppFolderIcon")) {
                                createFolderWindow(mViews.get(i).label);
                                // The folder window has just been added, so the final hideMenu is
                                // skipped to keep it open.
                                hideMenu = false;
                            } else if (mViews.get(i).type.equals("AppAdIcon")) {
                                ((MainActivity) mContext).onItemClickListener(new Attributes(mViews.get(i).label, true, mViews.get(i).pkg, mViews.get(i).url, mViews.get(i).time), mViews.get(i).time);
                            } else if (mViews.get(i).type.equals("SystemIcon")) {
                                ((MainActivity) mContext).onItemClickListener(new Attributes(mViews.get(i).label, false, R.drawable.transparent, mViews.get(i).pkg), "");
                            } else if (mViews.get(i).type.equals("FileFolderIcon")) {
                                ((MainActivity) mContext).onItemClickListener(new Attributes(mViews.get(i).label, false, R.drawable.filetype_dir, mViews.get(i).pkg), "");
                            }
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (hideMenu) {
            hideMenu();
        }
    }

    /**
     * Entering drag mode comes before any hit test, so a long press on empty space also enters
     * drag mode with currentIndex -1 and opens the desktop menu. Widgets are hit-tested at the
     * down point, icons at the last move point. The event is consumed in both branches.
     */
    @Override
    public boolean onLongClick(View v) {
        if (currentWindow == null) {
            isInDragMode = true;
            boolean isDesktopMenu = true;
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget")) {
                    Rect rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                    } else {
                        rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                    }
                    if (rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                        // A widget becomes the dragged item without setting currentIndex, so
                        // drawIcons moves it through its margins and no icon preview is drawn.
                        mViews.get(i).isDraging = true;
                        currentView = mViews.get(i);
                        isDesktopMenu = false;
                        break;
                    }
                } else if (mViews.get(i).type.equals("AppIcon") ||
                        mViews.get(i).type.equals("SystemIcon") ||
                        mViews.get(i).type.equals("AppAdIcon") ||
                        mViews.get(i).type.equals("FileFolderIcon") ||
                        mViews.get(i).type.equals("AppFolderIcon")) {
                    Rect rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                    } else {
                        rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                    }
                    if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                        mViews.get(i).isDraging = true;
                        currentView = mViews.get(i);
                        currentIndex = i;
                        if (isInDragMode && currentIndex != -1) {
                            // Each icon type opens its own menu next to the icon; a
                            // "FileFolderIcon" gets no menu but still becomes the dragged icon
                            // with a shadow.
                            if (mViews.get(i).type.equals("AppIcon")) {
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    createAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                } else {
                                    createAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                }
                            } else if (mViews.get(i).type.equals("AppAdIcon")) {
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    createAdAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                } else {
                                    createAdAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                }
                            } else if (mViews.get(i).type.equals("SystemIcon")) {
                                createSystemMenu(mViews.get(i));
                            } else if (mViews.get(i).type.equals("AppFolderIcon")) {
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    createFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                } else {
                                    createFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                }
                            }
                            // The drop shadow is built from the item's composed icon and then has
                            // the outline blur applied into itself; previewSwap draws it over the
                            // cell under the finger.
                            tempShadowBitmap = HolographicOutlineHelper.getInstance(mContext).createMediumDropShadow(mViews.get(i).icon);
                            if (tempShadowBitmap != null) {
                                Canvas canvas = new Canvas(tempShadowBitmap);
                                HolographicOutlineHelper.getInstance(mContext).applyExpensiveOutlineWithBlur(tempShadowBitmap, canvas);
                            }
                            isDesktopMenu = false;
                        }
                        break;
                    }
                }
            }
            if (isDesktopMenu) {
                createDesktopMenu();
            }
            invalidate();
            return true;
        }
        return true;
    }

    /**
     * Marks each cell under the finger with the shadow bitmap, using a cell-sized rectangle for
     * every item, widgets included; nothing is drawn for a widget drag, since currentIndex is -1.
     */
    private void previewSwap(Canvas canvas) {
        for (int i = 0; i < mViews.size(); i++) {
            Rect rect = new Rect();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
            } else {
                rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
            }
            if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1]) && currentIndex != -1 && tempShadowBitmap != null) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xP, mViews.get(i).yP, mShadowPaint);
                } else {
                    canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xL, mViews.get(i).yL, mShadowPaint);
                }
            }
        }
    }

    /**
     * Settles a drop at the last move point. Any icon cell under it, an "AppEmpty" cell or the
     * dragged icon's own cell included, is handed to playSwap, so dropping on an empty cell moves
     * the icon there and the empty cell takes its old place.
     */
    private void swapIcons() {
        for (int i = 0; i < mViews.size(); i++) {
            if (!mViews.get(i).type.equals("AppWidget")) {
                Rect rect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                } else {
                    rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                }
                if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1]) && currentIndex != -1) {
                    playSwap(currentIndex, i);
                }
            } else {
                Rect rect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                } else {
                    rect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                }
                // Any widget whose stored rectangle holds the drop point has its current
                // coordinates saved; the dragged widget's coordinates were already updated in
                // drawIcons.
                if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ViewItemDB.updateItemPortrait(mViews.get(i));
                    } else {
                        ViewItemDB.updateItemLandscape(mViews.get(i));
                    }
                }

                // The remove zone is the box of the "X Remove" text; the dragged widget is deleted
                // only when its rectangle fully contains that box, and i-- keeps the loop from
                // skipping the next item after the removal.
                Rect rect2 = new Rect();
                rect2.set((getWidth() / 2 - removeTextWidth / 2), getHeight() - 50 - removeTextHeight / 2, (getWidth() / 2 + removeTextWidth / 2), getHeight() - 50 + removeTextHeight / 2);
                if (mViews.get(i) == currentView && rect.contains(rect2)) {
                    ViewItemDB.removeWidget(mViews.get(i).widgetId);
                    removeView(mViews.get(i).view);
                    mViews.remove(i--);
                }
            }
        }
        currentIndex = -1;
    }

    /**
     * Only the icon types accepted in onLongClick can be the dragged item, so the folder branch
     * runs only when an "AppIcon" is dropped on an "AppFolderIcon": the app is added to the folder
     * unless a matching label is already there, and its cell becomes an empty one with its row
     * deleted. Otherwise the two items trade coordinates for the current orientation only, for
     * example (0, 14) and (70, 14) become (70, 14) and (0, 14), and both are saved.
     */
    private void playSwap(int firstIndex, int secondIndex) {
        if (mViews.get(secondIndex).type.equals("AppFolderIcon") &&
                !mViews.get(firstIndex).type.equals("AppFolderIcon") &&
                !mViews.get(firstIndex).type.equals("FileFolderIcon") &&
                !mViews.get(firstIndex).type.equals("AppAdIcon") &&
                !mViews.get(firstIndex).type.equals("SystemIcon")) {
            if (ViewItemDB.getItemByLabel(mViews.get(firstIndex).label, mViews.get(secondIndex).label).size() > 0) {
                Toast.makeText(mContext, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
            } else {
                Utils.addToFolder(mViews.get(secondIndex).label, mViews.get(firstIndex));
                mViews.get(firstIndex).type = "AppEmpty";
                mViews.get(firstIndex).icon = null;
                ViewItemDB.deleteItem(mViews.get(firstIndex));
                // The redraw is also posted 100 ms later, after the list and database changes.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 100);
            }
        } else {
            // The first item's old coordinates are kept before being overwritten so the second
            // item can receive them; only the current orientation's pair is used.
            ViewItem viewItem = mViews.get(firstIndex);
            int xP = viewItem.xP;
            int yP = viewItem.yP;
            int xL = viewItem.xL;
            int yL = viewItem.yL;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(firstIndex).xP = mViews.get(secondIndex).xP;
                mViews.get(firstIndex).yP = mViews.get(secondIndex).yP;
                ViewItemDB.updateItemPortrait(mViews.get(firstIndex));
            } else {
                mViews.get(firstIndex).xL = mViews.get(secondIndex).xL;
                mViews.get(firstIndex).yL = mViews.get(secondIndex).yL;
                ViewItemDB.updateItemLandscape(mViews.get(firstIndex));
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(secondIndex).xP = xP;
                mViews.get(secondIndex).yP = yP;
                ViewItemDB.updateItemPortrait(mViews.get(secondIndex));
            } else {
                mViews.get(secondIndex).xL = xL;
                mViews.get(secondIndex).yL = yL;
                ViewItemDB.updateItemLandscape(mViews.get(secondIndex));
            }
            invalidate();
            isMenuVisible = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 100);
        }
    }

    /**
     * Removes each menu view that has been created; ViewGroup.removeView has no effect on a view
     * that is no longer a child, so repeated calls change nothing. Only wallpaperMenu is also
     * cleared to null.
     */
    public void hideMenu() {
        if (contexMenu != null) {
            removeView(contexMenu.getMenu());
        }
        if (desktopMenu != null) {
            removeView(desktopMenu.getMenu());
        }
        if (systemMenu != null) {
            removeView(systemMenu.getMenu());
        }
        if (appFolderWindow != null) {
            removeView(appFolderWindow.getMenu());
        }
        if (folderContextMenu != null) {
            removeView(folderContextMenu.getMenu());
        }
        if (adAppContextMenu != null) {
            removeView(adAppContextMenu.getMenu());
        }
        if (wallpaperMenu != null) {
            removeView(wallpaperMenu.getMenu());
            wallpaperMenu = null;
        }
        isMenuVisible = false;
    }

    /**
     * Loads the folder's items by its label; an empty folder only shows a toast. Otherwise the
     * window is added at (0, 0) and removes itself when one of its items is clicked, and
     * isMenuVisible makes the next desktop tap close it.
     */
    public void createFolderWindow(String label) {
        ArrayList<ViewItem> folderItems = Utils.getData(label, "ASC");
        if (folderItems.size() == 0) {
            Toast.makeText(mContext, label + " is Empty", Toast.LENGTH_LONG).show();
        } else {
            appFolderWindow = new AppFolderWindow(mContext, folderItems, label, this);
            addView(appFolderWindow.getMenu());
            appFolderWindow.showMenu(0, 0);
            appFolderWindow.setOnViewClickListener(new OnViewItemClickListener() {
                @Override
                public void onItemClick(int groupPostion, int childPosition) {
                    removeView(appFolderWindow.getMenu());
                }
            });
            isMenuVisible = true;
        }
    }

    /**
     * Each menu's view is added as a child before createMenu and showMenu run on it; this one is
     * placed 130 dp left and 140 dp above the center of the view.
     */
    private void createDesktopMenu() {
        desktopMenu = new DesktopContextMenu(mContext, this);
        addView(desktopMenu.getMenu());
        desktopMenu.createMenu();
        desktopMenu.showMenu(getWidth() / 2 - Utils.convertDpToPixel(mContext, 130), getHeight() / 2 - Utils.convertDpToPixel(mContext, 140));
        isMenuVisible = true;
    }

    /**
     * Shown from the horizontal center, 140 dp above the vertical center; hideMenu removes it and
     * drops the reference.
     */
    public void createWallpaperMenu() {
        wallpaperMenu = new WallpaperContextMenu(mContext, this);
        addView(wallpaperMenu.getMenu());
        wallpaperMenu.createMenu();
        wallpaperMenu.showMenu(getWidth() / 2, getHeight() / 2 - Utils.convertDpToPixel(mContext, 140));
        isMenuVisible = true;
    }

    /**
     * Horizontal placement: if a 170 dp menu would pass the right edge it is moved so its right
     * edge lines up with the cell's right edge, otherwise an icon in the right half opens the menu
     * to its left. At density 3 on a 1080 px view, x 700 gives 700 - 510 + 195 = 385, and x 560
     * gives 50. In the lower half the menu opens above the icon, 190 dp for the "Recycle Bin"
     * label and 140 dp otherwise, plus a quarter cell; in the upper half it opens just below the
     * cell.
     */
    private void createSystemMenu(ViewItem viewItem) {
        systemMenu = new SystemContextMenu(mContext, this);
        addView(systemMenu.getMenu());
        systemMenu.createMenu(viewItem);
        int x, y;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            x = viewItem.xP;
            y = viewItem.yP;
        } else {
            x = viewItem.xL;
            y = viewItem.yL;
        }
        if ((x + Utils.convertDpToPixel(mContext, 170)) > getWidth()) {
            x = (x - Utils.convertDpToPixel(mContext, 170) + mViewSize);
        } else if (x > getWidth() / 2) {
            x = (x - Utils.convertDpToPixel(mContext, 170));
        }
        if (y > (getHeight() / 2)) {
            if (viewItem.label.equals("Recycle Bin")) {
                y = (y - Utils.convertDpToPixel(mContext, 190) - (mViewSize / 4));
            } else {
                y = (y - Utils.convertDpToPixel(mContext, 140) - (mViewSize / 4));
            }
        } else {
            y = (y + mViewSize);
        }
        systemMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Uses the same horizontal rules as createSystemMenu; in the lower half the menu opens 110 dp
     * plus a quarter cell above the icon.
     */
    private void createAdAppMenu(int index, int x, int y) {
        adAppContextMenu = new AdAppContextMenu(mContext);
        addView(adAppContextMenu.getMenu());
        adAppContextMenu.createMenu(mViews.get(index));
        if ((x + Utils.convertDpToPixel(mContext, 170)) > getWidth()) {
            x = (x - Utils.convertDpToPixel(mContext, 170) + mViewSize);
        } else if (x > getWidth() / 2) {
            x = (x - Utils.convertDpToPixel(mContext, 170));
        }
        if (y > (getHeight() / 2)) {
            y = (y - Utils.convertDpToPixel(mContext, 110) - (mViewSize / 4));
        } else {
            y = (y + mViewSize);
        }
        adAppContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Same placement as createAdAppMenu; the menu also receives this view along with the folder
     * item.
     */
    private void createFolderMenu(int index, int x, int y) {
        folderContextMenu = new FolderContextMenu(mContext, mViews.get(index), this);
        addView(folderContextMenu.getMenu());
        folderContextMenu.createMenu();
        if ((x + Utils.convertDpToPixel(mContext, 170)) > getWidth()) {
            x = (x - Utils.convertDpToPixel(mContext, 170) + mViewSize);
        } else if (x > getWidth() / 2) {
            x = (x - Utils.convertDpToPixel(mContext, 170));
        }
        if (y > (getHeight() / 2)) {
            y = (y - Utils.convertDpToPixel(mContext, 110) - (mViewSize / 4));
        } else {
            y = (y + mViewSize);
        }
        folderContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * The menu's item callback only redraws the desktop; placement follows createSystemMenu,
     * opening 190 dp plus a quarter cell above icons in the lower half.
     */
    private void createAppMenu(int index, int x, int y) {
        contexMenu = new AppContextMenu(mContext, new OnViewItemClickListener() {
            @Override
            public void onItemClick(int groupPostion, int childPosition) {
                invalidate();
            }
        });
        addView(contexMenu.getMenu());
        contexMenu.createMenu(mViews.get(index));
        if ((x + Utils.convertDpToPixel(mContext, 170)) > getWidth()) {
            x = (x - Utils.convertDpToPixel(mContext, 170) + mViewSize);
        } else if (x > getWidth() / 2) {
            x = (x - Utils.convertDpToPixel(mContext, 170));
        }
        if (y > (getHeight() / 2)) {
            y = (y - Utils.convertDpToPixel(mContext, 190) - (mViewSize / 4));
        } else {
            y = (y + mViewSize);
        }
        contexMenu.showMenu(x, y);
        isMenuVisible = true;
    }
}
