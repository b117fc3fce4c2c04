package com.ixvito.mobile.android.handlers;

import android.database.Cursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Cursor helpers for for-each loops over query results.
 */
public class CursorUtils {

	private CursorUtils() {
	}

	/**
	 * Walks the cursor from its first row; each step yields the cursor moved to the next row. A
	 * null cursor gives no rows. The cursor is not closed.
	 */
	public static Iterable<Cursor> iterate(final Cursor cursor) {
		return new Iterable<Cursor>() {
			@Override
			public Iterator<Cursor> iterator() {
				if (cursor != null) {
					cursor.moveToPosition(-1);
				}
				return new Iterator<Cursor>() {
					@Override
					public boolean hasNext() {
						return cursor != null && cursor.getCount() > 0
								&& cursor.getPosition() < cursor.getCount() - 1;
					}

					@Override
					public Cursor next() {
						if (!hasNext() || !cursor.moveToNext()) {
							throw new NoSuchElementException();
						}
						return cursor;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
}
