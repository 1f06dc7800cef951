/*
 * Snaps a RecyclerView to item positions using a start, center or end calculator, and tunes fling
 * speed. On a fling, SnapHelper asks findTargetSnapPosition for a target, which steps the stored
 * snapPosition by 1, or by 5 on fast flings, and moves to a multiple of the stride. The scroller
 * from createScroller then calls calculateDistanceToFinalSnap to land the item aligned. When
 * scrolling settles, findSnapView picks the nearest child on the stride grid, records it in
 * lastSnapped and tells the listener. findTargetSnapPosition sets scrollForward and millisPerInch,
 * which the later distance and speed calls read, and forward scrolls treat items taller than
 * heightDp minus offsetDp specially.
 */
package com.pelneto.activities.ui.snap

import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.pelneto.cards.DeviceProfile
import com.pelneto.util.DimenUtils

/**
 * Implementation of [SnapHelper] that enables scrolling to a snap position.
 * Call [attachToRecyclerView] to attach this helper to the RecyclerView.
 */
open class AlignedSnapHelper : SnapHelper {
    /**
     * Target last returned by findTargetSnapPosition, starting at NO_POSITION; each fling steps
     * from this value, so the result does not depend on how far the fling's speed would carry the
     * list.
     */
    var snapPosition = RecyclerView.NO_POSITION
    /**
     * Set by calculateDistanceToFinalSnap after it uses the offset distance for an oversized item;
     * while it is true, the next forward call uses the plain distance and clears it, so the two
     * kinds of move alternate.
     */
    var largeViewAligned = false

    /**
     * The alignment used to align the items.
     */
    private var alignment =
        defaultAlignment

    /**
     * Only positions that are a multiple of the stride are snapped to.
     */
    private var stride =
        defaultStride

    /**
     * Read live by the scroller's calculateSpeedPerPixel; findTargetSnapPosition sets it to 80 on
     * fast flings and back to baseMillisPerInch otherwise.
     */
    private var millisPerInch =
        defaultMillisPerInch

    /**
     * Keeps the constructor's speed so that a slower fling can restore it after a fast one.
     */
    private var baseMillisPerInch =
        defaultMillisPerInch

    /**
     * Positions snapPosition moves per fling: 1, or 5 after a fling beyond largeFlingThreshold.
     */
    private var stepSize = 1

    /**
     * True when the last fling had velocity >= 0, zero included; the oversized-item checks in
     * findSnapView and calculateDistanceToFinalSnap run only in this direction.
     */
    private var scrollForward = false

    /**
     * Built once in the constructor from alignment; getDistance dereferences it with !!, so it
     * throws if createCalculator gave null.
     */
    private var calculator: AlignCalculator? = null

    private var orientationHelper: OrientationHelper? = null
    /**
     * Set by attachToRecyclerView; the oversized-item checks and getOffsetDistance dereference it
     * with !! and throw while it is still null.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Position last chosen by findSnapView, starting at 0; the first and last items win the snap
     * only when they were not the previous pick.
     */
    private var lastSnapped =
        0

    /**
     * Sets alignment, stride and speed together; baseMillisPerInch copies the speed so later
     * flings can restore it.
     */
    constructor(alignment: FlickDirection, stride: Int, millisPerInch: Float) {
        this.alignment = alignment
        this.calculator = createCalculator(this.alignment)
        this.stride = stride
        this.millisPerInch = millisPerInch
        this.baseMillisPerInch = millisPerInch
    }

    private var snapListener: SnapListener? = null

    /**
     * Move for an oversized item: the absolute gap between its decorated end and totalSpace plus
     * the offset, where the offset is heightDp minus offsetDp converted to px. With an offset of
     * 1130 px, an end at 2000 and totalSpace 1200, the result is |2000 - 1130 - 1200| = 330.
     */
    private fun getOffsetDistance(targetView: View, orientationHelper: OrientationHelper): Int {
        val targetPosition: Int = Math.round(DeviceProfile.getInstance().heightDp - offsetDp)
        val offsetCurrentView =
            DimenUtils.dpToPx(recyclerView!!.context, targetPosition)
        return Math.abs(
            orientationHelper.getDecoratedEnd(targetView) - offsetCurrentView - orientationHelper.totalSpace
        )
    }

