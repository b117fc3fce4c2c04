/*
 * Builds the radio buttons that make up the floor selector. The constructor decodes two PNG
 * resources stored beside this class into one shared state drawable: a selected image for the
 * checked state and a normal image for every other state. Each button from getFloorButton gets its
 * own background instance made from that shared drawable. The button's id is set to the level
 * number and its text to the level name.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.widget.RadioButton;

import java.io.IOException;
import java.io.InputStream;

public class FloorSelectorButtonsFactory
{
	private final Context context;
	private Drawable buttonDrawable;

	public FloorSelectorButtonsFactory(final Context context)
	{
		this.context = context;
		// This must run in the constructor, because createRadioButton reads buttonDrawable and
		// would fail if it were still unset.
		createDefaultButtonDrawable();
	}

	protected Context getContext()
	{
		return context;
	}

	public RadioButton getFloorButton(final LevelInfo levelInfo, final int numberOfLevels)
	{
		final RadioButton floorButton = createRadioButton();
		// The level number becomes the view id, so the group's checked id can be read back
		// directly as a level number.
		floorButton.setId(levelInfo.getNumber());
		floorButton.setText(levelInfo.getName());
		return floorButton;
	}

	private RadioButton createRadioButton()
	{
		final RadioButton button = new RadioButton(context)
		{
			@Override
			public int getCompoundPaddingLeft()
			{
				return 0;
			}
		};
		button.setGravity(Gravity.CENTER);
		// A new drawable from the constant state gives each button its own instance, so each
		// button draws its own checked or unchecked state.
		button.setBackgroundDrawable(buttonDrawable.mutate().getConstantState().newDrawable());
		// An empty state list draws nothing, which hides the standard radio circle.
		button.setButtonDrawable(new StateListDrawable());
		return button;
	}


	/**
	 * Loads default floor selector button drawable.
	 */
	private void createDefaultButtonDrawable()
	{
		final InputStream normalSteam = getClass().getResourceAsStream("floor_btn_normal.png");
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// The images are treated as 240 dpi and scaled to the device density; on a 160 dpi screen
		// a 96 px wide image becomes 96 × 160 / 240 = 64 px.
		opts.inDensity = 240;
		opts.inScaled = true;
		opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi; // here we use the real value of the current density
		Bitmap bmp = BitmapFactory.decodeStream(normalSteam, null, opts);
		closeQuietly(normalSteam);
		final Drawable uncheckedDrawable = new BitmapDrawable(context.getResources(), bmp);

		final InputStream checkedStream = getClass().getResourceAsStream("floor_btn_selected.png");
		bmp = BitmapFactory.decodeStream(checkedStream, null, opts);
		closeQuietly(checkedStream);
		final Drawable checkedDrawable = new BitmapDrawable(context.getResources(), bmp);
		final StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
		// A state list uses the first entry that matches, so the wildcard must come after the
		// checked entry or it would always win.
		drawable.addState(StateSet.WILD_CARD, uncheckedDrawable);
		buttonDrawable = drawable;
	}

	private static void closeQuietly(final InputStream stream)
	{
		// getResourceAsStream returns null when the resource is absent, so there is nothing to
		// close.
		if (stream == null)
		{
			return;
		}
		try
		{
			stream.close();
		}
		catch (final IOException ignored)
		{
			// nothing to do
		}
	}
}
