/*
 * Shows a stack of up to four card views over a data list and lets the user fling the top card
 * away. fillData creates the four views on its first call and binds them to consecutive items
 * starting at showingIndex. A drag past the touch slop moves and tilts the top card. On release, a
 * drag longer than a quarter of the panel width flies the card off and calls onVanished; a shorter
 * drag snaps it back. onVanished advances showingIndex and rebinds the same views rather than
 * reordering them. Set the listener before fillData so it receives onShow(0).
 */
package cn.evlarel.czlovestory.cardslide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.evlarel.czlovestory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片滑动面板：叠放几张CardItemView，最上面一张显示列表中的当前卡片。
 * 手指拖动最上面的卡片，松手时拖出足够远就向左(type 0)或向右(type 1)飞出，
 * 随后显示下一张；轻点卡片回调onItemClick。
 */
public class CardSlidePanel extends ViewGroup {

    /** 同时叠放的卡片数 */
    private static final int VIEW_COUNT = 4;
    /** 每往下一层缩小的比例 */
    private static final float SCALE_STEP = 0.05f;

    /** cards.get(0) 是最上面的卡片 */
    private List<CardItemView> cards = new ArrayList<CardItemView>();
    /**
     * Reset by fillData, which keeps the caller's list rather than a copy; bindCards and topCard
     * compare showingIndex against its size.
     */
    private List<CardDataItem> dataList = new ArrayList<CardDataItem>();
    /** 最上面卡片对应的数据位置 */
    private int showingIndex = 0;

    private CardSwitchListener cardSwitchListener;

    /** 是否已上传头像，0 表示没有：第三张卡片(位置2)不能滑走 */
    private int hasHeaderImg = 1;
    /** 实名认证状态，2 表示未认证：第六张卡片(位置5)不能滑走 */
    private int isRealName = 1;

    /**
     * Vertical shift in px between one layer and the next. It defaults to 10dp, so 30px at density
     * 3.
     */
    private int yOffsetStep;
    /**
     * Extra height in px taken from every card in onMeasure.
     */
    private int bottomMarginTop;
    private int touchSlop;

