/*
 * Lists place search rows for a search box. History rows come from a small SQLite table, filtered
 * by the entered text and ordered newest first. They are followed by autocomplete predictions that
 * are not already in that history. loadSuggestions shows the history at once, then rebuilds the
 * list on the main thread when predictions arrive, and drops answers for an older text.
 * saveHistory writes on its own thread and trims the table to ten rows. removeHistory deletes on
 * the calling thread and updates the shown rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallebex.richtigtanken.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search rows: the stored searches matching the entered text (up to ten, kept in SQLite),
 * followed by the place suggestions for it.
 */
public class SearchHistoryAdapter extends BaseAdapter
{
	private static final String[] COLUMNS = new String[] {
		SearchDbHelper.COLUMN_PLACE_ID,
		SearchDbHelper.COLUMN_DESCRIPTION,
	};

	private static final int HISTORY_MAX_SIZE = 10;

	private final SearchDbHelper dbHelper;
	private final PlaceAutocomplete placeAutocomplete = new PlaceAutocomplete();
	private final List<SearchResult> items = new ArrayList<SearchResult>();
	/**
	 * The latest text; suggestions that arrive for an older text are dropped.
	 */
	private String term = "";

	public SearchHistoryAdapter( Context context )
	{
		dbHelper = new SearchDbHelper( context );
		// The initial term is empty, so the list starts with the whole history.
		items.addAll( loadHistory( term ) );
	}

	/**
	 * Shows the matching history at once and adds the suggestions when they arrive. An empty text
	 * lists the whole history.
	 */
	public void loadSuggestions( final String term )
	{
		this.term = term;
		// The history is kept for the callback. The rebuilt list then starts with these same rows,
		// and the duplicate check compares against them.
		final List<SearchResult> history = loadHistory( term );
		items.clear();
		items.addAll( history );
		notifyDataSetChanged();

		AddressResolver.addCallbackOnMainThread( placeAutocomplete.autocomplete( term ), new ValueCallback<Prediction[]>()
		{
			@Override
			public void onResult( Prediction[] predictions )
			{
				// term here is the parameter captured for this request; comparing it with the
				// field drops late answers. For example, predictions for "Ber" that arrive after
				// "Berl" was entered are ignored.
				if (predictions == null || !term.equals( SearchHistoryAdapter.this.term ))
					return;
				// The list is cleared and rebuilt rather than appended to, so a second answer
				// never stacks suggestions on top of the first.
				items.clear();
				items.addAll( history );
				for (Prediction prediction : predictions)
				{
					// A place already in the history is listed once, as the history entry.
					if (indexOf( history, prediction.placeId ) < 0)
						items.add( new SearchResult( prediction.placeId, describe( prediction ), R.drawable.ic_search_result_suggestion ) );
				}
				notifyDataSetChanged();
			}
		} );
	}

	public void saveHistory( final SearchResult result )
	{
		// The write happens on a separate thread, as for the route history.
		new Thread( "saveHistorySearch" )
		{
			@Override
			public void run()
			{
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put( SearchDbHelper.COLUMN_PLACE_ID, result.placeId );
				values.put( SearchDbHelper.COLUMN_DESCRIPTION, result.description );
				values.put( SearchDbHelper.COLUMN_DATE, System.currentTimeMillis() );

				// The unique place id replaces an earlier row for the same place.
				db.insert( SearchDbHelper.TABLE, null, values );

				// Keeps the ten newest rows. The subquery orders by date descending and skips the
				// first ten (LIMIT -1 means no limit in SQLite); everything after that is deleted.
				// With 12 rows, the two oldest go.
				db.delete( SearchDbHelper.TABLE,
					SearchDbHelper.COLUMN_ID + " IN (SELECT " + SearchDbHelper.COLUMN_ID + " FROM " + SearchDbHelper.TABLE
						+ " ORDER BY " + SearchDbHelper.COLUMN_DATE + " DESC LIMIT -1 OFFSET ?)",
					new String[] { String.valueOf( HISTORY_MAX_SIZE ) } );

				db.close();
			}
		}.start();
	}

