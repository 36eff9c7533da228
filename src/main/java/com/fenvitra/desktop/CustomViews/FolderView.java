/*
 * Draws a folder's items as a grid of icon bitmaps on this view's own canvas and handles touches
 * on them. setViews sizes the grid through getGridSize, builds each item's cell bitmap with
 * setBitmapAndText, and gives items without stored coordinates a default cell; onDraw then paints
 * icons and labels. onTouch records down, move and up coordinates, which onLongClick (drag start
 * and context menu) and onClick (hit-testing the release point) then read. desktopView must be set
 * before the first touch, because ACTION_DOWN hides its menu, and folderViewScroll before the
 * first release.
 */
package com.fenvitra.desktop.CustomViews;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvitra.MainActivity;
import com.fenvitra.desktop.DB.ViewItemDB;
import com.fenvitra.desktop.Entity.ViewItem;
import com.fenvitra.desktop.Interfaces.OnViewItemClickListener;
import com.fenvitra.desktop.Menus.AppContextMenu;
import com.fenvitra.desktop.Util.HolographicOutlineHelper;
import com.fenvitra.desktop.Util.ShadowGenerator;
import com.fenvitra.desktop.Util.Utils;
import com.fenvitra.model.Attributes;

import java.util.ArrayList;
import java.util.List;