    /**
     * Horizontal wins when the manager scrolls both ways; with null, callers that use !! throw.
     */
    private fun createOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        if (layoutManager.canScrollHorizontally()) {
            return OrientationHelper.createHorizontalHelper(layoutManager)
        }
        if (layoutManager.canScrollVertically()) {
            return OrientationHelper.createVerticalHelper(layoutManager)
        }
        return null
    }

    /**
     * Called when scrolling settles to choose the child that should be aligned.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val orientationHelper = createOrientationHelper(layoutManager)
        var closestChild: View? = null
        val childCount = layoutManager.childCount
        // With no children nothing is snapped, and lastSnapped and the listener are left
        // untouched.
        if (childCount == 0) {
            return null
        }
        var mSnapToPosition = RecyclerView.NO_POSITION
        val maxIndex = layoutManager.itemCount - 1
        // The cast means forward scrolls require a LinearLayoutManager.
        if (scrollForward) {
            val firstVisibleViewPosition =
                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastVisibleViewPosition = layoutManager.findLastVisibleItemPosition()
            val firstCompletelyVisibleViewPosition =
                layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastCompletelyVisibleViewPosition =
                layoutManager.findLastCompletelyVisibleItemPosition()

            Log.i(
                "Position ",
                "fvp " + firstVisibleViewPosition + " :: " + firstCompletelyVisibleViewPosition + " lvp " + lastVisibleViewPosition + " :: " + lastCompletelyVisibleViewPosition
            );
            // && binds tighter than ||, so the fully-visible test applies only to the two-item
            // case; a single visible item always goes on to the height check.
            if (firstVisibleViewPosition == lastVisibleViewPosition || firstVisibleViewPosition + 1 == lastVisibleViewPosition && (lastCompletelyVisibleViewPosition == RecyclerView.NO_POSITION && firstCompletelyVisibleViewPosition == RecyclerView.NO_POSITION)) {

                var firstVisibleView = layoutManager.findViewByPosition(firstVisibleViewPosition)
                // the first visible item is taller than the screen, so nothing is snapped
                if (firstVisibleView != null && firstVisibleView.height.toFloat() > DimenUtils.dpToPx(
                        recyclerView!!.context, Math.round(DeviceProfile.getInstance().heightDp - offsetDp)
                    )
                ) {
                    // SnapHelper skips the snap on null, so the tall item stays where the user
                    // left it.
                    return null
                }
            }
        }

        // Children are scanned in layout order; the edge rule below ends the scan at once,
        // otherwise the nearest child on the stride grid wins and ties keep the earlier one.
        var minDistance = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i) as View
            val childPosition = layoutManager.getPosition(child)
            val distance = Math.abs(getDistance(child, orientationHelper!!))
            // Position 0 exactly centered, or the last item exactly end-aligned, is taken unless
            // it was the previous pick, so the list edges can settle even off the stride grid.
            if (lastSnapped != 0 && childPosition == 0 && isCentered(child, layoutManager) || lastSnapped != maxIndex && childPosition == maxIndex && isEndAligned(
                    child, layoutManager
                )
            ) {
                closestChild = child
                mSnapToPosition = childPosition
                break
            }
            // With stride 2 and children at positions 3, 4 and 5, only 4 is considered; if no
            // child is on the grid, closestChild stays null.
            if (childPosition % stride == 0) {
                if (distance < minDistance) {
                    minDistance = distance
                    closestChild = child
                    mSnapToPosition = childPosition
                }
            }
        }

        if (mSnapToPosition != RecyclerView.NO_POSITION) {
            lastSnapped = mSnapToPosition
        }
        // The listener hears every settled snap, including a repeat of the same position.
        if (snapListener != null && mSnapToPosition != RecyclerView.NO_POSITION) {
            snapListener?.onSnapped(mSnapToPosition)
        }
        return closestChild
    }

    /**
     * Keeps the view so its context is available for dp conversion and for the scroller.
     */
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Gives the pixel move that aligns targetView; the scroller's onTargetFound calls it to finish
     * a fling.
     */
    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager, targetView: View
    ): IntArray {
        val orientationHelper = createOrientationHelper(layoutManager)!!
        var distance = getDistance(targetView, orientationHelper)
        // an item taller than the screen is moved by its offset distance instead
        if (scrollForward && !largeViewAligned) {
            // Same oversized-item test as in findSnapView, but here it swaps in the offset
            // distance instead of cancelling the snap.
            val firstVisibleViewPosition =
                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastVisibleViewPosition = layoutManager.findLastVisibleItemPosition()
            val firstCompletelyVisibleViewPosition =
                layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastCompletelyVisibleViewPosition =
                layoutManager.findLastCompletelyVisibleItemPosition()

            Log.i(
                "Position ",
                "fvp " + firstVisibleViewPosition + " :: " + firstCompletelyVisibleViewPosition + " lvp " + lastVisibleViewPosition + " :: " + lastCompletelyVisibleViewPosition
            )
            if (firstVisibleViewPosition == lastVisibleViewPosition || firstVisibleViewPosition + 1 == lastVisibleViewPosition && (lastCompletelyVisibleViewPosition == RecyclerView.NO_POSITION && firstCompletelyVisibleViewPosition == RecyclerView.NO_POSITION)) {

                val firstVisibleView = layoutManager.findViewByPosition(firstVisibleViewPosition)
                if (firstVisibleView != null && firstVisibleView.height.toFloat() > DimenUtils.dpToPx(
                        recyclerView!!.context, Math.round(DeviceProfile.getInstance().heightDp - offsetDp)
                    )
                ) {
                    distance = getOffsetDistance(targetView, orientationHelper)
                    largeViewAligned = true
                }
            }
        } else {
            // Backward scrolls, and the forward call after an offset move, use the plain distance
            // and clear the flag.
            largeViewAligned = false
        }

        // Only an axis the manager scrolls gets the distance; any other axis gets 0.
        return intArrayOf(
            (if (layoutManager.canScrollHorizontally()) distance else 0), (if (layoutManager.canScrollVertically()) distance else 0)
        )
    }

    /**
     * True only for a distance of exactly 0 px, so an item one pixel off center does not count.
     */
    private fun isCentered(view: View, layoutManager: RecyclerView.LayoutManager): Boolean {
        val orientationHelper = createOrientationHelper(layoutManager)!!
        val calculator: AlignCalculator =
            CenterAlignCalculator()
        return Math.abs(
            calculator.distanceTo(view, orientationHelper) - calculator.referenceOffset(
                orientationHelper
            )
        ) == 0
    }

    /**
     * The result comes from the stored snapPosition more than from fling speed; the search below
     * mainly chooses which edge case applies.
     */
    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int
    ): Int {
        val orientationHelper = createOrientationHelper(layoutManager)
        // A velocity of 0 searches backward here, yet scrollForward treats it as forward.
        val velocity = if (layoutManager.canScrollHorizontally()) velocityX else velocityY
        val maxIndex = layoutManager.itemCount - 1
        var targetPos: Int
        // For an empty adapter the iterator yields nothing and these defaults remain: 0 forward,
        // -1 backward.
        targetPos = if (velocity > 0) 0 else maxIndex
        // one iterator is shared by the search below and the stride lookup at the end
        val positions = ((if (velocity > 0) 0..maxIndex else maxIndex downTo 0) step 1).iterator()

        // This local stride shadows the field, so the stride of 5 lasts only for this fling.
        var stride = this.stride
        // A fling faster than largeFlingThreshold in either direction switches to steps of 5 and a
        // faster scroll; slower flings restore a step of 1 and the configured scroll speed.
        if (velocity > largeFlingThreshold || velocity < -largeFlingThreshold) {
            stepSize = 5
            stride = stepSize
            millisPerInch = 80F
        } else {
            stepSize = 1
            millisPerInch = baseMillisPerInch
        }

        // Read later by findSnapView and calculateDistanceToFinalSnap, so it always reflects the
        // latest fling.
        scrollForward = velocity >= 0
        var isTooLargeToAlign = false
        if (scrollForward) {
            val firstVisibleViewPosition =
                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastVisibleViewPosition = layoutManager.findLastVisibleItemPosition()
            val firstCompletelyVisibleViewPosition =
                layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastCompletelyVisibleViewPosition =
                layoutManager.findLastCompletelyVisibleItemPosition()

            Log.i(
                "Position ",
                "fvp " + firstVisibleViewPosition + " :: " + firstCompletelyVisibleViewPosition + " lvp " + lastVisibleViewPosition + " :: " + lastCompletelyVisibleViewPosition
            );

            if (firstVisibleViewPosition == lastVisibleViewPosition || firstVisibleViewPosition + 1 == lastVisibleViewPosition && (lastCompletelyVisibleViewPosition == RecyclerView.NO_POSITION && firstCompletelyVisibleViewPosition == RecyclerView.NO_POSITION)) {

                var firstVisibleView = layoutManager.findViewByPosition(firstVisibleViewPosition)
                if (firstVisibleView != null && firstVisibleView.height.toFloat() > DimenUtils.dpToPx(
                        recyclerView!!.context, Math.round(DeviceProfile.getInstance().heightDp - offsetDp)
                    )
                ) {
                    // Stops snapPosition from stepping below, so the fling stays on the tall item.
                    isTooLargeToAlign = true
                }
            }
        }

        // Walks in fling direction and stops at the first laid-out child on the far side of the
        // reference line (positive distance forward, negative backward); if there is none,
        // targetPos ends on the last value visited, maxIndex forward or 0 backward.
        while (positions.hasNext()) {
            targetPos = positions.next()
            val child = layoutManager.findViewByPosition(targetPos)

            if (child == null) {
                continue
            }

            val distance = getDistance(child, orientationHelper!!)
            if (if (velocity > 0) distance > 0 else distance < 0) {
                break
            }
        }

        // Both flags need a known snapPosition above 0 and a jump of more than stepSize from it.
        val isLastItemVisible = snapPosition > 0 && velocity > 0 && targetPos == maxIndex && (Math.abs(targetPos - snapPosition)
                > stepSize)
        val isFirstItemVisible = snapPosition > 0 && velocity < 0 && targetPos == 0 && (Math.abs(targetPos - snapPosition)
                > stepSize)
        // A search that ran to the end is replaced by one step from snapPosition. With stepSize 1,
        // snapPosition 3, maxIndex 9 and no child past the line on a forward fling, snapPosition
        // becomes 4 and so does the target.
        if (maxIndex == targetPos && snapPosition < maxIndex) {
            if (velocity > 0) {
                if (!isTooLargeToAlign) {
                    snapPosition += stepSize
                }
                targetPos = Math.min(snapPosition, maxIndex)
            } else {
                if (!isTooLargeToAlign) {
                    snapPosition -= stepSize
                }
                targetPos = Math.max(Math.min(snapPosition, maxIndex), 0)
            }
            if (targetPos <= 0) {
                targetPos = 0
            }
        } else if ((targetPos == 0 || targetPos == -1) && snapPosition >= -1) {

            // Same stepping when the search ended at the first item; from NO_POSITION, a forward
            // fling gives snapPosition 0.
            if (velocity > 0) {
                if (!isTooLargeToAlign) {
                    snapPosition += stepSize
                }
                targetPos = Math.min(snapPosition, maxIndex)
            } else {
                if (!isTooLargeToAlign) {
                    snapPosition -= stepSize
                }
                targetPos = Math.max(Math.min(snapPosition, maxIndex), 0)
            }

        } else if (isLastItemVisible or isFirstItemVisible) {
            // Steps from snapPosition and clamps to the list without storing the value; the
            // returns below store it.
            targetPos = if (velocity > 0) {
                Math.min(snapPosition + stepSize, maxIndex)
            } else {
                Math.max(snapPosition - stepSize, 0)
            }
        }

        // Moving to the stride continues the same iterator, so the target moves on in fling
        // direction. With stride 5 and a forward search that stopped at 2, the next values 3, 4
        // and 5 give 5.
        if (targetPos % stride == 0) {
            snapPosition = targetPos
            return targetPos
        }
        while (positions.hasNext()) {
            targetPos = positions.next()
            if (targetPos % stride == 0) {
                snapPosition = targetPos
                return targetPos
            }
        }
        // Once the iterator is used up, the current target is kept even if it is off the stride.
        snapPosition = targetPos
        return targetPos
    }

    /**
     * SnapHelper treats null as no fling snap; that happens when the manager gives no scroll
     * vector or the helper has no view.
     */
    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider == false) {
            return null
        }
        return if (recyclerView != null) object :
            LinearSmoothScroller(recyclerView!!.context) {
            protected override fun onTargetFound(
                targetView: View,
                state: RecyclerView.State,
                action: RecyclerView.SmoothScroller.Action
            ) {
                val distances = calculateDistanceToFinalSnap(layoutManager, targetView)
                val dx = distances[0]
                val dy = distances[1]
                // The time covers the larger of the two axis moves; with a time of 0 the action is
                // left unchanged.
                val time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)))
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator)
                }
            }

            // With 100 ms per inch at 320 dpi this gives 0.3125 ms per pixel; after a fast fling,
            // 80 gives 0.25.
            protected override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return this@AlignedSnapHelper.millisPerInch / displayMetrics.densityDpi
            }
        } else null
    }

    /**
     * Offset of the target's alignment point from the calculator's reference;
     * findTargetSnapPosition uses its sign to tell which side of the line a child is on.
     */
    private fun getDistance(target: View, orientationHelper: OrientationHelper): Int {
        return calculator!!.distanceTo(target, orientationHelper) -
                calculator!!.referenceOffset(orientationHelper)
    }

    private fun createCalculator(alignment: FlickDirection): AlignCalculator? {
        when (alignment) {
            FlickDirection.START -> {
                return StartAlignCalculator()
            }
            FlickDirection.CENTER -> {
                return CenterAlignCalculator()
            }
            FlickDirection.END -> {
                return EndAlignCalculator()
            }
        }
        return null
    }

    /**
     * Like isCentered, but uses the end calculator and also requires an exact zero.
     */
    private fun isEndAligned(view: View, layoutManager: RecyclerView.LayoutManager): Boolean {
        val orientationHelper = createOrientationHelper(layoutManager)!!
        val calculator: AlignCalculator =
            EndAlignCalculator()
        return Math.abs(
            calculator.distanceTo(view, orientationHelper) - calculator.referenceOffset(
                orientationHelper
            )
        ) == 0
    }

    /**
     * Shared by all instances and mutable; the constructor overwrites alignment, stride and speed,
     * so of these defaults only largeFlingThreshold and offsetDp are read after construction.
     */
    companion object {
        var defaultAlignment =
            FlickDirection.START
        var defaultStride =
            1
        var defaultMillisPerInch =
            100F
        /**
         * Compared in either direction with the fling velocity on the scrolling axis, which
         * RecyclerView gives in pixels per second.
         */
        var largeFlingThreshold =
            10000
        /**
         * Subtracted from DeviceProfile heightDp to give the oversized-item height: with heightDp
         * 640 the limit is 565 dp, converted to px.
         */
        var offsetDp = 75
        var defaultBaseHeight =
            580
    }
}