    /**
     * Start point of the current gesture, shared by onInterceptTouchEvent and onTouchEvent; the
     * drag offsets dx and dy are measured from here.
     */
    private float downX, downY;
    /**
     * Becomes true once movement passes touchSlop. On ACTION_UP it decides between a fling or snap
     * (true) and a click (false).
     */
    private boolean dragging = false;
    /**
     * True from the start of a fly-out until onVanished runs. While it is true, touches are
     * neither intercepted nor handled, so a second fling cannot start mid-animation.
     */
    private boolean animating = false;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.card);
        yOffsetStep = (int) a.getDimension(R.styleable.card_yOffsetStep, 10 * density);
        bottomMarginTop = (int) a.getDimension(R.styleable.card_bottomMarginTop, 0);
        a.recycle();
        // Minimum movement in px before a gesture counts as a drag rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    /**
     * 填充卡片数据，显示第一张并回调onShow(0)
     */
    public void fillData(List<CardDataItem> dataList) {
        this.dataList = dataList;
        showingIndex = 0;
        // The card views are built only on the first call; later calls reuse them and only rebind.
        if (cards.isEmpty()) {
            for (int i = 0; i < VIEW_COUNT; i++) {
                CardItemView card = new CardItemView(getContext());
                cards.add(card);
                // 后加入的在前面，所以最上面的卡片最后画
                addView(card, 0);
            }
        }
        // Binding also clears leftover translation and rotation from an earlier drag.
        bindCards();
        // onShow(0) fires only when the list has at least one item and a listener is already set.
        if (cardSwitchListener != null && showingIndex < dataList.size()) {
            cardSwitchListener.onShow(showingIndex);
        }
    }

    public void setHasHeaderImg(int hasHeaderImg) {
        this.hasHeaderImg = hasHeaderImg;
    }

    public void setIsRealName(int isRealName) {
        this.isRealName = isRealName;
    }

    /** 把当前位置起的数据填到各层卡片，没有数据的层隐藏 */
    private void bindCards() {
        for (int i = 0; i < cards.size(); i++) {
            CardItemView card = cards.get(i);
            card.setTranslationX(0);
            card.setTranslationY(0);
            card.setRotation(0);
            // Layer i shows item showingIndex + i. With 10 items and showingIndex 8, layers 0 and
            // 1 show items 8 and 9, and layers 2 and 3 are hidden.
            int index = showingIndex + i;
            if (index < dataList.size()) {
                card.fillData(dataList.get(index));
                card.setVisibility(View.VISIBLE);
            } else {
                card.setVisibility(View.GONE);
            }
        }
    }

    private CardItemView topCard() {
        // Returns null before fillData has run, or once every item has been flung away; both touch
        // handlers then ignore the gesture.
        if (cards.isEmpty() || showingIndex >= dataList.size()) {
            return null;
        }
        return cards.get(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int cardWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // Height is reduced by the three layer offsets so the lowest card still fits. With height
        // 1000, no padding, bottomMarginTop 0 and yOffsetStep 30, each card is 1000 - 90 = 910
        // high.
        int cardHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom()
                - bottomMarginTop - yOffsetStep * (VIEW_COUNT - 1));
        for (CardItemView card : cards) {
            card.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < cards.size(); i++) {
            CardItemView card = cards.get(i);
            int left = getPaddingLeft();
            // Layer 0 sits at the top padding and each deeper layer is yOffsetStep lower.
            int top = getPaddingTop() + i * yOffsetStep;
            card.layout(left, top, left + card.getMeasuredWidth(), top + card.getMeasuredHeight());
            // 下层卡片稍小，底边露出来
            card.setPivotX(card.getMeasuredWidth() / 2f);
            card.setPivotY(card.getMeasuredHeight());
            // Only the width shrinks: layer 3 gets 1 - 3 * 0.05 = 0.85. The pivot is at the bottom
            // centre, so a deeper card narrows toward its bottom edge, which stays visible below
            // the card above it.
            card.setScaleX(1 - i * SCALE_STEP);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        // ACTION_DOWN is never intercepted, so a child can still receive a plain tap.
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            // Takes over the gesture once the finger has moved past the slop, provided no fly-out
            // is running and a top card exists.
            if (!dragging && !animating && topCard() != null
                    && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                dragging = true;
            }
            return dragging;
        default:
            return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        CardItemView top = topCard();
        // Returning false on ACTION_DOWN means this view gets no further events for that gesture.
        if (top == null || animating) {
            return false;
        }
        // dx and dy are computed before the switch. ACTION_DOWN then resets the start point, which
        // makes them zero for every later event's baseline.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // 只接手落在最上面卡片里的触摸
            return ev.getX() >= top.getLeft() && ev.getX() <= top.getRight()
                    && ev.getY() >= top.getTop() && ev.getY() <= top.getBottom();
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                // The tilt is proportional to the horizontal drag: dragging 540px on a 1080px-wide
                // panel gives 540 / 1080 * 15 = 7.5 degrees.
                top.setRotation(getWidth() > 0 ? dx / getWidth() * 15 : 0);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                dragging = false;
                // A real drag ends in release, which chooses between flinging and snapping back.
                release(top, dx);
            } else if (cardSwitchListener != null) {
                // A gesture that never passed the slop counts as a click on the current item.
                cardSwitchListener.onItemClick(top.imageView, showingIndex);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                // A cancelled drag always returns the card to rest and never flings it.
                snapBack(top);
            }
            return true;
        }
        return true;
    }

    /** 松手：拖得够远就飞出，否则回到原位 */
    private void release(CardItemView top, float dx) {
        // The fling threshold is a quarter of the panel width. On a 1080px panel, any |dx| up to
        // 270 snaps back.
        if (Math.abs(dx) <= getWidth() / 4f) {
            snapBack(top);
            return;
        }
        // 未上传头像时停在第三张，未实名认证时停在第六张，并交给onItemClick提示
        if ((showingIndex == 2 && hasHeaderImg == 0) || (showingIndex == 5 && isRealName == 2)) {
            snapBack(top);
            if (cardSwitchListener != null) {
                cardSwitchListener.onItemClick(top.imageView, showingIndex);
            }
            return;
        }
        // A release exactly at dx == 0 cannot reach here, because it falls under the threshold;
        // any negative dx is type 0 (left).
        final int type = dx < 0 ? 0 : 1;
        animating = true;
        // The target lies 1.5 widths away, e.g. -1620 on a 1080px panel, so the card ends fully
        // off-screen.
        float toX = (type == 0 ? -1.5f : 1.5f) * Math.max(getWidth(), top.getWidth());
        // onVanished runs only after the 250ms animation finishes; until then animating stays
        // true.
        top.animate().translationX(toX).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                onVanished(type);
            }
        });
    }

    private void snapBack(CardItemView top) {
        // snapBack does not change animating, so the user can grab the card again while it
        // returns.
        top.animate().translationX(0).translationY(0).rotation(0).setDuration(200);
    }

    private void onVanished(int type) {
        // The flung item's index is saved because onCardVanish must report the position before the
        // advance.
        int vanished = showingIndex;
        showingIndex++;
        // The same top view is reused: bindCards moves it back to the origin and fills it with the
        // next item.
        bindCards();
        // Cleared before the callbacks run, so a listener may call fillData or start a new drag.
        animating = false;
        if (cardSwitchListener != null) {
            cardSwitchListener.onCardVanish(vanished, type);
            if (showingIndex < dataList.size()) {
                cardSwitchListener.onShow(showingIndex);
            }
        }
    }

    /**
     * 卡片切换回调
     */
    public interface CardSwitchListener {
        /** 新卡片显示回调 */
        void onShow(int index);

        /** 卡片飞出回调，type 0 向左，1 向右 */
        void onCardVanish(int index, int type);

        /** 卡片点击回调 */
        void onItemClick(View cardImageView, int index);
    }
}
