/*
 * Manages the video controls of a call screen and works out where each one goes. It keeps one
 * local control and, for each peer ID, a stack of remote controls. Each add, remove, set or unset
 * call checks its arguments and then hands the real change to runOnUIThread, whose callback
 * updates the peer table under one lock, calls addToContainer or removeFromContainer and then
 * doLayout, which calls the subclass's applyLayout and then the layout-complete handler. getLayout
 * is the geometry side: from a width, height, remote count and the inherited preset settings it
 * picks a single, float-local, float-remote, block or inline arrangement, builds frames from a
 * top-left origin, then mirrors them to the configured origin. Most arrangements rest on
 * calculateInlineFrames, which fills a rectangle with a grid chosen by calculateTable.
 */
package fm.icelink.webrtc;

import fm.icelink.UnhandledExceptionArgs;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.ExceptionLogger;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.ListHelper;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.MergeUtils;
import app.chat.ValueHolder;

/**
 * Represents a base layout manager. Local and remote video controls are added to and removed
 * from a container. When a video is added or removed, the layout is performed, and a layout
 * for the local and remote videos can be generated with the "getLayout" method.
 */
public abstract class BaseLayoutManager extends LayoutPreset
{
	/**
	 * Handler chain that raiseUnhandledException invokes when the OnLayout handler throws; it is
	 * null while no handler is registered.
	 */
	private ConsumerChain<UnhandledExceptionArgs> _onUnhandledException;

	/**
	 * Corner that getLayout maps its frames to; the constructor sets it to TopLeft, which
	 * transformFrame leaves unchanged.
	 */
	private LayoutOrigin _layoutOrigin;