	public void removeHistory( SearchResult result )
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Runs on the calling thread, unlike the insert in saveHistory.
		db.delete( SearchDbHelper.TABLE, SearchDbHelper.COLUMN_PLACE_ID + " = ?", new String[] { result.placeId } );
		db.close();

		// The row is also taken out of the shown list, so it disappears without a reload.
		items.remove( result );
		notifyDataSetChanged();
	}

	private List<SearchResult> loadHistory( String term )
	{
		List<SearchResult> history = new ArrayList<SearchResult>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = null;
		String[] selectionArgs = null;
		if (term != null && term.length() > 0)
		{
			selection = SearchDbHelper.COLUMN_DESCRIPTION + " LIKE ?";
			// The text is wrapped in % for a substring match. Any % or _ in the typed text also
			// acts as a LIKE wildcard.
			selectionArgs = new String[] { "%" + term + "%" };
		}

		Cursor c = db.query( SearchDbHelper.TABLE, COLUMNS, selection, selectionArgs, null, null,
			SearchDbHelper.COLUMN_DATE + " DESC" );
		while (c.moveToNext())
		{
			history.add( new SearchResult(
				c.getString( c.getColumnIndexOrThrow( SearchDbHelper.COLUMN_PLACE_ID ) ),
				c.getString( c.getColumnIndexOrThrow( SearchDbHelper.COLUMN_DESCRIPTION ) ),
				R.drawable.ic_search_result_history ) );
		}

		c.close();
		db.close();
		return history;
	}

	private static int indexOf( List<SearchResult> results, String placeId )
	{
		for (int i = 0; i < results.size(); i++)
		{
			if (results.get( i ).placeId.equals( placeId ))
				return i;
		}
		return -1;
	}

	/**
	 * The main text with the secondary text (the country) after it, e.g. "Berlin, Deutschland".
	 */
	private static String describe( Prediction prediction )
	{
		final String secondary = prediction.getSecondaryText();
		return secondary == null ? prediction.getMainText() : prediction.getMainText() + ", " + secondary;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem( int position )
	{
		return items.get( position );
	}

	@Override
	public long getItemId( int position )
	{
		// Positions serve as ids, so an id names a different row after the list changes.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		final SearchResult result = items.get( position );

		final View view = ListItemBuilder.create( parent.getContext(), convertView, parent, R.layout.search_history_item )
			.setImage( R.id.search_history_icon, result.iconRes )
			.setText( R.id.search_history_text, result.description )
			.build();

		// LocationFragment reads the result back from this tag.
		view.setTag( R.string.tag_suggestions, result );
		return view;
	}

	static class SearchDbHelper extends SQLiteOpenHelper
	{
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "history_search.db";
		private static final String TABLE = "history";
		private static final String COLUMN_ID = BaseColumns._ID;
		private static final String COLUMN_PLACE_ID = "place_id";
		private static final String COLUMN_DESCRIPTION = "description";
		private static final String COLUMN_DATE = "date";

		public SearchDbHelper( Context context )
		{
			super( context, DATABASE_NAME, null, DATABASE_VERSION );
		}

		@Override
		public void onCreate( SQLiteDatabase db )
		{
			// UNIQUE on place_id with ON CONFLICT REPLACE turns a save of a known place into
			// delete plus insert with the new date, so that place moves to the top.
			db.execSQL( "CREATE TABLE " + TABLE + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY,"
				+ COLUMN_PLACE_ID + " TEXT,"
				+ COLUMN_DESCRIPTION + " TEXT,"
				+ COLUMN_DATE + " LONG, UNIQUE(" + COLUMN_PLACE_ID + ") ON CONFLICT REPLACE)" );
		}

		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
			// Any version change drops the stored history and creates an empty table.
			db.execSQL( "DROP TABLE IF EXISTS " + TABLE );
			onCreate( db );
		}
	}
}
