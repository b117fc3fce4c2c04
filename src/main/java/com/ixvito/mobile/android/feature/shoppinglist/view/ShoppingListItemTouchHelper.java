/*
 * Handles drag and swipe for the shopping list rows, with behaviour that depends on an edit mode
 * flag. In edit mode, rows can be dragged up or down to reorder the adapter. Otherwise a left
 * swipe removes the row, and a red background with a delete icon is drawn behind it while it
 * slides.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.ixvito.mobile.android.R;

public class ShoppingListItemTouchHelper extends ItemTouchHelper.Callback {

  private ShoppingListItemsAdapter mShoppingListItemsAdapter;
  private boolean mIsEditMode;
  private Context mContext;

  public ShoppingListItemTouchHelper(ShoppingListItemsAdapter shoppingListItemsAdapter, boolean isEditMode, Context context) {
    mShoppingListItemsAdapter = shoppingListItemsAdapter;
    mIsEditMode = isEditMode;
    mContext = context;
  }

  /**
   * The new mode applies from the next getMovementFlags call, which ItemTouchHelper makes when a
   * gesture starts.
   */
  public void setmIsEditMode(boolean isEditMode) {
    this.mIsEditMode = isEditMode;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // The two modes exclude each other: editing allows only vertical drag, browsing allows only a
    // left swipe.
    int drag = mIsEditMode ? (ItemTouchHelper.UP | ItemTouchHelper.DOWN) : 0;
    int swipe = !mIsEditMode ? ItemTouchHelper.LEFT : 0;
    return makeMovementFlags(drag, swipe);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    boolean hasMoved = false;
    if (mIsEditMode) {
      mShoppingListItemsAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
      hasMoved = true;
    }
    return hasMoved;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    mShoppingListItemsAdapter.remove(viewHolder.getAdapterPosition());
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    Paint p = new Paint();
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      View itemView = viewHolder.itemView;
      float height = (float)itemView.getBottom() - itemView.getTop();
      // width is a third of the row height. For a row 90 pixels high it is 30, so the icon box
      // runs from right-90 to right-15 across and from top+15 to bottom-15 down. That gives a box
      // 75 wide and 60 tall.
      float width = height / 3;
      // Only left swipes draw the red delete background
      if (!(dX > 0)) {
        p.setColor(Color.parseColor("#EF3E42"));
        // dX is negative in a left swipe, so right + dX marks the edge of the revealed strip and
        // the red area grows with the swipe.
        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        c.drawRect(background, p);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_delete_white_24dp);
        RectF icon_dest = new RectF(itemView.getRight() - 3*width, itemView.getTop() + width/2, itemView.getRight() - width/2, itemView.getBottom() - width/2);
        if (isCurrentlyActive) {
          c.drawBitmap(icon,null,icon_dest,p);
        } else {
          c.drawText("", 0, 0, p);
        }
      }
    }
    // Called for every action state, because the parent class moves the row by dX and dY.
    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
  }
}