	/**
	 * Adds an event handler to be called when an unhandled exception occurs.
	 * @param handler The unhandled exception handler.
	 * @return The unhandled exception handler.
	 */
	public ConsumerChain<UnhandledExceptionArgs> addOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> handler)
    {
		// Returns the same handler it was given, so a caller can keep it and later pass it to
		// removeOnUnhandledException.
		_onUnhandledException = MergeUtils.merge(_onUnhandledException, handler);
        return handler;
    }

	/**
     * Adds a remote video control to the layout manager.
     * @param peerId The remote peer ID.
     * @param videoControl The remote video control.
     * @return Indicates whether the remote video control has been added successfully.
     */
	public boolean addRemoteVideoControl(
        String peerId,
        Object videoControl)
	{
		// Only the argument checks produce false; once they pass, the method returns true even if
		// runOnUIThread or the callback fails, since those failures are only logged.
		if (peerId == null)
		{
			LogDispatcher.warn("Could not add remote video control. The peer ID cannot be null.");
			return false;
		}
		if (videoControl == null)
		{
			LogDispatcher.warn("Could not add remote video control. The remote video control cannot be null.");
			return false;
		}

		try
		{
			// Inside the anonymous class "this" is the callback, so the manager is captured in a
			// final local; the peer ID and control travel as the two callback arguments instead.
			final BaseLayoutManager layoutManager = this;
			this.runOnUIThread(
				new BiCallback<Object, Object>()
                {
					@Override
					public void invoke(
                        Object peerId,
                        Object videoControl)
                    {
                        try
						{
                            // Runs wherever runOnUIThread invokes the callback; an exception here
                            // is logged and does not reach the caller of addRemoteVideoControl.
                            layoutManager.addRemoteVideoControlUI(peerId, videoControl);
						}
						catch (Exception ex)
						{
							LogDispatcher.error("Could not add remote video control.", ex);
						}
					}
				},
				peerId,
				videoControl);
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not add remote video control.", ex);
		}

		return true;
	}

    /**
     * Adds remote video controls to the layout manager.
     * @param peerIds The remote peer IDs.
     * @param videoControls The remote video controls.
     * @return Indicates whether the remote video controls have been added successfully.
     */
    public boolean addRemoteVideoControls(
        String[] peerIds,
        Object[] videoControls)
    {
		// Null arrays and arrays of unequal length are rejected before anything is queued, so the
		// UI callback can index both arrays with one counter.
		if (peerIds == null)
		{
			LogDispatcher.warn("Could not add remote video controls. The peer IDs cannot be null.");
			return false;
		}
        if (videoControls == null)
		{
			LogDispatcher.warn("Could not add remote video controls. The remote video controls cannot be null.");
			return false;
		}
        // Example: three peer IDs with two controls returns false here and nothing is added.
        if (ArrayHelper.length(peerIds) != ArrayHelper.length(videoControls))
        {
            LogDispatcher.warn("Could not add remote video controls. The number of peer IDs and remote video controls must match.");
			return false;
        }

		try
		{
			final BaseLayoutManager layoutManager = this;
			this.runOnUIThread(
				new BiCallback<Object, Object>()
                {
					@Override
					public void invoke(
                        Object peerIds,
                        Object videoControls)
                    {
                        try
						{
                            // Exceptions from the batch add are caught and dropped inside the
                            // callback; only a failure thrown by runOnUIThread itself reaches the
                            // log below.
                            layoutManager.addRemoteVideoControlsUI(peerIds, videoControls);
						}
						catch (Exception ex)
						{
						}
					}
				},
				peerIds,
				videoControls);
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not add remote video controls.", ex);
		}

		return true;
    }
    /**
     * Adds every pair under the lock with _inBatch set, so addRemoteVideoControlUI skips its own
     * doLayout and the container is laid out once at the end instead of once per control. Java
     * monitors are reentrant, so the nested synchronized block in addRemoteVideoControlUI does not
     * block this thread.
     */
    private void addRemoteVideoControlsUI(
        Object peerIdsObject,
        Object videoControlsObject)
    {
        // These casts undo the Object typing that BiCallback imposes; addRemoteVideoControls
        // passes a String[] and an Object[].
        String[] peerIds = (String[])peerIdsObject;
        
		Object[] videoControls = (Object[])videoControlsObject;

        synchronized (_remoteVideoControlsLock)
        {
            _inBatch = true;

            try
            {
                for (int n = 0; n < ArrayHelper.length(peerIds); n++)
                {
                    addRemoteVideoControlUI(peerIds[n], videoControls[n]);
                }
            }
            finally
            {
                // Reset in finally so an exception from one control cannot leave the flag set,
                // which would stop every later single add or remove from laying out.
                _inBatch = false;
            }

            // Reached only when the loop finished; if an add throws, the exception leaves after
            // the finally block and this layout does not run.
            this.doLayout();
        }
    }

    /**
     * Pushes the new control to the front of the peer's array, so index 0 holds the newest and the
     * last index the oldest; getNewestRemoteVideoControl and getOldestRemoteVideoControl depend on
     * this order. Example: adding A and then B for one peer stores [B, A].
     */
    private void addRemoteVideoControlUI(
        Object peerIdObject,
        Object videoControlObject)
    {
        String peerId = (String)peerIdObject;
        Object videoControl = videoControlObject;
        
        synchronized (_remoteVideoControlsLock)
		{
			// A fresh list is built and turned back into an array, so the table entry is replaced
			// rather than changed in place.
			ArrayList<Object> videoControls = new ArrayList<Object>();
			videoControls.add(videoControl);

			Object[] peerVideoControls = this.getRemoteVideoControlsInternal(peerId);
			if (peerVideoControls != null)
			{
				ListHelper.addAll(videoControls, peerVideoControls);
			}

			// The control goes into the container before the table is updated; if addToContainer
			// throws, the table keeps the previous array.
			addToContainer(videoControl);

			// put replaces any earlier array for the peer, and a new peer ID creates an entry that
			// getPeerIds then lists.
			HashMapUtil.asMap(_remoteVideoControlsTable).put(peerId, videoControls.toArray(new Object[0]));

            // During a batch the caller lays out once after its loop.
            if (!_inBatch)
            {
                this.doLayout();
            }
		}
    }
    /**
     * Maps each peer ID to its controls, newest first, and is read and written only while
     * _remoteVideoControlsLock is held. A peer with no controls has no entry.
     */
    private HashMap<String, Object[]> _remoteVideoControlsTable = new HashMap<String, Object[]>();
    /**
     * Private monitor guarding _remoteVideoControlsTable; the batch and single helpers nest their
     * locking on it, which Java's reentrant monitors allow.
     */
    private Object _remoteVideoControlsLock = new Object();
    /**
     * True only between the start and the finally of a batch add or remove; while it is set, the
     * single-control helpers skip doLayout.
     */
    private boolean _inBatch = false;

	/**
	 * Initializes a new instance of the "BaseLayoutManager" class using the default preset.
	 */
	public BaseLayoutManager()
	{
		// A null preset makes the other constructor copy the Facetime preset.
		this(null);
	}

    /**
     * Initializes a new instance of the "BaseLayoutManager" class.
     * @param preset The preset.
     */
    public BaseLayoutManager(LayoutPreset preset) {
        (preset == null ? LayoutPreset.getFacetime() : preset).copyToPreset(this);

        // The geometry code works from a top-left origin, so transformFrame leaves frames
        // unchanged until a subclass picks another origin through setLayoutOrigin.
        setLayoutOrigin(LayoutOrigin.TopLeft);
    }

	/**
	 * Written only by the UI callbacks of setLocalVideoControl and unsetLocalVideoControl, and
	 * read by their argument checks through getLocalVideoControl.
	 */
	private Object _localVideoControl;

	/**
	 * Single handler, replaced by setOnLayout; getLayout calls it with the finished layout.
	 */
	private ConsumerChain<LayoutArgs> _onLayout;

	/**
	 * Single handler, replaced by setOnLayoutComplete; doLayout calls it after applyLayout.
	 */
	private ConsumerChain<LayoutCompleteArgs> _onLayoutComplete;

    /**
     * Computes the local block's rectangle and returns the chosen margins through the two
     * ValueHolders. An absolute size or margin above zero takes precedence over the matching
     * percentage of the layout size.
     */
    private LayoutFrame calculateBlockFrame(
        int layoutWidth,
        int layoutHeight,
        ValueHolder marginX,
        ValueHolder marginY)
    {
        // When neither an absolute nor a percentage width is configured, 25% is written back into
        // the preset, so the default stays for later calls; the height gets the same treatment.
        if (super.getBlockWidth() == 0
            && super.getBlockWidthPercent() == 0) {
            super.setBlockWidthPercent(0.25d);
        }
        if (super.getBlockHeight() == 0
            && super.getBlockHeightPercent() == 0) {
            super.setBlockHeightPercent(0.25d);
        }

        int blockWidth;
        if (super.getBlockWidth() > 0)
        {
            blockWidth = super.getBlockWidth();
        }
        else
        {
            // Example: a layout 800 wide with 0.25 gives a block (int)(800 * 0.25) = 200 wide; the
            // cast drops any fraction.
            blockWidth = (int)(layoutWidth * super.getBlockWidthPercent());
        }

        int blockHeight;
        if (super.getBlockHeight() > 0)
        {
            blockHeight = super.getBlockHeight();
        }
        else
        {
            blockHeight = (int)(layoutHeight * super.getBlockHeightPercent());
        }

        if (super.getBlockMarginX() > 0)
        {
            marginX.setValue(super.getBlockMarginX());
        }
        else
        {
            // Margins follow the same precedence but get no 25% default; the configured percentage
            // is used as it is.
            marginX.setValue((int)(layoutWidth * super.getBlockMarginXPercent()));
        }

        if (super.getBlockMarginY() > 0)
        {
            marginY.setValue(super.getBlockMarginY());
        }
        else
        {
            marginY.setValue((int)(layoutHeight * super.getBlockMarginYPercent()));
        }

        // Alignments with no horizontal side centre the block, right-side ones push it flush
        // right, and left-side ones keep x at 0. Example: width 800, block 200 and Center give x =
        // (800 - 200) / 2 = 300.
        int blockX = 0;

        LayoutAlignment alignment = super.getAlignment();
        if (alignment == LayoutAlignment.Top
            || alignment == LayoutAlignment.Center
            || alignment == LayoutAlignment.Bottom)
        {
            blockX = divideByTwo(layoutWidth - blockWidth);
        }
        else
        {
            if (alignment == LayoutAlignment.TopRight
                || alignment == LayoutAlignment.Right
                || alignment == LayoutAlignment.BottomRight)
            {
                blockX = (layoutWidth - blockWidth);
            }
        }

        // Vertically the same pattern: Left, Center and Right centre the block, bottom alignments
        // put it on the bottom edge, and top ones keep y at 0. Margins do not move the block;
        // getBlockLayout uses them when placing the remotes.
        int blockY = 0;

        alignment = super.getAlignment();
        if (alignment == LayoutAlignment.Left
            || alignment == LayoutAlignment.Center
            || alignment == LayoutAlignment.Right)
        {
            blockY = divideByTwo(layoutHeight - blockHeight);
        }
        else
        {
            if (alignment == LayoutAlignment.BottomLeft
            || alignment == LayoutAlignment.Bottom
            || alignment == LayoutAlignment.BottomRight)
            {
                blockY = (layoutHeight - blockHeight);
            }
        }

        return new LayoutFrame(
            blockX,
            blockY,
            blockWidth,
            blockHeight);
    }

    /**
     * Covers the whole layout; the local control gets this frame when the remotes float over it.
     */
    private LayoutFrame calculateFillFrame(
        int layoutWidth,
        int layoutHeight)
    {
        return new LayoutFrame(
            0,
            0,
            layoutWidth,
            layoutHeight);
    }

    /**
     * The local control floats alone, so the first frame of a one-frame strip is enough.
     */
    private LayoutFrame calculateFloatFrame(
        int layoutWidth,
        int layoutHeight)
    {
        return calculateFloatFrames(layoutWidth, layoutHeight, 1)[0];
    }

    /**
     * Builds a strip of remoteCount floating frames: the size of one floating cell is found like
     * the block's, the strip is stretched along the layout direction and capped at the layout
     * size, split into cells by calculateInlineFrames, then moved to its aligned corner, edge or
     * centre using the float margins.
     */
    private LayoutFrame[] calculateFloatFrames(
        int layoutWidth,
        int layoutHeight,
        int remoteCount)
    {
        // Writes a 25% default back into the preset when no width is configured; the height below
        // works the same way.
        if (super.getFloatWidth() == 0
            && super.getFloatWidthPercent() == 0) {
            super.setFloatWidthPercent(0.25d);
        }
        if (super.getFloatHeight() == 0
            && super.getFloatHeightPercent() == 0) {
            super.setFloatHeightPercent(0.25d);
        }

        int floatWidth;
        if (super.getFloatWidth() > 0)
        {
            floatWidth = super.getFloatWidth();
        }
        else
        {
            floatWidth = (int)(layoutWidth * super.getFloatWidthPercent());
        }

        int floatHeight;
        if (super.getFloatHeight() > 0)
        {
            floatHeight = super.getFloatHeight();
        }
        else
        {
            floatHeight = (int)(layoutHeight * super.getFloatHeightPercent());
        }

		int floatMarginX;
		if (super.getFloatMarginX() > 0)
		{
			floatMarginX = super.getFloatMarginX();
		}
		else
		{
			floatMarginX = (int)(layoutWidth * super.getFloatMarginXPercent());
		}

		int floatMarginY;
		if (super.getFloatMarginY() > 0)
		{
			floatMarginY = super.getFloatMarginY();
		}
		else
		{
			floatMarginY = (int)(layoutHeight * super.getFloatMarginYPercent());
		}

        // A null direction compares unequal to Horizontal and so takes the vertical branch.
        // Example: an 800x600 layout, 25% float size and 3 remotes laid out horizontally give a
        // strip min(800, 200 * 3) = 600 wide and 150 high.
        LayoutDirection direction = super.getDirection();
        if (direction == null ? direction == LayoutDirection.Horizontal : direction.equals(LayoutDirection.Horizontal))
        {
            floatWidth = MathUtil.min(layoutWidth, (floatWidth * remoteCount));
        }
        else
        {
			floatHeight = MathUtil.min(layoutHeight, (floatHeight * remoteCount));
        }

        // The strip is first laid out at the origin; the loops below only move its frames.
        LayoutFrame[] frames = calculateInlineFrames(
            floatWidth,
            floatHeight,
            remoteCount,
            0,
            0);

        // Vertical placement: top alignments sit floatMarginY below the top, middle ones are
        // centred without a margin, bottom ones sit floatMarginY above the bottom. Example: height
        // 600, strip 150, margin 10 and Bottom add 600 - 150 - 10 = 440 to each y.
        LayoutAlignment alignment = super.getAlignment();
        if (alignment == LayoutAlignment.TopLeft
            || alignment == LayoutAlignment.Top
            || alignment == LayoutAlignment.TopRight)
        {
			for (LayoutFrame frame : frames) {
				frame.setY(frame.getY() + floatMarginY);
			}
        }
        else
        {
            if (alignment == LayoutAlignment.Left
                || alignment == LayoutAlignment.Center
                || alignment == LayoutAlignment.Right)
            {
				for (LayoutFrame frame : frames) {
					frame.setY(frame.getY() + divideByTwo(layoutHeight - floatHeight));
				}
            }
            else
            {
                if (alignment == LayoutAlignment.BottomLeft
                    || alignment == LayoutAlignment.Bottom
                    || alignment == LayoutAlignment.BottomRight)
                {
					for (LayoutFrame frame : frames) {
                        frame.setY(frame.getY() + (layoutHeight - floatHeight - floatMarginY));
					}
                }
            }
        }

        // Horizontal placement follows the same rule with floatMarginX. Example: width 800, strip
        // 600, margin 10 and TopRight add 800 - 600 - 10 = 190 to each x.
        alignment = super.getAlignment();
        if (alignment == LayoutAlignment.TopLeft
            || alignment == LayoutAlignment.Left
            || alignment == LayoutAlignment.BottomLeft)
        {
			for (LayoutFrame frame : frames) {
				frame.setX(frame.getX() + floatMarginX);
			}
        }
        else
        {
            if (alignment == LayoutAlignment.Top
                || alignment == LayoutAlignment.Center
				|| alignment == LayoutAlignment.Bottom)
            {
				for (LayoutFrame frame : frames) {
					frame.setX(frame.getX() + divideByTwo(layoutWidth - floatWidth));
				}
            }
            else
            {
                if (alignment == LayoutAlignment.TopRight
                    || alignment == LayoutAlignment.Right
                    || alignment == LayoutAlignment.BottomRight)
                {
					for (LayoutFrame frame : frames) {
                        frame.setX(frame.getX() + (layoutWidth - floatWidth - floatMarginX));
					}
                }
            }
        }

        return frames;
    }

    /**
     * Turns a grid cell into a visible frame by moving it half a margin up and left and shrinking
     * it by a full margin. With a margin of 10, a cell at x 5 that is 405 wide becomes a frame at
     * x 0 that is 395 wide, leaving a 10-pixel gap before the next cell.
     */
    private LayoutFrame calculateInlineFrame(
        int x,
        int y,
        int width,
        int height)
    {
        int offset = divideByTwo(super.getInlineMargin());
		int frameWidth = width - super.getInlineMargin();
		return new LayoutFrame(
            x - offset,
            y - offset,
            frameWidth,
			height - super.getInlineMargin());
    }

    /**
     * Fills a rectangle with remoteCount frames in grid order. The table is computed for a
     * rectangle one margin larger and the first cell starts half a margin in, so after
     * calculateInlineFrame shrinks each cell the outer frames touch the edges and neighbours sit
     * one margin apart. Example: width 800, margin 10 and two cells in a row give cells 405 wide
     * at x 5 and 410, and frames at x 0 and 405, each 395 wide.
     */
    private LayoutFrame[] calculateInlineFrames(
        int layoutWidth,
        int layoutHeight,
        int remoteCount,
        int offsetX,
        int offsetY)
    {
        ArrayList<LayoutFrame> inlineFrames = new ArrayList<LayoutFrame>();

        LayoutTable table = calculateTable(
            (layoutWidth + super.getInlineMargin()),
            (layoutHeight + super.getInlineMargin()),
            (int)remoteCount);

        int columns = table.getColumnCount();
		int rows = table.getRowCount();
        int columnWidth = table.getCellWidth();
        int rowHeight = table.getCellHeight();

        // Half the inline margin, used both as the first x and, in the horizontal branch, as the
        // first y.
        int layoutX = (int)divideByTwo(super.getInlineMargin());

        LayoutDirection direction = super.getDirection();
        // Horizontal fills row by row; any other direction, null included, fills column by column.
        if (direction == null ? direction == LayoutDirection.Horizontal : direction.equals(LayoutDirection.Horizontal))
        {
            // Counts the frames placed so far, so the last row knows how many remain.
            int topPadding = 0;
            int layoutY = (offsetY + layoutX);
            // Pixels left over after the whole rows; rows whose index is below this count get one
            // extra pixel of height. Example: height 601, no margin and 2 rows give 300-high cells
            // and a leftover of 1, so row 0 is 301 high.
            int layoutHeightOffset = (layoutHeight - (rows * rowHeight)) + super.getInlineMargin();

            for (int row = 0; row < rows; row++)
            {
                int columnWidthOffset = 0;
                int rowWidth = columns;
                // Only the last row can be short: 3 frames in a 2 by 2 table leave 3 - 2 = 1 for
                // the last row.
                if (row == rows - 1)
                {
                    rowWidth = (int)remoteCount - topPadding;
                }

                int layoutX2 = (offsetX + layoutX);
                int columnHeightOffset = (row < layoutHeightOffset ? 1 : 0);

                // A last row below the first is laid out again as a rectangle of its own, holding
                // only its frames in the remaining height, so they spread across the full width
                // instead of keeping the column width. Example: 3 frames in 800x600 with no margin
                // give a 2 by 2 table of 400x300 cells; row 0 yields two 400x300 frames and the
                // recursion fits the third into 800x300 at y 300.
                if (row == rows - 1 && row > 0)
                {
                    // Last row.
                    ListHelper.addAll(inlineFrames, calculateInlineFrames(
                        (layoutWidth + offsetX),
                        ((layoutHeight + offsetY) - (layoutY - layoutX)),
                        rowWidth,
                        (layoutX2 - layoutX),
                        (layoutY - layoutX)));
                }
                else
                {
                    // Spreads leftover width the same way: columns whose index is below this count
                    // get one extra pixel.
                    int layoutWidthOffset = (layoutWidth - (rowWidth * columnWidth)) + super.getInlineMargin();
                    
                    for (int column = 0; column < rowWidth; column++)
                    {
                        columnWidthOffset = (column < layoutWidthOffset ? 1 : 0);
                        inlineFrames.add(calculateInlineFrame(
                            layoutX2,
                            layoutY,
                            (columnWidth + columnWidthOffset),
                            (rowHeight + columnHeightOffset)));
                        // Advances by the widened cell, so the next cell starts after the extra
                        // pixel.
                        layoutX2 += (columnWidth + columnWidthOffset);
                        topPadding++;
                    }
                }

                // Moves past the row, including its extra pixel.
                layoutY += (rowHeight + columnHeightOffset);
            }
        }
        else
        {
            // Mirror of the horizontal branch: columns take the role of rows, leftPadding counts
            // frames placed, and a last column after the first is laid out again in the remaining
            // width.
            int leftPadding = 0;
            int layoutX2 = (offsetX + layoutX);
            int layoutWidthOffset = (layoutWidth - (columns * columnWidth)) + super.getInlineMargin();
            for (int column = 0; column < columns; column++)
            {
                int rowHeightOffset = 0;
                int columnHeight = rows;
                if (column == columns - 1)
                {
                    columnHeight = (int)remoteCount - leftPadding;
                }

                int layoutY = (offsetY + layoutX);
                int rowWidthOffset = (column < layoutWidthOffset ? 1 : 0);

                if (column == columns - 1 && column > 0)
                {
                    // Last column.
                    ListHelper.addAll(inlineFrames, calculateInlineFrames(
                        ((layoutWidth + offsetX) - (layoutX2 - layoutX)),
                        (layoutHeight + offsetY),
                        columnHeight,
                        (layoutX2 - layoutX),
                        (layoutY - layoutX)));
                }
                else
                {
                    int rowHeightOffset2 = (layoutHeight - (columnHeight * rowHeight)) + super.getInlineMargin();

                    for (int row = 0; row < columnHeight; row++)
                    {
                        rowHeightOffset = (row < rowHeightOffset2 ? 1 : 0);
                        inlineFrames.add(calculateInlineFrame(
                            layoutX2,
                            layoutY,
                            (columnWidth + rowWidthOffset),
                            (rowHeight + rowHeightOffset)));
                        layoutY += (rowHeight + rowHeightOffset);
                        leftPadding++;
                    }
                }

                layoutX2 += (columnWidth + rowWidthOffset);
            }
        }

        return inlineFrames.toArray(new LayoutFrame[0]);
    }

    /**
     * Tries every column count from remoteCount down to 1, with rows = ceil(remoteCount /
     * columns), and keeps the pair whose cell has the largest smaller side. Because the test is
     * >=, a tie goes to the later candidate, which has fewer columns. Example: 3 cells in 800x600:
     * 3 by 1 gives 266.7, 2 by 2 gives min(400, 300) = 300, 1 by 3 gives min(800, 200) = 200, so 2
     * columns and 2 rows of 400x300. Below 1 the loop never runs and a 1 by 1 table results.
     */
    private static LayoutTable calculateTable(
        int layoutWidth,
        int layoutHeight,
        int remoteCount)
    {
		double maxCellSize = 0;
		double maxColumns = 1;
		double maxRows = 1;

        for (double n = remoteCount; n >= 1; n--)
        {
            double columns = n;
            double rows = MathUtil.ceil((double)remoteCount / n);
            double columnWidth = (double)layoutWidth / columns;
            double rowHeight = (double)layoutHeight / rows;
            double cellSize = columnWidth < rowHeight ? columnWidth : rowHeight;
            if (cellSize >= maxCellSize)
            {
                maxCellSize = cellSize;
                maxColumns = columns;
                maxRows = rows;
            }
        }

        // Cell sizes are floored, so columns times cellWidth can fall short of the width;
        // calculateInlineFrames hands those pixels back one per cell.
        int cellWidth = (int)MathUtil.floor((double)layoutWidth / maxColumns);
        int cellHeight = (int)MathUtil.floor((double)layoutHeight / maxRows);

        return new LayoutTable(
			(int)maxColumns,
			(int)maxRows,
            cellWidth,
            cellHeight);
    }

    /**
     * Floors rather than truncating, so negative odd values round down: 7 gives 3 but -3 gives -2,
     * where -3 / 2 in integer arithmetic would give -1.
     */
    private static int divideByTwo(int input)
    {
        return (int)MathUtil.floor((double)input / 2);
    }

    /**
     * Performs layout.
     */
    public void doLayout()
    {
        // applyLayout runs first so the layout-complete handler sees the controls already placed;
        // an exception from either propagates to the caller, unlike the OnLayout handler in
        // getLayout.
        applyLayout();
		ConsumerChain<LayoutCompleteArgs> onFrameCallback = this.getOnLayoutComplete();
		if (onFrameCallback != null)
		{
			LayoutCompleteArgs args = new LayoutCompleteArgs();
			args.setLayoutManager(this);
			onFrameCallback.invoke(args);
		}
    }

    /**
     * Places the local control as a block and arranges the remotes in the space left around it.
     */
    private Layout getBlockLayout(
        int layoutWidth,
        int layoutHeight,
        int remoteCount)
    {
		// Out parameters: calculateBlockFrame writes the chosen margins into these holders.
		ValueHolder marginX = new ValueHolder(0);
		ValueHolder marginY = new ValueHolder(0);
        LayoutFrame localFrame = calculateBlockFrame(
            layoutWidth,
            layoutHeight,
            marginX,
            marginY);

		int localMarginX = (int)marginX.getValue();
		int localMarginY = (int)marginY.getValue();

		ArrayList<LayoutFrame> remoteFrames = new ArrayList<LayoutFrame>();

		LayoutAlignment alignment = super.getAlignment();
		// Center splits the remotes into two groups on either side of the block, the first group
		// taking the smaller half. Example: 5 remotes give count1 = 2 and count2 = 3.
		if (alignment == null ? alignment == LayoutAlignment.Center : alignment.equals(LayoutAlignment.Center))
        {
			int count1 = divideByTwo(remoteCount);
			int count2 = remoteCount - count1;

			int offsetX1 = 0;
			int offsetY1 = 0;
			int offsetX2 = 0;
			int offsetY2 = 0;

			LayoutDirection direction = super.getDirection();
			// A vertical direction puts the groups to the left and right. Example: width 800 and a
			// 200-wide block with no margin give an offset of 200 and two areas 300 wide, the
			// second starting at x 500.
			if (direction == null ? direction == LayoutDirection.Vertical : direction.equals(LayoutDirection.Vertical)) {
				int offset = localFrame.getWidth() + localMarginX + localMarginX;
				int layoutWidth1 = divideByTwo(layoutWidth - offset);
				int layoutHeight1 = layoutHeight;
				offsetX1 = 0;
				offsetY1 = 0;
				offsetX2 = layoutWidth1 + offset;
				offsetY2 = 0;
				// Empty groups are skipped: with one remote, count1 is 0 and only the second group
				// gets a frame.
				if (count1 > 0) {
					ListHelper.addAll(remoteFrames, calculateInlineFrames(
						layoutWidth1,
						layoutHeight1,
						count1,
						offsetX1,
						offsetY1));
				}
				if (count2 > 0) {
					ListHelper.addAll(remoteFrames, calculateInlineFrames(
						layoutWidth1,
						layoutHeight1,
						count2,
						offsetX2,
						offsetY2));
				}
			}
			else {
				// Any other direction puts the groups above and below, using the block height and
				// vertical margin the same way.
				int offset = localFrame.getHeight() + localMarginY + localMarginY;
				int layoutHeight1 = divideByTwo(layoutHeight - offset);
				int layoutWidth1 = layoutWidth;
				offsetX1 = 0;
				offsetY1 = 0;
				offsetX2 = 0;
				offsetY2 = layoutHeight1 + offset;
				if (count1 > 0) {
					ListHelper.addAll(remoteFrames, calculateInlineFrames(
						layoutWidth1,
						layoutHeight1,
						count1,
						offsetX1,
						offsetY1));
				}
				if (count2 > 0) {
					ListHelper.addAll(remoteFrames, calculateInlineFrames(
						layoutWidth1,
						layoutHeight1,
						count2,
						offsetX2,
						offsetY2));
				}
			}

        }
        else
        {
            // Other alignments cut a strip one block plus one margin wide or high off the side
            // where the block sits and fill the rest; blockWidth and blockHeight here include a
            // single margin.
            int offsetX = 0;
            int offsetY = 0;
            int blockWidth = localFrame.getWidth() + localMarginX;
            int blockHeight = localFrame.getHeight() + localMarginY;
			int layoutWidth1 = layoutWidth;
			int layoutHeight1 = layoutHeight;

			alignment = super.getAlignment();
            // Top moves the remotes below the block and takes its height off their area; Bottom
            // only takes off the height, since the block is at the bottom edge.
            if (alignment == null ? alignment == LayoutAlignment.Top : alignment.equals(LayoutAlignment.Top))
            {
                offsetY = (int)blockHeight;
				layoutHeight1 = layoutHeight1 - blockHeight;
            }
            else
            {
                alignment = super.getAlignment();
				if (alignment == null ? alignment == LayoutAlignment.Bottom : alignment.equals(LayoutAlignment.Bottom))
                {
					layoutHeight1 = layoutHeight1 - blockHeight;
                }
                else
                {
                    alignment = super.getAlignment();
                    // Left moves the remotes to the right of the block; Right only narrows their
                    // area.
                    if (alignment == null ? alignment == LayoutAlignment.Left : alignment.equals(LayoutAlignment.Left))
                    {
                        offsetX = (int)blockWidth;
						layoutWidth1 = layoutWidth1 - blockWidth;
                    }
                    else
                    {
                        alignment = super.getAlignment();
						if (alignment == null ? alignment == LayoutAlignment.Right : alignment.equals(LayoutAlignment.Right))
                        {
							layoutWidth1 = layoutWidth1 - blockWidth;
                        }
                        else
                        {
							// Corner alignments: a vertical direction cuts the strip from the
							// width and shifts right for left corners; otherwise it cuts from the
							// height and shifts down for top corners. A null alignment also
							// reaches this branch and, matching no corner, only shrinks the area.
							LayoutDirection direction = super.getDirection();
							if (direction == null ? direction == LayoutDirection.Vertical : direction.equals(LayoutDirection.Vertical))
                            {
                                alignment = super.getAlignment();
                                LayoutAlignment alignment2 = super.getAlignment();
                                if ((alignment == null ? alignment == LayoutAlignment.TopLeft : alignment.equals(LayoutAlignment.TopLeft))
                                    || (alignment2 == null ? alignment2 == LayoutAlignment.BottomLeft : alignment2.equals(LayoutAlignment.BottomLeft)))
                                {
                                    offsetX = (int)blockWidth;
                                }
								layoutWidth1 = layoutWidth1 - blockWidth;
                            }
                            else
                            {
                                alignment = super.getAlignment();
                                LayoutAlignment alignment2 = super.getAlignment();
                                if ((alignment == null ? alignment == LayoutAlignment.TopLeft : alignment.equals(LayoutAlignment.TopLeft))
                                    || (alignment2 == null ? alignment2 == LayoutAlignment.TopRight : alignment2.equals(LayoutAlignment.TopRight)))
                                {
                                    offsetY = (int)blockHeight;
                                }
								layoutHeight1 = layoutHeight1 - blockHeight;
                            }                            
                        }
                    }
                }
            }

			ListHelper.addAll(remoteFrames, calculateInlineFrames(
				layoutWidth1,
				layoutHeight1,
				remoteCount,
				offsetX,
				offsetY));
        }

		Layout layout = new Layout();
		layout.setLocalFrame(localFrame);
		layout.setRemoteFrames(remoteFrames.toArray(new LayoutFrame[0]));

		return layout;
    }

    /**
     * Indexes, in array order, of frames whose y equals the largest y. The first pass counts
     * matches to size the result and the second fills it.
     */
    private int[] getBottomRowIndexes(LayoutFrame[] frames)
    {
        int y = getYMax(frames);
        int length = 0;
        for (int n = 0; n < ArrayHelper.length(frames); n++)
        {
            if (frames[n].getY() == y)
            {
                length++;
            }
        }
        int index = 0;
        int[] indexes = new int[length];
        for (int i = 0; i < ArrayHelper.length(frames); i++)
        {
            if (frames[i].getY() == y)
            {
                indexes[index++] = i;
            }
        }
        return indexes;
    }

    /**
     * Same two-pass pattern for frames whose x equals the middle x chosen by getXMid.
     */
    private int[] getCenterColumnIndexes(LayoutFrame[] frames)
    {
        int x = getXMid(frames);
        int length = 0;
        for (int n = 0; n < ArrayHelper.length(frames); n++)
        {
            if (frames[n].getX() == x)
            {
                length++;
            }
        }
        int index = 0;
        int[] indexes = new int[length];
        for (int i = 0; i < ArrayHelper.length(frames); i++)
        {
            if (frames[i].getX() == x)
            {
                indexes[index++] = i;
            }
        }
        return indexes;
    }

    /**
     * Same two-pass pattern for frames whose y equals the middle y chosen by getYMid.
     */
    private int[] getCenterRowIndexes(LayoutFrame[] frames)
    {
        int y = getYMid(frames);
        int length = 0;
        for (int n = 0; n < ArrayHelper.length(frames); n++)
        {
            if (frames[n].getY() == y)
            {
                length++;
            }
        }
        int index = 0;
        int[] indexes = new int[length];
        for (int i = 0; i < ArrayHelper.length(frames); i++)
        {
            if (frames[i].getY() == y)
            {
                indexes[index++] = i;
            }
        }
        return indexes;
    }

    /**
     * The local control floats over a full-size grid of remote frames; its float frame is sized as
     * a strip of one.
     */
    private Layout getFloatLocalLayout(
        int layoutWidth,
        int layoutHeight,
        int remoteCount)
    {
		Layout layout = new Layout();
		layout.setLocalFrame(calculateFloatFrame(layoutWidth, layoutHeight));
		layout.setRemoteFrames(calculateInlineFrames(layoutWidth, layoutHeight, remoteCount, 0, 0));
		return layout;
    }

    /**
     * The local control fills the layout and the remotes float over it as one strip.
     */
    private Layout getFloatRemoteLayout(
        int layoutWidth,
        int layoutHeight,
        int remoteCount)
    {
		Layout layout = new Layout();
		layout.setLocalFrame(calculateFillFrame(layoutWidth, layoutHeight));
		layout.setRemoteFrames(calculateFloatFrames(layoutWidth, layoutHeight, remoteCount));
		return layout;
    }

    /**
     * Lays out one grid of remoteCount + 1 cells, gives the local control the cell chosen by
     * alignment and hands the rest, in grid order, to the remotes.
     */
    private Layout getInlineLayout(
        int layoutWidth,
        int layoutHeight,
        int remoteCount)
    {
        LayoutFrame[] frames = calculateInlineFrames(
            layoutWidth,
            layoutHeight,
            (remoteCount + 1),
            0,
            0);

        // Stays 0, the first cell, when the alignment matches none of the cases below, null
        // included.
        int floatIndex = 0;

        LayoutAlignment alignment = super.getAlignment();
		if (alignment == null ? alignment == LayoutAlignment.TopLeft : alignment.equals(LayoutAlignment.TopLeft))
        {
            floatIndex = 0;
        }
        else
        {
            alignment = super.getAlignment();
			if (alignment == null ? alignment == LayoutAlignment.Top : alignment.equals(LayoutAlignment.Top))
            {
                // Top takes the middle of the top row. Example: top-row indexes [0, 1, 2] give
                // index 1; two cells [0, 1] also give 1.
                int[] indexes = getTopRowIndexes(frames);
                floatIndex = indexes[divideByTwo(ArrayHelper.length(indexes))];
            }
            else
            {
                alignment = super.getAlignment();
				if (alignment == null ? alignment == LayoutAlignment.TopRight : alignment.equals(LayoutAlignment.TopRight))
                {
					LayoutDirection direction = super.getDirection();
					if (direction == null ? direction == LayoutDirection.Horizontal : direction.equals(LayoutDirection.Horizontal))
                    {
                        // TopRight with horizontal fill takes the last cell of the top row; with
                        // vertical fill, the first frame of the rightmost column.
                        int[] indexes = getTopRowIndexes(frames);
                        floatIndex = indexes[ArrayHelper.length(indexes) - 1];
                    }
                    else
                    {
                        floatIndex = getRightColumnIndexes(frames)[0];
                    }
                }
                else
                {
                    alignment = super.getAlignment();
					if (alignment == null ? alignment == LayoutAlignment.Left : alignment.equals(LayoutAlignment.Left))
                    {
                        // Left takes the middle of the leftmost column, rounding towards the later
                        // entry for even counts.
                        int[] indexes = getLeftColumnIndexes(frames);
                        floatIndex = indexes[divideByTwo(ArrayHelper.length(indexes))];
                    }
                    else
                    {
						alignment = super.getAlignment();
						if (alignment == null ? alignment == LayoutAlignment.Center : alignment.equals(LayoutAlignment.Center))
                        {
							LayoutDirection direction = super.getDirection();
							if (direction == null ? direction == LayoutDirection.Horizontal : direction.equals(LayoutDirection.Horizontal))
                            {
                                // Center takes the middle entry of the middle row when filling
                                // horizontally, or of the middle column otherwise.
                                int[] indexes = getCenterRowIndexes(frames);
								floatIndex = indexes[divideByTwo(ArrayHelper.length(indexes))];
                            }
                            else
                            {
                                int[] indexes = getCenterColumnIndexes(frames);
								floatIndex = indexes[divideByTwo(ArrayHelper.length(indexes))];
                            }
                        }
                        else
                        {
                            alignment = super.getAlignment();
							if (alignment == null ? alignment == LayoutAlignment.Right : alignment.equals(LayoutAlignment.Right))
                            {
                                int[] indexes = getRightColumnIndexes(frames);
								floatIndex = indexes[divideByTwo(ArrayHelper.length(indexes))];
                            }
                            else
                            {
                                alignment = super.getAlignment();
								if (alignment == null ? alignment == LayoutAlignment.BottomLeft : alignment.equals(LayoutAlignment.BottomLeft))
                                {
									LayoutDirection direction = super.getDirection();
									if (direction == null ? direction == LayoutDirection.Horizontal : direction.equals(LayoutDirection.Horizontal))
                                    {
                                        // BottomLeft takes the first cell of the bottom row when
                                        // filling horizontally, or the last of the leftmost column
                                        // otherwise.
                                        int[] indexes = getBottomRowIndexes(frames);
                                        floatIndex = indexes[0];
                                    }
                                    else
                                    {
                                        int[] indexes = getLeftColumnIndexes(frames);
                                        floatIndex = indexes[ArrayHelper.length(indexes) - 1];
                                    }
                                }
                                else
                                {
                                    alignment = super.getAlignment();
									if (alignment == null ? alignment == LayoutAlignment.Bottom : alignment.equals(LayoutAlignment.Bottom))
                                    {
                                        int[] indexes = getBottomRowIndexes(frames);
										floatIndex = indexes[divideByTwo(ArrayHelper.length(indexes))];
                                    }
                                    else
                                    {
                                        alignment = super.getAlignment();
										if (alignment == null ? alignment == LayoutAlignment.BottomRight : alignment.equals(LayoutAlignment.BottomRight))
                                        {
											// BottomRight takes the last frame in grid order.
											floatIndex = (ArrayHelper.length(frames) - 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Layout layout = new Layout();
        layout.setLocalFrame(frames[floatIndex]);
		// Example: four frames with floatIndex 1 leave the remotes [f0, f2, f3].
		layout.setRemoteFrames(spliceLayoutFrame(frames, (int)floatIndex));

        return layout;
    }

	/**
	 * Gets the layout for the specified layout dimensions and remote video count using the layout manager's current preset.
	 * @param layoutWidth The layout width.
	 * @param layoutHeight The layout height.
	 * @param remoteCount The remote video count.
	 * @return The layout.
	 */
	public Layout getLayout(
		int layoutWidth,
		int layoutHeight,
		int remoteCount)
	{
		// Negative sizes are clamped to 0 before any geometry runs.
		if (layoutWidth < 0) {
			layoutWidth = 0;
		}
		if (layoutHeight < 0) {
			layoutHeight = 0;
		}

        Layout layout = new Layout();

		// With no remotes the local control fills the layout, whatever the mode.
		if (remoteCount == 0)
        {
            layout = getSingleLayout(layoutWidth, layoutHeight);
        }
        else
        {
            // Any mode other than FloatLocal, FloatRemote and Block, null included, falls through
            // to the inline grid.
            LayoutMode mode = super.getMode();
            if (mode == null ? mode == LayoutMode.FloatLocal : mode.equals(LayoutMode.FloatLocal))
            {
                layout = getFloatLocalLayout(layoutWidth, layoutHeight, remoteCount);
            }
            else
            {
                mode = super.getMode();
                if (mode == null ? mode == LayoutMode.FloatRemote : mode.equals(LayoutMode.FloatRemote))
                {
                    layout = getFloatRemoteLayout(layoutWidth, layoutHeight, remoteCount);
                }
                else
                {
                    mode = super.getMode();
					if (mode == null ? mode == LayoutMode.Block : mode.equals(LayoutMode.Block))
                    {
                        layout = getBlockLayout(layoutWidth, layoutHeight, remoteCount);
                    }
                    else
                    {
                        layout = getInlineLayout(layoutWidth, layoutHeight, remoteCount);
                    }
                }
            }
        }

        // The builders work from a top-left origin; transformFrame mirrors each frame in place to
        // the configured origin.
        transformFrame(
			layout.getLocalFrame(),
            getLayoutOrigin(),
			layoutWidth,
			layoutHeight);

        LayoutFrame[] remoteFrames = layout.getRemoteFrames();
		for (LayoutFrame remoteFrame : remoteFrames) {
			transformFrame(
				remoteFrame,
                getLayoutOrigin(),
				layoutWidth,
				layoutHeight);
		}

		// The handler receives the same Layout object that is returned, already transformed. If it
		// throws, the exception goes first to the unhandled-exception chain and is logged only
		// when that chain does not mark it handled; the layout is returned either way.
		ConsumerChain<LayoutArgs> onFrameCallback = this.getOnLayout();
		if (onFrameCallback != null)
		{
			try
			{
				LayoutArgs args = new LayoutArgs();
				args.setLayout(layout);
				args.setLayoutWidth(layoutWidth);
				args.setLayoutHeight(layoutHeight);
				args.setRemoteCount(remoteCount);
				args.setLayoutManager(this);
				onFrameCallback.invoke(args);
			}
			catch (Exception ex)
			{
				if (!raiseUnhandledException(ex))
				{
					ExceptionLogger.log(ex, "BaseLayoutManager -> OnLayout");
				}
			}
		}

        return layout;
    }

    /**
     * Gets the layout origin.
     * @return The layout origin.
     */
    public LayoutOrigin getLayoutOrigin() {
        return _layoutOrigin;
    }

    /**
     * Indexes, in array order, of frames in the leftmost column, found by comparing each x with
     * getXMin.
     */
    private int[] getLeftColumnIndexes(LayoutFrame[] frames)
    {
        int x = getXMin(frames);
        int length = 0;
        for (int n = 0; n < ArrayHelper.length(frames); n++)
        {
            if (frames[n].getX() == x)
            {
                length++;
            }
        }
        int index = 0;
        int[] indexes = new int[length];
        for (int i = 0; i < ArrayHelper.length(frames); i++)
        {
            if (frames[i].getX() == x)
            {
                indexes[index++] = i;
            }
        }
        return indexes;
    }

    /**
     * Gets the local video control.
     * @return The local video control or null if there is none.
     */
    public Object getLocalVideoControl() {
        return _localVideoControl;
    }

    /**
     * Index 0 holds the control added last, so this is the peer's newest; null when the peer has
     * no entry.
     */
    private Object getNewestRemoteVideoControl(String peerId)
    {
		Object[] videoControls = this.getRemoteVideoControlsInternal(peerId);
        if (videoControls == null)
		{
            return null;
        }
        else
		{
            return videoControls[0];
        }
    }

    /**
     * The last index holds the control added first.
     */
    private Object getOldestRemoteVideoControl(String peerId)
    {
		Object[] videoControls = this.getRemoteVideoControlsInternal(peerId);
        if (videoControls == null)
		{
            return null;
        }
        else
		{
            return videoControls[ArrayHelper.length(videoControls) - 1];
        }
    }

	/**
	 * Gets the event handler that is called when a layout is about to be performed.
	 * @return The event handler that is called when a layout is about to be performed.
	 */
	public ConsumerChain<LayoutArgs> getOnLayout()
	{
		return _onLayout;
	}

	/**
	 * Gets the event handler that is called when a layout has completed.
	 * @return The event handler that is called when a layout has completed.
	 */
	public ConsumerChain<LayoutCompleteArgs> getOnLayoutComplete()
	{
		return _onLayoutComplete;
	}

    /**
     * Gets the peer IDs in this layout manager.
     * @return The peer IDs.
     */
    public String[] getPeerIds()
    {
        // Keys are copied under the lock, so the returned array is a snapshot that later adds and
        // removes do not change; its order follows the map's key iteration, not the order of
        // adding.
        ArrayList<String> peerIds = new ArrayList<String>();
        synchronized (_remoteVideoControlsLock)
        {
			for (String peerId : HashMapUtil.keySet(_remoteVideoControlsTable)) {
				peerIds.add(peerId);
			}
        }

        return peerIds.toArray(new String[0]);
    }

    /**
     * Gets a remote video control.
     * @param peerId The remote peer ID.
     * @return The remote video control.
     */
    public Object getRemoteVideoControl(String peerId) throws Exception
    {
        // Unlike the add and remove methods, a null peer ID throws here instead of logging and
        // returning; an unknown peer gives null.
        if (peerId == null)
        {
            throw new Exception("Could not get remote video control. The peer ID cannot be null.");
        }

        return getNewestRemoteVideoControl(peerId);
    }

    /**
     * Gets all remote video controls in this layout manager.
     * @return The remote video controls.
     */
    public Object[] getRemoteVideoControls() throws Exception
    {
        // Uses a snapshot of the peer IDs, so each entry is the newest control of a peer known at
        // that moment.
        return getRemoteVideoControls(getPeerIds());
    }

    /**
     * Gets the remote video controls associated with the specified peer ID's.
     * @param peerIds The ID's of the peers to get the video controls for.
     * @return The remote video controls.
     */
    public Object[] getRemoteVideoControls(String[] peerIds) throws Exception
    {
        if (peerIds == null)
        {
            throw new Exception("Could not get remote video controls. The peer IDs cannot be null.");
        }

        ArrayList<Object> videoControls = new ArrayList<Object>();
        // The lock is held across all lookups so the result reflects one state of the table; the
        // nested lock in getRemoteVideoControlsInternal is the same monitor. A null element in
        // peerIds throws from getRemoteVideoControl and ends the whole call.
        synchronized (_remoteVideoControlsLock)
        {
			for (String peerId : peerIds) {
				videoControls.add(getRemoteVideoControl(peerId));
			}
        }

        return videoControls.toArray(new Object[0]);
    }
    /**
     * Returns the peer's stored array, or null when the peer has no entry. The null check throws a
     * checked Exception that sneakyThrow rethrows unchanged, so callers see it although the method
     * declares no throws clause.
     */
    private Object[] getRemoteVideoControlsInternal(String peerId)
	{
		try
		{
			if (peerId == null)
			{
				throw new Exception("The peer ID cannot be null.");
			}

			Object[] videoControls;
			synchronized (_remoteVideoControlsLock)
			{
				Holder<Object[]> peerVideoControls = new Holder<Object[]>(null);
	            // getInto reports whether the key exists and writes the value into the holder; a
	            // missing peer is forced to null whatever the holder contains.
	            boolean peerExists = HashMapUtil.getInto(_remoteVideoControlsTable, peerId, peerVideoControls);
				videoControls = peerVideoControls.getValue();
				if (!peerExists)
				{
					videoControls = null;
				}
			}
			return videoControls;
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}

    /**
     * Indexes, in array order, of frames in the rightmost column, found by comparing each x with
     * getXMax.
     */
    private int[] getRightColumnIndexes(LayoutFrame[] frames)
    {
        int x = getXMax(frames);
        int length = 0;
        for (int n = 0; n < ArrayHelper.length(frames); n++)
        {
            if (frames[n].getX() == x)
            {
                length++;
            }
        }
        int index = 0;
        int[] indexes = new int[length];
        for (int i = 0; i < ArrayHelper.length(frames); i++)
        {
            if (frames[i].getX() == x)
            {
                indexes[index++] = i;
            }
        }
        return indexes;
    }

    /**
     * Used when there are no remotes: the local frame covers the whole layout and only that frame
     * is set.
     */
    private static Layout getSingleLayout(
        int layoutWidth,
        int layoutHeight)
    {
        Layout layout = new Layout();
        layout.setLocalFrame(new LayoutFrame(0, 0, layoutWidth, layoutHeight));
        return layout;
    }

    /**
     * Indexes, in array order, of frames in the top row, found by comparing each y with getYMin.
     */
    private int[] getTopRowIndexes(LayoutFrame[] frames)
    {
        int y = getYMin(frames);
        int length = 0;
        for (int n = 0; n < ArrayHelper.length(frames); n++)
        {
            if (frames[n].getY() == y)
            {
                length++;
            }
        }
        int index = 0;
        int[] indexes = new int[length];
        for (int i = 0; i < ArrayHelper.length(frames); i++)
        {
            if (frames[i].getY() == y)
            {
                indexes[index++] = i;
            }
        }
        return indexes;
    }

    /**
     * Largest x, scanning from the first frame onward.
     */
    private static int getXMax(LayoutFrame[] frames)
    {
        if (ArrayHelper.length(frames) == 0)
        {
            return frames[0].getX();
        }
        int max = frames[0].getX();
        for (int n = 1; n < ArrayHelper.length(frames); n++)
        {
			LayoutFrame rect = frames[n];
            if (rect.getX() > max)
            {
                max = rect.getX();
            }
        }
        return max;
    }

    /**
     * Returns an x that actually occurs: the frame x nearest the midpoint of the smallest and
     * largest x, the earliest frame winning ties. Example: xs 0, 400 and 800 give midpoint 400 and
     * return 400; xs 0 and 400 give midpoint 200, equally far from both, so 0 is kept.
     */
    private static int getXMid(LayoutFrame[] frames)
    {
        int min = getXMin(frames);
        int max = getXMax(frames);
        // All frames share one x, so that x is the middle column.
        if (min == max)
        {
            return min;
        }

        int mid = divideByTwo(min + max);
        int match = frames[0].getX();
        int matchDiff = MathUtil.abs(mid - match);
        for (int n = 1; n < ArrayHelper.length(frames); n++)
        {
            LayoutFrame rect = frames[n];
            int diff = MathUtil.abs(mid - rect.getX());
            if (diff < matchDiff)
            {
                match = rect.getX();
                matchDiff = diff;
            }
        }

        return match;
    }

    /**
     * Smallest x, scanning from the first frame onward.
     */
    private static int getXMin(LayoutFrame[] frames)
    {
        if (ArrayHelper.length(frames) == 0)
        {
            return frames[0].getX();
        }
        int min = frames[0].getX();
        for (int n = 1; n < ArrayHelper.length(frames); n++)
        {
			LayoutFrame rect = frames[n];
            if (rect.getX() < min)
            {
                min = rect.getX();
            }
        }
        return min;
    }

    /**
     * Largest y, scanning from the first frame onward.
     */
    private static int getYMax(LayoutFrame[] frames)
    {
        if (ArrayHelper.length(frames) == 0)
        {
            return frames[0].getY();
        }
        int max = frames[0].getY();
        for (int n = 1; n < ArrayHelper.length(frames); n++)
        {
			LayoutFrame rect = frames[n];
            if (rect.getY() > max)
            {
                max = rect.getY();
            }
        }
        return max;
    }

    /**
     * Same nearest-to-midpoint rule as getXMid, applied to y.
     */
    private static int getYMid(LayoutFrame[] frames)
    {
        int min = getYMin(frames);
        int max = getYMax(frames);
        if (min == max)
        {
            return min;
        }

        int mid = divideByTwo(min + max);
        int match = frames[0].getY();
        int matchDiff = MathUtil.abs(mid - match);
        for (int n = 1; n < ArrayHelper.length(frames); n++)
        {
            LayoutFrame rect = frames[n];
            int diff = MathUtil.abs(mid - rect.getY());
            if (diff < matchDiff)
            {
                match = rect.getY();
                matchDiff = diff;
            }
        }

        return match;
    }

    /**
     * Smallest y, scanning from the first frame onward.
     */
    private static int getYMin(LayoutFrame[] frames)
    {
        if (ArrayHelper.length(frames) == 0)
        {
            return frames[0].getY();
        }
        int min = frames[0].getY();
		for (int n = 1; n < ArrayHelper.length(frames); n++)
        {
			LayoutFrame rect = frames[n];
            if (rect.getY() < min)
            {
                min = rect.getY();
            }
        }
        return min;
    }

    /**
     * Concatenates the two arrays, frames1 first; the frame objects are shared, not copied.
     */
    private static LayoutFrame[] mergeLayoutFrames(
        LayoutFrame[] frames1,
        LayoutFrame[] frames2)
    {
        int length1 = ArrayHelper.length(frames1);
        int length2 = ArrayHelper.length(frames2);
        LayoutFrame[] frames = new LayoutFrame[length1 + length2];
		for (int n = 0; n < length1; n++)
        {
            frames[n] = frames1[n];
        }
        for (int n = 0; n < length2; n++)
        {
            frames[n + length1] = frames2[n];
        }
        return frames;
    }

	/**
	 * Returns true only when a registered handler set the handled flag. A handler that throws is
	 * logged, and any flag it set before throwing is still read.
	 */
	private boolean raiseUnhandledException(Exception ex)
	{
		ConsumerChain<UnhandledExceptionArgs> onUnhandledException = _onUnhandledException;
		if (onUnhandledException != null)
		{
			UnhandledExceptionArgs args = new UnhandledExceptionArgs();
			args.setException(ex);

			try
			{
				onUnhandledException.invoke(args);
			}
			catch (Exception ex2)
			{
				ExceptionLogger.log(ex2, "BaseLayoutManager -> OnUnhandledException");
			}
			return args.getHandled();
		}
		return false;
	}

	/**
	 * Removes an event handler to be called when an unhandled exception occurs.
	 * @param handler The unhandled exception handler.
	 */
	public void removeOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> handler)
    {
		// Counterpart of addOnUnhandledException; pass the same handler object that was added.
		_onUnhandledException = MergeUtils.split(_onUnhandledException, handler);
    }

	/**
     * Removes a remote video control from the layout manager.
     * @param peerId The remote peer ID.
     * @return Indicates whether the remote video control has been removed successfully.
     */
	public boolean removeRemoteVideoControl(String peerId)
	{
		// Only a null peer ID returns false; a peer with no controls is skipped and the method
		// still returns true.
		if (peerId == null)
		{
			LogDispatcher.warn("Could not remove remote video control. The peer ID cannot be null.");
			return false;
		}

       // Removes the peer's oldest control, the one added first, while the batch path in
       // removeRemoteVideoControls pairs each peer with its newest. The control is looked up
       // before the UI callback, so the callback removes exactly this object.
       Object videoControl = getOldestRemoteVideoControl(peerId);
       if (videoControl != null)
       {
           try
           {
               final BaseLayoutManager layoutManager = this;
               this.runOnUIThread(
                   new BiCallback<Object, Object>()
                   {
                       @Override
                       public void invoke(
                           Object peerId,
                           Object videoControl)
                       {
                           try
                           {
                               // Exceptions from the removal inside the callback are caught and
                               // dropped; only a failure thrown by runOnUIThread itself is logged
                               // below.
                               layoutManager.removeRemoteVideoControlUI(peerId, videoControl);
                           }
                           catch (Exception ex)
                           {
                           }
                       }
                   },
                   peerId,
                   videoControl);
           }
           catch (Exception ex)
           {
               LogDispatcher.error("Could not remove remote video control.", ex);
           }
       }

		return true;
	}

    /**
     * Removes all remote video controls from the container.
     */
    public void removeRemoteVideoControls()
    {
        // Takes a snapshot of the peer IDs now; a peer added after this call is not removed.
        removeRemoteVideoControls(getPeerIds());
    }

    /**
     * Removes remote video controls from the container.
     * @param peerIds The remote peer IDs.
     * @return Indicates whether the remote video controls have been removed successfully.
     */
    public boolean removeRemoteVideoControls(String[] peerIds)
    {
        // Returns false only for a null array; any later failure is logged and true is still
        // returned.
        if (peerIds == null)
		{
			LogDispatcher.warn("Could not remove remote video controls. The peer IDs cannot be null.");
			return false;
		}

		try
		{
			final BaseLayoutManager layoutManager = this;
			// The argument getRemoteVideoControls(peerIds) is evaluated before runOnUIThread is
			// called, pairing each peer with its newest control at that moment; a null element
			// makes it throw, which is logged below and nothing is queued.
			this.runOnUIThread(
				new BiCallback<Object, Object>()
                {
					@Override
					public void invoke(
                        Object peerIds,
                        Object videoControls)
                    {
                        try
						{
                            layoutManager.removeRemoteVideoControlsUI(peerIds, videoControls);
						}
						catch (Exception ex)
						{
						}
					}
				},
				peerIds,
                getRemoteVideoControls(peerIds));
		}
		catch (Exception ex)
		{
			LogDispatcher.error("Could not remove remote video controls.", ex);
		}

		return true;
    }
    /**
     * Batch counterpart of removeRemoteVideoControlUI: every removal skips its own layout while
     * _inBatch is set, and one doLayout runs at the end, all under the lock.
     */
    private void removeRemoteVideoControlsUI(
        Object peerIdsObject,
        Object videoControlsObject)
    {
        // Both arrays come from removeRemoteVideoControls and have the same length, one control
        // per peer.
        String[] peerIds = (String[])peerIdsObject;
        
		Object[] videoControls = (Object[])videoControlsObject;

        synchronized (_remoteVideoControlsLock)
        {
            _inBatch = true;

            try
            {
                for (int n = 0; n < ArrayHelper.length(peerIds); n++)
                {
                    removeRemoteVideoControlUI(peerIds[n], videoControls[n]);
                }
            }
            finally
            {
                _inBatch = false;
            }

            doLayout();
        }
    }

    /**
     * Rebuilds the peer's list without the given control; ArrayList.remove drops only the first
     * equal element, so one call removes one control.
     */
    private void removeRemoteVideoControlUI(
        Object peerIdObject,
        Object videoControlObject)
    {
        String peerId = (String)peerIdObject;
        Object videoControl = videoControlObject;
        
        synchronized (_remoteVideoControlsLock)
        {
            ArrayList<Object> videoControls = new ArrayList<Object>();

            Object[] peerVideoControls = this.getRemoteVideoControlsInternal(peerId);
            if (peerVideoControls != null)
            {
                ListHelper.addAll(videoControls, peerVideoControls);
            }

            // removeFromContainer runs even when the control was not in the peer's list.
            videoControls.remove(videoControl);
            removeFromContainer(videoControl);

            // A peer whose last control is gone loses its entry, so getPeerIds no longer lists it;
            // otherwise the shorter array keeps newest-first order.
            if (ListHelper.size(videoControls) == 0)
            {
                HashMapUtil.remove(_remoteVideoControlsTable, peerId);
            }
            else
            {
                HashMapUtil.asMap(_remoteVideoControlsTable).put(peerId, videoControls.toArray(new Object[0]));
            }

            if (!_inBatch)
            {
                doLayout();
            }
        }
    }

    /**
     * Resets this layout manager.
     */
    public void reset()
    {
        // Remotes go first, then the local control; unsetLocalVideoControl logs a warning and
        // returns false when no local control is set.
        removeRemoteVideoControls();
        unsetLocalVideoControl();
    }

    /**
     * Sets the layout origin.
     * @param value The layout origin value.
     */
	protected void setLayoutOrigin(LayoutOrigin value) {
        _layoutOrigin = value;
    }

	/**
	 * Sets the local video control.
	 * @param videoControl The local video control.
	 * @return Indicates whether the local video control has been set successfully.
	 */
	public boolean setLocalVideoControl(Object videoControl)
	{
        // Refuses a second local control, so unsetLocalVideoControl must run before a new one can
        // be set. The check reads the field that only the UI callback writes.
        if (videoControl == null)
        {
            LogDispatcher.warn("Could not set local video control. The local video control cannot be null.");
			return false;
        }
        if (this.getLocalVideoControl() != null)
        {
            LogDispatcher.warn("Could not set local video control. A local video control already exists.");
			return false;
        }

		if (videoControl != null)
		{
			try
			{
				final BaseLayoutManager layoutManager = this;
				// BiCallback carries two arguments; only the first, the control, matters here and
				// the second is null.
				this.runOnUIThread(
					new BiCallback<Object, Object>()
                    {
						@Override
						public void invoke(
                            Object videoControl,
                            Object videoControl2)
                        {
                            try
							{
                                layoutManager.setLocalVideoControlUI(videoControl, videoControl2);
							}
							catch (Exception ex)
							{
							}
						}
					},
					videoControl,
					null);
			}
			catch (Exception ex)
			{
				LogDispatcher.error("Could not set local video control.", ex);
			}
		}

		return true;
	}
    /**
     * Records the control before adding it to the container and laying out, so applyLayout can
     * reach it through getLocalVideoControl.
     */
    private void setLocalVideoControlUI(
        Object videoControl,
        Object videoControl2)
    {
        _localVideoControl = videoControl;
        addToContainer(videoControl);
        doLayout();
    }

    /**
     * Sets an event handler to be called when a layout is about to be performed.
     * @param handler The event handler that is called when a layout is about to be performed.
     */
    public void setOnLayout(ConsumerChain<LayoutArgs> handler)
	{
		// Replaces any earlier handler instead of chaining; null turns the callback off.
		_onLayout = handler;
	}

	/**
	 * Sets an event handler to be called when a layout has completed.
	 * @param handler The event handler that is called when a layout has completed.
	 */
	public void setOnLayoutComplete(ConsumerChain<LayoutCompleteArgs> handler)
    {
		// Replaces any earlier handler instead of chaining; null turns the callback off.
		_onLayoutComplete = handler;
	}

	/**
	 * Copy of the array without the element at index. Example: four frames and index 1 give
	 * take(0, 1) = [f0] plus take(2, 2) = [f2, f3].
	 */
	private static LayoutFrame[] spliceLayoutFrame(
        LayoutFrame[] array,
        int index)
    {
        return mergeLayoutFrames(
            takeLayoutFrames(array, 0, index),
            takeLayoutFrames(array, index + 1, (ArrayHelper.length(array) - index - 1)));
    }

    /**
     * Copies length elements starting at offset; a length of 0 gives an empty array.
     */
    private static LayoutFrame[] takeLayoutFrames(
        LayoutFrame[] array,
        int offset,
        int length)
    {
        LayoutFrame[] outputArray = new LayoutFrame[length];
        for (int n = 0; n < ArrayHelper.length(outputArray); n++)
        {
            outputArray[n] = array[offset + n];
        }
        return outputArray;
    }

    /**
     * Mirrors a top-left frame in place to the given origin: x is reflected across the width for
     * right origins, y across the height for bottom origins. Example: width 800 and a frame at x 0
     * that is 200 wide give x = 800 - 0 - 200 = 600 for TopRight. TopLeft and null leave the frame
     * as it is.
     */
    private static void transformFrame(
        LayoutFrame frame,
        LayoutOrigin origin,
        int layoutWidth,
        int layoutHeight)
    {
        boolean transformX = false;
        boolean transformY = false;

        if (origin == LayoutOrigin.TopRight)
        {
            transformX = true;
        }
        else if (origin == LayoutOrigin.BottomRight)
        {
            transformX = true;
            transformY = true;
        }
        else if (origin == LayoutOrigin.BottomLeft)
        {
            transformY = true;
        }

        if (transformX)
        {
            frame.setX((layoutWidth - frame.getX() - frame.getWidth()));
        }

        if (transformY)
        {
            frame.setY((layoutHeight - frame.getY() - frame.getHeight()));
        }
    }

	/**
	 * Unsets the local video control.
	 * @return Indicates whether the local video control has been unset successfully.
	 */
	public boolean unsetLocalVideoControl()
	{
        Object localVideoControl = this.getLocalVideoControl();

        // A missing local control returns false with a warning; otherwise true is returned whether
        // or not the UI callback succeeds.
        if (localVideoControl == null)
        {
            LogDispatcher.warn("Could not unset local video control. A local video control does not exist.");
			return false;
        }

        try
        {
            final BaseLayoutManager layoutManager = this;
            this.runOnUIThread(
                new BiCallback<Object, Object>()
                {
                    @Override
                    public void invoke(
                        Object videoControl,
                        Object videoControl2)
                    {
                        try
                        {
                            // Exceptions from the unset inside the callback are caught and
                            // dropped; only a failure thrown by runOnUIThread itself is logged
                            // below.
                            layoutManager.unsetLocalVideoControlUI(videoControl, videoControl2);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                },
                localVideoControl,
                null);
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not unset local video control.", ex);
        }

		return true;
	}
    /**
     * Clears the field before removal, so the layout that doLayout runs no longer sees the control
     * as local.
     */
    private void unsetLocalVideoControlUI(
        Object videoControl,
        Object videoControl2)
    {
        _localVideoControl = null;
        removeFromContainer(videoControl);
        doLayout();
    }

	/**
	 * Adds a video control to the container (performed in UI thread).
	 * @param videoControl The video control.
	 */
	public abstract void addToContainer(Object videoControl);

	/**
	 * Applies a layout to the video controls (performed in UI thread).
	 */
	public abstract void applyLayout();

	/**
	 * Removes a video control from the container (performed in UI thread).
	 * @param videoControl The video control.
	 */
	public abstract void removeFromContainer(Object videoControl);

	/**
     * Runs a delegate on the UI thread.
     */
    public abstract void runOnUIThread(BiCallback<Object, Object> action, Object arg1, Object arg2);

    // Rethrows any throwable, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to the type parameter is unchecked and erased at run time, so the original
        // throwable is thrown as it is; the RuntimeException return type only lets callers write
        // throw sneakyThrow(ex).
        throw (T) thrown;
    }

}
