package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Controller for a {@link FloorSelector}, a view which represents floors in the map as radio buttons.
 *
 */
public class FloorSelectorController
{

	/**
	 * This interface defines a listener that is notified when the floor selector
	 * is used to toggle between levels/floors.
	 * 
	 * @hide
	 */
	public interface FloorSelectorListener
	{

    	/**
    	 * Notifies the listener that a new floor has been selected. The new floor
    	 * number is returned as an argument. If the new floor number is the same
    	 * as the previously set floor number, the listener will not be notified
    	 * of a switch.
    	 * 
    	 * @param newFloor the number of the newly selected floor
    	 */
		void onFloorSelected(final int newFloor);

	}

	private final FloorSelector floorSelector;
    protected int height;
    private final MapView mapView;
    private FloorSelectorListener listener;
    private final Context context;
    private int maximumHeight;
    private final ScrollView scrollView;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    private FloorSelectorButtonsFactory buttonsFactory;
    private List<LevelInfo> levels;
    


	/**
	 * Builds the scroll view that holds the selector. The view stays hidden until
	 * recalculateSelfPosition runs with a positive top margin.
	 */
	FloorSelectorController(final MapView map)
    {
    	this.mapView = map;
    	context = mapView.getContext();

        scrollView = new ScrollView(context)
        {
        	@Override
        	public boolean onTouchEvent(final MotionEvent ev)
        	{
        		boolean retvalue = false;
				try
				{
					retvalue = super.onTouchEvent(ev);
				} catch (IllegalArgumentException ex)
				{
					// swallowed so that a faulty touch event does not crash the view
					ex.printStackTrace();
				}
				return retvalue;
        	}

        	@Override
        	public boolean onInterceptTouchEvent(final MotionEvent ev)
        	{
        		boolean retvalue = false;
				try
				{
					retvalue = super.onInterceptTouchEvent(ev);
				} catch (IllegalArgumentException ex)
				{
					// swallowed so that a faulty touch event does not crash the view
					ex.printStackTrace();
				}
				return retvalue;
        	}
        };
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        final android.view.ViewGroup.LayoutParams params = 
        		new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(params);

        floorSelector = new FloorSelector(context);
        floorSelector.setVisibility(View.INVISIBLE);
        scrollView.addView(floorSelector,params);
        floorSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
			public void onCheckedChanged(final RadioGroup group, final int checkedId)
			{
					// Debounces selection. Any pending request is dropped first, so after quick
					// taps only the last check within 500 ms reaches the handler.
					handler.removeMessages(GO_TO_FLOOR_MESSAGE_CODE);
					final Message message = handler.obtainMessage(GO_TO_FLOOR_MESSAGE_CODE, checkedId, 0);
					handler.sendMessageDelayed(message, 500);
			}
		});
        floorSelector.setOnSizeChangedListener(new FloorSelector.OnSizeChangedListener() {
			
			public void onSizeChanged(final int w, final int h) {
				height = h;
				// Posted instead of called directly, so the layout params change runs after the
				// size-change callback has returned.
				scrollView.post(new Runnable() {
					
					public void run() {
						recalculateSelfPosition();
					}
				});
			}
		});
        
        buttonsFactory = new FloorSelectorButtonsFactory(context);
    }

	/**
	 * Sets the new factory for floor buttons. Input parameter should not be <code>null</code>.
	 * 
	 * @param buttonsFactory
	 *            new factory for floor selector buttons
	 */
	public void setFloorSelectorButtonsFactory(final FloorSelectorButtonsFactory buttonsFactory)
	{
		this.buttonsFactory = buttonsFactory;
	}

	/**
	 * Sets a listener for the {@link FloorSelector} created by this controller.
	 * This way we can listen to level/floor changes.
	 * 
	 * @param listener the new listener that listens to floor changes
	 */
    public void setListener(final FloorSelectorListener listener)
    {
    	this.listener = listener;
    }


    public void setMargins(final int left, final int top, final int right, final int bottom)
    {
    	leftMargin = left;
    	rightMargin = right;
    	topMargin = top;
    	bottomMargin = bottom;
    	recalculateSelfPosition();
    }

    ScrollView getView()
    {
        return scrollView;
    }

    public void setMaximumHeight(final int maximumHeight)
    {
        this.maximumHeight = maximumHeight;
    }

	void setCurrentLevel(final int mapCurrentLevel)
	{
		// Only numbers from 1 to the level count are checked; other values leave the selection as
		// it is. setLevelInfos must have been called first.
		if(mapCurrentLevel > 0 && mapCurrentLevel < levels.size()+1)
			floorSelector.check(mapCurrentLevel);
	}
	
	void setLevelInfos(final List<LevelInfo> levelInfos) 
	{
		// Copied before reversing, so the caller's list keeps its order.
		levels = new ArrayList<LevelInfo>(levelInfos);
	    // floors are presented in descending order
	    Collections.reverse(levels);
		final int currentNumberOfLevels = floorSelector.getChildCount();
		final int newNumberOfLevels = levels.size();
		// Existing buttons are reused and get the text and id of the new level. Buttons are removed or
		// added only for the difference in count.
		final int updateLevels = Math.min(currentNumberOfLevels, newNumberOfLevels);
		// update existing radio buttons
		for (int i = 0; i < updateLevels; i++) {
			final RadioButton floorButton = (RadioButton) floorSelector.getChildAt(i);
			floorButton.setText(levels.get(i).getName());
			floorButton.setId(buttonsFactory.getFloorButton(levels.get(i), newNumberOfLevels).getId());
		}
		// delete extra radio buttons
		for (int i = currentNumberOfLevels - 1; i >= newNumberOfLevels; --i) {
			floorSelector.removeViewAt(i);
		}
		// add new radio buttons if needed
		for (int i = currentNumberOfLevels; i < newNumberOfLevels; i++) {
			floorSelector.addView(buttonsFactory.getFloorButton(levels.get(i), newNumberOfLevels), i,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private static final int GO_TO_FLOOR_MESSAGE_CODE = 1;

	/**
	 * A Handler built with no Looper binds to the thread that creates the controller, so construct
	 * the controller on the UI thread.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
				case GO_TO_FLOOR_MESSAGE_CODE:
					final int checkedId = msg.arg1;
					boolean checkedStillChecked = false;
					// After the delay, confirms that the button from the message is still the
					// checked one, so a check that was later undone does not switch floors.
					for (int i = 0; i < floorSelector.getChildCount(); i++)
					{
						final View view = floorSelector.getChildAt(i);
						if (view instanceof RadioButton)
						{
							final RadioButton btn = (RadioButton) view;
							if (btn.getId() == checkedId)
							{
								if (btn.isChecked())
								{
									checkedStillChecked = true;
								}
							}
						}
					}
					if ((floorSelector.getCheckedRadioButtonId() != -1) && checkedStillChecked)
					{
						final int level = floorSelector.getCheckedRadioButtonId();
						final int currentLevel = mapView.getMapContoller().getCurrentLevel();
						// The map and the listener are only told when the level actually changes,
						// as the listener contract states.
						if (currentLevel != level)
						{
							mapView.getMapContoller().setCurrentLevel(level);
							if(listener!=null)
							{
								listener.onFloorSelected(level);
							}
						}
					}
					break;
			}
		}
	};
	

    private void recalculateSelfPosition()
    {
        // Needs FrameLayout.LayoutParams, which the scroll view has once it is placed in a
        // FrameLayout.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)scrollView.getLayoutParams();
        int finalTopMargin = topMargin;
        int finalBottomMargin = bottomMargin;
        // Centres the selector in maximumHeight. For example, max 600 and height 200 add 200 to
        // both the top and bottom margins. Nothing is added when the selector is taller.
        if (maximumHeight > height)
        {
            finalTopMargin = finalTopMargin + ((maximumHeight / 2) - (height / 2));
            finalBottomMargin = finalBottomMargin + ((maximumHeight / 2) - (height / 2));
        }
        layoutParams.setMargins(leftMargin, finalTopMargin, rightMargin, finalBottomMargin);
        scrollView.setLayoutParams(layoutParams);
        // With a top margin of zero or less, the selector stays invisible.
        if(topMargin > 0)
        {
            floorSelector.setVisibility(View.VISIBLE);
        }
    }
    
}