public class FolderView extends FrameLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Touch points in view-local pixels, truncated to int; onLongClick hit-tests widgets against
     * the down point.
     */
    private int[] lastTouchDownXY = new int[2];
    /**
     * Updated on both down and move, so a long press without movement still hit-tests the press
     * point; also positions the dragged icon and the drop preview.
     */
    private int[] lastTouchMoveXY = new int[2];
    /**
     * Written on ACTION_UP and read by onClick, which View runs after the release has passed
     * through onTouch.
     */
    private int[] lastTouchUpXY = new int[2];
    /**
     * When true, setBitmapAndText passes each composed cell through ShadowGenerator; it must be
     * set before setViews to have an effect.
     */
    public boolean enableShadow = false;

    /**
     * Null until setViews runs, and onDraw draws nothing while it is null.
     */
    private ArrayList<ViewItem> mViews;
    private Context mContext;
    Paint mGridPaint;
    Paint mShadowPaint;
    Paint mTextPaint;
    public DesktopView desktopView = null;
    /**
     * 4dp, subtracted from the dragged icon's position so it sits slightly up and left of the
     * finger.
     */
    int rectOffset;
    int textYOffest;
    int totalRows = 0;
    int totalCol = 0;
    int totalGridSize = 0;
    Bitmap iconBg;
    /**
     * Edge of one square cell in pixels, replaced by setViews; used for the hit-test rectangles,
     * label centring and the grid size.
     */
    public int mViewSize = 50;
    /**
     * Width left for the icon inside a cell, computed in setViews as viewSize minus viewPadding.
     */
    int iconScaledSize = 50;
    private int mViewPadding;
    OnViewItemClickListener mOnViewClickListener;

    private LockableScrollView folderViewScroll;


    public void setFolderViewScroll(LockableScrollView folderViewScroll) {
        this.folderViewScroll = folderViewScroll;
    }

    public void setIconBg(Bitmap iconBg) {
        this.iconBg = iconBg;
    }

    public FolderView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FolderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }


    private void initView() {
        // Stays hidden until getGridSize has sized the view and made it visible.
        setVisibility(View.GONE);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // onTouch returns false, so View's own handling still runs and the click and long-click
        // callbacks below fire.
        setOnTouchListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);
        rectOffset = Utils.convertDpToPixel(mContext, 4);

        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(mContext, 1));
        mGridPaint.setStyle(Paint.Style.STROKE);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#e5e5e5"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(Utils.convertDpToPixel(mContext, 12));
        mTextPaint.setColor(Color.parseColor("#989898"));
        textYOffest = Utils.convertDpToPixel(mContext, 5);
    }

    public void setOnViewClickListener(OnViewItemClickListener onViewClickListener) {
        mOnViewClickListener = onViewClickListener;
    }

    /**
     * The drop preview is painted first so the icons are drawn over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mViews != null) {
            if (isInDragMode) {
                previewSwap(canvas);
            }
            drawIcons(canvas);
        }

        super.onDraw(canvas);
    }

    /**
     * Icons are drawn at their stored xP and yP, while widgets are moved through their layout
     * params instead. During a drag the dragged icon is skipped in the loop and drawn last at the
     * finger, so it appears above the rest. Example: mViewSize 200, rectOffset 8, finger at (300,
     * 150) gives x = 300 - 100 - 8 = 192 and y = 150 - 100 - 8 = 42, each then clamped to [0, size
     * - 200].
     */
    private void drawIcons(Canvas canvas) {

        boolean drawTopIcon = false;

        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("AppFolderIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppEmpty")) {
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        drawTopIcon = true;
                    } else {
                        drawDesktopIcon(canvas, i);
                    }
                } else {
                    drawDesktopIcon(canvas, i);
                }
            } else if (mViews.get(i).type.equals("AppWidget")) {
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        // The dragged widget is centred on the finger and clamped inside this
                        // view; the clamped spot is written back to xP and yP so it persists after
                        // the drag.
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                        param.leftMargin = lastTouchMoveXY[0] - mViews.get(i).view.getWidth() / 2;
                        param.leftMargin = ensureRange(param.leftMargin, getWidth() - mViews.get(i).view.getWidth());
                        param.topMargin = lastTouchMoveXY[1] - mViews.get(i).view.getHeight() / 2;
                        param.topMargin = ensureRange(param.topMargin, getHeight() - mViews.get(i).view.getHeight());
                        mViews.get(i).xP = param.leftMargin;
                        mViews.get(i).yP = param.topMargin;
                        mViews.get(i).view.setLayoutParams(param);
                    }
                } else {
                    // Outside a drag, each widget is pinned to its stored xP and yP on every draw.
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                    param.leftMargin = mViews.get(i).xP;
                    param.topMargin = mViews.get(i).yP;
                    mViews.get(i).view.setLayoutParams(param);
                }
            } else if (mViews.get(i).type.equals("FileFolderIcon")) {
                drawDesktopIcon(canvas, i);
            }
        }
        if (drawTopIcon) {
            int x = lastTouchMoveXY[0] - mViewSize / 2 - rectOffset;
            x = ensureRange(x, getWidth() - mViewSize);
            int y = lastTouchMoveXY[1] - mViewSize / 2 - rectOffset;
            y = ensureRange(y, getHeight() - mViewSize);
            drawDesktopIconTop(canvas, currentIndex, x, y);
        }
    }

    /**
     * Items with no icon or a recycled bitmap draw nothing, not even a label; AppEmpty
     * placeholders are built without an icon and so leave their cell blank.
     */
    private void drawDesktopIcon(Canvas canvas, int i) {
        if (mViews.get(i).icon != null && !mViews.get(i).icon.isRecycled()) {
            canvas.drawBitmap(mViews.get(i).icon, mViews.get(i).xP, mViews.get(i).yP, null);
            drawText(canvas, i, mViews.get(i).xP, mViews.get(i).yP);
        }
    }

    /**
     * No label is drawn for the icon being dragged. Labels of 12 or more characters keep their
     * first 10, trimmed, plus "..": "Calculator Pro" (14) becomes "Calculator..".
     */
    private void drawText(Canvas canvas, int index, int x, int y) {
        if (!isInDragMode || (index != currentIndex)) {
            String text;
            if (mViews.get(index).label.length() >= 12) {
                text = mViews.get(index).label.substring(0, 10).trim() + "..";
            } else {
                text = mViews.get(index).label;
            }
            int textLength = (int) mTextPaint.measureText(text);
            // Centres the text in the cell: with mViewSize 200 and text 120 px wide, x moves right
            // by 40; the baseline sits textYOffest below the cell's bottom edge.
            x = x + (mViewSize - textLength) / 2;
            y = mViewSize + y + textYOffest;
            canvas.drawText(text, x, y, mTextPaint);
        }
    }

    private void drawDesktopIconTop(Canvas canvas, int i, int x, int y) {
        if (mViews.get(i).icon != null) {
            canvas.drawBitmap(mViews.get(i).icon, x, y, null);
        }
    }

    /**
     * Scales the icon to iconScaledSize minus 18dp and draws it over the mask, inset by 9dp on
     * each side. At 2x density with iconScaledSize 170, the icon becomes 134 px at offset 18, and
     * 18 + 134 + 18 = 170 matches the mask, which setViews has scaled to iconScaledSize.
     */
    public Bitmap getMask(Bitmap bitmap, Bitmap gridItemMask) {

        int scaleDownValue = iconScaledSize - Utils.convertDpToPixel(mContext, 18);
        int offset = Utils.convertDpToPixel(mContext, 18) / 2;
        bitmap = Bitmap.createScaledBitmap(bitmap, scaleDownValue, scaleDownValue, true);
        Bitmap result = Bitmap.createBitmap(gridItemMask.getWidth(), gridItemMask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempCanvas.drawBitmap(gridItemMask, 0, 0, paint);
        tempCanvas.drawBitmap(bitmap, offset, offset, null);

        return result;
    }

    /**
     * Picks the first rows-by-columns shape in a fixed table that holds size items: 5 items give 2
     * x 3 = 6 cells, 7 give 3 x 3 = 9. The view's size comes from mViewSize, which setViews
     * assigns first: columns times cell plus 10dp wide, rows times cell plus 40dp tall.
     */
    public int getGridSize(int viewSize, int size) {
        if (size <= 2) {
            totalRows = 1;
            totalCol = 2;
        } else if (size <= 3) {
            totalRows = 1;
            totalCol = 3;
        } else if (size <= 4) {
            totalRows = 2;
            totalCol = 2;
        } else if (size <= 6) {
            totalRows = 2;
            totalCol = 3;
        } else if (size <= 9) {
            totalRows = 3;
            totalCol = 3;
        } else if (size <= 12) {
            totalRows = 3;
            totalCol = 4;
        } else if (size <= 16) {
            totalRows = 4;
            totalCol = 4;
        } else if (size <= 20) {
            totalRows = 5;
            totalCol = 4;
        }
        setLayoutParams(new LinearLayout.LayoutParams(totalCol * mViewSize + Utils.convertDpToPixel(mContext, 10), totalRows * mViewSize + Utils.convertDpToPixel(mContext, 40)));
        setVisibility(View.VISIBLE);
        totalGridSize = totalRows * totalCol;
        return totalGridSize;
    }


    /**
     * Clamps value into [0, max]: with max 100, -5 becomes 0 and 130 becomes 100; a negative max
     * wins over the lower bound.
     */
    private int ensureRange(int value, int max) {
        return Math.min(Math.max(value, 0), max);
    }

    /**
     * Loads an item's source icon by type, then composes it into a mViewSize square with
     * mViewPadding / 2 on every side; the passed item is changed in place and returned. With
     * viewSize 200 and padding 30 the icon is 170 px at offset 15.
     */
    private ViewItem setBitmapAndText(ViewItem viewItem) {
        switch (viewItem.type) {
            case "AppIcon":

                // A themed AppIcon looks up the drawable name in this app's package and loads it
                // from themePackage. Without theme fields, or when the id is 0 or the package is
                // not found, it falls back to the app's own bitmap and sets useMask so it is drawn
                // over iconBg.
                if (!viewItem.useTheme) {
                    viewItem.icon = Utils.getAppsBitmap(mContext, viewItem);
                } else {
                    if (viewItem.themeResIdName != null && viewItem.themePackage != null && !viewItem.themePackage.equals("")) {
                        try {
                            int resId = mContext.getPackageManager()
                                    .getResourcesForApplication(Utils.getPkgName(mContext))
                                    .getIdentifier(viewItem.themeResIdName, "drawable", Utils.getPkgName(mContext));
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

                break;
            // An ad icon keeps whatever bitmap it already carries; a redraw is only requested when
            // one exists.
            case "AppAdIcon":
                if (viewItem.icon != null) {
                    invalidate();
                }
                break;
            case "SystemIcon":
            case "FileFolderIcon":
            case "AppFolderIcon":
                // Resolves the drawable by name in this app's own package.
                int resourceId = mContext.getResources().getIdentifier(viewItem.resIdName, "drawable", mContext.getPackageName());
                viewItem.icon = BitmapFactory.decodeResource(getResources(), resourceId);
        }
        Bitmap result = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(result);
        if (viewItem.icon != null) {
            // Masking needs both a background and useMask; otherwise the icon is stretched to
            // iconScaledSize.
            if (iconBg != null && viewItem.useMask) {
                viewItem.icon = getMask(viewItem.icon, iconBg);
            } else {
                viewItem.icon = Bitmap.createScaledBitmap(viewItem.icon, iconScaledSize, iconScaledSize, true);
            }
            int offset = mViewPadding / 2;
            tempCanvas.drawBitmap(viewItem.icon, offset, offset, null);
            if (enableShadow) {
                result = ShadowGenerator.getInstance(mContext).recreateIcon(result);
            }
            // The cell bitmap replaces the icon, so drawDesktopIcon can draw it at the cell's
            // origin and labels line up under the cell.
            viewItem.icon = result;
        }
        return viewItem;
    }


    /**
     * Captured by setViews; onLongClick uses it to choose portrait (xP, yP) or landscape (xL, yL)
     * coordinates when hit-testing widgets.
     */
    int orientation = 0;

    /**
     * Builds a fresh list of totalGridSize items: the first views.size() copy selected fields from
     * the inputs, with the icon built by setBitmapAndText, which also changes the input item; the
     * remaining cells become AppEmpty placeholders. mViewSize must be set before getGridSize, and
     * iconScaledSize and iconBg before the first setBitmapAndText call.
     */
    public ArrayList<ViewItem> setViews(ArrayList<ViewItem> views, int viewSize, int viewPadding) {
        mViewSize = viewSize;
        orientation = getResources().getConfiguration().orientation;
        totalGridSize = getGridSize(viewSize, views.size());
        mViews = new ArrayList<>();
        this.mViewPadding = viewPadding;
        iconScaledSize = viewSize - viewPadding;
        if (iconBg != null) {
            iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);
        }

        // Items are laid out column by column, totalRows cells per column
        int positionX = 0;
        int i = 0;
        int positionY = 0;
        for (int m = 0; m < totalGridSize; m++) {
            ViewItem viewItem = new ViewItem();
            if (m < views.size()) {
                viewItem.icon = setBitmapAndText(views.get(m)).icon;
                viewItem.mID = views.get(m).mID;
                viewItem.xP = views.get(m).xP;
                viewItem.yP = views.get(m).yP;
                viewItem.xL = views.get(m).xL;
                viewItem.yL = views.get(m).yL;
                viewItem.label = views.get(m).label;
                viewItem.infoName = views.get(m).infoName;
                viewItem.pkg = views.get(m).pkg;
                viewItem.type = views.get(m).type;
                viewItem.parentFolder = views.get(m).parentFolder;
                viewItem.useMask = views.get(m).useMask;


            } else {
                viewItem = new ViewItem();
                viewItem.type = "AppEmpty";
            }
            // With totalRows 2 and viewSize 200, the cells are (0,0), (0,200), (200,0) and
            // (200,200); with one row, every step moves x by 200 and y stays 0.
            if (i == totalRows) {
                positionY = 0;
                positionX += viewSize;
                i = 0;
            }
            i += 1;
            if (m % totalRows != 0)
                positionY += viewSize;
            // Only items whose xP and yP are both -1 take the computed cell; the rest keep their
            // stored coordinates.
            if (viewItem.xP == -1 && viewItem.yP == -1) {
                viewItem.xP = positionX;
                viewItem.yP = positionY;
            }
            mViews.add(viewItem);
        }
        return mViews;
    }

    /**
     * Built when a long press lands on an icon, drawn by previewSwap, and passed to
     * recycleShadowBitmap on release.
     */
    private Bitmap tempShadowBitmap;
    boolean isInDragMode = false;
    /**
     * -1 means no icon has been picked up; drawText and previewSwap check it.
     */
    private int currentIndex = -1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                isInDragMode = false;
                lastTouchDownXY[0] = (int) event.getX();
                lastTouchDownXY[1] = (int) event.getY();
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();

                // Any new press closes an open context menu.
                hideMenu();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMenuVisible) {
                    // The 10 px threshold is measured from the previous move sample, not from the
                    // down point, so it applies to each event separately.
                    if (Math.abs(lastTouchMoveXY[0] - event.getX()) > 10 || Math.abs(lastTouchMoveXY[1] - event.getY()) > 10) {
                        hideMenu();
                    }
                }
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:


                // Re-enables the scrolling that onLongClick disabled.
                folderViewScroll.setScrollingEnabled(true);
                // A drop is handled only when a long press has picked up an item.
                if (currentView != null && isInDragMode) {
                    isInDragMode = false;
                    currentView.isDraging = false;
                    swapIcons();
                }
                lastTouchUpXY[0] = (int) event.getX();
                lastTouchUpXY[1] = (int) event.getY();
                HolographicOutlineHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int index = 0;
        for (int i = 0; i < mViews.size(); i++) {
            Rect rect = new Rect();
            rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);
            if (rect.contains(lastTouchUpXY[0], lastTouchUpXY[1]) && !isInDragMode) {
                if (!isMenuVisible) {
                    if (mViews.get(i).type.equals("AppIcon")) {
                        ((MainActivity) mContext).onItemClickListener(new Attributes(mViews.get(i).label, true, mViews.get(i).pkg, mViews.get(i).infoName), "");
                    }
                } else {
                    isMenuVisible = false;
                }
                index = i;
                break;
            }
        }
        mOnViewClickListener.onItemClick(index, index);
        hideMenu();
    }

    boolean isMenuVisible = false;
    private ViewItem currentView;

    @Override
    public boolean onLongClick(View view) {

        isInDragMode = true;
        folderViewScroll.setScrollingEnabled(false);
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget")) {
                Rect rect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int x = (int) mViews.get(i).view.getX();
                    int y = (int) mViews.get(i).view.getY();
                    // The rectangle's right and bottom come from the stored coordinates plus the
                    // view's size, while left and top come from the view's current position.
                    int right = mViews.get(i).view.getWidth() + mViews.get(i).xP;
                    int height = mViews.get(i).view.getHeight();
                    rect.set(x, y, right, height + mViews.get(i).yP);
                } else {
                    int x = (int) mViews.get(i).view.getX();
                    int y = (int) mViews.get(i).view.getY();
                    int right = mViews.get(i).view.getWidth() + mViews.get(i).xL;
                    int height = mViews.get(i).view.getHeight();
                    rect.set(x, y, right, height + mViews.get(i).yL);
                }

                if (rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                    mViews.get(i).isDraging = true;
                    currentView = mViews.get(i);
                    break;
                }
            } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppFolderIcon")) {
                Rect rect = new Rect();
                rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);
                if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    mViews.get(i).isDraging = true;
                    currentView = mViews.get(i);
                    currentIndex = i;

                    if (isInDragMode) {
                        if (currentIndex != -1) {
                            if (mViews.get(i).type.equals("AppIcon")) {
                                createAppMenu(currentIndex, mViews.get(currentIndex).xP + mViewSize, mViews.get(currentIndex).yP);
                            }

                            tempShadowBitmap = HolographicOutlineHelper.getInstance(mContext).createMediumDropShadow(mViews.get(i).icon);

                            if (tempShadowBitmap != null) {
                                Canvas canvas = new Canvas(tempShadowBitmap);
                                HolographicOutlineHelper.getInstance(mContext).applyExpensiveOutlineWithBlur(tempShadowBitmap, canvas);
                            }
                        }
                    }
                    break;
                }
            }
        }
        invalidate();
        return true;
    }

    /**
     * Draws the shadow outline at the origin of the cell under the finger, showing where the
     * dragged icon would land.
     */
    private void previewSwap(Canvas canvas) {
        for (int i = 0; i < mViews.size(); i++) {
            Rect rect = new Rect();
            rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);
            if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                if (currentIndex != -1) {
                    if (tempShadowBitmap != null) {
                        canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xP, mViews.get(i).yP, mShadowPaint);
                    }
                }
            }
        }
    }

    /**
     * Checks the cell under the final move point, then resets currentIndex so labels reappear and
     * the next drag starts with nothing picked.
     */
    private void swapIcons() {
        for (int i = 0; i < mViews.size(); i++) {
            Rect rect = new Rect();
            rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);
            if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                if (currentIndex != -1) {
                    Toast.makeText(mContext, "Feature coming soon.!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        currentIndex = -1;
    }


    /**
     * Exchanges the portrait coordinates of two items, holding the source's values until the
     * destination's are copied over, and stores both through ViewItemDB.updateItemPortrait. It
     * redraws at once and again 100 ms later.
     */
    private void playSwap(int srcIndex, int destIndex) {
        int tempXP = (mViews.get(srcIndex).xP);
        int tempYP = (mViews.get(srcIndex).yP);
        mViews.get(srcIndex).xP = mViews.get(destIndex).xP;
        mViews.get(srcIndex).yP = mViews.get(destIndex).yP;
        ViewItemDB.updateItemPortrait(mViews.get(srcIndex));
        mViews.get(destIndex).xP = tempXP;
        mViews.get(destIndex).yP = tempYP;
        ViewItemDB.updateItemPortrait(mViews.get(destIndex));
        invalidate();
        isMenuVisible = false;
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 100);
    }

    /**
     * Removes the menu view that desktopView holds; desktopView must be non-null, though its menu
     * may be absent.
     */
    private void hideMenu() {

        if (desktopView.contexMenu != null) {
            desktopView.removeView(desktopView.contexMenu.getMenu());
        }
    }

    /**
     * The last menu this view created; it is detached before a new one is added, so this view
     * keeps at most one menu attached.
     */
    AppContextMenu contexMenu;

    /**
     * Adds a context menu to desktopView for the item and places it beside the cell in screen
     * coordinates. Example, with width 600, mViewSize 200 and 170dp = 340 px: an icon at xP 200
     * gives x = 400, and 400 + 340 > 600, so x = 400 - 340 + 200 = 260. In the lower half the menu
     * opens 190dp plus a quarter cell above the cell top, otherwise one cell below.
     */
    private void createAppMenu(int index, int x, int y) {
        if (contexMenu != null) {
            desktopView.removeView(contexMenu.getMenu());
        }
        desktopView.contexMenu = new AppContextMenu(mContext, new OnViewItemClickListener() {
            @Override
            public void onItemClick(int itemIndex, int subIndex) {
                // The menu action sets every stored position in the folder to -1 for both
                // orientations and saves it, reloads the folder in ascending order, and rebuilds
                // with 80dp cells and 30dp padding, so every item falls back to its
                // column-by-column default cell.
                List<ViewItemDB> result = ViewItemDB.getAll(mViews.get(itemIndex).parentFolder, "ASC");
                for (int j = 0; j < result.size(); j++) {
                    result.get(j).xP = -1;
                    result.get(j).yP = -1;
                    result.get(j).xL = -1;
                    result.get(j).yL = -1;
                    result.get(j).save();
                }
                mViews = Utils.getData(mViews.get(itemIndex).parentFolder, "ASC");
                FolderView.this.setViews(mViews, Utils.convertDpToPixel(mContext, 80), Utils.convertDpToPixel(mContext, 30));
                FolderView.this.invalidate();
            }
        });
        desktopView.addView(desktopView.contexMenu.getMenu());
        desktopView.contexMenu.createMenu(mViews.get(index));
        int origin[] = new int[2];
        // The view's screen origin turns the cell-relative x and y into the screen position that
        // showMenu receives.
        getLocationOnScreen(origin);
        if (x + Utils.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - Utils.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - Utils.convertDpToPixel(mContext, 170);
        }
        if (y > getHeight() / 2) {
            y = y - (Utils.convertDpToPixel(mContext, 190) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        desktopView.contexMenu.showMenu(x + origin[0], y + origin[1]);
        isMenuVisible = true;
        contexMenu = desktopView.contexMenu;
    }
}
